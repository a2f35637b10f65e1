/*
 * Shows the phone's contacts in a searchable list with a letter index. Tapping a contact opens the
 * profile of a matched member, or starts an SMS invite when the contact has no uid. onCreate wires
 * the views and requests READ_CONTACTS, then applyContentInsets either starts a background upload
 * or calls reloadContacts. A reload reads PhoneContactManager into the shared contacts list and
 * asks the server to match phone hashes to users. Matches are merged back and the list is reloaded
 * without another match request. Loads end in showContacts, which picks the empty message or fills
 * the adapter, rebuilds the index and closes the loading dialog; upload and remove-friend events
 * trigger reloads.
 */
package com.alibaba.android.babylon.biz.friend.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.common.base.activity.BaseActionbarActivity;
import com.alibaba.android.babylon.model.PhoneContactModel;
import com.alibaba.android.babylon.widget.LetterListView;
import com.selrovel.openapi.model.ConnectionVO;
import com.selrovel.openapi.model.internal.AddressBookResult;
import com.selrovel.openapi.model.internal.MatchItem;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.exception.ServiceException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.CommandCenter;
import unnamed.CommandHandlerBase;
import unnamed.ContactMapper;
import unnamed.ContactSearchAdapter;
import unnamed.ContactSelectionFilter;
import unnamed.DisplayUtils;
import unnamed.FluentList;
import unnamed.FriendsCache;
import unnamed.SelrovelApiCallback;
import unnamed.Logger2;
import unnamed.PhoneContactManager;
import unnamed.PhoneContactSearcher;
import unnamed.PhoneContactUploader;
import unnamed.PreferenceUtils;
import unnamed.SimpleTextWatcher;
import unnamed.StatsTracker;
import unnamed.StringUtils;
import unnamed.ThreadPools;
import unnamed.UserSession;

/**
 * display list of phone contacts
 */
public class PhoneContactsActivity extends BaseActionbarActivity {
    private EditText searchInput;
    private ListView listView;
    private TextView emptyView;

    /**
     * Master list behind the adapter, the searcher and the letter index; updateContacts clears and
     * refills this same instance rather than replacing it.
     */
    private List<PhoneContactModel> contacts = new ArrayList<PhoneContactModel>();
    private ContactSearchAdapter contactAdapter;
    private ProgressDialog loadingDialog;
    /**
     * Per-user preference value: only "Y" lets contacts load, and any other value, null included,
     * leads to the no-permission message.
     */
    private String contactsPermissionFlag = null;
    /**
     * From the "invite" extra; when true, showContacts keeps only contacts without a uid.
     */
    private boolean inviteMode = false;
    private String inviteContent;
    private ImageButton clearButton;
    private int sourceFrom;
    private PhoneContactSearcher contactSearcher;
    private LetterListView letterListView;
    private TextView letterOverlay;
    private Handler handler;
    private List<String> letters;
    /**
     * Maps each index letter to the list position of the first contact under it; filled by
     * buildLetterIndex.
     */
    private Map<String, Integer> letterIndexMap = new HashMap<String, Integer>();
    private Runnable hideOverlayTask;
    protected CommandCenter eventCenter;

    /**
     * Only "from" is set, so inviteMode starts false and inviteContent null, which makes onCreate
     * fetch the SMS template.
     */
    public static void launch(Context context, int from) {
        Intent intent = new Intent(context, PhoneContactsActivity.class);
        intent.putExtra("from", from);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.b9);
        letterListView = (LetterListView) findViewById(R.id.ke);
        letterOverlay = (TextView) findViewById(R.id.kd);
        // Order matters: buildLetterIndex treats index 0 as the star bucket fixed at position 0,
        // and index 1 as the "#" bucket for first letters outside this list.
        letters = Arrays.asList("☆", "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z");
        handler = new Handler();
        letterListView.setLetters(letters.toArray(new String[0]));
        letterListView.setOnTouchingLetterChangedListener(new LetterListView.LetterTouchListener() {
            @Override
            public void onTouchingLetterChanged(String letter) {
                // Letters with no contacts have no map entry, so touching them moves nothing.
                Integer si = letterIndexMap.get(letter);
                if (si != null && si >= 0) {
                    listView.setSelection(si);
                    letterOverlay.setText(letter);
                    letterOverlay.setVisibility(View.VISIBLE);
                    // Dropping the pending hide first restarts the 1500 ms timer, so the overlay
                    // stays up while the finger keeps moving.
                    handler.removeCallbacks(hideOverlayTask);
                    scheduleHideOverlay();
                }
            }
        });
        hideOverlayTask = new Runnable() {
            @Override
            public void run() {
                letterOverlay.setVisibility(View.GONE);
            }
        };
        sourceFrom = getIntent().getIntExtra("from", 0);
        inviteMode = getIntent().getBooleanExtra("invite", false);
        inviteContent = getIntent().getStringExtra("content");
        emptyView = (TextView) findViewById(R.id.h0);
        setTitle(getString(R.string.q2));
        listView = (ListView) findViewById(R.id.gz);
        contactAdapter = new ContactSearchAdapter(this, contacts);
        listView.setAdapter(contactAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                PhoneContactModel phoneContact = (PhoneContactModel) contactAdapter.getItem(i);
                // A uid means the contact was matched to a member, so the profile opens; otherwise
                // an SMS invite is composed.
                if (!TextUtils.isEmpty(phoneContact.uid)) {
                    FriendsInforActivity.launch(PhoneContactsActivity.this, phoneContact.uid);
                } else {
                    try {
                        Uri smsToUri = Uri.parse("smsto:" + phoneContact.getPhoneNumber());
                        Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
                        // Falls back to the bundled text when the server template has not arrived
                        // or came back blank.
                        if (StringUtils.isBlank(inviteContent)) {
                            inviteContent = getResources().getString(R.string.a41);
                        }

                        // Substitution runs only when "_query_" appears after the first character.
                        // The result is stored back into inviteContent, so later clicks reuse the
                        // filled-in text.
                        if (inviteContent.indexOf("_query_") > 0) {
                            inviteContent = inviteContent.replace("_name_", UserSession.getInstance().getUserInfo().getName());
                            String taobaoId = UserSession.getInstance().getLoginId();
                            // Drops the first four characters, e.g. "+86-1234" becomes "1234".
                            if (taobaoId.indexOf("+86") != -1) {
                                taobaoId = taobaoId.substring(4);
                            }
                            inviteContent = inviteContent.replace("_query_", taobaoId);
                            StatsTracker.clickButton("friend_contact_invite");
                        }

                        intent.putExtra("sms_body", inviteContent);
                        startActivity(intent);
                    } catch (Throwable throwable) {
                        Logger2.error("Contact", "can't send sms");
                    }
                }
            }
        });
        // The template is fetched only when the intent gave none; the reply overwrites
        // inviteContent whenever it arrives.
        if (TextUtils.isEmpty(inviteContent)) {
            Selrovel.getUserSettingService().getSmsTextTemplate(new SelrovelApiCallback() {
                @Override
                public void onSuccess(Object o) {
                    onTemplateLoaded((String) o);
                }

                public void onTemplateLoaded(String response) {
                    inviteContent = response;
                }
            });
        }

        clearButton = (ImageButton) findViewById(R.id.sr);
        searchInput = (EditText) findViewById(R.id.ku);
        searchInput.setHint(R.string.lr);
        searchInput.addTextChangedListener(searchWatcher);
        findViewById(R.id.st).setVisibility(View.GONE);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchInput.setText("");
            }
        });

        contactsPermissionFlag = PreferenceUtils.getInstance().getStringWithDefault(UserSession.getInstance().getUid() + "load_contacts_permission", null);
        // Registered before loading starts so that an upload-finished event can trigger the
        // reload.
        registerEventListeners();

        // Dismissed by showContacts or onDestroy. While an upload is running, it stays up until a
        // reload reaches showContacts.
        loadingDialog = ProgressDialog.show(this, "提示", "联系人数据载入中", true, true, null);
        loadingDialog.setCanceledOnTouchOutside(false);
        // Request code 10 is the one matched in onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.READ_CONTACTS }, 10);
        } else {
            applyContentInsets();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Loading proceeds whether or not the permission was granted; grantResults is not checked.
        switch (requestCode) {
            case 10:
                applyContentInsets();
                break;

            default:
                break;
        }
    }

    /**
     * While PhoneContactUploader.uploading is set, nothing happens here, and the list waits for a
     * reload event. With flag "Y" and PhoneContactManager reporting that a load is needed, the
     * upload runs on the async pool. Otherwise contacts are read locally at once.
     */
    private void applyContentInsets() {
        if (!PhoneContactUploader.uploading) {
            if ("Y".equals(contactsPermissionFlag) && PhoneContactManager.needLoadContacts(this)) {
                ThreadPools.getAsyncPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        PhoneContactUploader.uploadIfNeeded(PhoneContactsActivity.this);
                    }
                });
            } else {
                //load directly from local
                reloadContacts();
            }
        }
    }

    /**
     * The searcher is built once, over the contacts field, and hands its results to showContacts.
     */
    private void searchContacts(String condition) {
        if (contactSearcher == null) {
            contactSearcher = new PhoneContactSearcher(new PhoneContactSearcher.SearchCallback() {
                @Override
                public void onResult(List<PhoneContactModel> phoneContacts) {
                    showContacts(phoneContacts);
                }
            }, contacts);
        }
        contactSearcher.search(condition.trim());
    }

    private void reloadContacts() {
        updateContacts(true);
    }

    /**
     * requestNewMatchUser is true for user-driven reloads and false for the reload that follows a
     * server match.
     */
    private void updateContacts(boolean requestNewMatchUser) {
        if ("Y".equals(contactsPermissionFlag)) {
             List<PhoneContactModel> result = PhoneContactManager.getAllContacts();
             // A null or empty result leaves the previous contacts in place, and they are still
             // shown.
             if(result != null && result.size() > 0) {
                 contacts.clear();
                 contacts.addAll(result);
                 //filtered contacts are put on top of the list
                 List<PhoneContactModel> partialModels =
                     FluentList.filter(result, ContactSelectionFilter.create(this))
                               .map(ContactMapper.getInstance());
                 // Selected contacts are inserted again at the top. For example, 3 contacts with 1
                 // selected give 4 entries, with the selected one first.
                 contacts.addAll(0, partialModels);
                 // Passing false after a match stops a match reply from starting another match
                 // request.
                 if (requestNewMatchUser) {
                     matchSelrovelUsers();
                 }
             }
            showContacts(contacts);
        } else {
            // A null list makes showContacts show the no-permission message.
            showContacts((List<PhoneContactModel>) null);
        }
    }

    private TextWatcher searchWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            String condition = searchInput.getText().toString();
            // Blank text restores the full list and the letter bar; other text hides the bar and
            // searches.
            if (StringUtils.isBlank(condition)) {
                listView.setHeaderDividersEnabled(true);
                clearButton.setVisibility(View.GONE);
                letterListView.setVisibility(View.VISIBLE);
                showContacts(contacts);
            } else {
                listView.setHeaderDividersEnabled(false);
                clearButton.setVisibility(View.VISIBLE);
                letterListView.setVisibility(View.GONE);
                searchContacts(condition.trim());
            }
        }
    };

    /**
     * Returns a clone whose pinyin is "☆", so buildLetterIndex files it under the star bucket. A
     * null clone is returned as null.
     */
    public static PhoneContactModel copyContact(PhoneContactModel contact) {
        PhoneContactModel contactModel = contact.clone();
        if (contactModel != null) {
            contactModel.setPinyin("☆");
        }
        return contactModel;
    }

    private void showContacts(List<PhoneContactModel> contacts) {
        String condition = searchInput.getText().toString();
        boolean searchMode = false;
        if (!StringUtils.isBlank(condition)) {
            searchMode = true;
        }
        // Picks the empty message: no-permission when the flag is not "Y", no-contacts for blank
        // input, no-results plus the h1 view while searching.
        if (contacts == null || contacts.size() == 0) {
            //show no contacts message
            emptyView.setVisibility(View.VISIBLE);
            if (!"Y".equals(contactsPermissionFlag)) {
                emptyView.setText(R.string.hn);
            } else {
                if (StringUtils.isBlank(condition)) {
                    emptyView.setText(getResources().getString(R.string.ho));
                } else {
                    emptyView.setText(R.string.hp);
                    findViewById(R.id.h1).setVisibility(View.VISIBLE);
                }
            }
            listView.setVisibility(View.GONE);
            // Nulled after dismissing so that later calls skip it.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        } else {
            emptyView.setVisibility(View.GONE);
            findViewById(R.id.h1).setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            // The passed list is filtered in place to contacts without a uid. When it is the
            // contacts field, matched members are removed from the master list as well.
            if (inviteMode) {
                List<PhoneContactModel> contacts2 = new ArrayList<PhoneContactModel>();
                for (PhoneContactModel phoneContact : contacts) {
                    if (TextUtils.isEmpty(phoneContact.uid)) {
                        contacts2.add(phoneContact);
                    }
                }
                contacts.clear();
                contacts.addAll(contacts2);
            } else if(!searchMode) {
                buildLetterIndex();
            }
            contactAdapter.setSearchMode(searchMode);
            contactAdapter.setContacts(contacts);
            contactAdapter.notifyDataSetChanged();
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        }
    }

    /**
     * True when the contact has a uid and its relation is neither "friend" nor "following". A null
     * relation passes because equals is called on the literals.
     */
    private boolean isInvitable(PhoneContactModel phoneContact) {
        return !TextUtils.isEmpty(phoneContact.uid) &&
            !"friend".equals(phoneContact.relation) && !"following".equals(phoneContact.relation);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes every handler registered under this class name in registerEventListeners.
        eventCenter.clearCategory(PhoneContactsActivity.class.getName());
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private void matchSelrovelUsers() {
        // Server cursor kept per user in preferences; 0 on the first request.
        long matchUserTime = PreferenceUtils.getInstance().getLong(UserSession.getInstance().getUid() +
            "contact_match_user_time_new_v2", 0L);
        Selrovel.getInternalService().matchSelrovelUser(matchUserTime, new SelrovelApiCallback() {
            @Override
            public void onSuccess(Object o) {
                onMatchResult((AddressBookResult) o);
            }

            public void onMatchResult(AddressBookResult result) {
                if (result != null) {
                    // Only a positive cursor is saved; zero or negative keeps the stored value for
                    // the next request.
                    if (result.getNextCursor() > 0) {
                        PreferenceUtils.getInstance().putLong2(UserSession.getInstance().getUid() +
                            "contact_match_user_time_new_v2", result.getNextCursor());
                    }
                    List<String> matchedFriendUidList = new ArrayList<String>();
                    Map<String, MatchItem> matchedlWuserPhoneCodeMap = new HashMap<String, MatchItem>();
                    collectMatches(result, matchedFriendUidList, matchedlWuserPhoneCodeMap);
                    if (!matchedlWuserPhoneCodeMap.isEmpty() || !matchedFriendUidList.isEmpty()) {
                        List<PhoneContactModel> newLWContacts = new ArrayList<PhoneContactModel>();
                        for (PhoneContactModel phoneContact : contacts) {
                            // Contacts are joined to matches by comparing their phone code with
                            // the MatchItem mobile hash.
                            if (matchedlWuserPhoneCodeMap.containsKey(phoneContact.getPhoneCode())) {
                                MatchItem matchItem = matchedlWuserPhoneCodeMap.get(phoneContact.getPhoneCode());
                                String uid = matchItem.getUid();
                                phoneContact.setLwName(matchItem.getName());
                                phoneContact.setLwAvatar(matchItem.getAvatar());
                                phoneContact.uid = uid;
                                // Relation is "friend" only when FriendsCache knows the matched
                                // uid; otherwise it is "none".
                                if (matchedFriendUidList.contains(uid)) {
                                    phoneContact.relation = "friend";
                                } else {
                                    phoneContact.relation = "none";
                                }
                                newLWContacts.add(phoneContact);
                            }
                        }
                        for (PhoneContactModel phoneContact : newLWContacts) {
                            PhoneContactManager.mergeContact(PhoneContactsActivity.this, phoneContact, UserSession.getInstance().getUid(), false);
                        }
                        // Merged contacts are read back from PhoneContactManager, and no new match
                        // request is made.
                        updateContacts(false);
                        return;
                    }
                }
                // A null result or no matches still shows the local list, which also closes the
                // loading dialog.
                showContacts(contacts);
            }

            @Override
            public void onNetworkException(NetworkException exception) {
                // Network and service failures show the local list too, so the dialog never stays
                // open waiting for the match.
                showContacts(contacts);
            }

            @Override
            public void onServiceException(ServiceException exception) {
                showContacts(contacts);
            }
        });
    }

    /**
     * Walks the contacts in order and records the first position of each bucket. With pinyins
     * ["☆", "li", "wang", "9x"], the map gets ☆→0, L→1, W→2 and #→3. A contact with empty pinyin
     * goes under the "" key.
     */
    private void buildLetterIndex() {
        letterIndexMap.clear();
        letterIndexMap.put(letters.get(0), 0);
        int i = 0;
        String sharpLetter = letters.get(1);
        for (PhoneContactModel contact : contacts) {
            String firstLetter = "";
            if (!TextUtils.isEmpty(contact.getPinyin())) {
                firstLetter = contact.getPinyin().substring(0, 1).toUpperCase();
                if (!letters.contains(firstLetter)) {
                    firstLetter = sharpLetter;
                }
            }
            Integer si = letterIndexMap.get(firstLetter);
            if (si == null) {
                letterIndexMap.put(firstLetter, i);
            }
            i++;
        }
        contactAdapter.setAlphaIndexMap(letterIndexMap);
    }

    /**
     * Fills both output arguments: every match keyed by its mobile hash, and the uids that
     * FriendsCache returns as friends. A null result or empty values list leaves both empty. A
     * later item with the same hash replaces the earlier one.
     */
    private void collectMatches(AddressBookResult vo, List<String> matchedFriendUidList, Map<String, MatchItem> matchedlWuserPhoneCodeMap){
        List<String> uids = new ArrayList<String>();
        if (vo != null && vo.getValues() != null) {
            List<MatchItem> values = vo.getValues();
            if (values.size() == 0) {
                return;
            }
            for (MatchItem cvo : values) {
                uids.add(cvo.getUid());
                matchedlWuserPhoneCodeMap.put(cvo.getMobileHash(), cvo);
            }
        }
        List<ConnectionVO> connectionVOs = null;
        if (uids.size() > 0) {
            connectionVOs = FriendsCache.getFriendsByUids(uids);
            if (connectionVOs != null) {
                for (ConnectionVO connection : connectionVOs) {
                    matchedFriendUidList.add(connection.getId());
                }
            }
        }
    }

    private void registerEventListeners() {
        eventCenter = CommandCenter.getInstance();
        // Both handlers use the class name as their category, which onDestroy clears.
        eventCenter.registerHandler("phone_contact_upload", new CommandHandlerBase(PhoneContactsActivity.class.getName()) {
            @Override
            public void execute(Map<String, Object> map, Bundle bundle) {
                reloadContacts();
            }
        });

        eventCenter.registerHandler("remove_friend", new CommandHandlerBase(PhoneContactsActivity.class.getName()) {
            @Override
            public void execute(Map<String, Object> parameters, Bundle bundle) {
                reloadContacts();
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch anywhere on the screen hides the keyboard before normal dispatch.
        DisplayUtils.hideSoftInput(this, searchInput);
        return super.dispatchTouchEvent(ev);
    }

    private void scheduleHideOverlay() {
        handler.postDelayed(hideOverlayTask, 1500);
    }

    public static boolean canInviteContact(PhoneContactsActivity context, PhoneContactModel phoneContact) {
        return context.isInvitable(phoneContact);
    }
}
