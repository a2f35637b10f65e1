// Stand-in for the video tool library's class com.alibaba.ffmpeg.FFmpegJni (the maker's library,
// not fetched; it runs ffmpeg as native code, which cannot run here; the method keeps the
// library's short name). a(argc, argv) runs the ffmpeg command line argv on an ffmpeg program of
// this machine when there is one on the PATH and answers its exit code; without one it answers -1.
package com.alibaba.ffmpeg;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpegJni {

    public static int a(int argc, String[] argv) {
        String program = findProgram();
        if (program == null || argv == null || argc < 1) {
            return -1;
        }
        List<String> command = new ArrayList<String>();
        command.add(program);
        command.addAll(Arrays.asList(argv).subList(1, Math.min(argc, argv.length)));
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            return process.waitFor();
        } catch (Exception e) {
            return -1;
        }
    }

    private static String findProgram() {
        String path = System.getenv("PATH");
        if (path == null) {
            return null;
        }
        for (String dir : path.split(File.pathSeparator)) {
            File candidate = new File(dir, "ffmpeg");
            if (candidate.canExecute()) {
                return candidate.getAbsolutePath();
            }
        }
        return null;
    }
}
