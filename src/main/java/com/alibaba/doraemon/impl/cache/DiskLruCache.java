package com.alibaba.doraemon.impl.cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Bounded disk cache of entries of valueCount streams each, in one directory. An entry is written
 * through an Editor and appears only on commit; when the total size passes maxSize the least
 * recently used entries are dropped. Entries found in the directory at open are kept, oldest
 * first, unless they were written under another appVersion or valueCount.
 */
public final class DiskLruCache {

    private static final String VERSION_FILE = "disklru.version";

    private static final String TMP = ".tmp";

    private final File directory;

    public final int appVersion;

    public final int valueCount;

    private final long maxSize;

    private long size = 0;

    /** Entries by file name, in access order. */
    private final LinkedHashMap<String, Long> lruEntries = new LinkedHashMap<String, Long>(0, 0.75f, true);

    private boolean closed = false;

    private DiskLruCache(File directory, int appVersion, int valueCount, long maxSize) {
        this.directory = directory;
        this.appVersion = appVersion;
        this.valueCount = valueCount;
        this.maxSize = maxSize;
    }

    public static DiskLruCache open(File directory, int appVersion, int valueCount, long maxSize) throws IOException {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("maxSize <= 0");
        }
        if (valueCount <= 0) {
            throw new IllegalArgumentException("valueCount <= 0");
        }
        DiskLruCache cache = new DiskLruCache(directory, appVersion, valueCount, maxSize);
        directory.mkdirs();
        if (!directory.isDirectory()) {
            throw new IOException("can not make " + directory);
        }
        String version = appVersion + "," + valueCount;
        File versionFile = new File(directory, VERSION_FILE);
        if (!versionFile.exists() || !version.equals(readText(versionFile))) {
            cache.deleteEntries();
            writeText(versionFile, version);
        }
        cache.load();
        return cache;
    }

    private void load() {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                long x = a.lastModified(), y = b.lastModified();
                return x < y ? -1 : (x == y ? 0 : 1);
            }
        });
        for (File f : files) {
            String name = f.getName();
            if (name.endsWith(TMP)) {
                f.delete();
                continue;
            }
            int dot = name.lastIndexOf('.');
            if (dot <= 0 || !name.substring(dot + 1).equals("0")) {
                continue;
            }
            String entry = name.substring(0, dot);
            long length = 0;
            boolean complete = true;
            for (int i = 0; i < valueCount; i++) {
                File v = new File(directory, entry + "." + i);
                if (!v.exists()) {
                    complete = false;
                    break;
                }
                length += v.length();
            }
            if (complete) {
                lruEntries.put(entry, length);
                size += length;
            } else {
                deleteFiles(entry);
            }
        }
    }

    public File getDirectory() {
        return directory;
    }

    public long getMaxSize() {
        return maxSize;
    }

    public synchronized long size() {
        return size;
    }

    public synchronized boolean isClosed() {
        return closed;
    }

    /**
     * The entry of the key as it is now, or null when there is none.
     */
    public synchronized Snapshot get(String key) throws IOException {
        checkNotClosed();
        String entry = fileName(key);
        if (!lruEntries.containsKey(entry)) {
            return null;
        }
        File[] files = new File[valueCount];
        for (int i = 0; i < valueCount; i++) {
            files[i] = new File(directory, entry + "." + i);
            if (!files[i].exists()) {
                return null;
            }
        }
        return new Snapshot(files);
    }

    /**
     * An editor of the key's entry. Values not written keep what they held, or are empty for a
     * new entry.
     */
    public synchronized Editor edit(String key) throws IOException {
        checkNotClosed();
        return new Editor(fileName(key));
    }

    public synchronized boolean remove(String key) throws IOException {
        checkNotClosed();
        String entry = fileName(key);
        Long length = lruEntries.remove(entry);
        if (length == null) {
            return false;
        }
        size -= length;
        deleteFiles(entry);
        return true;
    }

    public synchronized void flush() throws IOException {
        checkNotClosed();
        trimToSize();
    }

    public synchronized void close() throws IOException {
        closed = true;
    }

    /** Closes the cache and deletes every entry it holds. */
    public synchronized void delete() throws IOException {
        close();
        deleteEntries();
        lruEntries.clear();
        size = 0;
    }

    /** Deletes every entry; the cache stays open. */
    public synchronized void evictAll() {
        deleteEntries();
        lruEntries.clear();
        size = 0;
    }

    private void deleteEntries() {
        File[] files = directory.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isFile() && !f.getName().equals(VERSION_FILE)) {
                    f.delete();
                }
            }
        }
    }

    private void deleteFiles(String entry) {
        for (int i = 0; i < valueCount; i++) {
            new File(directory, entry + "." + i).delete();
        }
    }

    private void trimToSize() {
        Iterator<Map.Entry<String, Long>> it = lruEntries.entrySet().iterator();
        while (size > maxSize && it.hasNext()) {
            Map.Entry<String, Long> eldest = it.next();
            size -= eldest.getValue();
            deleteFiles(eldest.getKey());
            it.remove();
        }
    }

    private void checkNotClosed() {
        if (closed) {
            throw new IllegalStateException("cache is closed");
        }
    }

    private synchronized void completeEdit(Editor editor) throws IOException {
        checkNotClosed();
        String entry = editor.entry;
        for (int i = 0; i < valueCount; i++) {
            File clean = new File(directory, entry + "." + i);
            File dirty = new File(directory, entry + "." + i + TMP);
            if (editor.written[i]) {
                if (!dirty.exists()) {
                    dirty.createNewFile();
                }
                clean.delete();
                if (!dirty.renameTo(clean)) {
                    throw new IOException("can not commit " + clean);
                }
            } else if (!clean.exists()) {
                clean.createNewFile();
            }
        }
        long length = 0;
        for (int i = 0; i < valueCount; i++) {
            length += new File(directory, entry + "." + i).length();
        }
        Long old = lruEntries.put(entry, length);
        if (old != null) {
            size -= old;
        }
        size += length;
        trimToSize();
    }

    /** Keys may be any text; files are named by their MD5. */
    private static String fileName(String key) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(key.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return String.valueOf(key.hashCode());
        } catch (java.io.UnsupportedEncodingException e) {
            return String.valueOf(key.hashCode());
        }
    }

    private static String readText(File f) {
        try {
            FileInputStream in = new FileInputStream(f);
            try {
                byte[] b = new byte[(int) f.length()];
                int n = in.read(b);
                return n <= 0 ? "" : new String(b, 0, n, "UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return "";
        }
    }

    private static void writeText(File f, String text) throws IOException {
        FileOutputStream out = new FileOutputStream(f);
        try {
            out.write(text.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    /** The files of one entry at the time it was looked up. */
    public final class Snapshot {
        private final File[] files;

        private Snapshot(File[] files) {
            this.files = files;
        }

        public InputStream getInputStream(int index) throws IOException {
            return new FileInputStream(files[index]);
        }

        public long getLength(int index) {
            return files[index].length();
        }
    }

    /** Writes the values of one entry; nothing shows until commit. */
    public final class Editor {
        private final String entry;

        private final boolean[] written = new boolean[valueCount];

        private final List<OutputStream> streams = new ArrayList<OutputStream>();

        private Editor(String entry) {
            this.entry = entry;
        }

        /** With append, the new bytes follow what the value held. */
        public OutputStream newOutputStream(int index, boolean append) throws IOException {
            File dirty = new File(directory, entry + "." + index + TMP);
            File clean = new File(directory, entry + "." + index);
            if (append && clean.exists() && !written[index]) {
                copy(clean, dirty);
            } else if (!written[index]) {
                dirty.delete();
            }
            written[index] = true;
            OutputStream out = new FileOutputStream(dirty, true);
            streams.add(out);
            return out;
        }

        public void commit() throws IOException {
            for (OutputStream out : streams) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
            completeEdit(this);
        }

        public void abort() {
            for (OutputStream out : streams) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
            for (int i = 0; i < valueCount; i++) {
                new File(directory, entry + "." + i + TMP).delete();
            }
        }

        private void copy(File from, File to) throws IOException {
            InputStream in = new FileInputStream(from);
            OutputStream out = new FileOutputStream(to);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                in.close();
                out.close();
            }
        }
    }
}
