/*
 * Appends timestamped log lines to per-uid files on a background thread pool, using external
 * storage when it is mounted and an app-private internal directory otherwise. The static logInfo,
 * logError and logBusiness calls do nothing until getInstance has created the singleton, and lines
 * are only written after init has built the executor. Each write task locks the instance, opens
 * today's file for the uid, trims it once it passes 2 MB, appends the line and can count error
 * tags. init also schedules a daily midnight broadcast that runs rotateTask, which under the same
 * lock deletes expired files and gzips earlier days' .err files.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

/**
 * provide synchronize queue for writing log to local file system
 * 
 */
public class LogWriter {

    /**
     * error count per tag, kept in memory
     */
    public static Map<String, Integer> errorCounts;
    /**
     * Static, but set by the instance constructor from the package name. It is used whenever
     * storageType is STORAGE_INTERNAL.
     */
    public static String internalLogDir;
    /**
     * store last error time
     */
    public static Long lastErrorTime = 0L;
    /**
     * reset sets this to 0 together with lastErrorTime.
     */
    public static Long lastResetTime = 0L;
    // external storage log path
    public static String externalLogDir;
    /**
     * flag for enabling error counting
     */
    public static boolean errorCountingEnabled = false;
    /**
     * volatile so that the unlocked first check in getInstance sees a fully constructed instance.
     */
    private static volatile LogWriter instance = null;
    private static String logRotateAction = "SWITCH_LOG_FILE_ACTION";
    private Context context;
    /**
     * Shared by the write tasks, trimLogFile, rotateTask, reset and stop. Each of these touches it
     * while holding the instance lock.
     */
    private FileOutputStream logStream;
    /**
     * Null until init runs. writeLine, trimOldLogs and LogTaskReceiver all submit work to it.
     */
    private ExecutorService executor;
    /**
     * Fallback file owner for log calls made with a null or empty uid. init and setUid overwrite
     * it.
     */
    private String defaultUid;
    private LogTaskReceiver rotateReceiver;
    private final int STORAGE_EXTERNAL = 0;
    private final int STORAGE_INTERNAL = 1;
    /**
     * Starts as external. trimOldLogs refreshes it from the mount state, and file paths, expiry
     * and compression all read it.
     */
    private int storageType = STORAGE_EXTERNAL;

    private LogWriter(Context context) {
        // The constructor only builds path strings. prepareLogDir, called from init, creates the
        // directories.
        this.context = context;
        externalLogDir = Environment.getExternalStorageDirectory().getAbsolutePath() 
                        + "/Android/data/" + context.getPackageName() + "/files/log";
        internalLogDir = "/data/data/" + context.getPackageName() + File.separator + "log";
    }

    /**
     * Double-checked locking. Only the first caller's context is kept, and later context arguments
     * are ignored.
     */
    public static LogWriter getInstance(Context context) {
        if (instance == null) {
            synchronized (LogWriter.class) {
                if (instance == null) {
                    instance = new LogWriter(context);
                }
            }
        }

        return instance;
    }

    public void setUid(String uid) {
        this.defaultUid = uid;
    }

    /**
     * The line is written at info level with tag busi + "-" + errorType. For example, busi "pay"
     * with errorType "timeout" gives tag "pay-timeout". The uid picks the file.
     */
    public static void logBusiness(String uid, String busi, String errorType, String message) {
        if (instance != null) {
            instance.log(uid, "info", message, busi + "-" + errorType, null);
        }
    }

    /**
     * An empty uid makes log fall back to defaultUid for the file.
     */
    public static void logInfo(String tag, String msg, Throwable e) {
        if (instance != null) {
            instance.log("", "info", msg, tag, e);
        }
    }

    /**
     * Only lines with level "error" are counted in errorCounts, and only when errorCountingEnabled
     * is set.
     */
    public static void logError(String tag, String msg, Throwable error) {
        if (instance != null) {
            instance.log("", "error", msg, tag, error);
        }
    }

    /**
     * Drops the line when both uid and defaultUid are null or empty, or when message is null or
     * empty. The uid, not the tag, names the target file.
     */
    public void log(String uid, String level, String message, String tag, Throwable error) {
        if (uid == null || "".equals(uid)) {
            uid = this.defaultUid;
        }

        if (uid != null && !"".equals(uid)) {
            if (message != null && !"".equals(message)) {
                writeLine(uid, tag, level, message, error);
            }
        }
    }

    /**
     * Must run before any line can be written. The executor is built first because trimOldLogs may
     * submit rotateTask. With a SynchronousQueue nothing is buffered, so once 16 threads are busy
     * a further execute is rejected.
     */
    public void init(String defaultUid) {

        // write log tasks are executed in different threads
        executor = new ThreadPoolExecutor(2, // minium Thread number
                16, // maxium Thread number
                30L, // idle max wait time
                TimeUnit.SECONDS, new SynchronousQueue<Runnable>(),
                new ThreadFactory() {

                    @Override
                    public Thread newThread(Runnable r) {
                        // Every pool thread gets this same name.
                        return new Thread(r, "LW_LOG_SERVICE_THREAD");
                    }
                });

        // clean up log files when they exceed the max number
        trimOldLogs();
        // register timing task
        registerDailyAlarm();
        this.defaultUid = defaultUid;
    }

    /**
     * run the rotate task when the log files exceed the max number (external 7; internal 2)
     */
    private void trimOldLogs() {
        // prepareLogDir returns the external directory when media is mounted, or null if that
        // directory can't be created. Otherwise it returns the internal one.
        File file = prepareLogDir();
        this.storageType = getStorageType();
        int maxLogNum = 7;
        if (this.storageType == STORAGE_INTERNAL) {
            maxLogNum = 2;
        }

        if (file != null) {
            File[] logFiles = file.listFiles();
            if (logFiles != null) {
                // Counts directory entries of any kind. More than 7 entries (external) or 2
                // (internal) triggers one asynchronous rotateTask, which removes files by age, not
                // by count.
                if (logFiles.length > maxLogNum) {
                    executor.execute(rotateTask);
                }
            }
        }
    }

    public int getStorageType() {
        int storage = STORAGE_INTERNAL;
        // Read on each call, so this can disagree with the storageType cached by trimOldLogs.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            storage = STORAGE_EXTERNAL;
        }
        return storage;
    }

    /**
     * The first trigger is the next local midnight; milliseconds are not zeroed. It then repeats
     * every AlarmManager.INTERVAL_DAY, and RTC_WAKEUP wakes the device for it.
     */
    private void registerDailyAlarm() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(logRotateAction);

        this.rotateReceiver = new LogTaskReceiver();
        // Registered on the stored context. stop unregisters this same receiver object.
        this.context.registerReceiver(this.rotateReceiver, filter);

        Intent intent = new Intent(logRotateAction);
        // stop builds an equal PendingIntent (same action, request code 0), which lets
        // AlarmManager.cancel match this alarm.
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        AlarmManager am = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
        am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, sender);
    }
    
    private String findTodayLogFile(String firdir, final String tag) {
        File file = new File(firdir);
        if (file.isDirectory()) {
            // The first 10 characters of a yyyy-MM-dd-HHmmss-SSS stamp are the yyyy-MM-dd day, so
            // any .err file this tag started today matches.
            String dateString = fileDateFormat.format(new Date()).substring(0, 10);
            final String fileHeader = tag + "_" + dateString;
            File[] allFiles = file.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    return filename.startsWith(fileHeader) && filename.endsWith(".err");
                }
            });

            // If several files match, the first entry returned by listFiles is reused, and that
            // order is not specified.
            if (allFiles != null && 0 < allFiles.length) {
                File logFile = allFiles[0];
                return logFile.getName();
            }
        }
        
        return null;
    }

    public String getLogFilePath(String tag, boolean newFile) {
        // A fresh name carries the full millisecond stamp, for example
        // u1_<yyyy-MM-dd-HHmmss-SSS>.err for uid u1. With newFile false, today's existing file
        // replaces it when one exists.
        String logFileName = tag + "_" + fileDateFormat.format(new Date()) + ".err";
        String s;
        if (this.storageType == STORAGE_INTERNAL) {
            String existName = findTodayLogFile(internalLogDir, tag);
            if (existName != null && !"".equals(existName) && !newFile) {
                logFileName = existName;
            }
            s = internalLogDir + File.separator + logFileName;
        } else {
            String existName = findTodayLogFile(externalLogDir, tag);
            if (existName != null && !"".equals(existName) && !newFile) {
                logFileName = existName;
            }
            s = externalLogDir + File.separator + logFileName;
        }
        return s;
    }

    public void compressOldLogs() {
        File file;
        if (this.storageType == STORAGE_EXTERNAL) {
            file = new File(externalLogDir);
        } else {
            file = new File(internalLogDir);
        }

        if (file.isDirectory()) {
            // delete expired log files, compress the other old ones
            File[] allFiles = file.listFiles();
            if (allFiles != null) {
                // Each entry is aged by the stamp in its name. Expired entries of any extension
                // are deleted. Remaining .err files from earlier days are gzipped, and anything
                // else is left alone.
                for (File logFile : allFiles) {
                    String fileName = logFile.getName();
                    // extractDate needs a '.' in the name, because without one its substring call
                    // throws.
                    String createDateInfo = extractDate(fileName);
                    if (this.isExpired(createDateInfo)) {
                        logFile.delete();
                    } else {
                        if (!fileName.endsWith(".err")) {
                            continue;
                        }
                        // compress file except today error file
                        String currentDateString = fileDateFormat.format(new Date()).substring(0,10);
                        // Only the day part is compared, so today's file stays uncompressed and
                        // open for appending.
                        if (createDateInfo.indexOf(currentDateString) == -1) {
                            String srcName = logFile.getAbsolutePath();
                            // Swaps the extension. For example, /dir/u1_S.err becomes /dir/u1_S.gz
                            // next to it.
                            String zipName = srcName.substring(0, srcName.length() - ".err".length()) + ".gz";
                            try {
                                gzipFile(srcName, zipName);
                                // The .err file is deleted only after gzipFile returns normally.
                                // If an IOException occurs, it is kept.
                                logFile.delete();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Makes the internal directory even when external storage will be used, retrying mkdirs once
     * and ignoring a second failure. Returns the external directory when mounted (null if it can't
     * be made), and otherwise the internal one.
     */
    private File prepareLogDir() {
        File file = new File(internalLogDir);
        if (!file.isDirectory()) {
            boolean mkOk = file.mkdirs();
            if (!mkOk) {
                file.mkdirs();
            }
        }

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            file = new File(externalLogDir);
            if (!file.isDirectory()) {
                boolean mkOk = file.mkdirs();
                if (!mkOk) {
                    file = null;
                }
            }
        }

        return file;
    }

    /**
     * whether a log created at the given date is older than the keep period
     * (external 6 days; internal 2 days)
     */
    public boolean isExpired(String createDateStr) {
        // Example: on external storage the cutoff is now minus 6 days, and a stamp parsing to any
        // earlier instant counts as expired.
        Calendar calendar = Calendar.getInstance();
        int keepCount = 6;
        if (this.storageType == STORAGE_INTERNAL) {
            keepCount = 2;
        }
        calendar.add(Calendar.DATE, keepCount * -1);
        Date expiredDate = calendar.getTime();
        boolean canDel = false;
        try {
            Date createDate = fileDateFormat.parse(createDateStr);
            canDel = createDate.before(expiredDate);
        } catch (ParseException e) {
        }

        return canDel;
    }

    private void trimLogFile(String tag) {
        // The current file is resolved before the new name is made, so the two paths differ by
        // their millisecond stamps.
        String currentFileName = getLogFilePath(tag, false);
        Logger2.debug("LogService","tid:" + Thread.currentThread().getId() + " clear log start:currentFileName = " + currentFileName);
        long startTime = System.currentTimeMillis();
        File currentFile = null;
        BufferedReader reader = null;
        FileInputStream fileInputStream = null;
        InputStreamReader inputStreamReader = null;
        try {
            currentFile = new File(currentFileName);
            fileInputStream = new FileInputStream(currentFile);
            inputStreamReader = new InputStreamReader(fileInputStream);
            reader = new BufferedReader(inputStreamReader);
            int currentLine = 0;
            String currentLineContent;
            StringBuilder sb = new StringBuilder();
            while ((currentLineContent = reader.readLine()) != null) {
                if (currentLine < 2000) {
                    currentLine++;
                    continue;
                }
                // readLine strips line terminators, so each kept line gets "\n" back.
                sb.append(currentLineContent).append("\n");
            }
         // 准备写文件
            byte[] info = sb.toString().getBytes();
            ByteBuffer writerBuffer = ByteBuffer.allocate(info.length);
            writerBuffer.clear();
            writerBuffer.put(info);
            writerBuffer.flip();
            // The old stream is closed before logStream is reassigned to the new file in append
            // mode.
            logStream.close();
            logStream = new FileOutputStream(getLogFilePath(tag, true), true);
            // FileChannel.write may write fewer bytes than remain, so the loop runs until the
            // buffer is drained.
            while (writerBuffer.hasRemaining()) {
                logStream.getChannel().write(writerBuffer);
            }
            // Reached only after the kept lines were written. An IOException earlier leaves the
            // old file in place.
            currentFile.delete();
        } catch (IOException e) {
            Logger2.error("LogService",e.getMessage());
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    Logger2.error("LogService", e.getMessage());
                }
            }
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (IOException e) {
                    Logger2.error("LogService", e.getMessage());
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Logger2.error("LogService", e.getMessage());
                }
            }
        }
        long endTime = System.currentTimeMillis();
        Logger2.debug("LogService", "tid:" + Thread.currentThread().getId() + " clear log end:time = " + (endTime - startTime));
    }

    /**
     * reset the error statistics and close the current log stream
     */
    public void reset() {
        // Does nothing while no stream is held, in which case the error counters and times are not
        // cleared either.
        synchronized(this) {
            if(logStream != null) {
                lastResetTime = 0L;
                lastErrorTime = 0L;
                
                if(errorCounts != null) {
                    errorCounts.clear();
                }
                
                try {
                    logStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                logStream = null;
            }
        }
    }

    /**
     * Builds the task on the caller's thread and returns at once. The file is chosen when the task
     * runs, using the uid as the name prefix.
     */
    private void writeLine(final String uid, final String tag, final String level, final String msg, final Throwable tr) {
        final Runnable r = new Runnable() {
            @Override
            public void run() {
                synchronized(LogWriter.this) {
                    FileChannel writerChannel = null;
                    try {
                        // The file is reopened in append mode for every line, so each task writes
                        // to whatever getLogFilePath returns at that moment.
                        logStream = new FileOutputStream(getLogFilePath(uid, false), true);
                    } catch (Exception e) {
                        Logger2.error("LogService", Log.getStackTraceString(e));
                        return;
                    }
                    try {
                        writerChannel = logStream.getChannel();
                        // The threshold is 2 * 1024 * 1024 = 2097152 bytes. After trimLogFile,
                        // logStream points at the new file, so its channel is fetched again.
                        if (writerChannel.size() > 1024 * 1024 * 2) {
                            // drop the first lines of the oversized file
                            writerChannel.close();
                            trimLogFile(uid);
                            writerChannel = logStream.getChannel();
                        }
                        // Line layout: "<yyyy-MM-dd HH:mm:ss>: level tag msg". A Throwable adds
                        // its stack trace on the following lines.
                        StringBuilder sb = new StringBuilder(timeFormat.format(new Date()));
                        sb.append(": ").append(level).append(" ").append(tag);
                        sb.append(" ").append(msg);
                        if (tr != null) {
                            sb.append(" \n").append(stackTraceToString(tr));
                        }
                        sb.append("\n");

                        byte[] info = sb.toString().getBytes();
                        ByteBuffer writerBuffer = ByteBuffer.allocate(info.length);
                        writerBuffer.clear();
                        writerBuffer.put(info);
                        writerBuffer.flip();

                        while (writerBuffer.hasRemaining()) {
                            writerChannel.write(writerBuffer);
                        }

                        // count errors per tag
                        if (LogWriter.errorCountingEnabled && "error".equals(level) && tag != null && !"".equals(tag)) {
                            if (errorCounts == null) {
                                errorCounts = new HashMap<String, Integer>();
                                errorCounts.put(tag, 1);
                            } else {
                                Integer count = errorCounts.get(tag);
                                if (count == null) {
                                    count = 0;
                                }
                                errorCounts.put(tag, count + 1);
                            }
                            lastErrorTime = System.currentTimeMillis();
                        }
                    } catch (Exception e) {
                        Logger2.error("LogService", Log.getStackTraceString(e));
                    } finally {
                        try {
                            if (logStream != null) {
                                logStream.close();
                            }
                            if (writerChannel != null) {
                                writerChannel.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
        // A task rejected because all 16 threads are busy, or after stop, is dropped. Before init
        // the executor is null, so the line is lost and only a message is logged.
        try {
            executor.execute(r);
        } catch(RejectedExecutionException e) {
            // skip
        } catch(NullPointerException e) {
            Logger2.error("LogService", "Runnable command is null");
        }
    }

    /**
     * Takes the text before the first '.', then after the last '_'. For example, u1_<stamp>.err
     * gives <stamp>.
     */
    private String extractDate(String fileName) {
        // Takes the text before the first '.' and then the part after the last '_'; the stamp
        // contains neither character.
        String name = fileName.substring(0, fileName.indexOf("."));
        return name.substring(name.lastIndexOf("_") + 1);
    }

    /**
     * Closes the stream under the lock and shuts the pool down. Tasks already submitted still run,
     * while later submissions are rejected and swallowed. Finally cancels the daily alarm and
     * unregisters the receiver.
     */
    public void stop() {
        synchronized (this) {
            if (logStream != null) {
                try {
                    logStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                logStream = null;
            }
        }

        if (executor != null) {
            executor.shutdown();
        }

        AlarmManager am = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(logRotateAction);
        PendingIntent sender = PendingIntent.getBroadcast(this.context, 0, intent, 0);
        am.cancel(sender);
        this.context.unregisterReceiver(this.rotateReceiver);
    }

    /**
     * Moves rotation off the receiver's thread onto the pool. Rejection after stop, or when the
     * pool is saturated, is ignored.
     */
    class LogTaskReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (logRotateAction.equals(action)) {
                try {
                    executor.execute(rotateTask);
                } catch (RejectedExecutionException e) {
                    // skip
                }
            }
        }
    };

    /**
     * Holds the instance lock while it closes the stream and compresses, so no write task touches
     * the files meanwhile. The next write reopens a file.
     */
    private Runnable rotateTask = new Runnable() {
        @Override
        public void run() {
            try {
                synchronized(LogWriter.this) {
                    if (logStream != null) {
                        logStream.close();
                        logStream = null;
                    }
                    compressOldLogs();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Copies in 1024-byte chunks. finish writes the gzip trailer, and try-with-resources closes
     * all three streams in reverse order, even on error.
     */
    public static void gzipFile(String srcPathName, String zipFileName) throws IOException {
        try (FileInputStream is = new FileInputStream(srcPathName);
             FileOutputStream os = new FileOutputStream(zipFileName);
             GZIPOutputStream gos = new GZIPOutputStream(os)) {
            byte[] data = new byte[1024];
            int count = 0;
            while ((count = is.read(data, 0, 1024)) != -1) {
                gos.write(data, 0, count);
            }
            gos.finish();
        }
    }

    /**
     * Returns the full printStackTrace output, including causes, as one string.
     */
    private static String stackTraceToString(Throwable ex) {

        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);

        try {
            ex.printStackTrace(pw);

            return sw.toString();
        } finally {
            pw.close();
        }
    }

    /**
     * timeFormat stamps each line. fileDateFormat stamps file names, and isExpired parses it back.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private SimpleDateFormat fileDateFormat = new SimpleDateFormat("yyyy-MM-dd-HHmmss-SSS");

}
