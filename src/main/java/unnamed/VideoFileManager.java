/*
 * Manages a video directory and builds gallery entries from video metadata. createTempFile names
 * files from the current time, and deleteTempFiles removes files matching that name pattern that
 * end in .mp4. selectByTime keeps the beans whose file modification time lies in a range and
 * converts them to VideoFileEntry objects. sortByModified orders those entries newest first. The
 * scanned flag carries over between selectByTime calls.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;

import com.duanqu.qupai.bean.VideoInfoBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class VideoFileManager {

    private final Context context;

    private File directory;

    private ArrayList<VideoInfoBean> videos = new ArrayList<>();

    public VideoFileManager(Context context, String qupai_video, ArrayList<VideoInfoBean> tempVideoRepository) {
        this.context = context;
        this.videos = tempVideoRepository;
        this.directory = new File(qupai_video);
    }

    public VideoFileManager(Context context) {
        this.context = context;

        // The default directory is qupai_video under the external storage root.
        File root = Environment.getExternalStorageDirectory();
        this.directory = new File(root, "qupai_video");
    }

    /**
     * Returns true if the directory already exists or mkdirs created it. It returns false if
     * creation fails, for example when a plain file occupies the path.
     */
    private boolean ensureDirectory() {
        boolean result = true;

        if (!this.directory.isDirectory()) {
            result = this.directory.mkdirs();
        }

        return result;
    }




    /**
     * sort the file list
     * @param fileList the file to be sorted
     */
    public void sortByModified(VideoFileEntry[] fileList) {
        // ModifiedTimeComparator puts later modification times first.
        Arrays.sort(fileList, new ModifiedTimeComparator());
    }

    /**
     * delete temp files
     */
    public void deleteTempFiles() {
        if (this.directory == null || !this.directory.isDirectory())
            return;
        File[] files = this.directory.listFiles();
        for (File file : files) {
            String fileName = file.getName();
            // This matches createTempFile names only when the suffix given was ".mp4".
            if (fileName.startsWith("temp") && fileName.endsWith(".mp4")) {
                file.delete();
            }
        }
    }

    public File createTempFile(String suffix) {

        File result = null;

        if (ensureDirectory()) {

            long timestamp = System.currentTimeMillis();
            // For example, a timestamp of 12345 with suffix ".mp4" gives "temp_12345.mp4". Two
            // calls within the same millisecond produce the same name.
            String name = String.format("temp_%d%s", timestamp, suffix);
            result = new File(this.directory, name);
        }
        return result;
    }

    /**
     * On the first selectByTime call, files whose lastModified is 0 (File reports 0 for a missing
     * file) are still included. Later calls drop them.
     */
    private boolean scanned = false;
    /**
     * select by time
     * @param startTime start time
     * @param endTime end time
     * @return the file list
     */
    public VideoFileEntry[] selectByTime(Long startTime,Long endTime,ArrayList<VideoInfoBean> videosTemp){
        if(videosTemp == null){
            return null;
        }
        ArrayList<VideoInfoBean> tmpVideos = new ArrayList<>();
        for(int i = 0;i < videosTemp.size();i++){
            File tmp= new File(videosTemp.get(i).getFilePath());
            // Both ends of the range are inclusive.
            if(tmp.lastModified()>=startTime&&tmp.lastModified()<=endTime){
                tmpVideos.add(videosTemp.get(i));
            }else if(tmp.lastModified()==0&&!scanned){
                tmpVideos.add(videosTemp.get(i));
            }
        }
        scanned = true;
        VideoFileEntry result[];
        // When nothing matches, the method returns null rather than an empty array.
        if(tmpVideos == null||tmpVideos.size()==0){
            return null;
        }else{
            result = new VideoFileEntry[tmpVideos.size()];
            for(int i = 0;i < tmpVideos.size();i++){
                result[i] = new VideoFileEntry();
                result[i].file = new File(tmpVideos.get(i).getFilePath());
                if(tmpVideos.get(i).getThumbPath()==null){
                    result[i].thumbnailFile = null;
                }else {
                    result[i].thumbnailFile = new File(tmpVideos.get(i).getThumbPath());
                }
                // width receives the original id and height the duration, which is what
                // GalleryGridItem reads as the clip length.
                result[i].width = tmpVideos.get(i).getOrigId();
                result[i].height = tmpVideos.get(i).getDuration();
            }
        }
        return result;
    }
}
