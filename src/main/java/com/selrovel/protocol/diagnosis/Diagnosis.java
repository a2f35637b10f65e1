/*
 * Runs network diagnostics on a shared two-thread executor and sends the text report through
 * StatisticsSender. addTask appends a task and adds its budget to maxTime, which run uses to
 * report progress. run first records network and telephony state when a context is set, then runs
 * each task in list order if any network is up. getNetInfo and getNetType give one-line summaries
 * and need setContext to have been called first.
 */
package com.selrovel.protocol.diagnosis;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.selrovel.protocol.LWPConfig;
import com.selrovel.protocol.statistics.StatisticsSender;
import com.selrovel.protocol.transport.DataProvider;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Diagnosis {

    /**
     * Tasks run in the order they were added.
     */
    private static List<Task> tasks = new ArrayList<Task>();

    /**
     * Sum of the budgets of all added tasks; run divides by it only inside the task loop, so an
     * empty list never divides by zero.
     */
    private static int maxTime = 0;

    static {
        new Ping();
        new DNSLookup();
        new SocketConnect();
        new DiagnosisPushing();
    }


    private static final String WIFI = "wifi";
    private static final String NET_4G = "4g";
    private static final String NET_3G = "3g";
    private static final String NET_2G = "2g";
    private static final String OTHER = "other";


    private static Context context;

    /**
     * Without a context, run skips device information and treats the network as connected;
     * getNetInfo and getNetType dereference it directly.
     */
    public static void setContext(Context context) {
        Diagnosis.context = context;
    }

    public static void addTask(Task task) {
        tasks.add(task);
        maxTime += task.maxMillis();
    }

    /**
     * Runs the full diagnosis with callbacks that ignore progress and completion.
     */
    public static void run() {
        run(new ProcessStatus() {
            @Override
            public void onProcessing(int ratio) {
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Two threads shared by run, runUdpDiagnosis and NetworkDiagnosis.run, so at most two of these
     * jobs run at once and the rest queue.
     */
    static ExecutorService service = Executors.newScheduledThreadPool(2);

    public static void run(final ProcessStatus status) {
        service.submit(new Runnable() {
            @Override
            public void run() {
                int finish = 0;
                DiagnosisWriter writer = new DiagnosisWriter();
                boolean connect = false;
                if (context != null) {
                    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo[] infos = cm.getAllNetworkInfo();
                    writer.appendLine("network info");
                    for (NetworkInfo info : infos) {
                        // One connected or connecting network is enough to run the tasks; if none
                        // is, the tasks are skipped but onFinish and the report still happen.
                        if (info.isConnectedOrConnecting()) {
                            connect = true;
                        }
                        writer.append(info.getTypeName()).append(" ");
                        writer.append(info.getType() + " ");
                        writer.append(info.getState().name()).append(" ");
                        writer.appendLine(info.getSubtypeName());
                    }

                    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    if (telephonyManager != null) {
                        writer.appendLine("\ntelephony info");
                        writer.append(telephonyManager.getNetworkType() + " ");
                        writer.append(telephonyManager.getSimOperatorName()).append(" ");
                        writer.append(telephonyManager.getNetworkOperatorName()).append(" ");
                        writer.appendLine(telephonyManager.getPhoneType());
                    }
                } else {
                    connect = true;
                }
                if (connect) {
                    for (Task task : tasks) {
                        long start = System.currentTimeMillis();
                        writer.appendLine("\n\nstart task " + task.getClass().getSimpleName());
                        task.run(writer);
                        writer.appendLine("use time " + (System.currentTimeMillis() - start));
                        finish += task.maxMillis();
                        // Integer division: with three 30000 ms budgets this reports 30000/90000 =
                        // 0, 60000/90000 = 0, then 90000/90000 = 1, so progress reads 0 until the
                        // last task.
                        status.onProcessing(finish / maxTime);
                    }
                }
                // Called before the report is sent, on the executor thread.
                status.onFinish();
                // The whole report is sent under the current uid with the tag "diagnosis".
                StatisticsSender.logInfo(LWPConfig._CURRENT_UID, "diagnosis", writer.toString());

            }
        });
    }

    public static void runNetworkDiagnosis(List<String> uris) {
        NetworkDiagnosis.run(uris);
    }

    public static void runNetworkDiagnosis(List<String> uris, DataProvider dataProvider) {
        runNetworkDiagnosis(uris);
    }

    /**
     * Queued on the shared executor so the caller does not wait for the UDP check.
     */
    public static void runUdpDiagnosis() {
        service.submit(new Runnable() {
            @Override
            public void run() {
                UdpDiagnosis.diagnosis();
            }
        });
    }

    /**
     * Lists only connected or connecting networks, followed by telephony type, operators and phone
     * type, separated by spaces.
     */
    public static String getNetInfo() {
        StringWriter writer = new StringWriter();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] infos = cm.getAllNetworkInfo();
        for (NetworkInfo info : infos) {
            if (info.isConnectedOrConnecting()) {
                writer.append(info.getTypeName()).append(" ");
                writer.append(info.getType() + " ");
                writer.append(info.getState().name()).append(" ");
            }
        }

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            writer.append(telephonyManager.getNetworkType() + " ");
            writer.append(telephonyManager.getSimOperatorName()).append(" ");
            writer.append(telephonyManager.getNetworkOperatorName()).append(" ");
            writer.append("" + telephonyManager.getPhoneType());
        }
        return writer.toString();
    }

    public static String getNetType(){
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        String netType;

        // Wi-Fi is checked first; with no active network, info is null and the result comes from
        // the telephony network type, so an idle phone on LTE still reports "4g".
        if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
            netType = WIFI;
        } else {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            switch (telephonyManager.getNetworkType()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    netType = NET_2G;
                    break;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    netType = NET_3G;
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    netType = NET_4G;
                    break;
                // Any type not listed, including an unknown type, maps to "other".
                default:
                    netType = OTHER;
            }
        }
        return netType;
    }
}
