/*
 * Loads the PosterScanning native library once when the class is first used, and turns native
 * feature extraction into Base64 text. Each public method checks its image bytes and passes them
 * to a native function, which fills a shared-size 9 KB scratch buffer and returns how many bytes
 * it wrote. Those bytes are copied out, encoded and logged with the elapsed time. An empty string
 * comes back on null or empty input, on a non-positive length, or when the native link fails.
 */
package com.cyrarex.kaka.decode;

import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Base64;

import com.cyrarex.kakalib.util.KakaLibLog;

/**
 * 海报扫描的JNI
 */
public class KakaScanEngine {
	public static final String TAG = "KakaScanEngine";
	static {
		try{
			// If loading fails the error is only logged, so later native calls throw
			// UnsatisfiedLinkError, which both getters catch.
			System.loadLibrary("PosterScanning");
		}catch(UnsatisfiedLinkError e){
			e.printStackTrace();
			KakaLibLog.Logd("cm_","failed to load static lib poster scanning");
		}
	}
	private static native int initAr();

	private static native int destroyAr();

	private static native int imgTest(byte[] jpgstream, int imgWidth, int imgHeight, byte[] feature);
	
	private static native int GetLogoFeature(byte[] yuv_image,int yuv_width,int yuv_height,int x1,int  y1,int roi_width,int roi_height, byte[] vec_byte_feature);
	
	/**
	 * 海报扫描识别出的解析
	 */
	public static String getPosterFeature(byte[] jpgstream, int imgWidth, int imgHeight) {
		String feature = "";
		if(jpgstream==null || jpgstream.length<1){
			return feature;
		}
		long s = System.currentTimeMillis();

		byte[] ps = new byte[9 * 1024];
		try{
			int len = imgTest(jpgstream, imgWidth, imgHeight, ps);
			// A negative length is clamped to zero, so the loop is skipped and an empty array is
			// encoded.
			byte[] fe = new byte[Math.max(len, 0)];
			for (int i = 0; i < len; i++) {
				fe[i] = ps[i];
			}
			// DEFAULT inserts line breaks, so the text ends with a newline.
			feature = Base64.encodeToString(fe, Base64.DEFAULT);
			long e = System.currentTimeMillis();
			long use = e - s;
			if (!TextUtils.isEmpty(feature) && feature.length() > 0) {
				KakaLibLog.Logi(TAG, "getPosterFeature解析海报特征码成功time=" + use + "----" + feature);
			} else {
				KakaLibLog.Logi(TAG, "getPosterFeature解析海报特征码失败，time" + use);
			}			
		}catch(UnsatisfiedLinkError e){
			e.printStackTrace();
			KakaLibLog.Logd("cm_","failed to load static lib poster scanning");
		}


		return feature;
	}
	
	public static String getLogoFeature(byte[] yuv_image,int yuv_width,int yuv_height,Rect logoBounds) {
		String result = "";
		if(yuv_image==null || yuv_image.length<1){
			return result;
		}
		long s = System.currentTimeMillis();

		byte[] ps = new byte[9 * 1024];
		try{
			// The Rect is turned into origin plus size, e.g. left 10 and right 110 give width 100.
			int len = GetLogoFeature(yuv_image,yuv_width,yuv_height,logoBounds.left,logoBounds.top,logoBounds.right-logoBounds.left,logoBounds.bottom-logoBounds.top, ps);
			
			// Unlike getPosterFeature, nothing is encoded for zero or negative lengths, leaving
			// result empty.
			if(len>0){
				byte[] fe = new byte[len];
				for (int i = 0; i < len; i++) {
					fe[i] = ps[i];
				}
				result = Base64.encodeToString(fe, Base64.DEFAULT);
			}

			long e = System.currentTimeMillis();
			long use = e - s;
			if (!TextUtils.isEmpty(result) && result.length() > 0) {
				KakaLibLog.Logi(TAG, "getPosterFeature解析海报特征码成功time=" + use + "----" + result);
			} else {
				KakaLibLog.Logi(TAG, "getPosterFeature解析海报特征码失败，time" + use);
			}			
		}catch(UnsatisfiedLinkError e){
			e.printStackTrace();
			KakaLibLog.Logd("cm_","failed to load static lib poster scanning");
		}
		return result;
	}


}
