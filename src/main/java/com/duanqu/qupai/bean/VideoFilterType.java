/*
 * Lists the video filters the editor offers, each constant carrying a display label that getName
 * returns for selection lists.
 */
package com.duanqu.qupai.bean;

public enum VideoFilterType {
	
	Artwork("原图"),
	Sutro("胶片"),
	XPro2("文艺"),
	Portrait("美肤"),
	Earlybird("回忆"),
	OldPhoto("怀旧"),
	InFection("印象"),
	Kelvin("哥特式"),
	Toaster("反转色"),
	Vignette("梦幻"),
	Inkwell("黑白");

	private String _Name;
	
	private VideoFilterType(String name) {
		_Name = name;
	}
	
	public String getName() {
		return _Name;
	}
}
