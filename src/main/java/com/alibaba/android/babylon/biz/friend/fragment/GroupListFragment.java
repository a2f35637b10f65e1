/*
 * Lists the current user's group chats. Rows come first from the local address-book store, then
 * from a server request whose groups are each merged into that store. A ViewFlipper switches
 * between the list (child 0) and an empty message (child 1). A store observer broadcast reloads
 * rows from the local store. Search text is passed to GroupAddressBookSearcher, whose results fill
 * the same adapter. Tapping a group writes a session record and routes to the chat. A long press
 * remembers the chat id and opens a context menu that, after confirmation, removes the group
 * locally and then on the server.
 */
package com.alibaba.android.babylon.biz.friend.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.common.base.fragment.FragmentBase;
import com.alibaba.android.babylon.model.GroupAddressBookModel;
import com.alibaba.android.babylon.model.SessionModel;
import com.alibaba.android.babylon.widget.refresh.PullToRefreshBase;
import com.alibaba.android.babylon.widget.refresh.PullToRefreshListView;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selrovel.openapi.model.internal.LWSessionVO;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.exception.ServiceException;
import com.selrovel.sdk.android.spi.http.Callback;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActivityResultListener;
import unnamed.DisplayUtils;
import unnamed.GroupAddressBookAdapter;
import unnamed.GroupAddressBookDao;
import unnamed.GroupAddressBookSearcher;
import unnamed.GroupIntentCallback;
import unnamed.SelrovelApiCallback;
import unnamed.SessionDbHelper;
import unnamed.SimpleTextWatcher;
import unnamed.StringUtils;
import unnamed.UriRouter;
import unnamed.UserSession;
import unnamed.StatsTracker;

/**
 * 功能： 通讯录[群聊] fragment
 * 
 */
public class GroupListFragment extends FragmentBase implements ActivityResultListener {

    private PullToRefreshListView refreshList;
    private ListView listView;
    private GroupAddressBookAdapter groupAdapter;
    private ViewFlipper viewFlipper;
    private EditText searchInput;
    private ImageButton clearButton;
    /**
     * Written by the long-press listener and read by the confirm dialog, so a removal always
     * targets the row pressed most recently.
     */
    private String selectedChatId;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        rootView.findViewById(R.id.st).setVisibility(View.GONE);
        refreshList = (PullToRefreshListView) rootView.findViewById(R.id.kx);
        listView = refreshList.getRefreshableView();
        groupAdapter = new GroupAddressBookAdapter(getActivity());
        listView.setAdapter(groupAdapter);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnCreateContextMenuListener(contextMenuListener);
        listView.setOnItemLongClickListener(itemLongClickListener);
        // Pull-to-refresh asks only the server; it does not reread the local store first.
        refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchGroupsFromServer();
            }
        });

        // broadcast
        GroupAddressBookDao.registerObserver(hostActivity, GroupAddressBookDao.class, refreshReceiver);
        viewFlipper = (ViewFlipper) rootView.findViewById(R.id.jp);
        // Child 2 is set first. loadGroups calls showGroups synchronously, which switches to child
        // 0 or 1 before this method returns.
        viewFlipper.setDisplayedChild(2);
        loadGroups();

        // 找到搜索部分相关控件,设置相关监听
        clearButton = (ImageButton) rootView.findViewById(R.id.sr);
        searchInput = (EditText) rootView.findViewById(R.id.ku);
        searchInput.setHint(R.string.a1p);
        searchInput.addTextChangedListener(searchWatcher);
        clearButton.setOnClickListener(clearListener);
    }

    /**
     * 功能：群聊adapter 主逻辑
     */
    public void loadGroups() {
        // Uses the same store arguments as queryLocalGroups, so the first screen matches what a
        // broadcast reload would show.
        List<GroupAddressBookModel> groups = GroupAddressBookDao.queryAddressBooks(getActivity(),
                UserSession.getInstance().getUid(), 0, 60);
        showGroups(groups);
        // Runs after the local rows are shown, so stored groups stay visible until the server
        // answers.
        fetchGroupsFromServer();
    }

    /**
     * 功能：请求群聊服务端逻辑
     */
    private void fetchGroupsFromServer() {
        Selrovel.getMessageService().getGroupChatAddressList(0, 100, new SelrovelApiCallback(getActivity()) {

            @Override
            public void onSuccess(Object mResult) {
                handleSessions((List<LWSessionVO>) mResult);
            }

            public void handleSessions(List<LWSessionVO> result) {
                try {
                    List<GroupAddressBookModel> groups = new ArrayList<GroupAddressBookModel>();
                    // A null or empty result yields an empty list, so showGroups switches to the
                    // empty message.
                    if (result != null && result.size() > 0) {
                        for (LWSessionVO vo : result) {
                            GroupAddressBookModel model = GroupAddressBookModel
                                    .createModelByLwSessionVo(UserSession.getInstance().getUid(), vo);
                            // Each group is merged into the local store before it is added to the
                            // list shown.
                            GroupAddressBookDao.mergeAddressBook(GroupListFragment.this.getActivity(), model);
                            groups.add(model);
                        }
                    }
                    // The displayed rows become exactly the server's list, replacing the local
                    // ones. The refresh indicator stops only after that.
                    showGroups(groups);
                    refreshList.onRefreshComplete();
                } catch (Throwable e) {
                }
            }

            @Override
            public void onServiceException(ServiceException e) {
                // On a failure the current rows stay. The flipper is re-evaluated and the pull
                // indicator is stopped.
                super.onServiceException(e);
                updateEmptyView();
                refreshList.onRefreshComplete();
            }

            @Override
            public void onNetworkException(NetworkException ne) {
                super.onNetworkException(ne);
                updateEmptyView();
                refreshList.onRefreshComplete();
            }
        });
    }

    public void showGroups(List<GroupAddressBookModel> groups) {
        groupAdapter.setItems(groups);
        updateEmptyView();
    }

    private void updateEmptyView() {
        // A null or empty item list sets the empty text and shows child 1; otherwise child 0.
        if (groupAdapter.getItems() == null || groupAdapter.getItems().size() <= 0) {
            ((TextView) rootView.findViewById(R.id.h0)).setText("没有符合条件的群聊");
            viewFlipper.setDisplayedChild(1);
        } else {
            viewFlipper.setDisplayedChild(0);
        }
    }

    /**
     * Builds a chat session with subtype "MTM" from the group. The secret flag is set only when
     * actionContent is non-empty. For example, {"subType":"secret"} gives true, any other subType
     * gives false, and an empty actionContent leaves the flag as createEmptyModel set it.
     */
    public SessionModel toSessionModel(GroupAddressBookModel bookModel) {
        SessionModel model = SessionModel.createEmptyModel();
        model.setDataId(bookModel.getChatId());
        model.setSessionTitle(bookModel.getChatName());
        model.setSessionSubType("MTM");
        model.setHeaderUrl(bookModel.getHeaderUrls());
        model.setActionContent(bookModel.getActionContent());
        model.setDataType(SessionModel.SessionType.Chat);
        
        if (!TextUtils.isEmpty(bookModel.getActionContent())) {
            JSONObject object = JSON.parseObject(bookModel.getActionContent());
            boolean isSecret = "secret".equals(object.getString("subType"));
            model.setIsSecretGroup(isSecret);
        }
        return model;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bd;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void showKeyboard() {
        DisplayUtils.showSoftInput(getActivity(), searchInput);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the observer registration in onActivityCreated, so broadcasts stop once the
        // fragment is detached.
        GroupAddressBookDao.unregisterObserver(hostActivity, refreshReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast from the store observer rereads local rows; the broadcast's contents
            // are not inspected.
            reloadFromCache();
        }
    };

    private void reloadFromCache() {
        if (groupAdapter != null) {
            groupAdapter.setItems(queryLocalGroups());
        }
        // Runs even when the adapter is absent, so the flipper always matches the current rows.
        updateEmptyView();
    }

    public List<GroupAddressBookModel> queryLocalGroups() {
        return GroupAddressBookDao.queryAddressBooks(hostActivity, getCurrentUserId(), 0, 60);
    }

    private String getCurrentUserId() {
        return UserSession.getInstance().getUid();
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The item is taken from the list's own adapter, so positions account for any header
            // rows.
            GroupAddressBookModel model = (GroupAddressBookModel) parent.getAdapter().getItem(position);
            JSONObject object = TextUtils.isEmpty(model.getActionContent()) ? null
                    : JSON.parseObject(model.getActionContent());
            // Repeats the secret test from toSessionModel, because the router callback needs the
            // flag separately.
            boolean isSecret = object != null && "secret".equals(object.getString("subType"));

            // open chat_view
            SessionModel session = toSessionModel(model);
            // The session record is written before the chat route is opened.
            SessionDbHelper.mergeSessionModel(getActivity(), UserSession.getInstance().getUid(), session, true, false);
            UriRouter.openPathWithAction(getActivity(), R.string.ut,
                    GroupIntentCallback.create(model, isSecret));
        }

        // Fills the conversation extras for a group chat. The type is fixed as "MTM", matching
        // toSessionModel.
        public void putConversationExtras(GroupAddressBookModel sessionModel, boolean isSecret, Intent result) {
            result.putExtra("conversationId", sessionModel.getChatId());
            result.putExtra("conversationTitle", sessionModel.getChatName());
            result.putExtra("conversationType", "MTM");
            result.putExtra("isSecret", isSecret);
        }

    };

    View.OnCreateContextMenuListener contextMenuListener = new View.OnCreateContextMenuListener() {

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            // The item id here must equal the case that onContextItemSelected matches.
            menu.add(0, CONTEXT_MENU_ITEM_REMOVE, 0, "从通讯录移除");
        }
    };

    private static final int CONTEXT_MENU_ITEM_REMOVE = 2;

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean ret = false;
        switch (item.getItemId()) {
        // Only the remove item is handled here; every other id goes to the superclass.
        case CONTEXT_MENU_ITEM_REMOVE: {
            confirmRemoveGroup();
            ret = true;
            break;
        }
        default:
            ret = super.onContextItemSelected(item);
        }
        return ret;

    }

    private void confirmRemoveGroup() {
        String promotion = "从通讯录移除么？";

        // Removal is wired to the negative button and simple dismissal to the positive one; both
        // labels come from string resources.
        AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity);
        builder.setMessage(promotion);

        builder.setNegativeButton(getString(R.string.hi), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                String currentUserId = UserSession.getInstance().getUid();
                // The row is deleted from the store and the adapter before the server request is
                // sent. The server result only records a stats event.
                GroupAddressBookDao.deleteAddressBook(getActivity(), currentUserId, selectedChatId);
                groupAdapter.removeMember(currentUserId, selectedChatId, true);
                Selrovel.getMessageService().removeFromAddressbook(selectedChatId,
                        new SelrovelApiCallback(getActivity()) {
                            @Override
                            public void onSuccess(Object mResult) {
                                handleRemoved((Callback.Void) mResult);
                            }

                            public void handleRemoved(Callback.Void result) {
                                StatsTracker.clickButton("chat_quit_success");
                            }
                        });
                dialog.dismiss();
            }
        });

        builder.setPositiveButton(getString(R.string.a), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

            GroupAddressBookModel book = (GroupAddressBookModel) parent.getAdapter().getItem(position);
            // Stored before the menu opens, because the menu callback receives no row information.
            selectedChatId = book.getChatId();

            // Returning true consumes the long press, so the normal item click is not also
            // delivered.
            listView.showContextMenu();
            return true;
        }

    };

    private TextWatcher searchWatcher = new SimpleTextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
            // A blank key hides the clear button and restores header dividers. The key is trimmed
            // before searching, so "  " searches for "".
            String key = searchInput.getText().toString();
            if (StringUtils.isBlank(key)) {
                listView.setHeaderDividersEnabled(true);
                clearButton.setVisibility(View.GONE);
            } else {
                listView.setHeaderDividersEnabled(false);
                clearButton.setVisibility(View.VISIBLE);
            }
            searchGroups(key.trim());
        }

    };

    private void searchGroups(String name) {
        // The searcher is created on the first search and reused afterwards. Its results replace
        // the adapter rows through showGroups.
        if (searchHelper == null) {
            GroupAddressBookSearcher.SearchCallback searchCallback = new GroupAddressBookSearcher.SearchCallback() {

                @Override
                public void onResult(List<GroupAddressBookModel> groups) {
                    showGroups(groups);
                }
            };
            searchHelper = new GroupAddressBookSearcher(searchCallback, hostActivity);
        }
        searchHelper.search(name);
    }

    private View.OnClickListener clearListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Clearing the text triggers afterTextChanged, which hides this button and runs an
            // empty search.
            searchInput.setText("");
        }
    };

    private GroupAddressBookSearcher searchHelper = null;
    private Handler handler = new Handler();
}
