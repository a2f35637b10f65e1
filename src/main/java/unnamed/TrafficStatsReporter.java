/*
 * Builds a one-shot traffic report for the app's uid from TrafficStats byte counters, measured
 * against stored baselines.
 */
package unnamed;

import android.content.Context;
import android.net.TrafficStats;
import android.os.Build;

public class TrafficStatsReporter {
  private static boolean pending = false;

  private static long baseRx = 0l;
  private static long baseTx = 0l;
  private static long startTime = 0l;



  public static String buildReport(Context context) {
    String report = null;
    // Returns null below Froyo, when no report is pending, or when either counter is -1 because
    // the platform does not support it. A built report clears pending, so a second call returns
    // null.
    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) && pending) {
      int uid = context.getApplicationInfo().uid;
      long rx = TrafficStats.getUidRxBytes(uid);
      long tx = TrafficStats.getUidTxBytes(uid);
      if ((rx != -1) && (tx != -1)) {
        rx -= baseRx;
        tx -= baseTx;
        // Integer division gives whole KiB: 4,000,000 bytes over baseline becomes 3906. The rx
        // value goes after fd and the tx value after fu.
        rx = rx / 1024;
        tx = tx / 1024;
        StringBuffer buf = new StringBuffer();
        buf.append("st=").append(startTime).append(",et=").append(System.currentTimeMillis()).append(",fd=").append(rx).append(",fu=")
            .append(tx);
        pending = false;
        report = buf.toString();
      }
    }
    return report;
  }


}
