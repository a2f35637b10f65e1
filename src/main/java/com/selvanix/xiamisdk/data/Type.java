/*
 * Five content kinds, plus a lookup from a stored ordinal back to its constant.
 */
package com.selvanix.xiamisdk.data;

public enum Type {
	song,artist,album,collect,radio;
	
	/**
	 * Index 2 gives album; any index outside 0–4, such as -1 or 7, falls back to song.
	 */
	public static Type getTypeByIndex(int index){
		return song.ordinal()==index?song:
			 	  artist.ordinal()==index?artist:
				  album.ordinal()==index?album:
				  collect.ordinal()==index?collect:
				  radio.ordinal()==index?radio:song;
	}
}
