/*
 * Model for a queued offline task, keyed by the inherited data id that its only constructor sets.
 * The content is held as an object in memory and is converted to and from a byte array through
 * inherited helpers.
 */
package com.alibaba.android.babylon.model;

import com.alibaba.android.babylon.infrastructure.db.CacheModel;

/**
 * 离线任务model
 *
 */
public class OfflineTaskModel extends CacheModel {

	private String taskType;
	private String referenceId;
	private Object content;
	private int sdcount;
	private int priority;
	
	public OfflineTaskModel(String dataId){
		this.setDataId(dataId);
	}
	
	public String getTaskType() {
		return taskType;
	}
	public void setTaskType(String taskType) {
		this.taskType = taskType;
	}
	public String getReferenceId() {
		return referenceId;
	}
	public void setReferenceId(String referenceId) {
		this.referenceId = referenceId;
	}
	public Object getContent() {
		return content;
	}
	
	/**
	 * Returns null for null content without calling the converter; otherwise the inherited helper
	 * turns the held object into bytes.
	 */
	public byte[] getContentBytes(){
		return this.content == null ? null : this.parseObjectToSerializeBytes(this.content);
	}
	
	public void setContent(Object content) {
		this.content = content;
	}
	
	/**
	 * Java picks this overload at compile time for byte[] arguments, and the bytes are decoded by
	 * the inherited helper before they are stored.
	 */
	public void setContent(byte[] content){
		this.content = this.parseSerializeBytesToObject(content);
	}
	
	public int getSdcount() {
		return sdcount;
	}
	public void setSdcount(int sdcount) {
		this.sdcount = sdcount;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	@Override
	public String toString() {
		return "OfflineTaskModel [taskType=" + taskType + ", referenceId="
				+ referenceId + ", content=" + content + ", sdcount=" + sdcount
				+ ", priority=" + priority + "]";
	}
	
}
