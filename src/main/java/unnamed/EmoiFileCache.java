/*
 * Finds and reads the on-disk emoticon cache under the app cache directory, rooted at an
 * "emotion/magic" folder. Paths are built by EmotionFileStruct from the root given by getRootPath,
 * which is computed once and kept in a static field. Image reads try a loose file first and then
 * fall back to an entry inside the per-cid zip, returning null when neither yields bytes. Several
 * helpers catch their exceptions and return null instead of throwing.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.android.babylon.BBLApplication;
import com.alibaba.android.babylon.emotion.file.EmotionFileStruct;
import com.selrovel.sdk.android.support.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class EmoiFileCache {

    private static final String TAG = EmoiFileCache.class.getSimpleName();

    /**
     * Set lazily by getRootPath and never reset in this class, so the root stays fixed after first
     * use.
     */
    private static String rootPath = null;

    private EmoiFileCache() {
    }

    /**
     * Falls back to the plain cache directory when either folder level cannot be created, so
     * callers may get a path without the "emotion/magic" part.
     */
    public static final File getEmotionDir() {
        Context context = BBLApplication.getInstance().getApplicationContext();
        File filesDir = FileUtil.getCacheDir(context);
        File file = new File(filesDir, "emotion");
        if (file.exists() || file.mkdir()) {
            file = new File(file, "magic");
            if (file.exists() || file.mkdir()) {
                return file;
            }
        }
        return filesDir;
    }

    /**
     * Ensures a trailing separator so callers can append names directly: ".../cache/emotion/magic"
     * becomes ".../cache/emotion/magic/".
     */
    public static final String getRootPath() {
        if (rootPath == null) {
            File filesDir = getEmotionDir();

            if (filesDir == null) {
                Context context = BBLApplication.getInstance().getApplicationContext();
                filesDir = context.getCacheDir();
                Logger2.errorOrFile("COMMON", "[IOExecption]: emoition root file is error", true);
            }

            rootPath = filesDir.getAbsolutePath();
            if (rootPath != null && !rootPath.endsWith(File.separator)) {
                rootPath += File.separator;
            }
        }
        return rootPath;
    }

    /**
     * Returns "<root><cid>/" after trying to create it. A failed mkdirs still returns the path;
     * null comes back only if building the path throws.
     */
    public static String getCidDir(String cid) {
        String ret = null;
        try {
            StringBuilder rootPath = new StringBuilder();
            rootPath.append(getRootPath());
            rootPath.append(cid).append(File.separator);
            File file = new File(rootPath.toString());
            if (!file.exists()) {
                file.mkdirs();// 创建父文件夹
            }
            ret = rootPath.toString();
        } catch (Throwable e) {
        }

        return ret;
    }

    public static final String getUrlExt(String url) {
        String ext = null;
        if (TextUtils.isEmpty(url)) {
            return ext;
        }
        int index = url.lastIndexOf(".");
        if (index <= -1) {
            return ext;

        }
        ext = url.substring(index);

        return ext;
    }

    /**
     * Null unless both inputs are non-null; cid "12" with ".../pack.zip" gives "12.zip".
     */
    public static final String buildZipName(String cid, String zipUrl) {
        String defaultFormat = null;
        if (cid != null && zipUrl != null) {
            defaultFormat = cid + getUrlExt(zipUrl);
        }
        return defaultFormat;
    }

    public static final String buildIconName(String cid, String url) {
        // There is no null check here, so a url without an extension gives "icon12null" for cid
        // "12" through string concatenation.
        return "icon" + cid + getUrlExt(url);
    }

    public static byte[] readSmallImage(String cid, String id, String fileExtName) {
        return readFaceBytes(EmotionFileStruct.EmotionSuffix.s, cid, id, fileExtName);
    }

    public static byte[] readBigImage(String cid, String id, String fileExtName) {
        return readFaceBytes(EmotionFileStruct.EmotionSuffix.b, cid, id, fileExtName);
    }

    public static byte[] readGifBytes(String cid, String id) {
        return readFaceBytes(EmotionFileStruct.EmotionSuffix.gif, cid, id, null);
    }

    public static File getGifFile(String cid, String id) {
        String filePath = EmotionFileStruct.buildEmotionFilePath(getRootPath(), cid, id, EmotionFileStruct.EmotionSuffix.gif);
        File localFile = new File(filePath);
        if (!localFile.isFile() || !localFile.exists()) {
            localFile = null;
        }
        return localFile;
    }

    public static Uri getSoundUri(String cid, String id) {
        String filePath = EmotionFileStruct.buildEmotionFilePath(getRootPath(), cid, id, EmotionFileStruct.EmotionSuffix.sound);
        File voiceFile = new File(filePath);
        Uri uri = null;
        if (!voiceFile.isFile() || !voiceFile.exists()) {
            voiceFile = null;
        }

        if (voiceFile != null) {
            uri = Uri.fromFile(voiceFile);
        }

        return uri;
    }

    /**
     * The loose file wins. The zip is opened and closed on every fallback call, and a zip that
     * cannot be opened gives null.
     */
    private static byte[] readFaceBytes(EmotionFileStruct.EmotionSuffix suffix, String cid, String id, String fileExtName) {
        byte[] content = readLocalBytes(suffix, cid, id, fileExtName);
        if (content == null) {
            ZipFile zipFile = openZip(cid);
            if (zipFile == null) {
                return null;
            }

            String entryName = EmotionFileStruct.buildEntryName(suffix, id, fileExtName);
            content = readZipEntry(zipFile, entryName);

            try {
                zipFile.close();
            } catch (Throwable e) {
            }
        }

        return content;
    }

    private static byte[] readLocalBytes(EmotionFileStruct.EmotionSuffix suffix, String cid, String id, String fileExtName) {
        byte[] content = null;

        String rootPath = getRootPath();
        String fileP = EmotionFileStruct.buildEmotionFilePath(rootPath, cid, id, suffix);
        // The extension is appended to the built path before the existence check, so a loose file
        // must carry it in its name.
        String fileP2 = EmotionFileStruct.appendExtension(fileP, fileExtName);
        File face = new File(fileP2);

        // A missing or non-regular file returns null, which sends readFaceBytes to the zip.
        if (rootPath == null || !face.exists() || !face.isFile()) {
            return content;
        }

        try {
            FileInputStream fin = new FileInputStream(face);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            // The buffer is sized to the file, with a minimum of 1. An empty file then gives an
            // empty non-null array, which stops the zip fallback.
            byte[] bb = new byte[Math.max(1, (int) face.length())];
            int len;
            while ((len = fin.read(bb)) != -1) {
                baos.write(bb, 0, len);
            }
            content = baos.toByteArray();

            baos.flush();
            baos.close();
            fin.close();
        } catch (Throwable e) {
            // Any read failure is logged and null is returned.
            Logger2.debug(TAG, "readEntryContent error--->>", e);
        }

        return content;
    }

    /**
     * Returns null for a null zip, an empty name, a missing entry or a read failure; the entry is
     * copied in 8 KB chunks.
     */
    private static byte[] readZipEntry(ZipFile zipFile, String entryName) {
        byte[] content = null;
        if (zipFile != null && !TextUtils.isEmpty(entryName)) {
            ZipEntry entry = zipFile.getEntry(entryName);
            if (entry != null) {
                try {
                    InputStream is = zipFile.getInputStream(entry);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();

                    byte[] bb = new byte[8192];
                    int len;
                    while ((len = is.read(bb)) != -1) {
                        baos.write(bb, 0, len);
                    }
                    content = baos.toByteArray();

                    baos.flush();
                    baos.close();
                    is.close();
                } catch (Throwable e) {
                    Logger2.debug(TAG, "readEntryContent error--->>", e);
                }
            }
        }

        return content;
    }

    /**
     * The path is built with no id and the zip suffix. Returns null when the file is absent or
     * cannot be opened; the caller owns the returned file and closes it.
     */
    public static ZipFile openZip(String cid) {
        ZipFile zipFile = null;

        try {
            String zipPath = EmotionFileStruct.buildEmotionFilePath(getRootPath(), cid, null, EmotionFileStruct.EmotionSuffix.zip);
            File zip = new File(zipPath);
            if (zip != null && zip.exists() && zip.isFile()) {
                zipFile = new ZipFile(zip);
            }
        } catch (Throwable e) {
        }

        return zipFile;
    }

    public static String getInfoPath(String cid) {
        String path = null;
        try {
            path = EmotionFileStruct.buildEmotionFilePath(getRootPath(), cid, null, EmotionFileStruct.EmotionSuffix.info);
        } catch (Throwable e) {
        }
        return path;
    }

    /**
     * The file is looked up in the cid's folder under the name from buildEntryName; the result is
     * true only for an existing regular file.
     */
    public static boolean fileExists(String cid, String faceId, EmotionFileStruct.EmotionFolder folder, EmotionFileStruct.EmotionSuffix suffix) {
        String folderPath = getFolderPath(cid, folder);
        String fileName = buildEntryName(faceId, suffix);
        File file = new File(folderPath, fileName);
        boolean exists = false;
        if (file.exists() && file.isFile()) {
            exists = true;
        }
        return exists;
    }

    public static String getFolderPath(String cid, EmotionFileStruct.EmotionFolder folder) {
        return EmotionFileStruct.buildFolderPath(getRootPath(), cid, folder);
    }

    /**
     * A zip name is the id plus the suffix, and info uses the suffix alone. Every other suffix
     * follows the id after it has gone through StringUtils.padLeft with width 2 and '0'.
     */
    public static String buildEntryName(String id, EmotionFileStruct.EmotionSuffix suffix) {
        StringBuilder sb = new StringBuilder();

        if (suffix == EmotionFileStruct.EmotionSuffix.zip) {
            sb.append(id).append(suffix.suffix());
        } else if (suffix == EmotionFileStruct.EmotionSuffix.info) {
            sb.append(suffix.suffix());
        } else {
            String faceIdWithPadding = StringUtils.padLeft(id, 2, '0');
            sb.append(faceIdWithPadding);
            sb.append(suffix.suffix());
        }

        return sb.toString();
    }

}
