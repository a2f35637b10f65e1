/*
 * A dialog that shows a list of menu entries, each with an optional icon and a title, built from
 * TextHolder objects passed to addItem. onCreate inflates the layout and turns off background
 * dimming. A touch on the backdrop view dismisses the dialog. It then attaches the adapter and the
 * stored click listener, and posts a layout change that pins the list to the left or right edge of
 * its RelativeLayout parent. The items, listener and alignment should be set before the dialog is
 * first shown, because onCreate and its posted task read them at that point.
 */
package com.alibaba.android.babylon.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.babylon.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.TextHolder;

public class CustomMenu extends Dialog {

    private Activity activity;
    /**
     * Display order equals insertion order, and getItemId returns the position as the id.
     */
    private List<TextHolder> items = new ArrayList<TextHolder>();
    private ListView listView;
    private int selectedIndex = -1;
    private boolean leftAligned = false;

    private AdapterView.OnItemClickListener itemClickListener;

    public CustomMenu(Activity context, int theme) {
        super(context, theme);
        this.activity = context;
    }

    public CustomMenu(Activity context) {
        this(context, R.style.k8);
        this.activity = context;
    }

    public void addItem(TextHolder itemObj) {
        items.add(itemObj);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eq);
        WindowManager.LayoutParams p = getWindow().getAttributes();
        // A dim amount of 0 leaves whatever is behind the dialog undarkened, even though the
        // dialog is modal.
        p.dimAmount = 0.0f;
        getWindow().setAttributes(p);

        setCancelable(true);
        setCanceledOnTouchOutside(true);

        listView = (ListView) findViewById(R.id.oz);
        listView.setAdapter(new MenuAdapter());

        View mPopupBg = findViewById(R.id.u7);
        // The listener returns true for every event, so the backdrop consumes all its touches, and
        // only ACTION_UP dismisses, which makes a full tap close the menu.
        mPopupBg.setOnTouchListener( new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if( event.getAction() == MotionEvent.ACTION_UP)
                {
                    dismiss();
                }
                return true;
            }
        } );

        // The listener is read only here; a later call to setOnItemClickListener does not reach
        // the ListView.
        listView.setOnItemClickListener(itemClickListener);

        // The task runs after onCreate returns, on the view's message queue, so it reads
        // leftAligned at that moment. In addRule, -1 is RelativeLayout.TRUE, which switches the
        // chosen alignment rule on.
        listView.post( new Runnable() {

            @Override
            public void run()
            {
                if (leftAligned) {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) listView.getLayoutParams();
                    lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
                    listView.setLayoutParams(lp);
                } else {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) listView.getLayoutParams();
                    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
                    listView.setLayoutParams(lp);
                }
            }

        });

    }

    public void setLeftAligned(boolean isLeft) {
        leftAligned = isLeft;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Holds a row's child views, stored on the row with setTag, so a recycled row skips the
     * findViewById lookups.
     */
    class ViewHolder {
        ImageView icon;
        TextView title;

        public ViewHolder() {
        }
    }

    public class MenuAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            ViewHolder viewHolder;

            // A null view means no recycled row is available, so a row is inflated and its holder
            // is attached; otherwise the holder comes back from the tag.
            if (null == view) {
                viewHolder = new ViewHolder();
                view = activity.getLayoutInflater().inflate(R.layout.er, null);

                viewHolder.icon = (ImageView) view.findViewById(R.id.p0);
                viewHolder.title = (TextView) view.findViewById(R.id.ue);

                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            TextHolder itemObj = items.get(i);

            // Visibility is reset first because a recycled row may have been hidden by an earlier
            // item whose code was 0.
            viewHolder.icon.setVisibility( View.VISIBLE );
            // A nonzero code is used as a drawable resource id; 0 clears the image and collapses
            // the icon so it takes no space.
            if (itemObj.getCode() != 0) {
                viewHolder.icon.setImageResource(itemObj.getCode());
            } else {
                viewHolder.icon.setImageDrawable( null );
                viewHolder.icon.setVisibility( View.GONE );
            }

            // Title priority is non-empty text first, then a nonzero position used as a string
            // resource id through setText(int), and otherwise an empty string, which clears any
            // text left in a recycled row.
            if (!TextUtils.isEmpty(itemObj.getText())) {
                viewHolder.title.setText(itemObj.getText());
            } else if (itemObj.getPosition() != 0) {
                viewHolder.title.setText(itemObj.getPosition());
            } else {
                viewHolder.title.setText("");
            }

            return view;

        }
    }

}
