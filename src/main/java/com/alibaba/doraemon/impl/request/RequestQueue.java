/*
 * Keeps the bookkeeping for RequestClient objects: group membership, paused groups, the one
 * launched request per URL, and duplicates waiting on it. Every public method except launch does
 * its map work in a task on the "request_prepare_group" thread group, whose concurrency is set to
 * 1, so the plain HashMaps are touched from that group's tasks. execute files a request under its
 * groups, then either attaches it to a live request for the same URL or triggers it and records it
 * as launched. onRequestFinished passes the response to the launched request and the duplicates;
 * cancelRequest promotes a duplicate when the launched request is cancelled.
 */
package com.alibaba.doraemon.impl.request;

import android.text.TextUtils;

import com.alibaba.doraemon.Doraemon;
import com.alibaba.doraemon.Priority;
import com.alibaba.doraemon.threadpool.Thread;
import com.alibaba.doraemon.utils.CPUUtil;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 其实这里几乎是RequestClient的管理器
 */
public class RequestQueue {

	/**
	 * Concurrency limit for the "request_run_group" thread group used by ordinary requests.
	 */
	private int CONCURRENT_MAX_COUNT = 4;
	
	/**
	 * Huge downloads run one at a time in their own group, so they never take up slots in the run
	 * group.
	 */
	private int CONCURRENT_Download_COUNT = 1;
	
	/**
	 * Holds requests that report no groups; pauseRequestInGroup ignores this name, so these
	 * requests are never paused by group.
	 */
	private final static String DefaultReqeustGroup = "default_request_group";
	
	/**
	 * One delivery thread on devices with two cores or fewer, otherwise two.
	 */
	private int DELIVER_THREAD_COUNT = CPUUtil.getNumCores() <= 2 ? 1 : 2;

	/**
	 * 列表中包括即将发起的RequestClient或者已经发起的RequestClient
	 */
	private final Map<String, RequestClient> mAllWillLaunch = new HashMap<String, RequestClient>();
	
	/**
	 * 将提交到队列中的请求进行分组
	 */
	private final Map<String, LinkedList<RequestClient>> mAllGroupedRequests = new HashMap<String, LinkedList<RequestClient>>();
			
	/**
	 * Checked by addItem and addRequest2Group so that a request joining a paused group is paused
	 * at once.
	 */
	private final List<String> mPausedGroups = new LinkedList<String>();
	
	/**
	 * 相同URL的请求会做排重处理
	 */
	private final Map<String, LinkedList<RequestClient>> mDuplicateRequest = new HashMap<String, LinkedList<RequestClient>>();

	/**
	 * 提交请求：相同URL已有可复用的请求时加入排重队列，否则发起请求
	 * @param request
	 */
	public void execute(final RequestClient request) {
		if (null == request) return;

		Thread thread = getThreadSafeThread(Priority.LOW);
		thread.start(new Runnable() {
			@Override
			public void run() {
				try {
					// A request with an empty URL is dropped here without being filed in any
					// group, but request.execute(thread) below still runs.
					if (TextUtils.isEmpty(request.getRequestUrl()))
						return;

					// Filed before the duplicate check, so even a request that only waits on
					// another can still be paused or cancelled by group.
					addItem(request);
					String url = request.getRequestUrl();
				
					RequestClient ready2Run = mAllWillLaunch.get(url);
					if (null != ready2Run) {
						// A cache-only launched request absorbs only cache-only duplicates, while
						// a network one absorbs both. A cancelled one absorbs neither, so the new
						// request launches and replaces it in mAllWillLaunch.
						boolean bind = (!ready2Run.isReadCacheOnly() || request.isReadCacheOnly()) && !ready2Run.isCanceled();
						if (bind) {
							// 同一URL的重复请求挂到已发起的请求上
							LinkedList<RequestClient> dup = mDuplicateRequest.get(url);
							if (null == dup) {
								dup = new LinkedList<RequestClient>();
								mDuplicateRequest.put(url, dup);
							}

							// Network duplicates go to the front and cache-only ones to the back,
							// so the dup.remove(0) in cancelRequest promotes a network request
							// first.
							if (request.isReadCacheOnly()) {// 这里的insert逻辑对于只读缓存的优先级较低
								dup.add(request);
								
							} else {
								dup.add(0, request);
							}
							
							// 标记已发起的请求绑定了重复请求
							ready2Run.bind2Request(true);
							return;
						}
					}

					// 启动请求
					if(request.isHugeDownload()){
						request.trigger(getHugeDownloadThread(request.getPriority()));
					}else{
						request.trigger(getRequestThread(request.getPriority()));
					}
					
					mAllWillLaunch.put(request.getRequestUrl(), request);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}			
		});
		
		request.execute(thread);
	}

	/**
	 * launch,以最高优先级直接发起请求
	 * @param request
	 */
	public void launch(RequestClient request) {
		// Skips deduplication, group filing and mAllWillLaunch, and runs at IMMEDIATE priority.
		if (null == request) return;

		// 启动请求
		if(request.isHugeDownload()){
			request.launch(getHugeDownloadThread(Priority.IMMEDIATE));
		}else{
			request.launch(getRequestThread(Priority.IMMEDIATE));
		}
	}
	
	/**
	 * 对request进行分组
	 * @param requestClient
	 * @param group
	 */
	public void addRequest2Group(final RequestClient requestClient, final String group){
		if (null == requestClient || TextUtils.isEmpty(group)) {
			return;
		}
		
		getThreadSafeThread(Priority.LOW).start(new Runnable() {

			@Override
			public void run() {
				LinkedList<RequestClient> requests = mAllGroupedRequests.get(group);
				if(null == requests){
					requests = new  LinkedList<RequestClient>();
					mAllGroupedRequests.put(group, requests);
				}
				requests.add(requestClient);
				
				// A request joining a paused group is paused in that group; otherwise
				// resumeRequest is called on it.
				if(mPausedGroups.contains(group)){
					requestClient.pauseReqInGroup(group);					
				}else{
					requestClient.resumeRequest();
				}
				//如果非default_request_group，则从default_request_group去掉
				if(!DefaultReqeustGroup.equals(group)){
					requests = mAllGroupedRequests.get(DefaultReqeustGroup);
					if(null != requests){
						requests.remove(requestClient);
					}
				}
				
			}
		});		
	}	
	
	/**
	 * 将request从group中删除
	 * @param requestClient
	 * @param group
	 */
	public void removeRequestFromGroup(final RequestClient requestClient, final String group){
		if (null == requestClient || TextUtils.isEmpty(group)) {
			return;
		}
		
		getThreadSafeThread(Priority.LOW).start(new Runnable() {

			@Override
			public void run() {
				List<RequestClient> requests = mAllGroupedRequests.get(group);
				if(null != requests){
					requests.remove(requestClient);
				}
				// If getGroups is now null or empty, the request goes back to the default group
				// through another queued task.
				List<String> groups = requestClient.getGroups();
				if(null == groups || groups.isEmpty()){
					addRequest2Group(requestClient, DefaultReqeustGroup);
				}
			}
		});
	}
	
	/**
	 * request可能是相依关系，所以不能随便就能cancel
	 * 
	 * @param request
	 */
	public void cancelRequest(final RequestClient request) {
		if (null == request) return;

		getThreadSafeThread(Priority.LOW).start(new Runnable() {
			public void run() {
				removeItem(request);
				String url = request.getRequestUrl();

				RequestClient ready2Run = mAllWillLaunch.get(url);
				// Compared by identity: only the exact launched object frees the URL slot.
				if (ready2Run == request) {// 本身就是launch中发起请求的请求，则检查有无排重队列，如果有，则挑选一个进行发起执行
					mAllWillLaunch.remove(url);
					
					List<RequestClient> dup = mDuplicateRequest.get(url);
					if (null != dup && dup.size() > 0) {
						// The rest of the duplicates stay under this URL. When execute later
						// launches next, the URL is free again because of the remove above, so
						// next becomes the launched request that they wait on.
						RequestClient next = dup.remove(0);
						// execute adds it to its groups again, so take out the entries made before
						removeItem(next);
						execute(next);
					}
				} else {// 说明是排重队列中的请求，从排重队列中移除，队列为空时解除绑定
					List<RequestClient> dup = mDuplicateRequest.get(url);
					if (null != dup) {
						dup.remove(request);

						// The launched request is unbound only when its last duplicate is gone.
						if (dup.size() == 0 && ready2Run != null) {
							ready2Run.bind2Request(false);
						}
					}
				}
			}
		});
	}

	/**
	 * 请求结束，分发结果并将其从列表中删除
	 * 
	 * @param request
	 */
	public void onRequestFinished(final RequestClient request) {
		if (null == request) return;

		getThreadSafeThread(Priority.LOW).start(new Runnable() {
			public void run() {
				String url = request.getRequestUrl();
				// The finished request always gets its own delivery before the launched request
				// and the duplicates are handled.
				request.deliver(getDeliverThread(Priority.LOW));

				RequestClient requestLaunched = mAllWillLaunch.get(url);
				// A cache-only result leaves a launched network request and its duplicates in place.
				if(requestLaunched != null && requestLaunched != request && !requestLaunched.isReadCacheOnly() && request.isReadCacheOnly()){
					return;
				}
				// Example: request A is launched and cache-only, and request B on the same URL
				// finishes with a network response. The slot is freed, and A then receives B's
				// response.
				mAllWillLaunch.remove(url);
				if(requestLaunched != null && requestLaunched != request && (requestLaunched.isReadCacheOnly() || !request.isReadCacheOnly())){
					requestLaunched.deliverWithResponse(getDeliverThread(Priority.LOW), request.mResponse);
				}
				
				// The whole duplicate list is taken out for this URL, including any entries
				// skipped below.
				List<RequestClient> dup = mDuplicateRequest.remove(url);
				if (null != dup) {// 只读缓存的结果不分发给非只读缓存的排重请求
					for (RequestClient client : dup) {
						// Example: the result is cache-only and client is a network request, so
						// the test inside is false and client is skipped.
						if (!(client.isReadCacheOnly() || !request.isReadCacheOnly())) {
							continue;
						}
						client.deliverWithResponse(getDeliverThread(Priority.LOW), request.mResponse);
					}
				}
			}
		});
	}

	/**
	 * RequestClient请求结束后将其从list中删除
	 * @param requestClient
	 */
	public void deliverFinsh(final RequestClient requestClient) {
		if (null == requestClient) return;
		
		getThreadSafeThread(Priority.LOW).start(new Runnable() {
			public void run() {
				// Takes the request out of every group it reports, or out of the default group.
				removeItem(requestClient);
			}
		});
	}

	private Thread getDeliverThread(Priority priority) {
		com.alibaba.doraemon.threadpool.Thread ret = (com.alibaba.doraemon.threadpool.Thread) Doraemon.getArtifact("THREAD");
		ret.addThread2Group("request_deliver_group");
		ret.setPriority(priority);
		ret.setGroupConcurrents(DELIVER_THREAD_COUNT);
		return ret;
	}

	/**
	 * Concurrency 1 makes every bookkeeping task in this class take turns, which is why the maps
	 * need no locks.
	 */
	private Thread getThreadSafeThread(Priority priority) {
		com.alibaba.doraemon.threadpool.Thread ret = (com.alibaba.doraemon.threadpool.Thread) Doraemon.getArtifact("THREAD");
		ret.addThread2Group("request_prepare_group");
		ret.setPriority(priority);
		ret.setGroupConcurrents(1);
		return ret;
	}

	private Thread getRequestThread(Priority priority) {
		com.alibaba.doraemon.threadpool.Thread launchThread = (com.alibaba.doraemon.threadpool.Thread) Doraemon.getArtifact("THREAD");
		launchThread.setPriority(priority);
		launchThread.addThread2Group("request_run_group");
		launchThread.setGroupConcurrents(CONCURRENT_MAX_COUNT);
		return launchThread;
	}
	
	private Thread getHugeDownloadThread(Priority priority) {
		com.alibaba.doraemon.threadpool.Thread downloadThread = (com.alibaba.doraemon.threadpool.Thread) Doraemon.getArtifact("THREAD");
		downloadThread.setPriority(priority);
		downloadThread.addThread2Group("request_download_group");
		downloadThread.setGroupConcurrents(CONCURRENT_Download_COUNT);
		return downloadThread;
	}
	
	/**
	 * 对组内全部请求暂停
	 * @param groupName
	 */
	public void pauseRequestInGroup(final String groupName){
		// The default group and empty names cannot be paused.
		if(DefaultReqeustGroup.equals(groupName) ||TextUtils.isEmpty(groupName)){
			return;
		}
		getThreadSafeThread(Priority.NORMAL).start(new Runnable() {
			public void run() {
				LinkedList<RequestClient> requests = mAllGroupedRequests.get(groupName);
				if(!mPausedGroups.contains(groupName)){
					mPausedGroups.add(groupName);
				}
				if(null != requests){
					for(RequestClient request:requests){
						request.pauseReqInGroup(groupName);
					}
				}else{
					// A group can be marked paused before it has any members; requests added later
					// are paused by addItem or addRequest2Group.
					requests = new LinkedList<RequestClient>();
					mAllGroupedRequests.put(groupName, requests);
				}				
			}
		});		
	}
	
	/**
	 * 对组内全部请求撤销
	 * @param groupName
	 * @param force 是否强制
	 */
	public void cancelRequestsInGroup(final String groupName, final boolean force){
		if(TextUtils.isEmpty(groupName)){
			return;
		}
		getThreadSafeThread(Priority.NORMAL).start(new Runnable() {
			public void run() {
				LinkedList<RequestClient> requests = mAllGroupedRequests.get(groupName);
				if(null != requests){
					for(RequestClient request:requests){
						request.cancelReqInGroup(groupName, force);
					}
				}
				// Dropping the paused mark as well means requests added later under this name
				// start unpaused.
				mAllGroupedRequests.remove(groupName);
				mPausedGroups.remove(groupName);
			}
		});		
	}
	
	/**
	 * 对组内全部请求继续执行
	 * @param groupName
	 */
	public void resumeRequestsInGroup(final String groupName){
		if(TextUtils.isEmpty(groupName)){
			return;
		}
		getThreadSafeThread(Priority.NORMAL).start(new Runnable() {
			public void run() {
				// The mark is cleared first so that requests added after this task are not paused
				// again.
				mPausedGroups.remove(groupName);
				LinkedList<RequestClient> requests = mAllGroupedRequests.get(groupName);
				if(null != requests && requests.size() > 0){
					for(RequestClient request:requests){
						request.resumeReqInGroup(groupName);
					}
				}
			}
		});			
	}
	
	/**
	 * Files the request under each group it reports, pausing it in any paused group. A request
	 * with no groups goes to the default group and is never paused there.
	 */
	private void addItem(RequestClient request){
		List<String> groups = request.getGroups();
		if(null == groups || groups.size() == 0){
			LinkedList<RequestClient> requests = mAllGroupedRequests.get(DefaultReqeustGroup);
			if(null == requests){
				requests = new  LinkedList<RequestClient>();
				mAllGroupedRequests.put(DefaultReqeustGroup, requests);
			}
			requests.add(request);
		}else{
			for(String group:groups){
				LinkedList<RequestClient> requests = mAllGroupedRequests.get(group);
				if(null == requests){
					requests = new  LinkedList<RequestClient>();
					mAllGroupedRequests.put(group, requests);
				}
				requests.add(request);	
				
				if(mPausedGroups.contains(group)){
					request.pauseReqInGroup(group);
				}
			}
		}
	}
	
	/**
	 * Mirrors addItem, using the groups the request reports at the time of the call.
	 */
	private void removeItem(RequestClient request){
		List<String> groups = request.getGroups();
		if(null == groups || groups.size() == 0){
			LinkedList<RequestClient> requests = mAllGroupedRequests.get(DefaultReqeustGroup);
			if(null != requests){
				requests.remove(request);
			}
		}else{
			List<RequestClient> requests = null;
			for(String group:groups){
				requests = mAllGroupedRequests.get(group);
				if(null != requests){
					requests.remove(request);
				}
			}
		}	
	}
}
