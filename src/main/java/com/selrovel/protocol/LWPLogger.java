/*
 * Writes log messages to Android logcat and, when enabled, to rotating files. init must run first
 * to create the file logger; until then, and whenever OPEN_LWP_LOGCAT_FILE is false, file output
 * is skipped. Each file write is queued on a single background thread, which is created on demand
 * and shut down when file logging is switched off, so entries reach the file in the order they
 * were submitted.
 */
package com.selrovel.protocol;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class LWPLogger {
  public static String TAG = "lwp";
  private static Logger logger = null;
  private static String LOG_BASE = null;
  static ExecutorService service;

  public static void init(android.content.Context context) {
    try {
      // Log files go under the external storage root, in a folder named after the app package.
      final String DIR_NAME = "Android/data/" + context.getPackageName() + "/lwp";
      File logDirectory = new File(Environment.getExternalStorageDirectory(),DIR_NAME);
      if (!logDirectory.exists()) {
        logDirectory.mkdirs();
      }
      // Set before the FileHandler is created, so getLogDirectory can return a path even if the
      // handler fails.
      LOG_BASE = logDirectory.getAbsolutePath();
      // FileHandler replaces %g with the generation number; with a 100 * 1024 = 102400-byte limit
      // and a count of 10, output rotates through lwp_0.log to lwp_9.log, and append mode keeps
      // earlier content.
      String logFileName = (logDirectory + "/lwp_%g.log");
      FileHandler logHandler = new FileHandler(logFileName, 100 * 1024, 10, true);
      logHandler.setFormatter(new LogFormatter());
      logger = Logger.getLogger("lwp");
      logger.addHandler(logHandler);
      logger.info("pid is " + android.os.Process.myPid());
    } catch (Exception ioe) {
      // If this fails before logger is assigned, logger stays null and file logging stays off; the
      // error still reaches logcat if enabled.
      e("init logger error", ioe);
    }
  }

  /**
   * Null until init has resolved the directory.
   */
  public static String getLogDirectory() {
    return LOG_BASE;
  }

  public static void d(String msg) {
    if(LWPConfig.OPEN_LWP_LOGCAT){
      android.util.Log.d(TAG, msg);
    }
    logFile(msg,null);
  }

  public static void e(String msg, Throwable e) {
    if(LWPConfig.OPEN_LWP_LOGCAT){
      android.util.Log.e(TAG, msg, e);
    }
    logFile(msg,e);
  }

  /**
   * Synchronized because it creates, replaces and shuts down the shared executor. When file
   * logging is turned off, shutdown lets already queued writes finish, and the next enabled call
   * builds a new executor.
   */
  private static synchronized void logFile(final String msg, final Throwable e){
    if (null != logger && LWPConfig.OPEN_LWP_LOGCAT_FILE) {
      if(null == service || service.isShutdown()){
        service = Executors.newSingleThreadExecutor(new ThreadFactory() {
          @Override public Thread newThread(Runnable r) {
            return new Thread(r,"lwp_logger");
          }
        });
      }
      service.submit(new Runnable() {
        @Override public void run() {
          // Both d and e are written at WARNING level, so neither is filtered out by the logger's
          // default INFO threshold.
          logger.log(Level.WARNING, msg, e);
        }
      });
    }else if(service != null){
      service.shutdown();
      service = null;
    }
  }

  public static class LogFormatter extends Formatter {
    /**
     * Each line starts with month-day and time with milliseconds, followed by a space and then the
     * message.
     */
    static SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm:ss,SSS ");
    @Override
    public String format(LogRecord r) {
      StringBuilder sb = new StringBuilder();
      sb.append(format.format(new Date(r.getMillis())));
      sb.append(formatMessage(r))
              .append(System.getProperty("line.separator"));
      // A thrown exception adds its full stack trace after the message line.
      if (null != r.getThrown()) {
        Throwable t = r.getThrown();
        PrintWriter pw = null;
        try {
          StringWriter sw = new StringWriter();
          pw = new PrintWriter(sw);
          t.printStackTrace(pw);
          sb.append(sw.toString());
        } catch (Throwable e) {
        } finally {
          try {
            if (null != pw) {
              pw.close();
            }
          } catch (Exception e1) {
            //ignore
          }
        }
      }
      return sb.toString();
    }
  }
}
