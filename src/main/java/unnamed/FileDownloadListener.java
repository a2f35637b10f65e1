/*
 * Callback contract for a file download: a start notice, a completion with a code and file, and
 * intermediate results carrying a range, file, flag and total.
 */
package unnamed;

import java.io.File;

/**
 * files download listener
 *
 */
public interface FileDownloadListener {
    public void onDownloadStart();

    public void onDownloadComplete(int code, File result);

    public void onDownloadResult(int range, File result,boolean downloadBege,String total);
}
