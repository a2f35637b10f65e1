/*
 * A video file with its thumbnail file and pixel dimensions.
 */
package unnamed;

import java.io.File;

public class VideoFileEntry {

    public File file;

    public File thumbnailFile;
    public int width;
    public int height;

    public long getLastModified() {
        return file.lastModified();
    }

}
