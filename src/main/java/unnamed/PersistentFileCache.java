/*
 * Keeps a directory of cached files plus an index file holding one record per file, so the entries
 * at the head of a priority queue can be evicted when the count passes a limit. init takes an
 * exclusive lock on the index file, and loadFileInfos then rebuilds a path-to-entry map and the
 * queue from it. Until that succeeds, every public method that touches the index returns early.
 * Reads and writes go to disk through FileStorage outside the lock, then update the map, the queue
 * and the entry's record while holding the ReentrantLock. Each record is overwritten at its stored
 * byte offset and new records are appended, while a counter in the file's first 13 bytes supplies
 * a growing seed for each update.
 */
package unnamed;

import android.os.Looper;
import android.taobao.filecache.NotEnoughSpace;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.locks.ReentrantLock;

public class PersistentFileCache
{
    /**
     * Keyed by absolute path under cacheDir and kept in step with sortedFiles.
     */
    private HashMap<String, FileEntry> fileInfos;
    /**
     * Its head is evicted first, ordered by the comparator given to init or by the entries' own
     * ordering.
     */
    private PriorityBlockingQueue<FileEntry> sortedFiles;
    private RandomAccessFile accessFile;
    private FileChannel channel;
    private FileLock fileLock;
    private String cacheDir;
    private boolean inited;
    /**
     * Access counter persisted in the index header; passed as the seed on each read or write and
     * then incremented.
     */
    private long timer;
    private boolean clearOnNoSpace = false;
    /**
     * Eviction starts once the queue reaches this count after a write, and it trims the queue to
     * maxFiles - 1.
     */
    private int maxFiles = 100;
    public static String infoFileName = "tbsdk_android_finfo.dat";
    /**
     * When set, decides which evicted paths keep their file on disk.
     */
    private EvictionFilter filter;

    private boolean sdcard;
    private ReentrantLock lock;
    private FileEntryFactory factory;
    /**
     * Thread id of the main looper; disk calls made on that thread are only logged as errors, not
     * refused.
     */
    private long mainThreadId;

    /**
     * Only records settings; init must succeed before any other method does work.
     */
    protected PersistentFileCache(String url, Boolean sdcard)
    {
        this.sdcard = sdcard;
        this.cacheDir = url;
        inited = false;
        mainThreadId = Looper.getMainLooper().getThread().getId();
    }

    public void setClearOnNoSpace(boolean val)
    {
        clearOnNoSpace = val;
    }

    /**
     * Ignored before init, so the limit stays 100 until then. Lowering it below the current count
     * evicts at once, e.g. 120 entries with a new limit of 50 polls 71 entries and leaves 49.
     */
    public void setMaxFiles(int max)
    {
        if (inited)
        {
            this.maxFiles = max;
            if (sortedFiles.size() > max)
            {
                evictOverflow(sortedFiles);
            }
        }
    }

    /**
     * Only here are the file lock released and the file and channel closed on normal runs.
     */
    @Override
    protected void finalize() throws Throwable
    {
        if (fileLock != null)
        {
            fileLock.release();
        }

        if (accessFile != null)
        {
            try
            {
                accessFile.close();
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        if (channel != null)
        {
            try
            {
                channel.close();
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        super.finalize();
    }

    /**
     * A second call after success returns true without doing any work. Returns false if the index
     * file can't be created, another process holds its lock, or loading fails; on a load failure
     * the lock is released first.
     */
    public synchronized boolean init(Comparator<FileEntry> cmp, FileEntryFactory fact)
    {
        if (!inited)
        {
            File infoFile = new File(cacheDir, infoFileName);
            new File(cacheDir).mkdirs();
            if (!infoFile.exists())
            {
                try
                {
                    infoFile.createNewFile();
                } catch (IOException e)
                {
                    e.printStackTrace();
                    return false;
                }
            }

            // 给 fileinfo 文件加锁
            try
            {
                if (accessFile == null)
                {
                    accessFile = new RandomAccessFile(infoFile.getAbsolutePath(), "rw");
                }
                if (channel == null)
                {
                    channel = accessFile.getChannel();
                }

                // tryLock returns null when another process holds the lock; inside one JVM an
                // overlapping lock throws instead, which the catch turns into false.
                fileLock = channel.tryLock();
                if (fileLock == null)
                {
                    return false;
                }
                else
                {
                    Logger4.debug("FileDir", "lock success process is " + android.os.Process.myPid());
                }
            } catch (Exception e)
            {
                e.printStackTrace();
                return false;
            }

            long timestamp = System.currentTimeMillis();

            // Without a comparator the queue uses natural ordering, so the factory's entries must
            // be Comparable.
            if (cmp != null)
            {
                sortedFiles = new PriorityBlockingQueue<FileEntry>(100, cmp);
            }
            else
            {
                sortedFiles = new PriorityBlockingQueue<FileEntry>();
            }

            fileInfos = new HashMap<String, FileEntry>();
            if (fact == null)
            {
                factory = new DefaultFileEntryFactory();
            }
            else
            {
                factory = fact;
            }
            // Loading runs before lock exists and before inited is set, so other methods still
            // return early while the map and queue fill.
            if (!loadFileInfos(infoFile.getAbsolutePath()))
            {
                if (fileLock != null)
                {
                    try
                    {
                        fileLock.release();
                    } catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
                return false;
            }

            Logger4.debug("FileDir", "init time cost:" + (System.currentTimeMillis() - timestamp));
            // Created only here; every locked method checks inited first, so it never reaches a
            // null lock.
            lock = new ReentrantLock();
            inited = true;
        }
        return true;
    }

    public String getCacheDir()
    {
        return this.cacheDir;
    }

    public void createNoMedia()
    {
        File nomedia = new File(cacheDir, ".nomedia");
        try
        {
            nomedia.createNewFile();
        } catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Keys are absolute paths, so the cacheDir prefix and separator are cut off first; e.g.
     * cacheDir /data/c and key /data/c/img/a give img/a, which must then start with prefix.
     * Returns null rather than an empty array when nothing matches.
     */
    public String[] listFiles(String prefix)
    {
        if (!inited)
        {
            return null;
        }

        lock.lock();
        try
        {
            List<String> retlist = new ArrayList<String>();

            // Copies the keys so the loop does not walk the live key set.
            Object[] files = fileInfos.keySet().toArray();
            for (int i = 0; i < files.length; i++)
            {
                String tmp = (String) files[i];
                if (tmp.length() > cacheDir.length() + 1)
                {
                    tmp = tmp.substring(cacheDir.length() + 1);
                    if (tmp != null && tmp.startsWith(prefix))
                    {
                        retlist.add(tmp);
                    }
                }
            }

            if (retlist.size() > 0)
            {
                String[] ret = new String[retlist.size()];
                return retlist.toArray(ret);
            }
            return null;
        } finally
        {
            lock.unlock();
        }
    }

    /**
     * Looks up the absolute path under cacheDir. An indexed entry whose file is gone from disk is
     * dropped from both the map and the queue, and null is returned. It does not touch the counter
     * or the index file.
     */
    public FileEntry getFileInfo(String fileName)
    {
        if (!inited)
        {
            return null;
        }
        lock.lock();
        try
        {
            File file = new File(cacheDir, fileName);
            if (fileInfos.containsKey(file.getAbsolutePath()))
            {
                if (file.exists())
                {
                    return fileInfos.get(file.getAbsolutePath());
                }
                else
                {
                    FileEntry myFinfo = fileInfos.get(file.getAbsolutePath());
                    fileInfos.remove(file.getAbsolutePath());
                    sortedFiles.remove(myFinfo);
                    return null;
                }
            }
            else
            {
                return null;
            }
        } finally
        {
            lock.unlock();
        }
    }

    /**
     * Under the lock, the entry leaves the queue, is updated through the factory with action 1 and
     * the next seed, and is re-queued. Its record and the timer header are then rewritten. The
     * disk read runs after unlocking, and an unindexed name returns null without touching disk.
     */
    public byte[] readFile(String fileName)
    {
        if (Thread.currentThread().getId() == this.mainThreadId)
        {
            Logger4.error("FileDir", "read file in main thread: " + fileName);
        }

        Logger4.debug("FileDir", "read:" + fileName);

        if (!inited)
        {
            return null;
        }

        FileEntry entry = null;
        long timestamp = System.currentTimeMillis();

        lock.lock();
        try
        {
            File file = new File(cacheDir, fileName);
            if (fileInfos.containsKey(file.getAbsolutePath()))
            {
                entry = fileInfos.get(file.getAbsolutePath());
                // Removal before the update is needed, because a PriorityBlockingQueue does not
                // reorder an element whose ranking changes in place.
                sortedFiles.remove(entry);
                // timer++ passes the current value and then increments, and writeTimer stores the
                // incremented one; e.g. seed 2000000000005 leaves 2000000000006 in the header.
                entry = factory.updateEntry(entry.getPath(), entry, 1, timer++);
                writeTimer(timer);
                fileInfos.put(entry.getPath(), entry);
                sortedFiles.put(entry);
                refreshFileInfo(entry);
            }
        } finally
        {
            lock.unlock();
        }
        byte[] ret = null;
        if (entry != null)
        {
            ret = FileStorage.readFile(entry.getPath());
        }
        Logger4.debug("FileDir", "read time cost:" + (System.currentTimeMillis() - timestamp));
        return ret;
    }

    /**
     * Writes the bytes first and indexes them only on success. On the no-space exception, if
     * clearOnNoSpace is set, every indexed file is deleted and the write is tried once more. An
     * already indexed path is re-ranked with action 2; a new path gets action 4, no prior entry,
     * and a record appended to the index file.
     */
    public boolean writeFile(String fileName, ByteBuffer data)
    {
        if (Thread.currentThread().getId() == this.mainThreadId)
        {
            Logger4.error("FileDir", "write file in main thread: " + fileName);
        }

        Logger4.debug("FileDir", "write:" + fileName);
        boolean ret = false;

        if (!inited)
        {
            return false;
        }

        File file = new File(this.cacheDir, fileName);
        long timestamp = System.currentTimeMillis();

        try
        {
            ret = FileStorage.writeFile(file.getAbsolutePath(), data);
        } catch (NotEnoughSpace e)
        {
            e.printStackTrace();
            if (clearOnNoSpace)
            {
                this.clearAll();
                try
                {
                    ret = FileStorage.writeFile(file.getAbsolutePath(), data);
                } catch (NotEnoughSpace e1)
                {
                    e1.printStackTrace();
                }
            }
        }

        if (ret)
        {
            lock.lock();
            try
            {
                Logger4.debug("FileDir", "write success");
                if (fileInfos.containsKey(file.getAbsolutePath()))
                {
                    Logger4.debug("FileDir", "writed file exist");
                    FileEntry myFinfo = fileInfos.get(file.getAbsolutePath());
                    sortedFiles.remove(myFinfo);
                    myFinfo = factory.updateEntry(myFinfo.getPath(), myFinfo, 2, timer++);
                    writeTimer(timer);
                    fileInfos.put(myFinfo.getPath(), myFinfo);
                    sortedFiles.put(myFinfo);
                    refreshFileInfo(myFinfo);
                    Logger4.debug("FileDir", "write time cost:" + (System.currentTimeMillis() - timestamp));
                    return true;
                }
                else
                {
                    Logger4.debug("FileDir", "writed file do not exist");
                    FileEntry myFinfo = factory.updateEntry(file.getAbsolutePath(), null, 4, timer++);
                    writeTimer(timer);
                    try
                    {
                        if (!channel.isOpen())
                        {
                            channel = accessFile.getChannel();
                        }
                        // A new record's offset is the index file's current size, so
                        // refreshFileInfo appends it.
                        myFinfo.setPosition(channel.size());
                    } catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                    fileInfos.put(myFinfo.getPath(), myFinfo);
                    if (myFinfo != null)
                    {
                        sortedFiles.put(myFinfo);
                    }
                    refreshFileInfo(myFinfo);
                    Logger4.debug("FileDir", "write time cost:" + (System.currentTimeMillis() - timestamp));
                    return true;
                }
            }
            finally
            {
                lock.unlock();
                // Eviction runs after unlocking; evictOverflow locks only while picking victims,
                // and deleteByPath locks once per file.
                if (sortedFiles.size() >= maxFiles)
                {
                    evictOverflow(sortedFiles);
                }
            }
        }
        return false;

    }

    /**
     * Resolves the name under cacheDir and delegates; on the main thread it only logs before going
     * on.
     */
    public boolean deleteFile(String fileName)
    {
        if (Thread.currentThread().getId() == this.mainThreadId)
        {
            Logger4.error("FileDir", "delete file in main thread: " + fileName);
        }

        Logger4.debug("FileDir", "delete:" + fileName);
        if (!inited)
        {
            return false;
        }

        File file = new File(cacheDir, fileName);
        return deleteByPath(file.getAbsolutePath());
    }

    /**
     * Deletes the file, prunes emptied parent directories, then drops the entry. The entry goes if
     * the delete succeeded or the file is already gone, so a missing file still clears its record.
     * If the file remains, the entry stays and false is returned.
     */
    private boolean deleteByPath(String path)
    {
        long timestamp = System.currentTimeMillis();
        File file = new File(path);
        boolean ret = FileStorage.deleteFile(path);
        if (ret)
        {
            // 处理目录
            File myFile = file.getParentFile();
            if (!myFile.getAbsolutePath().equals(cacheDir))
            {
                // Walks up deleting parents until it reaches cacheDir or a delete fails, as
                // File.delete does on a non-empty directory; e.g. for /c/a/b/f under cacheDir /c
                // it tries /c/a/b and then /c/a.
                do
                {
                    if (myFile.delete())
                    {
                        myFile = myFile.getParentFile();
                        if (myFile.getAbsolutePath().equals(cacheDir))
                        {
                            break;
                        }
                    }
                    else
                    {
                        break;
                    }
                } while (true);
            }
        }

        lock.lock();
        try
        {
            if (!fileInfos.containsKey(path))
            {
                return ret;
            }
            if (ret || !file.exists())
            {
                Logger4.debug("FileDir", "delete success");
                FileEntry myFinfo = fileInfos.get(path);
                fileInfos.remove(file.getAbsolutePath());
                sortedFiles.remove(myFinfo);
                // The record is rewritten at its old offset with action 3 and seed 0, not cut from
                // the file; the index file shrinks only when loadFileInfos rewrites it.
                myFinfo = factory.updateEntry(myFinfo.getPath(), myFinfo, 3, 0);
                refreshFileInfo(myFinfo);
                Logger4.debug("FileDir", "delete time cost:" + (System.currentTimeMillis() - timestamp));
                return true;
            }
            else
            {
                Logger4.debug("FileDir", "delete failed");
                return ret;
            }
        } finally
        {
            lock.unlock();
        }
    }

    /**
     * Snapshots the queue under the lock, then deletes each path outside it so the lock is not
     * held across disk I/O. Returns true only if every deleteByPath did, and true for an empty
     * cache.
     */
    public boolean clearAll()
    {
        if (Thread.currentThread().getId() == this.mainThreadId)
        {
            Logger4.error("FileDir", "clear files in main thread");
        }

        if (!inited)
        {
            return false;
        }
        boolean ret = true;
        FileEntry[] toDeleteFiles = null;

        lock.lock();
        try
        {
                toDeleteFiles = sortedFiles.toArray(new FileEntry[sortedFiles.size()]);
        } finally
        {
            lock.unlock();
        }

        if (toDeleteFiles != null)
        {
            for (int i = 0; i < toDeleteFiles.length; i++)
            {
                ret &= deleteByPath(toDeleteFiles[i].getPath());
            }
        }
        return ret;
    }

    /**
     * Picks size - maxFiles + 1 entries from the queue head; e.g. 100 entries with a limit of 100
     * picks one and leaves 99. The picked entries go back into the queue before deletion, so an
     * entry whose delete fails stays queued.
     */
    private void evictOverflow(PriorityBlockingQueue<FileEntry> sortedStoredFile)
    {
        Logger4.debug("FileDir", "onFileOverflow");

        ArrayList<FileEntry> buffer = new ArrayList<FileEntry>();
        FileEntry[] toDeleteFiles;
        if (filter == null)
        {
            lock.lock();
            try
            {
                int tobedel = sortedStoredFile.size() - maxFiles + 1;
                // With a limit of 0 or less, tobedel exceeds the queue size and poll returns null,
                // which is skipped; e.g. 5 entries and limit 0 give 6 polls.
                for (; tobedel > 0; tobedel--)
                {
                    FileEntry info = sortedStoredFile.poll();
                    if (info != null)
                    {
                        buffer.add(info);
                    }
                }

                sortedStoredFile.addAll(buffer);
            } finally
            {
                lock.unlock();
            }

            toDeleteFiles = buffer.toArray(new FileEntry[buffer.size()]);
            for (int i = 0; i < toDeleteFiles.length; i++)
            {
                deleteByPath(toDeleteFiles[i].getPath());
            }
        }
        else
        {
            FileEntry info;

            // 首先入队最超标的N个文件
            lock.lock();
            try
            {
                int tobedel = sortedStoredFile.size() - maxFiles + 1;
                for (; tobedel > 0; tobedel--)
                {
                    info = sortedStoredFile.poll();
                    if (info != null)
                    {
                        buffer.add(info);
                    }
                }

                sortedStoredFile.addAll(buffer);
            } finally
            {
                lock.unlock();
            }

            toDeleteFiles = buffer.toArray(new FileEntry[buffer.size()]);
            for (int i = 0; i < toDeleteFiles.length; i++)
            {
                // A kept path's file stays on disk, but its entry leaves the map and the queue and
                // its record is rewritten with action 3, so the cache stops tracking it.
                if (!filter.shouldKeep(toDeleteFiles[i].getPath()))
                {
                    deleteByPath(toDeleteFiles[i].getPath());
                }
                else
                {
                    // 文件保留，只从索引中移除并更新状态
                    lock.lock();
                    try
                    {
                        fileInfos.remove(toDeleteFiles[i].getPath());
                        sortedStoredFile.remove(toDeleteFiles[i]);
                        FileEntry myFinfo = toDeleteFiles[i];
                        myFinfo = factory.updateEntry(myFinfo.getPath(), myFinfo, 3, 0);
                        refreshFileInfo(myFinfo);
                    } finally
                    {
                        lock.unlock();
                    }

                }
            }
        }
    }

    /**
     * Overwrites the header at offset 0 with the counter's decimal digits; a 13-digit value covers
     * bytes 0 to 12 exactly, leaving the newline at byte 13 that loadFileInfos checks. Write
     * failures are only printed.
     */
    private void writeTimer(long timer)
    {
        ByteBuffer buffer = ByteBuffer.wrap(Long.toString(timer).getBytes());
        try
        {
            buffer.position(0);
            if (!channel.isOpen())
            {
                channel = accessFile.getChannel();
            }

            channel.write(buffer, 0);
        } catch (IOException e1)
        {
            e1.printStackTrace();
        }
    }

    /**
     * Writes the entry's bytes plus a 0xA terminator at its stored offset. For DefaultFileEntry
     * the length depends only on the path while the access value fits 13 digits, so a rewrite
     * covers exactly its old line. A null from toBytes writes nothing.
     */
    private void refreshFileInfo(FileEntry finfo)
    {
        long ts = System.currentTimeMillis();
        byte[] bytes = finfo.toBytes();
        if (bytes != null)
        {
            ByteBuffer buffer = ByteBuffer.allocate(bytes.length + 1);
            buffer.put(bytes);
            buffer.put((byte) 0xA);
            try
            {
                buffer.position(0);
                if (!channel.isOpen())
                {
                    channel = accessFile.getChannel();
                }
                channel.write(buffer, finfo.getPosition());
            } catch (IOException e1)
            {
                e1.printStackTrace();
            }
            Logger4.debug("FileDir", "refreshFileInfo time cost:" + (System.currentTimeMillis() - ts));
        }
    }

    /**
     * Rebuilds both maps from the index file. The file is rewritten compacted when a line failed
     * to parse, a path repeated, or the timer header was missing. Returns false only when the file could not
     * be read.
     */
    private boolean loadFileInfos(String finfoPath)
    {
        long ts = System.currentTimeMillis();
        byte[] allinfos = null;
        ByteBuffer buffer;
        try
        {
            if (!channel.isOpen())
            {
                channel = accessFile.getChannel();
            }
            // Reads the whole index file into one buffer whose size is cast to int; any exception
            // leaves allinfos null, so loading fails.
            buffer = ByteBuffer.allocate((int) channel.size());
            channel.read(buffer);
            allinfos = buffer.array();
        } catch (Exception e1)
        {
            e1.printStackTrace();
        }
        Logger4.debug("FileDir", "collectFiles read fileinfo:" + (System.currentTimeMillis() - ts));
        ts = System.currentTimeMillis();
        if (allinfos != null)
        {
            Logger4.debug("collectFiles", "read fileinfo success");

            int i;
            int start = 0;
            boolean needed = false;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            // A header is 13 bytes followed by 0xA, e.g. 2000000000000 then a newline. An
            // unparsable header resets the counter to 2000000000000 but is copied to the output
            // unchanged.
            if (allinfos.length > 13 && allinfos[13] == 0xA)
            {
                String strTimer = new String(allinfos, 0, 13);
                Logger4.debug("FileDir", "Timer is exist: " + strTimer);

                try
                {
                    timer = Long.parseLong(strTimer);
                } catch (Exception e)
                {
                    timer = 2000000000000L;
                    e.printStackTrace();
                }

                bos.write(allinfos, 0, 14);
                start = 14;
            }
            else
            {
                // With no header, start stays 0 so the first record is read from byte 0, and a
                // fresh header is put ahead of the kept records, which forces a rewrite.
                Logger4.debug("FileDir", "Timer is not exist, init to 2000000000000 ");
                timer = 2000000000000L;
                try
                {
                    bos.write("2000000000000".getBytes());
                    bos.write(0xA);
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
                needed = true;
            }
            // ENDIX, the factory's header size plus the UTF-8 length of cacheDir, is taken as the
            // shortest possible record. The scan begins there and jumps that far past each
            // newline.
            int ENDIX = factory.getHeaderSize();
            try
            {
                ENDIX += cacheDir.getBytes("utf-8").length;
            } catch (UnsupportedEncodingException e1)
            {
                e1.printStackTrace();
            }
            for (i = ENDIX; i < allinfos.length; i++)
            {
                if (allinfos[i] == 0xA)
                {
                    FileEntry finfo = factory.parseEntry(allinfos, start, i - start);

                    if (finfo != null)
                    {
                        // Raises the counter to the largest access value seen, so later seeds
                        // exceed those of every loaded record.
                        long access = finfo.getLastAccess(timer);
                        if (access > timer) timer = access;
                        // The first record for a path wins, and later duplicates are left out of
                        // the output.
                        if (!fileInfos.containsKey(finfo.getPath()))
                        {
                            // Offsets point into the compacted output, which matches the file on
                            // disk only if nothing was dropped; when something was, needed forces
                            // the file to be rewritten from bos.
                            finfo.setPosition(bos.size());
                            sortedFiles.add(finfo);
                            fileInfos.put(finfo.getPath(), finfo);
                            bos.write(allinfos, start, i - start + 1);
                        }
                        else
                        {// 相同的文件名，需要更新布尔
                            needed = true;
                        }
                    }
                    else// 解析失败，需要整理文件
                    {
                        needed = true;
                    }

                    start = i + 1;
                    i += ENDIX;
                }
            }
            Logger4.debug("FileDir", "parse fileinfo:" + (System.currentTimeMillis() - ts));
            ts = System.currentTimeMillis();
            if (needed)
            {
                try
                {
                    // Truncating and then writing from 0 replaces the file with the header and the
                    // kept records. A failure here is only printed, and loading still reports
                    // success.
                    channel.truncate(0);
                    channel.position(0);
                    buffer = ByteBuffer.wrap(bos.toByteArray());
                    buffer.position(0);
                    channel.write(buffer);
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
                try
                {
                    bos.close();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            Logger4.debug("FileDir", "write fileinfo:" + (System.currentTimeMillis() - ts));
            return true;
        }
        else
        {
            return false;
        }
    }

}
