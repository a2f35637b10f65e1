/*
 * Lets the user pick a region in two levels, province and then city, and returns the choice to the
 * caller. The first instance, with no "pmap" extra, parses a bundled plist into province maps;
 * tapping one starts a second instance of this activity with that map as "pmap" and request code
 * 2. The second instance lists the map's "cities", and a tap sends back RESULT_OK with the area
 * name under "cityr". The first instance forwards that result unchanged to its own caller, so one
 * result reaches the original screen. Back on either level returns RESULT_CANCELED.
 */
package com.alibaba.android.babylon.biz.profile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.common.base.activity.BaseActionbarActivity;
import com.selrovel.sdk.android.common.IOUtils;

import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import unnamed.BaseListAdapter;
import unnamed.DisplayUtils;
import unnamed.PlistParser;

public class MultiStageCitySelector extends BaseActionbarActivity {

    /**
     * Only set on the city level; onCityPicked reads "state" and "ignoreState" from it.
     */
    private HashMap<String, Object> parentMap;
    private ListView listView;
    private String title = "";
    private BaseCityAdapter adapter = null;
    private AdapterView.OnItemClickListener itemClickListener = null;
    /**
     * Overwritten in onCreate with a pixel value, which is why the spacer views use
     * COMPLEX_UNIT_PX.
     */
    private int textSize = 15;

    private Handler handler = new Handler();

    /**
     * The title travels as "atl" and is reused for the city level. CLEAR_TOP closes any activities
     * stacked above an existing instance in the task.
     */
    public static void startForResult(Activity src, String title, int requestCode) {
        Intent intent = new Intent(src, MultiStageCitySelector.class);
        intent.putExtra("atl", title);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        src.startActivityForResult(intent, requestCode);
    }

    /**
     * The request code 2 here must match the case in onActivityResult that forwards the city
     * result.
     */
    private static void startWithParentMap(Activity src, String title, HashMap<String, Object> parentMap) {
        Intent intent = new Intent(src, MultiStageCitySelector.class);
        intent.putExtra("atl", title);
        intent.putExtra("pmap", parentMap);
        src.startActivityForResult(intent, 2);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.common_city_selector);

        textSize = DisplayUtils.dipToPx(this, 10.0f);

        listView = (ListView) findViewById(R.id.list_content);

        listView.setDivider(null);
        listView.setDividerHeight(0);

        // Blank text rows act only as top and bottom spacing; adding them with isSelectable false
        // keeps them from taking clicks.
        final TextView header = new TextView(this);
        header.setEnabled(false);
        header.setClickable(false);
        header.setText(" ");
        header.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        final TextView footer = new TextView(this);
        footer.setText(" ");
        footer.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        footer.setEnabled(false);
        footer.setClickable(false);

        // With a header present, list positions are shifted by one against the adapter, which the
        // click listeners handle by reading through the parent view.
        listView.addHeaderView(header, null, false);
        listView.setHeaderDividersEnabled(false);

        listView.addFooterView(footer, null, false);

        final Intent intent = getIntent();

        title = intent.getStringExtra("atl");

        if (TextUtils.isEmpty(title)) {
            title = "选择地区";
        }

        setTitle(title);

        // Posting defers the plist parse until onCreate has returned, though it still runs on the
        // main thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                loadCityData(intent);
            }
        });
    }

    private void loadCityData(Intent intent) {

        final Serializable mapData = intent.getSerializableExtra("pmap");
        // The instanceof test decides the level: a map means a province was already chosen,
        // anything else means the top level.
        if (mapData != null && (mapData instanceof HashMap)) {

            parentMap = (HashMap<String, Object>) mapData;
            // The province map must hold its city names as a list of strings under "cities".
            final ArrayList<String> cities = (ArrayList<String>) parentMap.get("cities");

            final CityListAdapter cityAdapter = new CityListAdapter(this);
            cityAdapter.setItems(cities);

            adapter = cityAdapter;

            itemClickListener = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // getItemAtPosition on the parent accounts for the header row, so position is
                    // not passed to the adapter directly.
                    final String cityName = (String) parent.getItemAtPosition(position);
                    onCityPicked(cityName);
                }
            };

        } else {

            // Each parsed entry is a map whose "state" is shown and whose "cities" feed the next
            // level. A parse failure is caught here, and adapter then keeps its previous value.
            final PlistParser cp = new PlistParser();

            try {
                InputStream is = getResources().openRawResource(R.raw.bbl_city);

                cp.parse(is);
                IOUtils.close(is);

                final ArrayList<HashMap<String, Object>> province = (ArrayList<HashMap<String, Object>>) cp.getResult();

                final ProvinceAdapter provinceAdapter = new ProvinceAdapter(this);
                provinceAdapter.setItems(province);

                adapter = provinceAdapter;

            } catch (Exception e) {

            }

            itemClickListener = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The whole province map is handed on, so the child level sees "state",
                    // "cities" and any "ignoreState".
                    final HashMap<String, Object> item = (HashMap<String, Object>) parent.getItemAtPosition(position);
                    showChildLevel(item);
                }
            };

        }

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
    }

    private void showChildLevel(HashMap<String, Object> data) {
        startWithParentMap(this, title, data);
    }

    /**
     * called when city has been picked(click)
     *
     * @param cityName
     */
    private void onCityPicked(String cityName) {
        final Intent i = new Intent();

        // Any stored value is turned into text, so a Boolean true and the string "true" both match
        // below.
        String ignoreState = "false";
        if (parentMap.containsKey("ignoreState")) {
            ignoreState = String.valueOf(parentMap.get("ignoreState"));
        }

        final String areaName;
        // For state "A" and city "B" the result is "A B"; with ignoreState "true" it is just "B".
        if (ignoreState.equals("true")) {
            areaName = cityName;
        } else {
            areaName = parentMap.get("state") + " " + cityName;
        }

        i.putExtra("cityr", areaName);
        finishWithResult(i);
    }

    private void finishWithResult(Intent data) {
        setResult(RESULT_OK, data);
        finish();
    }

    private void cancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onBackPressed() {
        cancel();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only an OK result from the child level is forwarded; a cancelled child leaves this
        // province list open.
        if (resultCode == RESULT_OK) {

            switch (requestCode) {
                case 2: //province select page,return final result directly
                    finishWithResult(data);
                    return;
                default:
                    break;
            }

        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Subclasses supply only bindItem; row inflation, holder reuse and the rounded-group
     * background are fixed here.
     */
    static abstract class BaseCityAdapter<T> extends BaseListAdapter<T> {

        public BaseCityAdapter(Activity context) {
            super(context);
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            final int totalSize = getCount();

            final CityItemHolder holder;
            if (convertView == null) {
                // A new row gets its views looked up once and cached in a holder on the tag;
                // recycled rows reuse that holder.
                convertView = activity.getLayoutInflater().inflate(R.layout.common_city_selector_item, null);

                holder = new CityItemHolder();
                holder.itemContainer = convertView.findViewById(R.id.cityContainer);
                holder.titleView = (TextView) convertView.findViewById(R.id.cityContent);
                holder.arrowView = (ImageView) convertView.findViewById(R.id.rightArrow);

                convertView.setTag(holder);

            } else {
                holder = (CityItemHolder) convertView.getTag();
            }

            applyBackground(position, totalSize, holder);
            bindItem(position, holder);

            return convertView;
        }

        /**
         * The first row takes the top style and the last the bottom style. For 3 items: 0 top, 1
         * middle, 2 bottom. A single item is position 0, so it gets the top style because that
         * test comes first.
         */
        private void applyBackground(int position, int totalSize, CityItemHolder holder) {
            if (position == 0) {
                holder.itemContainer.setBackgroundResource(R.drawable.setting_item_style_top);
            } else if ((position + 1) == totalSize) {
                holder.itemContainer.setBackgroundResource(R.drawable.setting_item_style_bottom);
            } else {
                holder.itemContainer.setBackgroundResource(R.drawable.setting_item_style_middle);
            }
        }

        public abstract void bindItem(int position, CityItemHolder holder);
    }

    static class ProvinceAdapter extends BaseCityAdapter<HashMap<String, Object>> {

        public ProvinceAdapter(Activity context) {
            super(context);
        }

        @Override
        public void bindItem(int position, CityItemHolder holder) {
            final HashMap<String, Object> item = items.get(position);

            // A null entry skips binding, so a recycled row keeps its earlier text and arrow.
            if (item != null) {
                holder.arrowView.setVisibility(View.VISIBLE);
                holder.arrowView.setImageResource(R.drawable.arrow_right);
                holder.titleView.setText(String.valueOf(item.get("state")));
            }
        }
    }

    static class CityListAdapter extends BaseCityAdapter<String> {

        public CityListAdapter(Activity context) {
            super(context);
        }

        @Override
        public void bindItem(int position, CityItemHolder holder) {
            final String areaName = items.get(position);

            // Cities are the last level, so the arrow is hidden; recycled province rows would
            // otherwise still show it.
            holder.arrowView.setVisibility(View.GONE);
            holder.titleView.setText(areaName);
        }
    }

    /**
     * Stored as the row view's tag so getView can rebind without repeated lookups.
     */
    static class CityItemHolder {
        //owner container
        View itemContainer;
        //area/city name
        TextView titleView;
        //indicate has more data
        ImageView arrowView;

        private CityItemHolder() {
        }
    }

}
