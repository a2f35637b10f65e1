/*
 * Base for share units that keep a Context and rewrite the share link with a tracking parameter.
 * buildShareUrl returns an empty string when there is no content or link. It appends the lwfrom
 * parameter only when the extension's share_key_name, the share key and the unit info's tracking
 * tag are all non-empty; otherwise it returns the link unchanged. getExtra reads one extension
 * value with null checks.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

/**
 * 分享单元基类，为分享链接追加来源参数
 */
public abstract class AbstractShareUnit extends ShareUnit {

    protected Context context;

    public AbstractShareUnit(Context activity, ShareUnitInfo shareUnitInfo) {
        super(shareUnitInfo);
        context = activity;
    }

    protected String buildShareUrl(ShareContent shareInfo) {
        String shareUrl;
        if (shareInfo == null || TextUtils.isEmpty(shareInfo.getLinkUrl())) {
            shareUrl = "";
        } else {
            String share_key = null;
            String share_key_name = null;
            if (shareInfo.getExtension() != null) {
                share_key_name = shareInfo.getExtension().get("share_key_name");
            }
            share_key = shareInfo.getShareKey();
            if (!TextUtils.isEmpty(share_key_name) && !TextUtils.isEmpty(share_key)) {
                if (getShareUnitInfo() != null && !TextUtils.isEmpty(getShareUnitInfo().getTrackingTag())) {
                    StringBuffer buffer = new StringBuffer();
                    buffer.append(shareInfo.getLinkUrl());
                    // Example: link "L", uid 7, tracking tag "T", share_key_name "k" and key "9"
                    // give "L&lwfrom=UID7_T_k9".
                    buffer.append("&").append("lwfrom=")
                            .append("UID").append(UserSession.getInstance().getUid()).append("_").append(getShareUnitInfo().getTrackingTag()).append("_");
                    buffer.append(share_key_name).append(share_key);
                    shareUrl = buffer.toString();
                } else {
                    shareUrl = shareInfo.getLinkUrl();
                }
            } else {
                shareUrl = shareInfo.getLinkUrl();
            }
        }
        return shareUrl;
    }

    public String getExtra(String key, ShareContent shareContent) {
        // Returns null when the content or its extension map is missing, or when the key has no
        // entry.
        return shareContent != null && shareContent.getExtension() != null ? shareContent.getExtension().get(key) : null;
    }
}
