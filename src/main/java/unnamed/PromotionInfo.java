/*
 * Data model for a promotion: id, title, image list, start and end times kept as strings, keywords
 * and an animation setting. All values go in and out through plain accessors with no checks or
 * conversion, and the times start as null.
 */
package unnamed;

import java.util.List;

/**
 * 活动模型
 * 
 */
public class PromotionInfo {

	/**
	 * 活动ID
	 */
	private String id;

	/**
	 * 活动主题
	 */
	private String title;

	/**
	 * 图片列表
	 */
	private List<ImageResource> imageList;

	/**
	 * 开始时间
	 */
	private String startTime = null;

	/**
	 * 结束时间
	 */
	private String endTime = null;

	/**
	 * Held by reference: the getter returns the same array that was set, so callers can change it
	 * in place.
	 */
	private String[] keywords;

	/**
	 * 显示动画
	 */
	private int animationPath = 1;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Returns the stored list itself, which is null until setImageList is called.
	 */
	public List<ImageResource> getImageList() {
		return imageList;
	}

	public void setImageList(List<ImageResource> imageResourceList) {
		this.imageList = imageResourceList;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String[] getKeywords() {
		return keywords;
	}

	public void setKeywords(String[] keywords) {
		this.keywords = keywords;
	}

	public int getAnimationPath() {
		return animationPath;
	}

	public void setAnimationPath(int animationPath) {
		this.animationPath = animationPath;
	}

	/**
	 * Image entry with type, path and url; type and path have only setters, so only url can be
	 * read back.
	 */
	public static class ImageResource {
		private String type;
		private String path;
		private String url;

		public void setType(String type) {
			this.type = type;
		}

		public void setPath(String path) {
			this.path = path;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}
	}

}
