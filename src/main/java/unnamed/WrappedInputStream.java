package unnamed;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Buffered stream whose skip() skips all the bytes asked for unless the stream ends: a network
 * stream may skip fewer bytes than asked, which makes image decoders read corrupt data.
 */
public class WrappedInputStream extends FilterInputStream {

    private static final int BUFFER_SIZE = 32 * 1024;

    public WrappedInputStream(InputStream in) {
        super(new BufferedInputStream(in, BUFFER_SIZE));
    }

    @Override
    public long skip(long n) throws IOException {
        long totalBytesSkipped = 0L;
        while (totalBytesSkipped < n) {
            long bytesSkipped = in.skip(n - totalBytesSkipped);
            if (bytesSkipped == 0L) {
                if (read() < 0) {
                    break; // end of stream
                }
                bytesSkipped = 1;
            }
            totalBytesSkipped += bytesSkipped;
        }
        return totalBytesSkipped;
    }
}
