/*
 * Holds one comment as serializable data: ids for the app, the item commented on, that item's
 * owner, the commenter and the client, plus the text, the creation time and a list of attachments.
 * Accessors only store and return references and check nothing. toString reports a subset of the
 * fields.
 */
package com.selrovel.comments.models;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 类Comment.java的实现描述：评论
 */
public class Comment implements Serializable {

	/**
	 * Fixed so that streams serialized by earlier builds of this class still deserialize; changing
	 * it makes them fail to load.
	 */
	private static final long		serialVersionUID	= 4311429894457438862L;

	private String							id;
	private String							appId;
	private String							content;
	private String							appItemId;

	private String							clientId;
	private Date							gmtCreate;
	private String							appItemOwnerId;
	private String							commenterId;
	/**
	 * Each attachment is a String-to-Object map; the list is kept by reference, so changes the
	 * caller makes after setAttachmentList show through getAttachmentList.
	 */
	private List<Map<String, Object>>	attachmentList;

	public List<Map<String, Object>> getAttachmentList() {
		return attachmentList;
	}

	public void setAttachmentList(List<Map<String, Object>> attachmentList) {
		this.attachmentList = attachmentList;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setAppItemId(String appItemId) {
		this.appItemId = appItemId;
	}

	public String getAppItemId() {
		return appItemId;
	}

	public Date getGmtCreate() {
		return gmtCreate;
	}

	public void setGmtCreate(Date gmtCreate) {
		this.gmtCreate = gmtCreate;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public String getCommenterId() {
		return commenterId;
	}

	public void setCommenterId(String commenterId) {
		this.commenterId = commenterId;
	}

	public String getAppItemOwnerId() {
		return appItemOwnerId;
	}

	public void setAppItemOwnerId(String appItemOwnerId) {
		this.appItemOwnerId = appItemOwnerId;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */

	public String toString() {
		// Leaves out appId, clientId, appItemOwnerId and attachmentList; a null field prints as
		// "null".
		StringBuffer b = new StringBuffer("Comment[");
		b.append("id = ").append(id);
		b.append(", appItemId = ").append(appItemId);
		b.append(",commenterId=").append(commenterId);
		b.append(",content =").append(content);
		b.append(",gmtCreate =").append(gmtCreate);
		b.append("]");
		return b.toString();
	}
}
