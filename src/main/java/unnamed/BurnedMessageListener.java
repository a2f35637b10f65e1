/*
 * Clears a one-to-one conversation's chats when a message flagged exit_burned is shown and has a
 * non-empty store status. The deletion is queued on the database write pool, so it happens after
 * this callback returns. The open and close callbacks do nothing.
 */
package unnamed;

import android.text.TextUtils;

import com.alibaba.android.babylon.model.ChatModel;
import com.selrovel.openapi.model.MessageVO;

public class BurnedMessageListener implements ExitBurnListener {

    @Override
    public void onMessageShown(String conversationType, final ChatModel showedModel) {
      if("OTO".equals(conversationType)) {
        final String conversationId = showedModel.getConversationId();
        MessageVO messageVO = (MessageVO) showedModel.getContent();
        if("exit_burned".equals(messageVO.getFlag())){
            if (!TextUtils.isEmpty(showedModel.getStoreStatus())) {
                final boolean isto = showedModel.isto();
                // The cut-off depends on isto: when true it is the model's last-modify time,
                // otherwise the message's creation time. The isto value is passed on to the delete
                // as well.
                final long time = isto ? showedModel.getLstModify() : messageVO.getCreatedAt().getTime();
                // The locals are final so the runnable can capture them. The delete runs on the
                // write pool, not on the calling thread.
                ThreadPools.getDbWritePool().execute(new Runnable() {

                    @Override
                    public void run() {
                        ChatMessageDao.deleteChatsBeforeTime(conversationId, time, "exit_burned",isto,"0");
                    }
                });
            }
        }
      }
    }

    @Override
    public void onConversationOpened(String conversationType, String conversationId) { 
    }

    @Override
    public void onConversationClosed(String conversationType, String conversationId) {
        
    }
}
