/*
 * Lets the user build a request URL from a host and a path, and add key-value form rows. Hosts
 * come from Settings getters and fill one spinner. Paths come from APIUrls' url table, read by
 * reflection on a background pool and attached on the main thread. Picking a path joins the
 * selected host with that path's mapped value and writes the result into both the editable field
 * and the label. Later edits to the field are copied, trimmed, into the label, and form rows are
 * added and removed through the container and a tracking list kept in step.
 */
package com.alibaba.android.babylon.biz.terminal;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.terminal.utils.KeyValueWidget;
import com.alibaba.android.babylon.common.base.activity.BaseActionbarActivity;
import com.selrovel.sdk.android.support.APIUrls;
import com.selrovel.sdk.android.support.Settings;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import unnamed.DisplayUtils;
import unnamed.MainThread;
import unnamed.ThreadPools;

public class FormActivity extends BaseActionbarActivity implements AdapterView.OnItemSelectedListener {

    private ViewGroup container;
    /**
     * Tracks the rows added by addForm, so clearForm removes only these from the container and
     * leaves its other children in place.
     */
    private List<KeyValueWidget> widgets = new ArrayList<KeyValueWidget>();
    private Spinner hostSpinner;
    private Spinner extraSpinner;
    private Spinner pathSpinner;

    private EditText urlInput;
    /**
     * Keeps urlText equal to the trimmed field content after each edit, including the setText done
     * in onItemSelected.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void onTextChanged(CharSequence cs, int i, int i2, int i3) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            urlText.setText(editable.toString().trim());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.oz);
        container = (ViewGroup) findViewById(R.id.aks);
        hostSpinner = (Spinner) findViewById(R.id.aku);
        pathSpinner = (Spinner) findViewById(R.id.akv);
        extraSpinner = (Spinner) findViewById(R.id.akt);
        // Only the path spinner reports selections, so changing the host alone does not rebuild
        // the URL until a path is picked again.
        pathSpinner.setOnItemSelectedListener(this);
        urlInput = (EditText) findViewById(R.id.akw);
        urlInput.addTextChangedListener(textWatcher);
        urlText = (TextView) findViewById(R.id.akx);
        resultText = (TextView) findViewById(R.id.aky);
        // Runs after every view is found, because once the path adapter attaches, selection
        // callbacks write into urlInput and urlText.
        initSpinners();
        setRightText(getString(android.R.string.ok));
    }

    /**
     * Builds a fresh, unattached row that fills its parent on both axes, with a 10 dp margin on
     * every side converted to pixels for this screen's density.
     */
    private KeyValueWidget applyContentInsets() {
        KeyValueWidget widget = new KeyValueWidget(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        int dp10 = DisplayUtils.dip2px(this, 10.0F);
        params.setMargins(dp10, dp10, dp10, dp10);
        widget.setLayoutParams(params);
        return widget;
    }

    @Override
    public void onRightMenuClick() {
        super.onRightMenuClick();
    }

    private void initSpinners() {
        // The order here is the order shown in the host spinner, and index 0 is its initial
        // selection.
        String[] hosts = new String[]{
                Settings.get_API_HOST_NAME(),
                Settings.get_ACT_HOST_NAME(),
                Settings.get_IM_HOST_NAME(),
                Settings.get_SEARCH_HOST_NAME(),
                Settings.get_SEARCH_HOT_WORDS_HOST(),
                Settings.get_STORY_HOST_NAME(),
                Settings.get_OAUTH_HOST_NAME(),
                Settings.get_HTTPS_HOST_NAME(),
                Settings.get_ADDRESS_HTTPS_HOST_NAME(),
                Settings.get_IM_HTTPS_HOST_NAME(),
                Settings.get_MTOP_API_HOST_NAME(),
                Settings.get_UPLOAD_HOST_NAME(),
                Settings.get_CONFIGURATION_HOST_URL()
        };
        ArrayAdapter<String> hostsAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                hosts);
        hostSpinner.setAdapter(hostsAdapter);
        // Build the path adapter off the main thread, then attach it on the main thread
        ThreadPools.getAsyncPool().execute(new Runnable() {
            @Override
            public void run() {
                // Constructing UrlAdapter does the reflective read and the sort, which is the work
                // kept off the main thread; only setAdapter touches the view.
                final UrlAdapter adapter = new UrlAdapter();
                MainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        pathSpinner.setAdapter(adapter);
                    }
                });
            }

        });
    }

    private TextView urlText;
    private TextView resultText;

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // The URL is the host text followed directly by the mapped value, with no separator added:
        // host "h" with value "/x" gives "h/x". The index i is a position in the path spinner's
        // sorted key list.
        String host = (String) hostSpinner.getSelectedItem();
        String path = ((UrlAdapter) pathSpinner.getAdapter()).getUrl(i);
        String url = host + path;
        // Setting urlInput fires the watcher, which writes the trimmed text, and the next line
        // then overwrites it with the untrimmed string.
        urlInput.setText(url);
        urlText.setText(url);

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Each call appends a new row at the end of the container; the View argument is not used.
     */
    public void addForm(View view) {
        KeyValueWidget widget = applyContentInsets();
        widgets.add(widget);
        container.addView(widget);
    }

    /**
     * Removing the tracked rows one by one and then clearing the list keeps widgets and container
     * in step; resultText is reset as well.
     */
    public void clearForm(View view) {
        for (KeyValueWidget valueWidget : widgets) {
            container.removeView(valueWidget);
        }
        widgets.clear();
        resultText.setText("");
    }


    /**
     * Lists the url table's keys in sorted order, and getUrl maps a position back to that key's
     * value, so the shown text and the resolved value line up by index.
     */
    class UrlAdapter extends BaseAdapter {

        Map<String, String> urlMap;
        List<String> paths;

        public UrlAdapter() {
            try {
                // Read the private static url table of APIUrls via reflection
                Field urls = APIUrls.class.getDeclaredField("urls");
                urls.setAccessible(true);
                // The map is kept as returned, so getUrl sees later changes to it, while paths is
                // a sorted snapshot of its keys taken once.
                urlMap = (Map<String, String>) urls.get(APIUrls.class);
                paths = new ArrayList<String>(urlMap.keySet());
                Collections.sort(paths);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public Object getItem(int i) {
            return paths.get(i);
        }

        public String getUrl(int index) {
            return urlMap.get(getItem(index));
        }

        @Override
        public long getItemId(int i) {
            // Every item reports id 0, so selection handling here relies on positions, not ids.
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            TextView view;
            // Reuses a recycled TextView when one is offered, otherwise inflates the platform's
            // simple spinner item, whose root is a TextView.
            if (null == convertView) {
                view = (TextView) LayoutInflater.from(FormActivity.this).inflate(android.R.layout.simple_spinner_item, viewGroup, false);
            } else {
                view = (TextView) convertView;
            }
            view.setText(paths.get(i));
            return view;
        }
    }


}
