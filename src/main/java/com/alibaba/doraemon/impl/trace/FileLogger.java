/*
 * Buffers trace text per category and appends it to hour-stamped log files, one per trace type,
 * under external storage when mounted and otherwise under the app's private files directory.
 * traceLog appends to a per-type StringBuilder and hands the text to a background write once it
 * reaches LOG_STRBUFFER_SIZE. Otherwise a delayed main-thread message flushes it after 3 seconds.
 * Writes are queued on the "THREAD" artifact in a group named after this class, which the
 * constructor sets to one concurrent task, and they reuse a cached FileChannel that is reopened
 * when the hour changes. forceFlush blocks until the queued writes signal or 10 seconds pass, and
 * runs before cloneLog reads files back and when a crash is reported.
 */
package com.alibaba.doraemon.impl.trace;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.alibaba.doraemon.Doraemon;
import com.alibaba.doraemon.Priority;
import com.alibaba.doraemon.crash.CrashHandler;
import com.alibaba.doraemon.crash.CrashMonitor;
import com.alibaba.doraemon.utils.ByteArrayPool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Dump trace logs
 * 
 */
public class FileLogger implements Handler.Callback {

    /** -----------------private static members------------------ **/
    private static final String                    TAG             = FileLogger.class.getSimpleName();
    /** key: category, value: logger **/
    private static final Map<String, FileLogger>    sCache          = new ConcurrentHashMap<String, FileLogger>();
    /**
     * File name suffixes indexed by trace type. Each log file is named yyyy-MM-dd-HH plus "." plus
     * the suffix, inside mStorageDir.
     */
    public static final String[]                   sFileNames      = new String[] { "trace_info.log",
            "trace_error.log"                                     };
    /**
     * These two values serve both as trace-type indices into sFileNames, mStringBuilders and
     * mOpenedFiles and as the storage-type codes kept in mStorageType.
     */
    private static final int                       SDCARD_TYPE     = 0;
    private static final int                       MEMORY_TYPE     = 1;
    /**
     * Buffer length in chars at which traceLog stops batching and queues a write. The builders are
     * created with 1024 chars of headroom above it.
     */
    private static final int                       LOG_STRBUFFER_SIZE
                                                                   = 10240;

    /** -----------------private members------------------ **/
    private int                                    mStorageType    = SDCARD_TYPE;
    /**
     * Assigned by createStorageDir. Every log path is built from it, so it must be set before any
     * write or cleanup.
     */
    private String                                 mStorageDir     = null;
    private String                                 mCategory       = null;
    /**
     * Formats the current hour into file names in getLogFileWriter, and parses those names back in
     * isNeedDel.
     */
    private SimpleDateFormat                       mFileNameSdf    = new SimpleDateFormat("yyyy-MM-dd-HH");
    /**
     * One cached file and channel per trace type, refreshed lazily by getLogFileWriter.
     */
    private OpenedFile[]                           mOpenedFiles    = new OpenedFile[sFileNames.length];
    private StringBuilder[]                        mStringBuilders = new StringBuilder[sFileNames.length];
    /**
     * Bound to the main looper with this object as its callback, so flush timers are handled by
     * handleMessage on the main thread.
     */
    private Handler                                mMainHandler;
    /**
     * On a crash, flushes buffered text first, then queues one task that writes a single record
     * for the throwable straight to both trace-type files.
     */
    private CrashHandler                           crashListener   = new CrashHandler() {
                                                                       @Override
                                                                       public void onCaughtCrash(Thread thread,
                                                                                                 final Throwable throwable) {
                                                                           final com.alibaba.doraemon.threadpool.Thread artifact = (com.alibaba.doraemon.threadpool.Thread) Doraemon
                                                                                   .getArtifact("THREAD");
                                                                           forceFlush();
                                                                           artifact.addThread2Group(TAG);
                                                                           artifact.start(new Runnable() {
                                                                               @Override
                                                                               public void run() {

                                                                                   final SimpleDateFormat sdf = new SimpleDateFormat(
                                                                                           "yyyy-MM-dd HH:mm:ss.SSS");
                                                                                   StringBuilder errorBuf = new StringBuilder();
                                                                                   errorBuf.append(sdf
                                                                                           .format(new Date()));
                                                                                   // Fields are joined by a '\01' separator in this
                                                                                   // order: timestamp, "-1", "[E]", an empty field, the
                                                                                   // message, then one field per stack frame. The
                                                                                   // record ends with a newline.
                                                                                   errorBuf.append('\01')
                                                                                           .append("-1");
                                                                                   errorBuf.append('\01')
                                                                                           .append("[E]");
                                                                                   errorBuf.append('\01').append("");
                                                                                   errorBuf.append('\01')
                                                                                           .append(throwable
                                                                                                   .getMessage())
                                                                                           .append(" ");
                                                                                   StackTraceElement[] ses = throwable
                                                                                           .getStackTrace();
                                                                                   for (StackTraceElement se : ses) {
                                                                                       errorBuf.append('\01')
                                                                                               .append(se.toString())
                                                                                               .append(" ");
                                                                                   }
                                                                                   errorBuf.append("\n");
                                                                                   
                                                                                   // Written synchronously inside the task, bypassing
                                                                                   // the buffers, first to the MEMORY_TYPE file and
                                                                                   // then to the SDCARD_TYPE file.
                                                                                   syncWriteTrace2File(errorBuf.toString(), MEMORY_TYPE);
                                                                                   syncWriteTrace2File(errorBuf.toString(), SDCARD_TYPE);
                                                                               }
                                                                           });
                                                                       }
                                                                   };

    private FileLogger(String category) {
        mCategory = category;
        mMainHandler = new Handler(Looper.getMainLooper(), this);

        // Runs before the cleanup task is queued, so mStorageDir is set when that task builds its
        // File.
        createStorageDir();

        final com.alibaba.doraemon.threadpool.Thread artifact = (com.alibaba.doraemon.threadpool.Thread) Doraemon
                .getArtifact("THREAD");

        if (null != artifact) {
            artifact.addThread2Group(TAG);
            // Requests one concurrent task for the group that this cleanup task and later writes
            // join.
            artifact.setGroupConcurrents(1);
            artifact.start(new Runnable() {
                @Override
                public void run() {
                    try {
                        final File dir = new File(mStorageDir);

                        if (dir.isDirectory()) {
                            File[] dels = dir.listFiles();

                            if (dels != null) {
                                String delname = null;
                                for (File del : dels) {
                                    delname = del.getName();
                                    // Keeps the part before the first '.', which is the hour
                                    // stamp. A name without a '.' makes indexOf return -1,
                                    // substring throws, and the catch below ends the scan.
                                    delname = delname.substring(0, delname.indexOf("."));

                                    // isNeedDel decides by age, and it also returns true for names
                                    // that do not parse as an hour stamp.
                                    if (isNeedDel(delname)) {
                                        del.delete();
                                    }
                                }
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        // Both builders are created inside the constructor, so they exist before getFileLogger
        // publishes the instance.
        mStringBuilders[0] = new StringBuilder(LOG_STRBUFFER_SIZE + 1024);
        mStringBuilders[1] = new StringBuilder(LOG_STRBUFFER_SIZE + 1024);

        final CrashMonitor crashMonitor = (CrashMonitor) Doraemon
                .getArtifact("CRASHMONITOR");
        // Without a "CRASHMONITOR" artifact the crash listener is simply not registered.
        if (null != crashMonitor) {
            crashMonitor.registerCrashHandler(crashListener);
        }
    }

    /**
     * Returns one shared logger per category, mapping an empty or null category to "_default".
     * Double-checked locking on sCache keeps the constructor, which queues cleanup and registers a
     * crash handler, to one run per category.
     */
    public static FileLogger getFileLogger(String category) {
        if (TextUtils.isEmpty(category)) {
            category = "_default";
        }

        FileLogger logger = sCache.get(category);
        if (null == logger) {
            synchronized (sCache) {
                logger = sCache.get(category);

                if (null == logger) {
                    logger = new FileLogger(category);

                    sCache.put(category, logger);
                }
            }
        }

        return logger;
    }

    /**
     * Appends under the per-type builder lock. The first append after a flush arms a 3-second
     * main-thread message keyed by traceType, so short bursts still reach disk. Once the buffer
     * holds LOG_STRBUFFER_SIZE chars or more, its whole content is taken, the buffer is cleared,
     * and the write is queued outside the builder lock.
     */
    public synchronized void traceLog(String trace, int traceType) {
        synchronized (mStringBuilders[traceType]) {
            if (!mMainHandler.hasMessages(traceType)) {
                mMainHandler.sendEmptyMessageDelayed(traceType, 3000);
            }

            mStringBuilders[traceType].append(trace);

            if (mStringBuilders[traceType].length() < LOG_STRBUFFER_SIZE) {
                return;
            }

            // Reuses the parameter to carry the full buffered text out of the synchronized block.
            trace = mStringBuilders[traceType].toString();

            // Clear string buffer.
            mStringBuilders[traceType].setLength(0);
        }

        asynWriteStr2File(traceType, trace, false);
    }

    /**
     * Writes on the calling thread through the cached channel to the current hour's file for
     * traceType. Null text, or a channel that could not be obtained, is skipped, and IO errors are
     * only printed. The text is encoded with the platform default charset.
     */
    public void syncWriteTrace2File(String trace, int traceType) {
        if (null != trace) {
            final FileChannel fc = getLogFileWriter(traceType);
            if (null == fc) {
                return;
            }

            try {
                ByteBuffer bb = ByteBuffer.wrap((trace).getBytes());
                fc.write(bb);
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /*
     * (non-Javadoc)
     * @see android.os.Handler.Callback#handleMessage(android.os.Message)
     */
    @Override
    public boolean handleMessage(Message msg) {
        String trace = null;

        // msg.what is the trace type that traceLog used as the message code, so it selects the
        // matching buffer.
        synchronized (mStringBuilders[msg.what]) {
            // The buffer may already have been drained by a size-triggered write or by forceFlush
            // before the timer fired.
            if (mStringBuilders[msg.what].length() <= 0) {
                return true;
            }

            trace = mStringBuilders[msg.what].toString();

            mStringBuilders[msg.what].setLength(0);
        }

        asynWriteStr2File(msg.what, trace, false);

        return true;
    }

    /**
     * Force flush all cached streams.
     */
    public void forceFlush() {
        // Holding the TAG monitor lets TAG.wait release it while FileWriteRunnable takes it to
        // notify.
        synchronized (TAG) {
            boolean isReleaseWait = false;

        	synchronized (mStringBuilders[SDCARD_TYPE]) {
                if (mStringBuilders[SDCARD_TYPE].length() > 0) {
                    // The SDCARD_TYPE write asks to notify only when the MEMORY_TYPE buffer is
                    // empty. Otherwise the MEMORY_TYPE write queued next is the one that notifies.
                    asynWriteStr2File(SDCARD_TYPE, 
                                      mStringBuilders[SDCARD_TYPE].toString(), 
                                      mStringBuilders[MEMORY_TYPE].length() > 0 ? false : true);
                    
                    isReleaseWait = true;
                    mStringBuilders[SDCARD_TYPE].setLength(0);
                }
            }

            synchronized (mStringBuilders[MEMORY_TYPE]) {
            	if (mStringBuilders[MEMORY_TYPE].length() > 0) {
                    asynWriteStr2File(MEMORY_TYPE, 
                                      mStringBuilders[MEMORY_TYPE].toString(), 
                                      true);
                    
                    isReleaseWait = true;
                    mStringBuilders[MEMORY_TYPE].setLength(0);
                }
            }
            
            // Wait until the last queued write notifies, at most 10 seconds.
            if (isReleaseWait) {
	            try {
                    // The timeout bounds the wait when no notify comes, for example when
                    // asynWriteStr2File finds no "THREAD" artifact and queues nothing.
                    TAG.wait(10 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Copies one trace type's stored files to output, hour by hour, from the start hour up to
     * endTime. Returns with no output when the category is empty, either date is null, or
     * startTime is after endTime.
     */
    public void cloneLog(Date startTime, Date endTime, int level, OutputStream output) {
        if (TextUtils.isEmpty(mCategory)) {
            return;
        }

        if ((startTime == null) || (endTime == null) || startTime.after(endTime)) {
            return;
        }

        // Flushes the buffers first so recent text is on disk before the files are read.
        forceFlush();

        // Create storage directory.
        final File dir = createStorageDir();

        // createStorageDir also re-resolves mStorageDir, which the file names below are built
        // from.
        if (null == dir) {
            return;
        }

        FileInputStream fin = null;
        // Pooled read buffer, returned to the pool after the loop.
        byte[] content = ByteArrayPool.getBuf(LOG_STRBUFFER_SIZE);
        final SimpleDateFormat fileNameSdf = new SimpleDateFormat("yyyy-MM-dd-HH");
        final Calendar startCal = Calendar.getInstance();
        startCal.setTime(startTime);
        // Rounds the start down to the hour to match the hour-stamped names. For example, 10:45
        // becomes 10:00, so that hour's file is included.
        startCal.set(Calendar.MINUTE, 0);
        startCal.set(Calendar.SECOND, 0);
        startCal.set(Calendar.MILLISECOND, 0);
        long start = startCal.getTimeInMillis();
        final long end = endTime.getTime();

        // The loop runs while start < end. With start 10:00 and end 12:30 it reads the 10, 11 and
        // 12 files. With end exactly 12:00 the 12 file is skipped.
        do {
            try {
                final String fileName = mStorageDir + File.separator + fileNameSdf.format(new Date(start))
                        + "." + sFileNames[level];

                final File file = new File(fileName);
                if (!file.exists()) {
                    start = start + DateUtils.HOUR_IN_MILLIS;
                    // In a do-while, continue still checks start < end, so a missing hour is
                    // skipped rather than looped on.
                    continue;
                }

                fin = new FileInputStream(fileName);
                while (true) {
                    final int contentLen = fin.read(content);

                    if (-1 == contentLen) {
                        break;
                    } else {
                        output.write(content, 0, contentLen);
                    }
                }

                // Next hour.
                start = start + DateUtils.HOUR_IN_MILLIS;
            } catch (Exception ex) {
                ex.printStackTrace();
                // An error in one hour's file still advances to the next hour.
                start = start + DateUtils.HOUR_IN_MILLIS;
            } finally {
                if (fin != null) {
                    try {
                        fin.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } while (start < end);

        ByteArrayPool.returnBuf(content);
    }

    /**
     * Pairs the current hour's file with its open append channel for one trace type.
     */
    class OpenedFile {
        public File        mFile;
        public FileChannel mFileChannel;
    }

    /**
     * Returns an append channel for the current hour's file for traceType. It reuses the cached
     * channel unless that is missing, closed, for a different hour, or its file no longer exists.
     * In those cases the old channel is closed and a new one is opened. If opening fails, the
     * error is printed and the stored channel is not replaced.
     */
    private FileChannel getLogFileWriter(int traceType) {
        final String fileName = mFileNameSdf.format(new Date()) + "." + sFileNames[traceType];

        // The endsWith check compares against the current hour's name, so the first write in a new
        // hour switches files.
        if (mOpenedFiles[traceType] == null || mOpenedFiles[traceType].mFile == null
                || !mOpenedFiles[traceType].mFile.getAbsolutePath().endsWith(fileName)
                || mOpenedFiles[traceType].mFileChannel == null
                || !mOpenedFiles[traceType].mFileChannel.isOpen()
                || !mOpenedFiles[traceType].mFile.exists()) {

            if (mOpenedFiles[traceType] == null) {
                mOpenedFiles[traceType] = new OpenedFile();
            }

            if (mOpenedFiles[traceType] != null && mOpenedFiles[traceType].mFileChannel != null) {
                try {
                    mOpenedFiles[traceType].mFileChannel.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            mOpenedFiles[traceType].mFile = new File(mStorageDir + File.separator + fileName);

            try {
                // Recreates the directory in case it was removed after createStorageDir ran.
                mOpenedFiles[traceType].mFile.getParentFile().mkdirs();
                // The true argument opens in append mode, so reopening an existing hour file
                // continues after its content.
                mOpenedFiles[traceType].mFileChannel = new FileOutputStream(mOpenedFiles[traceType].mFile
                        .getAbsolutePath(), true).getChannel();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        return mOpenedFiles[traceType].mFileChannel;
    }

    /**
     * Prefers external storage under Android/data/<package>/files/trace/<category> when media is
     * mounted and that directory exists or can be made. Otherwise it uses data/trace/<category>
     * inside the app files dir. mStorageType records which one was chosen and sets the retention
     * period in isNeedDel. Returns null when neither directory can be made, leaving mStorageDir
     * set to the internal path.
     */
    private File createStorageDir() {
        File dir = null;

        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                mStorageDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/"
                        + Doraemon.getContext().getPackageName() + "/files/trace/" + mCategory;
                dir = new File(mStorageDir);

                if (dir.isDirectory() || dir.mkdirs()) {
                    mStorageType = SDCARD_TYPE;
                    return dir;
                }
            }
        } catch (NullPointerException e) {
            // A NullPointerException from the external-path lookups falls through to the internal
            // location.
            e.printStackTrace();
        }

        mStorageDir = Doraemon.getContext().getFilesDir().getPath() + File.separator + "data" + File.separator
                + "trace" + File.separator + mCategory;
        dir = new File(mStorageDir);

        if (dir.isDirectory() || dir.mkdirs()) {
            mStorageType = MEMORY_TYPE;
        } else {
            dir = null;
        }

        return dir;
    }

    /**
     * Keeps files for 10 days on external storage and 5 on internal. The cutoff is now minus that
     * many days, and a name whose hour stamp parses to an earlier time gets true. A name that
     * fails to parse also returns true, so unrecognised files in the directory are deleted too.
     */
    private boolean isNeedDel(String dname) {
        final Calendar cal = Calendar.getInstance();
        final int day = (mStorageType == SDCARD_TYPE) ? (10) : (5);
        cal.add(Calendar.DAY_OF_MONTH, -1 * day);
        final Date expiredDate = cal.getTime();
        final Date createDate;
        try {
            createDate = mFileNameSdf.parse(dname);
            return createDate.before(expiredDate);
        } catch (ParseException e) {
            return true;
        }
    }

    /**
     * Background write task. When mNeedNotify is set, it wakes the thread waiting in forceFlush
     * after the text is written.
     */
    class FileWriteRunnable implements Runnable {
        private String mTrace;
        private int    mTraceType;
        private boolean mNeedNotify;

        public FileWriteRunnable(String trace, int traceType, boolean needNotify) {
            mTrace = trace;
            mTraceType = traceType;
            mNeedNotify = needNotify;
        }

        @Override
        public void run() {
            syncWriteTrace2File(mTrace, mTraceType);

            if (mNeedNotify) {
            	synchronized (TAG) {
                    // Notifies only after syncWriteTrace2File returns, so forceFlush resumes once
                    // that text has been handed to the channel.
                    TAG.notify();
                }
            }
        }
    }

    /**
     * Queues trace for writing on the "THREAD" artifact, at low priority and in this logger's
     * group. Null text is dropped. Without the artifact nothing is written and no notify happens,
     * so a waiting forceFlush runs to its timeout.
     */
    protected void asynWriteStr2File(int traceType, String trace, boolean needNotify) {
        if (null == trace) {
            return;
        }

        final com.alibaba.doraemon.threadpool.Thread artifact = (com.alibaba.doraemon.threadpool.Thread) Doraemon
                .getArtifact("THREAD");

        if (null != artifact) {
            artifact.addThread2Group(TAG);
            artifact.setPriority(Priority.LOW);
            artifact.start(new FileWriteRunnable(trace, traceType, needNotify));
        }
    }
}
