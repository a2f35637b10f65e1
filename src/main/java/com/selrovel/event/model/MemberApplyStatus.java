package com.selrovel.event.model;

/**
 * 申请审核返回状态码
 */
public class MemberApplyStatus {

	/**
	 * 未报名
	 */
	public static final int	APPLY_NON			= 1;

	/**
	 * 已报名
	 */
	public static final int	APPLY_JOIN			= 2;
	/**
	 * 待审核
	 */
	public static final int	APPLY_WAIT			= 3;
	/**
	 * 审核通过
	 */
	public static final int	APPLY_OK				= 4;
	/**
	 * 报名禁止
	 */
	public static final int	APPLY_FORBIDDEN	= 5;
	/**
	 * 未开始报名
	 */
	public static final int	APPLY_NONOPEN		= 6;
	/**
	 * 活动接受所有人报名
	 */
	public static final int	APPLY_ACCEPT		= 7;
	
}
