/*
 * Lets the user pick a friend to mention from the cached friend list, which narrows as they type.
 * The chosen ConnectionVO and its list string are sent in a local broadcast with
 * ACTION_AT_FRIENDS_FILTER, and then the activity finishes. The result is not returned through
 * setResult, so the caller has to register a LocalBroadcastManager receiver for that action. An
 * empty search box shows the full cached list, and other text goes through a KeywordFilter.
 */
package com.alibaba.android.babylon.biz.friend.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.common.base.activity.BaseActionbarActivity;
import com.selrovel.openapi.model.ConnectionVO;

import java.util.List;

import unnamed.FriendListAdapter2;
import unnamed.FriendsCache;
import unnamed.KeywordFilter;

public class AtFriendsListActivity extends BaseActionbarActivity {

	
	public static String EXTRA_FRIEND = "friend";
	public static String EXTRA_MEMBER_ID = "memberId";
	/**
	 * Action of the local broadcast that carries the picked friend under EXTRA_FRIEND and
	 * EXTRA_MEMBER_ID.
	 */
	public static String ACTION_AT_FRIENDS_FILTER = "com.alibaba.android.babylon.at_friends_filter";

	/** Friends list */
	private ListView listView;

	/** Friends list adapter */
	private FriendListAdapter2 friendsAdapter;

	private TextWatcher searchWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// The watcher reads the EditText rather than s; both hold the same text after the
			// change.
			String keyword = searchInput.getText().toString();
			if (!TextUtils.isEmpty(keyword)) {
				AtFriendsListActivity.this.searchFriends(keyword);
			} else {
				AtFriendsListActivity.this.applyContentInsets();
			}
		}
	};
	private EditText searchInput;

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			// List items are strings, and the adapter maps each one back to its ConnectionVO. If
			// that lookup returns null or the string is empty, nothing is broadcast and the
			// activity stays open.
			selectedName = (String) adapterView.getItemAtPosition(position);
			selectedFriend = friendsAdapter.getConnection(selectedName);
			if (selectedFriend != null
					&& !TextUtils.isEmpty(selectedName)) {
				
				Intent intent = new Intent();
				intent.putExtra(EXTRA_FRIEND, selectedFriend);
				intent.putExtra(EXTRA_MEMBER_ID, selectedName);
				intent.setAction(ACTION_AT_FRIENDS_FILTER);
				LocalBroadcastManager.getInstance(AtFriendsListActivity.this).sendBroadcast(intent);
				AtFriendsListActivity.this.finish();
			}
		}
	};

	private KeywordFilter userSearcher;

	private ConnectionVO selectedFriend;

	private String selectedName;

	public static final void start(Activity activity) {
		Intent intent = new Intent(activity, AtFriendsListActivity.class);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bw);
		setTitle("选择好友");
		this.listView = (ListView) findViewById(R.id.n1);
		this.friendsAdapter = new FriendListAdapter2(this);
		this.searchInput = (EditText) findViewById(R.id.n0);
		this.searchInput.addTextChangedListener(searchWatcher);
		this.searchInput.requestFocus();
		this.applyContentInsets();
		// The watcher is already attached here, so setting empty text fires afterTextChanged with
		// an empty keyword. That calls applyContentInsets again.
		this.searchInput.setText("");
	}

	private void applyContentInsets() {
		// Replaces whatever a search left in the adapter with the full cached id list, then
		// re-attaches the adapter and the click listener.
		friendsAdapter.setItems(FriendsCache.getCachedFriendIds());
		this.listView.setAdapter(friendsAdapter);
		this.listView.setOnItemClickListener(itemClickListener);
	}

	private void searchFriends(String keyword) {
		// The filter is built on the first non-empty keyword and reused after that. Its callback
		// replaces the adapter's items with each result list.
		if (this.userSearcher == null) {
			KeywordFilter.FilterCallback searchCallback = new KeywordFilter.FilterCallback() {

				@Override
				public void onFiltered(List<String> results) {
					AtFriendsListActivity.this.friendsAdapter.setItems(results);
				}
			};
			this.userSearcher = new KeywordFilter(searchCallback);
		}
		this.userSearcher.filter(keyword);
	}

}
