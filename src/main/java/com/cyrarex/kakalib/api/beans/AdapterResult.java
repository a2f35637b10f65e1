/*
 * Carries a set of camera-style settings returned alongside the common BaseResult fields: picture
 * and preview size and format, plus an autofocus interval, each held as plain text behind a getter
 * and setter.
 */
package com.cyrarex.kakalib.api.beans;

public class AdapterResult extends BaseResult {

	private static final long serialVersionUID = -9187532689185017359L;
	private String pictureSize;
	private String pictureFormat;
	private String previewSize;
	private String previewFormat;
	/**
	 * Stored as a String like the others; nothing here parses or range-checks it, so callers
	 * convert it themselves.
	 */
	private String autoFocusInterval;
	
	public String getPictureSize() {
		return pictureSize;
	}
	public void setPictureSize(String pictureSize) {
		this.pictureSize = pictureSize;
	}
	public String getPictureFormat() {
		return pictureFormat;
	}
	public void setPictureFormat(String pictureFormat) {
		this.pictureFormat = pictureFormat;
	}
	public String getPreviewSize() {
		return previewSize;
	}
	public void setPreviewSize(String previewSize) {
		this.previewSize = previewSize;
	}
	public String getPreviewFormat() {
		return previewFormat;
	}
	public void setPreviewFormat(String previewFormat) {
		this.previewFormat = previewFormat;
	}
	public String getAutoFocusInterval() {
		return autoFocusInterval;
	}
	public void setAutoFocusInterval(String autoFocusInterval) {
		this.autoFocusInterval = autoFocusInterval;
	}
	

}
