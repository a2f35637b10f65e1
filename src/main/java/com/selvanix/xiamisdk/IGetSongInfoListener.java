package com.selvanix.xiamisdk;

import com.selvanix.xiamisdk.data.SongInfo;

/**
 * 获取SongInfo接口
 */
public interface IGetSongInfoListener {
	/**
	 * @param song
	 *            获取到的SongInfo，为null则表示获取失败
	 */
	void onResponse(SongInfo song);
}
