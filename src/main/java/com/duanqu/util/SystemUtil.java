package com.duanqu.util;

public class SystemUtil {
	private static long cpuFeatures = Long.MAX_VALUE;

	static {
		// Replaces the Long.MAX_VALUE default; class init fails if the native method is unbound.
		cpuFeatures = _getCPUFeatures();
	}

	// Tests bit 2 of the CPU feature mask reported by native code
	public static boolean hasCpuFeature() {
		return ( (cpuFeatures & 4) > 0 );
	}

	private static native long _getCPUFeatures();

	private static native String _getProperty(String key);
}
