package unnamed;

import android.app.Application;

/**
 * Asks the server whether a patch newer than the installed one exists for this app version;
 * called by the hot patch loader with the app's main version and the current patch version.
 */
public interface HotPatchQuery {
    void query(Application app, String mainVersion, String patchVersionCode);
}
