package com.alibaba.facebeauty.sdk;

import android.content.res.AssetManager;
import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * Holds no Java state; every method is a static native call that returns an int, so any state
 * lives on the native side.
 */
public class FacebeautyJni{
    static {
        // Runs once, when the class is first initialized, so both libraries are loaded before any
        // native method here can be called. If either load fails, an UnsatisfiedLinkError is
        // thrown and the class cannot be used.
        System.loadLibrary("Facebeauty");
        // Loaded after Facebeauty; keep this order.
        System.loadLibrary("facebeauty-jni");
    }

    /**
     * Every field starts at zero. Serializable, so instances can be passed through serialization
     * as a whole.
     */
    public static class FaceBeautifyParam implements Serializable {
        //美白
        public int       nFullImageWhitenIntensity = 0;
        //磨皮
        public int       nBuffingIntensity = 0;
        //美红, 色彩空间ABGR序，A为Alpha通道
        public int       nFaceReddenABGR = 0;
        //腮红
        public int       nFaceReddenIntensity = 0;
        //大眼
        public float     fEnlargeEyeIntensity = 0f;
        //瘦脸
        public float     fSlimIntensity = 0f;
    }
    /**
     * 美颜接口初始化
     * @param mgr :AssetManager
     * @param xmlPath :模型资源打包路径
     * @param handle_gpu_tex 是否进行GPU纹理的处理
     * @param max_image_width 视频或图片的最大格式
     * @return int
     */
    public static native int _Initialize(AssetManager mgr, String xmlPath, int handle_gpu_tex, int max_image_width);

    /**
     *去初始化接口
     * @return int
     */
    public static native int _Uninitialize();

    /**
     * 判断是否存在人脸
     * @param yuv 图片buf的地址, 图片buf格式是yuv
     * @param img_width 图片的宽度
     * @param img_height 图片的高度
     * @param rotation 顺时针的旋转角度
     * @return int
     */
    public static native int _IsFaceExisit(byte[] yuv, int img_width, int img_height, int rotation);

    /**
     * 图像美颜接口，输入为RGB图,处理结果仍然是RGB图,在原址结果，即直接对原始图进行美颜
     * @param rgb 图片buf的地址, 图片buf格式是rgb
     * @param img_width 图片的宽度
     * @param img_height 图片的高度
     * @param fixed_rgb_image_width 图片宽度超过这个值，会将图片按照固定宽度进行缩放
     * @param rotation 顺时针旋转
     * @return int
     */
    public static native int _ImageFaceBeauty(byte[] rgb, int img_width, int img_height, int fixed_rgb_image_width, int rotation);

    /**
     * 图片实际美颜函数接口，输入为YUV格式图片
     * @param yuv 输入图片的地址, 图片buf格式是Yuv
     * @param img_width 图片宽度
     * @param img_height 图片高度
     * @param fixed_rgb_image_width 图片宽度超过这个值，会将图片按照固定宽度进行缩放
     * @param rotation 顺时针旋转
     * @return int
     */
    public static native int _RealFaceBeauty(byte[] yuv, int img_width, int img_height, int fixed_rgb_image_width, int rotation);

    /**
     * 设置人脸检测的帧间隔
     *  @param nTimes 检测间隔
     */
    public static native int _SetStrideFaceDetection(int nTimes);

    /**
     * 设置瘦脸系数
     */
    public static native int _SetSlimFaceFactor(float fSlimFaceRatio, int nChangeDerition);
    /**
     * 设置参数
     ****/
    public static native int _SetParam(int param_setting, Object value);

    /*************************************
     图片处理函数
     *************************************/
    public static native int _YUV2RGB(Bitmap bitmap, byte[] yuv, byte[] rgb, int img_width, int img_height);

}
