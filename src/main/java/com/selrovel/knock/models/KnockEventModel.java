/*
 * Receives one nearby event one field at a time through decode. Ids 1 to 4 set the fields with the
 * matching @FieldId numbers, and other ids change nothing.
 */
package com.selrovel.knock.models;

import com.selrovel.idl.FieldId;
import com.selrovel.idl.Marshal;

/**
 * 首页附近活动数据model 
 */

public final class KnockEventModel implements Marshal {
	/**
	 * 此活动对应的唯一ID
	 */
	@FieldId(1)
	public String eventId;
	/**
	 * 此活动名称
	 */
	@FieldId(2)
	public String eventName;
	/**
	 * 此处活动聚合的的人数。
	 */
	@FieldId(3)
	public Long eventUserCount;
	/**
	 * 此处活动的头像
	 */
	@FieldId(4)
	public String eventAvatar;
	@Override
	public void decode(int fieldId, Object obj) {
		switch (fieldId) {
			case 1:
				this.eventId = (String) obj;
				break;
			case 2:
				this.eventName = (String) obj;
				break;
			case 3:
				// Needs a boxed Long; an Integer here throws ClassCastException.
				this.eventUserCount = (Long) obj;
				break;
			case 4:
				this.eventAvatar = (String) obj;
				break;
		}
	}
}
