/*
 * Holds a hashed file-name generator and a download directory, mediadown, under external storage.
 */
package unnamed;

import android.os.Environment;

public class MediaDownloadConfig {
    private HashFileNameGenerator downloader = new HashFileNameGenerator();
    private String mediaDownloadDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/mediadown";
}
