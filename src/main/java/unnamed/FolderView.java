/*
 * Binds a FolderItem: sets the label, shows or hides the icon, and makes the whole row call the
 * item's unfold listener when tapped.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.babylon.R;

public class FolderView extends SearchViewHolder {

    private TextView labelView;

    private ImageView iconView;

    public FolderView(Activity ctx) {
        super(ctx);
    }

    @Override
    public void init(View convertView) {
        super.init(convertView);
        labelView = (TextView) convertView.findViewById(R.id.a5s);
        iconView = (ImageView) convertView.findViewById(R.id.d1);
    }

    @Override
    public void bind(Context ctx, View convertView, SearchItem item, int pos, int size) {
        super.bind(ctx, convertView, item, pos, size);
        if (null == item || !(item instanceof FolderItem)) return;

        FolderItem folderItem = (FolderItem) item;
        String label = folderItem.getLabel();
        int iconRes = folderItem.getIconRes();
        final FolderItem.UnfoldListener unfoldListner = folderItem.getListener();
        labelView.setText(label);
        // Only positive ids count as icons, so the default -1 or a 0 hides the ImageView with
        // GONE, removing its space.
        if (iconRes > 0) {
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageResource(iconRes);
        } else {
            iconView.setVisibility(View.GONE);
        }
        // The listener is replaced on every bind and keeps the unfold listener read at bind time.
        // A later setListener on the item has no effect until the row is bound again, and a null
        // listener makes the tap do nothing.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (unfoldListner != null) {
                    unfoldListner.onUnfold(ctx);
                }
            }
        });
    }
}
