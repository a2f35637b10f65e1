package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.im.activity.RecentIMListActivity;
import com.alibaba.android.babylon.common.offline.TaskCategory;
import com.alibaba.android.babylon.model.ChatModel;
import com.selrovel.openapi.model.MessageVO;

/**
 * The menu of a long-pressed message in a chat: copy and pass on a text, pass on a picture,
 * delete the message, send again a message of this device that failed. A burn-after-reading
 * chat offers neither copy nor passing on.
 */
public class ChatMessageContextMenu {
    static final int COPY = 2;
    static final int DELETE = 3;
    static final int PHOTO_FORWARD = 4;
    static final int RESEND = 5;
    static final int FORWARD = 6;

    /**
     * The message the menu is built for: the message, whether this device sent it, and its chat
     * status (3 = failed to send).
     */
    public static class MessageMenuInfo {
        public MessageVO message;
        public boolean isSelf;
        public int chatType;
    }

    /**
     * The message an item was chosen for, with its chat and the list showing it.
     */
    public static class ChatMenuContext {
        public MessageVO messageVO;
        public String conversationId;
        public ChatModel chatModel;
        public ListView listView;
    }

    public interface DeleteCallback {
        void onDelete(ChatModel chatModel);
    }

    public static void buildContextMenu(Activity activity, ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo,
                                        MessageMenuInfo info, String conversationType, boolean isBurnChat) {
        if (info == null || info.message == null) {
            return;
        }
        MessageVO message = info.message;
        boolean burned = isBurnChat || MessageHelper.isReadBurned(message);
        String content = message.getContent();
        if (!burned && content != null && content.trim().length() > 0 && !MessageHelper.hasAudioLink(message)) {
            menu.add(0, COPY, 0, activity.getString(R.string.chat_menu_copy));
            menu.add(0, FORWARD, 0, activity.getString(R.string.chat_menu_forward));
        }
        if (!burned && !TextUtils.isEmpty(MessageHelper.getPhotoUrl(message))) {
            menu.add(0, PHOTO_FORWARD, 0, activity.getString(R.string.chat_menu_forward));
        }
        menu.add(0, DELETE, 0, activity.getString(R.string.chat_menu_delete));
        if (info.isSelf && info.chatType == ChatModel.StatusSendedError) {
            menu.add(0, RESEND, 0, activity.getString(R.string.chat_menu_resend));
        }
    }

    /**
     * Does what the chosen item says; false for an item not of this menu.
     */
    public static boolean onContextItemSelected(MenuItem item, final Activity activity, final ChatMenuContext context,
                                                final DeleteCallback deleteCallback) {
        if (item == null || context == null) {
            return false;
        }
        MessageVO message = context.messageVO;
        switch (item.getItemId()) {
            case COPY:
                if (message != null && message.getContent() != null) {
                    ClipboardHelper.copyToClipboard(activity, Html.fromHtml(message.getContent()));
                    Toast.makeText(activity, R.string.chat_menu_copied, Toast.LENGTH_SHORT).show();
                }
                return true;
            case FORWARD:
                if (message != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("content", message.getContent());
                    RecentIMListActivity.open(activity, bundle, "com.selrovel.recent.im.content.repeat.friend");
                }
                return true;
            case PHOTO_FORWARD:
                if (message != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("picUrl", MessageHelper.getPhotoUrl(message));
                    RecentIMListActivity.open(activity, bundle, "com.selrovel.recent.im.image.repeat.friend");
                }
                return true;
            case DELETE:
                new AlertDialog.Builder(activity)
                        .setMessage(R.string.chat_menu_delete_confirm)
                        .setPositiveButton(R.string.chat_menu_delete, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (deleteCallback != null && context.chatModel != null) {
                                    deleteCallback.onDelete(context.chatModel);
                                }
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(R.string.input_dialog_cancel, null)
                        .create().show();
                return true;
            case RESEND:
                if (context.chatModel != null && context.listView != null) {
                    String dataId = context.chatModel.getDataId();
                    ImageView retry = (ImageView) context.listView.findViewWithTag("error_retry_" + dataId);
                    ProgressBar bar = (ProgressBar) context.listView.findViewWithTag("ProgressBar_" + dataId);
                    if (retry != null && bar != null) {
                        BaseChatViewHolder.resendMessage(activity, dataId, retry, bar, false, TaskCategory.PSMS);
                    }
                }
                return true;
            default:
                return false;
        }
    }
}
