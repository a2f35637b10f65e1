/*
 * Holds extra settings for one material item: eight string values and one int show type, each
 * behind a getter and setter. Accessor names keep the underscores of the fields, as in
 * getDesc_md5, so any tool that maps by bean property name sees names such as desc_md5 rather than
 * camel case.
 */
package com.selrovel.openapi.model;

import java.io.Serializable;

public class FodderExtraParam implements Serializable {
    private String desc_musics;

    private String desc_dats;

    private String desc_md5; // 客户端识别出的人脸properties的md5值

    private String desc_random_model;

    /**
     * An int, so an unset value reads as 0 and cannot be told apart from an explicit 0; the string
     * settings read as null when unset.
     */
    private int    desc_show_type; // 素材改版参数
    private String interaction_text; // 交互素材展现文案
    private String music_flag;

    private String version;// 素材版本号

    /**
     * Kept as a string, so no number format is checked here.
     */
    private String desc_speed; // 动画播放频率

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getMusic_flag() {
        return music_flag;
    }

    public void setMusic_flag(String music_flag) {
        this.music_flag = music_flag;
    }

    public String getInteraction_text() {
        return interaction_text;
    }

    public void setInteraction_text(String interaction_text) {
        this.interaction_text = interaction_text;
    }

    public String getDesc_dats() {
        return desc_dats;
    }

    public void setDesc_dats(String desc_dats) {
        this.desc_dats = desc_dats;
    }

    public String getDesc_musics() {
        return desc_musics;
    }

    public void setDesc_musics(String desc_musics) {
        this.desc_musics = desc_musics;
    }

    public String getDesc_md5() {
        return desc_md5;
    }

    public void setDesc_md5(String desc_md5) {
        this.desc_md5 = desc_md5;
    }

    public int getDesc_show_type() {
        return desc_show_type;
    }

    public void setDesc_show_type(int desc_show_type) {
        this.desc_show_type = desc_show_type;
    }

    public String getDesc_random_model() {
        return desc_random_model;
    }

    public void setDesc_random_model(String desc_random_model) {
        this.desc_random_model = desc_random_model;
    }

    public String getDesc_speed() {
        return desc_speed;
    }

    public void setDesc_speed(String desc_speed) {
        this.desc_speed = desc_speed;
    }

}
