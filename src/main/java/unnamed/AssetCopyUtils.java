/*
 * Copies one asset out of an AssetManager into a file on disk. copyAssetToFile checks its
 * arguments, makes sure the destination file exists, opens the asset and the file, and then hands
 * both streams to copyStream. copyStream moves the bytes in 4096-byte chunks and closes both
 * streams. Failures are printed rather than thrown, so callers see only the boolean result.
 */
package unnamed;

import android.content.res.AssetManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copy assets to files
 */
public class AssetCopyUtils {

    /**
     * Returns true only when the copy ran to the end. Any null argument or IOException gives
     * false. An existing file at destPath is written from its start, since FileOutputStream opens
     * it without append.
     */
    public static boolean copyAssetToFile(String assertFileName, AssetManager manager, String destPath) {
        boolean result = false;
        if(assertFileName != null && manager != null && destPath != null) {
            File outFile = null;
            try {
                outFile = new File(destPath);
                if(!outFile.exists()) {
                    outFile.createNewFile();
                }
                InputStream inputStream = manager.open(assertFileName);
                FileOutputStream outputStream;
                try {
                    outputStream = new FileOutputStream(outFile);
                } catch (IOException e) {
                    // The asset stream is already open here and copyStream, which would close it,
                    // is never reached, so it is closed before the exception is rethrown.
                    inputStream.close();
                    throw e;
                }
                result = copyStream(inputStream, outputStream);

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Reads until read returns -1. result becomes true only after the flush and both closes
     * succeed, so an exception part way through the copy leaves it false.
     */
    private static boolean copyStream(InputStream inputStream, OutputStream outputStream) {
        boolean result = false;
        BufferedInputStream bufferedInputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        try {
            bufferedOutputStream = new BufferedOutputStream(outputStream);
            bufferedInputStream = new BufferedInputStream(inputStream);

            byte[] buffer = new byte[4096];
            int count = 0;
            while((count = inputStream.read(buffer)) >= 0) {
                bufferedOutputStream.write(buffer, 0, count);
            }
            bufferedOutputStream.flush();
            bufferedInputStream.close();
            bufferedOutputStream.close();
            result = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(bufferedOutputStream);
            closeQuietly(bufferedInputStream);
        }


        return result;
    }

    /**
     * Prints any IOException instead of throwing it, so cleanup in a finally block cannot replace
     * the copy result with an exception.
     */
    private static void closeQuietly(BufferedInputStream bufferedInputStream) {
        try {
            bufferedInputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void closeQuietly(BufferedOutputStream bufferedOutputStream) {
        try {
            bufferedOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
