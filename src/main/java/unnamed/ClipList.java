package unnamed;

import com.duanqu.qupai.bean.VideoBean;

import java.io.File;

public class ClipList {

    private VideoBean[] clips;

    /**
     * @param clipList clips
     */
    public ClipList(VideoBean[] clipList) {
        // Keeps the caller's array itself. Any clip with videoTimes <= 0 is rejected.
        this.clips = clipList;

        for(VideoBean clip : clips){

            if(clip.videoTimes <= 0){

                throw new IllegalArgumentException("video duration not set: " + clip.videoFile);
            }
        }
    }

    /**
     * @return check all file exist
     */
    public boolean allFilesExist(){

        for(VideoBean group : this.clips){

            if(!new File(group.videoFile).exists()){
                return false;
            }
        }
        return true;
    }

    /**
     * @return the clip list
     */
    public VideoBean[] getClips(){

        return this.clips;
    }
    /**
     * rotate all clips by the given degree
     */
    public void rotate(int degree) {
        for(VideoBean clip : this.clips){
            clip.postRotate(degree);
        }
    }
}
