/*
 * Declares uploads of a local File as a general image, post image, audio, MP4 or video. Each
 * method returns a ServiceTicket and hands its result to the callback as a Map of string keys to
 * objects.
 */
package com.selrovel.sdk.android.service;

import com.selrovel.sdk.android.spi.http.Callback;
import com.selrovel.sdk.android.spi.http.ServiceTicket;

import java.io.File;
import java.util.Map;

public interface UploadService {
    /**
     * 그림 업로드
     * 
     * @param callback
     *            성공적으로 URL 경로를 반환합니다.
     */
    public ServiceTicket uploadImage(File img, final Callback<Map<String, Object>> callback);

    public ServiceTicket uploadPostImage(File img, Callback<Map<String, Object>> callback);

    public ServiceTicket uploadAudio(File audio, Callback<Map<String, Object>> callback);

    public ServiceTicket uploadMp4(File mp4, String filename, String content,
            Callback<Map<String, Object>> callback);

    /**
     * Only the video upload sends title, description, tags, category, image URL and dictionary
     * strings along with the file.
     */
    public ServiceTicket uploadVideo(File video, String title, String description, String tags,
            String category, String imageUrl, String dictionary, Callback<Map<String, Object>> callback);
}
