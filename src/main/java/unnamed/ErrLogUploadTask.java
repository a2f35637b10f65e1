package unnamed;

import android.content.Context;
import android.os.Environment;

import com.alibaba.fastjson.JSON;
import com.selrovel.protocol.statistics.StatisticsSender;

import java.io.File;

public class ErrLogUploadTask implements Command {
    public static int flushInterval = 1;

    private static int counter = 0;
    private String targetDate;

    public ErrLogUploadTask(String dateString) {
        this.targetDate = dateString;
    }

    @Override
    public void execute(final Context context) {
        final String currentUid = UserSession.getInstance().getUid();
        if (currentUid ==null || "".equals(currentUid)){
            return;
        }
        ThreadPools.getAsyncPool().execute(new Runnable() {
            @Override
            public void run() {
                String LogFileDirName = "";
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    LogFileDirName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + context.getPackageName() + "/files/log";
                } else {
                    LogFileDirName = "/data/data/" + context.getPackageName() + File.separator + "log";
                }
                if (!StringUtils.isBlank(LogFileDirName)) {
                    File LogFileDir = new File(LogFileDirName);
                    if (LogFileDir.exists()) {
                        File[] Files = LogFileDir.listFiles();
                        String totalName, tairName, uidName, dateName;
                        for (File file : Files) {
                            try {
                                totalName = file.getName();
                                tairName = totalName.substring(totalName.indexOf(".") + 1);
                                if ("err".equals(tairName) || "gz".equals(tairName)) {
                                    uidName = totalName.substring(0, totalName.indexOf("_"));
                                    dateName = totalName.substring(totalName.indexOf("_") + 1, totalName.indexOf("_") + 11);
                                    if (uidName.equals(currentUid) && (StringUtils.isBlank(targetDate) || targetDate.equals(dateName))) {
                                        File targetFile = file;
                                        if ("err".equals(tairName)) {
                                            String gzipFileName = LogFileDir + File.separator + totalName.substring(0, totalName.indexOf(".")) + ".gz";
                                            File copyFile = new File(gzipFileName + "copy");
                                            synchronized (LogWriter.getInstance(context)) {
                                                FileUtils.copyFile(file, copyFile);
                                            }
                                            LogWriter.gzipFile(copyFile.getAbsolutePath(), gzipFileName);
                                            copyFile.delete();
                                            targetFile = new File(gzipFileName);
                                            StatisticsSender.sendFile(currentUid, "LW_UPLOAD_FILE", targetFile, true);
                                        } else {
                                            StatisticsSender.sendFile(currentUid, "LW_UPLOAD_FILE", targetFile, false);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }
            }
        });
    }

    public static void reportErrors(Context ctx) {
        synchronized (LogWriter.getInstance(ctx)) {
            if (!LogWriter.errorCountingEnabled) {
                return;
            }
            counter++;
            if (counter % flushInterval != 0) {
                return;
            }
            counter = 0;
            if (LogWriter.lastErrorTime <= LogWriter.lastResetTime || UserSession.getInstance()
                    .isLoggedIn() == false || LogWriter.errorCounts == null) {
                return;
            }
            try {
                LogWriter.lastResetTime = System.currentTimeMillis();
                StatisticsSender.logError(UserSession.getInstance().getUid(),
                        "LW_UPLOAD_ERROR",
                        JSON.toJSONString(LogWriter.errorCounts));
                LogWriter.errorCounts.clear();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
