/*
 * Implements ApiGetTask's cache as one JSON file per key in a fixed directory, and judges
 * freshness by the file's modification time. put serializes only the response's data element, and
 * get rebuilds an ApiResponse around that element with status "ok". isExpired compares the file's
 * age against the configured lifetime in milliseconds. Keys become file names through URL
 * encoding. The static clearCache deletes from the HTTP cache directory that FileUtil resolves,
 * not from this instance's directory.
 */
package com.selvanix.xiamisdk.util;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.selvanix.xiamisdk.asynctasks.ApiGetTask;
import com.selvanix.xiamisdk.data.ApiResponse;
import com.selvanix.xiamisdk.exception.ExternalStorageException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class FileCacheStore implements ApiGetTask.CacheStore {

    /**
     * Directory holding the cache files; put creates it if it is absent.
     */
    final File mCacheDir;

    /**
     * Lifetime of an entry in milliseconds, counted from the file's last modification.
     */
    final long mExpire;

    final Gson gson;

    public FileCacheStore(File cacheDir, long expire) {
        gson = JSONUtil.createGson();
        this.mExpire = expire;
        this.mCacheDir = cacheDir;
    }

    @Override
    public boolean isExpired(String key) {
        boolean result = true;

        File cacheFile = new File(mCacheDir, getCacheFileName(key));
        if (cacheFile.exists()) {
            long lastTime = cacheFile.lastModified();
            long now = System.currentTimeMillis();
            // An entry is fresh only while lastModified + mExpire is strictly greater than now.
            // With lastModified 1000 and expire 500, it is fresh at 1499 and expired at 1500. A
            // missing file counts as expired.
            result = lastTime + mExpire > now ? false : true;
        }

        return result;
    }

    @Override
    public ApiResponse get(String key) {
        String fileName = getCacheFileName(key);
        File cacheFile = new File(mCacheDir, fileName);
        if (cacheFile.exists()) {
            Log.d("file size " + cacheFile.length());

            FileInputStream fis = null;
            JsonReader jr = null;
            try {
                fis = new FileInputStream(cacheFile);
                if (fis != null) {
                    jr = new JsonReader(new InputStreamReader(fis));
                    // Lenient mode lets the reader accept JSON that the strict grammar would
                    // reject.
                    jr.setLenient(true);

                    // Any parse or I/O failure is printed and falls through to return null, the
                    // same result as a missing file. Because put stores only the data, every hit
                    // reports status "ok" whatever the original status was.
                    JsonElement data = gson.fromJson(jr, JsonElement.class);
                    if (data != null) {
                        ApiResponse result = new ApiResponse();
                        result.setData(data);
                        result.setStatus("ok");

                        return result;
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fis != null) {
                        fis.close();
                    }
                    if (jr != null) {
                        jr.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        return null;
    }

    @Override
    public void put(String key, ApiResponse resp) {

        Log.d("cache " + key);
        String fileName = getCacheFileName(key);
        File cacheFile = new File(mCacheDir, fileName);

        // An existing file is deleted before it is rewritten; when there is none, the directory is
        // created in case this is the first entry.
        if (cacheFile.exists()) {
            cacheFile.delete();
        } else if (!mCacheDir.exists()) {
            mCacheDir.mkdirs();
        }

        FileOutputStream fos = null;
        JsonWriter jw = null;
        try {
            fos = new FileOutputStream(cacheFile);
            jw = new JsonWriter(new OutputStreamWriter(fos));

            // Only the data element is written, and get later reads the whole file back as that
            // single element.
            gson.toJson(resp.getData(), jw);
            jw.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }

                if (jw != null) {
                    jw.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        Log.d("cache done");
    }

    public static String getCacheFileName(String key) {
        String result;

        try {
            // URL encoding turns any key into a single flat file name; for example, "a/b c"
            // becomes "a%2Fb+c", so slashes in a key never create subdirectories.
            result = URLEncoder.encode(key, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // If encoding fails, the key's hash code becomes the name, so distinct keys with equal
            // hashes would share one file.
            result = key.hashCode() + "";
        }
        return result;
    }

    public static void clearCache(Context ctx, String key) {
        try {
            Log.d("clear key:" + key);
            // Reaches only entries stored under FileUtil's HTTP cache directory; a storage error
            // is printed and nothing is deleted.
            File dir = FileUtil.getHttpCacheDir(ctx);
            File file = new File(dir, getCacheFileName(key));
            if (file.exists()) {
                file.delete();
            }
        } catch (ExternalStorageException e) {
            e.printStackTrace();
        }
    }
}
