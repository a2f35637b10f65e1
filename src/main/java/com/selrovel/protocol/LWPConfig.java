/*
 * Process-wide settings held in mutable static fields that other classes read directly: LWPLogger
 * checks the two logcat flags and LWPStorage prefixes keys with _CURRENT_UID. Only the download
 * fields are volatile, which makes writes to them visible across threads.
 */
package com.selrovel.protocol;

import java.util.concurrent.TimeUnit;

public class LWPConfig {
  public static String TAG = "lwp";
  public static int KEEP_ALIVE_TIME = 200;
  public static int ZIP_THRESHOLD = 150;
  public static int CONNECT_TIMEOUT_MILLIS = 20000;
  public static int VIP_RESPONSE_TIMEOUT = 20000;
  public static boolean LOG_LWP_CONNECT = false;
  public static boolean LOG_REQUEST_TIME = false;
  public static boolean NOT_SEND_STATISTICS_LOG = false;
  public static int PENDING_QUEUE_SIZE = 40;
  /**
   * 60 seconds, i.e. 60000 ms.
   */
  public static long LWP_UNAVAILABLE_TIMEOUT = TimeUnit.SECONDS.toMillis(60);
  public static String NET_TYPE = "other";
  /**
   * 10 seconds, i.e. 10000 ms.
   */
  public static long PING_TIMEOUT = TimeUnit.SECONDS.toMillis(10);

  /**
   * Prepended by LWPStorage to every key that lacks an app. or lwp_ prefix.
   */
  public static String _CURRENT_UID = "";
  public static String _CURRENT_VERSION = "";
  public static boolean IDL_SWITCH = false;

  public static boolean OPEN_LWP_LOGCAT = false;
  public static boolean OPEN_LWP_LOGCAT_FILE = false;
  public static boolean OPEN_HEADER_MONITOR = false;
  public static boolean LOG_ALIVE_TIME = false;

  public static volatile boolean LWP_DOWNLOAD_SWITCH = false;
  /**
   * 20 * 1024 = 20480.
   */
  public static volatile int DOWNLOAD_STEP = 20 * 1024;
  /**
   * 10 * 1024 = 10240.
   */
  public static volatile int DOWNLOAD_STEP_2G = 10 * 1024;
  /**
   * 30 * 1000 = 30000.
   */
  public static volatile int DOWNLOAD_TIMEOUT = 30 * 1000;

  public static String DEFAULT_LWS_URL = "lws://lws.service.example:443";
}
