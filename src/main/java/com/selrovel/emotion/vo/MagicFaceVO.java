/*
 * Describes an image as id, cid, base URL and extension, pixel width and height, and hasGif and
 * hasSound flags. It is serializable. equals, hashCode and toString each cover all eight fields,
 * so any field added later must be added to all three.
 */
package com.selrovel.emotion.vo;

import java.io.Serializable;

/**
 * The compiler warns at each use of this class.
 */
@Deprecated
public class MagicFaceVO implements Serializable {

	private static final long	serialVersionUID	= -5500570961361135289L;

	private String				id;
	private String				cid;
	private String				imgBaseUrl;
	private String				imgExt;
	private int					width;
	private int					height;
	private boolean				hasGif;
	private boolean				hasSound;

	public String getImgBaseUrl() {
		return imgBaseUrl;
	}

	public String getImgExt() {
		return imgExt;
	}

	public void setImgBaseUrl(String imgBaseUrl) {
		this.imgBaseUrl = imgBaseUrl;
	}

	public void setImgExt(String imgExt) {
		this.imgExt = imgExt;
	}

	public String getId() {
		return id;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public boolean isHasGif() {
		return hasGif;
	}

	public boolean isHasSound() {
		return hasSound;
	}

	public void setHasGif(boolean hasGif) {
		this.hasGif = hasGif;
	}

	public void setHasSound(boolean hasSound) {
		this.hasSound = hasSound;
	}

	@Override
	public int hashCode() {
		// Folds the fields in a fixed order as result = 31 * result + fieldHash. A null String
		// adds 0, and a boolean adds 1231 for true and 1237 for false. For example, with cid null
		// the first step gives 31 * 1 + 0 = 31, and a false hasGif then gives 31 * 31 + 1237 =
		// 2198. Int overflow simply wraps.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((cid == null) ? 0 : cid.hashCode());
		result = prime * result + (hasGif ? 1231 : 1237);
		result = prime * result + (hasSound ? 1231 : 1237);
		result = prime * result + height;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		result = prime * result + ((imgBaseUrl == null) ? 0 : imgBaseUrl.hashCode());
		result = prime * result + ((imgExt == null) ? 0 : imgExt.hashCode());
		result = prime * result + width;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Uses an exact class match, so an instance of a subclass never equals a MagicFaceVO.
		if (getClass() != obj.getClass())
			return false;
		MagicFaceVO other = (MagicFaceVO) obj;
		// The String fields are compared without risking a null dereference: null matches only
		// null, otherwise String.equals decides.
		if (cid == null) {
			if (other.cid != null)
				return false;
		} else if (!cid.equals(other.cid))
			return false;
		if (hasGif != other.hasGif)
			return false;
		if (hasSound != other.hasSound)
			return false;
		if (height != other.height)
			return false;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		if (imgBaseUrl == null) {
			if (other.imgBaseUrl != null)
				return false;
		} else if (!imgBaseUrl.equals(other.imgBaseUrl))
			return false;
		if (imgExt == null) {
			if (other.imgExt != null)
				return false;
		} else if (!imgExt.equals(other.imgExt))
			return false;
		if (width != other.width)
			return false;
		return true;
	}

	@Override
	public String toString() {
		// Null Strings print as "null".
		return "MagicFaceVO [id=" + id + ", cid=" + cid + ", imgBaseUrl=" + imgBaseUrl + ", imgExt=" + imgExt
				+ ", width=" + width + ", height=" + height + ", hasGif=" + hasGif + ", hasSound=" + hasSound + "]";
	}

}
