/*
 * Search result row for a friend: it shows the group header when the result is first in its group,
 * and the friend's avatar and title. Tapping opens the user chat through ChatListLauncher. Opening
 * first looks up the profile with relation in SelrovelCacheHelper. On a miss it fetches the
 * profile through the user service, saves it to the cache and then opens the chat. Row taps and
 * keyword taps take the same path.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.model.SessionModel;
import com.selrovel.openapi.model.ConnectionVO;
import com.selrovel.openapi.model.UserProfileWithRelationVO;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.exception.ServiceException;

public class FriendItem extends SearchResultItem {

    /**
     * Activity saved by loadUserProfile for the asynchronous callback, which reads the field when
     * it runs. A later load on the same item replaces it before an earlier callback fires.
     */
    private Activity contextActivity;

    public FriendItem() {
        super();
    }

    public FriendItem(SessionModel session) {
        super(session);
    }

    public FriendItem(ConnectionVO connection) {
        super(connection);
    }

    @Override
    void fillPlaceholderHolder(Activity context, PlaceholderHolder holder, int position) {
        if (result.isFirstInGroup()) {
            holder.getGroupTitleView().setText(R.string.a1w);
            holder.getGroupTitleView().setVisibility(View.VISIBLE);
            holder.getGroupHeaderView().setVisibility(View.VISIBLE);
        }
    }

    @Override
    void fillAvatarHolder(Activity context, AvatarHolder holder, int position) {
        // The header URL is passed to loadAvatar as is, with no empty check, unlike
        // EventNoticeItem.
        holder.getAvatarView().loadAvatar(result.getHeader());
    }

    @Override
    void fillTitleHolder(Activity context, TitleHolder holder, int position) {
        holder.getTitleView().setText(result.getTitle());
    }

    @Override
    void fillFooterHolder(Activity context, FooterHolder holder, int position) {
        // Friend item has no footer content
    }

    @Override
    void handleItemClick(Activity context, Object sender) {
        openFriendProfile(context);
    }

    @Override
    void handleKeywordClick(Activity context, Object sender, String keyword) {
        openFriendProfile(context);
    }

    private void openFriendProfile(Activity context) {
        // The click event is logged before the cache lookup, so it is recorded whether the chat
        // opens at once or after a fetch.
        StatsTracker.clickButton("search_result_contacts_click");
        UserProfileWithRelationVO userProfileVO = SelrovelCacheHelper.getInstance()
                .getUserProfileWithRelation(getDataId());
        // A cache hit opens the chat at once; a miss defers it to the network callback.
        if (userProfileVO != null) {
            ChatListLauncher.openUserChat(context, userProfileVO);
        } else {
            loadUserProfile(context, getDataId());
        }
    }

    private void loadUserProfile(Activity context, String uid) {
        contextActivity = context;
        Selrovel.getUserService().getUserProfileWithRelationVO(uid,
                new SelrovelApiCallback(context) {

                    @Override
                    @SuppressLint("NewApi")
                    public void onSuccess(Object data) {
                        // The returned data is cast to the profile type; a different type would
                        // throw ClassCastException here, outside the catch in onResult.
                        UserProfileWithRelationVO result = (UserProfileWithRelationVO) data;
                        onResult(result);
                    }

                    @SuppressLint("NewApi")
                    public void onResult(UserProfileWithRelationVO result) {
                        // A null profile does nothing: no chat opens and no message is shown.
                        if (result != null) {
                            // A failure in saving or launching is only logged. A failed cache
                            // write still opens the chat.
                            try {
                                try {
                                    SelrovelCacheHelper.getInstance().saveUserProfileWithRelation(
                                            result);
                                } finally {
                                    ChatListLauncher.openUserChat(contextActivity, result);
                                }
                            } catch (Throwable tb) {
                                Logger2.debug(
                                        "FriendResult",
                                        tb.getMessage() != null ? tb.getMessage()
                                                : "save user profile or launch new chat error");
                            }
                        }
                    }

                    @Override
                    public void onServiceException(ServiceException exception) {
                        // Service errors get only the default handling of SelrovelApiCallback.
                        super.onServiceException(exception);
                    }

                    @Override
                    public void onNetworkException(NetworkException exception) {
                        // Network failures show a long toast with R.string.ti instead of opening
                        // the chat.
                        Toast.makeText(contextActivity,
                                contextActivity.getString(R.string.ti),
                                Toast.LENGTH_LONG).show();
                    }
                });
    }

}
