/*
 * Receives one banner entry from a decoder that calls decode once per field id. Ids 1 to 3 fill
 * the fields with the same @FieldId by casting, and any other id is ignored.
 */
package com.selrovel.knock.models;

import com.selrovel.idl.FieldId;
import com.selrovel.idl.Marshal;

/**
 * 敲门Banner view model 
 */
public final class KnockBannerModel implements Marshal{

	/**
	 * 区分banner类型 
	 */
	@FieldId(1)
	public Integer bannerId;
	/**
	 * banner图片
	 */
	@FieldId(2)
	public String bannerAvatar;
	/**
	 * 跳转url
	 */
	@FieldId(3)
	public String bannerJumpURL;

	@Override
	public void decode(int fieldId, Object obj) {
		switch (fieldId) {
			case 1:
				this.bannerId = (Integer) obj;
				break;
			case 2:
				this.bannerAvatar = (String) obj;
				break;
			case 3:
				this.bannerJumpURL = (String) obj;
				break;
			default:
				break;
		}
	}
}
