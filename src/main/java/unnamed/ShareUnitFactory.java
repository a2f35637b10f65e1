/*
 * Builds the ShareUnitInfo descriptor for each share target, one method per target. Every method
 * returns a new object marked default-checked, with a drawable icon, a title read from the
 * context's resources, the target package name, a payload string and a tracking tag. The share
 * actions pass these descriptors to the ShareUnit constructor, and ShareItemAdapter reads the
 * title and icon from them to draw each row.
 */
package unnamed;

import android.content.Context;

import com.alibaba.android.babylon.R;

/**
 * 各个不同的shareUnit
 */
public class ShareUnitFactory {

    private Context context;

    /**
     * The context is kept only to resolve title strings, so each method reads the resources at
     * call time.
     */
    public ShareUnitFactory(Context context) {
        this.context = context;
    }

    /**
     * Used by QZoneBundleShareAction and WechatBundleShareAction. It shares its package name with
     * weixinCircle and differs only in payload, icon, title and tracking tag.
     */
    public ShareUnitInfo weixinFriend() {
        ShareUnitInfo shareUnit = new ShareUnitInfo();
        shareUnit.setDefaultChecked(true);
        shareUnit.setIcon(R.drawable.dd);
        shareUnit.setTitle(context.getResources().getString(R.string.a3s));
        shareUnit.setPackageName("com.tencent.mm");
        shareUnit.setPayload("THIRD_WEIXIN_CONVERSATION");
        shareUnit.setTrackingTag("wechat");
        return shareUnit;
    }

    /**
     * Returned for both timeline-sharing actions, QqBundleShareAction and SinaBundleShareAction.
     */
    public ShareUnitInfo weixinCircle() {
        ShareUnitInfo shareUnit = new ShareUnitInfo();
        shareUnit.setDefaultChecked(true);
        shareUnit.setIcon(R.drawable.de);
        shareUnit.setTitle(context.getResources().getString(R.string.a3t));
        shareUnit.setPackageName("com.tencent.mm");
        shareUnit.setPayload("THIRD_WEIXIN_CIRCLE");
        shareUnit.setTrackingTag("wechatcircle");
        return shareUnit;
    }

    /**
     * Uses the same package as qqZone; only the payload, icon, title and tracking tag tell the two
     * apart.
     */
    public ShareUnitInfo qqFriend() {
        ShareUnitInfo shareUnit = new ShareUnitInfo();
        shareUnit.setDefaultChecked(true);
        shareUnit.setIcon(R.drawable.d6);
        shareUnit.setTitle(context.getResources().getString(R.string.a3l));
        shareUnit.setPackageName("com.tencent.mobileqq");
        shareUnit.setPayload("THIRD_QQ_CONVERSATION");
        shareUnit.setTrackingTag("qq");
        return shareUnit;
    }

    public ShareUnitInfo meipai() {
        ShareUnitInfo shareUnit = new ShareUnitInfo();
        shareUnit.setDefaultChecked(true);
        shareUnit.setIcon(R.drawable.ey);
        shareUnit.setTitle(context.getResources().getString(R.string.br));
        shareUnit.setPackageName("com.meitu.meipaimv");
        shareUnit.setPayload("THIRD_MEIPAI");
        shareUnit.setTrackingTag("meipai");
        return shareUnit;
    }

    public ShareUnitInfo qqZone() {
        ShareUnitInfo shareUnit = new ShareUnitInfo();
        shareUnit.setDefaultChecked(true);
        shareUnit.setIcon(R.drawable.d7);
        shareUnit.setTitle(context.getResources().getString(R.string.a3m));
        shareUnit.setPackageName("com.tencent.mobileqq");
        shareUnit.setPayload("THIRD_QQ_ZONE");
        shareUnit.setTrackingTag("qzone");
        return shareUnit;
    }

    /**
     * BitmapShareAction, LinkShareAction and WeiboShareAction all take this descriptor as their
     * unit info.
     */
    public ShareUnitInfo sinaWeibo() {
        ShareUnitInfo shareUnit = new ShareUnitInfo();
        shareUnit.setDefaultChecked(true);
        shareUnit.setIcon(R.drawable.d8);
        shareUnit.setTitle(context.getResources().getString(R.string.a3o));
        shareUnit.setPackageName("com.sina.weibo");
        shareUnit.setPayload("THIRD_SINA_WEIBO");
        shareUnit.setTrackingTag("weibo");
        return shareUnit;
    }

    /**
     * This and the three methods after it all carry the app's own package name, so the payload is
     * what separates them.
     */
    public ShareUnitInfo babylonFriend() {
        ShareUnitInfo shareUnit = new ShareUnitInfo();
        shareUnit.setDefaultChecked(true);
        shareUnit.setIcon(R.drawable.a47);
        shareUnit.setTitle(context.getResources().getString(R.string.a3d));
        shareUnit.setPackageName("com.alibaba.android.babylon");
        shareUnit.setPayload("CONVERSATION");
        shareUnit.setTrackingTag("lwfriend");
        return shareUnit;
    }

    public ShareUnitInfo babylonPost() {
        ShareUnitInfo shareUnit = new ShareUnitInfo();
        shareUnit.setDefaultChecked(true);
        shareUnit.setIcon(R.drawable.da);
        shareUnit.setTitle(context.getResources().getString(R.string.a3a));
        shareUnit.setPackageName("com.alibaba.android.babylon");
        shareUnit.setPayload("POST");
        shareUnit.setTrackingTag("dynamic");
        return shareUnit;
    }

    public ShareUnitInfo dingdingOpenInBrowser() {
        ShareUnitInfo shareUnit = new ShareUnitInfo();
        shareUnit.setDefaultChecked(true);
        shareUnit.setIcon(R.drawable.a4a);
        shareUnit.setTitle(context.getResources().getString(R.string.a3i));
        shareUnit.setPackageName("com.alibaba.android.babylon");
        shareUnit.setPayload("DINGDING_OPENINBROWSER");
        shareUnit.setTrackingTag("dingding_openInBrowser");
        return shareUnit;
    }

    /**
     * Each call builds a new object, so a caller can change the returned descriptor without
     * affecting units made elsewhere.
     */
    public ShareUnitInfo dingdingCopyLink() {
        ShareUnitInfo shareUnit = new ShareUnitInfo();
        shareUnit.setDefaultChecked(true);
        shareUnit.setIcon(R.drawable.d_);
        shareUnit.setTitle(context.getResources().getString(R.string.a36));
        shareUnit.setPackageName("com.alibaba.android.babylon");
        shareUnit.setPayload("DINGDING_COPYLINK");
        shareUnit.setTrackingTag("dingding_copylink");
        return shareUnit;
    }
}
