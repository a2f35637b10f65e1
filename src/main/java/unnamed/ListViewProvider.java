package unnamed;

import android.widget.ListView;

/**
 * A screen that hosts a list. Views inside the list (the big-picture holders) load their images
 * through it, so loading can follow the list's scrolling.
 */
public interface ListViewProvider {

    ListView getListView();
}
