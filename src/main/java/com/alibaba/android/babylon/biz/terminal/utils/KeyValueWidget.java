/*
 * Lays out a horizontal row of two hinted text fields, one for a key and one for a value, and
 * exposes their contents as a Map.Entry. Every constructor runs the same view setup, and the entry
 * returned by getEntry reads the fields each time it is asked.
 */
package com.alibaba.android.babylon.biz.terminal.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.Map;

public class KeyValueWidget extends LinearLayout {

    private EditText keyInput;
    private EditText valueInput;

    public KeyValueWidget(Context context) {
        super(context);
        initViews(context);
    }

    public KeyValueWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public KeyValueWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * The entry is not a snapshot: getKey and getValue read the fields' current text on each call,
     * so an entry kept while the user edits reports the newer text.
     */
    public Map.Entry<String, String> getEntry() {
        return new Map.Entry<String, String>() {
            @Override
            public String getKey() {
                return keyInput.getText().toString();
            }

            @Override
            public String getValue() {
                return valueInput.getText().toString();
            }

            @Override
            public String setValue(String value) {
                return null;
            }
        };
    }

    private void initViews(Context context) {
        setOrientation(HORIZONTAL);

        keyInput = createEditText(context, 1, "key");
        valueInput = createEditText(context, 2, "value");

        addView(keyInput);
        addView(valueInput);
    }

    /**
     * Width is WRAP_CONTENT plus a weight, so leftover row space is split 1:2 between the key and
     * value fields, as passed from initViews.
     */
    private EditText createEditText(Context context, float weight, String hint) {
        EditText editText = new EditText(context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.weight = weight;
        editText.setLayoutParams(layoutParams);
        editText.setHint(hint);
        return editText;
    }

}
