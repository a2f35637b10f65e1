/*
 * Shows a themed dialog listing text items built from string resource ids, and reports the picked
 * item or a cancel to an ItemClickListener. The show methods and the inner adapter share one item
 * list. The adapter and views exist only after onCreate, so the show methods update the list first
 * and notify the adapter only if it is already built. Tapping an item, the cancel view, or the
 * background above the panel dismisses the dialog.
 */
package com.alibaba.android.babylon.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.babylon.R;

import java.util.ArrayList;
import java.util.List;

public class MoreItemDialog extends Dialog {
    private View backgroundView;
    private View panelView;
    private ListView listView;
    private ItemAdapter adapter;
    private ItemClickListener clickListener;
    /**
     * Set by both public constructors and used by the adapter to inflate rows.
     */
    private Context context;

    /**
     * Shared with ItemAdapter; the list object is only cleared and refilled, never replaced, so
     * the adapter always reads the current items.
     */
    private List<MoreItem> items = new ArrayList<MoreItem>();

    private MoreItemDialog(Context context, int theme) {
        super(context, theme);
    }

    public MoreItemDialog(Context context, ItemClickListener click) {
        this(context, R.style.kf);
        this.context = context;
        this.clickListener = click;
    }

    /**
     * Copies the given items, so later changes to the caller's list do not reach the dialog; a
     * null list throws NullPointerException from addAll.
     */
    public MoreItemDialog(Context context, List<MoreItem> items, ItemClickListener click) {
        this(context, R.style.kf);
        this.context = context;
        this.items.addAll(items);
        this.clickListener = click;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.om);
        this.initViews();
    }

    /**
     * A null or empty list does nothing: the old items stay and the dialog is not shown.
     */
    public void showItems(List<MoreItem> items) {
        if (items != null && items.size() > 0) {
            this.items.clear();
            this.items.addAll(items);

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

            super.show();
        }
    }

    /**
     * Each id becomes one item, in the given order, replacing the old list; a null array does
     * nothing.
     */
    public void showResources(Integer... resIds) {
        if (resIds != null) {
            items.clear();
            for (int resId : resIds) {
                items.add(new MoreItem(resId));
            }

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

            super.show();
        }
    }

    @Override
    public void show() {
        if (items != null && items.size() > 0) {
            super.show();
        }
    }

    private void initViews() {
        panelView = this.findViewById(R.id.ajg);

        this.backgroundView = this.findViewById(R.id.u7);
        this.listView = (ListView) this.findViewById(R.id.ajh);

        this.adapter = new ItemAdapter();
        this.listView.setAdapter(adapter);

        // Only an ACTION_UP whose y lies above the panel's top counts as a tap outside. Example:
        // with the panel top at 400, an up at y 350 cancels and one at y 500 does nothing.
        // Returning true consumes every touch on the background.
        this.backgroundView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int top = panelView.getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP && y < top) {
                    if (clickListener != null)
                        clickListener.onCancel2();

                    MoreItemDialog.this.dismiss();
                }
                return true;
            }
        });

        // Behaves like a tap outside: onCancel2 is called first, then the dialog is dismissed.
        this.findViewById(R.id.aji).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null)
                    clickListener.onCancel2();

                MoreItemDialog.this.dismiss();
            }
        });
    }

    public static interface ItemClickListener {
        void onItemClick(MoreItem item);

        void onCancel2();
    }

    class ItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * The row's TextView is kept in its tag, so findViewById runs once per inflated row. The
         * click listener is replaced on every bind so that a recycled row reports its current
         * item, and an item tap dismisses the dialog before calling onItemClick.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView itemView;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.on, null);
                itemView = (TextView) convertView.findViewById(R.id.ym);
                convertView.setTag(itemView);
            } else {
                itemView = (TextView) convertView.getTag();
            }

            final MoreItem item = items.get(position);
            itemView.setText(item.textResId);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MoreItemDialog.this.dismiss();

                    if (clickListener != null)
                        clickListener.onItemClick(item);
                }
            });

            return convertView;
        }
    }

    public static class MoreItem {
        public int textResId;

        public MoreItem(int textResId) {
            this.textResId = textResId;
        }
    }
}
