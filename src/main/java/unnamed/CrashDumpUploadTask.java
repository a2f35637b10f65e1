package unnamed;

import android.content.Context;
import android.os.Environment;

import com.selrovel.protocol.statistics.StatisticsSender;

import java.io.File;

public class CrashDumpUploadTask implements Command {

    private boolean uploading = false;

    public CrashDumpUploadTask() {
    }

    public static String getLogDirPath(Context context) {
        String LogFileDirName = "";
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            LogFileDirName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + context.getPackageName() + "/files/log";
        } else {
            LogFileDirName = "/data/data/" + context.getPackageName() + File.separator + "log";
        }
        return LogFileDirName;
    }

    @Override
    public void execute(final Context context) {
        if (uploading) {
            Logger2.warn("UploadVideoCallCrashLogTask", "Upload thread is running! Try later.");
            return;
        }
        final String currentUid = UserSession.getInstance().getUid();
        if (StringUtils.isBlank(currentUid)) {
            return;
        }
        ThreadPools.getAsyncPool().execute(new Runnable() {
            @Override
            public void run() {

                String crashLogFilePath = getLogDirPath(context);
                if (!StringUtils.isBlank(crashLogFilePath)) {
                    File logFileDir = new File(crashLogFilePath);
                    if (logFileDir.exists()) {
                        File[] Files = logFileDir.listFiles();
                        String totalName, tairName;
                        for (File file : Files) {
                            try {
                                totalName = file.getName();
                                tairName = totalName.substring(totalName.indexOf(".") + 1);
                                if (tairName.equals("dmp")) {
                                    long fileCreatedTime = file.lastModified();
                                    long fileUploadTime = System.currentTimeMillis();
                                    long fileCachedTime = 43200000L;//12 hour
                                    if ((fileUploadTime - fileCreatedTime) < fileCachedTime) {
                                        StatisticsSender.sendFile(currentUid, "video", file, true);
                                    } else {
                                        file.delete();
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


}
