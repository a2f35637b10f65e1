package com.selrovel.sdk.android.support;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Where the SDK keeps its files; the same places as common.FileUtil.
 */
public class FileUtil {

    public static boolean isCanUseSDCard() {
        return com.selrovel.sdk.android.common.FileUtil.isCanUseSDCard();
    }

    public static File getCacheDir(Context context) {
        return com.selrovel.sdk.android.common.FileUtil.getCacheDir(context);
    }

    /**
     * Adds text (UTF-8) at the end of a file, making the file and its folder when missing.
     */
    public static void appendStringToFile(String text, File file) {
        if (text == null || file == null) {
            return;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file, true);
            out.write(text.getBytes("UTF-8"));
        } catch (IOException e) {
            // a log line that can't be written is dropped
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // nothing to do
                }
            }
        }
    }
}
