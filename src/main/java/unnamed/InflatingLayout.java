/*
 * A LinearLayout that inflates a layout resource into itself and can track one child, the content
 * view, whose visibility follows this layout's. replaceLayout swaps the current children for a new
 * resource.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

public class InflatingLayout extends LinearLayout {
    private View content;

    public InflatingLayout(Context context, int layoutResourceId) {
        super(context);
        inflateLayout(layoutResourceId, 0);
    }

    public InflatingLayout(Context context, int layoutResourceId, int contentViewId) {
        super(context);
        inflateLayout(layoutResourceId, contentViewId);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        // Mirrored onto the content view, and hide and show both route through here.
        if (content != null) {
            content.setVisibility(visibility);
        }
    }

    public InflatingLayout(Context context) {
        super(context);
    }


    public void inflateLayout(int layoutResourceId, int contentViewId) {
        // With attachToRoot set to true, the inflated views become children of this layout.
        LayoutInflater.from(getContext()).inflate(layoutResourceId, this, true);

        // An id of 0 or below tracks no content view and leaves content as it was.
        if (contentViewId > 0) {
            content = findViewById(contentViewId);
        }
    }

    public void replaceLayout(int layoutResourceId, int contentViewId) {
        removeAllViews();

        inflateLayout(layoutResourceId, contentViewId);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public View getContent() {
        return content;
    }
}
