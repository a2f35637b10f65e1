package com.alibaba.android.babylon.story.capture.fodder;

/**
 * One sound file of a fodder (sticker) package, as its "desc_musics" entry describes it: the
 * file's name in the package directory, when the effect plays it (flag; 0 lets the capture screen
 * choose) and its kind (type).
 */
public class SoundModel {
    private String name;
    private int flag;
    private int type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
