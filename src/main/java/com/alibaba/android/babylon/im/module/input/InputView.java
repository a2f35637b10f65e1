/*
 * A clickable cell for one InputPanelItem: it shows the item's icon and an indicator for whether
 * the cell is active. setItemModel takes the icon and the click listener from the item. setActive
 * shows or hides the indicator and tells an optional ChangeListener.
 */
package com.alibaba.android.babylon.im.module.input;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alibaba.android.babylon.R;

import unnamed.InputPanelItem;

public class InputView extends RelativeLayout {

    private Context context;

    private ImageView iconView;

    private ImageView activeIndicator;

    private InputPanelItem item;

    private boolean active = false;

    private ChangeListener changeListener;

    /**
     * setActive calls this on every call, even when the value does not change.
     */
    public interface ChangeListener {
        public void onActivated();
        public void onDeactivated();
    }

    /**
     * Every constructor ends here, so the layout is inflated and both image views are found before
     * any setter runs.
     */
    public InputView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public InputView(Context context) {
        this(context, null);
    }

    public InputView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(Context context) {
        this.context = context;
        // Attaching to this view (third argument true) is what lets the findViewById calls below
        // find the children.
        LayoutInflater.from(context).inflate(R.layout.cn, this, true);

        iconView = (ImageView) findViewById(R.id.p0);
        activeIndicator = (ImageView) findViewById(R.id.p1);
    }

    /**
     * The item must be non-null. Its listener replaces any click listener set earlier on this
     * view.
     */
    public void setItemModel(final InputPanelItem item) {
        this.item = item;
        iconView.setImageResource(item.getIconRes());
        setOnClickListener(item.getListener());
    }

    public void setIconRes(int res) {
        iconView.setImageResource(res);
    }

    public void setActive(boolean active) {
        this.active = active;
        if (this.active) {
            activeIndicator.setVisibility(View.VISIBLE);
            if (null != this.changeListener) {
                this.changeListener.onActivated();
            }
        } else {
            // INVISIBLE, not GONE, so the indicator keeps its space in the layout.
            activeIndicator.setVisibility(View.INVISIBLE);
            if (null != this.changeListener) {
                this.changeListener.onDeactivated();
            }
        }
    }

    public boolean isActive() {
        return this.active;
    }

    public InputPanelItem getItem() {
        return this.item;
    }

    public void setChangeListener(ChangeListener changeListener) {
        this.changeListener = changeListener;
    }
}
