/*
 * Extends BaseResult with a result count and a list of updated BarcodeInfo entries.
 */
package com.cyrarex.kakalib.api.beans;

import java.util.List;

public class BarcodeRefreshResult extends BaseResult{
	private static final long serialVersionUID = 8699172366176683320L;
	
	/**
	 * A String set on its own; nothing here keeps it equal to the size of updateList.
	 */
	private String resultCount;
	private List<BarcodeInfo> updateList;
	
	public String getResultCount() {
		return resultCount;
	}
	public void setResultCount(String resultCount) {
		this.resultCount = resultCount;
	}
	public List<BarcodeInfo> getUpdateList() {
		return updateList;
	}
	public void setUpdateList(List<BarcodeInfo> updateList) {
		this.updateList = updateList;
	}

}
