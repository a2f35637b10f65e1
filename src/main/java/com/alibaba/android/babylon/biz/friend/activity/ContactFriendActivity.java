/*
 * Lets the user pick at most ten phone contacts and returns the picks to the calling screen as an
 * activity result. onCreate reads any earlier picks from the intent, builds the views and progress
 * dialog, and registers command handlers. Once the contacts permission is present, startLoading
 * reads contacts on a background pool. applyContentInsets copies the device contacts into
 * allContacts, rebinds earlier picks to the fresh objects, and asks the Selrovel internal service
 * for matching contacts, whose numbers are moved to the top before showContacts fills the list.
 * Typing in the search box filters allContacts through PhoneContactSearcher, and clearing the box
 * reloads the full list.
 */
package com.alibaba.android.babylon.biz.friend.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.common.base.activity.BaseActionbarActivity;
import com.alibaba.android.babylon.model.PhoneContactModel;
import com.selrovel.openapi.model.internal.ContactFriend;
import com.selrovel.openapi.model.internal.ContactFriendResultVO;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.exception.ServiceException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.CommandCenter;
import unnamed.CommandHandlerBase;
import unnamed.ContactAdapter;
import unnamed.DisplayUtils;
import unnamed.SelrovelApiCallback;
import unnamed.PhoneContactManager;
import unnamed.PhoneContactSearcher;
import unnamed.PhoneContactUploader;
import unnamed.PreferenceUtils;
import unnamed.SimpleTextWatcher;
import unnamed.StringUtils;
import unnamed.ThreadPools;
import unnamed.ToastUtils;
import unnamed.UserSession;

/**
 * initViews registers this activity as the adapter's select listener, and onSelectionChanged and
 * canSelect both work on selectedContacts.
 */
public class ContactFriendActivity extends BaseActionbarActivity implements ContactAdapter.ContactSelectListener {

    private ContactViews views;
    /**
     * applyContentInsets clears and refills this list in place and it is never reassigned, so the
     * searcher built in search, which is given this same list object, sees later reloads.
     */
    private java.util.List<PhoneContactModel> allContacts = new java.util.LinkedList<PhoneContactModel>();
    /**
     * Picks in the order they were made, capped at ten when added through onSelectionChanged.
     * loadIntentContacts replaces it with the intent list, and applyContentInsets replaces it with
     * fresh matching objects. finishWithSelection returns it as the result.
     */
    private java.util.ArrayList<PhoneContactModel> selectedContacts = new java.util.ArrayList<PhoneContactModel>();
    private PhoneContactSearcher searcher;
    private ContactAdapter adapter;
    private CommandCenter actionRegistry;
    /**
     * Shown by initViews and set to null by dismissProgress, so null means the dialog is already
     * closed.
     */
    private android.app.ProgressDialog progressDialog;

    /**
     * Intent extra key for the earlier picks; start writes it and loadIntentContacts reads it.
     */
    static final String CONTACTS = "choosed_contacts";
    /**
     * Result extra key under which finishWithSelection returns selectedContacts.
     */
    static final String RESULT_FRIENDS = "friends";

    // start for result
    public static void start(final android.app.Activity activity, final int requestCode,
            final java.util.ArrayList<PhoneContactModel> choosedContacts) {
        // A null activity makes start do nothing.
        if (activity != null) {
            final android.content.Intent intent = new android.content.Intent(activity, ContactFriendActivity.class);
            intent.putExtra(CONTACTS, choosedContacts);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setContentView must come before initViews, because ContactViews looks up its views in
        // its constructor.
        setContentView(R.layout.an);
        loadIntentContacts();
        initViews();
        // Handlers are registered before any loading starts, so a phone_contact_upload command
        // dispatched while loading is handled.
        registerActions();
        // check necessary permission
        if (android.support.v4.app.ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            // Request code 11 is the case handled in onRequestPermissionsResult.
            android.support.v4.app.ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.READ_CONTACTS},
                    11);
            // Returning here leaves the progress dialog showing. It closes once the permission
            // answer leads to startLoading, which ends in showEmptyHint or showContacts.
            return;
        }
        startLoading();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // let's not check if user's click is yes or no, the permission is checked again before loading contacts
        switch (requestCode) {
            // If the user denied, hasContactsPermission is false inside startLoading, which then
            // only shows the empty hint.
            case 11:
                startLoading();
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        // Item id 11 is the one onOptionsItemSelected maps to finishWithSelection, and the item is
        // always shown in the action bar.
        menu.add(android.view.Menu.NONE, 11, android.view.Menu.NONE, "确定").setShowAsAction(
            android.view.MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        boolean consume = false;
        switch (item.getItemId()) {
            case 11:
                finishWithSelection();
                consume = true;
                break;
            default:
                // Any other id is left to the base class to handle.
                consume = super.onOptionsItemSelected(item);
                break;
        }
        return consume;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes a dialog that is still showing, so it does not outlive the activity's window.
        dismissProgress();
        // Removes both handlers from registerActions, whose category is this class name, so later
        // commands no longer reach this destroyed activity.
        actionRegistry.clearCategory(ContactFriendActivity.class.getName());
    }

    @Override
    public boolean dispatchTouchEvent(android.view.MotionEvent event) {
        // Every touch anywhere on the screen first hides the search box's soft keyboard and is
        // then dispatched normally.
        DisplayUtils.hideSoftKeyboard(this, views.searchInput);
        return super.dispatchTouchEvent(event);
    }

    /**
     * select and deselect at most 10 contacts
     * 
     * @param model
     *            contact
     * @param selected
     *            true if select
     * @return true if change is done
     */
    @Override
    public boolean onSelectionChanged(final PhoneContactModel model, boolean selected) {
        if (selected) {
            // With ten picks already held, an eleventh selection shows a toast and returns false,
            // so the change is refused. With nine held, the new pick is added and the count
            // becomes ten.
            if (selectedContacts.size() >= 10) {
                ToastUtils.showLongToast(this, R.string.a67);
                return false;
            }
            selectedContacts.add(model);
        } else {
            // Deselecting always returns true. remove uses equals, drops only the first equal
            // entry, and does nothing if the model is absent.
            selectedContacts.remove(model);
        }
        return true;
    }

    @Override
    public boolean canSelect(final PhoneContactModel model) {
        // True when the model is in selectedContacts, as judged by its equals.
        return selectedContacts.contains(model);
    }

    public void finishWithSelection() {
        android.content.Intent result = new android.content.Intent();
        // send info
        result.putExtra(RESULT_FRIENDS, selectedContacts);
        // The list reaches the caller only through this RESULT_OK path. Leaving by the back key
        // returns the default cancelled result without it.
        setResult(RESULT_OK, result);
        finish();
    }

    private void search(String condition) {
        // The searcher is built once, on the first non-blank query, and keeps its callback and the
        // allContacts list for every later search.
        if (searcher == null) {
            searcher = new PhoneContactSearcher(new PhoneContactSearcher.SearchCallback() {

                @Override
                public void onResult(List<PhoneContactModel> result) {
                    showSearchResults(result);
                }
            }, allContacts);
        }
        // Leading and trailing spaces never reach the searcher, so a query of "  ann " is searched
        // as "ann".
        searcher.search(condition.trim());
    }

    /**
     * Reloads the contact list. It runs on the async pool when called from startLoading, and on
     * the caller's thread when called from the search watcher or the command handlers, so its
     * direct UI work is posted with runOnUiThread.
     */
    private void applyContentInsets() {
        if (!hasContactsPermission()) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    showEmptyHint();
                }

            });
            return;
        }
        List<PhoneContactModel> result = PhoneContactManager.getAllContacts();
        // adjust selected items
        if (selectedContacts.size() > 0) {
            // Rebinds each earlier pick to every fresh object for which contactFriendCompareTo
            // returns 0, so canSelect's contains check matches the rows now shown. A pick with no
            // fresh match is dropped, and a pick that matches two fresh entries keeps both.
            ArrayList<PhoneContactModel> cs = new ArrayList<PhoneContactModel>(selectedContacts.size());
            for (PhoneContactModel selected : selectedContacts) {
                for (PhoneContactModel mode : result) {
                    if (selected.contactFriendCompareTo(mode) == 0) {
                        cs.add(mode);
                    }
                }
            }
            selectedContacts = cs;
        }
        if (result != null && result.size() > 0) {
            allContacts.clear();
            allContacts.addAll(result);
            // On this path the list is shown only after the server match answers, through any of
            // its three callbacks.
            matchSelrovelUsers();
        } else {
            // With no device contacts, showContacts is still posted. It closes the dialog and
            // shows whatever allContacts already holds, or the empty hint if it holds nothing.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    showContacts();
                }

            });
        }
    }

    private void matchSelrovelUsers() {
        final android.content.SharedPreferences pref = PreferenceUtils.getInstance().getPreferences();
        // The last cursor is stored per user id, under the uid followed by
        // contact_friend_match_user_time, and 0 is sent when none is stored.
        final long time = pref.getLong(UserSession.getInstance().getUid()
                                       + "contact_friend_match_user_time",
                                       0);
        Selrovel.getInternalService().matchContactSelrovelUser(time, new SelrovelApiCallback() {

            @Override
            public void onSuccess(Object result) {
                handleResult((ContactFriendResultVO) result);
            }

            public void handleResult(ContactFriendResultVO result) {
                if (result != null) {
                    // Only a positive next cursor is saved, so a reply of 0 keeps the previous
                    // cursor for the next call. apply writes it asynchronously.
                    if (result.getNextCursor() > 0) {
                        android.content.SharedPreferences.Editor edit = PreferenceUtils.getInstance().getEditor();
                        edit.putLong(UserSession.getInstance().getUid()
                                     + "contact_friend_match_user_time",
                                     result.getNextCursor());
                        edit.apply();
                    }
                    moveMatchedToTop(result.getValues());
                }
                // showContacts runs even when the result is null, so every successful reply closes
                // the dialog.
                showContacts();
            }

            @Override
            public void onNetworkException(NetworkException e) {
                // let's not bother users, just show what we have
                showContacts();
            }

            @Override
            public void onServiceException(ServiceException e) {
                // let's not bother users, just show what we have
                showContacts();
            }

        });
    }

    // nothing is done if there is no matched user
    private void moveMatchedToTop(List<ContactFriend> phoneMatchList) {
        if (allContacts.size() == 0 || phoneMatchList == null || phoneMatchList.size() == 0) {
            return;
        }
        // A contact matches only when its phone number is exactly equal to a returned mobile
        // string, so the same number written in another format does not match.
        Set<String> matchSet = new HashSet<String>(phoneMatchList.size());
        for (ContactFriend item : phoneMatchList) {
            matchSet.add(item.getMobile());
        }
        // move matched user to the top of the list; items after i keep their index
        int size = allContacts.size();
        // Example: with [A, B, C] where B and C match, i=1 moves B and gives [B, A, C], then i=2
        // moves C and gives [C, B, A]. Matched contacts end up first, in reverse of their original
        // order, and each is marked as a friend.
        for (int i = 0; i < size; i++) {
            PhoneContactModel model = allContacts.get(i);
            if (matchSet.contains(model.getPhoneNumber())) {
                allContacts.remove(model);
                // as a result, this is a friend
                model.relation = "friend";
                allContacts.add(0, model);
            }
        }
    }

    private void showSearchResults(final List<PhoneContactModel> searchList) {
        // An empty result shows the empty hint, which reads the search text to choose the
        // no-result message.
        if (searchList == null || searchList.size() == 0) {
            showEmptyHint();
        } else {
            // The adapter is given the search result list itself, and showContacts later swaps
            // allContacts back in.
            adapter.setContacts(searchList);
            adapter.notifyDataSetChanged();
            views.listView.setVisibility(View.VISIBLE);
            views.emptyHint.setVisibility(View.GONE);
            views.searchIcon.setVisibility(View.GONE);
        }
    }

    private void showContacts() {
        // Dismissing first means every finished load closes the dialog, whether or not there are
        // contacts.
        dismissProgress();
        if (allContacts.size() == 0) {
            showEmptyHint();
        } else {
            adapter.setContacts(allContacts);
            adapter.notifyDataSetChanged();
            views.listView.setVisibility(View.VISIBLE);
            views.emptyHint.setVisibility(View.GONE);
            views.searchIcon.setVisibility(View.GONE);
        }
    }

    private void showEmptyHint() {
        dismissProgress();
        views.listView.setVisibility(View.GONE);
        views.emptyHint.setVisibility(View.VISIBLE);
        views.searchIcon.setVisibility(View.VISIBLE);
        // An upload in progress takes priority over the permission and search messages.
        if (PhoneContactUploader.uploading) {
            views.emptyHint.setText("busy in loading..");
            return;
        }
        if (!hasContactsPermission()) {
            views.emptyHint.setText(R.string.hn);
        } else {
            String searchText = views.searchInput.getText().toString();
            // Only a truly empty box gets the first message. A box holding any text, even spaces
            // only, gets the no-result message.
            if (TextUtils.isEmpty(searchText)) {
                views.emptyHint.setText(R.string.ho);
            } else {
                views.emptyHint.setText(R.string.hp);
                views.searchIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Requires both the platform READ_CONTACTS grant and a per-user preference value of Y, in any
     * letter case. A missing preference defaults to an empty string and counts as no permission.
     */
    private boolean hasContactsPermission() {
        boolean hasPermission = false;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            hasPermission = false;
        } else {
            String per = PreferenceUtils.getInstance().getStringWithDefault(
                UserSession.getInstance().getUid() + "load_contacts_permission", "");
            hasPermission = "Y".equalsIgnoreCase(per);
        }
        return hasPermission;
    }

    private TextWatcher createSearchWatcher() {
        return new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(android.text.Editable s) {
                final String text = s.toString();
                // A blank or cleared box reloads the full list through applyContentInsets on the
                // UI thread. That reload includes reading device contacts and the server match.
                if (StringUtils.isBlank(text)) {
                    views.listView.setHeaderDividersEnabled(true);
                    views.clearButton.setVisibility(View.GONE);
                    applyContentInsets();
                } else {
                    views.listView.setHeaderDividersEnabled(false);
                    views.clearButton.setVisibility(View.VISIBLE);
                    search(text.trim());
                }
            }
        };
    }

    private View.OnClickListener createClearListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires the search watcher, and its blank branch reloads the
                // full list.
                views.searchInput.setText("");
            }
        };
    }

    private void loadIntentContacts() {
        // The extra is cast unchecked to an ArrayList. A null or empty extra keeps the initial
        // empty list.
        ArrayList<PhoneContactModel> choosedContacts = (ArrayList<PhoneContactModel>) getIntent().getSerializableExtra(CONTACTS);
        // let's check for defense
        if (choosedContacts != null && choosedContacts.size() > 0) {
            selectedContacts = choosedContacts;
        }
    }

    private void initViews() {
        setTitle("手机联系人");
        adapter = new ContactAdapter(this);
        adapter.setSelectListener(this);
        views = new ContactViews();
        views.listView.setAdapter(adapter);
        views.clearButton.setOnClickListener(createClearListener());
        views.searchInput.addTextChangedListener(createSearchWatcher());
        // The back key can cancel this dialog, but touching outside it cannot, because of the
        // setting just below.
        progressDialog = android.app.ProgressDialog.show(this,
                // title
                "提示",
                // message
                "联系人数据载入中",
                // indeterminate
                true,
                // cancelable
                true,
                // cancel listener
                null);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    private void startLoading() {
        // Nothing loads while an upload is running or while permission is missing. In those cases
        // the empty hint explains which one applies.
        if (!PhoneContactUploader.uploading && hasContactsPermission()) {
            ThreadPools.getAsyncPool().execute(new Runnable() {
                @Override
                public void run() {
                    // When contacts need loading, only the upload is started here and the list is
                    // not read. It is filled later, when a phone_contact_upload command reaches
                    // the handler from registerActions.
                    if (PhoneContactManager.needLoadContacts(ContactFriendActivity.this)) {
                        PhoneContactUploader.uploadIfNeeded(ContactFriendActivity.this);
                    } else {
                        applyContentInsets();
                    }
                }
            });
        } else {
            showEmptyHint();
        }
    }

    private void registerActions() {
        actionRegistry = CommandCenter.getInstance();
        // Each handler takes this class name as its category, which onDestroy uses to unregister
        // it. Both handlers simply re-run applyContentInsets.
        actionRegistry.registerHandler("phone_contact_upload",
            new CommandHandlerBase(ContactFriendActivity.class.getName()) {
                @Override
                public void execute(java.util.Map<String, Object> dispatchContext,
                        android.os.Bundle segmentBundle) {
                    applyContentInsets();
                }
            });

        actionRegistry.registerHandler("remove_friend",
            new CommandHandlerBase(ContactFriendActivity.class.getName()) {
                @Override
                public void execute(java.util.Map<String, Object> dispatchContext,
                        android.os.Bundle segmentBundle) {
                    applyContentInsets();
                }
            });
    }

    private void dismissProgress() {
        // Checking for null and then clearing the field make repeat calls from showContacts,
        // showEmptyHint and onDestroy do nothing.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Holds the screen's views, looked up once in the constructor, so it must be created after
     * setContentView.
     */
    class ContactViews {
        final TextView emptyHint;
        final ImageButton searchIcon;
        final ListView listView;
        final ImageButton clearButton;
        final EditText searchInput;

        public ContactViews() {
            emptyHint = (TextView) findViewById(R.id.h0);
            searchIcon = (ImageButton) findViewById(R.id.h1);
            listView = (ListView) findViewById(R.id.gz);
            clearButton = (ImageButton) findViewById(R.id.sr);
            searchInput = (EditText) findViewById(R.id.ku);
            // set hint
            searchInput.setHint(R.string.lr);
            findViewById(R.id.st).setVisibility(View.GONE);
        }
    }

}
