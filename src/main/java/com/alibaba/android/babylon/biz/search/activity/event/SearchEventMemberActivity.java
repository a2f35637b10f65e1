/*
 * Searches the members of one event by keyword, shows them 20 per page, and lets a long press open
 * a role menu that can change a member's role or remove them. Typing drives the search: non-blank
 * text starts a first-page search, and requestSearch fetches a page and turns its JSON entries
 * into EventMemberItem rows. A long press hands the row's uid and role to MemberRoleMenu, which
 * reports back through memberActionListener. That callback edits the adapter in place and posts a
 * CommandRequest on the main handler so other listeners hear of the change. The event read from
 * the launching intent is shared by all of these paths, and setupSubclassViews must load it before
 * the menu is built.
 */
package com.alibaba.android.babylon.biz.search.activity.event;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.friend.activity.FriendsInforActivity;
import com.alibaba.android.babylon.biz.search.activity.AbsSearchActivity;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selrovel.openapi.model.EventVO;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.common.MapTool;
import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.exception.ServiceException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.CommandRequest;
import unnamed.FeedPermissions;
import unnamed.SelrovelApiCallback;
import unnamed.MainHandler;
import unnamed.MemberRoleMenu;
import unnamed.MessageSender;
import unnamed.EventMemberItem;
import unnamed.SearchAdapter;
import unnamed.SearchItem;
import unnamed.SourceLabels;
import unnamed.UserSession;

public class SearchEventMemberActivity extends AbsSearchActivity {

    /**
     * Read from the launch intent in setupSubclassViews; its operation map decides both the
     * long-press menu and whether a tap opens a profile, and both paths call it without a null
     * check.
     */
    private EventVO                      event;
    /**
     * Built with the event id and memberActionListener, so every menu operation's outcome comes
     * back to onOperationDone.
     */
    private MemberRoleMenu               memberAdapter;

    /**
     * Returns true so the long press counts as handled.
     */
    private AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
            // getItemAtPosition takes the raw list position, headers included, so no offset is
            // subtracted here, unlike onOperationDone.
            final EventMemberItem item = (EventMemberItem) adapterView.getItemAtPosition(position);
            Map<String, Boolean> operationMap = event.getOperationMap();
            int role = item.getRole();
            // The raw position goes to the menu and comes back unchanged in onOperationDone, which
            // then converts it to an adapter index.
            memberAdapter.checkPermissions(operationMap, position, item.getUid(), role);
            return true;
        }
    };

    private MemberRoleMenu.OperationCallback memberActionListener = new MemberRoleMenu.OperationCallback() {
        @Override
        public void onOperationDone(int position, int role, int memberType) {
            // The menu returns the raw list position, but getEntry indexes the adapter's own
            // entries, so header rows are subtracted. With one header, position 3 becomes entry 2;
            // a negative result means a header row and nothing happens.
            int indexOffset = position - listView.getHeaderViewsCount();
            if (indexOffset >= 0) {
                EventMemberItem item = (EventMemberItem) getSearchAdapter().getEntry(indexOffset);
                // Codes 101 and 102 are handled the same way: set the new role on the row, redraw,
                // and post the uid and role under the poschanged command.
                if (101 == memberType && item != null) {
                    item.setRole(role);
                    getSearchAdapter().notifyDataSetChanged();
                    MessageSender.send(MainHandler.getInstance(),
                            new CommandRequest("event_member_data_change_poschanged", MapTool.create()
                                    .put("uid", item.getUid()).put("role", role).value()));
                } else if (102 == memberType && item != null) {
                    item.setRole(role);
                    getSearchAdapter().notifyDataSetChanged();
                    MessageSender.send(MainHandler.getInstance(),
                            new CommandRequest("event_member_data_change_poschanged", MapTool.create()
                                    .put("uid", item.getUid()).put("role", role).value()));
                } else if (103 == memberType) {
                    // the member was removed from the event
                    Toast.makeText(SearchEventMemberActivity.this, R.string.kh, Toast.LENGTH_SHORT).show();
                    // The removal edits the list returned by getItems in place and then notifies,
                    // and the deleted command carries only the uid.
                    List<SearchItem> data = getSearchAdapter().getItems();
                    if (data != null && data.contains(item)) {
                        data.remove(item);
                        getSearchAdapter().notifyDataSetChanged();
                        MessageSender.send(MainHandler.getInstance(),
                                new CommandRequest("event_member_data_change_deleted", MapTool.create()
                                        .put("uid", item.getUid()).value()));
                    }
                }
            }
        }
    };

    /**
     * The event travels as a Serializable extra under "event", which loadEventFromIntent reads
     * back.
     */
    public static void launch(Activity act, EventVO event) {
        Intent i = new Intent(act, SearchEventMemberActivity.class);
        i.putExtra("event", event);
        act.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listView.setDivider(null);
    }

    @Override
    protected void releaseResources() {

    }

    @Override
    protected TextWatcher createTextWatcher() {
        return new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the trimmed length decides the branch, but the untrimmed text is searched:
                // "  " returns to the initial state, while " ann" searches " ann".
                String keyWord = s.toString();
                int len = keyWord.trim().length();
                if (len > 0) {
                    showSearchState();
                    searchFirstPage(s.toString());
                    showClearButton();
                } else {
                    hideHistoryTitle();
                    hideClearButton();
                    showInitialState();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
    }

    @Override
    protected void requestSearch(final String key, final int searchCount, final boolean getMore) {
        String uid = UserSession.getInstance().getUid();
        // The paging offset comes from getOffset and advances through addOffset after each kept
        // page; 20 is the page size asked of the server.
        int start = getOffset();
        Selrovel.getSearchService().searchEventMember(key, start, 20, uid, getEventId(), new SelrovelApiCallback(this) {
            @Override
            public void onSuccess(Object o) {
                handleResult((Map<String, Object>) o);
            }

            public void handleResult(Map<String, Object> result) {
                // a newer search has started meanwhile
                if (getPageIndex() != searchCount) {
                    onLoadFailed(getMore);
                    return;
                }

                Map<String, Object> m = result;
                if (m == null) {
                    onLoadFailed(getMore);
                    return;
                }

                SearchAdapter adp = getSearchAdapter();

                // A missing "items" key is treated like a failed load; the cast below expects a
                // fastjson JSONArray under that key.
                if (m.get("items") == null) {
                    onLoadFailed(getMore);
                    return;
                }

                List<SearchItem> items = new ArrayList<SearchItem>();
                JSONArray itemsArr = (JSONArray) m.get("items");
                // Null entries and entries without a user_id are skipped, so the kept count can be
                // smaller than what the server sent; role stays a possibly null Integer.
                for (int i = 0; i < itemsArr.size(); i++) {
                    JSONObject obj = itemsArr.getJSONObject(i);
                    if (obj != null) {
                        String uid = obj.getString("user_id");
                        String nick = obj.getString("user_nick");
                        String name = obj.getString("user_name");
                        String avatarUrl = obj.getString("avatar");
                        Integer role = obj.getInteger("role");
                        if (!TextUtils.isEmpty(uid)) {
                            EventMemberItem item = new EventMemberItem(uid, nick, name, avatarUrl, role, event);
                            items.add(item);
                        }
                    }
                }
                int size = items.size();
                // An empty page, including one whose entries were all skipped, takes the failure
                // path and hides the footer.
                if (size > 0) {
                    // A load-more page is appended, while a first page replaces the list and
                    // scrolls back to the top.
                    if (getMore) {
                        adp.addItems(items);
                    } else {
                        adp.setItems(items);
                        listView.setSelection(0);
                    }

                    // The offset grows by the number of rows kept, not by the number the server
                    // returned.
                    addOffset(size);
                    // The load-more footer is shown only after a first page that filled all 20
                    // rows; after a load-more page the footer is left as it is.
                    if (!getMore && items.size() >= 20) {
                        if (!isFooterShown()) {
                            showFooter();
                        }
                    }
                    onSearchFinished(true);
                } else {
                    onLoadFailed(getMore);
                }
            }

            @Override
            public void onServiceException(ServiceException exception) {
                super.onServiceException(exception);
                onLoadFailed(getMore);
            }

            @Override
            public void onNetworkException(NetworkException exception) {
                super.onNetworkException(exception);
                onLoadFailed(getMore);
            }

            // Used for every failure path, and it also reports the getMore flag to
            // onSearchFinished.
            private void onLoadFailed(boolean getMore) {
                hideFooter();
                onSearchFinished(getMore);
            }
        });
    }

    @Override
    protected void setupSubclassViews() {
        // The event must be loaded first, because initMemberAdapter calls event.getId().
        loadEventFromIntent();
        initLongClickListener();
        initMemberAdapter();
    }

    @Override
    protected void onItemClick2(AdapterView adapterView, View view, int position) {
        // A tap opens the member's profile only when the event's operation map grants the
        // set-admin or the kick-below-admin right; otherwise the tap does nothing.
        if (FeedPermissions.hasSetAdminRight(event.getOperationMap())
                || FeedPermissions.hasKickBelowAdmin(event.getOperationMap())) {
            EventMemberItem member = (EventMemberItem) adapterView.getItemAtPosition(position);
            FriendsInforActivity.launchFromEvent(this, member.getUid(), SourceLabels.sourceCode6, event != null ? event.getId() : "");
        }
    }

    private void initLongClickListener() {
        listView.setOnItemLongClickListener(longClickListener);
    }

    private void loadEventFromIntent() {
        event = (EventVO) getIntent().getSerializableExtra("event");
    }

    private String getEventId() {
        // Returns null when no event was passed, which the search request then sends as the event
        // id.
        return event == null ? null : event.getId();
    }

    private void initMemberAdapter() {
        memberAdapter = new MemberRoleMenu(this, event.getId(), memberActionListener);
    }

}
