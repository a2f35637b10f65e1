/*
 * Wraps an InputStreamRequest behind the public Request interface and moves it through the
 * RequestState stages as the shared Volley queue and its threads drive it. start() hands the
 * request to the queue. execute, trigger, launch and deliver are each given a thread, and each
 * stores it so that cancel can stop it and resume can replay a stage that a pause held back.
 * launch picks a network or local-file dispatcher from the URL scheme. The dispatcher's listeners
 * wrap the outcome in a Response, and sendResponse passes it back to the queue; deliver later
 * posts it to the ResponseReceiver and closes the body. Group membership, pausing and cancelling
 * by group, and static statistics listeners are built on top of this.
 */
package com.alibaba.doraemon.impl.request;

import android.text.TextUtils;
import android.util.SparseArray;

import com.alibaba.doraemon.Priority;
import com.alibaba.doraemon.request.CacheClient;
import com.alibaba.doraemon.request.Request;
import com.alibaba.doraemon.request.RequestInputStream;
import com.alibaba.doraemon.request.RequestStatisticsListener;
import com.alibaba.doraemon.request.Response;
import com.alibaba.doraemon.request.ResponseReceiver;
import com.alibaba.doraemon.request.RetryPolicy;
import com.alibaba.doraemon.request.UrlRewriter;
import com.alibaba.doraemon.utils.IOUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class RequestClient implements Request {
	/**
	 * Shared by every instance; each access below locks on the list itself.
	 */
	static List<RequestStatisticsListener> sStatisticsListeners = new ArrayList<RequestStatisticsListener>();
	private List<String> mGroups = new ArrayList<String>();
	private final SparseArray<Object> mTags = new SparseArray<Object>();
	private Priority mPrority;

	/**
	 * Threads handed in for each stage, kept so cancel can stop them and resume can restart a
	 * stage with the same thread.
	 */
	private com.alibaba.doraemon.threadpool.Thread mStartThread;
	private com.alibaba.doraemon.threadpool.Thread mTriggerThread;
	private com.alibaba.doraemon.threadpool.Thread mRunThread;
	private com.alibaba.doraemon.threadpool.Thread mDeliverThread;

	private boolean mIsCancel;
	private RequestState mState = RequestState.Composing;

	protected Response mResponse = null;
	private InputStreamRequest mRequest = null;
	private ResponseReceiver mReceiver = null;
	private boolean mIsPaused = false;
	/**
	 * When true, trigger and launch proceed even while paused; set through bind2Request.
	 */
	private boolean mBinded2SomeReq = false;
	/**
	 * Groups that have been paused; created lazily, and once it has as many entries as mGroups the
	 * request itself pauses.
	 */
	private List<String> mPausedGroup;

	private boolean mIsHugeDownload = false;
	private boolean mIsReadCacheOnly = false;

	protected RequestClient() {
		mRequest = new InputStreamRequest();
		mRequest.setRequest(this);

		// On failure, builds a Response that reports no success, no headers and no body, then
		// hands it to sendResponse like a success.
		mRequest.setErrorListener(new VolleyResponse.ErrorListener() {
			@Override
			public void onErrorResponse(final VolleyError error) {
				Response res = new Response() {
					@Override
					public boolean isSuccess() {
						return false;
					}

					@Override
					public String getErrorDescription() {
						return error.getLocalizedMessage();
					}

					@Override
					public int getStatusCode() {
						// The status code is 0 when the error carries no network response, for
						// example a scheme or URL error posted locally.
						return error.networkResponse == null ? 0 : error.networkResponse.statusCode;
					}

					@Override
					public Map<String, String> getResponseHeaders() {
						return null;
					}

					@Override
					public String getResponseHeader(String key) {
						return null;
					}

					@Override
					public RequestInputStream getResponseBody() {
						return null;
					}

					@Override
					public long dataLength() {
						return 0;
					}

				};

				sendResponse(res);
			}

		});

		mRequest.setListener(new VolleyResponse.Listener<RequestInputStream>() {
			@Override
			public void onResponse(final int statusCode, final RequestInputStream response, final long length,
				final Map<String, String> headers) {
				Response res = new Response() {
					@Override
					public boolean isSuccess() {
						return true;
					}

					@Override
					public String getErrorDescription() {
						return null;
					}

					@Override
					public int getStatusCode() {
						return statusCode;
					}

					@Override
					public Map<String, String> getResponseHeaders() {
						return headers;
					}

					@Override
					public String getResponseHeader(String key) {
						// Returns null both for a missing key and when there are no headers at
						// all.
						return (headers != null && headers.containsKey(key)) ? headers.get(key) : null;
					}

					@Override
					public RequestInputStream getResponseBody() {
						return response;
					}

					@Override
					public long dataLength() {
						return length;
					}
				};

				sendResponse(res);
			}

			// Progress goes straight to the receiver on the calling thread, without waiting for
			// the deliver stage.
			@Override
			public void onProgressChange(final long totalSize, final long downloadSize) {
				if (mReceiver != null) {
					mReceiver.onProgressChange(RequestClient.this, totalSize, downloadSize);
				}
			}
		});
	}

	@Override
	public synchronized void start() {
		if (mState == RequestState.Composing) {
			Volley.instance(null).queue().execute(this);

			if (TextUtils.isEmpty(mRequest.getUrl())) {//在start请求时若未设置url,直接返回error
				Volley.instance(null).delivery().postError(mRequest, new VolleyError("request url is null !"));
			} else {
				if (mReceiver != null) {
					mReceiver.onRequestStarted(this);
				}

				mState = RequestState.Waiting;
			}
		}
	}

	protected synchronized void execute(com.alibaba.doraemon.threadpool.Thread thread) {
		mStartThread = thread;
	}

	protected synchronized void launch(com.alibaba.doraemon.threadpool.Thread thread) {
		mRunThread = thread;
		// When cancelled, or paused without being bound, the thread is only stored and the state
		// stays Triggered, so resume can call launch again with it.
		if (!mIsCancel && (!mIsPaused || mBinded2SomeReq)) {
			mRunThread.start(new Runnable() {
				@Override
				public void run() {
					Volley volley = Volley.instance(null);
					String url = mRequest.getUrl();
					if (!TextUtils.isEmpty(url)) {
						url = url.toLowerCase();

						if (url.startsWith("http://") || url.startsWith("https://")) {
							new NetworkDispatcher(mRequest, RequestClient.this, volley.network(), volley.cache(),
								volley.delivery()).run();
						} else if (url.startsWith("file://") || url.startsWith("/")) {
							new LocalFileDispatcher(mRequest, volley.delivery()).run();
						} else {
							volley.delivery().postError(mRequest, new VolleyError("scheme is not support !"));
						}
					} else {
						volley.delivery().postError(mRequest, new VolleyError("request url is null !"));
					}
				}
			});

			mState = RequestState.Started;
		}
	}

	protected synchronized void trigger(com.alibaba.doraemon.threadpool.Thread thread) {
		mTriggerThread = thread;
		if (!mIsCancel && (!mIsPaused || mBinded2SomeReq)) {
			mTriggerThread.start(new Runnable() {
				@Override
				public void run() {
					Volley.instance(null).queue().launch(RequestClient.this);
				}
			});

			// Triggered is set only once the trigger thread has actually been started.
			mState = RequestState.Triggered;
		}
	}

	/**
	 * Not synchronized; the response is stored before deliver runs, and deliver closes it if the
	 * request was cancelled.
	 */
	protected void deliverWithResponse(com.alibaba.doraemon.threadpool.Thread thread, Response response) {
		mResponse = response;
		deliver(thread);
	}

	protected synchronized void deliver(com.alibaba.doraemon.threadpool.Thread thread) {
		mDeliverThread = thread;
		// When paused but not cancelled, only the thread is stored and the state stays
		// RequestFinsh, so resume can replay delivery later.
		if (!mIsPaused && !mIsCancel) {
			mDeliverThread.start(new Runnable() {
				@Override
				public void run() {
					final Volley volley = Volley.instance(null);
					volley.delivery().postResponse(mRequest, new Runnable() {
						@Override
						public void run() {
							// The receiver is skipped if the request was cancelled meanwhile. The
							// finally block closes the body even if the receiver throws, so the
							// receiver must read the body inside onRequestFinsh.
							try {
								if (mReceiver != null && !isCanceled()) {
									mReceiver.onRequestFinsh(RequestClient.this, mResponse);
								}
							} finally {
								if (mResponse != null) {// 释放流
									RequestInputStream responseBody = mResponse.getResponseBody();
									if (responseBody != null) {
										try {
											responseBody.close();
										} catch (IOException e) {
											e.printStackTrace();
										}
									}
								}
							}
						}

					});

					// Runs on the deliver thread right after posting, not after the posted
					// runnable has run.
					volley.queue().deliverFinsh(RequestClient.this);
				}
			});

			mState = RequestState.Completed;
		} else if (mIsCancel) {
			closeResponseBody();
		}
	}

	private void closeResponseBody() {
		if (mResponse != null) {
			IOUtils.close(mResponse.getResponseBody());
		}
	}

	protected void bind2Request(boolean binded) {
		mBinded2SomeReq = binded;

		if (binded) {
			resume();
		}
	}

	/**
	 * Not synchronized; marks the request finished so that cancel and resume know a response is
	 * waiting for delivery.
	 */
	private void sendResponse(Response response) {
		mState = RequestState.RequestFinsh;

		mResponse = response;
		Volley.instance(null).queue().onRequestFinished(RequestClient.this);
	}

	@Override
	public synchronized boolean cancel(boolean force) {
		if (!mIsCancel) {
			mIsCancel = true;

			if (mStartThread != null) {
				mStartThread.cancel(force);
			}

			if (mTriggerThread != null) {
				mTriggerThread.cancel(force);
			}

			if (mDeliverThread != null) {
				mDeliverThread.cancel(force);
			}

			if (mRunThread != null) {
				mRunThread.cancel(force);
			}

			Volley.instance(null).queue().cancelRequest(this);

			if (force) {
				mRequest.cancel();
			}

			if (mState == RequestState.RequestFinsh) {
				closeResponseBody();
			}
		}

		return true;
	}

	@Override
	public boolean isCanceled() {
		return mIsCancel;
	}

	@Override
	public Request setRequestUrl(String url) {
		mRequest.setUrl(url);
		return this;
	}

	@Override
	public Request setRequestParam(String key, String value) {
		mRequest.addRequestParams(key, value);
		return this;
	}

	@Override
	public Request setRequestParams(Map<String, String> params) {
		mRequest.addReqeustParams(params);
		return this;
	}

	@Override
	public Request setRequestBody(byte[] body) {
		mRequest.setRequestBody(body);
		return this;
	}

	@Override
	public Request setRequestPolicy(RetryPolicy policy) {
		mRequest.setRetryPolicy(policy);
		return this;
	}

	@Override
	public boolean isCacheable() {
		return mRequest.shouldCache();
	}

	@Override
	public Request setCacheable(boolean enable) {
		mRequest.setShouldCache(enable);
		return this;
	}

	/**
	 * Unlike the other setters, this returns nothing and cannot be chained.
	 */
	public void setMethod(int method) {
		mRequest.setMethod(method);
	}

	@Override
	public Request setPriority(Priority priority) {
		mPrority = priority;
		return this;
	}

	@Override
	public Request setTag(int key, Object tag) {
		mTags.put(key, tag);
		return this;
	}

	@Override
	public Object getTag(int key) {
		// Returns null when no tag is stored under the key.
		return mTags.get(key, (Object) null);
	}

	@Override
	public void addReqest2Group(String strGroup) {
		// Ignored once cancelled or finished, and duplicate names are ignored. Before start the
		// group is only recorded locally; afterwards the queue is told as well.
		if (!mIsCancel && mState != RequestState.Completed && mState != RequestState.RequestFinsh) {
			if (!mGroups.contains(strGroup)) {
				mGroups.add(strGroup);

				if (mState != RequestState.Composing) {
					Volley.instance(null).queue().addRequest2Group(this, strGroup);
				}
			}
		}
	}

	/**
	 * Returns the live list, not a copy.
	 */
	protected List<String> getGroups() {
		return mGroups;
	}

	@Override
	public void removeReqFromGroup(String strGroup) {
		if (!mIsCancel && mState != RequestState.Completed && mState != RequestState.RequestFinsh) {
			if (mGroups.remove(strGroup)) {
				if (mState != RequestState.Composing) {
					Volley.instance(null).queue().removeRequestFromGroup(this, strGroup);
				}
			}

			// The group is also dropped from the paused set, even if it was not a member.
			if (mPausedGroup != null) {
				mPausedGroup.remove(strGroup);
			}
		}
	}

	/**
	 * The request pauses only once every group it belongs to is paused: with groups [a, b],
	 * pausing a does nothing, and pausing b gives 2 == 2 and pauses it.
	 */
	protected void pauseReqInGroup(String strGroup) {
		if (mGroups.contains(strGroup)) {
			if (mPausedGroup == null) {
				mPausedGroup = new ArrayList<String>();
			}
			if (!mPausedGroup.contains(strGroup)) {
				mPausedGroup.add(strGroup);

				if (mGroups.size() == mPausedGroup.size()) {
					pauseRequset();
				}
			}
		}
	}

	/**
	 * Returns true only when this was the request's last group. With [a, b], cancelling a returns
	 * false and the request stays alive.
	 */
	protected boolean cancelReqInGroup(String strGroup, boolean mayInterruptIfRunning) {
		if (mGroups.remove(strGroup) && mGroups.size() == 0) {
			cancel(mayInterruptIfRunning);
			return true;
		}

		return false;
	}

	/**
	 * Resumes as soon as any one group resumes, even if other groups are still in the paused set.
	 */
	protected void resumeReqInGroup(String strGroup) {
		if (mGroups.contains(strGroup) && mPausedGroup != null) {
			mPausedGroup.remove(strGroup);
			resumeRequest();
		}
	}

	@Override
	public void cancelGroupRequest(boolean mayInterruptIfRunning) {
		int nCount = mGroups.size();
		Volley.instance(null).queue().cancelRequestsInGroup(mGroups.get(nCount - 1), mayInterruptIfRunning);
	}

	@Override
	public void pauseGroupRequset() {
		int nCount = mGroups.size();
		Volley.instance(null).queue().pauseRequestInGroup(mGroups.get(nCount - 1));
	}

	@Override
	public void resumeGroupRequest() {
		int nCount = mGroups.size();
		Volley.instance(null).queue().resumeRequestsInGroup(mGroups.get(nCount - 1));
	}

	@Override
	public void setUrlRewriter(UrlRewriter urlRewriter) {
		Volley.instance(null).setUrlRewriter(urlRewriter);

	}

	@Override
	public synchronized void pauseRequset() {
		mIsPaused = true;
	}

	@Override
	public synchronized void resumeRequest() {
		// Ignored after cancel, and does nothing unless the request is paused.
		if (!mIsCancel) {
			if (mIsPaused) {
				mIsPaused = false;
				resume();
			}
		}
	}

	/**
	 * Replays the pending stage with its stored thread: Triggered calls launch, Waiting calls
	 * trigger. Waiting without a trigger thread falls through to the delivery check, which does
	 * nothing unless a deliver thread exists. bind2Request calls this without checking the pause
	 * flag.
	 */
	public void resume() {
		switch (mState) {
		case Triggered:
			if (mRunThread != null) {
				launch(mRunThread);
			}
			break;
		case Waiting:
			if (mTriggerThread != null) {
				trigger(mTriggerThread);
				break;
			}
			// no trigger thread yet: fall through to the delivery check
		case RequestFinsh:
			if (mDeliverThread != null) {
				deliver(mDeliverThread);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public Request markHugeDownload() {
		mIsHugeDownload = true;

		return this;
	}

	@Override
	public boolean isHugeDownload() {
		return mIsHugeDownload;
	}

	@Override
	public String getCacheKey() {
		return mRequest.getCacheKey();
	}

	@Override
	public Request setReadCacheOnly(boolean cacheOnly) {
		// Only honoured before start; later calls are silently ignored.
		if (mState == RequestState.Composing) {
			mIsReadCacheOnly = cacheOnly;
		}
		return this;
	}

	@Override
	public boolean isReadCacheOnly() {
		return mIsReadCacheOnly;
	}

	@Override
	public Request setCacheKey(String key) {
		mRequest.setCacheKey(key);
		return this;
	}

	@Override
	public Request setResponseReceiver(ResponseReceiver receiver) {
		mReceiver = receiver;
		return this;
	}

	@Override
	public String getRequestUrl() {
		return mRequest.getUrl();
	}

	@Override
	public Request setCacheClient(CacheClient client) {
		mRequest.setCacheClient(client);

		return this;
	}

	@Override
	public Priority getPriority() {
		return mPrority;
	}

	@Override
	public void registerStatisticsListener(RequestStatisticsListener listener) {
		if (listener != null) {
			synchronized (sStatisticsListeners) {
				sStatisticsListeners.add(listener);
			}
		}
	}

	@Override
	public void unregisterStatisticsListener(RequestStatisticsListener listener) {
		synchronized (sStatisticsListeners) {
			sStatisticsListeners.remove(listener);
		}
	}

	/**
	 * Exposes the ordinal, for example Composing is 0 and Completed is 5, so reordering the enum
	 * changes these values.
	 */
	public int getState() {
		return mState.ordinal();
	}

	public static void notifyTrafficState(long txDataLen, long rxDataLen, String tag) {
		// The lock is held while each listener runs, so listeners are called one at a time and
		// registration waits until they return.
		synchronized (sStatisticsListeners) {
			if (sStatisticsListeners.size() > 0) {
				for (RequestStatisticsListener l : sStatisticsListeners) {
					l.onRequestTraffic(txDataLen, rxDataLen, tag);
				}
			}
		}
	}

	public static void notifyResultSuccess(long size, long duration, String tag) {
		synchronized (sStatisticsListeners) {
			if (sStatisticsListeners.size() > 0) {
				for (RequestStatisticsListener l : sStatisticsListeners) {
					l.onRequestSuccess(size, duration, tag);
				}
			}
		}
	}

	public static void notifyResultFailed(long httpErrCode, long duration, String tag, String errMsg) {
		synchronized (sStatisticsListeners) {
			if (sStatisticsListeners.size() > 0) {
				for (RequestStatisticsListener l : sStatisticsListeners) {
					l.onRequestFailed(httpErrCode, duration, tag, errMsg);
				}
			}
		}
	}

	public static void notifyHitCacheSuccess(String tag) {
		synchronized (sStatisticsListeners) {
			if (sStatisticsListeners.size() > 0) {
				for (RequestStatisticsListener l : sStatisticsListeners) {
					l.onHitCacheSuccess(tag);
				}
			}
		}
	}

	public static void notifyHitCacheFailed(String tag) {
		synchronized (sStatisticsListeners) {
			if (sStatisticsListeners.size() > 0) {
				for (RequestStatisticsListener l : sStatisticsListeners) {
					l.onHitCacheFailed(tag);
				}
			}
		}
	}

	/**
	 * Declared in lifecycle order; getState depends on this order.
	 */
	enum RequestState {
		Composing, Waiting, Triggered, Started, RequestFinsh, Completed
	}
}
