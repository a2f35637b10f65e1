package unnamed;

import android.taobao.filecache.NotEnoughSpace;

import com.alibaba.doraemon.utils.FileUtils;
import com.alibaba.doraemon.utils.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Reads, writes and deletes whole files by absolute path for PersistentFileCache.
 */
public class FileStorage {

    /**
     * Returns the file's bytes, or null when it is missing or cannot be read.
     */
    public static byte[] readFile(String path) {
        return FileUtils.readFile(new File(path));
    }

    /**
     * Writes the remaining bytes of data to the file, replacing it, and creates its directories.
     * The buffer's position is left as it was, so the same data can be written again. Throws
     * NotEnoughSpace when the storage has less room than the data needs; returns false on other
     * failures.
     */
    public static boolean writeFile(String path, ByteBuffer data) throws NotEnoughSpace {
        if (path == null || data == null) {
            return false;
        }
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return false;
        }
        ByteBuffer buf = data.duplicate();
        if (dir != null && dir.getUsableSpace() < buf.remaining()) {
            throw new NotEnoughSpace("no space for " + buf.remaining() + " bytes in " + dir);
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            FileChannel channel = out.getChannel();
            while (buf.hasRemaining()) {
                channel.write(buf);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            IOUtils.close(out);
        }
    }

    /**
     * Returns true when the file was deleted; false when it was missing or could not be deleted.
     */
    public static boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }
}
