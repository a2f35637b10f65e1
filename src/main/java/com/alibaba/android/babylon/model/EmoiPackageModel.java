/*
 * Cached description of an emoticon package: its name, icon, resource URL, ordering, author
 * details, install status and preview images. Three createModel variants build it from either a
 * MessageMagicFacePackageVO or an EmoiPackage, and createModelList maps a whole EmoiPackage list.
 * Preview URLs are kept as one ";"-joined string so they fit a single stored field, and are split
 * back on read. getType reports an unset type as TYPE_PCK_DOWNLOAD.
 */
package com.alibaba.android.babylon.model;

import android.text.TextUtils;

import com.alibaba.android.babylon.infrastructure.db.CacheModel;
import com.selrovel.emotion.vo.EmoiAuthor;
import com.selrovel.emotion.vo.EmoiPackage;
import com.selrovel.openapi.model.MessageMagicFacePackageVO;

import java.util.ArrayList;
import java.util.List;

public class EmoiPackageModel extends CacheModel {

    public static final int TYPE_INVALID = -1;
    public static final int TYPE_PCK_BASIC = 1;
    public static final int TYPE_PCK_DOWNLOAD = 3;
    public static final int TYPE_PCK_EGGEMOI = 4;
    public static final int TYPE_OPERATION_PLUS = 5;

    /**
     * Values for newFlag; the EmoiPackage factory sets FLAG_IS_NEW when the package tag is "1" and
     * FLAG_NONEW otherwise.
     */
    public static final int FLAG_INVALID = -1;
    public static final int FLAG_NONEW = 0;
    public static final int FLAG_IS_NEW = 1;

    public static final String CID_BUILDIN = "1";

    public static final String PREVIEW_EMOTION_URL_SPLIT = ";";

    /**
     * Install states held in status; only STATUS_AVAILABLE makes isAvailable return true, so
     * STATUS_AVAILABLE_NOTSHOW counts as not available there.
     */
    public static final int STATUS_INVALID = 0;
    public static final int STATUS_UNAVAILABLE = 1;
    public static final int STATUS_AVAILABLE = 2;
    public static final int STATUS_DISABLE = 3;
    /**
     * <p>状态值为4表’可使用但不显示’<p>
     */
    public static final int STATUS_AVAILABLE_NOTSHOW = 4;
    /**
     * <p>状态值为5表’未安装'<p>
     */
    public static final int STATUS_UNINSTALL = 5;

    /**
     * <p>描述可为'字符'或者'语音'<p>
     */
    public static final int DESC_TYPE_SOUND = 3;

    private static final long serialVersionUID = -2282245422852199859L;

    /**
     * Starts as TYPE_INVALID so getType can substitute TYPE_PCK_DOWNLOAD for packages whose type
     * was never set.
     */
    private int type = TYPE_INVALID;
    private String name;
    private String desc;
    private String icon;
    private String resUrl;
    private boolean autoGet;
    private int order;
    /**
     * Both createModel variants fill order; the MessageMagicFacePackageVO variant also copies the
     * same order value here.
     */
    private int ordusr;
    private int status = STATUS_INVALID;

    private String authorPubId;
    private String authorName;
    private String authorDesc;
    private String authorAvatar;

    private boolean hasFeed;
    private long addedTime;
    private String packageSize;
    private int newFlag = FLAG_NONEW;

    private String previewEmotionUrls;

    public int iconResourceId = 0;

    /* 表情包描述类型 */
    private int mDescType;

    public int getType() {
        return type == TYPE_INVALID ? TYPE_PCK_DOWNLOAD : type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getResUrl() {
        return resUrl;
    }

    public void setResUrl(String resUrl) {
        this.resUrl = resUrl;
    }

    public boolean isAutoGet() {
        return autoGet;
    }

    public void setAutoGet(boolean autoGet) {
        this.autoGet = autoGet;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getOrdusr() {
        return ordusr;
    }

    public void setOrdusr(int ordusr) {
        this.ordusr = ordusr;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isAvailable() {
        return status == STATUS_AVAILABLE;
    }

    public int getNewFlag() {
        return newFlag;
    }

    public void setNewFlag(int newFlag) {
        this.newFlag = newFlag;
    }

    public String getPackageSize() {
        return packageSize;
    }

    public void setPackageSize(String packageSize) {
        this.packageSize = packageSize;
    }

    public long getAddedTime() {
        return addedTime;
    }

    public void setAddedTime(long addedTime) {
        this.addedTime = addedTime;
    }

    public String getPreviewEmotionUrls() {
        return previewEmotionUrls;
    }

    /**
     * Returns null rather than an empty array when the stored string is null or empty. The
     * separator is treated as a regex by split, which is harmless for ";". A URL that itself
     * contains ";" comes back as two entries.
     */
    public String[] getPreviewEmotionUrlArray() {
        return TextUtils.isEmpty(previewEmotionUrls) ? null : previewEmotionUrls.split(PREVIEW_EMOTION_URL_SPLIT);
    }

    public void setPreviewEmotionUrls(String previewEmotionUrls) {
        this.previewEmotionUrls = previewEmotionUrls;
    }

    /**
     * Joins with ";" and no trailing separator, e.g. ["a","b"] becomes "a;b" and an empty list
     * becomes "". A null list leaves the stored value untouched.
     */
    public void setPreviewEmotionUrls(List<String> previewEmotionUrlArray) {
        if (previewEmotionUrlArray != null) {
            StringBuilder sb = new StringBuilder();
            String prefix = "";
            for (String url : previewEmotionUrlArray) {
                sb.append(prefix).append(url);
                prefix = PREVIEW_EMOTION_URL_SPLIT;
            }
            this.previewEmotionUrls = sb.toString();
        }
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getAuthorAvatar() {
        return authorAvatar;
    }

    public void setAuthorAvatar(String authorAvatar) {
        this.authorAvatar = authorAvatar;
    }

    public String getAuthorDesc() {
        return authorDesc;
    }

    public void setAuthorDesc(String authorDesc) {
        this.authorDesc = authorDesc;
    }

    public String getAuthorPubId() {
        return authorPubId;
    }

    public void setAuthorPubId(String authorPubId) {
        this.authorPubId = authorPubId;
    }

    public boolean isHasFeed() {
        return hasFeed;
    }

    public void setHasFeed(boolean hasFeed) {
        this.hasFeed = hasFeed;
    }

    @Override
    public String toString() {
        return "EmoiPackageModel [dataId=" + getDataId() + ", type=" + type
                + ", name=" + name + ", desc=" + desc + ", icon=" + icon
                + ", resUrl=" + resUrl + ", autoGet=" + autoGet + ", order="
                + order + ", ordusr=" + ordusr + ", status=" + status
                + ", authorPubId=" + authorPubId + ", authorName=" + authorName
                + ", authorDesc=" + authorDesc + ", authorAvatar="
                + authorAvatar + ", hasFeed=" + hasFeed + "]";
    }

    /**
     * Same as the two-argument form with a null userId.
     */
    public static EmoiPackageModel createModel(MessageMagicFacePackageVO detail) {
        return createModel(null, detail);
    }

    /**
     * The package cid becomes dataId. status stays STATUS_INVALID and type stays unset, so the
     * result reads as a downloaded package that is not available.
     */
    public static EmoiPackageModel createModel(String userId, MessageMagicFacePackageVO detail) {
        EmoiPackageModel model = new EmoiPackageModel();
        model.setUserId(userId);
        model.setDataId(detail.getCid());
        model.setName(detail.getName());
        model.setDesc(detail.getDesc());
        model.setResUrl(detail.getResUrl());
        model.setIcon(detail.getIcon());
        model.setAutoGet(detail.isAutoGet());
        model.setOrder(detail.getOrder());
        model.setOrdusr(detail.getOrder());
        return model;
    }

    /**
     * cid is converted to a String to serve as dataId. A null order becomes 0 and a null author
     * feed flag becomes false, which avoids unboxing a null. Author fields stay null when there is
     * no author. Every model built here starts as STATUS_UNINSTALL.
     */
    public static EmoiPackageModel createModel(String userId, EmoiPackage emoi) {
        EmoiPackageModel model = new EmoiPackageModel();
        model.setUserId(userId);
        model.setDataId(String.valueOf(emoi.getCid()));
        model.setName(emoi.getName());
        model.setDesc(emoi.getDesc());
        model.setResUrl(emoi.getResUrl());
        model.setIcon(emoi.getIcon());
        model.setAutoGet(emoi.isAutoGet());
        model.setOrder(emoi.getOrder() == null ? 0 : emoi.getOrder());
        model.setAddedTime(emoi.getPtime());
        EmoiAuthor author = emoi.getAuthor();
        if (author != null) {
            model.setAuthorAvatar(author.getAvatar());
            model.setAuthorDesc(author.getDesc());
            model.setAuthorName(author.getName());
            model.setAuthorPubId(author.getPubId());
            model.setHasFeed(author.getFeed() == null ? false : author.getFeed());
        }
        if ("1".equals(emoi.getTag())) {
            model.setNewFlag(FLAG_IS_NEW);
        } else {
            model.setNewFlag(FLAG_NONEW);
        }
        model.setPackageSize(Integer.toString(emoi.getSize()));
        model.setPreviewEmotionUrls(emoi.getPreview());
        // The package's type from the source is stored as the description type, which
        // DESC_TYPE_SOUND is compared against.
        model.setDescType(emoi.getType());
        model.setStatus(EmoiPackageModel.STATUS_UNINSTALL);
        return model;
    }

    /**
     * Returns null, not an empty list, for a null or empty input, so callers must check for null.
     * Otherwise it returns one model per package, in input order.
     */
    public static List<EmoiPackageModel> createModelList(String userId, List<EmoiPackage> emoiList) {
        if (emoiList == null || emoiList.size() == 0) {
            return null;
        }
        List<EmoiPackageModel> modelList = new ArrayList<EmoiPackageModel>();

        for (EmoiPackage emoiPackage : emoiList) {
            modelList.add(EmoiPackageModel.createModel(userId, emoiPackage));
        }
        return modelList;
    }

    public int getDescType() {
        return mDescType;
    }

    public void setDescType(int type) {
        this.mDescType = type;
    }
}
