/*
 * Shows a scrollable list of districts with dialing codes, read from a bundled JSON resource, and
 * returns the picked entry's name and code to the caller as the activity result. onCreate posts
 * the read to a main-thread Handler. DistrictAdapter then both renders rows and builds the
 * letter-to-first-position map and the section titles that the side letter index uses. Touching a
 * letter jumps the list and shows a floating tip view added straight to the WindowManager; a
 * delayed HideTipTask hides it and onDestroy removes it. Entries must arrive grouped by pinyin
 * first letter, since a section starts wherever the letter differs from the previous entry's.
 */
package com.alibaba.android.babylon.biz.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.common.base.activity.BaseActionbarActivity;
import com.alibaba.android.babylon.widget.LetterListView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.BaseListAdapter;
import unnamed.CityEntry;
import unnamed.StringUtils;

public class ChooseDistrictCodeActivity extends BaseActionbarActivity {

    private ListView         districtList;
    private DistrictAdapter  adapter;
    private LetterListView   letterListView;
    private TextView         tipView;
    /**
     * Maps a first letter to the index of the first entry with that letter. It is null until the
     * adapter is built, which the touch handler checks. If the list is not grouped, a repeated
     * letter keeps the index of its last run.
     */
    private HashMap<String, Integer> letterPositions;
    /**
     * Parallel to the list: it holds a letter only at indices where a new section starts, and
     * every other slot stays null.
     */
    private String[]         sectionTitles;
    private Handler          handler;
    /**
     * A single shared instance, so removeCallbacks can cancel the pending hide before a new one is
     * posted.
     */
    private HideTipTask      hideTipTask;
    private TextView         topButton;

    /**
     * Returns the tapped entry as the extras "name" and "code" with RESULT_OK, then closes. The
     * click position is used directly as an adapter index.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            CityEntry model = (CityEntry) adapter.getItem(position);
            Intent data = new Intent();
            data.putExtra("name", model.getName());
            data.putExtra("code", model.getCode());
            setResult(RESULT_OK, data);
            finish();
        }
    };

    /**
     * Closes without calling setResult, so the caller receives the default cancelled result.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ao);
        districtList = (ListView) findViewById(R.id.h2);
        initHeader();

        letterListView = (LetterListView) findViewById(R.id.h3);
        letterListView.setOnTouchingLetterChangedListener(new LetterTouchHandler());
        handler = new Handler();
        hideTipTask = new HideTipTask();

        // Posting defers reading and parsing the JSON until after onCreate returns, though it
        // still runs on the main thread. Until it runs, adapter and letterPositions are null and
        // the list is empty.
        handler.post(new Runnable() {
            @Override
            public void run() {
                showDistricts(readDistricts(getApplicationContext()));
            }
        });

        // The tip view is added here as its own window, which is why onDestroy has to remove it.
        addTipView();
    }

    private void initHeader() {
        findViewById(R.id.rx).setVisibility(View.VISIBLE);
        findViewById(R.id.q).setVisibility(View.VISIBLE);
        topButton = (TextView) findViewById(R.id.m1);
        topButton.setText(R.string.gi);
        topButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                districtList.setSelection(0);
            }
        });
        findViewById(R.id.s0).setVisibility(View.INVISIBLE);
        ImageButton headerLeftBtn = (ImageButton) findViewById(R.id.ry);
        headerLeftBtn.setImageResource(R.drawable.xy);
        headerLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Each call builds a new adapter, which also rebuilds letterPositions and sectionTitles from
     * the given list.
     */
    public void showDistricts(List<CityEntry> models) {
        adapter = new DistrictAdapter(this, models);
        districtList.setAdapter(adapter);
        districtList.setOnItemClickListener(itemClickListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Removes the overlay tip window that addTipView attached, since it is not part of the
        // activity's own layout.
        wm.removeView(tipView);
    }

    /**
     * Hides the floating letter tip; LetterTouchHandler posts it with a delay.
     */
    class HideTipTask implements Runnable {
        private HideTipTask() {}

        @Override
        public void run() {
            tipView.setVisibility(View.GONE);
        }
    }

    private void addTipView() {
        tipView = (TextView) LayoutInflater.from(this).inflate(R.layout.lg, null);
        tipView.setVisibility(View.INVISIBLE);
        // The tip is a separate application window that neither takes focus nor receives touches,
        // so touches keep reaching the letter index beneath it. It starts invisible.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.addView(tipView, lp);
    }

    class LetterTouchHandler implements LetterListView.LetterTouchListener {
        private LetterTouchHandler() {}

        @Override
        public void onTouchingLetterChanged(String letter) {
            // Ignores letters with no district and any touch before the list is loaded. Example:
            // if the first entry starting with B is at index 12, the list jumps to 12 and the tip
            // shows sectionTitles[12], which is B.
            if (letterPositions != null && letterPositions.get(letter) != null) {
                int position = letterPositions.get(letter);
                districtList.setSelection(position);
                tipView.setText(sectionTitles[position]);
                tipView.setVisibility(View.VISIBLE);
                // Restarts the 1500 ms hide timer, so the tip stays visible while the finger keeps
                // moving across letters.
                handler.removeCallbacks(hideTipTask);
                handler.postDelayed(hideTipTask, 1500);
            }
        }
    }

    class DistrictAdapter extends BaseListAdapter<CityEntry> {

        class ViewHolder {
            TextView letterHeader;
            View     divider;
            TextView nameView;
            TextView codeView;
        }

        /**
         * One pass compares each entry's first letter with the previous entry's, and entry 0 is
         * compared with a single space. Example: first letters A, A, B give letterPositions {A=0,
         * B=2} and titles [A, null, B]. An empty list gives an empty map and array.
         */
        public DistrictAdapter(Activity context, List<CityEntry> mList) {
            super(context);
            letterPositions = new HashMap<>();
            sectionTitles = new String[mList.size()];
            for (int i = 0; i < mList.size(); i++) {
                // 当前汉语拼音首字母
                String currentStr = StringUtils.firstLetter(mList.get(i).getPinyin());
                // 上一个汉语拼音首字母，如果不存在为“ ”
                String previewStr = (i - 1) >= 0 ? StringUtils.firstLetter(mList.get(i - 1).getPinyin()) : " ";
                if (!previewStr.equals(currentStr)) {
                    String name = StringUtils.firstLetter(mList.get(i).getPinyin());
                    letterPositions.put(name, i);
                    sectionTitles[i] = name;
                }
            }
            // The list is kept by reference, so later changes to it are not reflected in
            // letterPositions or sectionTitles.
            items = mList;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder holder;
            // Inflates a row and caches its child views in a ViewHolder tag only when no recycled
            // view is offered.
            if (view == null) {
                view = activity.getLayoutInflater().inflate(R.layout.f2, null);
                holder = new ViewHolder();
                holder.letterHeader = (TextView) view.findViewById(R.id.l0);
                holder.divider = view.findViewById(R.id.qn);
                holder.nameView = (TextView) view.findViewById(R.id.uy);
                holder.codeView = (TextView) view.findViewById(R.id.uz);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // Uses the same previous-letter test as the constructor, so visible headers line up
            // with the positions stored in letterPositions.
            String currentStr = StringUtils.firstLetter(items.get(position).getPinyin());
            String previewStr = (position - 1) >= 0 ? StringUtils.firstLetter(items.get(position - 1).getPinyin()) : " ";
            if (!previewStr.equals(currentStr)) {
                holder.letterHeader.setVisibility(View.VISIBLE);
                holder.letterHeader.setText(currentStr);
                holder.divider.setVisibility(View.VISIBLE);
            } else {
                // Recycled rows may still show the header of an earlier position, so the header
                // and divider must be reset here.
                holder.letterHeader.setVisibility(View.GONE);
                holder.divider.setVisibility(View.GONE);
            }
            holder.nameView.setText(items.get(position).getName());
            // The plus sign is added only for display; the result extra carries the bare code
            // string.
            holder.codeView.setText("+" + items.get(position).getCode());
            return view;
        }
    }

    // Reads the district list from the bundled raw JSON resource.
    public static final List<CityEntry> readDistricts(Context context) {
        // Returns whatever entries were parsed before a failure. Any error is printed, and a
        // partial or empty list is returned, never null.
        List<CityEntry> phoneDistricts = new ArrayList<CityEntry>();
        InputStream is = null;
        ByteArrayOutputStream baos = null;
        try {
            is = context.getResources().openRawResource(R.raw.n);
            baos = new ByteArrayOutputStream();
            int i;
            // Copies the resource one byte at a time, then decodes the whole buffer with the
            // platform default charset in toString.
            while ((i = is.read()) != -1) {
                baos.write(i);
            }
            JSONObject jsonObj = new JSONObject(baos.toString());
            // Expects a top-level object with a "list" array whose items each have the string
            // fields name, code and pinyin. A missing field stops parsing at that item.
            JSONArray array = jsonObj.getJSONArray("list");
            for (int j = 0; j < array.length(); j++) {
                CityEntry model = new CityEntry();
                JSONObject city = array.getJSONObject(j);
                model.setName(city.getString("name"));
                model.setCode(city.getString("code"));
                model.setPinyin(city.getString("pinyin"));
                phoneDistricts.add(model);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (baos != null) {
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return phoneDistricts;
    }

}
