/*
 * Shows a numbered list of strings passed in by launch, and returns the tapped one to the caller
 * as the "key" extra with RESULT_OK before finishing. launch copies the list into a String[] extra
 * and starts this screen for a result. onCreate sets the layout, finds the list, sets the title
 * and attaches ItemAdapter, which reads the array from the intent once and caches it in data. The
 * first three rows get their own background colours, and later rows keep the layout's default.
 */
package com.alibaba.android.babylon.biz.search.activity.event;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.common.base.activity.BaseActionbarActivity;

import java.util.List;

public class SearchEventMoreHWActivity extends BaseActionbarActivity {

    private ListView listView;
    /**
     * Cached on the first read from the intent; stays null if the extra is absent.
     */
    private String[] data;

    /**
     * Keeps the number view's original background so recycled rows past the third can have it
     * restored.
     */
    static class ViewHolder {
        TextView numberView;
        TextView keyView;
        Drawable defaultBackground;
    }

    class ItemAdapter extends BaseAdapter {

        @Override
        public Object getItem(int i) {
            return getItemText(i);
        }

        private Context context;
        private String[] items;
        /**
         * Background colours for the number badges of the first three rows, loaded in the
         * constructor.
         */
        private final int[] colors = new int[3];

        /**
         * When context is non-null, a null items array becomes an empty one, so the list shows no
         * rows instead of failing in getCount.
         */
        public ItemAdapter(final Context context, final String[] items) {
            if (context != null) {
                this.context = context;
                if (items == null) {
                    this.items = new String[0];
                } else {
                    this.items = items;
                }
                loadColors();
            }
        }

        private void loadColors() {
            Resources res = context.getResources();
            colors[0] = res.getColor(R.color.f_);
            colors[1] = res.getColor(R.color.fa);
            colors[2] = res.getColor(R.color.fb);
        }

        @Override
        public int getCount() {
            return items.length;
        }

        public String getItemText(int position) {
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            // Every id is 0; the click handler uses the captured text, not the id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.im, null);
                holder = new ViewHolder();
                holder.numberView = (TextView) convertView.findViewById(R.id.a5r);
                // Taken only on first inflation, before any colour is applied, so it is the
                // layout's own background.
                holder.defaultBackground = holder.numberView.getBackground();
                holder.keyView = (TextView) convertView.findViewById(R.id.a5s);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Position 0 gets colors[0] and the label "1", and position 3 gets the saved default
            // and the label "4". The else branch is needed because a recycled row would otherwise
            // keep a coloured badge.
            if (position < colors.length) {
                holder.numberView.setBackgroundDrawable(new ColorDrawable(colors[position]));
            } else {
                holder.numberView.setBackgroundDrawable(holder.defaultBackground);
            }
            holder.numberView.setText(Integer.toString(position + 1));
            final String key = getItemText(position);
            holder.keyView.setText(key);
            // A new listener is set on each bind so it captures this row's current text rather
            // than the text of the row the view was recycled from.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("key", key);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            });
            return convertView;
        }
    }

    /**
     * A null list starts nothing; the list is copied into a String[] because it travels as a
     * string-array extra, and requestCode comes back with the result.
     */
    public static void launch(Activity act, List<String> data, int requestCode) {
        if (data != null) {
            String[] array = new String[data.size()];
            array = data.toArray(array);
            Intent i = new Intent(act, SearchEventMoreHWActivity.class);
            i.putExtra("intent_key_data", array);
            act.startActivityForResult(i, requestCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyContentInsets();
    }

    private void applyContentInsets() {
        // The layout must be set before findViews, and the list must be found before initData
        // attaches the adapter.
        setContentView(R.layout.ab);
        findViews();
        initData();
    }

    private void findViews() {
        listView = (ListView) findViewById(R.id.ea);
    }

    private void initData() {
        setupTitle();
        setupAdapter();
    }

    private void setupAdapter() {
        listView.setAdapter(new ItemAdapter(this, getItemsFromIntent()));
    }

    private String[] getItemsFromIntent() {
        if (data == null) {
            data = getIntent().getStringArrayExtra("intent_key_data");
        }
        return data;
    }

    private void setupTitle() {
        setTitle(R.string.m7);
    }
}
