/*
 * Implements ImageBinder over ImagePool: cache lookups peek the pool, finished downloads obtain
 * drawables from it, and a PoolScheduler feeds download requests. URLs to fetch are appended to
 * pendingUrls, with pendingIndex counting how many were handed out; nextRequest advances that
 * cursor and removals before it move it back. onDownloadResult removes and reports successes,
 * re-queues retryable failures at the end and reports final ones. The paused flag, set by the
 * scheduler, stops new requests; pendingUrls is guarded by its own lock.
 */
package unnamed;

import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PoolImageBinder extends ImageBinder {

	private PoolScheduler scheduler;
	private int cacheType;
	/**
	 * Loader passed to startDownload for a URL instead of the default; filled under the
	 * pendingUrls lock.
	 */
	private Map<String, BitmapLoader> callbacks = new HashMap<String, BitmapLoader>();
	
	/**
	 * Number of pendingUrls entries already handed to the scheduler; the next request takes the
	 * entry at this index.
	 */
	private int pendingIndex = 0;
	private boolean paused = false;
	/**
	 * Views whose bindImage is retried by resume when not paused.
	 */
	private ConcurrentHashMap<ImageView, String> pendingViews = new ConcurrentHashMap<ImageView, String>(16);
	private ArrayList<String> pendingUrls = new ArrayList<String>();
	
	public PoolImageBinder(int animId,String prioritySuit, Application context, int count,int cache_type) {
		super(animId, context);
		this.cacheType = cache_type;
		this.scheduler = new PoolScheduler(prioritySuit, context, count, cache_type);
	}
	public PoolImageBinder(String prioritySuit, Application context, int count,int cache_type) {
		this(prioritySuit,context,count,cache_type,null);
	}

	public PoolImageBinder(String prioritySuit, Application context, int count,int cache_type,BitmapFilter convertor) {
		super(0, context,convertor);
		this.cacheType = cache_type;
		this.scheduler = new PoolScheduler(prioritySuit, context, count, cache_type);
	}

	@Override
	protected Drawable loadDrawable(String url) {
		return obtainDrawable(url);
	}

	@Override
	protected Drawable loadCachedDrawable(String url) {
		// Peeks the pool without obtaining; null when the URL is not in it.
		ImageHandler ih = ImagePool.getInstance().peek(url);
		return ih !=null ? (BitmapDrawable) ih.getDrawable(): null;
	}
	
	@Override
	protected void releaseDrawable(Drawable drawable) {

		if(drawable != null){
			// Expects a PoolDrawable; its handler goes back to the pool.
			ImageHandler ih = ((PoolDrawable)drawable).getImageHandler();
			if (ih != null) {
				ImagePool.getInstance().release(ih);
			} else {
				Logger4.error("TaoSdk.ImgPool", "releaseDrawable not released");
			}
		}
	}

	/**
	 * Obtains the pool handler for url, applies convertor when set, and returns null if the
	 * drawable or its bitmap is missing or recycled.
	 */
	protected BitmapDrawable obtainDrawable(String url) {
		ImageHandler ih = ImagePool.getInstance().obtain(url, cacheType);
		BitmapDrawable drawable = null;
		if (ih != null) {
			if(this.convertor!=null){
				drawable = (BitmapDrawable) ih.getDrawable(convertor);
			}else{
				drawable = (BitmapDrawable) ih.getDrawable();
			}
		}
		if(drawable == null || drawable.getBitmap()==null || drawable.getBitmap().isRecycled()){
			Logger4.warn("TaoSdk.ImgPool","getImageHandler return a recycled drawable! ");
			drawable = null;
		}
		return drawable;
	}

	public void pause() {
		this.scheduler.pause();
	}

	/**
	 * Restarts scheduling, then, unless paused, rebinds each pending view and clears the list.
	 */
	public void resume() {
		this.scheduler.resume();
		if(!paused){
			for(Map.Entry<ImageView, String> entry: pendingViews.entrySet()){
				ImageView v = entry.getKey();
				String url = entry.getValue();
				bindImage(url, v);
			}
			pendingViews.clear();
		}
	}
	
	@Override
	protected void download(String url) {
		this.downloadWithCallback(url, null);
	}
	/**
	 * Appends the URL to pendingUrls and restarts scheduling unless paused.
	 */
	@Override
	protected void downloadWithCallback(String url, BitmapLoader callback) {
		Logger4.debug("ImagePoolBinder","downloadImg:"+url);
		
		synchronized (pendingUrls) {
			pendingUrls.add(url);
			if(callback !=null){
				callbacks.put(url, callback);
			}
			
		}
		if (!paused) {
			resume();
		}
	}
	
	/**
	 * Stops the scheduler first so no new request is handed out, then clears views and bindings;
	 * cancelAll requires the main thread.
	 */
	public void destroy(){
		scheduler.destroy();
		pendingViews.clear();
		this.cancelAll();
	}
	
	@Override
	protected void cancelDownload(String url) {
		Logger4.debug("ImagePoolBinder","cancelDownload:"+url);
		ImagePool.getInstance().cancel(url);
		synchronized (pendingUrls) {
			removePending(url);
		}
	}
	
	/**
	 * Must be called holding the pendingUrls lock. Example: list [a, b, c] with pendingIndex 2;
	 * removing a at position 0 gives [b, c] and index 1, so c is still next.
	 */
	private void removePending(String url) {
		int location = pendingUrls.indexOf(url);

		if(location<pendingIndex && location !=-1){
			pendingIndex--;
		}

		if(location!=-1){
			try {
				pendingUrls.remove(location);
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void resumeQueue() {
		if (scheduler.getQueueSize() == 0) {
			ImagePool.getInstance().trim(0);
		}
	}
	
	public class PoolScheduler extends DownloadRunner {
		public PoolScheduler(String prioritySuit, Application context, int count,int cache_type) {
			super(prioritySuit, context, count,cache_type);
			// Registers itself as the runner's listener before starting.
			setListener(this);
			this.start();
		}

		public void pause() {
			ImagePool.getInstance().schedule(this, name, 2);
			paused = true;
		}

		public void resume() {
			ImagePool.getInstance().schedule(this, 2, name);
			paused = false;
		}
		
		/**
		 * Sets paused so nextRequest returns null, clears the listener and unschedules from the
		 * pool.
		 */
		public void destroy(){
			paused = true;
			scheduleMore();
			setListener(null);
			ImagePool.getInstance().unschedule(this);
		}

		public void scheduleMore() {
			if (scheduler.getQueueSize() == 0) {
				ImagePool.getInstance().trim(0);
			}
		}

		/**
		 * Skips null entries and returns one request for the first non-null URL, storing the
		 * advanced cursor as its index; returns null when paused or every entry was handed out.
		 */
		@Override
		public DownloadRequest nextRequest() {
			Logger4.debug("ImagePoolBinder","scheduleNext"+this.toString()+"ispause: "+paused);
			if(!paused){
				synchronized (pendingUrls) {
					int size =pendingUrls.size();
					while(pendingIndex<size){
						try {
							String url = pendingUrls.get(pendingIndex);
							pendingIndex++;
							Logger4.debug("ImagePoolBinder","get url to download:"+this.toString()+url);
							if (url == null) {
								continue;
							}
							DownloadRequest request = new DownloadRequest();
							request.index = pendingIndex;
	
							if(url!=null && callbacks!=null && callbacks.get(url)!=null){
								request.requestId = ImagePool.getInstance().startDownload(url, cacheType,callbacks.get(url));
							}else{
								request.requestId = ImagePool.getInstance().startDownload(url, cacheType);
							}
							return request;
	
						} catch (IndexOutOfBoundsException e) {
							e.printStackTrace();
						}
						return null;
					}
				}
				return null;
			}
			return null;
		}


		@Override
		public void onDownloadResult(int result, String URI, int index) {
			// Zero is success, -2 a final failure; any other value re-queues the URL.
			if (result == 0) {
				Logger4.debug("ImagePoolBinder","downloadSuccess:"+URI);

				synchronized (pendingUrls) {
					removePending(URI);
				}
				notifyDownloaded(URI, index);
			} else {
				Logger4.debug("ImagePoolBinder","downloadFailed:"+URI);

				synchronized (pendingUrls) {
					// Example: list [a, b, c], pendingIndex 3, b fails with -1: index becomes 2
					// and the list [a, c, b], so b is requested next. If the URI is absent,
					// remove(-1) throws and is caught, so nothing is re-queued or reported.
					int location = pendingUrls.indexOf(URI);
					if(location< pendingIndex && location !=-1)
						pendingIndex -= 1;
					
					try {
						pendingUrls.remove(location);
						// -2: failed, must not be retried
						if(result != -2)
							pendingUrls.add(URI);
						else {
							Logger4.debug("ImagePoolBinder","FAIL_NO_REPEAT:"+URI);
							notifyDownloadFailed(URI, index);
						}
					} catch (IndexOutOfBoundsException e) {
						e.printStackTrace();
					}
				}
				
				if (!paused) {
					resume();
				}
			}
		}

		@Override
		public void onProgress(String desc, int current, int max,
				String imageHandler, int requestId) {
			// The imageHandler string is passed as the URL matched against bindings.
			notifyProgress(imageHandler, current, max);
		}
		
	}

}
