/*
 * A step that reads a package's info JSON file, turns each entry of its "emotions" array into an
 * EmoiDetailModel and saves them through EmotionManager. execute either completes or marks the
 * step failed. Call setCid before execute so the models get the known package id instead of the
 * file's "cid" field.
 */
package unnamed;

import android.text.TextUtils;

import com.alibaba.android.babylon.model.EmoiDetailModel;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

public class InfoJsonParseStep extends EmotionStep {
    private static String TAG = "InfoJsonParserStep";
    private String jsonPath = null;
    private File jsonFile = null;
    private String cid = null;

    public InfoJsonParseStep(File file) {
        super(TAG);
        jsonFile = file;
    }
    public void setCid(String cid){
        this.cid = cid;
    }

    public void execute() {
        try {
            // readFileText gives null for a missing or unreadable file. parseModels then returns
            // null, nothing is saved and complete() still runs.
            String content = readFileText(jsonFile);
            ArrayList<EmoiDetailModel> models = parseModels(content);
            if (models != null) {
                EmotionManager.saveDetails(models);
            }
            complete();
        } catch (Throwable t) {
            setSuccess(false);
            logError("start error--->>mJsonFilePath: " + jsonPath, t);
        }
    }

    protected ArrayList<EmoiDetailModel> parseModels(String content) {
        if (!TextUtils.isEmpty(content)) {
            try {
                long currentTime = System.currentTimeMillis();
                ArrayList<EmoiDetailModel> list = new ArrayList<EmoiDetailModel>();
                JSONObject jsonObject = JSONObject.parseObject(content);
                // A non-empty cid from setCid takes precedence; the JSON "cid" field is used only
                // when none was set.
                String resolvedCid = TextUtils.isEmpty(cid) ? jsonObject.getString("cid") : cid;
                // getIntValue yields 0 when the field is missing.
                int faceType = jsonObject.getIntValue("type");
                // A missing "emotions" array gives null, size() then throws, and the catch below
                // makes the method return null.
                JSONArray array = jsonObject.getJSONArray("emotions");
                int size = array.size();
                for (int i = 0; i < size; i++) {
                    JSONObject emotion = array.getJSONObject(i);
                    EmoiDetailModel model = new EmoiDetailModel();
                    model.setCid(resolvedCid);
                    // Every parsed model gets type 2, which isDetailReady checks against cached
                    // files, and sound is always off.
                    model.setType(2);
                    model.setFaceType(faceType);
                    model.setDataId(emotion.getString("id"));
                    model.setImgBaseUrl(emotion.getString("imgBaseUrl"));
                    model.setImgExt(emotion.getString("imgExt"));
                    model.setWidth(emotion.getIntValue("width"));
                    model.setHeight(emotion.getIntValue("height"));
                    model.setHasGif(emotion.getBooleanValue("hasGif"));
                    model.setHasSound(false);
                    // Order is the 1-based position in the array, and every model shares one
                    // modify time.
                    model.setOrder(i + 1);
                    model.setLstModify(currentTime);
                    list.add(model);
                }
                return list;
            } catch (Throwable e) {
                logError("parseContentForEmoiDetails---->>", e);
            }
        }
        return null;
    }

    public static String readFileText(File file) {
        // Returns null unless the file is an existing regular file, and also when reading fails.
        if (file.isFile() && file.exists()) {
            try {
                FileInputStream inStream = new FileInputStream(file);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096 * 2];
                int length = -1;
                while ((length = inStream.read(buffer)) != -1) {
                    stream.write(buffer, 0, length);
                }
                // The bytes are decoded with the platform default charset.
                String s = stream.toString();
                stream.close();
                inStream.close();
                return s;
            } catch (Throwable t) {
            	Logger2.debug(TAG, "loadFaceFromLocalFile-->>", t);
            }
        }
        return null;
    }


}
