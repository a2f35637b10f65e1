/*
 * Phone address-book contact held as a cache model, with a name, number, pinyin, a linked
 * account's name and avatar, and an upload flag. Contacts sort by pinyin through compareTo, while
 * contactFriendCompareTo gives a second ordering by phone code.
 */
package com.alibaba.android.babylon.model;

import com.alibaba.android.babylon.infrastructure.db.CacheModel;

public class PhoneContactModel extends CacheModel implements Cloneable, Comparable<PhoneContactModel>{

	private static final long serialVersionUID = -3074652010855525128L;

	private String cid;
	
	private String name;
	
	private String phoneNumber;
	
	private String pinyin;
	
	private String lwName;
	
	private String lwAvatar;
	
	private String phoneCode;
	
	/**
	 * Starts as "N" until it is set otherwise.
	 */
	private String isUpload = "N";

	public String getLwAvatar() {
		return lwAvatar;
	}

	public void setLwAvatar(String lwAvatar) {
		this.lwAvatar = lwAvatar;
	}

	public String getIsUpload() {
		return isUpload;
	}

	public void setIsUpload(String isUpload) {
		this.isUpload = isUpload;
	}

	public String getPhoneCode() {
		return phoneCode;
	}

	public void setPhoneCode(String phoneCode) {
		this.phoneCode = phoneCode;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public long photoId;
	
	public String uid;
	
	public String relation;

	public long getPhotoId() {
		return photoId;
	}

	public void setPhotoId(long photoId) {
		this.photoId = photoId;
	}

	public String getLwName() {
		return lwName;
	}

	public void setLwName(String lwName) {
		this.lwName = lwName;
	}

	@Override
	public int compareTo(PhoneContactModel another) {
		// Orders by pinyin only, so two contacts with equal pinyin compare as 0. A null pinyin on
		// either side throws NullPointerException.
		return this.pinyin.compareTo(another.getPinyin());
	}
	
	public int contactFriendCompareTo(PhoneContactModel another){
		// Compares phone codes when this contact has one; otherwise it compares pinyin followed by
		// the phone number, so "li"+"123" sorts before "li"+"456". A null field becomes the text
		// "null" in the concatenation.
		return phoneCode !=null ? this.phoneCode.compareTo(another.getPhoneCode())
				: (this.pinyin+this.phoneNumber).compareTo(another.getPinyin()+another.getPhoneNumber());
	}

	@Override
	public PhoneContactModel clone() {
		PhoneContactModel model = null;
		// If super.clone throws CloneNotSupportedException, the stack trace is printed and null is
		// returned.
		try {
			model = (PhoneContactModel) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return model;
	}	
}
