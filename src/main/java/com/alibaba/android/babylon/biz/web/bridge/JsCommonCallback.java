/*
 * Host-screen operations a page can request: progress and title, reload and quit, bar visibility,
 * menu and back button customisation, location, and horizontal-scroll state.
 */
package com.alibaba.android.babylon.biz.web.bridge;

public interface JsCommonCallback {
	public void showProgress();
	public void hideProgress();
	public void setTitle(String title);
	
	public void reloadUrl();
	public void quit();
	
	public void showTopBar();
	public void hideTopBar();
	public void showBottomBar();
	public void hideBottomBar();
	public void hideRightMenuButton();
	public void setRightItemTitle(String title);
	public void registerMenuButtonEvent(String tag, String title);
	public void registerBackButtonEvent(String tag, String title);
	public void requestLocation(String tag);
	public void onH5ScrollHorizontally(boolean isH5OnScrollHorizontally);
}
