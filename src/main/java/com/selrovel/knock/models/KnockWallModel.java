/*
 * Wraps one entry of the home wall: a user, a nearby-event group, a banner and a type. decode
 * stores each one by field id, and the nested values must arrive already decoded as the matching
 * model objects.
 */
package com.selrovel.knock.models;

import com.selrovel.idl.FieldId;
import com.selrovel.idl.Marshal;

/**
 * 首页数据对应的瀑布流大model
 */
public final class KnockWallModel implements Marshal {
	@FieldId(1)
	public KnockUserModel knockUser;
	@FieldId(2)
	public KnockNearByEventModel nearByEvent;
	@FieldId(3)
	public KnockBannerModel banner;
	/**
	 * 类别
	 */
	@FieldId(4)
	public Integer type;

	@Override
	public void decode(int fieldId, Object obj) {
		switch (fieldId) {
			case 1:
				this.knockUser=(KnockUserModel)obj;
				break;
			case 2:
				this.nearByEvent=(KnockNearByEventModel)obj;
				break;
			case 3:
				this.banner=(KnockBannerModel) obj;
				break;
			case 4:
				this.type=(Integer) obj;
				break;
			default:
				break;
		}
	}
}
