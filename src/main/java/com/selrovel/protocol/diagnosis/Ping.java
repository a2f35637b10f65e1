/*
 * Diagnostic task that runs the system ping command against a fixed host, six packets with a
 * 10-second deadline, and copies its output into the report followed by a result line from the
 * exit status. It declares a 30-second budget.
 */
package com.selrovel.protocol.diagnosis;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;

public class Ping extends Task {
    @Override
    int maxMillis() {
        return 30 * 1000;
    }

    @Override
    void execute(DiagnosisWriter out) {
        Process p = null;
        try {
            p = Runtime.getRuntime().exec("ping -c 6 -w 10 vip.service.example");
            // Exit status 0 yields "result success"; any other status yields the failure line.
            int status = p.waitFor();
            InputStream input = p.getInputStream();
            BufferedReader in = new BufferedReader(new InputStreamReader(input));
            String line;
            while ((line = in.readLine()) != null)
                out.appendLine(line);
            out.appendLine("result " + (status == 0 ? "success" : "faild"));
        } catch (IOException e) {
            // Thrown when the command cannot be started or its output cannot be read.
            e.printStackTrace(new PrintWriter(out));
        } catch (InterruptedException e) {
            e.printStackTrace(new PrintWriter(out));
        }finally {
            // Destroyed on every path so no ping process is left running.
            if (p != null)
                p.destroy();
        }
    }
}
