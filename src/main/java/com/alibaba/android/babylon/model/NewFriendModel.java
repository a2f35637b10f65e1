/*
 * Cached record that pairs a user id, set through the inherited setter, with one text payload. The
 * no-argument constructor leaves both of them unset.
 */
package com.alibaba.android.babylon.model;

import com.alibaba.android.babylon.infrastructure.db.CacheModel;

public class NewFriendModel  extends CacheModel {

	private static final long serialVersionUID = 7238382565389851521L;
	
	private String dataText;

	public String getDataText() {
		return dataText;
	}
	
	public void setDataText(String dataText) {
		this.dataText = dataText;
	}
	
	public NewFriendModel(String userId, String dataText) {
		super();
		this.setUserId(userId);
		this.setDataText(dataText);
	}
	
	public NewFriendModel() {
		super();
	}
	
}
