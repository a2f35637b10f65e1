/*
 * Static helpers that read, copy, compress, encrypt, delete and measure files. Reads and copies
 * stream through a 5 KB buffer borrowed from ByteArrayPool, and a finally block gives it back
 * whether the loop finishes or throws. Failures come back as return values (null, false, or the
 * original input) instead of exceptions. No state is shared between calls apart from the pool.
 */
package com.alibaba.doraemon.utils;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.alibaba.doraemon.DoraemonLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

public class FileUtils {

    private static final String ALGORITHM = "PBEWithMD5AndDES";

    public static final String FILE_SCHEME = "file://";

    /**
     * Reads the whole file into memory by copying chunks into a growing byte stream. Any exception
     * or error, including a missing file, makes it return null.
     */
    public static byte[] readFile(File from) {
        FileInputStream fis = null;
        BufferedInputStream bis = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = null;
        try {
            fis = new FileInputStream(from);
            bis = new BufferedInputStream(fis);
            buffer = ByteArrayPool.getBuf(5 * 1024);
            int len = 0;
            // Only len bytes of each read are copied, so a partly filled last chunk adds no stale
            // bytes from an earlier pass.
            while ((len = bis.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            return baos.toByteArray();
        } catch (Exception e) {
            return null;
        } catch (Throwable t) {
            return null;
        } finally {
            // The buffer is returned before the streams close; returnBuf ignores null, so a
            // failure before getBuf is harmless here.
            ByteArrayPool.returnBuf(buffer);
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Output is 8 random salt bytes followed by the ciphertext. Decrypting needs those first 8
     * bytes as the salt, the same password and 100 iterations. Returns null on any exception.
     */
    public static byte[] encrypt(byte[] src, String password) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        ByteArrayInputStream inputStream = new ByteArrayInputStream(src);
        try {
            // password to key
            PBEKeySpec keySpec = new PBEKeySpec(password.toCharArray());
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(ALGORITHM);
            SecretKey passwordKey = keyFactory.generateSecret(keySpec);

            // 암호화시작,
            byte[] salt = new byte[8];
            // A new salt on every call means encrypting the same input twice gives different
            // bytes.
            new SecureRandom().nextBytes(salt);
            int iteration = 100;

            // 암호화 파라미터 생성하고 암호화 초기화
            PBEParameterSpec parameterSpec = new PBEParameterSpec(salt, iteration);
            Cipher cipher = Cipher.getInstance(ALGORITHM);// default provider 사용
            cipher.init(Cipher.ENCRYPT_MODE, passwordKey, parameterSpec);

            // salt를 출력(디코딩할때 사용)
            outputStream.write(salt);

            // 암호화하고 결과 출력
            byte[] input = new byte[64];
            // Input goes through in 64-byte pieces; update can return null when it only buffers a
            // partial block, hence the null checks.
            for (int bytesRead = 0; (bytesRead = inputStream.read(input)) != -1; ) {
                byte[] output = cipher.update(input, 0, bytesRead);
                if (output != null)
                    outputStream.write(output);
            }
            // doFinal emits whatever the cipher still holds, so the ciphertext is complete only
            // after this step.
            byte[] output = cipher.doFinal();
            if (output != null)
                outputStream.write(output);
            outputStream.flush();
            return outputStream.toByteArray();
        } catch (Exception e) {
            DoraemonLog.e("FileUtils", "encrypt ::" + e);
        } finally {
            try {
                inputStream.close();
                outputStream.close();
            } catch (IOException e) {
            }
        }
        return null;
    }

    public static boolean copyFile(File from, File to) {
        return copyFile(from, to, false);
    }

    /**
     * With append true the source bytes go after the existing contents of to; otherwise to is
     * truncated first. Returns true only when the read loop ends normally and the final flush
     * succeeds.
     */
    public static boolean copyFile(File from, File to, boolean append) {
        FileInputStream fin = null;
        BufferedInputStream bin = null;
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        byte[] buffer = null;
        try {
            fin = new FileInputStream(from);
            bin = new BufferedInputStream(fin);
            fos = new FileOutputStream(to, append);
            bos = new BufferedOutputStream(fos);
            int len = 0;
            int icount = 0;
            try {
                buffer = ByteArrayPool.getBuf(5 * 1024);
                while ((len = bin.read(buffer)) != -1) {
                    bos.write(buffer, 0, len);
                    icount++;
                    // Flushes every fifth chunk, about every 25 KB with a 5 KB buffer, so data
                    // reaches the file during long copies.
                    if (icount % 5 == 0) {
                        bos.flush();
                    }
                }
                bos.flush();
            } finally {
                ByteArrayPool.returnBuf(buffer);
            }
            return true;
        } catch (Exception e) {
            DoraemonLog.e("FileUtils","Exception e::"+e.getMessage());
        } catch (Throwable t) {
            DoraemonLog.e("FileUtils","copyFile ::" + t);
        } finally {
            // Each close has its own try, so a failure closing one stream does not skip the
            // others.
            if (bin != null) {
                try {
                    bin.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fin != null) {
                try {
                    fin.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Deletes children depth-first, because File.delete fails on a non-empty directory. It stops
     * at the first child it cannot remove and returns false; deletions already done stay done.
     */
    public static boolean deleteDir(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    /**
     * Bytes available at path = block size × available blocks. From API 18 the long getters are
     * used; on older devices each int is cast to long before multiplying, so 4096 × 1,000,000
     * blocks does not overflow int.
     */
    public static long getUsableSpace(String path) {
        StatFs statFs = new StatFs(path);
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) ? statFs
                .getBlockSizeLong() * statFs.getAvailableBlocksLong() :
        (long)statFs.getBlockSize() * (long)statFs.getAvailableBlocks();
    }

    /**
     * Sums file lengths recursively through directories; null or a missing path gives 0.
     */
    public static long getFileSize(File file) {
        long size = 0;
        if (file != null && file.exists()) {
            if (file.isFile()) {
                size = file.length();
            } else {
                File[] children = file.listFiles();
                for (File f : children) {
                    size += getFileSize(f);
                }
            }
        }
        return size;
    }

    public static boolean isLocalFile(String path) {
        if (!TextUtils.isEmpty(path)) {
            if (path.startsWith(FILE_SCHEME)) {
                path = path.replace(FILE_SCHEME, "");
            }
            return isExist(path);
        }
        return false;
    }

    /**
     * True only in the MEDIA_MOUNTED state, so read-only media counts as not usable.
     */
    public static boolean isCanUseSDCard() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * 判断给定路径的文件是否存在
     * @param path 文件路径
     * @return true 存在, false 不存在
     */
    public static boolean isExist(String path) {
        if (!TextUtils.isEmpty(path)) {
            File f = new File(path);
            return f.exists();
        } else {
            return false;
        }
    }

    @Deprecated
    public static byte[] zip(byte[] data) {
        try {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            GZIPOutputStream gout = new GZIPOutputStream(bout);
            gout.write(data);
            gout.close();
            return bout.toByteArray();
        } catch (IOException e) {
            return data;
        }
    }

    @Deprecated
    public static File zipFile(File logFile) {
        FileOutputStream dest = null;
        ZipOutputStream out = null;
        FileInputStream fi = null;
        BufferedInputStream origin = null;
        byte[] data = null;
        try {
            File zipFile = new File(logFile.getAbsolutePath() + ".gz");
            if (zipFile.exists()) {
                //如果存在则删除
                zipFile.delete();
            }
            if (zipFile.createNewFile()) {
                int BUFFER = 2048;
                dest = new FileOutputStream(zipFile);
                out = new ZipOutputStream(new BufferedOutputStream(dest));

                fi = new FileInputStream(logFile);
                origin = new BufferedInputStream(fi, BUFFER);
                ZipEntry entry = new ZipEntry(logFile.getName());
                out.putNextEntry(entry);
                int count;
                data = ByteArrayPool.getBuf(BUFFER);
                while ((count = origin.read(data, 0, BUFFER)) != -1) {
                    out.write(data, 0, count);
                }
                // Closing out writes the archive's trailing directory, so the file is complete
                // only after this point.
                origin.close();
                out.close();
                dest.close();
                return zipFile;
            }
        } catch (Exception e) {

        } finally {
            ByteArrayPool.returnBuf(data);
            IOUtils.close(origin);
            IOUtils.close(fi);
            IOUtils.close(out);
            IOUtils.close(dest);
        }
        return logFile;
    }
}
