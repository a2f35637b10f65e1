/*
 * Shows a FlagItem's label in one TextView. It implements ItemHolder directly, so no
 * SearchViewHolder setup runs, and a null or other item leaves the old text.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.babylon.R;

public class FlagView implements ItemHolder {
    private TextView labelView;

    @Override
    public void init(View convertView) {
        labelView = (TextView) convertView.findViewById(R.id.a5s);
    }

    @Override
    public void bind(Context ctx, View convertView, SearchItem item, int pos, int size) {
        if(null == item || !(item instanceof FlagItem)) return;

        FlagItem flagItem = (FlagItem) item;
        String key = flagItem.getLabel();
        labelView.setText(key);
    }
}
