package com.alibaba.android.babylon.story.capture.fodder;

/**
 * One face-effect model file of a fodder (sticker) package, as its "desc_dats" entry describes
 * it: the file's name in the package directory and the weight the effect gives it.
 */
public class DatModel {
    private String name;
    private float weight;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }
}
