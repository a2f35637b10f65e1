package com.selrovel.protocol.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Gzip for log data and log files.
 */
public final class FileUtil {

    public static byte[] zip(byte[] bytes) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(out);
            gzip.write(bytes);
            gzip.close();
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Writes file.gz beside the file and returns it, deleting the original. A file already ending
     * in .gz, or one that cannot be compressed, is returned as it is.
     */
    public static File zipFile(File file) {
        if (file.getName().endsWith(".gz")) {
            return file;
        }
        File zipped = new File(file.getPath() + ".gz");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(file);
            out = new GZIPOutputStream(new FileOutputStream(zipped));
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            out.close();
            out = null;
            in.close();
            in = null;
            file.delete();
            return zipped;
        } catch (IOException e) {
            zipped.delete();
            return file;
        } finally {
            close(in);
            close(out);
        }
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }

    private FileUtil() {}
}
