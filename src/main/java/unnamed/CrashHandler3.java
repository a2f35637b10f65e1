/*
 * Catches crashes for the whole process: init stores the context, keeps the previous default
 * handler and installs this singleton instead. On an uncaught exception, handleException starts a
 * looper thread that prints the trace and fills the shared reportJson with package and device
 * details. When FileUtils reports an SD card, it also adds the stack traces, writes the JSON to
 * crash.log, reads that file back and uploads it. The file is deleted once the upload succeeds.
 * The handler then waits 500 ms and kills the process. init must run first, since device
 * collection and the crash file path both use the stored context.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;

import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.common.IOUtils;
import com.selrovel.sdk.android.exception.ServiceException;
import com.selrovel.sdk.android.spi.http.Callback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.Thread.UncaughtExceptionHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class CrashHandler3 implements UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";

    private static CrashHandler3 instance;
    private Context context;
    private UncaughtExceptionHandler defaultHandler;
    /**
     * One object filled by collectDeviceInfo and then saveErrorInfo; keys written again replace
     * earlier values rather than adding entries.
     */
    private JSONObject reportJson = new JSONObject();

    public static CrashHandler3 getInstance() {
        if (instance == null) {
            instance = new CrashHandler3();
        }
        return instance;
    }

    public void init(Context ctx) {
        this.context = ctx;
        // The handler in place before this one is kept so a crash not handled here can be passed
        // on to it.
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /* (non-Javadoc)
     * @see java.lang.Thread.UncaughtExceptionHandler#uncaughtException(java.lang.Thread, java.lang.Throwable)
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        boolean killProcess = false;
        // handleException returns true on each of its paths, including a null throwable, so this
        // branch leads to the process kill below.
        if (handleException(ex)) {
            killProcess = true;
        } else if (defaultHandler != null) {
            //交给默认处理器处理
            defaultHandler.uncaughtException(thread, ex);
        } else {
            killProcess = true;
        }

        if (killProcess) {
            try {
                // The 500 ms pause gives the printing thread and the asynchronous upload a moment
                // to run before killProcess ends the process; an interrupt is only logged.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                Logger2.error(TAG, "Error : ", e);
            }
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(10);
        }
    }

    private boolean handleException(final Throwable ex) {
        if (ex == null) {
            return true;
        }
        // Looper.loop blocks, so this thread stays alive until the process is killed; any failure
        // inside it is swallowed.
        new Thread() {
            @Override
            public void run() {
                try {
                    Looper.prepare();

                    ex.printStackTrace();

                    Looper.loop();
                } catch (Throwable e) {
                    //TODO:如果子线程创建失败,考虑写入日志文件
                }
            }
        }.start();

        // Device details go into reportJson first so the JSON written by saveErrorInfo includes
        // them.
        collectDeviceInfo(context);
        if (FileUtils.isSdCardAvailable()) {
            saveErrorInfo(ex);
            // Reads back the file saveErrorInfo just wrote, so the upload carries this crash's
            // report; without an SD card nothing is written or sent.
            reportCrashIfExists();
        }
        return true;
    }


    public void collectDeviceInfo(Context ctx) {
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                try {
                    // A null versionName is stored as not set, and versionCode is turned into a
                    // string, so 42 becomes "42".
                    reportJson.put("程序版本名", pi.versionName == null ? "not set" : pi.versionName);
                    reportJson.put("程序版本号", "" + pi.versionCode);
                    reportJson.put("手机型号", Build.MODEL);
                    reportJson.put("系统版本号", Build.VERSION.RELEASE);
                    reportJson.put("日期", DateFormatter.formatDateTime(System.currentTimeMillis()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger2.error(TAG, "Error while collect package info", e);
        }


    }

    /**
     * 保存错误信息到SD卡上
     *
     * @param ex
     */
    private void saveErrorInfo(Throwable ex) {

        Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        // Writes the full trace of ex, then walks getCause until null, appending each cause's
        // trace in turn.
        ex.printStackTrace(printWriter);
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        String result = writer.toString();
        printWriter.close();
        try {
            reportJson.put("错误信息: ", result);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        try {
            // The same JSON goes to crash.log and to the logger; a failure in either is caught and
            // logged so the crash path continues.
            writeCrashLog(reportJson.toString());
            Logger2.errorOrFile(TAG, reportJson.toString(), true);
        } catch (Exception e) {
            Logger2.error(TAG, "an error occured while writing report file...", e);
        }

    }

    private void reportCrashIfExists() {
        File crashLog = getCrashFile();
        if (crashLog.exists()) {
            FileInputStream inputStream = null;
            try {
                inputStream = new FileInputStream(crashLog);
                String crash = IOUtils.inputStreamToString(inputStream);
                // An empty file is not uploaded.
                if (null != crash && !TextUtils.isEmpty(crash)) {
                    uploadCrashLog(crash);
                }
            } catch (FileNotFoundException e) {
                Logger2.info(TAG, "crash.log not found", e);
            } finally {
                // Closing in finally covers both a successful read and a missing file.
                IOUtils.close(inputStream);
            }
        }
    }

    private void writeCrashLog(String content) {
        FileUtils.writeStringToFile(content, getCrashFile(), "UTF-8", false);
    }

    private File getCrashFile() {
        File dir = FileUtils.getAppDir(context.getApplicationContext());
        return new File(dir, "crash.log");
    }

    private void uploadCrashLog(final String currentCrash) {
        // The upload completes asynchronously; only onSuccess deletes crash.log, so after a
        // service error the file stays on disk.
        Selrovel.getInternalService().reportCrash(currentCrash, new SelrovelApiCallback<Callback.Void>() {
            @Override
            public void onSuccess(Callback.Void aVoid) {
                deleteCrashLog(aVoid);
            }

            @Override
            public void onServiceException(ServiceException sE) {
                String error = sE.getError();
                String error_desc = sE.getError_description();
            }

            private void deleteCrashLog(Callback.Void aVoid) {
                File file = getCrashFile();
                if (null != file && file.exists()) {
                    file.delete();
                }
            }

        });
    }
}
