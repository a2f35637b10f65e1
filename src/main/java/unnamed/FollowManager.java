/*
 * Tracks follow and unfollow requests per user id so the UI can show a follow state while a
 * request to the story service is in flight. followStates holds the state for each uid; a uid with
 * no entry falls back to the follow flag carried on the model object. Every follow or unfollow
 * marks the uid as in progress, makes one service call with a true or false flag, and sets the
 * final state in the callback. On success it also passes the uid to the optional callback.
 */
package unnamed;

import android.text.TextUtils;

import com.selrovel.openapi.model.SceneStorySnipVO;
import com.selrovel.openapi.model.UserRankVO;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.exception.ServiceException;

import java.util.HashMap;

import rx.functions.Action1;

public class FollowManager {
    private HashMap<String, Integer> followStates = new HashMap<>(); // 0 初始值 1 请求中 2 已关注 无状态用follow服务器为准
    private Action1<String> callback;

    public boolean isFollowed(UserRankVO obj) {
        if (obj == null) return false;
        String uid = obj.getId();
        // The current user's own id always reports followed, whatever is stored for it.
        if (uid != null && uid.equals(UserSession.getInstance().getUid())) {
            return true;
        }
        Integer state = followStates.get(uid);
        // A stored state overrides the model flag. Only 2 counts as followed, so a pending request
        // (1) reports not followed.
        return state == null ? obj.isHasFollowed() : state == 2;
    }

    public boolean isFollowed(SceneStorySnipVO obj) {
        if (obj == null || obj.getSender() == null) return false;
        String uid = obj.getSender().getId();
        if (uid != null && uid.equals(UserSession.getInstance().getUid())) {
            return true;
        }
        Integer state = followStates.get(uid);
        return state == null ? obj.getIsFollow() : state == 2;
    }

    public void follow(UserRankVO obj) {
        if (obj == null) return;
        follow(obj.getId(), obj.isHasFollowed());
    }

    public void follow(SceneStorySnipVO obj) {
        if (obj == null || obj.getSender() == null) return;
        follow(obj.getSender().getId(), obj.getIsFollow());
    }

    private void follow(final String uid, boolean isFollow) {
        if (TextUtils.isEmpty(uid)) return;
        Integer state = followStates.get(uid);
        // Returns early when a request is pending or the user is already followed. With no entry,
        // the model flag decides; for example, isFollow true with no entry returns here.
        if (state != null ? state == 1 || state == 2 : isFollow) {
            return;
        }
        long userId;
        try {
            // A uid that doesn't parse as a long is logged and dropped, and its state is left
            // unchanged.
            userId = Long.parseLong(uid);
        } catch (Exception e) {
            Logger2.error("Follow", e.getMessage(), e);
            return;
        }
        // Setting 1 before the call blocks duplicate follow or unfollow requests for this uid
        // until a callback stores 0 or 2.
        followStates.put(uid, 1);
        Selrovel.getStoryService().follow(userId, true, new SelrovelApiCallback<Void>() {
            @Override
            public void onSuccess(java.lang.Void aVoid) {
                followStates.put(uid, 2);
                if (callback != null) {
                    callback.call(uid);
                }
            }

            @Override
            public void onNetworkException(NetworkException e) {
                super.onNetworkException(e);
                // A failed follow goes back to 0, so a later follow is allowed again.
                followStates.put(uid, 0);
            }

            @Override
            public void onServiceException(ServiceException e) {
                super.onServiceException(e);
                followStates.put(uid, 0);
            }
        });
    }

    public void unfollow(UserRankVO obj) {
        if (obj == null) return;
        unfollow(obj.getId(), obj.isHasFollowed());
    }

    public void unfollow(SceneStorySnipVO obj) {
        if (obj == null || obj.getSender() == null) return;
        unfollow(obj.getSender().getId(), obj.getIsFollow());
    }

    public void unfollow(final String uid, boolean isFollow) {
        if (TextUtils.isEmpty(uid)) return;
        Integer state = followStates.get(uid);
        // Mirrors follow: it skips when a request is pending or the user is already not followed.
        if (state != null ? state == 1 || state == 0 : !isFollow) {
            return;
        }
        long userId;
        try {
            userId = Long.parseLong(uid);
        } catch (Exception e) {
            Logger2.error("Follow", e.getMessage(), e);
            return;
        }
        followStates.put(uid, 1);
        Selrovel.getStoryService().follow(userId, false, new SelrovelApiCallback<Void>() {
            @Override
            public void onNetworkException(NetworkException e) {
                super.onNetworkException(e);
                // A failed unfollow restores 2, so the user still shows as followed.
                followStates.put(uid, 2);
            }

            @Override
            public void onServiceException(ServiceException e) {
                super.onServiceException(e);
                followStates.put(uid, 2);
            }

            @Override
            public void onSuccess(java.lang.Void aVoid) {
                followStates.put(uid, 0);
                if (callback != null) {
                    callback.call(uid);
                }
            }
        });
    }

    public void setCallback(Action1<String> action) {
        this.callback = action;
    }

}
