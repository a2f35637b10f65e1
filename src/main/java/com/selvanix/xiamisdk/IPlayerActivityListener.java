package com.selvanix.xiamisdk;

/**
 * PlayerActivity状态接口
 */
public interface IPlayerActivityListener {

	/**
	 * PlayerActivity销毁时调用
	 */
	void onDestroy();

}
