/*
 * Binds images fetched by URL to views, either as an ImageView's drawable or as any view's
 * background. Each binding map keys a view to the URL string while its image is pending, and to a
 * DrawableProxy once bound. bindImage and bindBackground must run on the main thread: a cached
 * image is bound at once, otherwise the URL is stored and the subclass's download is called. The
 * subclass reports results through the notify methods, which post messages to a main-looper
 * handler; handleMessage then applies each result to every view still waiting for that URL.
 * Subclasses supply cache lookup, downloading, cancellation and release.
 */
package unnamed;

import android.app.Application;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.taobao.util.CalledFromWrongThreadException;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class ImageBinder implements Handler.Callback{

	/**
	 * Bitmap filter read by subclasses when they produce drawables; null unless given to the
	 * three-argument constructor.
	 */
	protected BitmapFilter convertor;

	/**
	 * Per-unit delay in milliseconds for posting finished downloads; zero posts at once, otherwise
	 * notifyDownloaded multiplies it by the code it receives.
	 */
	private long delayMillis = 0;
	private Application context;
	/**
	 * Animation resource started, using context, on each view bound after a download; zero means
	 * no animation.
	 */
	private int animationId;
	private boolean enabled = false;
	private boolean showProgress = false;
	private ProgressProvider progressProvider;
	private BindListener bindListener;
	private UnbindListener unbindListener;
	/**
	 * Scale type an ImageView uses while it shows a progress drawable; the view's own type is
	 * saved in scaleTypes and restored when the image binds.
	 */
	private ScaleType progressScaleType = ScaleType.CENTER;

	/**
	 * Values are the URL String while a download is pending and the DrawableProxy after binding;
	 * every matching loop tests the value's type to tell these apart, and the notify methods call
	 * containsValue on them before posting.
	 */
	private Map<ImageView, Object> imageBindings = new ConcurrentHashMap<ImageView, Object>();
	private Map<View, Object> backgroundBindings = new ConcurrentHashMap<View, Object>();
	/**
	 * Progress drawable each view currently shows; pool-backed ones are released to ImagePool when
	 * replaced, when the image binds, or in cancelAll.
	 */
	private Map<View, Drawable> progressDrawables = new ConcurrentHashMap<View, Drawable>();
	/**
	 * ImageView scale types saved just before a progress drawable replaced them.
	 */
	private Map<View, ScaleType> scaleTypes = new ConcurrentHashMap<View, ScaleType>();

	/**
	 * Built on the main looper with this binder passed in; the notify methods post through it so
	 * their view updates run in handleMessage.
	 */
	private MainLooperHandler handler = new MainLooperHandler(Looper.getMainLooper(), this);

	public ImageBinder() {
	}

	public ImageBinder(int animId, Application context) {
		this();
		this.animationId = animId;
		this.context = context;
	}

	public ImageBinder(int animId, Application context, BitmapFilter convertor) {
		this();
		this.animationId = animId;
		this.context = context;
		this.convertor = convertor;
	}

	public void setDelay(long time) {
		delayMillis = time;
	}

	/**
	 * Returns true when the view is settled now (cached image bound, same image already loaded, or
	 * null URL clearing the binding) and false while a download is pending.
	 */
	public boolean bindBackground(String url, View view) {
		return bindView(url, view, backgroundBindings, true);
	}

	public boolean bindImage(String url, ImageView view) {
		return bindView(url, view, imageBindings, false);
	}

	
	/**
	 * cancel all bound drawables, clear the images on the views and drop all bindings
	 */
	public void cancelAll() {
		// Must be called on the main thread; the caller's thread id is compared with the main
		// looper's.
		if (Thread.currentThread().getId() != Looper.getMainLooper().getThread().getId()) {
			throw new CalledFromWrongThreadException();
		}
		
		// Iterates a snapshot array so the map can change during the loop. Only bound proxies are
		// cancelled and cleared from their views; entries still holding a URL are just dropped
		// from the map.
		Object[] entrySet = backgroundBindings.entrySet().toArray();
		for (int i = 0; i < entrySet.length; i++) {
			Object bkUrl = ((Map.Entry) (entrySet[i])).getValue();
			if (bkUrl instanceof DrawableProxy) {
				((DrawableProxy)bkUrl).cancel();

				View view = (View) ((Map.Entry) (entrySet[i])).getKey();
				view.setBackgroundDrawable(null);
			}
		}
		backgroundBindings.clear();
		
		entrySet = imageBindings.entrySet().toArray();
		for (int i = 0; i < entrySet.length; i++) {
			Object bkUrl = ((Map.Entry) (entrySet[i])).getValue();
			if (bkUrl instanceof DrawableProxy) {
				((DrawableProxy)bkUrl).cancel();

				View view = (View) ((Map.Entry) (entrySet[i])).getKey();
				((ImageView)view).setImageDrawable(null);
			}
		}
		imageBindings.clear();
		
		// Pool-backed progress drawables go back to ImagePool before the map is cleared.
		entrySet = this.progressDrawables.entrySet().toArray();
		for (int i = 0; i < entrySet.length; i++) {
			Drawable d = (Drawable) ((Map.Entry) (entrySet[i])).getValue();
			if(d!=null && d instanceof PoolDrawable){
				ImagePool.getInstance().release(((PoolDrawable)d).getImageHandler());
			}
		}
		this.progressDrawables.clear();
		scaleTypes.clear();
		
		// Lets the subclass react once all bindings are gone; PoolImageBinder trims the pool when
		// its queue is empty.
		resumeQueue();
	}
	/**
	 * Reports that url has finished downloading. Nothing is posted unless some view still waits
	 * for url. The proxy is loaded here, before posting, and may be null, which handleMessage
	 * treats like a failure.
	 */
	protected void notifyDownloaded(String url, int code) {
		Logger4.debug("ImageBinder", "image download:" + url);
		if (backgroundBindings.containsValue(url) || imageBindings.containsValue(url)) {
			Message msg = Message.obtain();
			msg.what = MESSAGE_DOWNLOAD_OK;
			msg.obj = loadDownloadedProxy(url);
			msg.getData().putString("url", url);
			if (delayMillis != 0) {
				// The delay scales with code: delay 50 and code 3 post after 150 ms.
				handler.sendMessageDelayed(msg, delayMillis * code);
			} else {
				handler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * Posts the URL itself so handleMessage can unbind every view waiting for it.
	 */
	protected void notifyDownloadFailed(String url, int code){

		Logger4.debug("ImageBinder", "image download Failed:" + url);
		if (backgroundBindings.containsValue(url) || imageBindings.containsValue(url)) {
			Message msg = Message.obtain();
			msg.what = MESSAGE_DOWNLOAD_FAILED;
			msg.obj = url;
			handler.sendMessage(msg);
		}
	}


	protected void notifyProgress(String url, int current, int max) {
		if(isShowProgress()){
			Logger4.debug("ImageBinder", "image onProgress:" + current + "/" + max);
			if (backgroundBindings.containsValue(url) || imageBindings.containsValue(url)) {
				Message msg = Message.obtain();
				msg.what = MESSAGE_PROGRESS;
				// Integer math rounds down to a multiple of ten: current 37 of max 100 gives 370 /
				// 100 = 3, then 30. max must be nonzero.
				int progress = current * 10 / max * 10;
				msg.obj = getProgressDrawable(progress,url);
				msg.getData().putString("url", url);
				// Nothing is posted when no provider is set or it returns null.
				if (msg.obj != null) {
					handler.sendMessage(msg);
				}
			}
		}
	}

	/**
	 * Binds a downloaded image to every view in map whose value is still the URL string; views
	 * already holding a proxy are skipped.
	 */
	private void bindDrawable(Map map, String url, boolean bkg, DrawableProxy drawable) {

		Object[] entrySet = map.entrySet().toArray();
		for (int i = 0; i < entrySet.length; i++) {
			Object bkUrl = ((Map.Entry) (entrySet[i])).getValue();

			if (bkUrl instanceof String && url.equals(bkUrl)) {
				// the given proxy goes to the first matching view, every further view gets its own
				DrawableProxy drawableProxy;
				if (drawable != null) {
					drawableProxy = drawable;
					drawable = null;
				} else {
					// A null proxy leaves this view waiting on the URL.
					drawableProxy = loadDownloadedProxy(url);
				}

				if (drawableProxy != null) {
					View view = (View) ((Map.Entry) (entrySet[i])).getKey();

					// A pool-backed progress drawable shown by this view is released before the
					// image replaces it.
					Drawable d = this.progressDrawables.get(view);
					if(d != null && d instanceof PoolDrawable){
						ImagePool.getInstance().release(((PoolDrawable)d).getImageHandler());
						this.progressDrawables.remove(view);
					}

					boolean done = false;
					if(bindListener != null){
						done = bindListener.onImageBind(url, bkg, drawableProxy.getDrawable(), view);
					}
					// When the listener applied the image itself the binding is removed, so later
					// results for this URL no longer reach the view.
					if (done) {
						map.remove(view);
					} else {
						
						if (bkg) {
							view.setBackgroundDrawable(drawableProxy);
						} else if (view instanceof ImageView) {
							ImageView image = (ImageView) view;
							// Restores the scale type saved before the progress drawable was
							// shown.
							if(scaleTypes.get(view) != null){
								image.setScaleType(scaleTypes.get(view));
							}
							image.setImageDrawable(drawableProxy);
						}
	
						if (animationId != 0) {
							view.startAnimation(AnimationUtils.loadAnimation(context, animationId));
							Logger4.debug("ImageBinder", "animation:" + view.toString());

						}
						
						// Storing the proxy marks the view as bound, so later messages for this
						// URL skip it.
						drawableProxy.bindTo(view);
						map.put(view, drawableProxy);
						Logger4.debug("ImageBinder", "image download and bind:" + url);
					}
				}
			}
		}
	}


	/**
	 * Message codes for handleMessage; each notify method posts one of them.
	 */
	private static int MESSAGE_DOWNLOAD_OK = 1001;
	private static int MESSAGE_PROGRESS = 1002;
	private static int MESSAGE_DOWNLOAD_FAILED = 1003;
	/**
	 * Runs on the main looper. A download message with a null proxy unbinds like a failure.
	 * Otherwise backgrounds get the posted proxy first; image views are offered the same proxy
	 * only while its getLoadedDrawable() returns null, else each loads its own; a proxy whose
	 * getLoadedDrawable() is still null at the end is cancelled. Returns false for other codes so
	 * the Handler's own handling runs.
	 */
	@Override
	public boolean handleMessage(Message msg) {

		if (msg.what == MESSAGE_DOWNLOAD_OK) {
			DrawableProxy drawable = (DrawableProxy) msg.obj;
			if (drawable == null) {
				String url = msg.getData().getString("url");
				unbindIfMatch(backgroundBindings, url, true);
				unbindIfMatch(imageBindings, url, false);
			} else {

				bindDrawable(backgroundBindings, drawable.getUrl(), true, drawable);
				if (drawable.getLoadedDrawable() == null) {
					bindDrawable(imageBindings, drawable.getUrl(), false, drawable);
				} else {
					bindDrawable(imageBindings, drawable.getUrl(), false, null);
				}
				
				if (drawable.getLoadedDrawable() == null) {
					drawable.cancel();
				}
			}

		} else if (msg.what == MESSAGE_PROGRESS) {
			//process the visual feedback of progress callback.
			String url = msg.getData().getString("url");

			Drawable d = (Drawable) msg.obj;
			bindProgress(backgroundBindings, url, true, d);
			bindProgress(imageBindings, url, false, d);

		} else if (msg.what == MESSAGE_DOWNLOAD_FAILED) {
			String url = (String) msg.obj;
			unbindIfMatch(backgroundBindings, url, true);
			unbindIfMatch(imageBindings, url, false);
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Shows a progress drawable on every view still waiting for url, releasing its previous
	 * pool-backed progress drawable first. A null drawable changes nothing. ImageViews show it in
	 * the foreground with progressScaleType and other views as background, whichever map they came
	 * from.
	 */
	private void bindProgress(Map map, String url, boolean bkg, Drawable progress) {

		if(progress!=null){
			Object[] entrySet = map.entrySet().toArray();

			for (int i = 0; i < entrySet.length; i++) {
				Object bkUrl = ((Map.Entry) (entrySet[i])).getValue();
				if (bkUrl instanceof String && url.equals(bkUrl)) {
					View view = ((View) ((Map.Entry) (entrySet[i])).getKey());
					// release old drawable to pool.
					Drawable d = this.progressDrawables.get(view);
					if(d != null && d instanceof PoolDrawable){
						ImagePool.getInstance().release(((PoolDrawable)d).getImageHandler());
					}
					this.progressDrawables.put(view, progress);

					boolean done = false;
					if(bindListener != null){
						done = bindListener.onProgressBind(url, progress, view);
					}
					
					if(!done){
						if (view instanceof ImageView) {
							((ImageView)view).setScaleType(this.progressScaleType);
							((ImageView)view).setImageDrawable(progress);
						} else {
							view.setBackgroundDrawable(progress);
						}
					}
					
				}
			}
			
		}
	}

	/**
	 * Drops the bindings of views still waiting for url. A listener returning true keeps the
	 * binding in map; the view's drawable is not touched either way.
	 */
	private void unbindIfMatch(Map map, String url, boolean bkg) {
		Object[] entrySet = map.entrySet().toArray();
		for (int i = 0; i < entrySet.length; i++) {
			Object bkUrl = ((Map.Entry) (entrySet[i])).getValue();
			if (bkUrl instanceof String && url.equals(bkUrl)) {
				View view = (View) ((Map.Entry) (entrySet[i])).getKey();
				boolean done = false;
				if(unbindListener != null){
					done = unbindListener.onUnbind(url, bkg, view);
				}
				
				if(!done){

					map.remove(view);
				}
			}
		}
	}

	/**
	 * Proxy from the subclass's cache lookup only; null on a miss, which makes
	 * bindViewWithCallback start a download.
	 */
	private DrawableProxy loadCachedProxy(String url) {
		Drawable drawable = loadCachedDrawable(url);
		DrawableProxy proxy = null;
		if(drawable!=null){
			proxy = DrawableProxy.create(drawable,url,this);
		}
		return proxy;
	}

	/**
	 * Proxy from the subclass's loadDrawable, used after a download has finished; null when
	 * nothing could be loaded.
	 */
	private DrawableProxy loadDownloadedProxy(String url) {
		Drawable drawable = loadDrawable(url);
		DrawableProxy proxy = null;
		if(drawable!=null){
			proxy = DrawableProxy.create(drawable,url,this);
		}
		return proxy;
	}


	protected abstract Drawable loadCachedDrawable(String url);

	protected abstract void resumeQueue();

	/**
	 * 不同的实现释放给定的Drawable
	 */
	protected abstract void releaseDrawable(Drawable drawable);

	protected abstract void downloadWithCallback(String url, BitmapLoader callback);

	protected abstract Drawable loadDrawable(String url);

	protected abstract void download(String url);

	protected abstract void cancelDownload(String url);

	private boolean bindView(String url, View view, Map map, boolean bkg) {
		return bindViewWithCallback(url, view, map, bkg, null);
	}

	/**
	 * Core of both bind methods. An existing proxy for the same URL that is not loading returns
	 * true untouched; any other proxy is cleared from the view and cancelled. A pending download
	 * of the same URL returns false; one for another URL is cancelled. A null URL then removes the
	 * binding and returns true.
	 */
	private boolean bindViewWithCallback(String url, View view, Map map, boolean bkg, BitmapLoader callback) {
		if (Thread.currentThread().getId() != Looper.getMainLooper().getThread().getId()) {
			throw new CalledFromWrongThreadException();
		}

		Object img = map.get(view);
		if (img != null) {
			if (img instanceof DrawableProxy) {
				if (url != null && url.equals(((DrawableProxy) img).getUrl()) && !((DrawableProxy) img).isLoading()) {
					//view's url already loaded
					Logger4.info("ImageBinder", "rebind and loaded:" + url);

					return true;
				} else {
					if (bkg) {
						view.setBackgroundDrawable(null);
					} else {
						((ImageView) view).setImageDrawable(null);
					}
					((DrawableProxy) img).cancel();
				}
			} else {
				if (img.equals(url)) {
					Logger4.info("ImageBinder", "rebind and loading:" + url);

					return false;//the view is already binded and loading same url
				} else {
					cancelDownload((String) img);
				}
			}
		}

		if (url == null) {

			Logger4.info("ImageBinder", "url is null error");
			map.remove(view);
			return true;
		}

		// Cache hit: bound at once and stored as a proxy even when the listener applied it itself,
		// returning true.
		DrawableProxy drawable = loadCachedProxy(url);

		if (drawable != null) {
			drawable.bindTo(view);
			boolean done = false;

			if(bindListener != null){
				done = bindListener.onImageBind(url, bkg, drawable.getDrawable(), view);
			}


			if (!done) {
				Logger4.debug("ImageBinder", "done:" + url);
				if (bkg) {
					view.setBackgroundDrawable(drawable);

				} else {
					((ImageView) view).setImageDrawable(drawable);
				}
			}

			map.put(view, drawable);
			Logger4.debug("ImageBinder", "image binded:" + url);

			return true;
		} else {
			Logger4.debug("ImageBinder", "image to be downloaded:" + url);
			
			// Cache miss: with progress enabled, the ImageView's scale type is saved and the
			// provider's drawable for progress 0 is shown.
			if(this.isShowProgress() && this.progressProvider != null){
				// 存一下ScaleType 
				if(!bkg && view instanceof ImageView){
					this.scaleTypes.put(view, ((ImageView)view).getScaleType());
				}
				Drawable d = this.progressProvider.provideProgress(0,url); 
				if(d!= null){
					boolean done = false;
					if(bindListener != null){
						done = bindListener.onProgressBind(url, d, view);
					}
					
					if(!done){
						if (bkg) {
							view.setBackgroundDrawable(d);
						} else{
							((ImageView)view).setScaleType(progressScaleType);
							((ImageView)view).setImageDrawable(d);
						}
					}
					this.progressDrawables.put(view, d);
				}
			}
			
			// The URL value marks the view as waiting; the notify methods and handleMessage match
			// it later.
			map.put(view, url);
			if (callback == null) {
				download(url);
			} else {
				downloadWithCallback(url, callback);
			}
			return false;
		}
	}
	
	public void setShowProgress(boolean show){
		this.showProgress = show;
	}
	public boolean isShowProgress(){
		return showProgress;
	}
	
	/**
	 * Null when no provider is set.
	 */
	private Drawable getProgressDrawable(int progress,String url){
		if(progressProvider != null){ 
			return progressProvider.provideProgress(progress,url);
		}
		return null;
	}
	
	public void setBindListener(BindListener listener){
		this.bindListener = listener;
	}
	
	public static interface BindListener{
		
		/**
		 * by return true, the ImageBinder will not replace the drawable of the View.
		 * @param imageUrl The Object Binded.
		 * @param isBkg true if set background. false to set the drawable of a ImageView
		 * @param view The view requested this Object.
		 * @return true if the view is set image already.
		 */
		public boolean onImageBind(String imageUrl, boolean isBkg, Drawable bindObject, View view);
		
		/**
		 * by return true,the default provide progress will not bind to the dest image view.
		 */
		public boolean onProgressBind(String imageUrl, Drawable drawable, View view);
	}
	
	/**
	 * Returning true keeps the view's binding when its download fails.
	 */
	public static interface UnbindListener{
		
		public boolean onUnbind(String imageUrl, boolean isBkg, View view);
	}
	

	
	/**
	 * Asked with 0 when a download starts and with multiples of ten from notifyProgress; a null
	 * result shows nothing.
	 */
	public static interface ProgressProvider{
		public Drawable provideProgress(int progress,String url);
	}
}
