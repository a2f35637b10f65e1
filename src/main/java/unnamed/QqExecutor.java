/*
 * Shares to QQ and Qzone through one Tencent SDK instance, created per executor from the
 * configured app id. Each share method fills a Bundle with the string keys the SDK reads and adds
 * the host app's label from the package manager. It sets a req_type value and passes the bundle
 * and the caller's IUiListener to shareToQQ or shareToQzone. The outcome is reported to that
 * listener. The Activity given at construction is used for every call.
 */
package unnamed;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;

/**
 * QQ 分享 执行器
 */
public class QqExecutor {
    private Activity activity;
    private Tencent tencent;

    public QqExecutor(Activity activity, AppConfigProvider constants) {
        this.activity = activity;
        tencent = Tencent.createInstance(constants.getQqAppId(), this.activity);

    }

    public void shareImageToQq(String filePath, IUiListener qqShareListener) {
        Bundle params = new Bundle();
        // The image share sends a local file path instead of web URLs, and uses a different
        // req_type from the link shares below.
        params.putString("imageLocalUrl", filePath);
        params.putString("appName", getAppName());
        params.putInt("req_type", 5);
        tencent.shareToQQ(activity, params, qqShareListener);
    }

    public void shareToQq(String title, String desc, String defaultUrl,
                          String iconUrl, IUiListener qqShareListener) {
        final Bundle params = new Bundle();
        params.putString("title", title);
        params.putString("summary", desc);
        params.putString("targetUrl", defaultUrl);
        params.putString("imageUrl", iconUrl);
        params.putString("appName", getAppName());
        params.putInt("req_type", 1);
        tencent.shareToQQ(activity, params, qqShareListener);
    }

    public void shareToQzone(String title, String desc, String defaultUrl,
                             String iconUrl, IUiListener qqShareListener) {
        final Bundle params = new Bundle();
        params.putString("title", title);
        params.putString("summary", desc);
        params.putString("targetUrl", defaultUrl);
        // Qzone takes images as a string list under imageUrl, while the QQ link share uses a
        // single string. With a null icon the key is left out.
        if (iconUrl != null) {
            final ArrayList<String> imgUrls = new ArrayList<String>();
            imgUrls.add(iconUrl);
            params.putStringArrayList("imageUrl", imgUrls);
        }
        params.putString("appName", getAppName());
        params.putInt("req_type", 1);
        tencent.shareToQzone(activity, params, qqShareListener);
    }

    /**
     * Looks up the ApplicationInfo of the activity's own package and returns its label, cast to
     * String.
     */
    private String getAppName() {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = activity.getApplicationContext()
                    .getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(
                    activity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            applicationInfo = null;
        }
        String applicationName = (String) packageManager
                .getApplicationLabel(applicationInfo);
        return applicationName;
    }
}
