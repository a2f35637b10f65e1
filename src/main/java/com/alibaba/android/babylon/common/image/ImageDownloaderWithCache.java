package com.alibaba.android.babylon.common.image;

import android.content.Context;
import android.text.TextUtils;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Downloads images into files, keeping each downloaded image in the app's cache folder under a
 * name made from its URL, so that saving the same image again needs no second download.
 */
public class ImageDownloaderWithCache {

    private final File cacheDir;

    public ImageDownloaderWithCache(Context context) {
        cacheDir = new File(context.getCacheDir(), "image_downloads");
    }

    /**
     * Copies the image at url into destFile, from the cache when it holds it, else downloading
     * it first. Returns true when destFile holds the image.
     */
    public boolean downloadFile(HttpClient client, String url, File destFile) {
        if (TextUtils.isEmpty(url) || destFile == null) {
            return false;
        }
        File cached = new File(cacheDir, cacheName(url));
        if (!cached.exists() || cached.length() == 0) {
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            File partial = new File(cacheDir, cached.getName() + ".part");
            if (!download(client, url, partial) || !partial.renameTo(cached)) {
                partial.delete();
                return false;
            }
        }
        return copy(cached, destFile);
    }

    private boolean download(HttpClient client, String url, File target) {
        InputStream in = null;
        OutputStream out = null;
        try {
            HttpResponse response = client.execute(new HttpGet(url));
            HttpEntity entity = response.getEntity();
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK || entity == null) {
                return false;
            }
            in = entity.getContent();
            out = new FileOutputStream(target);
            long written = pipe(in, out);
            return written > 0;
        } catch (Exception e) {
            return false;
        } finally {
            close(in);
            close(out);
        }
    }

    private boolean copy(File from, File to) {
        InputStream in = null;
        OutputStream out = null;
        try {
            File parent = to.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            in = new FileInputStream(from);
            out = new FileOutputStream(to);
            return pipe(in, out) > 0;
        } catch (IOException e) {
            return false;
        } finally {
            close(in);
            close(out);
        }
    }

    private static long pipe(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        long total = 0;
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            total += n;
        }
        out.flush();
        return total;
    }

    private static String cacheName(String url) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(url.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, hash));
        } catch (NoSuchAlgorithmException e) {
            return String.valueOf(url.hashCode());
        } catch (IOException e) {
            return String.valueOf(url.hashCode());
        }
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // nothing left to do
            }
        }
    }
}
