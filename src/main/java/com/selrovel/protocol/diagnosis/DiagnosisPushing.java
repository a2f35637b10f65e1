/*
 * Handles "/push/diagnosis" messages whose body is a text command: "udp", "diagnosis", "log
 * <indexes>", "network-diagnosis:<uris>" or "refreshVip". Unknown commands do nothing, and every
 * path answers OK; only the log command with no known log directory adds a body. Diagnosis jobs
 * are queued on the Diagnosis executor, while log files are zipped and handed to StatisticsSender
 * within this call.
 */
package com.selrovel.protocol.diagnosis;

import com.selrovel.protocol.Content;
import com.selrovel.protocol.LWP;
import com.selrovel.protocol.LWPLogger;
import com.selrovel.protocol.Request;
import com.selrovel.protocol.Response;
import com.selrovel.protocol.android.OnMessageReceived;
import com.selrovel.protocol.dns.ServerListService;
import com.selrovel.protocol.statistics.StatisticsSender;
import com.selrovel.protocol.status.Android;
import com.selrovel.protocol.util.FileUtil;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DiagnosisPushing extends OnMessageReceived {
    protected DiagnosisPushing() {
        super("/push/diagnosis");
    }

    @Override
    public Response receive(Request request) {
        // Bytes are decoded with the platform default charset.
        String cmd = new String(request.body().bytes());
        if ("udp".equals(cmd))
            Diagnosis.runUdpDiagnosis();
        else if ("diagnosis".equals(cmd))
            Diagnosis.run();
        else if (cmd.startsWith("log ")) {
            String dir = LWPLogger.getLogDirectory();
            if (dir == null)
                return LWP.response(Android.OK).body(Content.content("dir not exist"));
            File logDirectory = new File(dir);
            // "log 0,2" selects indexes 0 and 2; "log " splits to just ["log"] because trailing
            // empty strings are dropped, so index 0 is used.
            String[] v = cmd.split(" ");
            final List<String> list;
            if (v.length >= 2)
                list = Arrays.asList(v[1].split(","));
            else
                list = Arrays.asList("0");
            if (logDirectory.exists()) {
                // find is not anchored at the start, so names such as "x_lwp_1.log" also match;
                // only one digit is captured, so an index like "10" in the list never matches.
                final Pattern pattern = Pattern.compile("lwp_(\\d).log$");
                File[] logs = logDirectory.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File pathname) {
                        Matcher matcher = pattern.matcher(pathname.getName());
                        return matcher.find() && list.contains(matcher.group(1));
                    }
                });
                for (File file : logs) {
                    // The zipped result replaces the file, and the compressed flag comes from
                    // whether its name ends in ".gz".
                    file = FileUtil.zipFile(file);
                    StatisticsSender.sendFile(null, "LWP_LOG", file, file.getName().endsWith(".gz"));
                }
            }
        }else if (cmd.startsWith("network-diagnosis:")){
            String[] uris = cmd.replace("network-diagnosis:","").split(",");
            Diagnosis.runNetworkDiagnosis(Arrays.asList(uris));
        }else if (cmd.equals("refreshVip")){
            ServerListService.refresh();
        }
        return LWP.response(Android.OK);
    }
}
