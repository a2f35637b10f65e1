/*
 * Serializable song record holding name, artist, id, stream URL and one stored image URL. The
 * image getters derive size variants by rewriting a "_1.", "_2." or "_3." marker in that URL. Each
 * of them returns null when no image URL is set.
 */
package com.selvanix.xiamisdk.data;

import android.text.TextUtils;

import java.io.Serializable;

public class SongInfo implements Serializable{
	
	private static final long serialVersionUID = 5868338881789196394L;
	
	private String songName;
	
	private String artistName;
	
	private long songId;
	
	private String songUrl;
	
	private String imageUrl;

	public String getSongName() {
		return songName;
	}
	
	public void setSongName(String songName) {
		this.songName = songName;
	}
	
	public String getArtistName() {
		return artistName;
	}
	
	public void setArtistName(String artistName) {
		this.artistName = artistName;
	}
	
	public long getSongId() {
		return songId;
	}
	
	public void setSongId(long songId) {
		this.songId = songId;
	}
	
	public String getSongUrl() {
		return songUrl;
	}
	
	public void setSongUrl(String songUrl) {
		this.songUrl = songUrl;
	}

	/**
	 * 原图 可能很大
	 */
	public String getOriginImageUrl() {
		// Drops the marker, so "a/b_2.jpg" becomes "a/b.jpg". A URL with no "_1.", "_2." or "_3."
		// comes back unchanged.
		return TextUtils.isEmpty(this.imageUrl)?null:this.imageUrl.replaceAll("_[123]\\.", "\\.");
	}
	
	public void setImageUrl(String url){
		this.imageUrl = url;
	}
	
	public String getlittleImageUrl(){
		// Every matching marker is replaced, so "x_3.jpg" becomes "x_1.jpg". A "_4." marker is not
		// matched, so a URL already in the large form stays as it is.
		return TextUtils.isEmpty(this.imageUrl)?null:this.imageUrl.replaceAll("_[123]\\.", "_1\\.");
	}
	
	public String getMiddleImageUrl(){
		return TextUtils.isEmpty(this.imageUrl)?null:this.imageUrl.replaceAll("_[123]\\.", "_2\\.");
	}
	
	public String getLargeImagUrl(){
		return TextUtils.isEmpty(this.imageUrl)?null:this.imageUrl.replaceAll("_[123]\\.", "_4\\.");
	}
	@Override
	public String toString() {
		// Fields are appended with no separators between them. The image part chains the large,
		// little, middle and original URLs back to back.
		StringBuffer sb = new StringBuffer();
		sb.append("songId:")
				.append(getSongId())
				.append("songName:")
				.append(getSongName())
				.append("artistName:")
				.append(getArtistName())
				.append("songUrl:")
				.append(getSongUrl())
				.append("imageUrl:")
				.append(getLargeImagUrl())
				.append(getlittleImageUrl())
				.append(getMiddleImageUrl()).append(getOriginImageUrl());
		return sb.toString();
	}

}
