/*
 * Keeps a web-app bundle shipped as the asset H5App.zip unpacked under the app's private files
 * directory, and drives remote updates of it. needUnzip decides whether extraction is due, and
 * unzipAssets extracts into files/html5 and records that path in preferences under
 * "html5_root_dir". checkUpdate needs that recorded root and its version.config file. It sets the
 * shared UpdateManager2 state to 1 and queries the server on the async pool. When a newer version
 * exists, it hands the server's JSON to UpdateManager2.startUpdate. The parse helpers turn the
 * local version.config into its overall version, per-app versions and a map of listed files.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.UpdateCallbacks.UpdateListener;
import unnamed.VersionCheckTask.VersionCheckCallback;

public class H5Updater {

	/**
	 * One file entry from version.config, tagged with the name of the web app that lists it.
	 */
	public static class H5FileInfo {
		public String md5;
		public String name;
		public String path;
	}

	/** 判断是否需要重新解压缩h5打包文件 */
	public static boolean needUnzip(Context context) {

		// Starts false and becomes true on a changed or first-seen version, on a missing root, or
		// when package info cannot be read.
		boolean result = false;
		try {
			PackageManager manager = context.getPackageManager();
			String newVersion = manager.getPackageInfo(
					context.getPackageName(), 0).versionName;
			// Empty on first run, because the preference defaults to "".
			String version = getSavedApkVersion(context);
			// Any change of the version name, case ignored, counts as an upgrade.
			if (TextUtils.isEmpty(version)
					|| !newVersion.equalsIgnoreCase(version)) {
				// apk发生升级需要解压缩
				result = true;
				// 记录当前apk版本号
				saveApkVersion(newVersion);
			} else {
				// 如果根目录为空需要解压缩apk
				String rootDir = getRootDir();
				// The root is empty after a failed extraction because unzipAssets removes the key,
				// so the next launch retries even though the version was already saved.
				if (TextUtils.isEmpty(rootDir)) {
					result = true;
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			// 取不到包信息时按需要解压缩处理
			result = true;
		}

		Logger2.infoOrFile("Html5Tag", "Need "
				+ (result ? "" : "not ") + "unzip !", true);

		return result;
	}

	private static String getSavedApkVersion(Context ctx) {
		return PreferenceUtils.getInstance().getStringWithDefault("apk_version",
				"");
	}

	private static void saveApkVersion(String version) {
		SharedPreferences.Editor editor = PreferenceUtils.getInstance()
				.getPreferences().edit().putString("apk_version", version);
		// apply exists from API 9 (GINGERBREAD) and writes to disk asynchronously; older devices
		// fall back to the synchronous commit.
		if (DisplayUtils.isSdkAtLeast(Build.VERSION_CODES.GINGERBREAD))
			editor.apply();
		else
			editor.commit();
	}

	/** 解压打到assets目录下的压缩h5文件到sd卡 */
	public static String unzipAssets(Context context) {
		// Returns the extracted root path, or null when the files dir is missing, space is short,
		// extraction fails or any exception is thrown.
		InputStream is = null;
		String rootDir = null;
		boolean success = false; // 标记操作是否成功
		try {
			is = context.getAssets().open("H5App.zip");
			// If getFilesDir is null, rootDir stays null and nothing is extracted or saved.
			if (context.getFilesDir() != null) {
				String basePath = context.getFilesDir().getAbsolutePath();

				File dir = new File(basePath, "html5");
				if (!dir.exists()) {
					dir.mkdir();
				}
				rootDir = dir.getAbsolutePath();
			}

			if (!TextUtils.isEmpty(rootDir)) {
				// 确保磁盘有足够空间时执行解压操作
				StatFs statfs = null;
				// 磁盘剩余可用空间
				long remindSpace = 0;
				try {
					statfs = new StatFs(rootDir);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (null != statfs) {
					// The long cast comes before the multiply so large volumes do not overflow
					// int: 1,000,000 blocks of 4096 bytes is 4,096,000,000, beyond the int
					// maximum.
					remindSpace = (long) statfs.getAvailableBlocks()
							* statfs.getBlockSize();
				}

				// The limit is 10 MiB (10,485,760 bytes); if StatFs could not be built,
				// remindSpace stays 0 and extraction is skipped.
				if (remindSpace > 10 * 1024 * 1024) {
					success = extractZip(context, is, rootDir);
					if (!success) {
						// 删除根目录，防止解压团一半存在空文件夹
						deleteRecursively(new File(rootDir));
						PreferenceUtils.getInstance().remove2("html5_root_dir");
						rootDir = null;
					}
				} else {
					// 空间不足
					rootDir = null;
				}
				// saveRootDir ignores null, so on failure or low space nothing is written here.
				saveRootDir(rootDir);
			}
		} catch (Exception e) {
			rootDir = null;
			Logger2.errorOrFile("Html5Tag",
					"Unzip file exception " + e.getMessage(), true);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}

		return rootDir;
	}

	/** 解压输入流到指定目录，返回是否解压缩成功 */
	private static boolean extractZip(Context context, InputStream is,
			String rootDir) {
		// Streams entries in archive order and returns true only if every entry was written and
		// both streams closed without error.
		ZipInputStream inZip = null;
		BufferedOutputStream dest = null;
		boolean success = false;
		try {
			inZip = new ZipInputStream(new BufferedInputStream(is));
			ZipEntry zipEntry;
			String szName = "";
			int BUFFER = 4096;
			while ((zipEntry = inZip.getNextEntry()) != null) {
				byte data[] = new byte[BUFFER];
				szName = zipEntry.getName();

				// Entries with empty names or names starting with "../" are skipped.
				if (TextUtils.isEmpty(szName) || szName.startsWith("../"))
					continue;

				File newFile = new File(rootDir, szName);
				// Directory entries are not created themselves; each file creates its parent
				// directories below.
				if (zipEntry.isDirectory()) {
					continue;
				} else { // 如果是文件

					File newFileDir = new File(newFile.getParent());
					if (!newFileDir.exists())
						newFileDir.mkdirs();

					if (!newFile.exists()) {
						newFile.createNewFile();
					}

					// FileOutputStream truncates an existing file, so re-extraction overwrites old
					// content.
					FileOutputStream fos = new FileOutputStream(newFile);
					dest = new BufferedOutputStream(fos, BUFFER);
					int count;
					// read returns -1 at the end of the current entry, which ends this file's copy
					// loop.
					while ((count = inZip.read(data, 0, BUFFER)) > 0) {
						dest.write(data, 0, count);
					}

					dest.flush();
					dest.close();
				}
			}

			success = true;
		} catch (Exception ex) {
			success = false;
		} finally {
			try {
				if (dest != null)
					dest.close();
				if (inZip != null)
					inZip.close();
			} catch (IOException e) {
				// A failed close also counts as a failed extraction.
				success = false;
			}
		}

		return success;
	}

	/**
	 * Returns "" when no root has been recorded.
	 */
	public static String getRootDir() {
		return PreferenceUtils.getInstance().getStringWithDefault("html5_root_dir", "");
	}

	/**
	 * This file sets the shared state to 1 while checking, 2 when no newer version exists, and 3
	 * on error; UpdateManager2 also stores states reported by its task.
	 */
	public static int getUpdateState() {
		return UpdateManager2.getInstance().getState();
	}

	/**
	 * 开始检查更新<br>
	 * 本地版本配置文件存在时向服务器检查新版本，有新版本则根据远程配置进行更新
	 * 
	 * @param listener
	 *            更新流程回调
	 */
	public static void checkUpdate(final Context context,
			final UpdateListener listener) {
		final String rootDir = getRootDir();

		final File configFile = new File(rootDir,
				"version.config");

		// Error -7 is reported both when no root is recorded and when version.config is absent.
		if (TextUtils.isEmpty(rootDir) || !configFile.exists()) {
			// 配置文件不存在
			if (listener != null)
				listener.onError(-7,
						"Local config file is not existed");

			Logger2.errorOrFile("Html5Tag",
					"Update error " + "Local config file is not existed", true);
			// 更新时发生错误
			UpdateManager2.getInstance().setState(3);
		} else {
			// 配置文件存在，向服务器检查版本
			UpdateManager2.getInstance().setState(1);

			// The request runs on a pool thread, so both callbacks, and thus the listener, are
			// invoked off the caller's thread.
			requestVersionConfig("https://api.h5update.example/v1/internal/webapp/version_config/get",
					new VersionCheckCallback() {
						@Override
						public void onResult(boolean hasNewVersion, String json) {
							if (hasNewVersion) {
								// The root is read again when the result arrives rather than
								// reusing the captured value.
								applyVersionConfig(context, json, getRootDir(),
										listener);
							} else {
								if (listener != null)
									listener.onState(2);
								UpdateManager2.getInstance().setState(
										2);
							}
						}

						@Override
						public void onError(int errCode, String errMsg) {
							if (listener != null)
								listener.onError(errCode, errMsg);
							Logger2.errorOrFile(
									"Html5Tag",
									"Update error " + errMsg, true);
							// 更新时发生错误
							UpdateManager2.getInstance().setState(
									3);
						}

					});
		}
	}

	/** 保存html5web包根目录到shared preference中 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	static void saveRootDir(String rootDir) {
		// Empty or null values are ignored; a failed extraction clears the stored path itself.
		if (!TextUtils.isEmpty(rootDir)) {
			SharedPreferences.Editor editor = PreferenceUtils.getInstance()
					.getPreferences().edit()
					.putString("html5_root_dir", rootDir);
			if (DisplayUtils.isSdkAtLeast(Build.VERSION_CODES.GINGERBREAD))
				editor.apply();
			else
				editor.commit();
		}
	}

	/** 发起版本比对更新事件 */
	static void requestVersionConfig(String url, VersionCheckCallback callback) {
		// The task is queued and this method returns at once; results arrive through the callback.
		ThreadPools.getAsyncPool().execute(new VersionCheckTask(url, callback));
	}

	/**
	 * 根据远程下拉下来的配置信息应用到本地
	 * 
	 * @param jsonConfig
	 *            远程配置内容
	 */
	static void applyVersionConfig(final Context ctx, final String jsonConfig,
			final String rootDir, final UpdateListener listener) {
		// Guards against a root cleared since the check or an empty response with the same -7
		// error as checkUpdate.
		if (TextUtils.isEmpty(rootDir) || TextUtils.isEmpty(jsonConfig)) {
			// 配置文件不存在
			if (listener != null)
				listener.onError(-7,
						"Local config file is not existed");

			Logger2.errorOrFile("Html5Tag",
					"Update error " + "Local config file is not existed", true);
			// 更新时发生错误
			UpdateManager2.getInstance().setState(3);
		} else {
			// 更新
			UpdateManager2.getInstance().startUpdate(ctx, jsonConfig, rootDir,
					listener);
		}
	}

	/** 读取版本配置文件内容 */
	static JSONObject readVersionConfig() {
		// Returns null when no root is recorded, the file cannot be read, or its text is not valid
		// JSON.
		JSONObject objConf = null;
		String rootDir = getRootDir();
		if (!TextUtils.isEmpty(rootDir)) {
			StringBuilder versionBuilder = new StringBuilder();
			BufferedReader bf = null;
			try {
				bf = new BufferedReader(new InputStreamReader(
						new FileInputStream(new File(rootDir,
								"version.config"))));
				String temp = null;
				// Lines are joined without separators, which still parses as JSON.
				while ((temp = bf.readLine()) != null) {
					versionBuilder.append(temp);
				}
				objConf = new JSONObject(versionBuilder.toString());
			} catch (final IOException e) {
			} catch (final JSONException e) {
			} finally {
				try {
					if (bf != null)
						bf.close();
				} catch (final IOException e) {
					e.printStackTrace();
				}
			}
		}
		return objConf;
	}

	/** 解析json文件重所有文件列表 */
	static HashMap<String, H5FileInfo> parseFileInfoMap(JSONObject objConf) {
		// Keys are app name plus separator plus path, e.g. app "shop" and path "js/a.js" give
		// "shop/js/a.js"; a duplicate key keeps the last entry.
		HashMap<String, H5FileInfo> fileInfoMap = new HashMap<String, H5FileInfo>();
		if (objConf != null) {
			try {
				// getJSONObject and getJSONArray throw on a missing key, and the catch then
				// returns the entries collected so far.
				JSONObject config = objConf.getJSONObject("config");
				if (config != null) {
					JSONArray webApps = config.getJSONArray("webapps");
					if (webApps != null) {
						for (int i = 0; i < webApps.length(); i++) {
							JSONObject webAppInfo = (JSONObject) webApps.get(i);
							JSONArray files = webAppInfo.getJSONArray("files");
							for (int j = 0; j < files.length(); j++) {
								JSONObject fileInfo = (JSONObject) files.get(j);
								H5FileInfo h5FileInfo = new H5FileInfo();
								h5FileInfo.md5 = fileInfo.getString("md5");
								h5FileInfo.name = webAppInfo.getString("name");
								h5FileInfo.path = fileInfo.getString("path");
								String key = h5FileInfo.name + File.separator
										+ h5FileInfo.path;
								fileInfoMap.put(key, h5FileInfo);
							}
						}
					}
				}
			} catch (JSONException e) {
			}
		}

		return fileInfoMap;
	}

	/** 解析json内容拿到当前配置文件的版本号 */
	static String parseCurVersion(JSONObject objConf) {
		// Null when objConf is null or "config" or "version" is missing.
		String curVersion = null;
		if (objConf != null) {
			try {
				JSONObject config = objConf.getJSONObject("config");
				if (config != null) {
					curVersion = config.getString("version");
				}
			} catch (JSONException e) {
			}
		}

		return curVersion;
	}

	/** 解析json内容拿到指定web app的版本号 */
	static String parseWebAppVersion(JSONObject objConf, String h5App) {
		// The first app whose name matches wins; the result is null if none match or a key is
		// missing.
		String version = null;
		if (objConf != null) {
			try {
				JSONObject config = objConf.getJSONObject("config");
				if (config != null) {
					JSONArray webApps = config.getJSONArray("webapps");
					if (webApps != null) {
						for (int i = 0; i < webApps.length(); i++) {
							String name = ((JSONObject) webApps.get(i))
									.getString("name");
							if (!TextUtils.isEmpty(name) && name.equals(h5App)) {
								version = ((JSONObject) webApps.get(i))
										.getString("version");
								break;
							}
						}
					}
				}
			} catch (JSONException e) {
			}
		}
		return version;
	}

	/**
	 * 删除指定目录
	 * */
	private static boolean deleteRecursively(final File dir) {
		// Deletes children depth-first and stops at the first failure, returning false and leaving
		// the rest in place.
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteRecursively(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		return dir.delete();
	}

}
