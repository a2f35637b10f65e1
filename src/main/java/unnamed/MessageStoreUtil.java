/*
 * Handles a message's store status in two ways. It maps the status string to one of three icons on
 * an ImageView and writes the status to the local chat table. It also asks the Selrovel message
 * service to save or unsave a message. On success, the returned status is copied into the local
 * MessageVO and announced as a "chat:messageStoreStatusChanged" command through MessageSender;
 * failures are only logged.
 */
package unnamed;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.model.ChatModel;
import com.selrovel.openapi.model.MessageVO;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.common.MapTool;
import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.exception.ServiceException;

public class MessageStoreUtil {
    private static final String TAG = "MessageStoreUtil";

    /**
     * UI states chosen from the status string; UNSTORED means no icon is shown.
     */
    private static final int UNSTORED = -1;
    private static final int SELFSTORED = 0;
    private static final int OTHERSTORED = 1;
    private static final int BOTHSTORED = 2;

    //刷新收藏图标
    public static void updateStoreStatusIcon(View v, ChatModel message, String storeStatus) {
        // Starts as UNSTORED, so any status string other than the three known ones hides the icon.
        int storeUIStatus = UNSTORED;

        // A blank status hides the whole view; a non-blank one requires v to be an ImageView
        // because of the cast below.
        if(StringUtils.isBlank(storeStatus)) {
            v.setVisibility(View.GONE);
        } else {
            ImageView storeIcon = (ImageView) v;
            v.setVisibility(View.VISIBLE);

            // Example: "opp_stored" gives OTHERSTORED and R.drawable.a12; "stored" gives
            // R.drawable.a13; "both_stored" gives R.drawable.a14.
            switch (storeStatus) {
                case "stored":
                    storeUIStatus = SELFSTORED;
                    break;

                case "opp_stored":
                    storeUIStatus = OTHERSTORED;
                    break;

                case "both_stored":
                    storeUIStatus = BOTHSTORED;
                    break;
            }
            switch (storeUIStatus) {
                case SELFSTORED:
                    storeIcon.setImageResource(R.drawable.a13);
                    break;

                case OTHERSTORED:
                    storeIcon.setImageResource(R.drawable.a12);
                    break;

                case BOTHSTORED:
                    storeIcon.setImageResource(R.drawable.a14);
                    break;

                default:
                    storeIcon.setVisibility(View.GONE);
                    break;
            }
        }

        // Runs on every path, so even a blank or unknown status is written, on the caller's
        // thread, to the row matched by conversation id and data id, together with the message's
        // chat status.
        ChatMessageDao.updateStoreStatusByDataId(
                "",
                message.getConversationId(),
                message.getDataId(),
                "0",
                storeStatus,
                message.getChatStatus()
        );

    }

    /**
     * Asks the server to set the message's saved state to true; the result arrives later in the
     * callback, not as a return value.
     */
    public static void saveMessage(final MessageVO messageVO, final String conversationId) {
        Selrovel.getMessageService().changeMessageSaveState(conversationId, messageVO.getId(), true, new SelrovelApiCallback<MessageVO>() {

            @Override
            public void onSuccess(MessageVO object) {
               handleResult(object);
            }

            // Not an override; onSuccess delegates here. The status comes from the server's result
            // rather than being assumed. It is written into the caller's MessageVO and then sent
            // with the conversation id and message id so that listeners can refresh.
            public void handleResult(MessageVO result) {
                Log.e(TAG, " doSaveMessage onSuccess");
               String storeStatus = result.getStoreStatus();
                messageVO.setStoreStatus(storeStatus);
                MessageSender.send(MainHandler.getInstance(), new CommandRequest("chat:messageStoreStatusChanged",
                        MapTool.create()
                                .put("conversationId", conversationId)
                                .put("dataId", messageVO.getId())
                                .put("storeStatus", storeStatus)
                                .value()));
            }

            @Override
            public void onNetworkException(NetworkException networkException) {
                // The parent's handling runs first, then the error is also logged to file.
                super.onNetworkException(networkException);
                Logger2.errorOrFile(TAG, String.format("doSaveMessage onNetworkException: %s", networkException.getMessage()), true);
            }

            @Override
            public void onServiceException(ServiceException serviceException) {
                super.onServiceException(serviceException);
                Logger2.errorOrFile(TAG, String.format("doSaveMessage onServiceException: %s", serviceException.getMessage()), true);
            }
        });

    }

    /**
     * The mirror of saveMessage: it passes false to clear the saved state and takes the status the
     * server returns.
     */
    public static void unsaveMessage(final MessageVO messageVO, final String conversationId) {
        Selrovel.getMessageService().changeMessageSaveState(conversationId, messageVO.getId(), false, new SelrovelApiCallback<MessageVO>() {
            @Override
            public void onSuccess(MessageVO object) {
                handleResult(object);
            }

            // Same flow as in saveMessage: the server's status replaces the local one and is
            // broadcast.
            public void handleResult(MessageVO result) {
                Log.e(TAG, "doUnsaveMessage onSuccess");
                String storeStatus = result.getStoreStatus();
                messageVO.setStoreStatus(storeStatus);
                MessageSender.send(MainHandler.getInstance(), new CommandRequest("chat:messageStoreStatusChanged",
                        MapTool.create()
                                .put("conversationId", conversationId)
                                .put("dataId", messageVO.getId())
                                .put("storeStatus", storeStatus)
                                .value()));
            }

            @Override
            public void onNetworkException(NetworkException networkException) {
                super.onNetworkException(networkException);
                Logger2.errorOrFile(TAG, String.format("doUnsaveMessage onNetworkException: %s", networkException.getMessage()), true);
            }
            @Override
            public void onServiceException(ServiceException serviceException) {
                super.onServiceException(serviceException);
                Logger2.errorOrFile(TAG, String.format("doUnsaveMessage onServiceException: %s", serviceException.getMessage()), true);
            }

        });
    }

}
