/*
 * Extends BaseResult with an array of ShareBrief entries, which stays null if it is never set.
 */
package com.cyrarex.kakalib.api.beans;

public class ShareBriefResult extends BaseResult {

	private static final long serialVersionUID = -5258254244155340396L;
	private ShareBrief[] briefs;
	public ShareBrief[] getBriefs() {
		return briefs;
	}
	public void setBriefs(ShareBrief[] briefs) {
		this.briefs = briefs;
	}
	
	
}
