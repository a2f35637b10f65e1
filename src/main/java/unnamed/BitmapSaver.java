/*
 * Compresses a Bitmap into a file and returns a path string, or null on failure. The two
 * external-storage entry points build a directory under the external storage root and delegate to
 * saveBitmapToPath, which creates the directory, writes the file and closes the stream.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapSaver {
	public static String saveBitmapToPath(Bitmap bitmap, String fileDir,
			String fileName, Bitmap.CompressFormat compressFormat,
			int compressRate) {
		try {
			File distDir = new File(fileDir);
			if (!distDir.exists()) {
				// The mkdirs result is not checked; if the directory still cannot be created,
				// opening the FileOutputStream throws and the method returns null.
				distDir.mkdirs();
			}
			File bitmapFile = new File(distDir, fileName);

			// new a OutputStream, bind bitmapFile
			BufferedOutputStream outputStream = null;
			try {
				outputStream = new BufferedOutputStream(new FileOutputStream(
						bitmapFile));
				// write bitmap to stream
				if (!bitmap.compress(compressFormat, compressRate, outputStream)) {
					// The finally block below still closes the stream on this early return, so a
					// failed compress leaves a possibly partial file but no open handle.
					return null;
				}
				outputStream.flush();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				if (outputStream != null) {
					try {
						outputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// fileDir and fileName are joined with no separator, so the returned string names the
			// written file only when fileDir ends with "/"; for example "/sd/pics/" + "a.png"
			// gives "/sd/pics/a.png".
			return fileDir + fileName;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	public static String saveBitmap(Bitmap bitmap, String fileRelativeDir,
			String fileName, Bitmap.CompressFormat compressFormat) {
		// Quality 100 is passed for every format; PNG ignores the quality value anyway.
		return saveBitmapToExternalDir(bitmap, fileRelativeDir, fileName,
				compressFormat, 100);
	}

	public static String saveBitmapToExternalDir(Bitmap bitmap,
			String fileRelativeDir, String fileName,
			Bitmap.CompressFormat compressFormat, int compressRate) {
		// fileRelativeDir is appended after a "/", and its own trailing "/" decides whether the
		// returned path matches the file (see saveBitmapToPath).
		String fileDir = Environment.getExternalStorageDirectory().toString()
				+ "/" + fileRelativeDir;
		return saveBitmapToPath(bitmap, fileDir, fileName, compressFormat,
				compressRate);
	}

}
