package com.alibaba.android.babylon.im.session.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.home.BaseTabFragment;
import com.alibaba.android.babylon.biz.web.CommonWebViewActivity;
import com.alibaba.android.babylon.model.SessionModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import unnamed.BaseSessionItem;
import unnamed.CacheRepositoryBase;
import unnamed.CommandRequest;
import unnamed.FragmentRefresher;
import unnamed.Logger2;
import unnamed.MainHandler;
import unnamed.MessageSender;
import unnamed.SessionDbHelper;
import unnamed.SessionFactory;
import unnamed.SessionListAdapter;
import unnamed.ThreadPools;
import unnamed.UserSession;

/**
 * The chats tab: the signed-in user's sessions from the local session table, pinned first and
 * newest first. A tap opens the session; a long press offers the session's own menu. The list is
 * read again whenever the session table tells of a change (at most every REFRESH_DELAY ms).
 */
public class SessionFragment extends BaseTabFragment {

    private static final String TAG = "SessionFragment";
    private static final long REFRESH_DELAY = 300;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ListView listView;
    private View emptyView;
    private SessionListAdapter adapter;
    private BaseSessionItem menuItemTarget;

    private final Runnable reloadTask = new Runnable() {
        @Override
        public void run() {
            loadSessions();
        }
    };

    private final BroadcastReceiver sessionChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            FragmentRefresher.create(SessionFragment.this).run();
        }
    };

    /**
     * The uid the session rows belong to.
     */
    public static String getCurrentUid() {
        return UserSession.getInstance().getUid();
    }

    /**
     * The extras a chat screen reads to open this session.
     */
    public static void putSessionExtras(SessionModel model, Intent intent) {
        intent.putExtra("conversationId", model.getDataId());
        intent.putExtra("conversationTitle", model.getSessionTitle());
        intent.putExtra("conversationType",
                SessionModel.getSessionSubType(model.getDataType(), model.getActionContent()));
        intent.putExtra("sessionTypeName", model.getDataType() == null ? null : model.getDataType().typeName());
        intent.putExtra("isSecret", model.isSecretGroup());
        intent.putExtra("unreadCount", model.getUnreadCount());
    }

    /**
     * The extras that start a chat with the given users (reverse: the list is in reverse order
     * of choice).
     */
    public static void putUsersExtras(ArrayList users, boolean isReverse, Intent intent) {
        intent.putExtra("users", (Serializable) users);
        intent.putExtra("isReverse", isReverse);
    }

    /**
     * A campaign link of the session list: opened in the app's web screen.
     */
    public void openUrl(String url) {
        if (!TextUtils.isEmpty(url) && getActivity() != null) {
            CommonWebViewActivity.start(getActivity(), url);
        }
    }

    public static void logCampaignError(Throwable throwable) {
        Logger2.errorOrFile(TAG, "campaign load error", throwable, true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_session;
    }

    @Override
    public CharSequence getTabTitle(Context context) {
        return context.getString(R.string.session_tab_title);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listView = (ListView) rootView.findViewById(R.id.session_list);
        emptyView = rootView.findViewById(R.id.session_empty);
        listView.setEmptyView(emptyView);
        adapter = new SessionListAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BaseSessionItem item = (BaseSessionItem) adapter.getItem(position);
                if (item != null) {
                    item.onClick(getActivity(), view, null);
                }
            }
        });
        registerForContextMenu(listView);
        CacheRepositoryBase.registerObserver(getActivity(), SessionDbHelper.class, sessionChangeReceiver);
        loadSessions();
    }

    @Override
    public void onResume() {
        super.onResume();
        scheduleDelayedTask();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (menuInfo instanceof AdapterView.AdapterContextMenuInfo) {
            int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
            menuItemTarget = (BaseSessionItem) adapter.getItem(position);
            if (menuItemTarget != null) {
                menuItemTarget.buildContextMenu(getActivity(), menu);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (menuItemTarget != null && getUserVisibleHint()) {
            boolean handled = menuItemTarget.onMenuItemSelected(getActivity(), item.getItemId());
            scheduleDelayedTask();
            return handled;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Reads the list again a moment later; changes that come close together are read once.
     */
    public void scheduleDelayedTask() {
        handler.removeCallbacks(reloadTask);
        handler.postDelayed(reloadTask, REFRESH_DELAY);
    }

    private void loadSessions() {
        final String uid = getCurrentUid();
        if (TextUtils.isEmpty(uid) || getActivity() == null) {
            return;
        }
        ThreadPools.getAsyncPool().execute(new Runnable() {
            @Override
            public void run() {
                List<SessionModel> models = SessionDbHelper.querySessionsIncludeExclude(uid, null, null, 0);
                final List<BaseSessionItem> items = SessionFactory.getInstance().createSessions(models);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded()) {
                            adapter.setItems(items);
                            // the main tabs' unread badge follows the list
                            MessageSender.send(MainHandler.getInstance(), new CommandRequest("chat_remind_update", null));
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onDestroyView() {
        handler.removeCallbacks(reloadTask);
        CacheRepositoryBase.unregisterObserver(getActivity(), sessionChangeReceiver);
        super.onDestroyView();
    }
}
