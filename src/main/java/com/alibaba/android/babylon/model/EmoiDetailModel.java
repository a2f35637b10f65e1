/*
 * Cached description of a single emoticon: image location parts, size, and whether it has a GIF or
 * sound. createModel copies a MessageMagicFaceVO and then derives faceType from the sound and GIF
 * flags. It marks the entry built-in when its cid is "1". Any type left unset reads back as
 * TYPE_DOWNLOAD_EMOI through getType, so callers never see TYPE_INVALID.
 */
package com.alibaba.android.babylon.model;

import com.alibaba.android.babylon.infrastructure.db.CacheModel;
import com.selrovel.openapi.model.MessageMagicFaceVO;

public class EmoiDetailModel extends CacheModel {
    public static final int TYPE_INVALID = -1;
    public static final int TYPE_BUILDIN_EMOI = 1;
    public static final int TYPE_DOWNLOAD_EMOI = 2;

    /**
     * Face kinds stored in faceType; createModel assigns only COMMON, ANIMATION or SOUND, and TASK
     * is set only through setFaceType.
     */
    public static final int FACE_TYPE_COMMON = 0;
    public static final int FACE_TYPE_ANIMATION = 1;
    public static final int FACE_TYPE_SOUND = 2;
    public static final int FACE_TYPE_TASK = 4;

    public static final int DEFAULT_WIDTH = 250;
    public static final int DEFAULT_HEIGHT = 250;

    private static final long serialVersionUID = -2282245422852199859L;

    private String cid;
    /**
     * Starts as TYPE_INVALID so getType can tell "never set" apart and report it as a downloaded
     * emoticon.
     */
    private int type = TYPE_INVALID;
    private int faceType = FACE_TYPE_COMMON;
    private String imgBaseUrl;
    private String imgExt;
    private String imgS;
    private String imgB;
    private String imgGif;
    private String sound;
    private int width;
    private int height;
    private boolean hasGif;
    private boolean hasSound;
    private int status;
    private int order;

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    /**
     * An unset type is reported as TYPE_DOWNLOAD_EMOI; only an explicit setType, or cid "1" in
     * createModel, yields TYPE_BUILDIN_EMOI.
     */
    public int getType() {
        return type == TYPE_INVALID ? TYPE_DOWNLOAD_EMOI : type;
    }

    public int getFaceType() {
        return faceType;
    }

    public void setFaceType(int faceType) {
        this.faceType = faceType;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getImgBaseUrl() {
        return imgBaseUrl;
    }

    public void setImgBaseUrl(String imgBaseUrl) {
        this.imgBaseUrl = imgBaseUrl;
    }

    public String getImgExt() {
        return imgExt;
    }

    public void setImgExt(String imgExt) {
        this.imgExt = imgExt;
    }

    public String getImgS() {
        return imgS;
    }

    public void setImgS(String imgS) {
        this.imgS = imgS;
    }

    public String getImgB() {
        return imgB;
    }

    public void setImgB(String imgB) {
        this.imgB = imgB;
    }

    public String getImgGif() {
        return imgGif;
    }

    public void setImgGif(String imgGif) {
        this.imgGif = imgGif;
    }

    public String getSound() {
        return sound;
    }

    public void setSound(String sound) {
        this.sound = sound;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public boolean isHasGif() {
        return hasGif;
    }

    public void setHasGif(boolean hasGif) {
        this.hasGif = hasGif;
    }

    public boolean isHasSound() {
        return hasSound;
    }

    public void setHasSound(boolean hasSound) {
        this.hasSound = hasSound;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    @Override
    public String toString() {
        return "EmoiDetailModel [cid=" + cid + ", type=" + type + ", faceType=" + faceType + ", imgBaseUrl="
                + imgBaseUrl + ", imgExt=" + imgExt + ", imgS=" + imgS + ", imgB=" + imgB + ", imgGif=" + imgGif
                + ", sound=" + sound + ", width=" + width + ", height=" + height + ", hasGif=" + hasGif + ", hasSound="
                + hasSound + ", status=" + status + ", order=" + order + "]";
    }

    /**
     * Same as the two-argument form with a null userId.
     */
    public static EmoiDetailModel createModel(MessageMagicFaceVO detail) {
        return createModel(null, detail);
    }

    public static EmoiDetailModel createModel(String userId, MessageMagicFaceVO detail) {
        EmoiDetailModel model = new EmoiDetailModel();
        model.setUserId(userId);
        // dataId is the emoticon's own id, while cid separately records which package it belongs
        // to.
        model.setDataId(detail.getId());
        model.setCid(detail.getCid());
        model.setImgBaseUrl(detail.getImgBaseUrl());
        model.setImgExt(detail.getImgExt());
        model.setWidth(detail.getWidth());
        model.setHeight(detail.getHeight());
        model.setHasGif(detail.isHasGif());
        model.setHasSound(detail.isHasSound());

        // Sound wins over GIF: an entry with both hasSound and hasGif true gets FACE_TYPE_SOUND.
        // The flags are read after being copied just above, so the copy must come first.
        if (model.hasSound) {
            model.setFaceType(FACE_TYPE_SOUND);
        } else if (model.hasGif) {
            model.setFaceType(FACE_TYPE_ANIMATION);
        } else {
            model.setFaceType(FACE_TYPE_COMMON);
        }
        // cid "1" matches EmoiPackageModel.CID_BUILDIN; any other cid leaves type unset, which
        // getType reports as downloaded.
        if ("1".equals(detail.getCid())) {
            model.setType(TYPE_BUILDIN_EMOI);
        }

        return model;
    }
}
