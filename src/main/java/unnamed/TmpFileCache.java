/*
 * Stores keyed blobs back to back in one file held under a cross-process file lock, with an
 * in-memory map from each key to an offset and length. The map starts empty at each init and is
 * never saved, so only blobs written since then can be read. Writes take the write lock because
 * they append at the channel's shared position. Reads use positional reads and share the read
 * lock. removeEntry only drops a map entry, while clear also truncates the file, so only clear
 * reclaims space.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class TmpFileCache {
    private RandomAccessFile accessFile;
    /**
     * Keyed by the name given to writeFile as is; a later write of the same key replaces its
     * segment while the old bytes stay in the file.
     */
    private HashMap<String, Segment> index;
    private FileChannel channel;
    private FileLock fileLock;
    private ReentrantReadWriteLock rwLock;
    private boolean initialized;
    private String path;
    private boolean sdcard;

    protected TmpFileCache(String path, Boolean sdcard) {
        this.path = path;
        this.sdcard = sdcard;
        initialized = false;
    }

    /**
     * Only here are the lock released and the file and channel closed.
     */
    @Override
    protected void finalize() throws Throwable {
        if (fileLock != null) {
            fileLock.release();
        }
        if (accessFile != null) {
            try {
                accessFile.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (channel != null) {
            try {
                channel.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.finalize();
    }

    /**
     * Matches keys as given, with no directory stripping, and returns null when nothing matches.
     */
    public String[] listFiles(String prefix) {
        if (!initialized) {
            return null;
        }

        rwLock.readLock().lock();
        try {
            List<String> retlist = new ArrayList<String>();

            Object[] files = index.keySet().toArray();
            for (int i = 0; i < files.length; i++) {
                String tmp = (String) files[i];
                if (tmp != null && tmp.startsWith(prefix)) {
                    retlist.add(tmp);
                }
            }

            if (retlist.size() > 0) {
                return retlist.toArray(new String[retlist.size()]);
            }
            return null;
        } finally {
            rwLock.readLock().unlock();
        }
    }

    /**
     * Creates the file and its parent directories, then takes an exclusive lock, returning false
     * if another process holds it. A fresh channel starts at position 0, so writes after a restart
     * overwrite older bytes from the start of the file.
     */
    public synchronized boolean init() {
        if (!initialized) {
            Logger4.debug("HighSpeedTmpCache", "init start");
            File oldf = new File(path);
            oldf.getParentFile().mkdirs();
            if (!oldf.exists()) {
                try {
                    oldf.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
            }
            index = new HashMap<String, Segment>();
            // 给缓存文件加锁
            try {
                if (accessFile == null) {
                    accessFile = new RandomAccessFile(oldf.getAbsolutePath(), "rw");
                }
                if (channel == null) {
                    channel = accessFile.getChannel();
                }

                fileLock = channel.tryLock();
                if (fileLock == null) {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            rwLock = new ReentrantReadWriteLock();
            initialized = true;
            Logger4.debug("HighSpeedTmpCache", "init success");
        }
        Logger4.debug("HighSpeedTmpCache", "alread inited");
        return true;
    }

    /**
     * Forgets the key only, and its bytes remain in the file until clear. Returns false for an
     * unknown key or before init.
     */
    public boolean removeEntry(String key) {
        if (!initialized) {
            return false;
        }
        rwLock.writeLock().lock();
        try {
            if (index.containsKey(key)) {
                index.remove(key);
                return true;
            }
            return false;
        } finally {
            rwLock.writeLock().unlock();
        }
    }

    /**
     * Reads length bytes at offset without moving the channel position, so a shared read lock is
     * enough.
     */
    public byte[] readFile(String fileName) {
        if (!initialized) {
            return null;
        }
        rwLock.readLock().lock();
        try {
            long timestamp = System.currentTimeMillis();
            Logger4.debug("HighSpeedTmpCache", "read start:" + fileName);
            if (index.containsKey(fileName)) {
                Segment info = index.get(fileName);
                // Length is cast to int, so a segment must fit in one array.
                ByteBuffer buffer = ByteBuffer.allocate((int) info.length);
                try {
                    channel.read(buffer, info.offset);
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
                Logger4.debug("HighSpeedTmpCache", "read time cost:" + (System.currentTimeMillis() - timestamp));
                return buffer.array();
            }
            return null;
        } finally {
            rwLock.readLock().unlock();
        }
    }

    /**
     * Appends the whole buffer, from index 0, at the channel's current position. It records that
     * position and the buffer's capacity as the segment, and updates the map only when the write
     * does not throw.
     */
    public boolean writeFile(String fileName, ByteBuffer data) {
        if (!initialized) {
            return false;
        }
        rwLock.writeLock().lock();
        try {
            long timestamp = System.currentTimeMillis();
            Segment info = new Segment();
            try {
                data.position(0);
                info.offset = channel.position();
                info.length = data.capacity();
                channel.write(data);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            index.put(fileName, info);
            Logger4.debug("HighSpeedTmpCache", "write time cost:" + (System.currentTimeMillis() - timestamp));
            return true;
        } finally {
            rwLock.writeLock().unlock();
        }
    }

    /**
     * Truncating to 0 also moves the channel position back to 0, so the next write starts the file
     * over. The map is cleared only after a successful truncate.
     */
    public boolean clear() {
        if (!initialized) {
            return false;
        }
        rwLock.writeLock().lock();
        try {
            long timestamp = System.currentTimeMillis();
            try {
                channel.truncate(0);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            index.clear();
            Logger4.debug("HighSpeedTmpCache", "clear time cost:" + (System.currentTimeMillis() - timestamp));
            return true;
        } finally {
            rwLock.writeLock().unlock();
        }
    }

    /**
     * Byte range of one blob in the cache file, filled in by writeFile.
     */
    class Segment {
        public long offset;
        public long length;
    }
}
