/*
 * Shows an available update's name and description, downloads its APK on request and hands the
 * file to the package installer. Intent extras supply the name, description and URL. The file is
 * saved under a fixed name in the app's external downloads directory. The download listener only
 * posts numbered messages, so every view update happens in the handler, which drives the button,
 * the progress bar and the error toasts. The button's final label decides what a later tap does:
 * open the installer again or retry the download.
 */
package com.alibaba.android.babylon.biz.upgrade;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.common.file.FileDownloaderTask;
import com.selrovel.sdk.android.spi.http.HttpClientFactory;

import java.io.File;

public class NewVersionActivity extends Activity {
    private TextView versionTitle;
    private TextView versionDescription;
    private Button actionButton;
    private ProgressBar progressBar;
    private TextView progressText;

    private String versionName;
    private String versionDesc;
    private String downloadUrl;
    private String saveDir;


    private FileDownloaderTask downloader = null;

    /**
     * Used both as the download target name and by buildInstallIntent, so the installer opens the
     * file just written.
     */
    private final String apkFileName = "selrovel.apk";


    private FileDownloaderTask.DownloadListener2 downloadCallback = new FileDownloaderTask.DownloadListener2() {
        // Set by onHeaders and reused for each later progress message, since onProgress reports
        // only the downloaded count.
        private long totalBytes = 0;

        @Override
        public void onStart() {
            handler.sendEmptyMessage(1);
        }

        @Override
        public void onHeaders(long totalSize, String contentType) {
            this.totalBytes = totalSize;
            sendProgressMessage(0, 0, this.totalBytes);
        }

        @Override
        public void onProgress(int progress, long downloaded) {
            sendProgressMessage(progress, downloaded, this.totalBytes);
        }

        @Override
        public void onSuccess(String fileDir, String fileName) {
            handler.sendEmptyMessage(2);
        }

        @Override
        public void onError(FileDownloaderTask.DownloaderError error) {
            // The error code and secondary code ride in arg1 and arg2, so the handler builds its
            // text without an extra object.
            Message msg = handler.obtainMessage(3);
            msg.arg1 = error.getErrorCode();
            msg.arg2 = error.getAssistantErrorCode();
            handler.sendMessage(msg);
        }

        @Override
        public void onCancel() {
            handler.sendEmptyMessage(4);
        }
    };

    /**
     * Message codes: 1 started, 2 succeeded, 3 failed, 4 canceled, 5 progress. The handler is
     * bound to the looper of the thread that builds the activity.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            final String okMsg = getString(R.string.py);
            final String errorMsg = getString(R.string.iq);
            final String downloadingMsg = getString(R.string.it);

            int what = msg.what;
            switch (what) {

                case 1:
                    disableActionButton(downloadingMsg);
                    break;

                // Success relabels the button with the install text and opens the installer at
                // once; that label lets a later tap open it again.
                case 2:
                    // success
                    updateActionButton(okMsg);
                    openInstaller();
                    break;

                // error
                case 3: {
                    updateActionButton(errorMsg);

                    String errorMessage;
                    int errorCode = msg.arg1;
                    int assistantCode = msg.arg2;

                    String baseMessage = "点点虫新版本" + versionName + "下载失败";

                    // Codes 0 and 1 prefix the base message with a fixed reason. Code 2 also puts
                    // the secondary code in brackets. Any other code shows only the base message.
                    switch (errorCode) {
                        case 0:
                            errorMessage = "未获取到安装文件，" + baseMessage;
                            break;
                        case 1:
                            errorMessage = "网络未连接或网络信号不好，" + baseMessage;
                            break;
                        case 2:
                            errorMessage = "服务器处理出错[" + assistantCode + "]，" + baseMessage;
                            break;
                        default:
                            errorMessage = baseMessage;
                            break;
                    }

                    showErrorToast(errorMessage);
                }

                break;

                // canceled
                case 4:

                    break;

                // progress
                case 5: {
                    // Every progress message keeps the button disabled, including the first one
                    // posted from onHeaders.
                    disableActionButton(downloadingMsg);
                    ProgressBean bean = (ProgressBean) msg.obj;
                    // For example, 2,560,000 of 5,120,000 bytes shows as 2500KB/5000KB.
                    String progressDesc = bean.downloadedKb + "KB/" + bean.totalKb + "KB";
                    showProgress(bean.progress, progressDesc);

                }
                break;

                default:
                    super.handleMessage(msg);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.b8);

        setupHeader();

        Intent intent = getIntent();

        // A missing extra reads as null; an empty or missing downloadUrl makes startDownload show
        // a toast instead of downloading.
        versionName = intent.getStringExtra("versionName");
        versionDesc = intent.getStringExtra("versionDesc");
        downloadUrl = intent.getStringExtra("downloadUrl");

        versionTitle = (TextView) findViewById(R.id.k8);
        versionTitle.setText(String.format(getString(R.string.tt), versionName));

        versionDescription = (TextView) findViewById(R.id.kb);
        versionDescription.setText(versionDesc);

        actionButton = (Button) findViewById(R.id.kc);

        progressBar = (ProgressBar) findViewById(R.id.k_);

        progressText = (TextView) findViewById(R.id.ka);

        // saveDir
        String savePath = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        // Normalized to end with a separator before it is handed to the downloader.
        if (savePath.endsWith(File.separator)) {
            saveDir = savePath;
        } else {
            saveDir = savePath + File.separator;
        }
    }

    protected void setupHeader() {
        // modify header style
        View header = findViewById(R.id.q);
        header.setVisibility(View.VISIBLE);
        TextView headerTitle = (TextView) findViewById(R.id.m1);
        headerTitle.setGravity(Gravity.CENTER);
        headerTitle.setText(R.string.tr);

        View headerRight = findViewById(R.id.s0);
        headerRight.setVisibility(View.INVISIBLE);

        View headerLeftContainer = findViewById(R.id.rx);
        headerLeftContainer.setVisibility(View.VISIBLE);

        ImageButton headerLeft = (ImageButton) findViewById(R.id.ry);
        headerLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Ignores the view and starts the download.
     */
    public void downloadAndInstall(View view) {
        startDownload();
    }

    private void startDownload() {
        // start to download
        if (!TextUtils.isEmpty(downloadUrl)) {

            // Each call builds a new task, including retries from the error label, and the field
            // keeps only the latest one for cancelling in onDestroy.
            downloader = new FileDownloaderTask(HttpClientFactory.getReadClient());
            downloader.setListener(downloadCallback);
            downloader.startDownload(downloadUrl, saveDir, apkFileName);

        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.is), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Re-enables the button with a listener that compares the label with the install and error
     * strings. Install text reopens the installer, error text retries the download, and any other
     * label does nothing.
     */
    private void updateActionButton(final String label) {
        actionButton.setEnabled(true);
        actionButton.setText(label);

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getString(R.string.py).equals(label)) {
                    // install
                    openInstaller();
                } else if (getString(R.string.iq).equals(label)) {
                    startDownload();
                }
            }
        });
    }


    private void disableActionButton(String label) {
        actionButton.setEnabled(false);
        actionButton.setText(label);
    }

    @Override
    public void onDestroy() {
        // Cancels the download and drops queued messages, so no handler update reaches the views
        // of a destroyed activity.
        if (downloader != null) {
            downloader.cancel();
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void showProgress(int progress, String progressDesc) {
        progressText.setVisibility(View.VISIBLE);
        progressText.setText(progressDesc);

        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(progress);
    }

    private void showErrorToast(String text) {
        Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Integer division by 1024 truncates to whole kilobytes; progress passes through unchanged.
     */
    private void sendProgressMessage(int progress, long downloaded, long total) {
        Message msg = handler.obtainMessage(5);
        ProgressBean bean = new ProgressBean();
        bean.downloadedKb = downloaded / 1024;
        bean.totalKb = total / 1024;
        bean.progress = progress;
        msg.obj = bean;
        handler.sendMessage(msg);
    }

    private void openInstaller() {
        Intent intent = buildInstallIntent();
        startActivity(intent);
    }

    private Intent buildInstallIntent() {
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        // File URI with the APK MIME type pointing at saveDir plus apkFileName, where the download
        // was written.
        installIntent.setDataAndType(Uri.fromFile(new File(saveDir, apkFileName)), "application/vnd.android.package-archive");

        return installIntent;
    }

    /**
     * Progress payload carried in Message.obj from sendProgressMessage to the handler.
     */
    static final class ProgressBean {
        long totalKb;
        long downloadedKb;
        int progress;

        private ProgressBean() {}
    }
}
