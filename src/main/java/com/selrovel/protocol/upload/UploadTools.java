/*
 * Static helpers for uploads: parsing upload replies, mapping file names to a MediaType, and
 * building or parsing the JSON used to assemble an mp4. The parsers set only the JSON fields that
 * are present and non-null and leave the rest unset. JSON is decoded from bytes with the platform
 * default charset.
 */
package com.selrovel.protocol.upload;

import com.selrovel.protocol.media.MediaType;
import com.selrovel.protocol.LWPLogger;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadTools {


    /**
     * Splits the reply string on "&". For example, "t1&3&5" sets taskId t1, upIdx 3 and upFrag 5,
     * while "t1&3" leaves upFrag unset. Fewer than two parts returns null and the body is ignored.
     * A non-numeric index throws NumberFormatException.
     */
    public static UpResponse parseResponse(String uResp, byte[] body){
        UpResponse upResponse = null;
        if (uResp != null) {
            String[] respItems = uResp.split("&");
            if (respItems.length > 1) {
                upResponse = new UpResponse();
                upResponse.setTaskId(respItems[0]);
                upResponse.setUpIdx(Integer.parseInt(respItems[1]));
                if (respItems.length > 2) {
                    upResponse.setUpFrag(Integer.parseInt(respItems[2]));
                }
            }
        }

        if (upResponse != null && body != null && body.length > 0) {
            try {
                // If the body is not valid JSON, the fields already taken from the reply string
                // are kept and the call does not fail.
                JSONObject jObj = new JSONObject(new String(body));
                if (!jObj.isNull("uri")) {
                    upResponse.setUrl1(jObj.getString("uri"));
                }
                if (!jObj.isNull("thumb")) {
                    upResponse.setUrl2(jObj.getString("thumb"));
                }
                if (!jObj.isNull("hd")) {
                    upResponse.setHd(jObj.getString("hd"));
                }
                if (!jObj.isNull("mediaId")) {
                    upResponse.setMediaId(jObj.getString("mediaId"));
                }
            } catch (JSONException e) {

            }
        }

        return upResponse;
    }

    /**
     * 获取文件类型
     *
     * @param fileName 文件名
     * @return 文件类型
     */
    public static MediaType getMediaType(String fileName) {
        // With no dot, lastIndexOf returns -1 and the whole lowercased name becomes the extension.
        // Constants are tried in declaration order, and the first whose lowercased name ends with
        // the extension wins. An empty extension matches the first constant, since every string
        // ends with "".
        String ext = fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase();
        for (MediaType t : MediaType.values()) {
            if (t.name().toLowerCase().endsWith(ext)) {
                return t;
            }
        }

        return ext.endsWith("jpeg")
                ? MediaType.IMAGE_JPG
                : null;
    }

    public static String toAssembleMp4Body(List<GifMeta> gifMetaList, String imageUrl, String audioUrl){
        JSONObject jObj = new JSONObject();
        JSONArray gifMetaArray = new JSONArray();
        try{
            for(GifMeta m : gifMetaList){
                JSONObject gifObj = new JSONObject();
                gifObj.put("url", m.getUrl());
                gifObj.put("x", m.getX());
                gifObj.put("y", m.getY());
                gifObj.put("angle", m.getAngle());
                gifObj.put("h", m.getH());
                gifObj.put("w", m.getW());
                gifMetaArray.put(gifObj);
            }
            jObj.put("bgImg", imageUrl);
            jObj.put("bgAudio", audioUrl);
            jObj.put("gifs", gifMetaArray);
            jObj.put("tar", "mp4");
        }catch (Throwable t){
            // Any failure while building, such as a null list, returns null instead of a partial
            // body.
            return null;
        }
        return jObj.toString();
    }

    public static AssemResp parseAssemResp(byte[] body){
        AssemResp result = new AssemResp();
        try {
            JSONObject jObj = new JSONObject(new String(body));
            if (!jObj.isNull("thumb")) {
                result.setThumb(jObj.getString("thumb"));
            }
            if (!jObj.isNull("mp4")) {
                result.setMp4(jObj.getString("mp4"));
            }
            if (!jObj.isNull("duration")) {
                result.setDuration(jObj.getInt("duration"));
            }
        }catch (Throwable t){
            // A null or malformed body is logged and returns null rather than an empty AssemResp.
            LWPLogger.d("parse assem response exception " + t);
            result = null;
        }

        return result;
    }
}
