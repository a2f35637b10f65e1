/*
 * Shows a chat's members as a grid of avatars on the chat settings screen, plus tiles to see all
 * members, add members, enter delete mode, and blank fillers. The members come from one of four
 * places: cached page data in UserPageInfo, the host intent's "users" extra, saved state, or a
 * ConversationVO passed to the public callbacks. Each refresh moves the current user next to the
 * front, shows at most MAX_AVATARS members and appends the action tiles. In delete mode a tap
 * kicks a member through the message service, removes them from the list and records the id.
 * finishWithResult attaches the removed ids to every result it returns, and onDestroy writes the
 * member list back into the page info as JSON.
 */
package com.alibaba.android.babylon.biz.im.chat.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.friend.activity.FriendsInforActivity;
import com.alibaba.android.babylon.common.base.fragment.FragmentBase;
import com.alibaba.android.babylon.model.UserPageInfo;
import com.selrovel.openapi.model.ConnectionVO;
import com.selrovel.openapi.model.ConversationVO;
import com.selrovel.openapi.model.UserVO;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.exception.ServiceException;
import com.selrovel.sdk.android.spi.http.Callback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import unnamed.AvatarAdapter;
import unnamed.AvatarAdapter.AvatarItem;
import unnamed.ChatPageHelper;
import unnamed.ChatSettingAvatarCallback;
import unnamed.ChatSettingPageData;
import unnamed.GlobalCache;
import unnamed.SelrovelApiCallback;
import unnamed.LoadingPopup;
import unnamed.NetworkUtils3;
import unnamed.StatsTracker;
import unnamed.StringUtils;
import unnamed.SourceLabels;
import unnamed.UriRouter;
import unnamed.UserSession;

/**
 * 聊天设置中显示成员头像网格的Fragment
 */
public class ChatSettingAvatarFragment extends FragmentBase {

    /**
     * Upper bound on user avatars in the grid. A member count equal to or above it also adds the
     * type 3 tile that opens the full list, so with exactly 15 members all 15 show plus that tile.
     */
    private static int MAX_AVATARS = 15;

    private GridView gridView = null;
    private AvatarAdapter adapter = null;
    private String conversationId;
    private UserPageInfo pageInfo = null;
    /**
     * Created when the fragment is constructed. The Runnables posted to it fill the grid on a
     * later pass of that thread's message loop, after onActivityCreated has returned.
     */
    private Handler handler = new Handler();
    /**
     * Null means ownership is not known yet. isOwnerOrDefault treats null as owner, so the
     * owner-only tiles show until a ConversationVO sets the real value.
     */
    private Boolean isOwner = null;
    private String conversationType = null;
    private boolean inviteLimit = false;
    /**
     * Grows with every id passed to removeParticipants, whether or not it was found in the list,
     * and goes back to the host in the result intent.
     */
    private ArrayList<String> removedIds = new ArrayList<String>();
    /**
     * Changed in place by moveSelfToFront and removeParticipants. It may be the same list object
     * taken from the intent or page data, and it stays null until one source fills it.
     */
    private List<UserVO> participants;
    private String currentUserId;
    /**
     * Created on first use by showProgress, anchored to the grid, and reused for every kick.
     */
    private LoadingPopup progressDialog = null;

    private LinearLayout loadingContainer;
    private ProgressBar progressBar;
    private TextView statusText;

    public static final ChatSettingAvatarFragment newInstance(String userId, String cid, String conversationType, UserPageInfo pageInfo,
            Boolean isOwner, boolean inviteLimit) {
        ChatSettingAvatarFragment fragment = new ChatSettingAvatarFragment();
        // Kept as arguments, so a fragment the system makes anew (after a rotation) has them too.
        Bundle args = new Bundle();
        args.putString("userId", userId);
        args.putString("conversationId", cid);
        args.putString("conversationType", conversationType);
        args.putSerializable("pageInfo", pageInfo);
        args.putSerializable("isOwner", isOwner);
        args.putBoolean("inviteLimit", inviteLimit);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads the Bundle written by newInstance. getArguments is used without a null check, so the
     * fragment must be created through newInstance.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        initArguments(args.getString("userId"), args.getString("conversationId"), args.getString("conversationType"),
                (UserPageInfo) args.getSerializable("pageInfo"), (Boolean) args.getSerializable("isOwner"), args.getBoolean("inviteLimit"));
    }

    private void initArguments(String uid, String cid, String ChatType, UserPageInfo pageInfo, Boolean isOwner, boolean inviteLimit) {
        this.currentUserId = uid;
        this.conversationId = cid;
        this.pageInfo = pageInfo;
        this.isOwner = isOwner;
        this.inviteLimit = inviteLimit;
        this.conversationType = ChatType;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ds;
    }

    /**
     * Views are bound before loading because loadConversation shows or hides the loading row and
     * grid directly when no cached data exists.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindViews();
        loadParticipants(savedInstanceState);
    }

    private void bindViews() {

        loadingContainer = (LinearLayout) rootView.findViewById(R.id.qr);
        progressBar = (ProgressBar) rootView.findViewById(R.id.qs);
        statusText = (TextView) rootView.findViewById(R.id.qt);

        gridView = (GridView) rootView.findViewById(R.id.f7);
        gridView.setOnItemClickListener(itemClickListener);
        gridView.setOnItemLongClickListener(itemLongClickListener);
    }

    /**
     * Picks the member source. A non-empty conversation id goes to loadConversation. Otherwise the
     * host intent's "users" list is used, and only when that extra is absent is the saved
     * "oldUsers" list restored. The restored list is stored without refreshing the grid.
     */
    private void loadParticipants(Bundle savedInstanceState) {

        if (!TextUtils.isEmpty(conversationId)) {
            loadConversation();
        } else if (hostActivity != null && hostActivity.getIntent() != null) {
            @SuppressWarnings("unchecked")
            ArrayList<UserVO> tmpUserVos = (ArrayList<UserVO>) hostActivity.getIntent().getSerializableExtra("users");
            participants = tmpUserVos;
            if (participants != null) {
                UserVO mCurrent = UserSession.getInstance().getUserVO();
                // The session user is inserted at index 0, so moveSelfToFront finds it there and
                // leaves the order unchanged.
                participants.add(0, mCurrent);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        moveSelfToFront();
                        refreshAvatars();
                        showGrid();
                    }
                });
            } else if (savedInstanceState != null) {
                @SuppressWarnings("unchecked")
                List<UserVO> tmpOldUserVos = (List<UserVO>) savedInstanceState.getSerializable("oldUsers");
                participants = tmpOldUserVos;
            }
        }

        // The chat type comes from saved state only when the arguments left it empty.
        if (TextUtils.isEmpty(conversationType) && savedInstanceState != null) {
            conversationType = savedInstanceState.getString("chat_type");
        }
    }

    /**
     * Cached page data fills the grid on a posted Runnable. Without it, the loading row shows
     * status text g4, which stays until one of the public callbacks below replaces it.
     */
    private void loadConversation() {
        if (tryLoadFromPageData()) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    moveSelfToFront();
                    refreshAvatars();
                }
            });
        } else {
            loadingContainer.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.VISIBLE);
            statusText.setText(R.string.g4);
        }
    }

    /**
     * Returns true whenever pageExtra2 is non-empty, even if fromJson gives null. In that case
     * participants and conversationType keep their old values, and the grid is refreshed from
     * them.
     */
    private boolean tryLoadFromPageData() {

        if (pageInfo != null && !TextUtils.isEmpty(pageInfo.getPageExtra2())) {
            ChatSettingPageData pageData = ChatSettingPageData.fromJson(pageInfo.getPageExtra2());
            if (pageData != null) {
                participants = pageData.getParticipants();
                conversationType = pageData.getChatType();
            }
            return true;
        } else {
            return false;
        }

    }

    /**
     * A null result only changes the status text. Otherwise the type, members, owner flag and
     * invite limit all come from the server. refreshAvatars creates the adapter if it is missing,
     * so the setHasOwner call that follows always has one.
     */
    public void onConversationLoaded(ConversationVO result) {
        if (result == null) {
            statusText.setText(R.string.g2);
        } else {
            conversationType = result.getType();
            participants = result.getParticipants();
            isOwner = result.getIsOwner();
            inviteLimit = result.getIsOpenInviteLimit();
            moveSelfToFront();
            refreshAvatars();
            adapter.setHasOwner(isOwner);
            adapter.notifyDataSetChanged();
        }
    }

    public void onServiceError(ServiceException exception) {
        progressBar.setVisibility(View.GONE);
        // Only error code "20312" closes the host activity, after a toast of the server's
        // description. Every other service error just sets the failure text.
        if ("20312".equals(exception.getError())) {
            statusText.setText(R.string.fs);
            Toast.makeText(hostActivity, exception.getError_description(), Toast.LENGTH_SHORT).show();
            hostActivity.finish();
        } else {
            statusText.setText(R.string.g2);
        }
    }

    /**
     * Unlike the service path, this never finishes the activity. The loading row stays up with the
     * progress bar hidden.
     */
    public void onNetworkError(NetworkException exception) {
        progressBar.setVisibility(View.GONE);
        statusText.setText("网络异常,聊天成员加载失败");
    }

    private void showGrid() {
        loadingContainer.setVisibility(View.GONE);
        gridView.setVisibility(View.VISIBLE);
    }

    /**
     * Takes at most MAX_AVATARS members from the front. With 20 members, the first 15 go to the
     * adapter and isAddMore is true. With zero members or a null list, an empty list goes in. The
     * adapter is created on first use, then the action tiles are appended.
     */
    private void refreshAvatars() {
        int memberCount = participants == null ? 0 : participants.size();
        int mod = MAX_AVATARS;
        boolean isAddMore = memberCount >= mod ? true : false;
        List<UserVO> users = new ArrayList<UserVO>();
        if (memberCount > MAX_AVATARS) {
            users.addAll(participants.subList(0, MAX_AVATARS));
        } else if (memberCount > 0) {
            users.addAll(participants);
        }
        loadingContainer.setVisibility(View.GONE);
        gridView.setVisibility(View.VISIBLE);
        if (adapter == null) {
            adapter = new AvatarAdapter(hostActivity);
            adapter.setUserId(currentUserId);
            adapter.setHasOwner(isOwner);
            gridView.setAdapter(adapter);
        }
        adapter.addUsers(users, true, false);
        updateActionItems(isAddMore);
    }

    /**
     * Tiles follow the users in a fixed order: more (3), add (2), remove (4), then fillers (5).
     */
    private void updateActionItems(boolean isAddMore) {

        if (isAddMore) {
            adapter.addAvatarType(3, false);
        }
        // add member item
        if (canInvite()) {
            adapter.addAvatarType(2, false);
        } else if ("OTO".equals(conversationType)) {
            adapter.addAvatarType(2, false);
        }
        // delete avatar item
        if (canRemove()) {
            adapter.addAvatarType(4, false);
        }
        // placeholder
        int avatarColums = hostActivity.getResources().getInteger(R.integer.g);
        int count = adapter.getCount();
        int countmode = count % avatarColums;
        if (countmode != 0) {
            for (int i = avatarColums - countmode; i > 0; i--) {
                adapter.addAvatarType(5, false);
            }
        }
    }

    /**
     * Does nothing when the shared connections list is empty. Otherwise it converts the picked
     * connections and copies the current members as oldUsers. It then clears both caches and
     * finishes the host with result code 10017, carrying both lists and the chat type.
     * participants must be non-null because addAll reads it.
     */
    public void submitParticipantChanges(boolean isSecret) {
        if (GlobalCache.connections.size() != 0) {
            List<UserVO> newUsers = ChatSettingAvatarFragment.toUserVOList(GlobalCache.connections);
            List<UserVO> oldUsers = new ArrayList<UserVO>();
            oldUsers.addAll(participants);
            GlobalCache.connections.clear();
            GlobalCache.cache.clear();
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("newUsers", (Serializable) newUsers);
            bundle.putSerializable("oldUsers", (Serializable) oldUsers);
            bundle.putString("chat_type", conversationType);
            intent.putExtra("participants", bundle);
            intent.putExtra("isSecret", isSecret);
            finishWithResult(10017, intent);
        }
    }

    /**
     * Returns null for a null input. The alias name is used whenever it is not blank; otherwise
     * the plain name is used.
     */
    public static UserVO toUserVO(ConnectionVO connectionVO) {
        UserVO user = null;
        if (connectionVO != null) {
            user = new UserVO();
            user.setId(connectionVO.getId());
            user.setName(StringUtils.isBlank(connectionVO.getAliasName()) ? connectionVO.getName() : connectionVO.getAliasName());
            user.setPinyin(connectionVO.getPinyin());
            user.setAvatar(connectionVO.getAvatar());
        }
        return user;
    }

    /**
     * Returns null, not an empty list, for a null input. A null element gives a null entry at the
     * same index.
     */
    public static List<UserVO> toUserVOList(List<ConnectionVO> connectionVOs) {
        List<UserVO> users = null;
        if (connectionVOs != null) {
            users = new ArrayList<UserVO>(connectionVOs.size());
            for (ConnectionVO connectionVO : connectionVOs) {
                users.add(toUserVO(connectionVO));
            }
        }
        return users;
    }

    /**
     * Every result built here carries the removed ids, so the caller also sees kicks made earlier
     * on this screen when the result holds newly picked users.
     */
    private void finishWithResult(int resultCode, Intent intent) {
        intent.putStringArrayListExtra("RemovePartipantsIds", removedIds);
        hostActivity.setResult(resultCode, intent);
        hostActivity.finish();
    }

    /**
     * In delete mode (mode 2), a user tile goes to onAvatarClicked and any other tile returns to
     * normal mode. In normal mode each tile type runs its own action, and filler tiles do nothing.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            AvatarItem avatar = (AvatarItem) adapter.getItem(position);

            if (adapter.getMode() == 2) {
                if (1 == avatar.type) {
                    onAvatarClicked(avatar);
                } else {
                    switchToNormalMode(false);
                }
                return;
            }

            switch (avatar.type) {
                case 1:
                    onAvatarClicked(avatar);
                    break;
                case 2:
                    pickParticipants();
                    break;
                case 3:
                    openParticipantsActivity();
                    break;
                case 4:
                    enterDeleteMode();
                    break;
            } // switch
        }
    };

    /**
     * Always returns true, so the long press is consumed and no click follows. Only a user tile in
     * normal mode enters delete mode, and only with remove rights and an available network.
     */
    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // 若无删除权限直接返回
            if (!canRemove() || !checkNetworkAvailable()) {
                return true;
            }
            AvatarItem avatar = (AvatarItem) adapter.getItem(position);
            int mode = adapter.getMode();
            if (mode == 1 && 1 == avatar.type) {
                enterDeleteMode();
            }
            return true;
        }
    };

    /**
     * Only switches the adapter to mode 2 and redraws. The tile list itself is unchanged.
     */
    private void enterDeleteMode() {

        adapter.setMode(2);
        adapter.notifyDataSetChanged();
    }

    /**
     * These are the keys loadParticipants reads back when there is neither a conversation id nor a
     * "users" extra.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("oldUsers", (Serializable) participants);
        outState.putString("chat_type", conversationType);
    }

    /**
     * Null or empty lists are ignored. Otherwise the ids are removed and recorded exactly as after
     * a kick.
     */
    public void onParticipantsRemoved(ArrayList<String> removePartipantsIds) {
        if (removePartipantsIds != null && removePartipantsIds.size() > 0) {
            removeParticipants(removePartipantsIds);
        }
    }

    /**
     * Passes at most the first 80 members but the real total as the count, under request code
     * 10015. With 120 members, a new list of 80 goes out with a count of 120. participants must be
     * non-null.
     */
    private void openParticipantsActivity() {
        List<UserVO> list = participants;
        int max = 80;
        if (participants.size() > max) {
            list = new ArrayList<UserVO>();
            for (int i = 0; i < max; i++) {
                list.add(participants.get(i));
            }
        }
        ChatParticipantsActivity.start(hostActivity, list, participants.size(), isOwner, conversationId, 10015);
    }

    /**
     * The flag is not read. The method only restores mode 1 and redraws.
     */
    private void switchToNormalMode(boolean isAdjustAreaSize) {
        adapter.setMode(1);
        adapter.notifyDataSetChanged();
    }

    /**
     * Each id is removed at its first matching index if present, and any error from remove is
     * ignored. The id is recorded in removedIds either way, so an id listed twice is recorded
     * twice. The grid is rebuilt once, after the loop.
     */
    private void removeParticipants(List<String> ids) {

        if (ids != null && ids.size() > 0) {
            for (String participantId : ids) {
                int pos = indexOfParticipant(participantId);
                if (pos != -1) {
                    try {
                        participants.remove(pos);
                    } catch (Throwable e) {
                    }
                }
                removedIds.add(participantId);
            }
            refreshAfterRemoval();
        }
    }

    /**
     * Same slicing as refreshAvatars, but the adapter must already exist, and view visibility is
     * left alone. The third addUsers argument is true here and false on the first fill.
     */
    private void refreshAfterRemoval() {

        int memberCount = participants == null ? 0 : participants.size();
        int mod = MAX_AVATARS;
        boolean isAddMore = memberCount >= mod ? true : false;
        List<UserVO> users = new ArrayList<UserVO>();
        if (memberCount > MAX_AVATARS) {
            users.addAll(participants.subList(0, MAX_AVATARS));
        } else if (memberCount > 0) {
            users.addAll(participants);
        }
        adapter.addUsers(users, true, true);
        updateActionItems(isAddMore);
    }

    /**
     * Returns the live list, so callers see later additions.
     */
    public List<String> getRemovedIds() {
        return removedIds;
    }

    /**
     * Linear scan that returns the first index whose id equals participantId, or -1 when there is
     * no match or the list is empty or null. participantId must be non-null.
     */
    private int indexOfParticipant(String participantId) {
        int size = participants == null ? 0 : participants.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                if (participantId.equals(participants.get(i).getId())) {
                    return i;
                }
            }
            return -1;
        } else {
            return -1;
        }
    }

    /**
     * Shows the progress popup, then asks the message service to kick one member. On success the
     * member is removed locally and delete mode is set again, so the grid stays ready for further
     * removals. On either kind of error the popup is hidden before the base callback handles the
     * exception.
     */
    private void kickParticipant3(final String participantId) {
        showProgress(R.string.g5);
        Selrovel.getMessageService()
                .kickParticipant(conversationId, participantId, new SelrovelApiCallback<Callback.Void>(hostActivity) {

                    @Override
                    public void onSuccess(Callback.Void result) {
                        hideProgress();
                        ArrayList<String> ids = new ArrayList<String>();
                        ids.add(participantId);
                        removeParticipants(ids);
                        enterDeleteMode();
                        StatsTracker.clickButton("chat_group_delete_success");
                    }

                    @Override
                    public void onServiceException(ServiceException exception) {
                        hideProgress();
                        super.onServiceException(exception);
                    }

                    @Override
                    public void onNetworkException(NetworkException exception) {
                        hideProgress();
                        super.onNetworkException(exception);
                    }

                });
    }

    /**
     * The popup is built and anchored only once; later calls just change the message and show it
     * again.
     */
    private void showProgress(int resid) {
        if (progressDialog == null) {
            progressDialog = new LoadingPopup(hostActivity);
            progressDialog.setAnchor(gridView, 0, 0);
        }

        progressDialog.setMessage(resid);
        progressDialog.show();
    }

    private void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Empties both shared GlobalCache collections, then opens the chooser under request code
     * 10003. submitParticipantChanges later reads connections from the same cache.
     */
    private void pickParticipants() {
        GlobalCache.connections.clear();
        GlobalCache.cache.clear();
        UriRouter.openPathForResult(hostActivity, R.string.v1, 10003, ChatSettingAvatarCallback.create(this));
    }

    /**
     * The chooser gets the current members as filterUsers, together with the chat type, and
     * showGroup is set to false.
     */
    public void fillChooserIntent(Intent intent) {
        intent.setAction("com.alibaba.android.choosemembers.change.participants");
        Bundle bundle = new Bundle();
        bundle.putSerializable("filterUsers", (Serializable) participants);
        intent.putExtra("filterUsersBundle", bundle);
        intent.putExtra("showGroup", false);
        intent.putExtra("chatType", conversationType);
    }

    /**
     * In delete mode, tapping your own avatar only leaves delete mode, while tapping any other
     * member kicks them at once with no confirmation. Outside delete mode the member's profile
     * opens, with a different source label for one-to-one chats.
     */
    private void onAvatarClicked(AvatarItem avatar) {
        if (adapter.getMode() == 2) {
            if (currentUserId.equals(avatar.user.getId())) {
                switchToNormalMode(false);
            } else {
                kickParticipant3(avatar.user.getId());
            }
        } else {
            if ("OTO".equals(conversationType)) {
                FriendsInforActivity.launchFromOtoChat(hostActivity, avatar.user.getId(), SourceLabels.sourceCode15);
            } else {
                FriendsInforActivity.launchWithSource(hostActivity, avatar.user.getId(), SourceLabels.sourceCode11);
            }
        }
    }

    /**
     * Requires a conversation id as well as the rights checked by canManageMembers.
     */
    private boolean canInvite() {
        return canManageMembers() && !TextUtils.isEmpty(conversationId);
    }

    /**
     * True only when there is a conversation id, the chat is not one-to-one, the user is owner or
     * ownership is unknown, and more than one member is loaded.
     */
    private boolean canRemove() {
        return !TextUtils.isEmpty(conversationId) && !"OTO".equals(conversationType) && isOwnerOrDefault()
                && participants != null ? participants.size() > 1 : false;
    }

    private boolean checkNetworkAvailable() {
        return NetworkUtils3.isNetworkAvailable(hostActivity);
    }

    private boolean isOwnerOrDefault() {
        return isOwner == null ? true : isOwner.booleanValue();
    }

    /**
     * Any one condition is enough: owner (or ownership unknown), a one-to-one chat, or inviteLimit
     * set.
     */
    private boolean canManageMembers() {
        return isOwnerOrDefault() || "OTO".equals(conversationType) || inviteLimit;
    }

    /**
     * Moves the first member whose id matches currentUserId to index 1, just after the first
     * entry. For example, [A, B, self, C] becomes [A, self, B, C]. The list is unchanged when self
     * is already at index 0 or 1, when there is no match, or when there are fewer than two
     * members.
     */
    private void moveSelfToFront() {
        if (participants != null && participants.size() > 1) {
            int pos = 0, count = participants.size();
            for (int i = 0; i < count; i++) {
                if (currentUserId.equals(participants.get(i).getId())) {
                    pos = i;
                    break;
                }
            }
            if (pos > 0) {
                moveParticipant(pos, 1);
            }
        }

    }

    /**
     * Removes first and then inserts, so newLocation counts positions in the shortened list.
     */
    private void moveParticipant(int oldLocation, int newLocation) {
        UserVO self = participants.remove(oldLocation);
        participants.add(newLocation, self);
    }

    /**
     * Saves the members and chat type as JSON in pageExtra2 and stores the page under the
     * conversation id, which tryLoadFromPageData reads on the next open. Nothing is saved without
     * a conversation id, page info and a member list.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // when destroyed, save the page details
        if (!TextUtils.isEmpty(conversationId) && pageInfo != null) {
            ChatSettingPageData pageData = ChatSettingPageData.createEmpty();
            boolean isNeedUpdate = true;
            pageData.setChatType(conversationType);
            pageData.setParticipants(participants);
            if (pageData.getParticipants() == null) {
                isNeedUpdate = false;
            }
            if (isNeedUpdate) {
                pageInfo.setPageExtra2(ChatSettingPageData.toJson(pageData));
                ChatPageHelper.saveChatSettingsPage(conversationId, pageInfo);
            }
        }
    }

    /**
     * Returns the live member list that this fragment keeps changing.
     */
    public List<UserVO> getParticipants() {
        return participants;
    }
}
