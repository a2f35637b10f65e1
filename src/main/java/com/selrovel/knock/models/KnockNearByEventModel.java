/*
 * Groups the nearby events for one location: a description, a count and a list of KnockEventModel
 * entries, each set through decode.
 */
package com.selrovel.knock.models;

import com.selrovel.idl.FieldId;
import com.selrovel.idl.Marshal;

import java.util.List;

/**
 * 首页附近活动用户数据model
 */
public final class KnockNearByEventModel implements Marshal{
	/**
	 *活动区域描述
	 */
	@FieldId(1)
	public String localtionDescription;
	/**
	 * 此处有活动的总数目。
	 */
	@FieldId(2)
	public Integer eventCount;
	/**
	 * 此处一些有活动的列表数据
	 */
	@FieldId(3)
	public List<KnockEventModel> eventList;

	@Override
	public void decode(int fieldId, Object obj) {
		switch (fieldId){
			case 1:
				this.localtionDescription = (String) obj;
				break;
			case 2:
				this.eventCount = (Integer) obj;
				break;
			case 3:
				// The cast is unchecked, so list elements are not checked here. A wrong element
				// type surfaces only when an element is read as KnockEventModel.
				this.eventList = (List<KnockEventModel>) obj;
				break;
			default:
				break;
		}
	}
}
