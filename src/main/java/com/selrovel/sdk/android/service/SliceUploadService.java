/*
 * Declares uploads of a local file path as audio, image or MP4. Each method takes an UploaderExtra
 * and an Uploader.OnFileUploadListener and returns an Uploader, not a ServiceTicket.
 */
package com.selrovel.sdk.android.service;

import com.selrovel.protocol.upload.Uploader;
import com.selrovel.protocol.upload.UploaderExtra;

public interface SliceUploadService {
    /**
     * 음성 파일 업로드
     */
	public Uploader uploadAudio(String filePath,UploaderExtra extra, Uploader.OnFileUploadListener listener);
	
	/**
	 * Adds an isWhisper flag to the audio upload, which the three-argument overload does not take.
	 */
	public Uploader uploadAudio(String filePath,UploaderExtra extra,boolean isWhisper,Uploader.OnFileUploadListener listener);
	
	/**
	 * 그림 파일 업로드
	 */
	public Uploader uploadImage(String filePath,UploaderExtra extra,Uploader.OnFileUploadListener listener);
	
	/**
	 * 비디오 파일 업로드
	 */
	public Uploader uploadMp4(String filePath,UploaderExtra extra,Uploader.OnFileUploadListener listener);
	
}
