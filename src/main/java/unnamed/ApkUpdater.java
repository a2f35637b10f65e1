package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.babylon.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;

public class ApkUpdater {

    private static ApkUpdater instance;
    private Context context;
    private Dialog dialog;
    ForceCancelListener listener;
    private Thread downloadThread;
    private boolean cancelled;
    private int progress;
    private ProgressBar progressBar;
    private TextView progressText;
    private String downloadedSize;
    private String totalSize;
    private String newVersion;
    private String downloadUrl;
    private String storageDir= "";
    private String apkPath = "";
    private String tmpPath = "";

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    dialog.dismiss();
                    Toast.makeText(context, context.getString(R.string.aj), Toast.LENGTH_SHORT).show();
                    break;

                case 1:
                    progressBar.setProgress(progress);
                    progressText.setText(downloadedSize + "/" + totalSize);
                    break;

                case 2:
                    dialog.dismiss();
                    installApk();
                    break;

                default:
                    break;
            }
        }
    };

    private Runnable downloadRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                String apkName = "selrovel_"+newVersion+".apk";
                String tmpApk = "selrovel_"+newVersion+".tmp";
                String state = Environment.getExternalStorageState();
                if(state.equals(Environment.MEDIA_MOUNTED)) {
                    storageDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).toString();
                    if (storageDir.endsWith("/")) {
                    } else {
                        storageDir = storageDir + "/";
                    }
                    File file = new File(storageDir);
                    if (!file.exists()) {
                        file.mkdirs();
                    }

                    apkPath = storageDir + apkName;
                    tmpPath = storageDir + tmpApk;
                }

                if(apkPath == null||apkPath == ""){
                    handler.sendEmptyMessage(0);
                    return;
                }

                File ApkFile = new File(apkPath);
                if(ApkFile.exists()) {
                    handler.sendEmptyMessage(2);
                    return;
                }

                File tmpFile = new File(tmpPath);
                FileOutputStream fos = new FileOutputStream(tmpFile);
                URL url = new URL(downloadUrl);
                HttpURLConnection conn = (HttpURLConnection)url.openConnection();
                conn.connect();
                int length = conn.getContentLength();
                InputStream is = conn.getInputStream();
                DecimalFormat df = new DecimalFormat("0.00");
                totalSize = df.format((float)length / 1024 / 1024) + "MB";
                int count = 0;
                byte buf[] = new byte[1024];

                do {
                    int numRead = is.read(buf);
                    count += numRead;
                    downloadedSize = df.format((float)count / 1024 / 1024) + "MB";
                    progress = (int)(((float)count / length) * 100);
                    handler.sendEmptyMessage(1);
                    if(numRead <= 0){
                        if(tmpFile.renameTo(ApkFile)){
                            handler.sendEmptyMessage(2);
                        }
                        break;
                    }
                    fos.write(buf, 0, numRead);
                } while(!cancelled);//点击取消就停止下载.

                fos.close();
                is.close();
            } catch(MalformedURLException e) {
                e.printStackTrace();
            } catch(IOException e) {
                e.printStackTrace();
            }
        }
    };

    private ApkUpdater(String newVersion, String downloadUrl) {
        this.newVersion = newVersion;
        this.downloadUrl = downloadUrl + "?t=" + System.currentTimeMillis();
    }

    public static ApkUpdater getInstance(String newVersion, String downloadUrl) {
        if(instance == null) {
            instance = new ApkUpdater(newVersion, downloadUrl);
        }
        instance.cancelled = false;
        return instance;
    }

    public interface ForceCancelListener {
        public void onForceCancel();
    }

    public void show2(Context context, final boolean isForce) {
        this.context = context;
        AlertDialog.Builder builder = DialogThemes.createBuilder(this.context, true);
        builder.setTitle(context.getString(R.string.ah));
        View v = LayoutInflater.from(context).inflate(R.layout.km, null, false);
        progressBar = (ProgressBar) v.findViewById(R.id.amf);
        progressText = (TextView) v.findViewById(R.id.amg);
        builder.setView(v);
        builder.setNegativeButton(context.getString(R.string.a), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                cancelled = true;
                if (isForce && listener != null) {
                    listener.onForceCancel();
                }
            }
        });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
                cancelled = true;
            }
        });
        dialog =  builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(isForce);
        dialog.show();
        startDownload();
    }

    private void startDownload() {
        downloadThread = new Thread(downloadRunnable);
        downloadThread.start();
    }

    private void installApk(){
        try {
            File apkFile = new File(apkPath);
            if (apkFile.exists()) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Uri contentUri = FileProvider.getUriForFile(context, "com.alibaba.android.babylon.provider", apkFile);
                    intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                }else{
                    intent.setDataAndType(Uri.fromFile(apkFile),
                            "application/vnd.android.package-archive");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                this.context.startActivity(intent);
            }
        }catch(Exception e){
            e.printStackTrace();
            Log.i("update",e.toString());
        }
    }
}
