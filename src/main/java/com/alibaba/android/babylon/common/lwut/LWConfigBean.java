/*
 * Holds a serializable monitoring configuration in three sections: Lwp (a switch plus a list of
 * strings), Track (tracking switches and sampling rates) and Crash (a switch plus an upload
 * string). The switch setters take text, not booleans: "on" sets a switch, "off" clears it, and
 * null or any other text leaves it as it was, so a partial config changes only the keys it names.
 * Every section is built in its field initializer with all switches off, so the bean is usable
 * before any setter runs.
 */
package com.alibaba.android.babylon.common.lwut;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LWConfigBean implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private String ver = "";

	/** c lws 网络会话监控 */
	private Lwp lwp   = new Lwp();
	
	private Track track = new Track();
	
	private Crash crash = new Crash();
	
	public LWConfigBean(){
		
	}
	/**
	 * Only true replaces the default Track with the all-on one; false keeps the all-off Track, and
	 * Lwp and Crash stay off either way.
	 */
	public LWConfigBean(boolean isOpen){
		if(isOpen){
			track = new Track(isOpen);
		}
	}
	
	/** 
     * @return ver
     */
	public String getVer() {
		return ver;
	}

	public void setVer(String ver) {
		this.ver = ver;
	}

	/** 
     * @return lwp
     */
	public Lwp getLwp() {
		return lwp;
	}

	public void setLwp(Lwp lwp) {
		this.lwp = lwp;
	}

	/** 
     * @return track
     */
	public Track getTrack() {
		return track;
	}

	public void setTrack(Track track) {
		this.track = track;
	}

	/** 
     * @return crash
     */
	public Crash getCrash() {
		return crash;
	}

	public void setCrash(Crash crash) {
		this.crash = crash;
	}

	public static class Lwp implements Serializable {
		private static final long serialVersionUID = 1L;
		/** c lws 网络会话监控 */
		private boolean status = false;
		/** lws 列表 */
		private List<String> lws_list = new ArrayList<String>();
	
		
		/** 
	     * @return status
	     */
		public boolean getStatus() {
			return status;
		}
	
		/** "on" 打开，"off" 关闭，其他值不改变 */
		public void setStatus(String status) {
			if(status != null){
				if(status.equals("on")){
					this.status = true;
				}else if(status.equals("off")){
					this.status = false;
				}
			}
		}
	
		/** 
	     * @return lws
	     */
		public List<String> getLws_list() {
			return lws_list;
		}
	
		/**
		 * Copies the given items into the existing list instead of keeping the caller's list, so a
		 * reference returned earlier by getLws_list sees the new contents; the argument must not
		 * be null because addAll is called on it.
		 */
		public void setLws_list(List<String> list) {
			lws_list.clear();
			lws_list.addAll(list);
		}

	}
	
	public static class Track implements Serializable {
		private static final long serialVersionUID = 1L;

		private boolean status = false;
		
		private boolean perf = false;
		
		private boolean error = false;
		
		private boolean pageswitch = false;
		
		private boolean disk = false;
		
		/**
		 * Sampling rate for disk tracking, 600 until setDisk parses one from its text.
		 */
		private int diskUTRate = 600;
		private boolean cache = false;
		private int cacheUTRate = 600;
		private String upload;
		
		private boolean totalbyte = false;
		
		private int rate = 100;  //ut采样率，默认100
		
		public Track(){
			
		}

		/**
		 * Every call, whatever the argument, turns on status, perf, cache, error, pageswitch and
		 * disk, while totalbyte stays off and the rates keep their defaults.
		 */
		public Track(Boolean isOpen){
			status = true;
			perf = true;
			cache = true;
			error = true;
			pageswitch = true;
			disk = true;
		}
		
		
		/** 
	     * @return status
	     */
		public boolean getStatus() {
			return status;
		}

		public void setStatus(String status) {
			if(status != null){
				if(status.equals("on")){
					this.status = true;
				}else if(status.equals("off")){
					this.status = false;
				}
			}
		}

		/** 
	     * @return perf
	     */
		public boolean getPerf() {
			return perf;
		}

		public void setPerf(String perf) {
			if(perf != null){
				if(perf.equals("on")){
					this.perf = true;
				}else if(perf.equals("off")){
					this.perf = false;
				}
			}
		}

		/** 
	     * @return error
	     */
		public boolean getError() {
			return error;
		}

		public void setError(String error) {
			if(error != null){
				if(error.equals("on")){
					this.error = true;
				}else if(error.equals("off")){
					this.error = false;
				}
			}
		}

		/** 
	     * @return pageswitch
	     */
		public boolean getPageswitch() {
			return pageswitch;
		}

		public void setPageswitch(String pageswitch) {
			if(pageswitch != null){
				if(pageswitch.equals("on")){
					this.pageswitch = true;
				}else if(pageswitch.equals("off")){
					this.pageswitch = false;
				}
			}
		}

		
		/** 
	     * @return disk
	     */
		public boolean getDisk() {
			return disk;
		}

		/** 格式为 "开关|采样率"，例如 "on|600" */
		public void setDisk(String disk) {
			if(disk != null){
				// Splits on a literal '|' (escaped because split takes a regex), so "on|600" gives
				// ["on", "600"], turning disk on and setting diskUTRate to 600. A first part other
				// than on or off leaves the switch unchanged, but the rate is still parsed, so the
				// text needs a '|' followed by an integer.
				String[] ds = disk.split("\\|");
				if(ds[0].equals("on")){
					this.disk = true;
				}else if(ds[0].equals("off")){
					this.disk = false;
				}
				diskUTRate = Integer.parseInt(ds[1]);
			}
		}

		 			
		/** 
	     * @return cache
	     */
		public boolean getCache() {
			return cache;
		}

		/** 格式为 "开关|采样率"，例如 "on|600" */
		public void setCache(String cache) {
			if(cache != null){
				// Same parsing as setDisk: "off|300" clears cache and sets cacheUTRate to 300.
				String[] ds = cache.split("\\|");
				if(ds[0].equals("on")){
					this.cache = true;
				}else if(ds[0].equals("off")){
					this.cache = false;
				}
				cacheUTRate = Integer.parseInt(ds[1]);
			}
		}
		
		 public int getDiskUTRate() {
			return diskUTRate;
		}

		public int getCacheUTRate() {
			return cacheUTRate;
		}
			 
		
		/** 
	     * @return upload
	     */
		public String getUpload() {
			return upload;
		}

		public void setUpload(String upload) {
			this.upload = upload;
		}

		
		/** 
	     * @return totalbyte
	     */
		public boolean getTotalbyte() {
			return totalbyte;
		}

		/** 只能通过 "on" 打开 */
		public void setTotalbyte(String totalbyte) {
			if(totalbyte != null){
				if(totalbyte.equals("on")){
					this.totalbyte = true;
				}
			}
		}

		/** 
	     * @return rate
	     */
		public int getRate() {
			return rate;
		}

		/**
		 * Stored as given, with no range check.
		 */
		public void setRate(int rate) {
			this.rate = rate;
		}
		
		
	}
	
	public static class Crash implements Serializable {
		private static final long serialVersionUID = 1L;
		
		private boolean status = false;		//总开关，默认为false
		private String upload;		//上传策略
		
		
		/** 
	     * @return status
	     */
		public boolean getStatus() {
			return status;
		}
	
		public void setStatus(String status) {
			if(status != null){
				if(status.equals("on")){
					this.status = true;
				}else if(status.equals("off")){
					this.status = false;
				}
			}
		}
	
		/** 
	     * @return upload
	     */
		public String getUpload() {
			return upload;
		}
	
		public void setUpload(String upload) {
			this.upload = upload;
		}

	}


		
}
