/*
 * Holds the local paths, uploaded URLs, checksums, duration and frame size of one transcoded
 * video, plus share content for each channel, stored as JSON strings keyed by channel id.
 * putShareContent turns a SceneShareVO into JSON with fastjson, and getShareContent parses it
 * back. Both lock on the class object, so every instance shares one lock.
 */
package com.alibaba.android.babylon.story.helper;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.selrovel.openapi.model.SceneShareVO;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import unnamed.Logger2;

public class GenerateTranscodeResult implements Serializable {

    public String videoPath;// 视频本地文件路径
    public String videoUrl; //上传视频文件后的url

    public String thumbnailPath;// 视频缩略图本地文件路径
    public String imageUrl;//上传图片文件后的url

    public String waterMarkVideoPath;//添加水印后的视频本地文件路径

    public long duration;// 视频duration时长
    public long videoChecksum;//视频文件checksum
    public long waterMarkVideoChecksum;//有水印水印视频文件checksum
    public long thumbnailChecksum;//缩略图文件checksum

    public int videoWidth;// 视频宽度
    public int videoHeight;//视频高度
    /**
     * Created by the first putShareContent call and null until then; getShareContent returns null
     * while it is.
     */
    private Map<String, String> shareLinkMap;//分享链接

    public SceneShareVO getShareContent(String channelId) {
        synchronized (GenerateTranscodeResult.class) {
            if (shareLinkMap == null) {
                return null;
            }
            String shareVOJson = shareLinkMap.get(channelId);
            SceneShareVO shareVO = null;
            // A missing key, a stored null or an empty string all leave shareVO null. A parse
            // failure is logged and also yields null.
            if (!TextUtils.isEmpty(shareVOJson)) {
                try {
                    shareVO = JSON.parseObject(shareVOJson, SceneShareVO.class);
                } catch (Exception e) {
                    Logger2.errorOrFile("TranscodeResult", "parse object error:" + e.getMessage(), e, true);
                }
            }
            return shareVO;
        }
    }

    public void putShareContent(String channelId, SceneShareVO shareVO) {
        synchronized (GenerateTranscodeResult.class) {
            if (shareLinkMap == null) {
                shareLinkMap = new HashMap<String, String>();
            }
            // A null shareVO, or a failure to serialize, stores null under channelId. That
            // overwrites any earlier entry, so later reads for that channel return null.
            String shareVOJson = null;
            try {
                if (shareVO != null) {
                    shareVOJson = JSON.toJSONString(shareVO);
                }
            } catch (Exception e) {
                Logger2.errorOrFile("TranscodeResult", "to object json error:" + e.getMessage(), e, true);
            }
            shareLinkMap.put(channelId, shareVOJson);
        }
    }
}
