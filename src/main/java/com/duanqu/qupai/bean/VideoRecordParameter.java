/*
 * Holds the settings for a video recording: frame size, video bit rate, frame rate and codec,
 * container format, and audio bit rate, sample rate, channel count and codec. It can be built from
 * explicit values or copied from an Android CamcorderProfile. After that, any value can be changed
 * through the setters or directly, since every field is public.
 */
package com.duanqu.qupai.bean;

import android.media.CamcorderProfile;

public class VideoRecordParameter {

	public int videoFrameWidth;
	public int videoFrameHeight;
	/**
	 * Bit rates are in bits per second, the unit CamcorderProfile reports.
	 */
	public int videoBitRate;
	public int videoFrameRate;
	/**
	 * When copied from a profile, the codec and format fields hold the MediaRecorder encoder and
	 * output-format constants that CamcorderProfile uses.
	 */
	public int videoCodec;
	public int fileFormat;
	public int audioBitRate;
	public int audioSampleRate;
	public int audioChannels;
	public int audioCodec;

	public VideoRecordParameter(int videoFrameWidth, int videoFrameHeight,
			int videoBitRate, int videoFrameRate, int videoCodec,
			int fileFormat, int audioBitRate, int audioSampleRate,
			int audioChannels, int audioCodec) {
		super();
		this.videoFrameWidth = videoFrameWidth;
		this.videoFrameHeight = videoFrameHeight;
		this.videoBitRate = videoBitRate;
		this.videoFrameRate = videoFrameRate;
		this.videoCodec = videoCodec;
		this.fileFormat = fileFormat;
		this.audioBitRate = audioBitRate;
		this.audioSampleRate = audioSampleRate;
		this.audioChannels = audioChannels;
		this.audioCodec = audioCodec;
	}

	/**
	 * Copies each profile field by value, so later setter calls change only this object, never the
	 * profile. A null profile throws NullPointerException.
	 */
	public VideoRecordParameter(CamcorderProfile profile) {
		this(profile.videoFrameWidth, profile.videoFrameHeight,
				profile.videoBitRate, profile.videoFrameRate, profile.videoCodec,
				profile.fileFormat, profile.audioBitRate,
				profile.audioSampleRate, profile.audioChannels, profile.audioCodec);
	}
	
	/**
	 * No setter validates its argument, so zero or negative sizes and rates are stored unchanged
	 * for whatever reads them.
	 */
	public void setVideoFrameWidth(int videoFrameWidth) {
		this.videoFrameWidth = videoFrameWidth;
	}

	public int getVideoFrameWidth() {
		return videoFrameWidth;
	}

	public void setVideoFrameHeight(int videoFrameHeight) {
		this.videoFrameHeight = videoFrameHeight;
	}

	public int getVideoFrameHeight() {
		return videoFrameHeight;
	}

	public void setVideoBitRate(int videoBitRate) {
		this.videoBitRate = videoBitRate;
	}

	public int getVideoBitRate() {
		return videoBitRate;
	}

	public void setVideoFrameRate(int videoFrameRate) {
		this.videoFrameRate = videoFrameRate;
	}

	public int getVideoFrameRate() {
		return videoFrameRate;
	}

	public void setVideoCodec(int videoCodec) {
		this.videoCodec = videoCodec;
	}

	public int getVideoCodec() {
		return videoCodec;
	}

	public void setFileFormat(int fileFormat) {
		this.fileFormat = fileFormat;
	}

	public int getFileFormat() {
		return fileFormat;
	}

	public void setAudioBitRate(int audioBitRate) {
		this.audioBitRate = audioBitRate;
	}

	public int getAudioBitRate() {
		return audioBitRate;
	}

	public void setAudioSampleRate(int audioSampleRate) {
		this.audioSampleRate = audioSampleRate;
	}

	public int getAudioSampleRate() {
		return audioSampleRate;
	}

	public void setAudioChannels(int audioChannels) {
		this.audioChannels = audioChannels;
	}

	public int getAudioChannels() {
		return audioChannels;
	}

	public void setAudioCodec(int audioCodec) {
		this.audioCodec = audioCodec;
	}

	public int getAudioCodec() {
		return audioCodec;
	}
}
