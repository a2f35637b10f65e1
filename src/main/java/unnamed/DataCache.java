package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.doraemon.utils.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.SecretKeySpec;

import rx.functions.Action1;

/**
 * 缓存类. 缓存文件存放在 {@link StorageUtils#getDiskCacheDir}目录
 * 下, 缓存数据经过AES加密.
 *
 */
public class DataCache {
    private static Handler mainHandler;

    /**
     * Every read and write uses this same key. If it changes, existing files can no longer be
     * decrypted and get returns null.
     */
    private static final byte[] aesKey = new byte[]{0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00,};


    private static CipherOutputStream encryptStream(OutputStream out) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(aesKey, "AES");
        // "AES" with no mode uses the provider's default transformation. Encryption and decryption
        // must use the same string.
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        return new CipherOutputStream(out, cipher);
    }

    private static CipherInputStream decryptStream(InputStream in) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(aesKey, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        return new CipherInputStream(in, cipher);
    }

    /**
     * The file name is the hash of a versioned, per-user key. Accounts therefore never share an
     * entry, and a new version prefix leaves old files unreachable.
     */
    private static File getCacheFile(Context context, String key) {
        File dir = FileUtils.getDir(context, "dataCache");
        if (!dir.exists()) {
            //noinspection ResultOfMethodCallIgnored
            dir.mkdirs();
        }
        key = "cache_data_version_2:" + UserSession.getInstance().getUid() + "_" + key;
        String fileName = String.valueOf(key.hashCode());
        return new File(dir, fileName);
    }

    /**
     * 设置缓存
     * @param key     缓存key
     * @param object  需要缓存的对象
     */
    public static void put(Context context, String key, Serializable object) {
        // Empty keys are ignored. Write errors are printed and swallowed.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        File cache = getCacheFile(context, key);
        File cacheTemp = new File(cache.getAbsolutePath() + ".temp");
        if (cacheTemp.exists()) {
            cacheTemp.delete();
        }

        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(encryptStream(new FileOutputStream(cache)));
            out.writeObject(object);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Closing the cipher stream writes the final block. Without the close, the file cannot be
        // read back.
        IOUtils.close(out);

        if (cacheTemp.exists()) {
            if (cache.exists()) {
                cache.delete();
            }
            cacheTemp.renameTo(cache);
        }
    }

    /**
     * 异步设置缓存 同 {@see DataCache#put}
     */
    public static void putAsync(Context context, String key, Serializable object) {
        // Uses the application context so the queued task does not hold on to an Activity.
        context = context.getApplicationContext();
        ThreadPools.getAsyncPool().execute(PutCacheTask.create(context, key, object));
    }

    /**
     * 获取缓存
     * @param key 缓存key
     */
    public static <T> T get(Context context, String key) {
        // Returns null when the file is missing, unreadable or fails to decrypt. The cast is
        // unchecked, so a wrong type only fails where the caller uses the value.
        final File cache = getCacheFile(context, key);
        T result = null;
        if (cache.exists()) {
            ObjectInputStream in = null;
            try {
                in = new ObjectInputStream(decryptStream(new FileInputStream(cache)));
                //noinspection unchecked
                result = (T) in.readObject();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                IOUtils.close(in);
            }
        }
        return result;
    }

    /**
     * 异步获取
     */
    public static <T> void getAsync(Context context, String key, Action1<T> callback) {
        // With no callback, nothing is read. Otherwise the result, possibly null, is delivered on
        // the main thread.
        if (callback == null){
            return;
        }
        context = context.getApplicationContext();
        ThreadPools.getAsyncPool().execute(GetCacheTask.create(context, key, callback));
    }

    /**
     * 判断是否过期
     * @param expiredAge 过期时间 (milliseconds).
     * @return {@code true} if expired or not {@code false} .
     */
    public static boolean isExpired(Context context, String key, long expiredAge) {
        // A missing file counts as expired. Age is measured from the last put, so written at t
        // with expiredAge 60000 means expired after t + 60 s.
        final File versionCacheFile = getCacheFile(context, key);
        return !versionCacheFile.exists() ||
                versionCacheFile.lastModified() + expiredAge < System.currentTimeMillis();
    }
    
    public static Handler getMainHandler() {
		if(mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper());
		}
		return mainHandler;
	}
}
