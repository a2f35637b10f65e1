/*
 * Clamps a value into min to max, for example clip(15, 0, 10) gives 10.
 */
package com.selvanix.xiamisdk.util;

public class MathUtil {
	public static float clip(float input, float min, float max)
	{
		return Math.max(min, Math.min(input , max));
	}
	
	public static int clip(int input, int min, int max)
	{
		return Math.max(min, Math.min(input , max));
	}
}
