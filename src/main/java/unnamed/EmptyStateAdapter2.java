/*
 * Supplies exactly one row for an empty list. The row shows an optional icon, a top and a bottom
 * tip, and an action button. Each piece is shown only when its value is set (a positive icon
 * resource or non-empty text) and hidden otherwise. Taps on the button go to onActionClick, a
 * no-op hook for subclasses to override.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.babylon.R;

/**
 * The setBackground call is API 16 and is guarded by a runtime SDK check.
 */
@SuppressLint("NewApi")
public class EmptyStateAdapter2 extends BaseAdapter {

    private Context context;
    private int iconResId;
    private String tipTop;
    private String tipBottom;
    private String actionText;
    private TextView actionButton;

    
    /**
     * A drawPicId of 0 or below hides the icon view.
     */
    public EmptyStateAdapter2(Context context, int drawPicId, String tipTop, String tipBottom) {
        this.context = context;
        this.tipTop = tipTop;
        this.tipBottom = tipBottom;
        this.iconResId = drawPicId;
    }
    
    @Override
    public int getCount() {
        // Always a single row, whatever the surrounding data.
        return 1;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The same inflated view is reused when supplied, so every bind resets each child's
        // visibility.
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.j6, null);
        }
        ImageView noImageView = (ImageView) convertView.findViewById(R.id.a6o);
        if(iconResId>0) {
            noImageView.setBackgroundResource(iconResId);
        } else {
            // On older SDKs the deprecated setBackgroundDrawable clears the background instead.
            if (DisplayUtils.isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN)) {
                noImageView.setBackground(null);
            } else {
                noImageView.setBackgroundDrawable(null);
            }
            noImageView.setVisibility(View.GONE);
        }
        TextView noResultTipBottom = (TextView) convertView.findViewById(R.id.a6q);
        TextView noResultTipTop = (TextView) convertView.findViewById(R.id.a6p);
        if (!TextUtils.isEmpty(tipTop)) {
            noResultTipTop.setText(tipTop);
            noResultTipTop.setVisibility(View.VISIBLE);
        } else {
            noResultTipTop.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(tipBottom)) {
            noResultTipBottom.setText(tipBottom);
            noResultTipBottom.setVisibility(View.VISIBLE);
        } else {
            noResultTipBottom.setVisibility(View.GONE);
        }
        // Reassigned on every bind, so the field holds the button of the most recently bound row.
        actionButton = (TextView) convertView.findViewById(R.id.a6r);
        if(!TextUtils.isEmpty(actionText)){
            actionButton.setText(actionText);
            actionButton.setVisibility(View.VISIBLE);
        } else {
            actionButton.setVisibility(View.GONE);
        }
        // Reinstalled on each bind and delegates to the overridable hook.
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onActionClick();
            }
        });
        return convertView;
    }

    /**
     * Does nothing here; subclasses override it to react to the action button.
     */
    public void onActionClick() {
        
    }

}
