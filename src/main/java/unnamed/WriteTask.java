/*
 * Writes an in-memory byte array to a cache file in the background, then registers the file with
 * the configured cache, which may evict older files. Failures are only logged and are not reported
 * to any caller. An IO error deletes the partly written target, so a later lookup does not find it
 * as an existing file.
 */
package unnamed;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;

public class WriteTask implements Runnable {

    private final String url;
    private final File targetFile;
    private final FileWriterConfig config;
    private final byte[] data;

    public WriteTask(String url, File targetFile, FileWriterConfig configuration, byte[] fileByte) {
        this.config = configuration;
        this.url = url;
        this.targetFile = targetFile;
        this.data = fileByte;
    }

    @Override
    public void run() {
        if (config.loggingEnabled){
            Logger2.info("ImageLoader", String.format("Cache file on disc [%s]", targetFile.getName()));
        }

        try {
            writeData(targetFile);
            // put runs only after the write completes, so a size-limited cache counts the file's
            // final length.
            config.fileCache.put(url, targetFile);

        } catch (IOException e) {
            Logger2.error("ImageLoader", e.getMessage(), e);

            if (targetFile.exists()) {
                targetFile.delete();
            }

        } catch (OutOfMemoryError e) {
            Logger2.error("ImageLoader", e.getMessage(), e);
        } catch (Throwable e) {
            Logger2.error("ImageLoader", e.getMessage(), e);
        }
    }

    private void writeData(File targetFile) throws MalformedURLException, IOException{
        // The bytes are wrapped in a stream so the same copyStream helper used for downloads can
        // write them.
        InputStream is = new ByteArrayInputStream(data);

        try {
            File parent = targetFile.getParentFile();
            // The parent directories must exist before FileOutputStream can create the target.
            if (parent != null && !parent.exists()){
                targetFile.getParentFile().mkdirs();

            }

            // Any existing file at this path is overwritten.
            OutputStream os = new BufferedOutputStream(new FileOutputStream(targetFile));

            try {
                FileUtils.copyStream(is, os);
            } finally {
                os.close();
            }

        } finally {
            is.close();
        }
    }

}
