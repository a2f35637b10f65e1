/*
 * Holds one step of a dynamic face effect: its id, where its model files come from, a weights
 * array, sound settings, a frame wait count and optional random-model choices. All fields are
 * final and set once by the constructor, which also derives randomMode and randomModelCount from
 * randomModels. Counting and loading models go to the ModelSource, and a null source counts as
 * zero models.
 */
package unnamed;

import android.content.Context;

import com.alibaba.facebeauty.sdk.FaceDynamicJni;

public class DynamicFaceStep {

    public final int stepId; // 当前step的id

    public final ModelSource modelSource; // 模型文件的数据源
    public final float[] weights;

    // 声音 flag
    public final int soundFlag;
    public final int soundType; // 声音类型
    public final String soundPath; // 声音文件路径
    public final int intervalFrames; // step等待帧数

    // 随机模型
    public final FaceDynamicJni.DynamicRandomModel[] randomModels;
    public final int randomMode; // 跟着 randomModels有效性设置，有则0，无则1
    public final int randomModelCount; // randomModels 的数量，无则0

    // 交互文字
    public final String interactionText;

    public DynamicFaceStep(int stepId,
                           ModelSource ms, int soundFlag, int soundType, String soundPath, float[] weights,
                           String interactionText, int intervalFrames, FaceDynamicJni.DynamicRandomModel[] randomModels) {
        this.stepId = stepId;
        this.modelSource = ms;
        this.weights = weights;

        this.interactionText = interactionText;
        this.randomModels = randomModels;
        // A null or empty array gives randomMode 1 and count 0; a three-element array gives
        // randomMode 0 and count 3.
        if(randomModels != null && randomModels.length > 0) {
            this.randomMode = 0;
            this.randomModelCount = randomModels.length;
        }else {
            this.randomMode = 1;
            this.randomModelCount = 0;
        }

        this.soundFlag = soundFlag;
        this.soundType = soundType;
        this.soundPath = soundPath;
        this.intervalFrames = intervalFrames;
    }

    public int countModels() {
        return modelSource != null? modelSource.countModels() : 0;
    }

    public byte[][] loadModels(Context context) {
        // Returns null when there is no source; otherwise whatever the source returns, which can
        // also be null if loading fails.
        return modelSource != null? modelSource.loadModels(context) : null;
    }

    /**
     * 是否静默: soundFlag为0
     */
    public boolean isSilent() {
        return soundFlag == 0;
    }

    /**
     * soundFlag 最低位为1
     */
    public boolean hasSoundBitOne() {
        // With soundFlag 5 (binary 101), this and hasSoundBitFour are true and hasSoundBitTwo is
        // false; each bit is tested on its own.
        return (soundFlag & 0x00000001) == 1;
    }

    /**
     * soundFlag 从低位数第2位为1
     */
    public boolean hasSoundBitTwo() {
        return (soundFlag & 0x00000002) == 2;
    }

    /**
     * soundFlag 从低位数第3位为1
     */
    public boolean hasSoundBitFour() {
        // Masks the value 4, which is the third bit from the low end.
        return (soundFlag & 0x00000004) == 4;
    }

    /**
     * soundType为0
     */
    public boolean hasNoSoundType() {
        return soundType == 0;
    }

    public static FaceDynamicJni.DynamicRandomModel createRandomModel(int[] select_face_model_idx) {
        FaceDynamicJni.DynamicRandomModel randomModel = new FaceDynamicJni.DynamicRandomModel();
        randomModel.select_face_model_idx = select_face_model_idx;
        // The count is taken once from the array length, and a null array throws
        // NullPointerException here.
        randomModel.selecet_face_model_num = select_face_model_idx.length;
        return randomModel;
    }

}
