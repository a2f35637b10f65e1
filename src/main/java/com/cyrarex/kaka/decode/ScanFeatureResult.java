/*
 * Groups an image wrapper, a rectangle and a feature string as public fields.
 */
package com.cyrarex.kaka.decode;

import android.graphics.Rect;

import com.cyrarex.kakalib.business.KakaLibImageWrapper;

public class ScanFeatureResult {
	public KakaLibImageWrapper imageWrapper;
	public Rect rect;
	public String feature;
}
