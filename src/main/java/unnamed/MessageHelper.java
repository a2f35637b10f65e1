/*
 * Static helpers that classify a MessageVO by reading its attachments: a list of maps, each tagged
 * by a "type" entry such as "photo", "audio", "magic_face" or "voip". Most methods scan the list
 * in order and return on the first match. A null or empty list gives false, null or a default
 * label. Of the methods that take a message, only getMagicFaceText, isSystemMessage,
 * isSystemNgMessage and getMessageSide accept a null message. getAudioInfo uses isLocalFileExists
 * to prefer a local audio copy, and isLocalFileExists in turn uses isAtMention to reject "@"
 * strings.
 */
package unnamed;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.selrovel.openapi.model.MessageVO;

import java.io.File;
import java.net.URI;
import java.util.List;
import java.util.Map;

public class MessageHelper {

    /**
     * Checks magic_face attachments in order: one with both a gif and a sound URL gives the sound
     * label, one with a gif only gives the animated label, and one with neither is passed over.
     * Values are turned into strings by concatenation, so a key that is present with a null value
     * reads as "null", which counts as non-empty. With no match the sticker label is returned,
     * e.g. for a null message or a magic_face entry that lacks gifUrl2.
     */
    public static String getMagicFaceText(MessageVO bizMessage) {
        if (bizMessage != null) {
            List<Map<String, Object>> attachments = bizMessage.getAttachments();
            if (attachments != null && !attachments.isEmpty()) {
                for (Map<String, Object> map : attachments) {
                    String type = map.get("type") + "";
                    if ("magic_face".equals(type)) {
                        String emotionGifUrl = map.containsKey("gifUrl2") ? (map.get("gifUrl2") + "") : "";
                        String emotionSoundUrl = map.containsKey("soundUrl2") ? (map.get("soundUrl2") + "") : "";

                        boolean isSound = !TextUtils.isEmpty(emotionSoundUrl);
                        boolean isFace = !TextUtils.isEmpty(emotionGifUrl);

                        if (isSound && isFace) {
                            return "[声音表情]";
                        } else if (isFace) {
                            return "[动画表情]";
                        }
                    }
                }
            }
        }
        return "[贴纸表情]";
    }

    /**
     * Comparing from the literal side makes a null flag return false.
     */
    public static boolean isReadBurned(MessageVO messageVO) {
        return "read_burned".equals(messageVO.getFlag());
    }

    public static boolean isSenderTimerBurned(MessageVO messageVO) {
        return "sender_timer_burned".equals(messageVO.getFlag());
    }

    /**
     * A magic_face attachment anywhere in the list makes the result null, even if a photo is also
     * present. Otherwise the first photo whose picture is non-blank and contains "http" wins.
     */
    public static String getPhotoUrl(MessageVO messageVO) {
        List<Map<String, Object>> attachments = messageVO.getAttachments();
        if (null == attachments || attachments.isEmpty()) {
            return null;
        }
        for (Map<String, Object> map : attachments) {
            if ("magic_face".equals(map.get("type"))) {
                return null;
            }
        }

        for (Map<String, Object> map : attachments) {
            if ("photo".equals(map.get("type"))) {
                String pictrueUrl = (String) map.get("picture");
                if (pictrueUrl != null && !pictrueUrl.trim().equals("") && pictrueUrl.contains("http")) {
                    return pictrueUrl;
                }
            }
        }
        return null;
    }

    /**
     * True at the first audio attachment with a non-blank link; audio entries with only a local
     * link do not count.
     */
    public static boolean hasAudioLink(MessageVO messageVO) {
        List<Map<String, Object>> attachments = messageVO.getAttachments();
        if (null != attachments && !attachments.isEmpty()) {
            for (Map<String, Object> map : attachments) {
                if ("audio".equals(map.get("type"))) {
                    String link = (String) map.get("link");
                    if (link != null && !link.trim().equals("")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Any one of the four card-like types is enough; the check stops at the first match.
     */
    public static boolean hasShareCard(MessageVO messageVO) {
        List<Map<String, Object>> attachments = messageVO.getAttachments();
        if (null != attachments && !attachments.isEmpty()) {
            for (Map<String, Object> map : attachments) {
                if ("link".equals(map.get("type"))
                        || "laicard".equals(map.get("type"))
                        || "music".equals(map.get("type"))
                        || "video".equals(map.get("type"))) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean hasLinkAttachment(MessageVO message) {
        List<Map<String, Object>> attachments = message.getAttachments();
        if (null != attachments && !attachments.isEmpty()) {
            for (Map<String, Object> map : attachments) {
                if ("link".equals(map.get("type"))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the first magic_face attachment map itself, or null when there is none.
     */
    public static Map<String, Object> getMagicFaceAttachment(MessageVO message) {
        List<Map<String, Object>> attachments = message.getAttachments();
        if (null != attachments && !attachments.isEmpty()) {
            for (Map<String, Object> map : attachments) {
                if ("magic_face".equals(map.get("type"))) {
                    return map;
                }
            }
        }
        return null;
    }

    public static boolean hasVisitCard(MessageVO messageVO) {
        List<Map<String, Object>> attachments = messageVO.getAttachments();
        if (null != attachments && !attachments.isEmpty()) {
            for (Map<String, Object> map : attachments) {
                if ("visitcard".equals(map.get("type"))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Every magic_face attachment scanned must carry a categoryId, because toString is called on
     * it without a null check. Only the three listed ids match.
     */
    public static boolean isSpecialMagicFace(MessageVO messageVO) {
        List<Map<String, Object>> attachments = messageVO.getAttachments();
        if (null != attachments && !attachments.isEmpty()) {
            for (Map<String, Object> map : attachments) {
                if ("magic_face".equals(map.get("type"))) {
                    if ("1".equals(map.get("categoryId").toString())
                            || "4".equals(map.get("categoryId").toString())
                            || "34487".equals(map.get("categoryId").toString())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * The match ignores case, so "system" also counts, but "SYSTEMNG" does not, since the whole
     * value is compared.
     */
    public static boolean isSystemMessage(MessageVO message) {
        boolean result = false;
        if (message != null) {
            String mimeType = message.getCreatorType();
            if (mimeType != null && "SYSTEM".equalsIgnoreCase(mimeType)) {
                result = true;
            }
        }
        return result;
    }

    public static boolean isSystemNgMessage(MessageVO message) {
        boolean result = false;
        if (message != null) {
            String mimeType = message.getCreatorType();
            if (mimeType != null && "SYSTEMNG".equalsIgnoreCase(mimeType)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Returns null when no audio attachment has a usable URL. Otherwise it returns {url, seconds}.
     * Each audio entry prefers its existing local file over its trimmed remote link, and later
     * entries overwrite earlier ones, so the last usable entry wins.
     */
    public static Object[] getAudioInfo(MessageVO listItem) {
        Object[] audioInfo = null;
        String audioURL = null;

        int audioDuration = -1;

        List<Map<String, Object>> attachments = listItem.getAttachments();
        if (null != attachments && !attachments.isEmpty()) {
            for (Map<String, Object> map : attachments) {
                if ("audio".equals(map.get("type"))) {
                    // Starts at 0 so that an unparsable duration leaves 0 rather than -1.
                    int duration = 0;

                    try {
                        // A missing duration concatenates to "null", fails to parse, and leaves 0.
                        duration = Integer.parseInt(map.get("duration") + "");
                    } catch (Exception ex) {
                    }

                    String localAudioURL = (String) map.get("localLink");
                    if (localAudioURL != null && isLocalFileExists(localAudioURL)) {
                        audioURL = localAudioURL;
                        audioDuration = duration;
                    } else {
                        String remoteAudioURL = (String) map.get("link");
                        if (remoteAudioURL != null && !remoteAudioURL.trim().equals("")) {
                            audioURL = remoteAudioURL.trim();
                            audioDuration = duration;
                        }
                    }
                }
            }
        }

        if (audioURL != null) {
            audioInfo = new Object[2];
            audioInfo[0] = audioURL;
            // Milliseconds become whole seconds, with anything under one second rounded up: 300
            // gives 1, 2500 gives 2, and 0 stays 0.
            audioInfo[1] = (audioDuration > 0 && audioDuration < 1000) ? 1 : (audioDuration / 1000);
        }
        return audioInfo;
    }

    public static final boolean isLocalFileExists(String localPath) {
        boolean isExists = false;
        try {
            if (localPath != null && localPath.trim().length() != 0 && !localPath.startsWith("http://") && !localPath.startsWith("https://") && !isAtMention(localPath)) {
                if (localPath.startsWith("file://")) {
                    File file = new File(new URI(localPath));
                    isExists = file.exists();
                } else {
                    File file = new File(localPath);
                    isExists = file.exists();
                }
            }
        } catch (Exception ex) {
            isExists = false;
        }
        return isExists;
    }

    public static boolean isAtMention(String uri) {
        // The prefix test trims but the length test does not, so " @" is true while "@" alone is
        // false.
        return uri != null && uri.trim().startsWith("@") && uri.length() > 1;
    }

    /**
     * Scans every voip or voipvoice attachment and reports true if either its nested "data" object
     * or its own entry has status "CONNECT". The "data" value must be a fastjson JSONObject, or
     * the cast fails.
     */
    public static boolean isVideoCallConnected(MessageVO item) {
        boolean isVideoCall = false;
        List<Map<String, Object>> attachmentsList = item.getAttachments();
        if (attachmentsList != null && !attachmentsList.isEmpty()) {
            for (Map<String, Object> attachment : attachmentsList) {
                if ("voip".equals(attachment.get("type")) || "voipvoice".equals(attachment.get("type"))) {

                    JSONObject voip = (JSONObject) attachment.get("data");
                    if (voip != null) {
                        Object status = voip.get("status");
                        if (status != null) {
                            if (status.equals("CONNECT")) {
                                isVideoCall = true;
                            }
                        }
                    }

                    Object status = attachment.get("status");
                    if (status != null) {
                        if (status.equals("CONNECT")) {
                            isVideoCall = true;
                        }
                    }

                }
            }
        }
        return isVideoCall;
    }

    /**
     * True if any attachment is a voip or voipvoice call, whatever its status.
     */
    public static boolean isVoipCall(MessageVO item) {
        boolean isVoipCall = false;
        List<Map<String, Object>> attachmentsList = item.getAttachments();
        if (attachmentsList != null && !attachmentsList.isEmpty()) {
            for (Map<String, Object> attachment : attachmentsList) {
                if ("voip".equals(attachment.get("type")) || "voipvoice".equals(attachment.get("type"))) {
                    isVoipCall = true;
                }
            }
        }
        return isVoipCall;
    }


    /**
     * Returns "1" only for a message from another user that carries a magic_face attachment whose
     * gifUrl2 string form is non-empty. A null message, a null user id, a missing sender or the
     * user's own message all give "2".
     */
    public static String getMessageSide(String myUserId, MessageVO item) {
        if (item == null) {
            return "2";
        }
        if (myUserId == null) {
            return "2";
        }
        if (item.getSender() == null) {
            return "2";
        }
        if (myUserId.equals(item.getSender().getId()) == true) {
            return "2";
        }
        List<Map<String, Object>> attachments = item.getAttachments();
        if (attachments != null && !attachments.isEmpty()) {
            for (Map<String, Object> map : attachments) {
                // The type value is cast to String, so a non-string type here throws.
                String type = (String) map.get("type");
                if ("magic_face".equals(type)) {
                    String emotionGifUrl = String.valueOf(map.get("gifUrl2"));
                    boolean isPlus = !TextUtils.isEmpty(emotionGifUrl);
                    if (isPlus)
                        return "1";
                }
            }
        }
        return "2";
    }

    public static boolean hasDynamicImage(MessageVO message) {
        List<Map<String, Object>> attachments = message.getAttachments();
        if (null != attachments && !attachments.isEmpty()) {
            for (Map<String, Object> map : attachments) {
                if ("dynamic_image".equals(map.get("type"))) {
                    return true;
                }
            }
        }
        return false;
    }

}
