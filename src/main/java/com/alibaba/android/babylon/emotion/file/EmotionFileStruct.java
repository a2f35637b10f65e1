/*
 * Builds the on-disk paths and archive entry names for emotion packages from a root directory, a
 * package id (cid) and an emotion id (eid). A package lives under topDir/cid/, with its zip as
 * cid.zip and its unpacked files under the magds folder, which holds one sub folder per
 * EmotionFolder. buildEmotionFilePath reuses buildFolderPath for every kind but the zip, and
 * EmotionSuffix ties each file kind to its folder and to the text added after the eid.
 */
package com.alibaba.android.babylon.emotion.file;

import java.io.File;

import unnamed.StringUtils;

/**
 * emotion file hierarchy
 *
 * @see {@link EmotionFolder}
 * @see {@link EmotionSuffix}
 *
 */
public class EmotionFileStruct {

    /**
     * Any null argument gives null; otherwise the result ends in a separator and has no sub folder
     * for unzip. With "/" as separator, ("/emo", "12", b) gives "/emo/12/magds/b/" and ("/emo/",
     * "12", unzip) gives "/emo/12/magds/", since the separator is added only when topDir lacks
     * one.
     */
    public static final String buildFolderPath(String topDir, String cid, EmotionFolder folder) {
        if (topDir == null || cid == null || folder == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        builder.append(topDir);
        if (!topDir.endsWith(File.separator)) {
            builder.append(File.separator);
        }
        builder.append(cid).append(File.separator);//cid folder
        builder.append(EmotionFolder.unzip.folder()).append(File.separator);//unzip folder
        if (folder != EmotionFolder.unzip) {
            builder.append(folder.folder()).append(File.separator);//sub folder
        }
        return builder.toString();
    }

    /**
     * build target path for cloud emotion by package id
     *
     * @param topDir root directory of emotion files
     * @param cid    package id(cid)
     * @param eid    emotion detail id(eid)
     * @param suffix if target file is "xx.zip", specify suffix as {@link EmotionSuffix#zip}
     *               if target file is "xx_b.png", specify suffix as {@link EmotionSuffix#b}
     * @return path of the target file, or null if it can't be built
     */
    public static final String buildEmotionFilePath(String topDir, String cid, String eid, EmotionSuffix suffix) {
        if (topDir == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        // The zip sits directly in the cid folder, outside magds, so it can't go through
        // buildFolderPath: ("/emo", "12", any eid, zip) gives "/emo/12/12.zip" and eid is not
        // used.
        if (suffix == EmotionSuffix.zip) {
            builder.append(topDir);
            if (!topDir.endsWith(File.separator)) {
                builder.append(File.separator);
            }
            builder.append(cid).append(File.separator);//cid folder
            builder.append(cid).append(suffix.suffix());//zip file name
            return builder.toString();
        } else {
            String subFolderPath = buildFolderPath(topDir, cid, suffix.folder);
            if (subFolderPath != null) {
                builder.append(subFolderPath);
                // info.json is one file per package, so no eid goes in: ("/emo", "12", eid, info)
                // gives "/emo/12/magds/info.json"; other kinds put the eid, after
                // StringUtils.padLeft(eid, 2, '0'), before the suffix.
                if (suffix == EmotionSuffix.info) {
                    builder.append(suffix.suffix());
                } else {
                    eid = StringUtils.padLeft(eid, 2, '0');
                    builder.append(eid);
                    builder.append(suffix.suffix());
                }
                return builder.toString();
            }
        }
        return null;
    }

    public static final String appendExtension(String base, String extension) {

        // Joins with one dot: "a." + ".png" drops a dot, "a" + "png" adds one, and a dot on just
        // one side is plain concatenation, so all give "a.png". A null extension counts as "", so
        // "a" becomes "a.".
        boolean bEndWithDot = base.endsWith(".");
        if (null == extension) {
            extension = "";
        }
        boolean bStartWithDot = extension.startsWith(".");
        if (bEndWithDot && bStartWithDot) {
            return (base + extension.substring(1));
        } else if (!bEndWithDot && !bStartWithDot) {
            return (new StringBuilder().append(base).append(".").append(extension).toString());
        }
        return (base + extension);
    }

    /**
     * Entry path inside the package archive, without the magds folder: b and s add "." plus
     * emotionFileExt after the suffix, gif and sound already end in an extension, and info is just
     * "info.json". zip matches no case, so it returns null.
     */
    public static final String buildEntryName(EmotionSuffix emotionSuffix, String eid, String emotionFileExt) {
        String entryName = null;
        eid = StringUtils.padLeft(eid, 2, '0');
        switch (emotionSuffix) {
            case b:
            case s:
                entryName = emotionSuffix.folderName() + File.separator + eid
                        + emotionSuffix.suffix() + "." + emotionFileExt;
                break;
            case gif:
            case sound:
                entryName = emotionSuffix.folderName() + File.separator + eid + emotionSuffix.suffix();
                break;
            case info:
                entryName = emotionSuffix.suffix();
                break;
        }
        return entryName;
    }

    public static final String appendSuffix(String base, EmotionSuffix emotionSuffix) {

        return base + emotionSuffix.suffix();
    }

    /**
     * unzip names the magds folder that holds a package's unpacked content; the other values are
     * sub folders inside it.
     */
    public static enum EmotionFolder {
        b("b"),
        s("s"),
        gif("gif"),
        sound("sound"),
        unzip("magds"),
        ;
        private String folder;

        EmotionFolder(String folder) {
            this.folder = folder;
        }

        public String folder() {
            return folder;
        }
    }

    /**
     * zip has no folder, so folderName returns null for it; info's text is a whole file name, not
     * an ending.
     */
    public static enum EmotionSuffix {
        b(EmotionFolder.b, "_b"),
        s(EmotionFolder.s, "_s"),
        gif(EmotionFolder.gif, ".gif"),
        sound(EmotionFolder.sound, ".amr"),
        zip(null, ".zip"),
        info(EmotionFolder.unzip, "info.json"),
        ;
        private String suffix;

        private EmotionFolder folder = null;

        EmotionSuffix(EmotionFolder folder, String suffix) {
            this.suffix = suffix;
            this.folder = folder;
        }

        public String suffix() {
            return suffix;
        }

        public EmotionFolder getFolder() {
            return folder;
        }

        public String folderName() {
            if (folder != null) {
                return folder.folder();
            }
            return null;
        }

    }
}
