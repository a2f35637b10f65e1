/*
 * Search box fragment that drives a local search. When the activity is created it focuses the
 * input, shows the soft keyboard and wires three controls. Each search trigger calls the result
 * listener with null, and the listener then reads the current text back through getKeyword. In
 * TextChange mode every edit triggers a search and the search button is hidden. In ButtonClick
 * mode only the button triggers a search. occurMode is read once in initViews, so setOccurMode has
 * to run before onActivityCreated.
 */
package com.alibaba.android.babylon.biz.localsearch.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.common.base.fragment.FragmentBase;

import unnamed.DisplayUtils;
import unnamed.Logger2;
import unnamed.ResultListener;
import unnamed.SimpleTextWatcher;
import unnamed.StatsTracker;
import unnamed.StringUtils;

/**
 * Search box fragment
 */
public class LocalSearchFragment extends FragmentBase implements LocalSearchListFragment.KeywordProvider {

    public enum SearchOccurMode {
        TextChange,
        ButtonClick,
    }

    private ResultListener resultListener;

    private EditText searchEditText;
    private ImageButton clearButton;
    private View searchButton;

    /**
     * Defaults to searching as the user types; ButtonClick has to be chosen explicitly.
     */
    private SearchOccurMode occurMode = SearchOccurMode.TextChange;

    /**
     * Returns this so the call can be chained after construction; changing the mode after
     * initViews has run has no effect on the wiring.
     */
    public LocalSearchFragment setOccurMode(SearchOccurMode occurMode) {
        this.occurMode = occurMode;
        return this;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initViews();
    }

    /**
     * find views and bind listener
     */
    private void initViews() {
        //bind search box
        searchEditText = (EditText) hostActivity.findViewById(R.id.ku);
        searchEditText.setHint(R.string.a2m);
        searchEditText.setFocusable(true);
        searchEditText.setFocusableInTouchMode(true);
        // Focus is requested before the keyboard is shown so the keyboard attaches to this field.
        searchEditText.requestFocus();
        DisplayUtils.showSoftInput(searchEditText);

        //bind search button
        searchButton = rootView.findViewById(R.id.st);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyResultListener();
                DisplayUtils.hideSoftInput(hostActivity);
            }
        });

        // update UI
        if (occurMode == SearchOccurMode.TextChange) {
            // The watcher is attached only in TextChange mode, so in ButtonClick mode the clear
            // button's visibility is never toggled by typing.
            searchEditText.addTextChangedListener(textWatcher);
            searchButton.setVisibility(View.GONE);
        } else {
            searchButton.setVisibility(View.VISIBLE);
        }

        //bind search clear
        clearButton = (ImageButton)hostActivity.findViewById(R.id.sr);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read before it is cleared so the stats event can record the keyword
                // being discarded; in TextChange mode setText("") also fires the watcher, which
                // hides this button and re-runs the search with empty text.
                String input = searchEditText.getText().toString();
                searchEditText.setText("");
                // Clearing an already empty box records no stats event.
                if (!TextUtils.isEmpty(input)) {
                    StatsTracker.clickButtonWithArgs("search_out_chat", new String[]{"kw=" + input});
                }
            }
        });
    }

    /**
     * Automatically trigger search action when input changed
     */
    private TextWatcher textWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            String text = searchEditText.getText().toString();
            if (StringUtils.isBlank(text)) {
                clearButton.setVisibility(View.GONE);
            } else {
                clearButton.setVisibility(View.VISIBLE);
            }
            notifyResultListener();
        }
    };

    /**
     * Passes null because listeners pull the keyword through getKeyword; any Throwable from the
     * listener is caught and logged at debug level so it does not escape the click or text
     * callback.
     */
    private void notifyResultListener() {
        if (resultListener != null) {
            try {
                resultListener.onResultChanged(null);
            } catch (Throwable tr) {
                Logger2.debug("LocalSearchFragment", tr.getMessage() != null ? tr.getMessage() : "local search error");
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ef;
    }

    public void setResultListener(ResultListener resultListener) {
        this.resultListener = resultListener;
    }

    /**
     * Returns null until initViews has found the edit text.
     */
    @Override
    public String getKeyword() {
        if (searchEditText != null && searchEditText.getText() != null) {
            return searchEditText.getText().toString();
        }
        return null;
    }

}
