/*
 * Opens a web app file stored under the root directory given by H5Updater, in a view chosen by the
 * link-safety level. open refuses names and paths that resolve outside that root or outside the
 * app's folder. An existing file is loaded with the network type and param appended as a query; a
 * missing one loads an update page that carries name, path and param. run always returns true.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.android.babylon.biz.web.CommonWebViewActivity;
import com.alibaba.android.babylon.biz.web.WhiteLinkLoadActivity;

import java.io.File;
import java.io.IOException;

public class WebAppCommand extends BaseAction {

	private String appName;
	private String filePath;
	private String param;
	private boolean showTabBar, showMenu;
	/**
	 * Not reassigned in this class, so openUrl takes its first branch.
	 */
	private String linkSafety = "safe";

	public WebAppCommand(Bundle args, CommandListener listner) {
		super("", listner);
		appName = args.getString("name");
		filePath = args.getString("path");
		param = args.getString("param");
		showTabBar = args.getBoolean("showtabbar");
		showMenu = args.getBoolean("showmenu");
	}

	@Override
	public boolean run(Activity activity) {
		return true;
	}

	@Override
	public void open(Activity activity) {
		if (!TextUtils.isEmpty(appName) && !TextUtils.isEmpty(filePath)) {
			File rootDir = new File(H5Updater.getRootDir(), "");
			File appDir = new File(rootDir, appName);
			File file = new File(H5Updater.getRootDir(), appName + File.separator + filePath);
			// Canonical paths resolve ".." and links, so an appName or filePath such as "../x"
			// that escapes the folder is refused and nothing opens.
			if (!isWithin(rootDir, appDir) || !isWithin(appDir, file)) {
				return;
			}
			if (file.exists()) {
				String url = Uri.fromFile(file).toString();
				url += "?app_net=" + NetworkUtils3.getNetworkTypeName(activity);
				if (!TextUtils.isEmpty(param)) {
					url += "&" + param;
				}
				openUrl(activity, url);
			} else {
				File updateApp = new File(H5Updater.getRootDir(), "app.update" + File.separator + "index.html");
				String url = Uri.fromFile(updateApp).toString();
				url += ("?name=" + appName + "&path=" + filePath + "&param=" + param);
				openUrl(activity, url);
			}
		}
	}

	private static boolean isWithin(File base, File file) {
		try {
			String basePath = base.getCanonicalPath();
			String target = file.getCanonicalPath();
			// The appended separator stops a sibling such as "app2" from passing as inside "app".
			// The base itself also fails, and an IOException counts as outside.
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	private void openUrl(Activity activity, String url) {
		if (!TextUtils.isEmpty(linkSafety) && (linkSafety.equals("safe") || linkSafety.equals("normal"))) {
			WhiteLinkLoadActivity.startWithSafeLevel(activity, url, linkSafety, showTabBar, showMenu);
		} else if (!TextUtils.isEmpty(linkSafety) && (linkSafety.equals("danger") || linkSafety.equals("harm"))) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			activity.startActivity(intent);
		} else {
			CommonWebViewActivity.startWithOptions(activity, url, null, showTabBar, showMenu);
		}
	}
}
