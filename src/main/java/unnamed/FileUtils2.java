/*
 * Static file helpers: copy an asset folder into a directory, delete a single file, check whether
 * external storage is mounted and has space, and create a directory.
 */
package unnamed;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils2 {
	public static boolean enabled = false;

    /**
     * 将assets下指定文件夹中的文件拷贝到指定目录
     * @param context
     * @param srcDir    android assets 路径
     * @param dstDir    目标文件夹路径
     * @return          如果拷贝成功或文件已存在，则返回true;
     *                  如果拷贝失败或其他异常，则返回false
     */
    public static boolean copyAssetDir(Context context,
            String srcDir, String dstDir){
        // Creates every missing folder on the path; if that fails, false is returned before any
        // asset is read.
        File dir = new File(dstDir);
        if(!dir.exists()){
            boolean ret = dir.mkdirs();
            if(!ret) {
                Logger3.error("FileUtils", "mkdirs failed");
                return false;
            }
        }

        AssetManager am = context.getAssets();
        InputStream is = null;
        OutputStream dstFile = null;

        try {
            // Only the direct entries of srcDir are listed, and a file that already exists in
            // dstDir is left untouched, so a second run copies only the missing files.
            String[] fileList = am.list(srcDir);
            for(int i = 0; i < fileList.length; i++){
                File outFile = new File(dstDir, fileList[i]);
                if(!outFile.exists()){
                    is = am.open(srcDir + "/" + fileList[i]);
                    dstFile = new FileOutputStream(outFile);
                    copyStream(is, dstFile);
                    dstFile.flush();
                }
            }
            // Any IOException from listing, opening or copying ends the loop and falls through to
            // return false; files copied before it stay in place.
            return true;
        } catch (IOException e) {
        	Logger3.errorWithThrowable("FileUtils", "Failed to copy asset file: ", e);
        }
        finally{
            if(is != null){
                try {
                    is.close();
                } catch (IOException e) {
                }
            }

            if (dstFile != null) {
                try {
                    dstFile.close();
                } catch (IOException e) {
                    }
            }
        }

        return false;
    }

	public static boolean deleteFile(String targetPath){
		// A null path returns false, while a missing path or a directory returns true without
		// deleting anything.
		if(targetPath == null){
			return false;
		}

		File targetFile = new File(targetPath);

		if (targetFile.exists() && targetFile.isFile())
			return targetFile.delete();
		else
			return true;
	}

    private static void copyStream(InputStream is, OutputStream os) throws IOException {
        // Copies in 16 KB chunks until read returns -1; the caller closes both streams.
        int bufSize = 1024 * 16;

        byte[] buf = new byte[bufSize];
        int ret;
        while((ret = is.read(buf)) != -1){
            os.write(buf, 0, ret);
        }
    }

	public static boolean isSdCardMounted() {
		String sdcardState = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(sdcardState);
	}

	public static void createDirectory(String dir) {
		final File path = new File(dir);
		if (!path.exists()) {
			// mkdir creates only the last path element, so nothing is made when the parent folder
			// is missing.
			path.mkdir();
		}
	}

	public static boolean hasFreeSpace() {
		boolean status = false;
		// check sdcard memory
		String state = Environment.getExternalStorageState();
		// Storage that is not mounted returns false without querying its size.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			String sdcard = Environment.getExternalStorageDirectory().getPath();
			StatFs statFs = new StatFs(sdcard);
			long blockSize = statFs.getBlockSize();
			long blocks = statFs.getAvailableBlocks();
			// Available bytes in whole megabytes: 25,600 free blocks of 4096 bytes give 100, which
			// passes the check of more than 50.
			long availableSpare = (blocks * blockSize) / (1024 * 1024);
			if (availableSpare > 50) {
				status = true;
			}
		}

		return status;
	}

}
