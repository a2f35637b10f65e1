package com.alibaba.android.babylon.biz.friend.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.common.base.activity.BaseActionbarActivity;
import com.selrovel.openapi.model.ConnectionVO;
import com.selrovel.openapi.model.UserVO;
import com.selrovel.sdk.android.spi.http.Callback;
import com.selrovel.sdk.android.Selrovel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.ChatListLauncher;
import unnamed.FriendsCache;
import unnamed.GlobalCache;
import unnamed.SelrovelApiCallback;

/**
 * Picks several friends. What happens with them depends on how the screen was opened:
 * <ul>
 * <li>with an event id (start, launch): the friends are invited to the event;</li>
 * <li>action ".choosemembers.privatemessage": a chat with them opens (one friend: the
 * one-to-one chat, several: a new group chat), or with "launchForResult" they are handed back;</li>
 * <li>any other action (".choosemembers.event", ".choosemembers.change.participants"): they are
 * handed back.</li>
 * </ul>
 * Friends are handed back in GlobalCache: connections holds them and cache maps "member" + uid to
 * the name, which is also where the screen finds the friends chosen earlier. Users in the
 * "filterUsers" list of the "filterUsersBundle" extra are not offered.
 */
public class ChoosePeopleActivity extends BaseActionbarActivity {

    private static final String ACTION_PRIVATE_MESSAGE = "com.alibaba.android.choosemembers.privatemessage";
    private static final String EXTRA_EVENT_ID = "eventId";
    private static final String EXTRA_EXCLUDED_IDS = "excludedIds";

    private final List<ConnectionVO> friends = new ArrayList<ConnectionVO>();
    private final Set<String> selectedIds = new HashSet<String>();
    private ListView listView;

    /**
     * Invites friends to the event; the members already in it (may be null) are not offered.
     */
    public static void start(Context context, String eventId, List<String> memberIds) {
        Intent intent = new Intent(context, ChoosePeopleActivity.class);
        intent.putExtra(EXTRA_EVENT_ID, eventId);
        if (memberIds != null) {
            intent.putExtra(EXTRA_EXCLUDED_IDS, new ArrayList<String>(memberIds));
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void launch(Context context, String eventId, List<String> memberIds) {
        start(context, eventId, memberIds);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_choose_people);
        setTitle(R.string.choose_people_title);
        setRightText(getString(R.string.choose_people_done));

        listView = (ListView) findViewById(R.id.choose_people_list);
        listView.setEmptyView(findViewById(R.id.choose_people_empty));
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        for (String key : GlobalCache.cache.keySet()) {
            selectedIds.add(key.replace("member", ""));
        }
        loadFriends();
    }

    private Set<String> excludedIds() {
        Set<String> excluded = new HashSet<String>();
        List<String> ids = getIntent().getStringArrayListExtra(EXTRA_EXCLUDED_IDS);
        if (ids != null) {
            excluded.addAll(ids);
        }
        Bundle filterBundle = getIntent().getBundleExtra("filterUsersBundle");
        if (filterBundle != null) {
            Serializable filter = filterBundle.getSerializable("filterUsers");
            if (filter instanceof List) {
                for (Object user : (List<?>) filter) {
                    if (user instanceof UserVO) {
                        excluded.add(((UserVO) user).getId());
                    }
                }
            }
        }
        return excluded;
    }

    private void loadFriends() {
        Set<String> excluded = excludedIds();
        friends.clear();
        List<ConnectionVO> all = FriendsCache.getFriendsByUids(FriendsCache.getCachedFriendIds());
        if (all != null) {
            for (ConnectionVO friend : all) {
                if (friend != null && !excluded.contains(friend.getId())) {
                    friends.add(friend);
                }
            }
        }
        List<String> names = new ArrayList<String>(friends.size());
        for (ConnectionVO friend : friends) {
            names.add(displayName(friend));
        }
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));
        for (int i = 0; i < friends.size(); i++) {
            listView.setItemChecked(i, selectedIds.contains(friends.get(i).getId()));
        }
    }

    private static String displayName(ConnectionVO friend) {
        return TextUtils.isEmpty(friend.getAliasName()) ? friend.getName() : friend.getAliasName();
    }

    /**
     * Marks the friend with this uid as chosen (when the friend is offered).
     */
    public void addSelected(String uid) {
        selectedIds.add(uid);
        for (int i = 0; i < friends.size(); i++) {
            if (friends.get(i).getId().equals(uid)) {
                listView.setItemChecked(i, true);
            }
        }
    }

    private List<ConnectionVO> checkedFriends() {
        List<ConnectionVO> chosen = new ArrayList<ConnectionVO>();
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < friends.size(); i++) {
            if (checked != null && checked.get(i)) {
                chosen.add(friends.get(i));
            }
        }
        return chosen;
    }

    @Override
    public void onRightMenuClick() {
        List<ConnectionVO> chosen = checkedFriends();
        if (chosen.isEmpty()) {
            Toast.makeText(this, R.string.choose_people_none, Toast.LENGTH_SHORT).show();
            return;
        }
        String eventId = getIntent().getStringExtra(EXTRA_EVENT_ID);
        if (!TextUtils.isEmpty(eventId)) {
            inviteToEvent(eventId, chosen);
        } else if (ACTION_PRIVATE_MESSAGE.equals(getIntent().getAction())
                && !getIntent().getBooleanExtra("launchForResult", false)) {
            openChat(chosen);
        } else {
            handBack(chosen);
        }
    }

    private void handBack(List<ConnectionVO> chosen) {
        GlobalCache.connections.clear();
        GlobalCache.cache.clear();
        for (ConnectionVO friend : chosen) {
            GlobalCache.connections.add(friend);
            GlobalCache.cache.put("member" + friend.getId(), displayName(friend));
        }
        setResult(Activity.RESULT_OK);
        finish();
    }

    private void openChat(List<ConnectionVO> chosen) {
        ArrayList<UserVO> users = new ArrayList<UserVO>();
        for (ConnectionVO friend : chosen) {
            UserVO user = new UserVO();
            user.setId(friend.getId());
            user.setName(displayName(friend));
            user.setAvatar(friend.getAvatar());
            users.add(user);
        }
        if (users.size() == 1) {
            ChatListLauncher.openUserChat(this, users.get(0));
        } else {
            ChatListLauncher.openNewChat(this, users, 0);
        }
        finish();
    }

    private void inviteToEvent(String eventId, List<ConnectionVO> chosen) {
        List<String> uids = new ArrayList<String>();
        for (ConnectionVO friend : chosen) {
            uids.add(friend.getId());
        }
        Selrovel.getEventService().inviteCheckin(eventId, uids,
                new SelrovelApiCallback<Callback.Void>(this, true, "", getString(R.string.choose_people_inviting)) {
                    @Override
                    public void onSuccess(Callback.Void result) {
                        Toast.makeText(ChoosePeopleActivity.this, R.string.choose_people_invited, Toast.LENGTH_SHORT)
                                .show();
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                });
    }
}
