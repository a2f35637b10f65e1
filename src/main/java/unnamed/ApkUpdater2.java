/*
 * Drives an app self-update from an update payload: it offers the update in a dialog, downloads
 * the APK through ApkDownloader, checks its MD5 in the background and then opens the system
 * package installer. obtain() refreshes one shared instance with each payload, and
 * showUpdateDialog() is the entry point; confirming the offer calls startDownload(). Callbacks
 * from DownloadCallback and Md5VerifyTask are turned into numbered messages for one Handler. That
 * handler updates the notification, updates the progress dialog (forced updates only) and installs
 * at the end. The dialog, notification and pending-intent fields are shared mutable state that the
 * handler cases create and reset.
 */
package unnamed;

import com.selrovel.sdk.android.common.MD5Util;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.home.ActionBarTabCategory;
import com.alibaba.android.babylon.push.common.NotificationType;

import java.io.File;

/**
 * 控制版本升级，版本检查、下载更新Apk、MD5校验、更新Apk.
 *
 */
public class ApkUpdater2 {
  private final static String TAG = ApkUpdater2.class.getSimpleName();
  /**
   * Directory path that always ends with a file separator. It is taken once, from the app's
   * external downloads directory, when the instance is built.
   */
  private final String saveDir;
  private Context context;
  private ApkDownloader downloader;
  private String newVersionName = ""; // 新版本名字
  private String updateDesc = ""; // 版本升级描述
  private String downloadUrl = ""; // 下载链接
  /**
   * Passed to downloader.download with the URL and save directory.
   */
  private long apkSize = 0; //apk文件大小
  /**
   * Expected checksum that Md5VerifyTask compares with MD5Util.md5sum of the downloaded file; an
   * empty value makes verification fail.
   */
  private String md5 = ""; //md5
  /**
   * When true, declining the offer kills the process and progress is shown in a modal dialog;
   * otherwise progress appears only in the notification.
   */
  private boolean forceUpdate = false;


  /**
   * 初始化
   */
  private static volatile ApkUpdater2 instance = null;

  /**
   * Double-checked locking on the volatile field builds the instance once, so saveDir comes from
   * the first caller's context. Every call then overwrites context and all update fields from the
   * new payload.
   */
  public static ApkUpdater2 obtain(Context context,PushPayload payload,boolean forceUpdate) {
    if (instance == null) {
      synchronized (ApkUpdater2.class) {
        if (instance == null) {
          instance = new ApkUpdater2(context);
        }
      }
    }
    instance.applyUpdateInfo(context,payload,forceUpdate);
    return instance;
  }

  /**
   * Reads PushPayload fields by fixed position rather than by meaning: imageUrl is the version
   * name, action the description, title the download URL, startTime the APK size in bytes and
   * extra the MD5. UpdateManager.checkUpdate fills a payload with the same mapping.
   */
  private void applyUpdateInfo(Context context,PushPayload payload,boolean forceUpdate){
    this.context = context;
    this.newVersionName = payload.imageUrl;
    this.updateDesc = payload.action;
    this.downloadUrl = payload.title;
    this.apkSize = payload.startTime;
    this.md5 = payload.extra;
    this.forceUpdate = forceUpdate;
  }

  public ApkUpdater2(Context context) {
    String path = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
    // Adding the separator only when it is missing lets saveDir be joined to a file name by plain
    // string concatenation.
    if(path.endsWith(File.separator)){
      this.saveDir = path;
    }else{
      this.saveDir = path + File.separator;
    }
  }

  private void showToast(String message){
    Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
    toast.setGravity(Gravity.CENTER, 0, 0);
    toast.show();
  }

  /**
   * 杀死进程
   */
  private void killProcess() {
    int pid = android.os.Process.myPid();
    android.os.Process.killProcess(pid);
  }

  /**
   * Builds a title-less dialog from a fixed layout. Touches outside never close it; cancallable
   * only controls the back key.
   */
  private Dialog createDialog(boolean cancallable){
    Dialog mDialog = new Dialog(context, R.style.cs);
    mDialog.setCancelable(cancallable);
    mDialog.setCanceledOnTouchOutside(false);
    mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    mDialog.setContentView(R.layout.dy);
    return mDialog;
  }

  /**
   * 更新升级数据UI
   */
  private Dialog dialog = null;
  private String apkPath = "";

  /**
   * Reuses a held dialog if there is one; otherwise it creates one and then disables cancelling,
   * so the user must pick one of the two buttons.
   */
  public void showUpdateDialog() {
    if (dialog == null) {
      dialog = createDialog(true);
      dialog.setCancelable(false);
    }
    try {
      // Stats payload such as oldVersionName=1.0,newVersionName=1.1,userId=42; the userId part is
      // left out when there is no current user id.
      final StringBuffer args = new StringBuffer();
      args.append("oldVersionName=").append(DisplayUtils.getVersionName(context)).append(",");
      args.append("newVersionName=").append(newVersionName);
      String currentUserId = UserSession.getInstance().getUid();
      if (!TextUtils.isEmpty(currentUserId)) {
        args.append(",userId=").append(currentUserId);
      }

      dialog.show();
      StringBuffer content = new StringBuffer();
      content.append(updateDesc);
      ((TextView) dialog.findViewById(R.id.h9)).setText("发现新版本 " + newVersionName);
      ((TextView) dialog.findViewById(R.id.r8)).setText(content);
      Button confirmButton = (Button) dialog.findViewById(R.id.hd);
      Button cancelButton = (Button) dialog.findViewById(R.id.hc);

      if (forceUpdate) {
        cancelButton.setText(R.string.e3);
      } else {
        cancelButton.setText(R.string.e4);
      }

      confirmButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          try {
            // Dismissed before the download starts, because a forced download keeps this same
            // dialog object and showProgressDialog reuses it for progress.
            dialog.dismiss();
              startDownload(ApkUpdater2.this.downloadUrl, forceUpdate);
              StatsTracker.clickButtonWithArgs("update_version_prepare", new String[]{args.toString()});
          } catch (Throwable ex) {
            Logger2.error(TAG, "start download error---", ex);
            showToast("点点虫新版本" + newVersionName + "下载失败");
          }
        }
      });
      cancelButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          try {
            dialog.dismiss();
            // Declining a forced update ends the process; declining an optional one stores the
            // version name under check_update_hold_version_name.
            if (forceUpdate) {
              killProcess();
            } else {
                saveHoldVersionName(ApkUpdater2.this.newVersionName);
            }
            // Clearing the reference makes the next showUpdateDialog build a fresh dialog.
            dialog = null;
          } catch (Throwable t) {
          }
        }
      });

    } catch (Throwable t) {
      Logger2.error(TAG, "show dialog error---", t);
    }
  }

  @TargetApi(Build.VERSION_CODES.GINGERBREAD)
  private void saveHoldVersionName(String newVersionName) {
    // Empty names are ignored, so the stored hold value is never overwritten with an empty string.
    if (!TextUtils.isEmpty(newVersionName)) {
      PreferenceUtils.getInstance().putString2("check_update_hold_version_name", newVersionName);
    }
  }

  /**
   * Turns the held dialog into a progress view: it hides the confirm button and restyles the
   * cancel button. A new dialog is created only when none is held; that dialog can be cancelled
   * with back, and its cancel listener stops the downloader.
   */
  private void showProgressDialog(int progress, String progressDesc) {
    if (dialog == null) {
      dialog = createDialog(false);
      dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
          ApkUpdater2.this.dialog = null;
            if (downloader != null) {
                downloader.cancel();
            }
        }
      });
    }
    dialog.show();
    ((TextView) dialog.findViewById(R.id.h9)).setText("发现新版本 " + newVersionName);
    ((TextView) dialog.findViewById(R.id.r8)).setText(progressDesc);
    dialog.findViewById(R.id.hd).setVisibility(View.GONE);

    ProgressBar mProgressBar = (ProgressBar) dialog.findViewById(R.id.k_);
    mProgressBar.setVisibility(View.VISIBLE);
    // Progress values are percentages, matching the 0 to 100 range computed in
    // DownloadCallback.onProgress.
    mProgressBar.setMax(100);
    mProgressBar.setProgress(progress);

    Button cancelButton = (Button) dialog.findViewById(R.id.hc);

    cancelButton.setBackgroundResource(R.drawable.ag);
    cancelButton.setTextColor(Color.WHITE);
    cancelButton.setText(R.string.e2);
    cancelButton.setTextAppearance(context, android.R.attr.textAppearanceMediumInverse);

    cancelButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Stopping from the progress view cancels the download, removes the notification and then
        // kills the process.
        dialog.dismiss();
          if (downloader != null) {
              downloader.cancel();
          }

          if (notification != null) {
              notification.cancel();
              notification = null;
          }
          killProcess();
        dialog = null;
      }
    });

  }

  /**
   * 更新进度
   *
   * @param progress
   * @param progressDesc
   */
  private void updateProgress(int progress, String progressDesc) {
    // Does nothing once the dialog reference is cleared, so progress messages that arrive later
    // have no effect on the UI.
    if (dialog != null) {
      ((TextView) dialog.findViewById(R.id.r8)).setText(progressDesc);
      ((ProgressBar) dialog.findViewById(R.id.k_)).setProgress(progress);
    }
  }

  /**
   * 关闭升级UI
   */
  private void dismissDialog() {
    if (dialog != null) {
      // Calling cancel() rather than dismiss() also fires any OnCancelListener. For a dialog built
      // by showProgressDialog, that listener also calls downloader.cancel().
      dialog.cancel();
    }
    dialog = null;
  }

  /**
   * 下载Apk文件
   */
  private final Handler handler = new Handler() {
    @SuppressLint("NewApi")
    @Override
    public void handleMessage(Message msg) {
        int msgId = msg.what;
        switch(msgId){
            case 1://start one download
                // The progress dialog starts at 0 only for forced updates; optional updates rely
                // on the notification alone.
                if (forceUpdate) {
                    showProgressDialog(0, "努力加载中...");
                }
                break;
            case 2://download complete
                // Stored before verification, because buildInstallIntent reads apkPath later in
                // case 6.
                apkPath = (String) msg.obj;
                Md5VerifyTask md5VerifyTask = new Md5VerifyTask(apkPath, md5);
                // Above Honeycomb the task is sent to the thread pool explicitly; earlier levels
                // use execute().
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                    md5VerifyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    md5VerifyTask.execute();
                }
                break;
            case 3://download fail
                int errorCode = msg.arg1;
                String errorInfo = (String) msg.obj;

                String tips = "点点虫新版本" + newVersionName + "下载失败";
                String msgContent = errorInfo + ", " + tips;

                showToast(msgContent);
                // falls through to clean up like a cancel
            case 4://download cancel
                // Failure and cancel both remove the notification and drop the pending intent. The
                // dialog is closed only for forced updates, because only those show it during a
                // download.
                if(notification != null)
                    notification.cancel();
                if (forceUpdate) {
                    dismissDialog();
                }
                notification = null;
                pendingIntent = null;
                break;
            case 5://download one package progress
                // Example: 512000 of 2048000 bytes arrives as progress 25 and is shown as
                // 500KB/2000KB.
                DownloadProgress downloadProgress = (DownloadProgress) msg.obj;
                StringBuilder content = new StringBuilder();
                content.append(downloadProgress.downloadedKb)
                        .append("KB/")
                        .append(downloadProgress.totalKb)
                        .append("KB");
                String displayedContent = content.toString();
                if(notification != null)
                    notification.showProgress(context, notificationTitle, displayedContent, downloadProgress.progress, pendingIntent);

                if (forceUpdate) {
                    updateProgress(downloadProgress.progress, displayedContent);
                }
                break;
            case 6://download finished
                if(notification != null){
                    // This local pending intent hides the field of the same name. It wraps the
                    // install intent, so tapping the finished notification installs the APK. It
                    // uses the request code from startDownload with FLAG_UPDATE_CURRENT.
                    PendingIntent pendingIntent = PendingIntent.getActivity(context, NotificationType.CHECK_UPDATE_NOTIFICATION_ID,
                            buildInstallIntent(),
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    notification.showFinished(context, notificationTitle, "新版本" + newVersionName + "下载完成，点击安装", pendingIntent);
                }
                if (forceUpdate && dialog != null && dialog.isShowing()) {
                    dismissDialog();
                }
                // Starts the installer at once, in addition to setting the notification's tap
                // action.
                installApk();

                notification = null;
                pendingIntent = null;
                break;
            default:
                super.handleMessage(msg);
                break;
        }

    }
  };


  private void installApk() {
    context.startActivity(buildInstallIntent());
  }

  /**
   * Points ACTION_VIEW at the downloaded file with the APK MIME type; apkPath must already have
   * been set by message 2.
   */
  private Intent buildInstallIntent(){
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setDataAndType(Uri.fromFile(new File(apkPath)),
            "application/vnd.android.package-archive");
    return intent;
  }

  /**
   * Notification state set up in startDownload and cleared by the handler's failure, cancel and
   * finish cases and by the stop button in the progress view.
   */
  private PendingIntent pendingIntent = null;
  private String notificationTitle = "";
  private UpdateNotification notification = null;

    /**
   * 开始下载
   */
  public void startDownload(String mDownloadUrl, boolean forceUpdate) {
    // Optional updates drop the offer dialog, so their progress shows only in the notification;
    // forced updates keep it for showProgressDialog to reuse.
    if (!forceUpdate) {
      dialog = null;
    }

    // 绑定到通知栏 启动当前活动
    Intent intent;
    // Logged-in users open the app's main-tab action on the MINE category; otherwise the
    // notification opens the package's launcher activity.
    if(UserSession.getInstance().isLoggedIn()){
        intent = new Intent("com.alibaba.android.selrovel.newmaintab");
        intent.putExtra("menu_category", ActionBarTabCategory.MINE.getId());
    }else{
        intent = new Intent();
        intent.setPackage(context.getPackageName());
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
    }

    // Tapping the ongoing notification opens this intent until case 6 replaces it with the install
    // intent.
    pendingIntent = PendingIntent.getActivity(context, NotificationType.CHECK_UPDATE_NOTIFICATION_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    notificationTitle = "发现新版本 " + newVersionName;

    if(notification == null){
      notification = new UpdateNotification(context);
    }

    if(downloader == null){
      downloader = new ApkDownloader(context);
    }

    // A new listener is set on every call, while the downloader and notification objects are kept
    // and reused across calls.
    downloader.setListener(new DownloadCallback());
    downloader.download(mDownloadUrl, saveDir, apkSize);
    // Message 1 is queued only after download() has been called.
    handler.sendEmptyMessage(1);
  }

  /**
   * handler.
   */
  class DownloadCallback implements Downloader.DownloadCallback {
    @Override
    public void onError(int errorCode, String errorInfo) {
      Message msg = handler.obtainMessage(3);
      msg.arg1 = errorCode;
      msg.obj = errorInfo;
      handler.sendMessage(msg);
    }

    @Override
    public void onComplete(String localApkFilePath) {
      Message msg = handler.obtainMessage(2);
      msg.obj = localApkFilePath;
      handler.sendMessage(msg);
    }

    @Override
    public void onProgress(long currentSize, long totalSize) {
      // Drops reports that cannot give a 0 to 100 percentage: a zero total, a negative count, or
      // more bytes than the total.
      if (totalSize < currentSize || currentSize < 0 || totalSize == 0) {
        return;
      }

      // Multiplying before dividing keeps integer precision: 300 of 1200 bytes gives 30000 / 1200
      // = 25.
      int progress = (int) (currentSize * 100 / totalSize);
      postProgress(progress, currentSize, totalSize);
    }
  }

  /**
   * Sizes are reduced to whole kilobytes by integer division, so 1023 bytes shows as 0KB.
   */
  private void postProgress(int progress, long currentBytes, long totalBytes) {
    Message msg = handler.obtainMessage(5);
    DownloadProgress downloadProgress = new DownloadProgress();
    downloadProgress.downloadedKb = currentBytes / 1024;
    downloadProgress.totalKb = totalBytes / 1024;
    downloadProgress.progress = progress;
    msg.obj = downloadProgress;
    handler.sendMessage(msg);
  }

  static final class DownloadProgress {
    long downloadedKb;
    long totalKb;
    int progress;

    /**
     * Private, yet still callable from postProgress because the class is nested in ApkUpdater2.
     */
    private DownloadProgress() {}
  }

  /**
   * MD5校验任务.
     */
  class Md5VerifyTask extends AsyncTask<String, Void, Boolean>{
    /**
     * Holds the downloaded file path and the expected checksum passed in; this md5 field hides the
     * outer class's md5.
     */
    String filePath;
    String md5;
    public Md5VerifyTask(String filePath, String md5) {
        this.filePath = filePath;
        this.md5 = md5;
    }

    @Override
    protected Boolean doInBackground(String... params) {
      // The varargs parameters are ignored; verify works only from the fields set in the
      // constructor.
      return verify(params);
    }

    protected Boolean verify(String... params){
        boolean result;
        // An empty path or an empty expected checksum counts as a failure without reading the
        // file.
        if(TextUtils.isEmpty(filePath) || TextUtils.isEmpty(md5)){
            result = false;
        }else{
            //查询文件MD5值
            result = true;
            String actuallyMd5 = MD5Util.md5sum(filePath);
            // If the computed checksum is empty or differs, the downloaded file is deleted before
            // failure is reported.
            if(TextUtils.isEmpty(actuallyMd5) || !actuallyMd5.equals(md5)){
                //delete file
                new File(filePath).delete();

                result = false;
            }
        }

        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
      handleResult(result);
    }

    /**
     * Success posts code 6, which installs the APK. Failure posts code 3 with error code -15 and a
     * message, so it takes the same path as a download failure: a toast and removal of the
     * notification.
     */
    protected void handleResult(Boolean result) {
      super.onPostExecute(result);
        if(result){
            handler.sendEmptyMessage(6);
        }else{
            Message msg = handler.obtainMessage(3);
            msg.arg1 = -15;//code for md5 error
            msg.obj = "MD5校验失败";
            msg.sendToTarget();
        }

    }
  }


}
