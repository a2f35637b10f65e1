/*
 * Holds one fodder as a mutable record. Server fields are copied in by FodderManager, and local
 * state such as status and resourceDir changes later when resources are verified, downloaded or
 * cleared. The names in datModels and soundModels are the files that must exist in resourceDir for
 * the resource to count as complete. categoryId and showType have setters but no getters.
 */
package unnamed;

import com.alibaba.android.babylon.story.capture.fodder.DatModel;
import com.alibaba.android.babylon.story.capture.fodder.SoundModel;

import java.io.File;

public class FodderItem {
    private int categoryId;
    private int fodderId;
    private String iconUrl;
    private String downloadUrl;
    /**
     * Download state: 0 means not available locally, 1 downloaded and verified, 2 downloading, and
     * 3 failed or could not start.
     */
    private int status;
    /**
     * Passed unchanged to FodderDownloadService when a download starts.
     */
    private String md5;
    /**
     * Directory holding the verified files. It stays null until a complete copy is found or a
     * download succeeds, and it is reset to null when downloads are cleared.
     */
    private File resourceDir;
    private DatModel[] datModels;
    private SoundModel[] soundModels;
    /**
     * True only when the server's music flag is exactly "Y".
     */
    private boolean musicFlag;
    /**
     * Parsed from the server's speed string; it stays 0 when that string is absent or not an
     * integer.
     */
    private int intervalFrameNum;
    private int showType;
    private String randomModel;
    private String interactionText;
    public boolean getMusicFlag() {
        return musicFlag;
    }

    public void setMusicFlag(boolean musicFlag) {
        this.musicFlag = musicFlag;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public int getFodderId() {
        return this.fodderId;
    }

    public void setFodderId(int fodderId) {
        this.fodderId = fodderId;
    }

    public String getIconUrl() {
        return this.iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getInteractionText() {
        return interactionText;
    }

    public void setInteractionText(String interactionText) {
        this.interactionText = interactionText;
    }

    public String getDownloadUrl() {
        return this.downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public int getStatus() {
        return this.status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public DatModel[] getDatModels() {
        return datModels;
    }

    public void setDatModels(DatModel[] datModels) {
        this.datModels = datModels;
    }

    public SoundModel[] getSoundModels() {
        return soundModels;
    }

    public void setSoundModels(SoundModel[] soundModels) {
        this.soundModels = soundModels;
    }

    public File getResourceDir() {
        return resourceDir;
    }

    public void setResourceDir(File resourceDir) {
        this.resourceDir = resourceDir;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setShowType(int showType){
        this.showType=showType;
    }

    public String getRandomModel() {
        return randomModel;
    }

    public void setRandomModel(String randomModel) {
        this.randomModel = randomModel;
    }

    public int getIntervalFrameNum() {
        return intervalFrameNum;
    }

    public void setIntervalFrameNum(int intervalFrameNum) {
        this.intervalFrameNum = intervalFrameNum;
    }
}
