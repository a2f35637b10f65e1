package com.alibaba.android.babylon.model;

/**
 * Destinations a share action can go to.
 */
public enum ShareEnum {
	DYNAMIC, // 分享到动态
	SMS, // 短信
	TURN2FRIENDS, // 分享到朋友头像布局
	TURN2HOME;	// 分享到home界面
}
