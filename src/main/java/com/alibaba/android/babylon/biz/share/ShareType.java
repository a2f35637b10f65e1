/*
 * Lists the share targets and actions, each carrying an optional icon resource, a display title,
 * an app package name, a default-checked flag, a value string and a UT string. Third-party entries
 * override getAppID and getServiceShow, showing themselves only when FeatureFlags enables their
 * value string; all other entries inherit a null app ID and are always shown. Because each enum
 * constant is a single shared instance, setTitle changes the title seen by every user of that
 * constant for the life of the process.
 */
package com.alibaba.android.babylon.biz.share;

import com.alibaba.android.babylon.R;

import unnamed.FeatureFlags;

public enum ShareType {

    /**
     * Arguments in order: icon drawable id or null, title, package name, default-checked flag,
     * value, UT.
     */
    Conversation(R.drawable.bv, "好友", "", false, "CONVERSATION", "lwfriend"),
    Event(null, "扎堆", " ", true, "EVENT", ""),
    Post(R.drawable.bu, "动态", "", false, "POST", "dynamic"),
     QQ(R.drawable.d6, "QQ", "com.tencent.mobileqq",true, "THIRD_QQ_CONVERSATION", "qq") {
        @Override
        public String getAppID() {
            return "YOUR_QQ_APP_ID";
        }

         @Override
         public boolean getServiceShow() {
             // Visibility is decided on every call by asking FeatureFlags with this entry's value
             // string, so it can change while the app runs.
             return FeatureFlags.isEnabled(getValue());
         }
     },
    QZone(R.drawable.d7, "QQ空间", "com.tencent.mobileqq",true, "THIRD_QQ_ZONE", "qzone") {
        @Override
        public String getAppID() {
            return "YOUR_QQ_APP_ID";
        }

        @Override
        public boolean getServiceShow() {
            return FeatureFlags.isEnabled(getValue());
        }
    },
    TXWeiBo(R.drawable.dc,"腾讯微博", "com.tencent.wblog",true, "THIRD_TENCENT_WEIBO", "txwb") {
        @Override
        public String getAppID() {
            return "YOUR_QQ_APP_ID";
        }

        @Override
        public boolean getServiceShow() {
            return FeatureFlags.isEnabled(getValue());
        }
    },
    MeiPai(R.drawable.ey, "美拍", "com.meitu.meipaimv",true, "THIRD_MEIPAI", "meipai") {
        @Override
        public String getAppID() {
            return "YOUR_QQ_APP_ID";
        }

        @Override
        public boolean getServiceShow() {
            return FeatureFlags.isEnabled(getValue());
        }
    },
    /**
     * Returns a null app ID, like the default, yet still gates its visibility on FeatureFlags.
     */
    Sina(R.drawable.d8, "新浪微博", "com.sina.weibo",true, "THIRD_SINA_WEIBO", "weibo") {
        @Override
        public String getAppID() {
            return null;
        }

        @Override
        public boolean getServiceShow() {
            return FeatureFlags.isEnabled(getValue());
        }
    },
    WXFriend(R.drawable.dd, "微信好友", "com.tencent.mm",true, "THIRD_WEIXIN_CONVERSATION", "wechat") {
        @Override
        public String getAppID() {
            return "YOUR_WECHAT_APP_ID";
        }

        @Override
        public boolean getServiceShow() {
            return FeatureFlags.isEnabled(getValue());
        }
    },
    WXGroup(R.drawable.de, "朋友圈", "com.tencent.mm",true, "THIRD_WEIXIN_CIRCLE", "wechatcircle") {
        @Override
        public String getAppID() {
            return "YOUR_WECHAT_APP_ID";
        }

        @Override
        public boolean getServiceShow() {
            return FeatureFlags.isEnabled(getValue());
        }
    },
    /**
     * From here on every entry uses the default getServiceShow returning true, so FeatureFlags is
     * never asked with the null value strings several of them carry.
     */
    CopyLink(R.drawable.bt, "复制链接", null,false, null, null),
    OpenLink(R.drawable.bp, "浏览器打开", null,false, null, null),
    SMS(R.drawable.d9,"短信", null,false, "SMS", "sms"),
    Copy(R.drawable.bk, "复制", null,false, null, null),
    Delete(R.drawable.bi, "删除", null,false, null, null),
    Report(R.drawable.bj, "举报", null, false, null, null),
    Other(null, "其他", "",false, "", "")
    ;

    /**
     * Null for Event and Other, so getImageID can return null and callers unboxing it must check
     * first.
     */
    private Integer icon;
    private String title;
    private String pakName;
    private boolean defautCheck;
    private String value;
    private String UT;

    /**
     * defaultCheck is stored in defautCheck and CountValue in value; the constructor runs once per
     * constant when the enum class loads.
     */
    private ShareType(Integer iconID, String title,String pakName, boolean defaultCheck, String CountValue, String UT) {
        this.icon = iconID;
        this.title = title;
        this.pakName = pakName;
        this.defautCheck = defaultCheck;
        this.value = CountValue;
        this.UT = UT;
    }

    public String getPakName() {
        return pakName;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns this so calls can chain; nothing resets the change, so every later getTitle on this
     * constant sees the new title.
     */
    public ShareType setTitle(String title) {
        this.title = title;
        return this;
    }

    public boolean getDefaultCheck(){
        return defautCheck;
    }

    public String getUT(){
        return UT;
    }

    public String getValue(){
        return value;
    }

    public Integer getImageID(){
        return icon;
    }

    /**
     * Default for entries without an override: no app ID.
     */
    public String getAppID(){return null;}

    /**
     * Default shows the entry; overriding entries gate on FeatureFlags instead.
     */
    public boolean getServiceShow() {return true;}
}
