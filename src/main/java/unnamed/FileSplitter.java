/*
 * Splits a file into consecutive parts of a given block size inside a destination folder, and
 * copies a file that fits in one block whole as name.bak. split reads the source name and length,
 * computes the part count, then calls writePart for each part with its start offset, stopping at
 * the first failure. The name, length and block count live in instance fields between these calls,
 * so one instance must not split two files at the same time.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;

public class FileSplitter {

	private String fileName = null;
	private long fileLength = 0;
	private long blockCount = 0;

	String sourcePath = null;
	int partCount = 0;
	String splitSuffix = "";
	long offset = 0;


	private void loadFileInfo(String filePath) {
		File file = new File(filePath);
		fileName = file.getName();
		fileLength = file.length();
	}

	/**
	 * Ceiling division with a minimum of one. At 1000 bytes per block, a 2500-byte file gives 3
	 * blocks, 2000 bytes gives 2, and 800 or 0 bytes give 1.
	 */
	private long countBlocks(long blockSize) {
		long fileSize = fileLength;
		if (fileSize > blockSize) {
			if (fileSize % blockSize > 0) {
				return (1 + fileSize / blockSize);
			} else {
				return fileSize / blockSize;
			}
		} else {
			return 1;
		}
	}

	/**
	 * Part numbers below 10 get a leading zero, giving part01 to part09 and then part10, so the
	 * names sort in order.
	 */
	private String buildPartPath(String fileFolder, int currentBlock) {
		String currentFilePath;
		if (currentBlock < 10) {
			currentFilePath = fileFolder
					+ "/" + fileName + ".part0" + currentBlock;
		} else {
			currentFilePath = fileFolder
					+ "/" + fileName + ".part" + currentBlock;
		}
		return currentFilePath;
	}


	private boolean writePart(String filePath, String partFilePath, long blockSize, long beginPos) {
		RandomAccessFile raf = null;
		FileOutputStream fos = null;
		byte[] buffer = new byte[1024];
		int len;
		long writtenBytes = 0;

		try {
			raf = new RandomAccessFile(filePath, "r");
			raf.seek(beginPos);

			fos = new FileOutputStream(partFilePath);
			// reads on to the end of the file; only the first blockSize bytes are written
			while ((len = raf.read(buffer)) > 0) {
				// Once blockSize bytes are written, the remaining reads are skipped until the end
				// of the file.
				if (writtenBytes < blockSize) {
					writtenBytes += len;
					if (writtenBytes <= blockSize) {
						fos.write(buffer, 0, len);
					} else {
						// Trims the final buffer to the bytes still owed. With blockSize 2500,
						// after 2048 bytes a read of 1024 raises the count to 3072, so only 1024 -
						// (3072 - 2500) = 452 bytes are written.
						len = (int) (len - (writtenBytes - blockSize));
						fos.write(buffer, 0, len);
					}

				}
			}
			fos.close();
			raf.close();

			// Reached only when the copy and both closes complete. Any exception ends in the final
			// return false.
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			try {
				if (fos != null) {
					fos.close();
				}
				if (raf != null) {
					raf.close();
				}
			} catch (Exception ex2) {
				ex2.printStackTrace();
				return false;
			}
		}

		return false;
	}

	public boolean split(String filePath, String desFolder, long blockSize) {
		loadFileInfo(filePath);
		blockCount = countBlocks(blockSize);
		if (blockCount == 1) {
			blockSize = fileLength;
		}

		long writeSize;
		long writeTotal = 0;
		for (int i = 1; i <= blockCount; i++) {
			if (i < blockCount) {
				writeSize = blockSize;
			} else {
				// The last part takes whatever remains, so 2500 bytes at 1000 per block gives
				// parts of 1000, 1000 and 500.
				writeSize = fileLength - writeTotal;
			}

			FileUtils.ensureDirectory(desFolder);
			String currentFilePath;
			if (blockCount == 1) {
				currentFilePath = desFolder + "/" + fileName + ".bak";

			} else {
				currentFilePath = buildPartPath(desFolder, i);
			}

			// writeTotal, the bytes written so far, is also the seek offset where this part
			// starts.
			if (!writePart(filePath, currentFilePath, writeSize, writeTotal)) {
				return false;
			}

			writeTotal += writeSize;
		}

		return true;
	}

}
