/*
 * Computes a digest of an entire input stream and returns it encoded through ByteEncoder.
 */
package unnamed;

import com.taobao.dp.util.ByteEncoder;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

public class Md5Utils {

	public static String computeMd5(InputStream plainTextStream)
			throws IOException {
		return digest(plainTextStream, "MD5");
	}

	private static String digest(InputStream plainTextStream, String algorithm)
			throws IOException {

		try {
			MessageDigest digest = MessageDigest.getInstance(algorithm);

			final int STREAM_BUFFER_LENGTH = 1024;

			byte[] buffer = new byte[STREAM_BUFFER_LENGTH];
			int read = plainTextStream.read(buffer, 0, STREAM_BUFFER_LENGTH);

			// Reads until end of stream; the stream is left open for the caller to close.
			while (read > -1) {
				digest.update(buffer, 0, read);
				read = plainTextStream.read(buffer, 0, STREAM_BUFFER_LENGTH);
			}

			return ByteEncoder.encode(digest.digest());

		} catch (GeneralSecurityException gse) {
			// Wraps the checked error when MD5 is not available.
			throw new IllegalStateException("Security exception", gse);
		}
	}

}
