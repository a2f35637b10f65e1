package unnamed;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * What the input panel of a chat held when the chat was left, kept as the chat page's data: the
 * draft text, the input mode and send mode of the panel, whether burn-after-reading was on, and
 * whether a draft was saved (status 1), and the emotion package the emotion panel showed.
 */
public class ChatInputData {
    public String content;
    public int inputMode;
    public int sendMode;
    public boolean isSecret;
    public int status;
    public String emotionState;

    /**
     * The data held in a page's JSON; null when the text is no JSON object.
     */
    public static ChatInputData parse(String json) {
        try {
            JSONObject object = JSON.parseObject(json);
            if (object == null) {
                return null;
            }
            ChatInputData data = new ChatInputData();
            data.content = object.getString("content");
            data.inputMode = object.getIntValue("inputMode");
            data.sendMode = object.getIntValue("sendMode");
            data.isSecret = object.getBooleanValue("isSecret");
            data.status = object.getIntValue("status");
            data.emotionState = object.getString("emotionState");
            return data;
        } catch (Exception e) {
            Logger2.error("ChatInputData", "page data is no input data: " + json, e);
            return null;
        }
    }

    /**
     * An empty panel: no draft, text input, normal sending.
     */
    public static ChatInputData createDefault() {
        return new ChatInputData();
    }

    public String toJsonString() {
        JSONObject object = new JSONObject();
        object.put("content", content);
        object.put("inputMode", inputMode);
        object.put("sendMode", sendMode);
        object.put("isSecret", isSecret);
        object.put("status", status);
        object.put("emotionState", emotionState);
        return object.toJSONString();
    }
}
