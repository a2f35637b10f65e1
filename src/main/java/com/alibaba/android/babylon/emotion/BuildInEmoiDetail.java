/*
 * Emoticon model whose images, gif and sound come from app resource ids; the constructor sets both
 * type and face type to 1.
 */
package com.alibaba.android.babylon.emotion;

import com.alibaba.android.babylon.model.EmoiDetailModel;

public class BuildInEmoiDetail extends EmoiDetailModel {
    
    private static final long serialVersionUID = -2282245422852199859L;
    /**
     * -1 marks a resource id that has not been assigned.
     */
    public int imageBigResourceId = -1;
    public int imageSmallResourceId = -1;
    public int imageGifRawId = -1;
    public int soundRawId = -1;
    public boolean isEggEmoi = false;
    
    public BuildInEmoiDetail(){
        setType(1);
        setFaceType(1);
    }
}
