/*
 * Shows the current user's event sessions in a list: EventSessionHelper supplies the items and
 * SessionListAdapter displays them, with the empty tips text visible when there are none. Taps and
 * long presses go to the session item itself, which opens itself or builds and handles its own
 * context menu. The long-pressed item is kept in selectedSession between the press and the later
 * menu callbacks. A broadcast from the session database observer reloads the whole list, while an
 * "update_session_list" command from CommandCenter that carries a session id replaces only that
 * row.
 */
package com.alibaba.android.babylon.biz.im.pp.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.common.base.activity.BaseActionbarActivity;
import com.alibaba.android.babylon.push.receiver.BootReceiver;

import java.util.List;
import java.util.Map;

import unnamed.SessionDbHelper;
import unnamed.CommandHandlerBase;
import unnamed.CommandCenter;
import unnamed.UserSession;
import unnamed.BaseSessionItem;
import unnamed.SessionListAdapter;
import unnamed.EventSessionHelper;
import unnamed.SessionHelper;
import unnamed.TaskInfo;
import unnamed.ActivityTracker;

public class PubEventAccoutListActivity extends BaseActionbarActivity{


    /**
     * Pushes a TaskInfo of type 2 onto ActivityTracker.history before starting the activity, so
     * the entry is already on the stack when the activity launches.
     */
    public static void start(Activity activity){
        Intent intent = new Intent(activity, PubEventAccoutListActivity.class);
        TaskInfo frag = new TaskInfo();
        frag.type = 2;
        ActivityTracker.history.push(frag);
        activity.startActivity(intent);
    }

    protected ListView listView;
    private TextView emptyTips;
    private CommandCenter notifier;

    private SessionListAdapter adapter;
    private String accountId;
    private BaseSessionItem selectedSession = null;

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Only adapter rows reach onSessionClick, and header and footer positions are ignored.
            // For example, with one header, ten items and one footer, getCount is 12 and only
            // positions 1 to 10 are forwarded.
            if (position >= listView.getHeaderViewsCount()
                    && position < listView.getCount() - listView.getFooterViewsCount()) {
                PubEventAccoutListActivity.this.onSessionClick(parent, view, position);
            }
        }
    };

    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            BaseSessionItem item = (BaseSessionItem) parent.getItemAtPosition(position);
            // Kept so that onCreateContextMenu and onContextItemSelected, which run later, know
            // which session was pressed. Returning true consumes the long press.
            selectedSession = item;
            listView.showContextMenu();
            return true;
        }
    };

    View.OnCreateContextMenuListener contextMenuListener = new View.OnCreateContextMenuListener() {

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            // The pressed session adds its own menu entries.
            if (selectedSession != null) {
                selectedSession.buildContextMenu(PubEventAccoutListActivity.this, menu);
            }

        }
    };

    private BootReceiver sessionReceiver = new BootReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            super.onReceive(context, intent);
            // Each broadcast reloads the full list rather than a single row.
            reloadSessions();
        }

    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pp_list);
        emptyTips = (TextView) findViewById(R.id.empty_tips_tv);
        setTitle(R.string.session_all_event);
        initListView();
        registerSessionListener();
        // Posting to the handler runs the first load as a later message on the main thread, after
        // onCreate has returned.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                reloadSessions();
            }
        });
    }

    private String getAccountId() {
        // A null or blank cached id falls back to the logged-in user's uid, and that value is
        // cached for later calls.
        if (null == accountId || accountId.trim().length() == 0) {
            accountId = UserSession.getInstance().getUid();
        }

        return accountId;
    }

    private void reloadSessions() {
        List<BaseSessionItem> all = EventSessionHelper.loadSessionList(getAccountId());
        adapter.setItems(all);

        // A null or empty result shows the empty tips, and any other result hides them.
        if (all != null && all.size() > 0) {
            emptyTips.setVisibility(View.GONE);
        } else {
            emptyTips.setVisibility(View.VISIBLE);
        }
    }

    private void initListView() {
        listView = (ListView) findViewById(R.id.listview);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnItemLongClickListener(itemLongClickListener);
        listView.setOnCreateContextMenuListener(contextMenuListener);
        // getAdapter creates the adapter lazily, so from here on reloadSessions and refreshSession
        // find it non-null.
        listView.setAdapter(getAdapter());
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (selectedSession == null) {
            return super.onContextItemSelected(item);
        }

        if (selectedSession instanceof BaseSessionItem) {
            return selectedSession.onMenuItemSelected(this, item.getItemId());
        } else {
            return super.onContextItemSelected(item);
        }
    }

    /**
     * The clicked session opens itself.
     */
    protected void onSessionClick(AdapterView<?> parent, View view, int position) {
        BaseSessionItem item = (BaseSessionItem) parent.getItemAtPosition(position);
        if (item != null) {
            item.onClick(this, view, this);
        }

    }

    protected SessionListAdapter getAdapter() {
        if (null == adapter) {
            adapter = new SessionListAdapter(this);
        }

        return adapter;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume as well as in onCreate, each time registering a handler under the
        // "PubEventAccount" category. That category is cleared in onDestroy.
        registerSessionListener();
        SessionDbHelper.registerObserver(this, SessionDbHelper.class, sessionReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SessionDbHelper.unregisterObserver(this, sessionReceiver);
        // Reads the accountId field directly rather than going through getAccountId.
        SessionHelper.syncPublicSessionList(this, accountId);
    }

    private void registerSessionListener() {
        notifier = CommandCenter.getInstance();
        notifier.registerHandler("update_session_list",
                new CommandHandlerBase("PubEventAccount") {
                    @Override
                    public void execute(Map<String, Object> dataMap,
                                                  Bundle extraInfo) {
                        // The session id is read from the "sessionId" key. If the key is missing,
                        // the value is null and refreshSession returns at once.
                        String sessionId = (String) dataMap.get("sessionId");
                        refreshSession(sessionId);
                    }
                });
    }

    /**
     * Reads the session again and replaces its row; a session no longer stored loses its row.
     */
    public void refreshSession(String sessionId) {
        if (sessionId == null || adapter == null) {
            return;
        }
        BaseSessionItem fresh = EventSessionHelper.loadSession(getAccountId(), sessionId);
        List<BaseSessionItem> rows = new java.util.ArrayList<BaseSessionItem>();
        boolean found = false;
        // Copies the rows in order, replacing the matching row with the fresh copy or dropping it
        // when the session is no longer stored. For example, refreshing B in A, B, C gives A, B',
        // C, or A, C if B is gone.
        for (int i = 0; i < adapter.getCount(); i++) {
            BaseSessionItem row = (BaseSessionItem) adapter.getItem(i);
            if (sessionId.equals(row.getSessionId())) {
                found = true;
                if (fresh != null) {
                    rows.add(fresh);
                }
            } else {
                rows.add(row);
            }
        }
        // A session not yet listed but found in storage goes to the top, so refreshing D in A, B,
        // C gives D, A, B, C.
        if (!found && fresh != null) {
            rows.add(0, fresh);
        }
        adapter.setItems(rows);
        // The empty tips follow the rebuilt list, so dropping the last row shows them.
        emptyTips.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }


    @Override
    protected void onDestroy() {
        // Removes every handler registered under this category, including those added on each
        // resume, before the activity is destroyed.
        notifier.clearCategory("PubEventAccount");
        super.onDestroy();
    }
}
