/*
 * Turns numeric health warning codes into developer alerts and bug reports, and acts only when the
 * running mode is debug. Code 16 posts a status-bar notification through the inherited notify and
 * files a report when on Wi-Fi. Codes 1 to 9 show a system-alert dialog, but only on Wi-Fi, and
 * file a report only when the user taps submit. Reports run as tasks in the "DefaultHealthWarner"
 * thread group. Memory warnings dump a heap file, zip it and upload it as a multipart request,
 * while the other warnings write today's performance log to a local file and post plain form
 * fields. Both paths end in reportBUG, which picks the upload or the plain POST by whether the
 * attachment file exists.
 */
package com.alibaba.doraemon.impl.health.monitor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.alibaba.doraemon.Doraemon;
import com.alibaba.doraemon.DoraemonLog;
import com.alibaba.doraemon.Priority;
import com.alibaba.doraemon.health.HealthWarner;
import com.alibaba.doraemon.impl.health.monitor.offline.MultipartRequest;
import com.alibaba.doraemon.impl.health.monitor.offline.OfflineUtils;
import com.alibaba.doraemon.impl.health.monitor.offline.UploadFileConnection;
import com.alibaba.doraemon.impl.request.RequestClient;
import com.alibaba.doraemon.impl.trace.PerfLogImpl;
import com.alibaba.doraemon.request.Request;
import com.alibaba.doraemon.request.Response;
import com.alibaba.doraemon.request.ResponseReceiver;
import com.alibaba.doraemon.trace.PerfLog;
import com.alibaba.doraemon.utils.IOUtils;
import com.alibaba.doraemon.utils.NetworkUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipOutputStream;

/**
 * 健康状况报警器
 */
public class DefaultHealthWarner extends Notifiable implements HealthWarner{

    private static final String TAG = "DefaultHealthWarner";
    
    /**
     * Notification ids. Posting again with the same id replaces the earlier notification instead
     * of adding a second one.
     */
    private static final int ACTIVITY_NOTIFY_ID = 0x00020001;
    private static final int IMAGE_NOTIFY_ID = 0x00020002;
    private static final int MEMORY_NOTIFY_ID = 0x00020003;
    private static final int THREAD_NOT_IN_WHITE_LIST_NOTIFY_ID = 0x00020004;

    /**
     * Endpoint used by both report paths. The plain POST callback also compares the finished
     * request's URL against this value.
     */
    private static final String REQUEST_CREATE_ISSUE = "http://bugtracker.example:8000/APTPlatform/v1/kelude/issue/create";
    
    /**
     * Registers the "DefaultHealthWarner" group and sets its concurrency to 1. Every report task
     * later joins this group through addThread2Group before start.
     */
    public DefaultHealthWarner(Context context) {
        super(context);
        
        com.alibaba.doraemon.threadpool.Thread mThread = (com.alibaba.doraemon.threadpool.Thread) Doraemon.getArtifact("THREAD");
        mThread.addThread2Group("DefaultHealthWarner");
        mThread.setGroupConcurrents(1);
    }
    
    /**
     * The running mode is read once per call. Any warnCode other than 16 or 1 to 9 falls through
     * the switch and does nothing.
     */
    public void warn(int warnCode, final String warnDesc) {
        
        final int mode = Doraemon.getRunningMode();
        
        switch (warnCode) {
            // Unlike the dialog cases, this one notifies whatever the network is, and shows no
            // dialog. Only the report depends on Wi-Fi.
            case 16: {
                if (mode == Doraemon.MODE_DEBUG) {
                    // The title and summary go into the notification header, and the three strings
                    // become the expanded detail lines on newer platforms.
                    notify(THREAD_NOT_IN_WHITE_LIST_NOTIFY_ID, "[警告]线程检测", warnDesc + "不在白名单", new String[]{warnDesc + "不在白名单中。", "线程请使用Doraemon创建", "或者联系李四/张三添加白名单"});
                    if (NetworkUtils.isWifi(mContext)) {
                        reportWithOfflineLog("THREAD_NOT_IN_WHITE_LIST_WARN_CODE", "【性能 - 线程检测】线程'" + warnDesc + "'不在白名单", warnDesc + "不在白名单中。线程请使用Doraemon创建");
                    }
                }
            }
                break;
            // Image-leak report. Confirm sends the bug with no attachment, so there is no heap
            // dump or log file.
            case 1: {
                if (mode == Doraemon.MODE_DEBUG) {
                    if (NetworkUtils.isWifi(mContext)) {
                        showSystemDialog(mContext, "图片泄露activitys:" + warnDesc, new WarnHandler() {

                            public void onConfirm() {
                                com.alibaba.doraemon.threadpool.Thread mThread = (com.alibaba.doraemon.threadpool.Thread) Doraemon.getArtifact("THREAD");
                                mThread.addThread2Group("DefaultHealthWarner");
                                // The report is started on a pool thread so that request setup
                                // does not run inside the dialog's click callback.
                                mThread.start(new Runnable() {
                                    
                                    public void run() {
                                        reportBUG(PerfLogImpl.sUid, "IMAGE_LEAK_WARN_CODE", "【性能 - 内存警告】图片泄露activitys", warnDesc, "张三", null);
                                    }
                                });
                            }

                            public void onCancel() {

                            }

                        });
                    }

                }
            }
                break;
            // Heap near its limit. Confirm goes through reportOOM, which attaches a zipped heap
            // dump to the report.
            case 2: {
                if (mode == Doraemon.MODE_DEBUG) {
                    if (NetworkUtils.isWifi(mContext)) {
                        showSystemDialog(mContext, "内存超过允许最大值的80%, 将会发生OOM\n info:" + warnDesc, new WarnHandler() {

                            public void onConfirm() {
                                reportOOM("MEMORY_LARGE_WARN_CODE", "【性能 - 内存警告】内存超过允许最大值的80%, 将会发生OOM", warnDesc);
                            }

                            public void onCancel() {

                            }

                        });
                    }

                }
            }
                break;
            // Same flow as code 2 but for the background memory threshold, with its own signature
            // and subject.
            case 3: {
                if (mode == Doraemon.MODE_DEBUG) {
                    if (NetworkUtils.isWifi(mContext)) {
                        showSystemDialog(mContext, "应用后台时，内存最大值超过50%\n info:" + warnDesc, new WarnHandler() {

                            public void onConfirm() {
                                reportOOM("MEMORY_BG_WARN_CODE", "【性能 - 内存警告】应用后台时，内存最大值超过50%", warnDesc);
                            }

                            public void onCancel() {

                            }

                        });
                    }

                }
            }
                break;
            // Codes 4, 5 and 6 share one pattern and differ only in the dialog text, signature and
            // subject. Each confirm sends today's performance log through reportWithOfflineLog.
            case 4: {
                if (mode == Doraemon.MODE_DEBUG) {
                    if (NetworkUtils.isWifi(mContext)) {
                        showSystemDialog(mContext, "后台电量使用报警 value: " + warnDesc, new WarnHandler() {

                            public void onConfirm() {
                                reportWithOfflineLog("POWER_BG_WARN_CODE", "【性能 - 电量警告】后台电量报警，后台电量大于阈值", warnDesc);
                            }

                            public void onCancel() {
                                
                            }
                            
                        });
                    }

                }
            }
                break;
            case 5: {
                if (mode == Doraemon.MODE_DEBUG) {
                    if (NetworkUtils.isWifi(mContext)) {
                        showSystemDialog(mContext, "前台电量使用报警 value: " + warnDesc, new WarnHandler() {

                            public void onConfirm() {
                                reportWithOfflineLog("POWER_FG_WARN_CODE", "【性能 - 电量警告】前台电量报警，前台电量大于阈值", warnDesc);
                            }

                            public void onCancel() {
                                
                            }
                            
                        });
                    }
                }
            }
                break;
            case 6: {
                if (mode == Doraemon.MODE_DEBUG) {
                    if (NetworkUtils.isWifi(mContext)) {
                        showSystemDialog(mContext, "总电量使用报警 value:" + warnDesc, new WarnHandler() {

                            public void onConfirm() {
                                reportWithOfflineLog("POWER_WARN_CODE", "【性能 - 电量警告】总电量报警，总电量大于阈值", warnDesc);
                            }

                            public void onCancel() {
                                
                            }
                            
                        });
                    }
                }
            }
                break;
            // Codes 7, 8 and 9 repeat the power pattern for traffic warnings.
            case 7: {
                if (mode == Doraemon.MODE_DEBUG) {
                    if (NetworkUtils.isWifi(mContext)) {
                        showSystemDialog(mContext, "后台流量 value:" + warnDesc, new WarnHandler() {

                            public void onConfirm() {
                                reportWithOfflineLog("TRAFFIC_BG_WARN_CODE", "【性能 - 流量警告】后台流量报警，后台流量大于阈值", warnDesc);
                            }

                            public void onCancel() {
                                
                            }
                            
                        });
                    }

                }
            }
                break;
            case 8: {
                if (mode == Doraemon.MODE_DEBUG) {
                    if (NetworkUtils.isWifi(mContext)) {
                        showSystemDialog(mContext, "前台流量 value:" + warnDesc, new WarnHandler() {

                            public void onConfirm() {
                                reportWithOfflineLog("TRAFFIC_FG_WARN_CODE", "【性能 - 流量警告】前台流量报警，前台流量大于阈值", warnDesc);
                            }

                            public void onCancel() {
                                
                            }
                            
                        });
                    }

                }
            }
                break;
            case 9: {
                if (mode == Doraemon.MODE_DEBUG) {
                    if (NetworkUtils.isWifi(mContext)) {
                        showSystemDialog(mContext, "总流量 value:" + warnDesc, new WarnHandler() {

                            public void onConfirm() {
                                reportWithOfflineLog("TRAFFIC_WARN_CODE", "【性能 - 流量警告】总流量报警，总流量大于阈值", warnDesc);
                            }

                            public void onCancel() {
                                
                            }
                            
                        });
                    }

                }
            }
                break;
        }
        
    }

    /**
     * Runs on a group thread. It creates the "oom" directory, dumps the heap there, zips the dump
     * beside it with ".zip" appended, and uploads the zip under the fixed attachment name. For
     * example, a dump at dir/x.hprof gives dir/x.hprof.zip. If the directory cannot be created,
     * only an error is logged.
     */
    private static void reportOOM(final String signature, final String subject, final String warnDesc) {
        
        com.alibaba.doraemon.threadpool.Thread mThread = (com.alibaba.doraemon.threadpool.Thread) Doraemon.getArtifact("THREAD");
        mThread.addThread2Group("DefaultHealthWarner");
        mThread.start(new Runnable() {
            
            @SuppressWarnings("resource")
            public void run() {
                File storeDir = OfflineUtils.createStorageDir("oom");
                if (storeDir != null) {
                    File logFile = null;
                    try {
                        logFile = OfflineUtils.dumpOOMHprof(storeDir);
                        // The zip keeps the dump's full path, so it lands in the same "oom"
                        // directory.
                        File dstFile = new File(logFile.getAbsolutePath() + ".zip");
                        ZipOutputStream zipOut = new ZipOutputStream(new FileOutputStream(dstFile));
                        OfflineUtils.zipFile(logFile, zipOut);
                        
                        // Passing a file makes reportBUG take the multipart upload path, whose
                        // finish and error callbacks delete the zip.
                        reportBUG(PerfLogImpl.sUid, signature, subject, warnDesc, "张三", "OOM_Hprof.hprof.zip", dstFile);
                    } catch (FileNotFoundException e) {
                        DoraemonLog.e(TAG, "report bug failed due to " + e.getMessage());
                    } finally {
                        // The raw dump is deleted whether or not zipping and reporting succeeded,
                        // so only the zip survives until the upload callback removes it.
                        if (logFile != null && logFile.exists()) {
                            logFile.delete();
                        }
                    }
                } else {
                    DoraemonLog.e(TAG, "report bug failed due to failed of create oom directory");
                }
                
            }
        });
    }
    
    /**
     * Runs on a group thread. It writes the performance log for the window from today's midnight
     * to now into a file in the "tmp" directory, then posts the report with no attachment.
     */
    private static void reportWithOfflineLog(final String signature, final String subject, final String warnDesc) {
        
        com.alibaba.doraemon.threadpool.Thread mThread = (com.alibaba.doraemon.threadpool.Thread) Doraemon.getArtifact("THREAD");
        mThread.addThread2Group("DefaultHealthWarner");
        mThread.start(new Runnable() {
            
            public void run() {
                File storeDir = OfflineUtils.createStorageDir("tmp");
                if (storeDir != null) {
                    FileOutputStream outputStream = null;
                    try {
                        Date endTime = new Date();
                        Calendar theCa = Calendar.getInstance();
                        theCa.setTime(endTime);
                        // The time of day is reset to midnight. For example, an end time of
                        // 14:35:20 gives a window starting at 00:00:00 the same day.
                        theCa.set(Calendar.HOUR_OF_DAY, 0);
                        theCa.set(Calendar.MINUTE, 0);
                        theCa.set(Calendar.SECOND, 0);
                        theCa.set(Calendar.MILLISECOND, 0);
                        // The file is named after endTime using OfflineUtils.simpleDateFormat. Two
                        // calls that format to the same string write to the same file, and the
                        // second one overwrites the first.
                        String name = OfflineUtils.simpleDateFormat.format(endTime);
                        outputStream = new FileOutputStream(new File(storeDir, name));
                        PerfLog perflog = (PerfLog) Doraemon.getArtifact("PERFLOG");
                        // Start and end of the window are midnight and endTime, so a call at
                        // 14:35:20 asks for the log from 00:00:00 to 14:35:20.
                        perflog.fill2OutputStream(outputStream, PerfLogImpl.sUid, theCa.getTime(), endTime);
                        reportBUG(PerfLogImpl.sUid, signature, subject, warnDesc, "张三", null);
                    } catch (FileNotFoundException e) {
                        DoraemonLog.e(TAG, "report bug failed due to " + e.getMessage());
                    } finally {
                        // Closing happens in finally so the stream is released even when filling
                        // or reporting throws.
                        IOUtils.close(outputStream);
                    }
                } else {
                    DoraemonLog.e(TAG, "report bug failed due to failed of create tmp directory");
                }
            }
        });
    }
    
    /**
     * Derives the attachment name from the file itself, or uses an empty name when the file is
     * null, then delegates to the seven-argument overload.
     */
    private static void reportBUG(String uid, final String bugSignature, final String subject, String description, String assignTo, final File attachFile) {
        if (attachFile != null)
            reportBUG(uid, bugSignature, subject, description, assignTo, attachFile.getName(), attachFile);
        else
            reportBUG(uid, bugSignature, subject, description, assignTo, "", null);
    }
    
    /**
     * Chooses the transport. A file that is non-null, exists and is a regular file is sent as a
     * multipart upload with an attachmentFilename field. Otherwise the same fields, minus
     * attachmentFilename, go as a low-priority, non-cached POST. For example, a zip that was
     * already deleted falls through to the POST path.
     */
    private static void reportBUG(String uid, final String bugSignature, final String subject, String description, String assignTo, String attachFileName, final File attachFile) {
        if (attachFile != null && attachFile.exists() && attachFile.isFile()) {
            MultipartRequest request = new MultipartRequest();
            // Device fields come from android.os.Build, so each report records the device, model,
            // product and hardware it came from.
            request.setURL(REQUEST_CREATE_ISSUE).setFilePath(attachFile.getAbsolutePath()).addParam("uid", uid).addParam("bugSignature", bugSignature).addParam("subject", subject).addParam(
                     "description", description).addParam("assignTo", assignTo).addParam("attachmentFilename", attachFileName).addParam("device", Build.DEVICE).addParam("model", Build.MODEL).addParam(
                     "product", Build.PRODUCT).addParam("hardware", Build.HARDWARE).setHttpUploadListener(new UploadFileConnection.HttpUploadListener() {

                public void onStart() {

                }

                public void onProcess(int percentage) {

                }

                // The attachment is deleted on both success and error, so zipped dumps do not
                // build up in storage whatever the upload outcome.
                public void onFinish() {
                    Log.i(TAG, "Create issue Success " + REQUEST_CREATE_ISSUE);
                    if (attachFile != null && attachFile.exists())
                        attachFile.delete();
                }

                public void onError(String errorCode) {
                    Log.i(TAG, "Create issue failed errorCode: " + errorCode);
                    if (attachFile != null && attachFile.exists())
                        attachFile.delete();
                }
            });
            request.start();
        } else {
            // The request client comes from Doraemon.getArtifact and is configured through chained
            // setters before start.
            RequestClient httpClient = (RequestClient) Doraemon.getArtifact("REQUEST");
            String url = REQUEST_CREATE_ISSUE;
            httpClient.setRequestUrl(url).setCacheable(false).setPriority(Priority.LOW);

            Map<String, String> ps = new HashMap<String, String>();
            ps.put("uid", uid);
            ps.put("bugSignature", bugSignature);
            ps.put("subject", subject);
            ps.put("description", description);
            ps.put("assignTo", assignTo);
            ps.put("device", Build.DEVICE);
            ps.put("model", Build.MODEL);
            ps.put("product", Build.PRODUCT);
            ps.put("hardware", Build.HARDWARE);
            httpClient.setRequestParams(ps);

            // 2 = POST
            httpClient.setMethod(2);

            httpClient.setResponseReceiver(new ResponseReceiver() {
                
                public void onRequestStarted(Request request) {
                }

                public void onRequestFinsh(Request request, Response response) {
                    // The receiver acts only on responses for the issue endpoint, and it logs only
                    // successes. A failed response produces no log here.
                    if (REQUEST_CREATE_ISSUE.equals(request.getRequestUrl())) {
                        if (response.isSuccess()) {
                            Log.i(TAG, "Download Success " + REQUEST_CREATE_ISSUE + " :" + response.getStatusCode() + " , " + "ERROR: " + response.getErrorDescription());
                        }
                    }
                }

                public void onProgressChange(Request request, long totalSize, long downloadSize) {
                }

            });
            httpClient.start();
        }
    }

    /**
     * Builds a submit and cancel dialog whose callbacks forward to the handler. Its window type is
     * set to TYPE_SYSTEM_ALERT before show, which lets it appear from an application context with
     * no activity; Android requires the system alert window permission for that type.
     */
    private static void showSystemDialog(final Context context, final String showInfo, final WarnHandler handler) {

        Log.e(TAG, "showSystemDialog");
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Performance Bug !!");
        builder.setMessage(showInfo);
        builder.setPositiveButton("submit", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                handler.onConfirm();
                dialog.dismiss();
            }
        }).setNegativeButton("cancel", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                handler.onCancel();
                dialog.dismiss();
            }
        });

        AlertDialog alterDialog = builder.create();
        alterDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        alterDialog.show();
        WindowManager.LayoutParams lp = alterDialog.getWindow().getAttributes();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // In portrait the dialog takes the full display width, and in landscape half of it. For
        // example, 1080×1920 gives 1080, and 1920×1080 gives 960.
        if (display.getHeight() > display.getWidth()) {
            lp.width = display.getWidth() * 1;
        } else {
            lp.width = (int) (display.getWidth() * 0.5);
        }
        // The width change is made after show and only takes effect once the attributes are set
        // back on the window.
        alterDialog.getWindow().setAttributes(lp);
    }

    /**
     * Callbacks from showSystemDialog. Each one runs before the dialog is dismissed.
     */
    public interface WarnHandler{

        void onConfirm();

        void onCancel();
    }

}
