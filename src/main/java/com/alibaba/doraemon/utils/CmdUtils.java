package com.alibaba.doraemon.utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Runs shell commands.
 */
public class CmdUtils {

    /** The output of the command, lines joined with '\n', or null when it could not run. */
    public static String runCMD(String cmd) {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(cmd);
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                sb.append(line);
            }
            reader.close();
            process.waitFor();
            return sb.toString();
        } catch (Exception e) {
            return null;
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }
}
