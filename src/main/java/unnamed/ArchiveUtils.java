package unnamed;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.Calendar;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Packs one file into a password-protected zip archive (deflated, with the zip format's
 * traditional encryption), which common unzip tools open with the password.
 */
public final class ArchiveUtils {

    private static final int BUFFER = 8192;

    private ArchiveUtils() {
    }

    /**
     * Writes zipPath holding source under its own name, encrypted with password.
     */
    public static void zipFile(String zipPath, File source, String password) throws IOException {
        long crc = crcOf(source);
        byte[] name = source.getName().getBytes(Charset.forName("UTF-8"));
        int dosTime = dosTime(source.lastModified());
        ZipCrypto crypto = new ZipCrypto(password.getBytes(Charset.forName("UTF-8")));

        RandomAccessFile out = new RandomAccessFile(zipPath, "rw");
        InputStream in = null;
        try {
            out.setLength(0);
            // local header; sizes are filled in once the data is written
            writeLocalHeader(out, dosTime, crc, 0, 0, name);
            long dataStart = out.getFilePointer();

            byte[] header = new byte[12];
            new SecureRandom().nextBytes(header);
            header[11] = (byte) (crc >>> 24);
            crypto.encrypt(header, 0, header.length);
            out.write(header);

            Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
            byte[] buffer = new byte[BUFFER];
            byte[] packed = new byte[BUFFER];
            long size = 0;
            in = new BufferedInputStream(new FileInputStream(source));
            int read;
            while ((read = in.read(buffer)) != -1) {
                size += read;
                deflater.setInput(buffer, 0, read);
                while (!deflater.needsInput()) {
                    writeEncrypted(out, crypto, packed, deflater.deflate(packed));
                }
            }
            deflater.finish();
            while (!deflater.finished()) {
                writeEncrypted(out, crypto, packed, deflater.deflate(packed));
            }
            deflater.end();
            long compressed = out.getFilePointer() - dataStart;

            long centralStart = out.getFilePointer();
            writeCentralHeader(out, dosTime, crc, compressed, size, name);
            long centralSize = out.getFilePointer() - centralStart;
            writeEnd(out, centralStart, centralSize);

            out.seek(0);
            writeLocalHeader(out, dosTime, crc, compressed, size, name);
        } finally {
            if (in != null) {
                in.close();
            }
            out.close();
        }
    }

    private static void writeEncrypted(RandomAccessFile out, ZipCrypto crypto, byte[] data, int length)
            throws IOException {
        if (length > 0) {
            crypto.encrypt(data, 0, length);
            out.write(data, 0, length);
        }
    }

    private static long crcOf(File file) throws IOException {
        CRC32 crc = new CRC32();
        InputStream in = new BufferedInputStream(new FileInputStream(file));
        try {
            byte[] buffer = new byte[BUFFER];
            int read;
            while ((read = in.read(buffer)) != -1) {
                crc.update(buffer, 0, read);
            }
        } finally {
            in.close();
        }
        return crc.getValue();
    }

    // flags: bit 0 encrypted, bit 11 UTF-8 name; method 8 deflated
    private static void writeLocalHeader(RandomAccessFile out, int dosTime, long crc, long compressed,
                                         long size, byte[] name) throws IOException {
        writeInt(out, 0x04034b50);
        writeShort(out, 20);
        writeShort(out, 0x0801);
        writeShort(out, 8);
        writeInt(out, dosTime);
        writeInt(out, (int) crc);
        writeInt(out, (int) compressed);
        writeInt(out, (int) size);
        writeShort(out, name.length);
        writeShort(out, 0);
        out.write(name);
    }

    private static void writeCentralHeader(RandomAccessFile out, int dosTime, long crc, long compressed,
                                           long size, byte[] name) throws IOException {
        writeInt(out, 0x02014b50);
        writeShort(out, 20);
        writeShort(out, 20);
        writeShort(out, 0x0801);
        writeShort(out, 8);
        writeInt(out, dosTime);
        writeInt(out, (int) crc);
        writeInt(out, (int) compressed);
        writeInt(out, (int) size);
        writeShort(out, name.length);
        writeShort(out, 0);
        writeShort(out, 0);
        writeShort(out, 0);
        writeShort(out, 0);
        writeInt(out, 0);
        writeInt(out, 0);
        out.write(name);
    }

    private static void writeEnd(RandomAccessFile out, long centralStart, long centralSize) throws IOException {
        writeInt(out, 0x06054b50);
        writeShort(out, 0);
        writeShort(out, 0);
        writeShort(out, 1);
        writeShort(out, 1);
        writeInt(out, (int) centralSize);
        writeInt(out, (int) centralStart);
        writeShort(out, 0);
    }

    private static int dosTime(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        int year = Math.max(c.get(Calendar.YEAR), 1980);
        return ((year - 1980) << 25) | ((c.get(Calendar.MONTH) + 1) << 21) | (c.get(Calendar.DAY_OF_MONTH) << 16)
                | (c.get(Calendar.HOUR_OF_DAY) << 11) | (c.get(Calendar.MINUTE) << 5) | (c.get(Calendar.SECOND) >> 1);
    }

    private static void writeShort(RandomAccessFile out, int v) throws IOException {
        out.write(v & 0xff);
        out.write((v >>> 8) & 0xff);
    }

    private static void writeInt(RandomAccessFile out, int v) throws IOException {
        writeShort(out, v & 0xffff);
        writeShort(out, (v >>> 16) & 0xffff);
    }

    /**
     * The zip format's traditional stream cipher: three keys updated with every plain byte.
     */
    private static final class ZipCrypto {
        private static final int[] CRC_TABLE = new int[256];

        static {
            for (int n = 0; n < 256; n++) {
                int c = n;
                for (int k = 0; k < 8; k++) {
                    c = (c & 1) != 0 ? 0xedb88320 ^ (c >>> 1) : c >>> 1;
                }
                CRC_TABLE[n] = c;
            }
        }

        private int key0 = 0x12345678;
        private int key1 = 0x23456789;
        private int key2 = 0x34567890;

        ZipCrypto(byte[] password) {
            for (byte b : password) {
                updateKeys(b);
            }
        }

        private static int crc(int crc, int b) {
            return (crc >>> 8) ^ CRC_TABLE[(crc ^ b) & 0xff];
        }

        private void updateKeys(byte b) {
            key0 = crc(key0, b);
            key1 = (key1 + (key0 & 0xff)) * 134775813 + 1;
            key2 = crc(key2, key1 >>> 24);
        }

        private int streamByte() {
            int temp = (key2 | 2) & 0xffff;
            return ((temp * (temp ^ 1)) >>> 8) & 0xff;
        }

        void encrypt(byte[] data, int offset, int length) {
            for (int i = offset; i < offset + length; i++) {
                byte plain = data[i];
                data[i] = (byte) (plain ^ streamByte());
                updateKeys(plain);
            }
        }
    }
}
