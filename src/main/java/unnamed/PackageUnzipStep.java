/*
 * A step that extracts a downloaded package zip into a target folder, skipping any entry that
 * would land outside it. On success it completes and records a "sticker_download" stat whose
 * category id comes from the zip file name. On any failure it deletes the zip and marks the step
 * failed.
 */
package unnamed;

import android.text.TextUtils;

import com.selrovel.sdk.android.common.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class PackageUnzipStep extends EmotionStep{
    private File zipFile = null;
    private String destDir = null;
    /**
     * Reset at the start of execute and checked before each entry; the loop ends early once it is
     * true.
     */
    private boolean stopped = false;

    public PackageUnzipStep(File zipFile,String descDir){
        super("PackageUnzipStep");
        this.zipFile = zipFile;
        this.destDir = descDir;
    }
    public void execute(){
        this.stopped = false;
        try {
            unzipFile(zipFile, destDir);
            complete();
            //upload stat
            StatsTracker.clickButtonWithArgs("sticker_download",new String[]{"categoryId="+getPackageId()});

        } catch (Throwable e) {
            // After a failed extract the zip file is gone, while entries already written stay in
            // the target folder.
            deleteZipFile();
            logError("start error--->>>mDestDir: " + destDir, e);
            setSuccess(false);
        }
    }
    private String getPackageId(){
        String name = "";
        String fileName = zipFile.getName();
        name = fileName;
        if(!TextUtils.isEmpty(name)){
            // Cuts at the first ".zip", so "42.zip" gives "42". A name without ".zip" is returned
            // whole.
            int index = name.indexOf(".zip");
            if(index != -1){
                name = name.substring(0,index);
            }
        }
        return name;
    }
    private void deleteZipFile(){
        try {
            if(zipFile != null){
                zipFile.delete();
            }
        } catch (Throwable e) {
            logError("start error--->>>mDestDir: " + destDir, e);
        }
    }

    public void unzipFile(File zipFile, String descDir) throws ZipException, IOException {
        String outDir = null;
        // A separator is added only when descDir does not end with one, e.g. "cache" becomes "cache/".
        if (!descDir.endsWith(File.separator)) {
            outDir = descDir + File.separator;
        } else {
            outDir = descDir;
        }
        File pathFile = new File(outDir);
        if (!pathFile.exists()) {
            pathFile.mkdirs();
        }
        // The output folder's canonical path is resolved once and every entry is checked against
        // it.
        String basePath = pathFile.getCanonicalPath();
        ZipFile zip = null;
        try {
            zip = new ZipFile(zipFile, ZipFile.OPEN_READ);
            for (Enumeration<? extends ZipEntry> entrys = zip.entries(); !stopped && entrys
                    .hasMoreElements(); ) {
                ZipEntry entry = entrys.nextElement();
                String entryName = entry.getName();
                // Empty names and names starting with "../" are skipped here; other ways out of
                // the folder are caught by isInsideDir.
                if (isNullOrEmpty(entryName) || entryName.startsWith("../"))
                    continue;
                String outPath = (outDir + entry.getName());
                File file = new File(outPath);
                if (!isInsideDir(basePath, file))
                    continue;
                if (entry.isDirectory()) {
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                } else {
                    if (file.isFile() && file.exists()) {
                        file.delete();
                    }
                    OutputStream output = null;
                    InputStream input = null;
                    // Both streams are closed in finally even when the copy fails, and the
                    // exception still propagates to execute.
                    try {
                        output = new FileOutputStream(file);
                        // read
                        input = zip.getInputStream(entry);
                        byte[] buffer = new byte[4096 * 2];
                        int readLen = 0;
                        while ((readLen = input.read(buffer)) != -1) {
                            output.write(buffer, 0, readLen);
                        }
                        output.flush();
                    } finally {
                        IOUtils.close(input);
                        IOUtils.close(output);
                    }
                }
            }
        } finally {
            // Close errors are ignored, so they neither mask an earlier exception nor turn a
            // finished extract into a failure.
            if (zip != null) {
                try {
                    zip.close();
                } catch (IOException e) {
                }
            }
        }
    }
    private static boolean isInsideDir(String basePath, File file) throws IOException {
        // Canonical paths resolve ".." segments and links. The separator-suffixed prefix keeps
        // "/base-x" from matching "/base", and the equality case lets the folder itself pass.
        String filePath = file.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return filePath.equals(basePath) || filePath.startsWith(prefix);
    }
    private static boolean isNullOrEmpty(String content) {
        return content == null || content.length() == 0;
    }
}
