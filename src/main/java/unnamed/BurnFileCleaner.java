/*
 * Deletes the local files tied to a chat message: the voice file named in the message's audio info
 * and the thumbnail and local picture paths from its attachments. Callers reach it through a
 * shared instance and pass either a ChatModel, whose content is cast to MessageVO, or the
 * MessageVO itself. The voice and attachment deletions run independently, and neither reports
 * failure back to the caller.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import com.alibaba.android.babylon.common.audio.VoicePlayView;
import com.alibaba.android.babylon.model.ChatModel;
import com.selrovel.openapi.model.MessageVO;

import java.io.File;
import java.util.List;
import java.util.Map;

public class BurnFileCleaner {

    private BurnFileCleaner() {
    }


    /**
     * The holder class is loaded on the first call, so the single instance is created then, once,
     * under the JVM's class-initialization lock.
     */
    public static BurnFileCleaner getInstance() {
        return CleanerHolder.instance;
    }

    public void cleanUpChatModel(final Context context, ChatModel chatModel) {
        if (chatModel == null || chatModel.getContent() == null) {
            return;
        }
        MessageVO messageVO = (MessageVO) chatModel.getContent();
        cleanUpMessage(context, messageVO);
    }

    public void cleanUpMessage(Context context, MessageVO messageVO) {
        if (messageVO == null) {
            return;
        }
        if (isAudioMessage(messageVO)) {
            deleteVoiceFile(context, messageVO);
        }
        // Attachment files are deleted only when MessageHelper reports a non-blank photo URL; the
        // paths themselves are read from the attachment list.
        if (hasAttachmentPaths(messageVO)) {
            deleteAttachmentFiles(context, messageVO);
        }
    }

    private boolean isAudioMessage(MessageVO messageVO) {
        return MessageHelper.hasAudioLink(messageVO);
    }

    private boolean hasAttachmentPaths(MessageVO messageVO) {
        return !StringUtils.isBlank(MessageHelper.getPhotoUrl(messageVO));
    }


    /**
     * Uses the first element of the audio info as the voice URI only when the array has at least
     * two elements. It passes that URI to VoicePlayView.preloadVoice, then deletes the file at the
     * URI's path; a missing file counts as success, and cleanUpMessage ignores the result either
     * way.
     */
    private boolean deleteVoiceFile(Context context, MessageVO messageVO) {
        Object[] audios = MessageHelper.getAudioInfo(messageVO);
        String voiceUri = null;
        if (audios != null && audios.length >= 2) {
            voiceUri = audios[0] + "";
        }
        Uri uri = Uri.parse(voiceUri);
        VoicePlayView.preloadVoice(context, uri.toString());
        File file = new File(uri.getPath());
        if (file.exists()) {
            return file.delete();
        }
        return true;
    }


    private void deleteAttachmentFiles(Context context, MessageVO messageVO) {
        List<Map<String, Object>> list = messageVO.getAttachments();
        if (list != null && !list.isEmpty()) {
            String thumbPath = null;
            String naturalPath = null;
            // Each pass overwrites both paths, so only the last map's values reach deleteFile: for
            // entries [A, B], only B's thumbnail and local picture path are deleted.
            for (Map<String, Object> map : list) {
                thumbPath = (String) map.get("thumbnail");
                naturalPath = (String) map.get("localPicPath");
            }
            if (thumbPath != null) {
                deleteFile(thumbPath);
            }
            if (naturalPath != null) {
                deleteFile(naturalPath);
            }
        }
    }

    /**
     * Any error from creating or deleting the File is swallowed and the delete result is dropped,
     * so callers cannot tell whether the file is gone.
     */
    public void deleteFile(String path) {
        try {
            File file = new File(path);
            file.delete();
        } catch (Throwable e) {
        }
    }

    static class CleanerHolder {
        public static BurnFileCleaner instance = new BurnFileCleaner();
    }

}
