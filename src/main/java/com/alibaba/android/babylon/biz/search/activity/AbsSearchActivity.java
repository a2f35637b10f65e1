/*
 * Base activity for a search screen made of an input box, a search/cancel button, a clear button,
 * a status area and a result list. `onCreate` finds the views and wires their listeners, then lets
 * subclasses add their own views through `setupSubclassViews`. `doSearch` checks the keyword and
 * hands it to the subclass's `requestSearch` with the next page number, then puts the screen into
 * its searching state. The subclass must call `onSearchFinished` to unlock the input and restore
 * the button. `onDataRequested` reuses the trimmed input to fetch more rows without resetting the
 * offset.
 */
package com.alibaba.android.babylon.biz.search.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.common.base.activity.AbstractListActivity;

import java.util.LinkedList;
import java.util.List;

import unnamed.DisplayUtils;
import unnamed.ScrollStateListener;
import unnamed.SearchAdapter;
import unnamed.SearchItem;

public abstract class AbsSearchActivity extends AbstractListActivity {

	protected EditText searchInput;
	protected Button searchButton;
	protected ImageButton clearButton;

	private ProgressBar searchProgress;

	private ProgressBar loadingProgress;
	private TextView statusText;
	private View emptyView;
	private View statusBar;
	private ImageView errorIcon;
	protected TextView historyTitleView;
	
	/**
	 * True from `showSearching` until `onSearchFinished`; it decides what a search button click
	 * does.
	 */
	private boolean searching;
	/**
	 * Running count that subclasses grow with `addOffset`. Only `searchFirstPage` resets it to 0;
	 * `searchMore` keeps it.
	 */
	private int offset;
	/**
	 * `doSearch` pre-increments this, so starting from 0 the first request is page 1.
	 * `searchFirstPage` resets the offset but not this counter, so a second fresh search sends
	 * page 2.
	 */
	private int pageIndex = 0;
	
	protected List<SearchItem> items;
	private SearchAdapter adapter;
	
	@Override
	protected ListAdapter getAdapter() {
		return getSearchAdapter();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}

	@Override
	protected void bindViews() {
		// DO NOTHING
	}
	
	@Override
	protected void loadData() {
		// DO NOTHING
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.a5;
	}
	
	private void initViews() {
		findViews();
		setupViews();
	}

	private void findViews() {
		searchInput = (EditText) findViewById(R.id.ku);
		searchButton = (Button) findViewById(R.id.st);
		clearButton = (ImageButton) findViewById(R.id.sr);
		searchProgress = (ProgressBar) findViewById(R.id.ss);
		loadingProgress = (ProgressBar) findViewById(R.id.e9);
		statusText = (TextView) findViewById(R.id.e_);
		emptyView = findViewById(R.id.q);
		statusBar = findViewById(R.id.e7);
		errorIcon = (ImageView) findViewById(R.id.e8);
		historyTitleView = (TextView) findViewById(R.id.eb);
	}

	private void setupViews() {
		setupEditText();
		showSearchButton();
		showSearchState();
		setupListeners();
		// Runs after the fields, button state and listeners are set, so subclass setup can use
		// them.
		setupSubclassViews();
	}

	protected abstract void setupSubclassViews();

	private void setupListeners() {
		setupSearchClick();
		setupClearClick();
		setupEmptyClick();
		setupScrollListener();
	}

	/**
	 * `key` must not be null, since `key.length()` is called on it. `performClick` goes through
	 * the search button listener, so if a search is pending this turns into `loadNextPage` rather
	 * than a new search.
	 */
	protected void setKeyword(String key) {
		searchInput.setText(key);
		searchInput.setSelection(key.length());
		searchButton.performClick();
	}
	
	private void showSearchButton() {
		searchButton.setVisibility(View.VISIBLE);
	}

	private void setupScrollListener() {
		setScrollListener(new ScrollStateListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
				// Any non-idle state (touch scroll or fling) closes the soft keyboard if it is
				// open, so results are not hidden behind it.
				if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					boolean show = DisplayUtils.isSoftInputShown(AbsSearchActivity.this, searchInput);
					if (show) {
						DisplayUtils.hideSoftInputFor(AbsSearchActivity.this, searchInput);
					}
				}
			}
		});
	}

	/**
	 * Created lazily. The first call also hides the footer and creates the `LinkedList` `items`
	 * that the adapter is built over, so `getItemCount` needs this to have run once.
	 */
	protected SearchAdapter getSearchAdapter() {
		if (adapter == null) {
			hideFooter();
			items = new LinkedList<SearchItem>();
			adapter = new SearchAdapter(this, this, items);
		}
		return adapter;
	}
	
	@Override
	protected void onItemClick2(AdapterView adapterView, View view, int position) {
		
	}
	
	private void setupSearchClick() {
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// While searching, the button shows the cancel look. A click then goes to
				// `loadNextPage`, which ends the search state through `onSearchFinished(false)`.
				if (searching) {
					loadNextPage();
				} else {
					startSearch();
				}
			}
		});
	}

	private void setupClearClick() {
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empties the input, hides the clear button itself, then refocuses the input and
				// shows the keyboard for new typing.
				searchInput.setText("");
				clearButton.setVisibility(View.GONE);
				searchInput.requestFocus();
				DisplayUtils.showSoftInput(searchInput);
			}
		});
	}

	private void setupEmptyClick() {
		emptyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retries with the current input. `showSearching` disables this view, so no second
				// request starts while one is pending.
				startSearch();
			}
		});
	}
	
	/**
	 * Same empty area as `showInitialState`, but with a blue line quoting the text and the status
	 * bar visible rather than invisible.
	 */
	protected void setRightTipKeyword(String text) {
		showEmptyView();
		statusText.setTextColor(Color.rgb(0, 121, 255));
		statusText.setText("搜索：“" + text + "”");
		statusBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Focusing the input fires the focus listener set in `setupEditText`, which opens the soft
		// keyboard.
		searchInput.requestFocus();
	}

	private void setupEditText() {
		searchInput.setHint("搜索");
		searchInput.setFocusable(true);
		searchInput.setFocusableInTouchMode(true);
		searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					DisplayUtils.showSoftInput(v);
				}
			}
		});
		TextWatcher watcher = createTextWatcher();
		// A subclass may return null, in which case no watcher is attached.
		if (watcher != null) {
			searchInput.addTextChangedListener(createTextWatcher());
		}
	}

	protected int getPageIndex() {
		return pageIndex;
	}
	
	protected abstract TextWatcher createTextWatcher();

	private void loadNextPage() {
		pageIndex++;
		onSearchFinished(false);
	}

	protected void searchFirstPage(String key) {
		resetOffset();
		doSearch(key, false);
	}

	private void searchMore(String key) {
		doSearch(key, true);
	}

	private void searchMoreFromInput() {
		String key = searchInput.getText().toString().trim();
		searchMore(key);
	}

	/**
	 * Order of checks: an empty key falls back to `getDefaultKeyword`, which is null here. If it
	 * is still empty, a toast is shown and no request is made. An invalid key clears the list and
	 * shows the hint. A valid key sends the next page, e.g. `pageIndex` 3 sends 4.
	 */
	private void doSearch(String key, boolean getMore) {
		if (TextUtils.isEmpty(key)) {
			key = getDefaultKeyword();
		}
		if (TextUtils.isEmpty(key)) {
			Toast.makeText(this, "搜索内容不能为空", Toast.LENGTH_SHORT).show();
			DisplayUtils.hideSoftInput(this);
		} else {
			if (!isValidKeyword(key)) {
				getSearchAdapter().clearItems();
				showInitialState();
				DisplayUtils.hideSoftInput(this);
			} else {
				DisplayUtils.hideSoftInput(this);
				// `showSearching` runs after this returns, so `onSearchFinished` must come after
				// `requestSearch` has returned. Otherwise the screen would be left locked in the
				// searching state.
				requestSearch(key, ++pageIndex, getMore);
				showSearching();
			}
			
		}
	}
	
	protected String getDefaultKeyword() {
		return null;
	}

	private void startSearch() {
		String key = searchInput.getText().toString().trim();
		searchFirstPage(key);
	}
	
	// Rejects a two-char keyword holding a surrogate that is not an identifier part (e.g. a lone emoji)
	private boolean isValidKeyword(String s) {
		boolean valid = true;
		if (s == null) {
			valid = false;
		} else {
			// Only two-character keys are inspected; keys of any other length pass, and null
			// fails.
			if (s.length() == 2) {
				for (int i = 0; i < s.length(); i++) {
					char ch = s.charAt(i);
					if (ch >= 0xd83d) {
						if (!Character.isUnicodeIdentifierPart(ch)) {
							valid = false;
							break;
						}
					}
				}
			}
		}
		return valid;
	}

	protected abstract void requestSearch(String key, int pageIndex, boolean getMore);
	
	/**
	 * Locks the input and the empty-view retry, flips the button to its cancel look and shows the
	 * spinner.
	 */
	private void showSearching() {
		searchInput.setEnabled(false);
		emptyView.setEnabled(false);
		searching = true;
		showCancelState();
		showLoading();
	}
	
	/**
	 * On success the empty area is hidden so the list shows. On failure the hint comes back and
	 * the adapter is emptied.
	 */
	protected void onSearchFinished(boolean success) {
		loadingIdle = true;
		searchInput.setEnabled(true);
		emptyView.setEnabled(true);
		searching = false;
		showSearchState();
		hideLoading();
		if (success) {
			hideEmptyView();
		} else {
			showInitialState();
			getSearchAdapter().clearItems();
		}
	}

	protected void showInitialState() {
		statusText.setTextColor(Color.rgb(0x99, 0x99, 0x99));
		statusText.setText(getEmptyHint());
		showEmptyView();
		statusBar.setVisibility(View.INVISIBLE);
	}

	protected int getEmptyHint() {
		return R.string.kf;
	}

	protected void showLoading() {
		switchLoading(true);
	}

	protected void hideLoading() {
		switchLoading(false);
	}
	
	/**
	 * The progress spinner and the error icon are never shown together: true shows the spinner and
	 * hides the icon.
	 */
	private void switchLoading(boolean loading) {
		setVisibilityPair(loading, loadingProgress, errorIcon);
	}

	protected void hideEmptyView() {
		emptyView.setVisibility(View.GONE);
	}

	protected void showEmptyView() {
		emptyView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Exactly one of the two views is visible. The other is `GONE` rather than `INVISIBLE`, so it
	 * takes no space.
	 */
	private void setVisibilityPair(boolean state, View visibleView, View hiddenView) {
		visibleView.setVisibility(state ? View.VISIBLE : View.GONE);
		hiddenView.setVisibility(!state ? View.VISIBLE : View.GONE);
	}
	
	@Override
	protected void onDataRequested() {
		// Called when the list wants more rows. It searches with the trimmed input and keeps the
		// current offset.
		searchMoreFromInput();
	}

	protected int getItemCount() {
		// Reads the list created in `getSearchAdapter`; it is null until that has been called.
		return items.size();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Called on each stop, after `super.onStop`.
		releaseResources();
	}
	
	protected abstract void releaseResources();
	
	public int getOffset() {
		return offset;
	}

	protected void resetOffset() {
		offset = 0;
	}
	
	protected void addOffset(int offsetPlus) {
		offset += offsetPlus;
	}

	protected void showCancelState() {
		// The cancel look pairs with `searching` being true, and `showSearchState` undoes it.
		searchButton.setBackgroundResource(R.drawable.gj);
		searchButton.setTextColor(getResources().getColor(R.color.b));
		searchButton.setText("取消");
	}

	protected void showSearchState() {
		searchButton.setBackgroundResource(R.drawable.af);
		searchButton.setTextColor(getResources().getColor(R.color.h));
		searchButton.setText("搜索");
	}
	
	protected void showHistoryTitle() {
		historyTitleView.setVisibility(View.VISIBLE);
	}
	
	protected void hideHistoryTitle() {
		historyTitleView.setVisibility(View.GONE);
	}
	
	protected void showClearButton() {
		clearButton.setVisibility(View.VISIBLE);
	}
	
	protected void hideClearButton() {
		clearButton.setVisibility(View.GONE);
	}
	
	protected void setResults(List<SearchItem> results) {
		// Hands the results to the adapter, creating the adapter first if needed.
		getSearchAdapter().setItems(results);
	}
}
