/*
 * Carries one easter-egg entry as five strings: trigger keywords, picture list, audio list,
 * trigger scene and extended attributes. Value equality and hashing cover all five. The class
 * stores each string without parsing or checking it.
 */
package com.selrovel.openapi.model.internal;

import java.io.Serializable;

/**
 * 彩蛋
 */
public class PaintedEggshellVO implements Serializable {

	/**
	 * This is the serialization version. Changing it makes previously serialized instances fail to
	 * deserialize with an InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * 关键词
	 */
	private String keywords;
	/**
	 * 图片列表
	 */
	private String picList;
	/**
	 * 音频列表
	 */
	private String audioList;
	/**
	 * 触发场景
	 */
	private String tiggerScene;
	/**
	 * 扩展属性
	 */
	private String extendedAttribute;

	public String getKeywords() {
		return keywords;
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	public String getPicList() {
		return picList;
	}

	/**
	 * The picture list is a single String, not a List. Any separator between entries stays inside
	 * the text, and equals compares that whole text.
	 */
	public void setPicList(String picList) {
		this.picList = picList;
	}

	public String getAudioList() {
		return audioList;
	}

	/**
	 * Like the picture list, audio entries arrive as one String, and equality and hashing compare
	 * it as a single unit.
	 */
	public void setAudioList(String audioList) {
		this.audioList = audioList;
	}

	public String getTiggerScene() {
		return tiggerScene;
	}

	public void setTiggerScene(String tiggerScene) {
		this.tiggerScene = tiggerScene;
	}

	public String getExtendedAttribute() {
		return extendedAttribute;
	}

	public void setExtendedAttribute(String extendedAttribute) {
		this.extendedAttribute = extendedAttribute;
	}

	/**
	 * Fields are folded in name order, audioList first, as 31*result + hash, with null counted as
	 * 0. An instance with all five fields null hashes to 31 to the fifth power, 28629151.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((audioList == null) ? 0 : audioList.hashCode());
		result = prime * result + ((extendedAttribute == null) ? 0 : extendedAttribute.hashCode());
		result = prime * result + ((keywords == null) ? 0 : keywords.hashCode());
		result = prime * result + ((picList == null) ? 0 : picList.hashCode());
		result = prime * result + ((tiggerScene == null) ? 0 : tiggerScene.hashCode());
		return result;
	}

	/**
	 * Two instances are equal only when they are of exactly the same class and every one of the
	 * five strings matches exactly or is null on both sides. There is no toString override, so
	 * printing an instance shows Object's class name and hash.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		PaintedEggshellVO other = (PaintedEggshellVO) obj;
		if (audioList == null) {
			if (other.audioList != null)
				return false;
		} else if (!audioList.equals(other.audioList))
			return false;
		if (extendedAttribute == null) {
			if (other.extendedAttribute != null)
				return false;
		} else if (!extendedAttribute.equals(other.extendedAttribute))
			return false;
		if (keywords == null) {
			if (other.keywords != null)
				return false;
		} else if (!keywords.equals(other.keywords))
			return false;
		if (picList == null) {
			if (other.picList != null)
				return false;
		} else if (!picList.equals(other.picList))
			return false;
		if (tiggerScene == null) {
			if (other.tiggerScene != null)
				return false;
		} else if (!tiggerScene.equals(other.tiggerScene))
			return false;
		return true;
	}

}
