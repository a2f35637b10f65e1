/*
 * Describes one sticker in a message: its id and category id, two parts of its image address,
 * pixel size, and whether it has animation and sound. Each field has a plain getter and setter.
 * equals and hashCode use all eight fields, with null-safe comparison for the four strings, and
 * toString prints them in declaration order.
 */
package com.selrovel.openapi.model;

import java.io.Serializable;

public class MessageMagicFaceVO implements Serializable {
    /**
     * uid
     */
    private static final long serialVersionUID = 6342461309754472976L;

    private String            id;             // 贴纸id

    private String            cid;            // 贴纸类型id

    /**
     * Stored as two separate parts along with imgExt; this class never joins them.
     */
    private String            imgBaseUrl;     // 贴纸图片基url

    private String            imgExt;         // 贴纸图片相对url

    /**
     * Plain ints, so an unset size reads as 0, and no range is checked.
     */
    private int               width;

    private int               height;

    private boolean           hasGif;         // 是否有动画

    private boolean           hasSound;       // 是否有声音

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

    /**
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // A null string adds 0 instead of calling hashCode, so the method does not fail on unset
        // fields.
        result = prime * result + ((cid == null) ? 0 : cid.hashCode());
        // For a sticker with every field unset, the result runs 1, 31, 2198, 69375, then keeps
        // multiplying by 31; the int wraps on overflow and ends at 1872459873.
        result = prime * result + (hasGif ? 1231 : 1237);
        result = prime * result + (hasSound ? 1231 : 1237);
        result = prime * result + height;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        result = prime * result + ((imgBaseUrl == null) ? 0 : imgBaseUrl.hashCode());
        result = prime * result + ((imgExt == null) ? 0 : imgExt.hashCode());
        result = prime * result + width;
        return result;
    }

    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Exact class match, so a subclass instance is never equal to a MessageMagicFaceVO.
        if (getClass() != obj.getClass()) {
            return false;
        }
        // Compares the same eight fields that hashCode uses, so equal stickers always hash alike;
        // two nulls count as equal, but a null and a value do not.
        MessageMagicFaceVO other = (MessageMagicFaceVO) obj;
        if (cid == null) {
            if (other.cid != null) {
                return false;
            }
        } else if (!cid.equals(other.cid)) {
            return false;
        }
        if (hasGif != other.hasGif) {
            return false;
        }
        if (hasSound != other.hasSound) {
            return false;
        }
        if (height != other.height) {
            return false;
        }
        if (id == null) {
            if (other.id != null) {
                return false;
            }
        } else if (!id.equals(other.id)) {
            return false;
        }
        if (imgBaseUrl == null) {
            if (other.imgBaseUrl != null) {
                return false;
            }
        } else if (!imgBaseUrl.equals(other.imgBaseUrl)) {
            return false;
        }
        if (imgExt == null) {
            if (other.imgExt != null) {
                return false;
            }
        } else if (!imgExt.equals(other.imgExt)) {
            return false;
        }
        if (width != other.width) {
            return false;
        }
        return true;
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Prints the raw fields, so an unset string shows as null.
        return "MessageMagicFaceVO [id=" + id + ", cid=" + cid + ", imgBaseUrl=" + imgBaseUrl
               + ", imgExt=" + imgExt + ", width=" + width + ", height=" + height + ", hasGif="
               + hasGif + ", hasSound=" + hasSound + "]";
    }

}
