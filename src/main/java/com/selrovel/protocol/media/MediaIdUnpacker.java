/*
 * Decodes a compact binary media id into a MediaId. A header byte whose high nibble is 0x9 gives
 * the field count in its low nibble. Then come the media type and the sequence, followed,
 * depending on the count, by a burn flag byte and by height and width. Each numeric field goes
 * through parseDigit, which takes the value either from the byte itself or from a big-endian
 * integer after it. unpack reads the wrapped array front to back and closes it, so each instance
 * decodes one id.
 */
package com.selrovel.protocol.media;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

public class MediaIdUnpacker {

    private final DataInputStream in;

    public MediaIdUnpacker(byte[] mid) {
        in = new DataInputStream(new ByteArrayInputStream(mid));
    }

    public MediaId unpack() throws IOException, MediaIdEncodingException {
        int count = 0;

        int b = getByte();

        // A header outside 0x90–0x9F leaves count at 0, and the check below rejects it; for
        // example, 0x93 gives count 3.
        if ((b & 0xf0) == 0x90) {
            count = (b & 0x0f);
        }

        // Count 1 passes this check, but it reaches the default case only after the type and
        // sequence have been read.
        if (count <= 0 || count > 5) {
            throw new MediaIdEncodingException("count: " + count);
        }

        // Example: the bytes 0x92 0x02 0x05 give count 2, type 2 (IMAGE_PNG) and sequence 5.
        long mediaType = parseDigit(readByte());
        MediaId mediaId = new MediaId(MediaType.getMediaType((short) mediaType));

        long sequence = parseDigit(readByte());
        mediaId.setSequence(sequence);

        switch (count) {
            // mediaType + sequenceId
            case 2:
                break;
            // mediaType + sequenceId + burn flag
            case 3:
                // Only the exact byte 0xC3 sets burn; any other byte is still consumed, and the
                // flag is left as the MediaId holds it.
                if (readByte() == (byte) 0xC3) {
                    mediaId.setBurn(true);
                }
                break;
            // mediatype + sequenceId + height + width
            case 4:
                int height = (int) parseDigit(readByte());
                int width = (int) parseDigit(readByte());

                mediaId.setHeight(height);
                mediaId.setWidth(width);

                break;
            // mediatype + sequenceId + burn flag + height + width
            case 5:
                if ((readByte() & 0xFF) == 0xC3) {
                    mediaId.setBurn(true);
                }
                int h = (int) parseDigit(readByte());
                int w = (int) parseDigit(readByte());

                mediaId.setHeight(h);
                mediaId.setWidth(w);

                break;
            default:
                throw new MediaIdEncodingException("count: " + count);
        }

        close();
        return mediaId;
    }

    private long parseDigit(int b) throws IOException {
        long v;
        // Bytes below 0x80, and from 0xE0 up, are the value itself; because b arrives
        // sign-extended, 0xE5 yields -27. 0xCC–0xCF read unsigned values of 1, 2, 4 or 8 bytes,
        // 0xD0–0xD3 read signed ones, and any other byte from 0x80 to 0xDF throws.
        if ((b & 0x80) != 0 && (b & 0xe0) != 0xE0) {
            switch (b & 0xff) {
                case 0xcc:
                    v = getByte() & 0xff;
                    break;
                case 0xcd:
                    v = getShort() & 0xffff;
                    break;
                case 0xce:
                    // The mask keeps a 4-byte value such as 0xFFFFFFFF as 4294967295 instead of
                    // -1.
                    v = getInt() & 0xffffffffL;
                    break;
                case 0xcf:
                    v = getLong();
                    break;
                case 0xd0:
                    v = getByte();
                    break;
                case 0xd1:
                    v = getShort();
                    break;
                case 0xd2:
                    v = getInt();
                    break;
                case 0xd3:
                    v = getLong();
                    break;
                default:
                    throw new IOException("Invalid byte: " + b);
            }
        } else {
            v = b;
        }
        return v;
    }

    /**
     * Unlike getByte, this checks read() for -1 itself; on a short array both end in EOFException.
     */
    private byte readByte() throws IOException {
        int n = in.read();
        if (n < 0) {
            throw new EOFException();
        }
        return (byte) n;
    }

    private byte getByte() throws IOException {
        return in.readByte();
    }

    private short getShort() throws IOException {
        return in.readShort();
    }

    private int getInt() throws IOException {
        return in.readInt();
    }

    private long getLong() throws IOException {
        return in.readLong();
    }

    public void close() throws IOException {
        in.close();
    }
}
