package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.View;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.model.SessionModel;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.common.SessionSettingType;

import java.util.Map;

/**
 * 一对一会话，长按菜单有删除，置顶功能
 */
public class OneToOneSessionItem extends BaseSessionItem {


    public OneToOneSessionItem(SessionModel sessionModel) {
        super(sessionModel);
    }

   @Override
    protected void bindAvatar(Context context, SessionItemView view) {
        view.showAvatarUrl(sessionModel.getHeaderUrl());
    }

    @Override
    protected void bindTitle(Context context, SessionItemView view) {
        view.setTitle(sessionModel.getSessionTitle());
        boolean validated = "fail".equals(sessionModel.getContentStatus());
        view.setErrorVisible(!validated);
    }

    @Override
    protected void bindIndicators(Context context, SessionItemView view) {

        // A mention wins over the unread count. The pin marker shows only when neither applies.
        if (!TextUtils.isEmpty(sessionModel.getSessionAtMe())) {
            view.showPrimaryIndicator();
        } else if (sessionModel.getUnreadCount() > 0) {
               bindStatus(context,view);
        } else {//会话置顶
            view.hideIndicators();
            // Priorities 1 and 999 both count as pinned.
            view.setTopVisible(sessionModel.getOrderPriority() == 1
                    || sessionModel.getOrderPriority() == 999);
        }
    }

    private void bindStatus(Context context, SessionItemView view) {
        // The animated icon plays only when the registry reports a pending entry for this session;
        // otherwise a static icon is shown.
        if(PendingSessionRegistry.getInstance().consumePending(getSessionId())) {
            view.playStrongAnim();
        } else {
            view.showStaticIcon();
        }
    }

    @Override
    public void onClick(Activity activity, View v, Object obj) {
        int unreadCount = sessionModel.getUnreadCount(); //会话未读数
        // The unread count is frozen into the action at click time.
        UriRouter.openPathForResult(activity, R.string.ut, 1, PinSessionAction.create(this, unreadCount));
    }

    void fillIntent(int unreadCount,Intent intent) {
        intent.putExtra("conversationId", getSessionId());
        intent.putExtra("conversationTitle", getSessionTitle());
        intent.putExtra("unreadCount", unreadCount);
        intent.putExtra("conversationType", "OTO");
    }


    @Override
    public boolean onMenuItemSelected(final Context context, int menuItemId) {
        switch (menuItemId) {
            case 2:
                // The one-time hint is shown before the delete runs.
                showDeleteHint(context);
                deleteSession(context);
                break;
            case 3:
                // The local order is set first. The server is then asked to pin exactly when
                // orderPriority reads 0 at that point.
                SessionHelper.setSessionOrder(context, getSessionId(), sessionModel.getOrderPriority());
                Selrovel.getMessageService().updateSessionSetting(getSessionId(),
                        sessionModel.getDataType().typeName, SessionSettingType.top,
                        sessionModel.getOrderPriority() == 0, new SelrovelApiCallback() {
                            @Override
                            public void onSuccess(Object o) {
                                // The result is only logged.
                                handleResult((Map<String, Object>) o);
                            }

                            public void handleResult(Map<String, Object> settingMap) {
                                Logger2.debug("sessionSetting", settingMap.toString());
                            }
                        }
                );

                // Posted once both calls are issued, without waiting for the server reply.
                clearChatData();
                break;
        }
        // Unknown ids do nothing but still report the selection as handled.
        return true;
    }

    @Override
    public void buildContextMenu(Context context, ContextMenu menu) {
        menu.add(0, 2, 1, context.getString(R.string.ib));
        // Only priority 1 gets the first label. 999, though shown as pinned, gets the other one.
        if(sessionModel.getOrderPriority() == 1){
            menu.add(0, 3, 2,
                    context.getString(R.string.f0));
        } else {
            menu.add(0, 3, 2,
                    context.getString(R.string.ga));
        }
    }

    public void deleteSession(Context context) {
        SessionHelper.deleteSession(context,
                getSessionId(),
                currentUserId,
                sessionModel.getDataType());
        updateSessionList(getSessionId());
        //日志记录
        Logger2.infoOrFile("IM", "[Session]user delete session id:" + getSessionId(), true);
    }

    private static void showDeleteHint(Context context) {
        // 只提示一次
        boolean hasShow = PreferenceUtils.getInstance().getBoolean("session_delete_key", false);
        if (!hasShow) {
            PreferenceUtils.getInstance().put("session_delete_key", true);
            AlertDialog.Builder builder = new AlertDialog.Builder(context, 3);
            builder.setPositiveButton(context.getString(R.string.a5y), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setMessage(context.getString(R.string.a5z));
            builder.create().show();
        }
    }
}
