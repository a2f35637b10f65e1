/*
 * Pairs one event's details with a cursor-paged list of its feed items for serialization. Both are
 * stored and returned as passed, with no copying or checks.
 */
package com.selrovel.event.model;

import com.selrovel.openapi.model.EventVO;
import com.selrovel.openapi.model.FeedVO;
import com.selrovel.openapi.model.ResultCursorList;

import java.io.Serializable;

public class EventPostResult implements Serializable {

	/**
	 * Must stay fixed for serialized instances to keep deserializing.
	 */
	private static final long				serialVersionUID	= -8060812129352531010L;

	/**
	 * 活动详情
	 */
	private EventVO							eventVO;
	/**
	 * 活动feed结果
	 */
	private ResultCursorList<FeedVO>	resultCursorList;

	public EventVO getEventVO() {
		return eventVO;
	}

	public void setEventVO(EventVO eventVO) {
		this.eventVO = eventVO;
	}

	public ResultCursorList<FeedVO> getResultCursorList() {
		return resultCursorList;
	}

	public void setResultCursorList(ResultCursorList<FeedVO> resultCursorList) {
		this.resultCursorList = resultCursorList;
	}

}
