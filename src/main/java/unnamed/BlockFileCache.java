/*
 * Stores byte values under string keys in one file of 128-byte blocks that is used as a circular
 * log. Block 0 holds a small file header. Each object (a 25-byte header, the key bytes, the value
 * and an optional description) is appended at the write head. Groups of up to 63 index entries are
 * written as an 11-block index region whose header links to the previous region and to where the
 * next one starts. New entries collect in an in-memory buffer and in a two-level map from key hash
 * and category to block entry; flushIndex writes the buffer out and, once the head reaches the end
 * of the file, restarts at block 12 under the next phase number. Entries of the previous phase
 * stay readable until the head passes them, and often-read entries near the head are rewritten
 * before it does; open() keeps one instance per path, recoverIndex rebuilds the map at startup,
 * and reads, writes, removals and flushes all hold the write lock of one read-write lock.
 */
package unnamed;

import android.os.Build;
import android.os.FileObserver;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Holds the open file, its lock and the in-memory index for one cache file; instances come from
 * open(), which registers each one by path.
 */
public class BlockFileCache {
    /**
     * Result of read(): the value and description bytes read from the object, plus, in category,
     * the entry's hit count after this read rather than the category that was asked for.
     */
    public class CacheValue {
        public byte[] value;
        public byte[] description;
        public byte   category;
    }

    /**
     * Fixed 25-byte header written in front of every stored object: magic 4, phase 1, dataLen 4,
     * descLen 2, category 4, keyLen 2, hitCount 1, flags 1, optNum 2, expireTime 4. The key bytes
     * follow at offset 25, then the value, then the description.
     */
    static class ObjectHeader {
        public static final int HEADER_MAGIC         = 538052376;

        public int magic;
        public byte phase;
        public int dataLen;
        public short descLen;

        public short keyLen;
        public String key;
        /**
         * This is the copy of the hit count that survives a restart, because BlockEntry.write
         * stores zero in its place in the index.
         */
        public byte hitCount;
        public byte flags;
        public short optNum;
        public int expireTime;

        public int category;

        /**
         * keyLen is the length of key.getBytes() in the platform default charset, the same
         * encoding writeKey uses; with a null key, as read() passes, keyLen stays 0 until the
         * caller sets it.
         */
        public ObjectHeader(byte pharse, int dataLen, short desLen, String key, int category) {
            this.magic = HEADER_MAGIC;
            this.key = key;
            if (this.key != null) {
                this.keyLen = (short)key.getBytes().length;
            }
            this.phase = pharse;
            this.dataLen = dataLen;
            this.descLen = desLen;
            this.category = category;
        }

        /**
         * Builds an index entry for an object stored at block pos. size counts value plus
         * description only, not header or key, and the hash is String.hashCode of the key, so the
         * key must already be set.
         */
        public static BlockEntry toBlockEntry(ObjectHeader cossObjectHeader, int pos)
        {
            if (cossObjectHeader == null) {
                return null;
            }
            BlockEntry co = new BlockEntry();
            co.size = cossObjectHeader.dataLen + cossObjectHeader.descLen;
            co.phase = cossObjectHeader.phase;
            co.keyHash = cossObjectHeader.key.hashCode();
            co.hitCount = cossObjectHeader.hitCount;
            co.block = pos;
            co.category = cossObjectHeader.category;

            return co;
        }

        /**
         * Puts the 25 header bytes at the buffer's position, in the order read() takes them back;
         * the buffer needs 25 bytes of room.
         */
        public static void write(ByteBuffer buffer, ObjectHeader cossObjectHeader) {
            if (cossObjectHeader == null || buffer == null) {
                return;
            }
            buffer.putInt(cossObjectHeader.magic);
            buffer.put(cossObjectHeader.phase);
            buffer.putInt(cossObjectHeader.dataLen);
            buffer.putShort(cossObjectHeader.descLen);
            buffer.putInt(cossObjectHeader.category);
            buffer.putShort(cossObjectHeader.keyLen);
            buffer.put(cossObjectHeader.hitCount);
            buffer.put(cossObjectHeader.flags);
            buffer.putShort(cossObjectHeader.optNum);
            buffer.putInt(cossObjectHeader.expireTime);
        }

        public static void writeKey(ByteBuffer buffer, ObjectHeader cossObjectHeader) {
            if (cossObjectHeader == null || buffer == null) {
                return;
            }
            buffer.put(cossObjectHeader.key.getBytes());
        }

        /**
         * Returns null when the first four bytes are not the magic, after consuming them. Java
         * evaluates the constructor arguments left to right, so phase, dataLen, descLen and
         * category are taken in the order write() put them.
         */
        public static ObjectHeader read(ByteBuffer buffer) {
            if (buffer == null) {
                return null;
            }

            ObjectHeader cossObjHeader = null;
            if (buffer.getInt() == ObjectHeader.HEADER_MAGIC) {
                cossObjHeader =  new ObjectHeader(buffer.get(), buffer.getInt(), buffer.getShort(), null, buffer.getInt());
                cossObjHeader.keyLen = buffer.getShort();
                cossObjHeader.hitCount = buffer.get();
                cossObjHeader.flags = buffer.get();
                cossObjHeader.optNum = buffer.getShort();
                cossObjHeader.expireTime = buffer.getInt();
            }
            return cossObjHeader;
        }

        /**
         * Decodes byteNum bytes from the start of the backing array and ignores the buffer's
         * position, so callers must have read the key into offset 0.
         */
        public static void readKey(ByteBuffer buffer, int byteNum, ObjectHeader cossObjectHeader) {
            if (cossObjectHeader != null) {
                cossObjectHeader.key = new String(buffer.array(), 0, byteNum);
            }
        }

        /**
         * Uses the same default-charset encoding as the constructor, so the result can be compared
         * with a stored keyLen.
         */
        public static byte[] keyBytes(String key) {
            return key.getBytes();
        }
    };

    /**
     * 22-byte header of an index region, the same size as one BlockEntry, so it fills slot 0 of
     * the index buffer: magic, phase, entry count, the block of the previous region and the block
     * where the next region starts.
     */
    static class IndexHeader {
        public static final int INDEX_MAGIC = 428216579;

        public int magic = INDEX_MAGIC;
        public byte phase;       //id
        public byte count;       //num
        public int prev;         //pre
        public int next;         //obj start
        public long timestamp = 0;

        public static void write(ByteBuffer buffer, IndexHeader cossObjectIndex) {
            if (cossObjectIndex == null || buffer == null) {
                return;
            }
            buffer.putInt(cossObjectIndex.magic);
            buffer.put(cossObjectIndex.phase);
            buffer.put(cossObjectIndex.count);
            buffer.putInt(cossObjectIndex.prev);
            buffer.putInt(cossObjectIndex.next);
            buffer.putLong(cossObjectIndex.timestamp);
        }

        /**
         * A wrong magic returns null; recovery relies on this to find the end of the index chain
         * or a region that was never written.
         */
        public static IndexHeader read(ByteBuffer buffer) {
            IndexHeader cossObjIndex = new IndexHeader();

            // The magic is read first, and a mismatch returns before the remaining 18 bytes are
            // consumed.
            cossObjIndex.magic = buffer.getInt();
            if (cossObjIndex.magic != IndexHeader.INDEX_MAGIC){
                return null;
            }

            cossObjIndex.phase = buffer.get();
            cossObjIndex.count = buffer.get();
            cossObjIndex.prev = buffer.getInt();
            cossObjIndex.next = buffer.getInt();
            cossObjIndex.timestamp = buffer.getLong();

            return cossObjIndex;
        }
    };

    /**
     * Index record locating one object, 22 bytes on disk: its first block, the phase it was
     * written in, its key hash and category, and the size of value plus description, where size 0
     * marks a removal.
     */
    static class BlockEntry {
        public int block;       //相对与起始位置
        public byte phase;
        public byte hitCount;   //for relocation
        public int keyHash;
        public int size;        //value and description size, for relocation
        public int category;
        public int timestamp = 0;

        /**
         * Saturates at Byte.MAX_VALUE (127), so the byte never wraps to a negative value.
         */
        public byte incrementHitCount() {
            if (hitCount < Byte.MAX_VALUE) {
                hitCount += 1;
            }
            return hitCount;
        }

        /**
         * The hit-count byte is written as 0, so entries read back from an index start with
         * hitCount 0, and read() then seeds the count from the object header.
         */
        public static void write(ByteBuffer buffer, BlockEntry cossObject) {
            if (cossObject == null || buffer == null) {
                return;
            }
            buffer.putInt(cossObject.block);
            buffer.put(cossObject.phase);
            buffer.put((byte)0);
            buffer.putInt(cossObject.keyHash);
            buffer.putInt(cossObject.size);
            buffer.putInt(cossObject.category);
            buffer.putInt(cossObject.timestamp);
        }

        public static BlockEntry read(ByteBuffer buffer) {
            if (buffer == null) {
                return null;
            }
            BlockEntry cossObj = new BlockEntry();
            cossObj.block = buffer.getInt();
            cossObj.phase = buffer.get();
            cossObj.hitCount = buffer.get();
            cossObj.keyHash = buffer.getInt();
            cossObj.size = buffer.getInt();
            cossObj.category = buffer.getInt();
            cossObj.timestamp = buffer.getInt();
            return cossObj;
        }
    }

    /**
     * Allocator state. Only magic, blockCount, phase and blockSize are stored in block 0;
     * indexStart, prevIndex and nextBlock are rebuilt by recoverIndex from the index chain.
     */
    static class FileHeader{
        public static final int FILE_HEADER_MAGIC = 427951654;

        private int magic = FILE_HEADER_MAGIC;
        private int indexStart; //block of the index being filled
        private int prevIndex; //block of the previous index
        private int blockCount; //blocks in the file
        private int nextBlock; //next free block
        private byte phase; //current index phase
        private int blockSize;


        public static void write(ByteBuffer buffer, FileHeader cossCacheInfo) {
            if (cossCacheInfo == null || buffer == null) {
                return;
            }
            // 13 bytes in all, read back by read() from the start of block 0.
            buffer.putInt(cossCacheInfo.magic);
            buffer.putInt(cossCacheInfo.blockCount);
            buffer.put(cossCacheInfo.phase);
            buffer.putInt(cossCacheInfo.blockSize);
        }

        /**
         * Leaves indexStart, prevIndex and nextBlock at 0; the caller checks magic and blockSize.
         */
        public static FileHeader read(ByteBuffer buffer) {
            if (buffer == null) {
                return null;
            }

            FileHeader cossCacheInfo = new FileHeader();
            cossCacheInfo.magic = buffer.getInt();
            cossCacheInfo.blockCount = buffer.getInt();
            cossCacheInfo.phase = buffer.get();
            cossCacheInfo.blockSize = buffer.getInt();
            return cossCacheInfo;
        }

        /**
         * Copies everything except magic and prevIndex. When src came from read(), indexStart and
         * nextBlock are 0, and recoverIndex sets them afterwards.
         */
        public static void copyFrom(FileHeader src, FileHeader dest) {
            dest.indexStart = src.indexStart;
            dest.blockCount = src.blockCount;
            dest.nextBlock = src.nextBlock;
            dest.phase = src.phase;
            dest.blockSize = src.blockSize;
        }
    }

    /**
     * Instances are created by open(), which runs initialize before registering them.
     */
    protected BlockFileCache() {

    }


    /**
     * Returns the registered instance for path, or creates and registers one; the class monitor
     * serializes this with close() and the delete watcher. An empty path or a limit below 1048576
     * bytes gives null, and so does a failed initialize, for example when another holder has the
     * file lock. A later call with a different limit returns the existing instance unchanged.
     */
    public static BlockFileCache open(String path, int sizeLimitInBytes) { //sizeLimit not more than 1G
        synchronized (BlockFileCache.class) {
            BlockFileCache cache = null;

            if (TextUtils.isEmpty(path) || sizeLimitInBytes < 1024 * 1024) { //IllegalParameters
                return null;
            }
            cache = instances.get(path);
            if (cache == null) {
                cache = new BlockFileCache();
                if (cache.initialize(path, sizeLimitInBytes)) {
                    instances.put(path, cache);
                } else {
                    cache = null;
                }
            }

            return cache;
        }
    }

    /**
     * Unregisters the instance. Then, under the write lock, it sets closed so that later
     * operations and initialize() return early, stops the watcher, and flushes pending index
     * entries before the lock is released and the channel closed, because the flush needs an open
     * channel.
     */
    public void close() {
        synchronized (BlockFileCache.class) {
            BlockFileCache.instances.remove(filePath);
            try {
                rwLock.writeLock().lock();
                closed = true;
                if (observer != null) {
                    observer.stopWatching();
                }
                // Pending entries in indexBuffer are written here; the next open reads back only
                // the index chain and the objects found after it.
                flushIndex(false);
                try {
                    if (fileLock != null) {
                        fileLock.release();
                    }
                    if (raFile != null) {
                        raFile.close();
                    }
                    if (channel != null) {
                        channel.close();
                    }
                } catch (IOException e) {
                    Log.e("ChocolateCache", "close file failed : on close cosscache :" + e.getMessage());
                }
                indexMap.clear();
                bufferPool.clear();
            } finally {
                rwLock.writeLock().unlock();
            }

        }
    }


    /**
     * Called from the watcher when the cache file is deleted. It closes the handles but leaves
     * closed false, so the next remove, write, flush or clear reaches reopenFile and rebuilds the
     * file.
     */
    private void closeFiles() {
        // close file
        try {
            rwLock.writeLock().lock();

            if (fileLock != null) {
                fileLock.release();
            }
            if (raFile != null) {
                raFile.close();
            }
            if (channel != null) {
                channel.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            rwLock.writeLock().unlock();
        }
    }

    /**
     * Every mutating call runs this under the write lock. If the file still exists but the channel
     * was closed, it reopens it; if the file is gone, it closes the old handles and initializes a
     * fresh file with the same block count, and closes the cache if that fails.
     */
    private void reopenFile() {
        if (file.exists()) {
            if (!channel.isOpen()) {
                try {
                    // No new file lock is taken on this path.
                    raFile = new RandomAccessFile(file.getAbsolutePath(), "rw");
                    channel = raFile.getChannel();
                } catch (Exception ignored) {
                }
            }
        } else {
            try {
                if (fileLock != null) {
                    fileLock.release();
                }
                if (raFile != null) {
                    raFile.close();
                }
                if (channel != null) {
                    channel.close();
                }
            } catch (IOException e) {
            }
            // blockCount * 128 is a byte limit of at most 1073741824, so the product fits in an
            // int.
            if (!initialize(filePath, header.blockCount * 128)) {
                close();
            }
        }
    }

    /**
     * Initialize File to cache data.
     */
    private boolean initialize(final String path, final int sizeLimitInBytes) {
        // initialize is also reached through reopenFile, and this check keeps a closed instance
        // from being brought back.
        if(closed) return false;
        long nanoTime = System.nanoTime();

        filePath = path;
        file = new File(path);
        new File(file.getParent()).mkdirs();

        //init header.
        header = new FileHeader();
        header.indexStart = 1;
        header.prevIndex = 0;
        header.nextBlock = 12; // after the file header block and the 11 index blocks
        header.phase = 0;
        header.blockSize = 128;

        // alignUp rounds the byte limit up to a multiple of 128, and maxBlocks holds that byte
        // count until the division below; for example 2000001 bytes becomes 2000128, which gives a
        // blockCount of 15626.
        int maxBlocks = alignUp(sizeLimitInBytes, 128);
        // Caps the file at 1073741824 bytes, which is 8388608 blocks.
        if (maxBlocks > 1073741824 ) {
            maxBlocks = 1073741824;
        }

        header.blockCount = maxBlocks / 128;

        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                return false;
            }
        }
        try {
            raFile = new RandomAccessFile(file.getAbsolutePath(), "rw");
            channel = raFile.getChannel();
        } catch (Exception e) {
        }

        try {
            if (channel!= null) {
                // tryLock returns null when another process holds a lock on the file, and
                // initialize then fails; fileLock also stays null if the file could not be opened.
                fileLock = channel.tryLock();
            }
        } catch (IOException e1) {
        }

        if (fileLock == null) {
            try {
                if (raFile!= null) {
                    raFile.close();
                }
            } catch (IOException ignored) {
            }
            try {
                if (channel!= null) {
                    channel.close();
                }
            } catch (IOException ignore) {
            }

            return false;
        }

        if (observer != null) {
            observer.stopWatching();
        }
        // Watches the parent directory for deletions, so a removed cache file gets its handles
        // closed.
        observer = new FileWatcher(file.getParent(), file.getName());
        observer.startWatching();

        // prepare buffers .
        indexMap = new SparseArray<SparseArray<BlockEntry>>(1024);
        // Fills indexMap from disk. The returned entries are current-phase objects found after the
        // last index region, which still have to be written into an index region.
        Vector<BlockEntry> preRecord = recoverIndex();

        ((Buffer) indexBuffer).position(22);
        // The first 22 bytes of indexBuffer are kept for the IndexHeader that flushIndex fills in,
        // so appending starts at 22. The recovered entries are re-added here so that the next
        // flush records them.
        if (preRecord != null) {
            for (BlockEntry object : preRecord) {
                appendEntry(object);
            }
        }

        try {
            // Drops bytes beyond the recovered block count, for example after reopening with a
            // smaller limit.
            if (channel.size() > header.blockCount * 128) {
                channel.truncate(header.blockCount * 128);
            }
        } catch (IOException ignored) {
        }

        // Recovery copies a block count no larger than the configured one; this restores the
        // configured count when the file recorded fewer blocks.
        if (maxBlocks / 128 > header.blockCount) {
            header.blockCount = maxBlocks / 128;

        }
        // shouldRelocate considers only entries within a quarter of the file ahead of the write
        // head; with 16384 blocks that is 4096.
        relocateBlocks = header.blockCount / 4;

        return true;
    }

    /**
     * try to recover metadata, if no metadata found, clear file.
     */
    private Vector<BlockEntry> recoverIndex() {

        // Reads the header block and follows the index chain forward from block 1, adding each
        // region's entries. If block 1's prev points into the previous phase, it then walks that
        // phase's regions backwards. Finally it scans raw object headers between the current index
        // region and the oldest surviving old-phase region. Any failure to find a valid header
        // falls through to truncating the file and writing a fresh header and an empty first
        // index.
        boolean emptied = false;
        try {
            // 1536 bytes is 12 blocks, the file header plus the first index region, so such a file
            // can hold no objects.
            if (channel.size() <= 1536) {
                channel.truncate(0);
                emptied = true;
            }
        } catch (IOException ignored) {
        }

        if (!emptied) {
            boolean indexCorrupt = false;
            try {
                ((Buffer) indexBuffer).position(indexBuffer.capacity() - 128);
                if (channel.read(indexBuffer, 0) >= 128) {
                    ((Buffer) indexBuffer).position(indexBuffer.capacity() - 128);
                    FileHeader info = FileHeader.read(indexBuffer);
                    // Only a file with the same magic and 128-byte blocks is recovered; anything
                    // else is discarded below.
                    if (info.magic == FileHeader.FILE_HEADER_MAGIC && info.blockSize == 128) {
                        if (info.blockCount > header.blockCount) {
                            info.blockCount = header.blockCount;
                        }
                        FileHeader.copyFrom(info, this.header);

                        int index = 0;

                        //index
                        ((Buffer) indexBuffer).position(0);
                        // The first index region always sits at block 1, file offset 128, and a
                        // short read means it was never completely written.
                        long readBytes = channel.read(indexBuffer, 128);
                        if (readBytes >= indexBuffer.capacity()) {
                            IndexHeader firstIndex = null;

                            ((Buffer) indexBuffer).position(0);
                            // overwrite is true, so a later region's entry for the same key and
                            // category replaces an earlier one.
                            firstIndex = readIndex(indexBuffer, true);

                            if (firstIndex != null) {
                                int nextIndex = 0;
                                int preIndex = 0;

                                // nextIndex becomes prevIndex in the first loop pass. It is 1 only
                                // when block 1 has entries and does not point to block 11, and 0
                                // otherwise.
                                if (firstIndex.count != 0 && firstIndex.next != 11) {
                                    nextIndex = 1;
                                }
                                // Block 1's prev is written from prevIndex, which a wrap does not
                                // reset, so a value of 12 or more points at the last index region
                                // of the previous phase; setting indexCorrupt requests the
                                // backward walk below.
                                preIndex = firstIndex.prev;
                                if (preIndex >= 12) {
                                    indexCorrupt = true;
                                }

                                // Follows next pointers forward. Each pass makes the region just
                                // read the previous one, and makes the region it points to the
                                // current indexStart, with nextBlock 11 blocks further on. The
                                // loop stops at the first pointer that does not lead to a valid,
                                // higher-numbered region that links back, and indexStart then
                                // names the region still being filled.
                                do {
                                    header.prevIndex = nextIndex;
                                    nextIndex = firstIndex.next;
                                    header.indexStart = nextIndex;

                                    if (header.indexStart < 1) {
                                        header.indexStart = 1;
                                    }
                                    header.nextBlock = nextIndex + 11;
                                    // nextBlock is only a first guess here; the object scan below
                                    // moves it past every current-phase object it finds.
                                    header.nextBlock = header.nextBlock > info.blockCount ? info.blockCount : header.nextBlock;

                                    if (nextIndex <= 1) {
                                        break;
                                    }
                                    // The chain has reached the end of the file, so indexCorrupt
                                    // is cleared and the backward walk is skipped.
                                    if (nextIndex >= info.blockCount) {
                                        indexCorrupt = false;
                                        break;
                                    }

                                    ((Buffer) indexBuffer).position(index);
                                    readBytes = channel.read(indexBuffer, nextIndex * 128);
                                    if (readBytes < indexBuffer.capacity()) {
                                        break;
                                    } else {
                                        ((Buffer) indexBuffer).position(index);
                                        firstIndex = readIndex(indexBuffer, true);
                                        // Regions must move strictly forward and link back to the
                                        // one before; these checks end the walk at a region that
                                        // does not continue this chain.
                                        if (firstIndex == null || nextIndex >= firstIndex.next) {
                                            break;
                                        }
                                        if (firstIndex.prev != header.prevIndex) {
                                            break;
                                        }
                                    }
                                } while(nextIndex > 1);

                                if (indexCorrupt) {
                                    int lastAvailableBlockID = header.blockCount;
                                    // Walks the previous phase's regions backwards through prev
                                    // pointers and adds their entries, as long as each lies at or
                                    // after indexStart, the part of the file this phase has not
                                    // reached. lastAvailableBlockID ends as the lowest such
                                    // region, or blockCount if none could be read.
                                    while (preIndex > 1 && preIndex < info.blockCount && preIndex >= header.indexStart) {
                                        ((Buffer) indexBuffer).position(index);
                                        readBytes = channel.read(indexBuffer, preIndex * 128);
                                        if (readBytes < indexBuffer.capacity()) {
                                            break;
                                        } else {
                                            ((Buffer) indexBuffer).position(index);
                                            firstIndex = readIndex(indexBuffer, true);
                                            if (firstIndex == null) {
                                                break;
                                            } else {
                                                lastAvailableBlockID = preIndex;
                                                preIndex = firstIndex.prev;
                                            }
                                        }
                                    }
                                    preIndex = lastAvailableBlockID;
                                }

                                // With no previous region known, the scan runs to the end of the
                                // file rounded up to whole blocks; a 5000-byte file gives (5000 +
                                // 127) / 128 = 40.
                                if (preIndex == 0) {
                                    preIndex = (int)((channel.size() + 128 - 1) / 128);
                                }

                                // Nothing lies between the current index region and the scan
                                // limit, so there are no unindexed objects.
                                if (preIndex <= header.indexStart ) {
                                    return null;
                                }

                                ByteBuffer buffer = bufferPool.acquire();
                                // 63 is the number of entries one index region holds.
                                Vector<BlockEntry> preRecord = new Vector<BlockEntry>(63);

                                // scan the objects written after the last index
                                for (int i = header.indexStart; i < preIndex;) {
                                    ((Buffer) headerBuffer).position(0);
                                    readBytes = channel.read(headerBuffer, i * 128);
                                    ((Buffer) headerBuffer).position(0);
                                    ObjectHeader objHeader = ObjectHeader.read(headerBuffer);
                                    // Objects appended at the write head may not be indexed yet. A
                                    // block that starts with a valid header and a non-zero key
                                    // length is taken as the start of one.
                                    if (objHeader != null && objHeader.keyLen != 0 && objHeader.magic == ObjectHeader.HEADER_MAGIC) {
                                        ByteBuffer keyBuffer = ByteBuffer.wrap(buffer.array(), 0, objHeader.keyLen);
                                        // The key starts right after the 25-byte header.
                                        readBytes = channel.read(keyBuffer, i * 128 + 25);

                                        if (readBytes == objHeader.keyLen) {
                                            ((Buffer) keyBuffer).position(0);
                                            ObjectHeader.readKey(keyBuffer, objHeader.keyLen, objHeader);
                                            BlockEntry entry = ObjectHeader.toBlockEntry(objHeader, i);

                                            // Current-phase objects are returned for re-indexing.
                                            // Older ones only go into the map, and they do not
                                            // replace anything the index regions supplied.
                                            if (objHeader.phase == header.phase) {
                                                preRecord.add(entry);
                                            } else {
                                                addIndexEntry(entry, false, null);
                                            }
                                        }

                                        // Skips the whole object, rounded up to blocks: a 10-byte
                                        // key and a 200-byte value make 235 bytes, so 2 blocks.
                                        int bodySize = objHeader.keyLen + 25 + objHeader.dataLen + objHeader.descLen;
                                        int advance = (bodySize + 128 - 1) / 128;
                                        i += advance;
                                        // Moving nextBlock past each current-phase object leaves
                                        // the write head after the last one written.
                                        if (objHeader.phase == header.phase) {
                                            header.nextBlock = i;
                                        }
                                    } else {
                                        // A block that does not start an object is stepped over
                                        // one at a time.
                                        i++;
                                    }
                                }

                                bufferPool.release(buffer);
                                return preRecord;
                            }
                        }
                    }
                }
            } catch (IOException ignored) {
            }
        }

        try {
            // Reached after any failure above: the old contents are discarded and the file
            // restarts empty.
            channel.truncate(0);
        } catch (IOException ignored) {
        }

        try {
            // Writes the file header at offset 0 and, at offset 128, an empty first index whose
            // next is 1, which a later recovery reads as the end of the chain.
            if (channel.size() == 0) {
                ((Buffer) indexBuffer).position(0);
                FileHeader.write(indexBuffer, header);
                ((Buffer) indexBuffer).position(128);
                IndexHeader firstIndex = new IndexHeader();
                firstIndex.next = 1;
                firstIndex.count = 0;
                firstIndex.phase = 0;
                firstIndex.prev = 0;
                IndexHeader.write(indexBuffer, firstIndex);
                channel.write(ByteBuffer.wrap(indexBuffer.array(), 0, indexBuffer.position()));
            }
        } catch (IOException ignored) {
        }

        return null;
    }

    /**
     * Parses one index region from the buffer's position and passes its entries to addIndexEntry.
     * A header that claims more than 63 entries, where (count + 1) * 22 exceeds the 1408-byte
     * buffer, yields null and adds nothing.
     */
    private IndexHeader readIndex(ByteBuffer indexBuffer,boolean overwrite) {
        int indexNum = 0;
        IndexHeader firstIndex = IndexHeader.read(indexBuffer);
        if ((firstIndex == null) || (firstIndex.count + 1) * 22 > 1408) {
            firstIndex = null;
        } else {
            for (indexNum = 0; indexNum < firstIndex.count; indexNum++) {
                BlockEntry entry = BlockEntry.read(indexBuffer);
                addIndexEntry(entry, overwrite, firstIndex);
            }
        }
        return firstIndex;
    }

    /**
     * Inserts an entry into the map keyed first by key hash, then by category. Entries with hash 0
     * or a block beyond the file are ignored; so are entries whose phase differs from the region
     * header they came from, when one is given. With overwrite false, an existing entry for the
     * same key and category is kept.
     */
    private void addIndexEntry(BlockEntry pco, boolean overwrite, IndexHeader header) {
        if (pco == null) {
            return;
        }

        if (pco.keyHash == 0 || pco.block >= this.header.blockCount) {
            return;
        }

        if (header != null && pco.phase != header.phase) {
            return;
        }

        // Removal markers (size 0) are not counted; the totals give the average entry size that
        // shouldRelocate uses.
        if (pco.size != 0) {
            totalBytes += pco.size;
            entryCount ++;
        }

        SparseArray<BlockEntry> sa = indexMap.get(pco.keyHash);
        if (sa == null) {
            sa = new SparseArray<BlockEntry>(1);
            indexMap.put(pco.keyHash, sa);
        }

        if (sa.get(pco.category) == null || overwrite) {
            sa.put(pco.category, pco);
        }
    }

    /**
     * Rounds up to a multiple of align, which must be a power of two: alignUp(1000, 128) is (1000
     * + 127) & ~127 = 1024.
     */
    private int alignUp(int src, int align) {
        return (src + (align - 1)) & (~(align - 1));
    }

    /**
     * Reads category 0.
     */
    public CacheValue get(final String key) {
        return read(key, 0);
    }

    /**
     * Checks only category 0. After the index lookup, it reads the object header and key from disk
     * and compares the full key, so a hash collision or a reused block gives false.
     */
    public boolean contains(final String key) {
        if (TextUtils.isEmpty(key) || closed || !file.exists()) {
            return false;
        }

        boolean ret = false;
        final int hashKey = key.hashCode();
        try {
            // size() compacts entries that read() removed, so it needs the write lock too.
            rwLock.writeLock().lock();

            SparseArray<BlockEntry> sa = indexMap.get(hashKey);
            if (sa == null || sa.size() == 0) {
                return false;
            }
            BlockEntry entry = sa.get(0);
            if (entry == null) {
                return ret;
            } else if (isStale(entry)) {
                ret = false;
            } else {
                // Entries hold block numbers, and multiplying by 128 gives the file offset.
                int fpos = entry.block * 128 ;
                ByteBuffer header = bufferPool.acquire();

                try {
                    ((Buffer) header).position(999);
                    // Pooled buffers are 1024 bytes, so reading at position 999 leaves room for
                    // exactly 25 bytes, one object header; a shorter read means the object is cut
                    // off.
                    long len = channel.read(header, fpos);
                    if ( len!= 25) {
                        return ret;
                    } else {
                        ((Buffer) header).position(999);
                        ObjectHeader objHeader = ObjectHeader.read(header);
                        // Rejects a header whose key length cannot match, a value plus description
                        // over 15728640 bytes, or a key over 1024 bytes, which is the size of the
                        // pooled buffer the key is read into.
                        if (objHeader == null || objHeader.keyLen != ObjectHeader.keyBytes(key).length ||
                                objHeader.dataLen + objHeader.descLen > 15728640 ||
                                objHeader.keyLen > 1024) {
                            Log.w("ChocolateCache", "err cache data");
                            return ret; //Invalid Key
                        } else {
                            fpos += 25;
                            // The key is read into the start of the same buffer, where readKey
                            // decodes it from offset 0.
                            len = channel.read(ByteBuffer.wrap(header.array(), 0, objHeader.keyLen), fpos);
                            if (objHeader.keyLen != len) {
                                return ret; //Invalid Data
                            } else {
                                ObjectHeader.readKey(header, objHeader.keyLen, objHeader);
                                if (key.equals(objHeader.key)) {
                                    return true;
                                } else {
                                    Log.w("ChocolateCache", "hash Conflict");
                                }
                            }
                        }
                    }
                } catch (Throwable e) {
                    Log.e("ChocolateCache", "read cache failed: " + e.getMessage());
                }
            }
        } finally {
            rwLock.writeLock().unlock();
        }
        return ret;
    }

    /**
     * get data by key and category
     *
     * @param key      cache key.
     * @param category category default 0.
     * @return byte arrays saved before.
     */

    public CacheValue read(final String key, int category) {
        // Looks up the key and category and drops the entry if isStale says the head has passed
        // it. It then reads header, key, value and description from disk and compares the stored
        // key. On success it raises the entry's hit count and may save it; after unlocking it may
        // rewrite the object at the head.
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        CacheValue cachedValue = null;
        final int hashKey = key.hashCode();
        BlockEntry entry = null;

        long nanoTime = 0;
        try {
            // The write lock, not the read lock: this drops stale entries from the index and
            // counts hits, and the index arrays must not change under another reader.
            rwLock.writeLock().lock();

            if (closed) {
                return null;
            }
            if (!file.exists()) {
                return null;
            }

            nanoTime = System.nanoTime();
            SparseArray<BlockEntry> sa = indexMap.get(hashKey);
            if (sa == null) {
                return null;
            } else if (sa.size() == 0) {
                // Drops a category array that earlier removals left empty.
                indexMap.remove(hashKey);
                return null;
            } else {
                entry = sa.get(category);
                if (entry == null) {
                    return null; //cache entry not found
                } else if (isStale(entry)) {
                    sa.remove(category);
                    return null; //cache entry has expired
                } else {
                    int fpos = entry.block * 128;
                    ByteBuffer bufferFile = bufferPool.acquire();
                    try {
                        ((Buffer) bufferFile).position(999);
                        // The same 25-byte header read at offset 999 as in contains.
                        long len = channel.read(bufferFile, fpos);
                        if (len != 25) {
                            return null;
                        }
                        ((Buffer) bufferFile).position(999);
                        ObjectHeader objHeader = ObjectHeader.read(bufferFile);
                        if (objHeader == null || objHeader.keyLen != ObjectHeader.keyBytes(key).length ||
                                objHeader.dataLen + objHeader.descLen > 15728640 ||
                                objHeader.keyLen > 1024) {
                            return null; //Invalid Key
                        } else {
                            fpos += 25;
                            len = channel.read(ByteBuffer.wrap(bufferFile.array(), 0, objHeader.keyLen), fpos);
                            if (objHeader.keyLen != len) {
                                return null; //Invalid Data
                            } else {
                                ObjectHeader.readKey(bufferFile, objHeader.keyLen, objHeader);
                                if (key.equals(objHeader.key)) {

                                    // Buffers are sized from the header, so at most 15728640 bytes
                                    // in total after the check above.
                                    ByteBuffer value = ByteBuffer.allocate(objHeader.dataLen);
                                    fpos += objHeader.keyLen;
                                    len = channel.read(value, fpos);
                                    if (len == objHeader.dataLen) {
                                        ByteBuffer description = ByteBuffer.allocate(objHeader.descLen);
                                        fpos += objHeader.dataLen;
                                        len = channel.read(description, fpos);
                                        if (len == objHeader.descLen) {
                                            cachedValue = new CacheValue();
                                            cachedValue.value = value.array();
                                            cachedValue.description = description.array();

                                            // Entries loaded from an index start at 0, because the
                                            // index stores no hit count, so the first hit takes
                                            // the count saved in the object header.
                                            if (entry.hitCount == 0) {
                                                entry.hitCount = objHeader.hitCount;
                                            }

                                            // category receives the new hit count.
                                            cachedValue.category = entry.incrementHitCount();

                                            // persist the hit count every third hit
                                            if (!relocateDisabled && entry.hitCount % 3 == 0 && entry.hitCount <= 10 * 3 ) {
                                                // Only hits 3, 6, and so on up to 30 are saved, by
                                                // rewriting the 25-byte header in place from offset
                                                // 999 of the buffer.
                                                objHeader.hitCount = entry.hitCount;
                                                ((Buffer) bufferFile).position(999);
                                                ObjectHeader.write(bufferFile, objHeader);
                                                ((Buffer) bufferFile).position(999);
                                                // Writing at entry.block * 128 overwrites only the
                                                // header; key and data are left unchanged.
                                                channel.write(bufferFile, entry.block * 128);
                                            }
                                            return cachedValue;
                                        }
                                    }
                                }
                            }
                        }
                    } catch (IOException e) {
                        return null;
                    } finally {
                        bufferPool.release(bufferFile);
                    }
                }
            }
        } finally {
            // Plain hits and misses are reported here. A hit that will be relocated is reported
            // after the rewrite, so its time includes that rewrite.
            boolean shouldRelocate = false;
            if (entry != null && shouldRelocate(entry) && cachedValue != null) {
                shouldRelocate = true;
            } else if (statistics != null) {
                if (cachedValue != null) {
                    nanoTime = System.nanoTime() - nanoTime;
                    nanoTime = nanoTime/ 1000000;
                    statistics.onProgress(nanoTime);
                    statistics.onComplete(true);
                } else {
                    statistics.onComplete(false);
                }
            }

            rwLock.writeLock().unlock();

            // The rewrite runs only after the lock is released; write() takes the write lock
            // itself.
            if (shouldRelocate) {
                // quitely is true, so write does not report its own progress. The copy lands at
                // the write head, and its index entry replaces this one.
                write(key, category, cachedValue.value, cachedValue.description, true);
                try {
                    rwLock.readLock().lock();
                    if (statistics != null) {
                        if (cachedValue != null) {
                            nanoTime = System.nanoTime() - nanoTime;
                            nanoTime = nanoTime/ 1000000;
                            statistics.onProgress(nanoTime);
                            statistics.onComplete(true);
                        }
                    }
                } finally {
                    rwLock.readLock().unlock();
                }
            }
        }
        return cachedValue;
    }

    /**
     * blockID is how many blocks the write head must advance before it overwrites the object: for
     * the current phase, the rest of this pass plus the object's offset; for the previous phase,
     * just the gap. Objects more than relocateBlocks away are left alone. Otherwise the allowance
     * is min(hitCount / 3, 10) * 50 average entry sizes; 9 hits and an average of 1000 bytes give
     * 150000, so an object fewer than 1172 blocks from the head is moved.
     */
    protected boolean shouldRelocate(BlockEntry object) {
        if (relocateDisabled) {
            return false;
        }

        int blockID = (object.phase == header.phase) ? (header.blockCount - header.nextBlock + object.block) : (object.block - header.nextBlock);
        if (blockID > relocateBlocks) {
            return false;
        } else {
            int resize = object.hitCount / 3;
            if (resize > 10) {
                resize = 10;
            }
            // scale by the average entry size
            resize = resize * 50;
            resize = (int) (resize * ((float) totalBytes / entryCount));
            return blockID * 128 < resize;
        }
    }

    /**
     * Appends a removal marker of size 0 in the current phase; once it is in the map, isStale
     * returns true and both read and contains miss the key. The object's bytes stay in the file
     * until the head overwrites them. A key with no entry counts as removed.
     */
    public boolean remove(final String key, int category) {
        if (key == null) {
            return false;
        }

        boolean ret = false;

        try {
            rwLock.writeLock().lock();
            if (closed) {
                return false;
            }
            reopenFile();

            long nanoTime = System.nanoTime();
            final int hashKey = key.hashCode();
            SparseArray<BlockEntry> sa = indexMap.get(hashKey);
            if (sa == null) {
                ret = true;
            } else {
                BlockEntry object = sa.get(category);
                if (object == null) {
                    ret = true;
                } else {
                    // The marker reuses the stored entry object, so the map's own entry becomes
                    // size 0 before it is appended again.
                    object.size = 0;
                    object.phase = header.phase;
                    ret = appendEntry(object);
                    if (ret && statistics != null) {
                        nanoTime = System.nanoTime() - nanoTime;
                        nanoTime = nanoTime / 1000000;
                        statistics.onProgressWithTotal(nanoTime, object.size);
                    }
                }
            }
        } finally {
            rwLock.writeLock().unlock();
        }

        return ret;
    }

    public boolean remove(final String key) {
        return remove(key, 0);
    }

    /**
     * An entry is live only while its blocks have not been reused. A current-phase entry is live
     * below nextBlock. A previous-phase entry is live at or beyond nextBlock, which the head has
     * not reached this pass, or inside the current 11-block index region, which is written only on
     * flush. The byte cast makes phase 127 followed by -128 count as consecutive.
     */
    private boolean isStale(BlockEntry object) {
        if (object == null || object.size == 0) {
            return true;
        } else if (object.phase == header.phase && object.block < header.nextBlock) {
            return false;
        } else if ((byte) (object.phase + 1) == header.phase
                && (object.block >= header.nextBlock || (object.block >= header.indexStart && object.block < header.indexStart + 11 ))) {
            return false;
        }


        return true;
    }

    /**
     * Drops every stale entry, and every key left with no categories, before a wrap changes the
     * phase. Removals are collected and applied after each scan, so no array changes while it is
     * being walked.
     */
    private void purgeIndex() {

        int size = indexMap.size();
        int hashKey;
        List<Integer> noObjectkeys = new ArrayList<Integer>(1024);
        List<Integer> removeKeys = new ArrayList<Integer>(5);
        for (int i = 1; i <= size; i++) {
            SparseArray<BlockEntry> objSparseArray = indexMap.valueAt(size -i);
            hashKey = indexMap.keyAt(size -i);
            int itemCount = objSparseArray.size();
            for (int j = 1; j <= itemCount; j++) {
                BlockEntry object = objSparseArray.valueAt(itemCount-j);
                if (isStale(object)) {
                    removeKeys.add(object.category);
                }
            }

            for (Integer category1:removeKeys) {
                objSparseArray.remove(category1);
            }
            removeKeys.clear();

            if (objSparseArray.size() == 0) {
                noObjectkeys.add(hashKey);
            }
        }

        for (Integer key : noObjectkeys) {
            indexMap.remove(key);
        }
    }

    /**
     * Writes the pending index region, then reserves the 11 blocks after the data for the next
     * region. With forceRewrite, or when the head has reached the end of the file, it purges the
     * map, starts a new phase at block 12, and rewrites the file header and an empty first index.
     * It returns false only if writing the region fails.
     */
    private boolean flushIndex(boolean forceRewrite) {

        int dataLen = indexBuffer.position();
        // 44 bytes is the header slot plus one entry, so an empty region is not written.
        if (dataLen >= 44) {
            ((Buffer) indexBuffer).position(0);
            IndexHeader index = new IndexHeader();
            index.next = header.nextBlock;
            // count is the number of entries after the header slot: 3 entries leave the position
            // at 88, and 88 / 22 - 1 = 3.
            index.count = (byte)((dataLen / 22) - 1);
            index.phase = header.phase;
            index.prev = header.prevIndex;
            IndexHeader.write(indexBuffer, index);

            try {
                // The region goes at indexStart, which was reserved when the previous region was
                // flushed, and its next pointer is nextBlock, where the following region will
                // start.
                channel.write(ByteBuffer.wrap(indexBuffer.array(), 0, dataLen), header.indexStart * 128);

                header.prevIndex = header.indexStart; // for group header point to pre header
                header.indexStart = header.nextBlock;
                header.nextBlock += 11;
                ((Buffer) indexBuffer).position(22);
            } catch (IOException e) {
                ((Buffer) indexBuffer).position(dataLen);
                // The position was moved to 0 for the header; restoring it keeps the pending
                // entries for a later try.
                return false;
            }
        }

        // After the wrap, new objects overwrite the oldest data from block 12 on, while
        // previous-phase entries further along stay readable according to isStale.
        if (header.nextBlock >= header.blockCount || forceRewrite) {
            // rewrite index .
            purgeIndex();

            ByteBuffer buffer = bufferPool.acquire();

            // reset allocation info and start a new phase
            header.indexStart = 1;
            header.nextBlock = 12;
            // Incrementing the phase turns every entry written so far into a previous-phase entry
            // and makes entries two phases old stale.
            header.phase++;
            FileHeader.write(buffer, header);

            ((Buffer) buffer).position(128);
            IndexHeader index = new IndexHeader();
            index.next = 1;
            index.count = 0;
            index.phase = header.phase;
            // prev keeps the last region of the old phase, the pointer recoverIndex follows
            // backwards.
            index.prev = header.prevIndex;
            IndexHeader.write(buffer, index);

            try {
                channel.write(ByteBuffer.wrap(buffer.array(), 0, buffer.position()), 0);
            } catch (IOException ignored) {
            }
            bufferPool.release(buffer);
        }
        return true;
    }

    /**
     * Adds an entry to the pending index region and to the map. Once no room is left for another
     * 22-byte entry (after 63 entries the position is 1408), the region is flushed at once; if
     * that fails, the entry is taken back out and false is returned.
     */
    private boolean appendEntry(BlockEntry entry) {
        int pos = indexBuffer.position();
        BlockEntry.write(indexBuffer, entry);
        if (indexBuffer.position() + 22 > indexBuffer.capacity()) {
            if (!flushIndex(false)) {
                ((Buffer) indexBuffer).position(pos);
                return false;
            }
        }

        addIndexEntry(entry, true, null);
        return true;
    }

    /**
     * Stores an object at the write head and indexes it; quitely suppresses the progress callback.
     */
    private boolean write(final String key, int category,final  byte[] data, byte[] description, boolean quitely) {
        if (TextUtils.isEmpty(key) || data == null || data.length == 0) {
            return false;
        }

        // dataLen holds the description length, not the value length.
        short dataLen = (short) ((description != null) ? description.length : 0);
        ObjectHeader objHeader = new ObjectHeader((byte) 0, data.length, dataLen, key, category);

        // Limits: a key of at most 1024 bytes, a value plus description of at most 15728640 bytes,
        // and a description of at most Short.MAX_VALUE bytes, because its length is stored in two
        // bytes.
        if (  objHeader.keyLen > 1024 || (data.length + dataLen) > 15728640
                || (description != null && description.length > Short.MAX_VALUE)) {
            return false;  //value lengh is too big
        }

        if(data.length == 0) return false;

        try {
            rwLock.writeLock().lock();
            if (closed) {
                return false;
            } else {
                // reopenFile may initialize a fresh file and header, so the size checks below use
                // the current values.
                reopenFile();

                long nanoTime = System.nanoTime();

                // Size in blocks, rounded up: a 20-byte key, a 1000-byte value and a 50-byte
                // description make 1095 bytes, so 9 blocks.
                int totolBolcks = objHeader.keyLen + 25 + objHeader.dataLen + dataLen;
                totolBolcks = (totolBolcks + 128 - 1) / 128;
                // An object that could not fit after the 12 reserved blocks even in an empty file
                // is refused.
                if (12 + totolBolcks > header.blockCount) {
                    return false;
                }

                if(file.exists()){

                    // StatFs measures free space on the volume holding the file; API 18 and later
                    // report bytes directly.
                    StatFs sfs = new StatFs(file.getAbsolutePath());
                    long usableSpace;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        usableSpace = sfs.getAvailableBytes();
                    } else {
                        usableSpace = (long)sfs.getAvailableBlocks() * sfs.getBlockSize();
                    }


                    // If the object does not fit before the end of the file, or the disk lacks
                    // space, flushIndex(true) first wraps the head to block 12, where the check
                    // above guarantees the object fits.
                    if ((header.nextBlock + totolBolcks <= header.blockCount && usableSpace >= totolBolcks * 128) || flushIndex(true)) { //Prepare index
                        // The entry must carry the phase in force after any wrap, or isStale would
                        // treat it as old.
                        objHeader.phase = header.phase; // update phrase
                        BlockEntry fco = ObjectHeader.toBlockEntry(objHeader, header.nextBlock); //rotated index

                        ByteBuffer buffer = bufferPool.acquire();
                        try {
                            ((Buffer) headerBuffer).position(0);
                            ObjectHeader.write(headerBuffer, objHeader);
                            ((Buffer) headerBuffer).position(0);
                            // The key is encoded into the pooled 1024-byte buffer, which is large
                            // enough for the 1024-byte key limit.
                            ByteBuffer keyBuffer = ByteBuffer.wrap(buffer.array(), 0, objHeader.keyLen);
                            ObjectHeader.writeKey(keyBuffer, objHeader);
                            ((Buffer) keyBuffer).position(0);
                            ByteBuffer[] pars;
                            if (description != null) {
                                pars = new ByteBuffer[4];
                                pars[0] = headerBuffer;
                                pars[1] = keyBuffer;
                                pars[2] = ByteBuffer.wrap(data);
                                pars[3] = ByteBuffer.wrap(description);
                            } else {
                                pars = new ByteBuffer[3];
                                pars[0] = headerBuffer;
                                pars[1] = keyBuffer;
                                pars[2] = ByteBuffer.wrap(data);
                            }

                            // A gathering write puts header, key, value and description back to
                            // back from the head, the layout that recoverIndex and read expect.
                            channel.position(header.nextBlock * 128);
                            channel.write(pars);

                            // The head moves before appendEntry, because a flush there records
                            // nextBlock as the start of the next index region, and that region
                            // must lie after this object.
                            header.nextBlock += totolBolcks;

                            if (appendEntry(fco)) {
                                if (statistics != null) {
                                    if (!quitely) {
                                        nanoTime = System.nanoTime() - nanoTime;
                                        nanoTime = nanoTime / 1000000;
                                        statistics.onProgressWithTotal(nanoTime, fco.size);
                                    }
                                }
                                return true;
                            } else {
                                // Giving the blocks back lets the next write reuse them.
                                header.nextBlock -= totolBolcks;
                            }
                        } catch (IOException | OutOfMemoryError e ) {
                        } finally {
                            bufferPool.release(buffer);
                        }
                    }
                }
            }
        } finally {
            rwLock.writeLock().unlock();
        }
        return false;
    }

    /**
     * cache byte array with a description to disk.
     */
    public boolean put(final String key, final byte[] value, byte[] description) {
        // Stores under category 0 and replaces any earlier entry for the key.
        return write(key, 0, value, description, false);
    }

    /**
     * cache byte array(general) to disk.
     */
    public boolean put(final String key, final byte[] value) {
        // Stores under category 0 with no description, so descLen is 0.
        return write(key, 0, value, null, false);
    }

    /**
     * Writes the pending index entries to the file, as close() does, and keeps the cache open.
     */
    public boolean flush() {
        try {
            rwLock.writeLock().lock();
            if (closed) {
                return false;
            }
            reopenFile();
            // flushIndex(false) also wraps the head if it has reached the end of the file.
            return flushIndex(false);
        } finally {
            rwLock.writeLock().unlock();
        }
    }

    /**
     * Truncates to the 128-byte header block, so a later open finds no objects, and resets the
     * allocator and the map; the phase number is kept.
     */
    public boolean clear() {
        try {
            rwLock.writeLock().lock();
            if (closed) {
                return false;
            }
            reopenFile();

            try {
                channel.truncate(128);
            } catch (IOException e) {
                return false;
            }

            ((Buffer) indexBuffer).position(22);
            indexMap.clear();
            header.nextBlock = 12;
            header.indexStart = 1;
            header.prevIndex = 0;
            return true;
        } finally {
            rwLock.writeLock().unlock();
        }

    }

    // ////////////////////////////// members ////////////////////////////

    private String filePath;
    private RandomAccessFile raFile;
    private File file;
    /**
     * Live allocator state; nextBlock is the write head.
     */
    FileHeader header;
    private SparseArray<SparseArray<BlockEntry>> indexMap;
    private FileChannel channel;
    private FileLock fileLock;
    /**
     * Optional timing callback; every use checks it for null first.
     */
    private ProgressCallback statistics;
    /**
     * entryCount and totalBytes count the non-removal entries added to the map and their value
     * sizes, which gives the average size used in shouldRelocate.
     */
    private long entryCount;
    private long totalBytes;

    private FileWatcher observer;

    private final int maxCategoryCount = 50;
    private final int minRelocateCount = 3;
    private final int maxRelocateCount = 10; //set 10 limit
    private int relocateBlocks; //blocks to relocate
    /**
     * When true, read neither saves hit counts nor relocates entries.
     */
    private boolean relocateDisabled =false ;
    /**
     * Set by close() and checked by the operations and by initialize.
     */
    private boolean closed = false;

    /**
     * Guards channel, header, indexBuffer and indexMap; the read lock is used only around the
     * statistics call after a relocation.
     */
    private ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();
    /**
     * 1408 bytes is 11 blocks of 128: one IndexHeader plus 63 BlockEntry records of 22 bytes.
     */
    private ByteBuffer indexBuffer = ByteBuffer.allocate(1408);
    /**
     * Exactly one 25-byte ObjectHeader, used by write and by the recovery scan.
     */
    private ByteBuffer headerBuffer = ByteBuffer.allocate(25);

    /**
     * Pooled 1024-byte scratch buffers for headers and keys.
     */
    private BufferPool bufferPool = new BufferPool();

    /**
     * One instance per path string, guarded by the BlockFileCache class monitor.
     */
    public static Map<String, BlockFileCache> instances = new HashMap<String, BlockFileCache>(); // instances

    /**
     * Watches the cache's directory for deletions and closes the files of the registered cache
     * whose path matches the deleted entry.
     */
    class FileWatcher extends FileObserver
    {

        private String dirPath;

        public FileWatcher(String path , String filename){
            // Only DELETE events are requested and the file name is not kept, so any deletion in
            // the directory is looked up in the registry.
            super(path,FileObserver.DELETE);
            dirPath = path;
        }
        @Override
        public void onEvent(int event, String path) {
            // Masking with ALL_EVENTS strips flag bits, so the switch compares against the plain
            // event code.
            event &= FileObserver.ALL_EVENTS;
            switch (event) {
                case FileObserver.DELETE:
                    String absPath = new File(dirPath ,path ).getAbsolutePath();
                    BlockFileCache cache;
                    synchronized (BlockFileCache.class) {
                        // The registry is keyed by the string passed to open(), so only a cache
                        // opened with this absolute path is found.
                        cache = instances.get(absPath);
                    }
                    if (cache != null) {
                        // closeFiles runs on the observer's thread and waits for the write lock.
                        cache.closeFiles();
                    }
                    break;
            }
        }
    }

    /**
     * Keeps up to five 1024-byte heap buffers for reuse; access is synchronized on the list
     * itself.
     */
    static class BufferPool {
        private final int POOLSIZE = 5;

        private List<ByteBuffer> bufferlist;

        BufferPool() {
            bufferlist = new ArrayList<>();
        }

        /**
         * Returns the most recently released buffer with its position reset to 0, or allocates a
         * new one.
         */
        public ByteBuffer acquire() {
            synchronized (bufferlist) {
                ByteBuffer buffer;
                int size = bufferlist.size();
                if (size > 0) {
                    buffer = bufferlist.get(size - 1);
                    bufferlist.remove(size - 1);
                    ((Buffer) buffer).position(0);
                } else {
                    // Every buffer is 1024 bytes, which the 999 header offset and the 1024-byte
                    // key limit both rely on.
                    buffer = ByteBuffer.allocate(1024);
                }
                return buffer;
            }
        }

        /**
         * A buffer released while five are already pooled is dropped and left to the garbage
         * collector.
         */
        public void release(ByteBuffer buffer) {
            if (buffer != null) {
                synchronized (bufferlist) {
                    if (bufferlist.size() < POOLSIZE) {
                        bufferlist.add(buffer);
                    }
                }
            }
        }

        public void clear() {
            synchronized (bufferlist) {
                bufferlist.clear();
            }
        }
    }

}
