/*
 * Binds remote or locally cached images to Android views, either as an ImageView's drawable or as
 * a view's background, and keeps each view's binding state in view tags. setImage first keeps an
 * existing binding for the same URL and display mode, then tries the decoded-bitmap memory cache,
 * then decodes raw bytes held in memory, and otherwise joins or starts a Request. The request's
 * receiver decodes the response once per requested display mode and posts a DownloadResult to a
 * main-looper Handler, which fills the memory caches and binds the result to every view waiting on
 * that URL in mDownloadingPool. Views are tracked per activity in mViewPool and list views per
 * activity in mListPool, so activity lifecycle callbacks and a scroll hook can pause, resume or
 * cancel request groups and release bound drawables. Registered ImageEventListeners receive
 * progress, state, memory and error events along the way.
 */
package com.alibaba.doraemon.impl.image;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.alibaba.doraemon.Doraemon;
import com.alibaba.doraemon.DoraemonLog;
import com.alibaba.doraemon.Priority;
import com.alibaba.doraemon.cache.Cache;
import com.alibaba.doraemon.image.ImageDecoder;
import com.alibaba.doraemon.image.ImageEventListener;
import com.alibaba.doraemon.image.ImageInputStream;
import com.alibaba.doraemon.image.ImageMagician;
import com.alibaba.doraemon.image.ImageMemoryStatus;
import com.alibaba.doraemon.image.memory.PoolFactory;
import com.alibaba.doraemon.image.memory.PooledByteBuffer;
import com.alibaba.doraemon.image.memory.PooledByteBufferInputStream;
import com.alibaba.doraemon.lifecycle.APPStateListener;
import com.alibaba.doraemon.lifecycle.ActivityLifecycleCallbacksCompat;
import com.alibaba.doraemon.lifecycle.LifecycleMonitor;
import com.alibaba.doraemon.performance.DDStringBuilder;
import com.alibaba.doraemon.performance.DDStringBuilderProxy;
import com.alibaba.doraemon.request.Request;
import com.alibaba.doraemon.request.RequestInputStream;
import com.alibaba.doraemon.request.Response;
import com.alibaba.doraemon.request.ResponseReceiver;
import com.alibaba.doraemon.utils.CallbackUtils;
import com.alibaba.doraemon.utils.CommonUtils;
import com.alibaba.doraemon.utils.ScrollListenerHooker;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Extends ActivityLifecycleCallbacksCompat so the resumed, stopped and destroyed callbacks below
 * receive activity events, and implements APPStateListener for the background purge timer; the
 * constructor registers both with the LIFECYCLE artifact. The maps below are plain HashMaps
 * without locking; the only synchronized state is the per-request display-mode list.
 */
@SuppressLint("NewApi")
public class ImageMagicianImpl extends ActivityLifecycleCallbacksCompat implements ImageMagician, APPStateListener {

    /**
     * View tag key for the MagicianDrawable currently bound as an ImageView's image; cancelBinded
     * recycles it whenever that binding is replaced or dropped.
     */
    private static final int TAG_DRAWABLE = 427951653;

    /**
     * Marker tag set to true the first time a view's image slot is handled, so
     * TAG_DRAWABLE_PRIMITIVE captures the view's own drawable only once and later calls cannot
     * overwrite it with a bound MagicianDrawable.
     */
    private static final int TAG_DRAWABLE_CACHED = 538183191;

    /**
     * Tag key for the pending Request an ImageView slot waits on; bindDrawable and the failure
     * paths in ImageDownloadListener set it back to null.
     */
    private static final int TAG_DRAWABLE_REQ = 427951654;

    /**
     * Tag key for the URL bound to a view's image; setImage compares it with the incoming URL, and
     * ImageDownloadListener uses it to decide whether a finished URL belongs to the image slot or
     * the background slot.
     */
    protected static final int TAG_DRAWABLE_KEY = 425070865;

    /**
     * Background counterparts of the image tags above: the bound drawable, the first-use marker,
     * the pending Request and the bound URL, used the same way but applied through
     * View.setBackground.
     */
    private static final int TAG_BACKGROUND = 428216579;

    private static final int TAG_BACKGROUND_CACHED = 537920277;

    private static final int TAG_BACKGROUND_REQ = 428216580;

    protected static final int TAG_BACKGROUND_KEY = 538052376;

    /**
     * Hold the view's own background and image drawable captured on first use; unBindedImage and
     * the isClearDrawable path in setImage put them back while no image is bound.
     */
    private static final int TAG_BACKGROUND_PRIMITIVE = 538247940;

    private static final int TAG_DRAWABLE_PRIMITIVE = 538247944;

    /**
     * Tag holding the view's lifecycle owner, set once by setParentStateListener: the AbsListView
     * passed in, or otherwise the view's Context. It selects the request group name and the
     * fast-scroll lookup.
     */
    protected static final int TAG_PARENT = 425071122;

    /**
     * Tag set on a Request rather than a view: a List<Integer> of every display mode some view
     * wants for that URL, guarded by synchronizing on the list, so onRequestFinsh decodes once per
     * mode.
     */
    private static final int TAG_DISPLAY_MODE = 538182405;

    /**
     * Per-view display mode last requested for the image slot and for the background slot;
     * setImage treats a missing tag as mode 0.
     */
    private static final int TAG_DISPLAY_MODE_DWB = 538247943;

    private static final int TAG_DISPLAY_MODE_BKG = 538247942;

    private static final String TAG = "ImageMagicianImpl";

    /**
     * Message.what codes carried from ImageRequestReceiver to ImageDownloadListener through
     * mMainHandler.
     */
    protected static final int DOWNLOAD_SUCCESS = 6553;

    protected static final int DOWNLOAD_FAILED = 8208;

    /**
     * Byte limit for keeping encoded image bytes in memory: 500 * 1024 = 512000. onRequestFinsh
     * copies responses of at most 512000 bytes into a pooled buffer, while fillImage2Cache keeps
     * bytes only when strictly below it.
     */
    private static final int LEVEL2_MEMORY_IMAGE_MAX_SIZE = 500 * 1024;

    /**
     * Holds decoded BitmapDrawables per URL and display mode plus raw encoded bytes per URL; its
     * events reach listeners through MemoryStateReporter.
     */
    private ImageMemoryCache mMemoryCache;

    /**
     * Bound to the main looper, so ImageDownloadListener, the delayed background task, the posted
     * cache fills and the scroll resume runnable all run on the main thread.
     */
    private Handler mMainHandler;

    /**
     * File cache client given to every Request and used directly by hasImageCache, getImageCache
     * and fillImage2Cache.
     */
    private ImageCache mImageFileCache;

    /**
     * One receiver instance is shared by every request this class starts, including pre-downloads.
     */
    private ImageRequestReceiver mResponseReceiver;

    private Resources mRes;

    /**
     * Decoder for both in-memory bytes and downloaded responses; setDecoder replaces it, and a
     * null decoder makes either decoding path throw a RuntimeException when it is reached.
     */
    private ImageDecoder mAppImageDecoder;

    // key: Activity, item: ListView Hash Code
    private Map<String, List<String>> mListPool = new HashMap<String, List<String>>();

    // key: Activity
    private Map<String, List<View>> mViewPool = new HashMap<String, List<View>>();

    // key: URL
    private Map<String, List<View>> mDownloadingPool = new HashMap<String, List<View>>();

    /**
     * Requests started by preDownloadImage, keyed by URL. setImage adopts one when the first view
     * starts waiting on that URL, and ImageDownloadListener and cancelPreDownloadImage remove
     * entries.
     */
    private Map<String, Request> mPreDownloadingRequests = new HashMap<String, Request>();

    /**
     * Posted by onEnterBackground with a delay; it calls forceGC with 0L, the same call
     * clearMemoryCache makes with its maxSize2Keep argument. onEnterForeground removes it, so
     * returning before the delay ends skips the purge.
     */
    private Runnable mEnterBackgourndTask = new Runnable() {

        @Override
        public void run() {
            mMemoryCache.forceGC(0L);
        }
    };

    /**
     * Listeners are called in registration order; every notify loop skips null entries.
     */
    private LinkedList<ImageEventListener> mEventListeners = new LinkedList<ImageEventListener>();

    /**
     * The handler is created on the main looper with ImageDownloadListener as its callback, and
     * the instance registers itself for activity lifecycle and app state events; both
     * registrations happen on construction, so each instance gets its own callbacks.
     */
    protected ImageMagicianImpl(Context context) {
        mAppImageDecoder = new DefaultImageDecoder();
        mMemoryCache = new ImageMemoryCache(context);
        mMemoryCache.setStateListener(new MemoryStateReporter());
        mMainHandler = new Handler(Looper.getMainLooper(), new ImageDownloadListener());
        mImageFileCache = new ImageCache();
        mResponseReceiver = new ImageRequestReceiver();
        mRes = context.getResources();

        LifecycleMonitor lifecycleMonitor = (LifecycleMonitor) Doraemon.getArtifact("LIFECYCLE");
        lifecycleMonitor.registerActivityLifecycleCallbacks(this);
        lifecycleMonitor.registerAppStateListener(this);
    }

    /**
     * Convenience overload that funnels into setImage with display mode 0, clearing the old image
     * while loading, network allowed, no huge-download mark and no request parameters.
     */
    @Override
    public void setImageDrawable(ImageView imageView, String url, AbsListView lvParent) {
        setImage(imageView, url, false, lvParent, 0, true, false, false, null);
    }

    @Override
    public void setImageDrawable(ImageView imageView, String url, AbsListView lvParent, int displayMode,
                                 boolean isClearDrawable, boolean isHugePic, Map<String, String> requestParams) {
        setImage(imageView, url, false, lvParent, displayMode, isClearDrawable, false, isHugePic, requestParams);
    }

    /**
     * Local variant: isJustFromLocal makes the new Request read the cache only. A later network
     * call for the same URL does not reuse such a request; the reuse check in setImage creates a
     * second one.
     */
    @Override
    public void setLocalImageDrawalbe(ImageView imageView, String url, AbsListView lvParent, int displayMode,
                                      boolean isClearDrawable) {
        setImage(imageView, url, false, lvParent, displayMode, isClearDrawable, true, false, null);
    }

    /**
     * Background counterparts of the overloads above, passing isBackground true so the background
     * tags and View.setBackground are used instead of the ImageView drawable.
     */
    @Override
    public void setImageBackground(View view, String url, AbsListView lvParent) {
        setImage(view, url, true, lvParent, 0, true, false, false, null);
    }

    @Override
    public void setImageBackground(View view, String url, AbsListView lvParent, int displayMode, boolean isClearDrawable,
                                   boolean isHugePic, Map<String, String> requestParams) {
        setImage(view, url, true, lvParent, displayMode, isClearDrawable, false, isHugePic, requestParams);
    }

    @Override
    public void setLocalImageBackground(View view, String url, AbsListView lvParent, int displayMode,
                                        boolean isClearDrawable) {
        setImage(view, url, true, lvParent, displayMode, isClearDrawable, true, false, null);
    }

    /**
     * Hash strings from listView2String of lists marked for fast scrolling; views in these lists
     * skip decoding of in-memory bytes in setImage and go straight to a request.
     */
    private List<String> mFastScrollListViews = new LinkedList<String>();

    @Override
    public void setFastScrollEnabled(AbsListView view, boolean enable) {
        // The contains check keeps one entry per list; disabling removes it. Lists are identified
        // only by hashCode, so two lists with equal hash codes share an entry.
        String viewStr = listView2String(view);
        if (enable) {
            if (!mFastScrollListViews.contains(viewStr)) {
                mFastScrollListViews.add(viewStr);
            }
        } else {
            mFastScrollListViews.remove(viewStr);
        }
    }

    /**
     * Main binding routine. Order of preference: keep an existing binding for the same URL and
     * mode, take a decoded bitmap from the memory cache, decode raw bytes held in memory, then
     * join an in-flight request or start one. A null url unbinds the slot instead. Image mode
     * casts the view to ImageView, so only background mode accepts other views.
     */
    private void setImage(final View view, String url, final boolean isBackground, final AbsListView lvParent,
                          int displayMode, final boolean isClearDrawable, final boolean isJustFromLocal,
                          boolean isHugePic, Map<String, String> requestParams) {
        // A null view is only logged; nothing is bound or cancelled.
        if (null == view) {
            DoraemonLog.i(TAG, "setImageDrawable has null param: " + url);
            return;
        }

        CommonUtils.throwExceptionNotMainThread();

        // The primitive is captured before anything is bound, so it is the view's own background
        // or image; the CACHED marker stops later calls from capturing a MagicianDrawable in its
        // place.
        if (isBackground) {
            if (view.getTag(TAG_BACKGROUND_CACHED) == null) {
                view.setTag(TAG_BACKGROUND_CACHED, true);
                view.setTag(TAG_BACKGROUND_PRIMITIVE, view.getBackground());
            }
        } else {
            if (view.getTag(TAG_DRAWABLE_CACHED) == null) {
                view.setTag(TAG_DRAWABLE_CACHED, true);
                view.setTag(TAG_DRAWABLE_PRIMITIVE, ((ImageView) view).getDrawable());
            }
        }

        String bindedUrl = null;
        Object bindImg = null;
        Object bindReq = null;
        Integer bindMode;
        int activeDisplayMode;

        // Runs after the primitive capture, so unbinding can restore the view's own drawable even
        // on the very first call.
        if (url == null) {
            unBindedImage(view, isBackground);
            return;
        }

        // Reads the slot's current binding. A missing mode tag counts as 0, so a never-bound view
        // and one bound with mode 0 compare equal on mode; the URL check still tells them apart.
        if (isBackground) {
            bindImg = view.getTag(TAG_BACKGROUND);
            bindReq = view.getTag(TAG_BACKGROUND_REQ);
            bindedUrl = (String) view.getTag(TAG_BACKGROUND_KEY);
            bindMode = (Integer) view.getTag(TAG_DISPLAY_MODE_BKG);
            if (bindMode != null) {
                activeDisplayMode = bindMode.intValue();
            } else {
                activeDisplayMode = 0;
            }
        } else {
            bindedUrl = (String) view.getTag(TAG_DRAWABLE_KEY);
            bindImg = view.getTag(TAG_DRAWABLE);
            bindReq = view.getTag(TAG_DRAWABLE_REQ);
            bindMode = (Integer) view.getTag(TAG_DISPLAY_MODE_DWB);
            if (bindMode != null) {
                activeDisplayMode = bindMode.intValue();
            } else {
                activeDisplayMode = 0;
            }
        }
        // 相同url，直接调整图片
        if (url.equals(bindedUrl) && displayMode == activeDisplayMode && (bindImg instanceof MagicianDrawable || bindReq instanceof Request)) {
            // 相同Drawable被重新setImageDrawable，
            if (bindImg instanceof MagicianDrawable) {

                // The drawable is still tagged, but the view may now show something else, for
                // example after other code set a drawable directly, so it is put back and an
                // animated frame restarted. When only a Request is bound nothing is done and the
                // view keeps waiting.
                Drawable activeDrawable = isBackground ? view.getBackground() : ((ImageView) view).getDrawable();
                if (bindImg != activeDrawable) {
                    if (isBackground) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            view.setBackground((MagicianDrawable) bindImg);
                        } else {
                            view.setBackgroundDrawable((MagicianDrawable) bindImg);
                        }
                    } else {
                        ((ImageView) view).setImageDrawable((MagicianDrawable) bindImg);
                    }

                    // getCurrent returns the drawable actually being drawn, so a container whose
                    // current child is Animatable has that child started.
                    Drawable currentDrawable = ((Drawable) bindImg).getCurrent();
                    if (currentDrawable instanceof Animatable) {
                        ((Animatable) currentDrawable).start();
                    }
                }
            }
        } else {
            // Registers the view with its activity and hooks its list before any loading starts,
            // so lifecycle and scroll handling also cover this view.
            setParentStateListener(view, lvParent);
            // 内存中有Bitmap，直接设置Drawable
            Drawable drawable = mMemoryCache.hireBitmap(url, displayMode);
            // A memory hit binds at once; bindBackground and bindDrawable also release any request
            // the view was waiting on for another URL.
            if (drawable != null) {
                if (isBackground) {
                    bindBackground(drawable, view, url, displayMode);
                } else {
                    bindDrawable(drawable, view, url, displayMode);
                }
            } else {
                // The parent tag was just set by setParentStateListener, so it is either an
                // AbsListView or a Context.
                Object parent = view.getTag(TAG_PARENT);

                boolean isFastScroll = false;
                if (parent instanceof AbsListView) {
                    isFastScroll = mFastScrollListViews.contains(listView2String((AbsListView) parent));
                }
                // 内存中有未解码的图片，解码的同时，需要重新刷下图片在缓存中的权重
                if (!isFastScroll && mMemoryCache.hasBitmapBytes(url)) {
                    // Decodes from a new pooled buffer read out of the cached bytes rather than
                    // from the cached buffer itself; the finally block closes only that wrapper
                    // stream. A closed cached buffer skips decoding entirely.
                    ImageMemoryCache.ImageBytes imageMemCache = mMemoryCache.getBitmapBytes(url);
                    if (mAppImageDecoder != null) {
                        if (imageMemCache != null && !imageMemCache.mByteBuffer.isClosed()) {
                            ImageInputStream imageInputStream = null;
                            try {
                                imageInputStream = new ImageInputStreamImpl(PoolFactory.getInstance().getPooledByteBufferFactory()
                                        .newByteBuffer(new PooledByteBufferInputStream(imageMemCache.mByteBuffer)));

                                BitmapDrawable bitmapDrawable = mAppImageDecoder.decode(imageInputStream, url, displayMode);
                                if (bitmapDrawable != null) {
                                    // The decoded drawable is stored with remandBitmap and fetched
                                    // again with hireBitmap so the view gets the cache's drawable.
                                    // If the cache already had this URL and mode, or hireBitmap
                                    // returns null, control falls through to the request path
                                    // below.
                                    if (!mMemoryCache.hasBitmap(url, displayMode)) {
                                        mMemoryCache.remandBitmap(url, displayMode, bitmapDrawable);
                                        bitmapDrawable = mMemoryCache.hireBitmap(url, displayMode);
                                        if (bitmapDrawable != null) {
                                            if (isBackground) {
                                                bindBackground(bitmapDrawable, view, url, displayMode);
                                            } else {
                                                bindDrawable(bitmapDrawable, view, url, displayMode);
                                            }

                                            return;
                                        }
                                    }
                                }
                            } catch (OutOfMemoryError oom) {
                                notifyError(-1, "Decode OutOfMemoryError\t url: " + url + "\t displayMode: "
                                        + displayMode + "\n in Activity: " + view.getContext(),
                                        url, mDownloadingPool.get(url));
                                throw oom;
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                if (imageInputStream != null) {
                                    try {
                                        imageInputStream.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    } else {
                        // The decoder is checked only when raw bytes are available, so a null
                        // decoder does not stop the request path.
                        throw new RuntimeException("image decoder is null");
                    }
                }

                // 内存中没有图片，开始请求
                List<View> relatedImageViews = mDownloadingPool.get(url);
                // mDownloadingPool holds one list of waiting views per URL; no list means no view
                // waits on this URL yet.
                Request imageRequest = null;

                // A new wait list may adopt a request started by preDownloadImage for the same
                // URL, taking it out of mPreDownloadingRequests.
                if (relatedImageViews == null) {
                    imageRequest = mPreDownloadingRequests.remove(url);

                    relatedImageViews = new ArrayList<View>();
                    mDownloadingPool.put(url, relatedImageViews);
                } else {
                    // An existing list means another view already waits. Its request is read from
                    // the first view's tags: the background slot first, then the image slot when
                    // the background request is missing or belongs to another URL.
                    imageRequest = (Request) relatedImageViews.get(0).getTag(TAG_BACKGROUND_REQ);
                    if (imageRequest == null || !url.equals(imageRequest.getCacheKey())) {
                        imageRequest = (Request) relatedImageViews.get(0).getTag(TAG_DRAWABLE_REQ);
                    }
                }
                // 设置需要响应图片的View
                if (!relatedImageViews.contains(view)) {
                    // The contains check keeps a view from being listed twice when setImage is
                    // called again for the same URL.
                    relatedImageViews.add(view);
                }

                // A new request is made when none exists, or when the existing one only reads the
                // cache and this call may use the network; for example, setLocalImageDrawalbe
                // followed by setImageDrawable for the same URL starts a second request. The wait
                // list stays shared.
                if (imageRequest == null || (imageRequest.isReadCacheOnly() && !isJustFromLocal)) {
                    imageRequest = (Request) Doraemon.getArtifact("REQUEST");
                    ArrayList<Integer> displayModes = new ArrayList<Integer>();
                    displayModes.add(displayMode);

                    // The mode list starts with this call's mode, the request runs at low priority
                    // through the file cache, and the result goes to mResponseReceiver.
                    imageRequest.setCacheKey(url).setTag(TAG_DISPLAY_MODE, displayModes)
                            .setCacheClient(mImageFileCache).setRequestUrl(url).setPriority(Priority.LOW)
                            .setReadCacheOnly(isJustFromLocal)
                            .setResponseReceiver(mResponseReceiver);
                    if (requestParams != null) {
                        imageRequest.setRequestParams(requestParams);
                    }
                    if (isHugePic) {
                        imageRequest.markHugeDownload();
                    }

                    // The group name comes from the parent: activity2String for a Context,
                    // listView2String for a list, which lets lifecycle and scroll code pause,
                    // resume or cancel it as a group.
                    if (parent instanceof Context) {
                        imageRequest.addReqest2Group(activity2String((Context) parent));
                    } else {
                        imageRequest.addReqest2Group(listView2String((AbsListView) parent));
                    }
                    imageRequest.start();
                } else {
                    // A reused request is added to this view's group as well, so it falls under
                    // the lifecycle and scroll handling of this view's owner too.
                    if (parent instanceof Context) {
                        imageRequest.addReqest2Group(activity2String((Context) parent));
                    } else {
                        imageRequest.addReqest2Group(listView2String((AbsListView) parent));
                    }
                }

                if (isBackground) {
                    // 绑定背景图
                    if (isClearDrawable) {
                        // With isClearDrawable the old bound drawable is recycled and the view's
                        // own background shows while loading; without it the old image stays
                        // visible until the new one is bound.
                        cancelBinded(view.getTag(TAG_BACKGROUND), view);
                        view.setTag(TAG_BACKGROUND, null);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            view.setBackground((Drawable) view.getTag(TAG_BACKGROUND_PRIMITIVE));
                        } else {
                            view.setBackgroundDrawable((Drawable) view.getTag(TAG_BACKGROUND_PRIMITIVE));
                        }
                    }

                    // Releases the request the view was previously waiting on; if this view was
                    // its last waiter, cancelBinded cancels it.
                    cancelBinded(view.getTag(TAG_BACKGROUND_REQ), view);

                    // These tags record the pending state that ImageDownloadListener later reads
                    // to bind or clear the view.
                    view.setTag(TAG_BACKGROUND_KEY, url);
                    view.setTag(TAG_BACKGROUND_REQ, imageRequest);
                    view.setTag(TAG_DISPLAY_MODE_BKG, displayMode);
                } else {
                    // 图片Drawable
                    if (isClearDrawable) {
                        // Same as the background branch, except the primitive is only restored
                        // when the view is an ImageView.
                        cancelBinded(view.getTag(TAG_DRAWABLE), view);
                        view.setTag(TAG_DRAWABLE, null);

                        if (view instanceof ImageView) {
                            ((ImageView) view).setImageDrawable((Drawable) view.getTag(TAG_DRAWABLE_PRIMITIVE));
                        }
                    }

                    cancelBinded(view.getTag(TAG_DRAWABLE_REQ), view);

                    view.setTag(TAG_DRAWABLE_KEY, url);
                    view.setTag(TAG_DRAWABLE_REQ, imageRequest);
                    view.setTag(TAG_DISPLAY_MODE_DWB, displayMode);
                }

                // A request adopted from preDownloadImage carries no mode list, so one is created
                // here. The list is locked because onRequestFinsh copies it under the same lock.
                // Example: two views asking for modes 0 and 2 leave [0, 2], and both modes are
                // decoded.
                List<Integer> displayModes = (List<Integer>) imageRequest
                        .getTag(TAG_DISPLAY_MODE);
                if (displayModes == null) {
                    displayModes = new ArrayList<Integer>();
                    imageRequest.setTag(TAG_DISPLAY_MODE, displayModes);
                }
                synchronized (displayModes) {
                    if (!displayModes.contains(displayMode)) {
                        displayModes.add(displayMode);
                    }
                }
            }
        }
    }

    /**
     * Sends one onError per waiting view to each listener, or a single call with a null view when
     * relatedViews is null, as for a download no view waits on.
     */
    private void notifyError(int errCode, String errDes, String url, List<View> relatedViews) {
        for (ImageEventListener listener : mEventListeners) {
            if (listener != null) {
                if (relatedViews != null) {
                    for (View view : relatedViews) {
                        listener.onError(errCode, errDes, url, view);
                    }
                } else {
                    listener.onError(errCode, errDes, url, null);
                }
            }
        }
    }

    /**
     * Waiting views are looked up by cache key when the progress arrives, so a view that stopped
     * waiting no longer gets updates; with no views each listener gets one call with a null view.
     */
    private void notifyRequestProgress(Request request, int updateProgress) {
        String url = request.getCacheKey();
        List<View> relatedImageViews = mDownloadingPool.get(url);
        for (ImageEventListener listener : mEventListeners) {
            if (listener != null) {
                if (relatedImageViews != null) {
                    for (View view : relatedImageViews) {
                        listener.onDownloadProgressListener(view, updateProgress, url);
                    }
                } else {
                    listener.onDownloadProgressListener(null, updateProgress, url);
                }
            }
        }
    }

    /**
     * Unlike the error and progress helpers, nothing is sent when no view waits on the URL.
     */
    private void notifyRequestState(String url, int state, int length) {
        List<View> relatedImageViews = mDownloadingPool.get(url);
        if (relatedImageViews != null) {
            for (View view : relatedImageViews) {
                for (ImageEventListener listener : mEventListeners) {
                    if (listener != null) {
                        listener.onImageProcessListener(state, view, url, length);
                    }
                }
            }
        }
    }

    /**
     * Releases one binding: a MagicianDrawable is recycled; a Request loses this view from its
     * URL's wait list, and when the list becomes empty the URL entry is dropped and the request
     * cancelled, interrupting it only for huge downloads. Other objects and null are ignored.
     */
    private void cancelBinded(Object binded, View view) {
        if (binded != null) {
            if (binded instanceof MagicianDrawable) {
                ((MagicianDrawable) binded).recycle();
            } else if (binded instanceof Request) {
                List<View> relatedViews = mDownloadingPool.get(((Request) binded).getCacheKey());
                if (relatedViews != null) {
                    relatedViews.remove(view);
                    if (relatedViews.size() == 0) {
                        mDownloadingPool.remove(((Request) binded).getCacheKey());

                        Request request = (Request) binded;
                        if (request.isHugeDownload()) {
                            request.cancel(true);
                        } else {
                            request.cancel(false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads the bound drawable and request first, clears the slot's tags and restores the captured
     * primitive, and only then cancels the old drawable and request.
     */
    @SuppressLint("NewApi")
    private void unBindedImage(View view, boolean isBackground) {
        Object bindedImg = null;
        Object bindedReq = null;

        if (isBackground) {
            bindedImg = view.getTag(TAG_BACKGROUND);
            bindedReq = view.getTag(TAG_BACKGROUND_REQ);
            // 清除Url标签
            view.setTag(TAG_BACKGROUND_KEY, null);
            // 清除Drawable/Request标签
            view.setTag(TAG_BACKGROUND, null);
            view.setTag(TAG_BACKGROUND_REQ, null);
            // 清除显示模式
            view.setTag(TAG_DISPLAY_MODE_BKG, null);
            // 复原背景图
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                view.setBackground((Drawable) view.getTag(TAG_BACKGROUND_PRIMITIVE));
            } else {
                view.setBackgroundDrawable((Drawable) view.getTag(TAG_BACKGROUND_PRIMITIVE));
            }
        } else {
            bindedImg = view.getTag(TAG_DRAWABLE);
            bindedReq = view.getTag(TAG_DRAWABLE_REQ);
            // 清除Drawable/Request标签
            view.setTag(TAG_DRAWABLE, null);
            view.setTag(TAG_DRAWABLE_REQ, null);
            // 清除Url标签
            view.setTag(TAG_DRAWABLE_KEY, null);
            // 清除显示模式
            view.setTag(TAG_DISPLAY_MODE_DWB, null);

            // 恢复图片
            if (view instanceof ImageView) {
                ((ImageView) view).setImageDrawable((Drawable) view.getTag(TAG_DRAWABLE_PRIMITIVE));
            }
        }

        // 取消原Drawable/Request绑定
        cancelBinded(bindedImg, view);
        cancelBinded(bindedReq, view);
    }

    /**
     * Replaces the decoder used by all later decodes, both in setImage and in onRequestFinsh.
     */
    @Override
    public void setDecoder(ImageDecoder decoder) {
        CommonUtils.throwExceptionNotMainThread();

        mAppImageDecoder = decoder;
    }

    /**
     * TAG_PARENT is set only once per view: the list passed on the first call, or else the view's
     * Context, and the view is then added to mViewPool under that context's key. Later calls with
     * another list keep the first parent. Clearing TAG_PARENT, as reportStates, unBindViews and
     * onActivityDestroyed do, lets the next call register the view again.
     */
    private void setParentStateListener(View view, AbsListView lvParent) {
        Context context = view.getContext();

        Object parent = view.getTag(TAG_PARENT);
        if (parent == null) {
            parent = lvParent;
            if (parent == null) {
                parent = context;
            }
            view.setTag(TAG_PARENT, parent);

            // 保存当前Activity，用于绑定图片的生命周期管理
            String activityStr = activity2String(context);
            List<View> views = null;
            views = mViewPool.get(activityStr);
            if (views == null) {
                views = new ArrayList<View>();
                mViewPool.put(activityStr, views);
            }
            views.add(view);
        }

        // 必须在主线程中进行
        if (parent instanceof AbsListView && !ScrollListenerHooker.examHookedbyClass((AbsListView) parent, ListStateListener.class)) {
            // examHookedbyClass stops a second ListStateListener from being hooked onto the same
            // list; the list's hash string is recorded under the activity so lifecycle callbacks
            // can pause, resume and cancel its group.
            ScrollListenerHooker.hookScrollListener((AbsListView) parent, new ListStateListener());

            String contextStr = activity2String(context);
            List<String> listViews = mListPool.get(contextStr);
            if (listViews == null) {
                listViews = new ArrayList<String>();
                mListPool.put(contextStr, listViews);
            }

            String viewStr = listView2String((AbsListView) parent);
            if (!listViews.contains(viewStr)) {
                listViews.add(viewStr);
            }
        }
    }

    /**
     * Key for request groups and the pools: class name followed by hashCode, e.g. class
     * x.y.HomeActivity with hash 12345 gives "x.y.HomeActivity12345".
     */
    private String activity2String(Context context) {
        DDStringBuilder builder = DDStringBuilderProxy.getDDStringBuilder();
        builder.append(context.getClass().getName());
        builder.append(context.hashCode());
        return builder.toString();
    }

    /**
     * A list's group and fast-scroll key is just its hashCode in decimal.
     */
    private String listView2String(AbsListView view) {
        return String.valueOf(view.hashCode());
    }

    /**
     * Memory cache lookup by key and mode without binding anything to a view.
     */
    protected BitmapDrawable getDrawableInMem(String key, int displayMode) {
        return mMemoryCache.hireBitmap(key, displayMode);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    /**
     * Records the foreground activity used by the download handler, reportStates and unBindViews,
     * asks this activity's hardware-accelerated views to redraw (isHardwareAccelerated exists from
     * API 11), and resumes the request groups of its lists and of the activity itself.
     */
    @Override
    public final void onActivityResumed(Activity activity) {
        mForegroundActivity = activity;

        String contextStr = activity2String(activity);
        List<View> views = mViewPool.get(contextStr);
        if (views != null) {
            for (View view : views) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && view.isHardwareAccelerated()) {
                    view.invalidate();
                }
            }
        }

        List<String> listViews = mListPool.get(contextStr);
        if (listViews != null) {
            for (String livtview : listViews) {
                // A fresh REQUEST artifact serves only as a handle: it is added to the group name
                // and then resumes that group.
                Request request = (Request) Doraemon.getArtifact("REQUEST");
                request.addReqest2Group(livtview);
                request.resumeGroupRequest();
            }
        }

        Request request = (Request) Doraemon.getArtifact("REQUEST");
        request.addReqest2Group(contextStr);
        request.resumeGroupRequest();
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public final void onActivityStopped(Activity activity) {
        // Flushes bound images of this activity's views to the cache and pauses the activity's
        // request groups, the mirror of onActivityResumed.
        String contextStr = activity2String(activity);

        List<View> views = mViewPool.get(contextStr);
        if (views != null) {
            for (View view : views) {
                // The background is checked on every view and the image only on ImageViews; both
                // only act on MagicianDrawables.
                Drawable drawable = view.getBackground();
                if (drawable != null && drawable instanceof MagicianDrawable) {
                    ((MagicianDrawable) drawable).flushImg2Cache();
                }

                if (view instanceof ImageView) {
                    drawable = ((ImageView) view).getDrawable();
                    if (drawable != null && drawable instanceof MagicianDrawable) {
                        ((MagicianDrawable) drawable).flushImg2Cache();
                    }
                }
            }
        }

        List<String> listViews = mListPool.get(contextStr);
        if (listViews != null) {
            for (String livtview : listViews) {
                Request request = (Request) Doraemon.getArtifact("REQUEST");
                request.addReqest2Group(livtview);
                request.pauseGroupRequset();
            }
        }

        Request request = (Request) Doraemon.getArtifact("REQUEST");
        request.addReqest2Group(contextStr);
        request.pauseGroupRequset();
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        // The foreground reference is cleared only when the destroyed activity is the one last
        // resumed.
        if (activity == mForegroundActivity) {
            mForegroundActivity = null;
        }
        String contextStr = activity2String(activity);

        List<View> views = mViewPool.get(contextStr);
        if (views != null) {
            // Each registered view loses both bindings and is left blank rather than showing its
            // primitive. Every tag is cleared, including the CACHED markers, so a later setImage
            // on the view captures its primitive afresh.
            for (View view : views) {
                cancelBinded(view.getTag(TAG_BACKGROUND), view);
                cancelBinded(view.getTag(TAG_BACKGROUND_REQ), view);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    view.setBackground(null);
                } else {
                    view.setBackgroundDrawable(null);
                }

                if (view instanceof ImageView) {
                    cancelBinded(view.getTag(TAG_DRAWABLE), view);
                    cancelBinded(view.getTag(TAG_DRAWABLE_REQ), view);

                    ((ImageView) view).setImageDrawable(null);
                }

                view.setTag(TAG_BACKGROUND, null);
                view.setTag(TAG_BACKGROUND_REQ, null);
                view.setTag(TAG_DRAWABLE, null);
                view.setTag(TAG_DRAWABLE_REQ, null);
                view.setTag(TAG_DRAWABLE_KEY, null);
                view.setTag(TAG_BACKGROUND_KEY, null);
                view.setTag(TAG_DRAWABLE_PRIMITIVE, null);
                view.setTag(TAG_BACKGROUND_PRIMITIVE, null);
                view.setTag(TAG_DISPLAY_MODE_DWB, null);
                view.setTag(TAG_DISPLAY_MODE_BKG, null);

                view.setTag(TAG_BACKGROUND_CACHED, null);
                view.setTag(TAG_DRAWABLE_CACHED, null);
                view.setTag(TAG_PARENT, null);
            }
        }

        // Request groups are cancelled with interruption, then the activity's entries are dropped
        // from both pools.
        List<String> listViews = mListPool.get(contextStr);
        if (listViews != null) {
            for (String livtview : listViews) {
                Request request = (Request) Doraemon.getArtifact("REQUEST");
                request.addReqest2Group(livtview);
                request.cancelGroupRequest(true);
            }
        }

        Request request = (Request) Doraemon.getArtifact("REQUEST");
        request.addReqest2Group(contextStr);
        request.cancelGroupRequest(true);

        mListPool.remove(contextStr);
        mViewPool.remove(contextStr);
    }

    @Override
    public void onEnterBackground() {
        // 10 * 1000 = 10000 ms: the memory purge runs only if the app stays in the background that
        // long.
        mMainHandler.postDelayed(mEnterBackgourndTask, 10 * 1000);
    }

    @Override
    public void onEnterForeground() {
        mMainHandler.removeCallbacks(mEnterBackgourndTask);
    }

    /**
     * Hands a drawable back to the memory cache only while the cache still has an entry for that
     * key and mode.
     */
    protected void releaseDrawable(String key, int displayMode, BitmapDrawable drawable) {
        if (mMemoryCache.hasBitmap(key, displayMode)) {
            mMemoryCache.remandBitmap(key, displayMode, drawable);
        }
    }

    @Override
    public boolean hasImageCache(String url) {
        // True when raw bytes are held in memory or the file cache has the URL; decoded bitmaps
        // alone are not checked.
        return mMemoryCache.getBitmapBytes(url) != null || mImageFileCache.hasCache(url);
    }

    @Override
    public ImageInputStream getImageCache(String url) {
        // Prefers the in-memory bytes, copied into a new pooled buffer; an IOException there is
        // printed and the file cache is tried next. Returns null when neither holds the URL.
        CommonUtils.throwExceptionIfInMainThread();

        ImageMemoryCache.ImageBytes imageMemCache = mMemoryCache.getBitmapBytes(url);
        if (imageMemCache != null) {
            try {
                return new ImageInputStreamImpl(PoolFactory.getInstance().getPooledByteBufferFactory()
                        .newByteBuffer(new PooledByteBufferInputStream(imageMemCache.mByteBuffer)));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        RequestInputStream inputStream = mImageFileCache.getCache(url);
        if (inputStream != null) {
            return new ImageInputStreamImpl(inputStream, inputStream.length());
        } else {
            return null;
        }
    }

    @Override
    public void removeImageCache(String url) {
        // An empty or null URL is only logged. Otherwise only the IMAGECACHE artifact is touched;
        // the memory caches keep their entries.
        if (TextUtils.isEmpty(url)) {
            DoraemonLog
                    .e(TAG, "removeImageCache: url should not be null !");
        } else {
            CommonUtils.throwExceptionIfInMainThread();
            Cache cache = (Cache) Doraemon.getArtifact("IMAGECACHE");
            cache.remove(url);
        }
    }

    /**
     * Walks every tracked view, drops views that are hidden or belong to a non-foreground
     * activity, flushes their bound images, and logs every bound, unrecycled image per activity.
     * Returns the short names of activities other than the foreground one that still hold such
     * images, or null when there are none.
     */
    protected String[] reportStates() {
        Set<Map.Entry<String, List<View>>> activitys = mViewPool.entrySet();
        Iterator<Map.Entry<String, List<View>>> activitysIterator = activitys.iterator();
        Map.Entry<String, List<View>> activity;
        String log;
        List<String> leakLog = new ArrayList<String>();
        List<String> emptyActivity = new ArrayList<String>();
        List<View> needRemove;
        HashSet<String> leakActivity = new HashSet<String>();

        while (activitysIterator.hasNext()) {
            activity = activitysIterator.next();
            List<View> views = activity.getValue();
            Iterator<View> viewIterator = views.iterator();
            View view;
            needRemove = new ArrayList<View>();
            while (viewIterator.hasNext()) {
                view = viewIterator.next();
                boolean needUnbind;
                // A view is pruned when GONE, INVISIBLE or owned by an activity that is not in
                // front; clearing TAG_PARENT lets a later setImage register it again.
                if (view.getVisibility() == View.GONE || view.getVisibility() == View.INVISIBLE
                        || view.getContext() != mForegroundActivity) {
                    needUnbind = true;
                    needRemove.add(view);
                    view.setTag(TAG_PARENT, null);
                } else {
                    needUnbind = false;
                }

                Object bindImg = view.getTag(TAG_DRAWABLE);
                // With no foreground activity the key compares with null, so every activity
                // holding a bound image is reported.
                String foregroundActivity = null;
                if (mForegroundActivity != null) {
                    foregroundActivity = activity2String(mForegroundActivity);
                }
                if (bindImg instanceof MagicianDrawable && !((MagicianDrawable) bindImg).isRecycled()) {
                    if (!activity.getKey().equals(foregroundActivity)) {
                        String activityStr = activity.getKey();
                        // The short name is the text after the last dot, e.g.
                        // "x.y.HomeActivity12345" becomes "HomeActivity12345".
                        leakActivity.add(activityStr.substring(activityStr.lastIndexOf('.') + 1));
                    }
                    log = "leak drawable, memory size: " + ((MagicianDrawable) bindImg).getByteCount() + " url: "
                            + ((MagicianDrawable) bindImg).getBindedUrl() + " view: " + view.hashCode();
                    leakLog.add(log);

                    if (needUnbind) {
                        ((MagicianDrawable) bindImg).flushImg2Cache();
                    }
                }

                bindImg = view.getTag(TAG_BACKGROUND);
                if (bindImg instanceof MagicianDrawable && !((MagicianDrawable) bindImg).isRecycled()) {
                    if (!activity.getKey().equals(foregroundActivity)) {
                        String activityStr = activity.getKey();
                        leakActivity.add(activityStr.substring(activityStr.lastIndexOf('.') + 1));
                    }
                    log = "leak background, memory size: " + ((MagicianDrawable) bindImg).getByteCount() + " url: "
                            + ((MagicianDrawable) bindImg).getBindedUrl() + " view: " + view.hashCode();
                    leakLog.add(log);

                    if (needUnbind) {
                        ((MagicianDrawable) bindImg).flushImg2Cache();
                    }
                }
            }

            // Pruned views are removed after the iteration so the view iterator is not
            // invalidated.
            views.removeAll(needRemove);
            if (views.size() == 0) {
                emptyActivity.add(activity.getKey());
            }

            // leakLog is printed and cleared per activity, so each group of lines follows its own
            // activity header.
            if (leakLog.size() > 0) {
                DoraemonLog.w("image_memory_state", "Activity :" + activity.getKey());
                Iterator<String> logIterator = leakLog.iterator();
                while (logIterator.hasNext()) {
                    log = logIterator.next();
                    DoraemonLog.w("image_memory_state", log);
                }
                leakLog.clear();
            }
        }

        // Empty activity entries are removed after the entrySet loop, since removing from a
        // HashMap during iteration would make its iterator throw.
        for (String activityKey : emptyActivity) {
            mViewPool.remove(activityKey);
        }

        String[] leakedActivity = null;
        if (leakActivity.size() > 0) {
            leakedActivity = new String[leakActivity.size()];
            leakActivity.toArray(leakedActivity);
        }

        return leakedActivity;
    }

    /**
     * Wraps realDrawable, which may be null, in a MagicianDrawable that remembers the URL, mode,
     * view and the view's current drawable as fallback; a current MagicianDrawable is not kept as
     * fallback. The old drawable is recycled and the old request released before the tags point at
     * the new drawable.
     */
    private void bindDrawable(Drawable realDrawable, final View view, String url, int displayMode) {
        Drawable primitiveDrawable = ((ImageView) view).getDrawable();
        if (primitiveDrawable instanceof MagicianDrawable) {
            primitiveDrawable = null;
        }

        if (realDrawable != null && realDrawable instanceof Animatable) {
            ((Animatable) realDrawable).start();
        }

        // MagicianDrawable receives this instance so it can reach the cache-facing helpers such as
        // releaseDrawable.
        Drawable drawable = MagicianDrawable.obtain(realDrawable, url, this, primitiveDrawable, view, displayMode);

        cancelBinded(view.getTag(TAG_DRAWABLE), view);
        cancelBinded(view.getTag(TAG_DRAWABLE_REQ), view);
        drawable.setVisible(true, false);

        view.setTag(TAG_DRAWABLE_KEY, url);
        view.setTag(TAG_DRAWABLE, drawable);
        view.setTag(TAG_DRAWABLE_REQ, null);
        view.setTag(TAG_DISPLAY_MODE_DWB, displayMode);

        ((ImageView) view).setImageDrawable(drawable);
    }

    /**
     * Same as bindDrawable but for the background slot; the background is set before the tags are
     * updated.
     */
    private void bindBackground(Drawable realDrawable, View view, String url, int displayMode) {
        Drawable primitiveDrawable = view.getBackground();
        if (primitiveDrawable instanceof MagicianDrawable) {
            primitiveDrawable = null;
        }

        if (realDrawable != null && realDrawable instanceof Animatable) {
            ((Animatable) realDrawable).start();
        }

        Drawable drawable = MagicianDrawable.obtain(realDrawable, url, this, primitiveDrawable, view, displayMode);

        cancelBinded(view.getTag(TAG_BACKGROUND), view);
        cancelBinded(view.getTag(TAG_BACKGROUND_REQ), view);
        drawable.setVisible(true, false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }

        view.setTag(TAG_BACKGROUND_KEY, url);
        view.setTag(TAG_BACKGROUND, drawable);
        view.setTag(TAG_BACKGROUND_REQ, null);
        view.setTag(TAG_DISPLAY_MODE_BKG, displayMode);
    }

    /**
     * Set on resume and cleared when that same activity is destroyed; null before the first
     * resume.
     */
    private Activity mForegroundActivity;

    @Override
    public void registerEventListener(ImageEventListener listener) {
        // LinkedList.add keeps duplicates, so registering a listener twice makes it receive every
        // event twice; unregistering removes one occurrence.
        CommonUtils.throwExceptionNotMainThread();

        mEventListeners.add(listener);
    }

    @Override
    public void unregisterEventListener(ImageEventListener listener) {
        CommonUtils.throwExceptionNotMainThread();

        mEventListeners.remove(listener);
    }

    /**
     * Fully unbinds views of the foreground activity that are hidden or whose window is hidden,
     * leaving them blank, and removes them from mViewPool through the iterator. Views of other
     * activities are left for the lifecycle callbacks.
     */
    @Override
    public void unBindViews() {
        CommonUtils.throwExceptionNotMainThread();

        Set<Map.Entry<String, List<View>>> activitys = mViewPool.entrySet();
        Iterator<Map.Entry<String, List<View>>> activitysIterator = activitys.iterator();
        Map.Entry<String, List<View>> activity;
        List<View> views;
        View view;
        while (activitysIterator.hasNext()) {
            activity = activitysIterator.next();
            views = activity.getValue();

            Iterator<View> viewIterator = views.iterator();
            while (viewIterator.hasNext()) {
                view = viewIterator.next();
                if (view.getContext() == mForegroundActivity && (view.getVisibility() == View.GONE
                        || view.getVisibility() == View.INVISIBLE
                        || view.getWindowVisibility() == View.GONE
                        || view.getWindowVisibility() == View.INVISIBLE)) {
                    cancelBinded(view.getTag(TAG_BACKGROUND), view);
                    cancelBinded(view.getTag(TAG_BACKGROUND_REQ), view);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        view.setBackground(null);
                    } else {
                        view.setBackgroundDrawable(null);
                    }
                    if (view instanceof ImageView) {
                        cancelBinded(view.getTag(TAG_DRAWABLE), view);
                        cancelBinded(view.getTag(TAG_DRAWABLE_REQ), view);
                        ((ImageView) view).setImageDrawable(null);
                    }
                    view.setTag(TAG_BACKGROUND, null);
                    view.setTag(TAG_BACKGROUND_REQ, null);
                    view.setTag(TAG_DRAWABLE, null);
                    view.setTag(TAG_DRAWABLE_REQ, null);
                    view.setTag(TAG_DRAWABLE_KEY, null);
                    view.setTag(TAG_BACKGROUND_KEY, null);
                    view.setTag(TAG_DRAWABLE_PRIMITIVE, null);
                    view.setTag(TAG_BACKGROUND_PRIMITIVE, null);
                    view.setTag(TAG_DISPLAY_MODE_DWB, null);
                    view.setTag(TAG_DISPLAY_MODE_BKG, null);
                    view.setTag(TAG_BACKGROUND_CACHED, null);
                    view.setTag(TAG_DRAWABLE_CACHED, null);
                    view.setTag(TAG_PARENT, null);
                    viewIterator.remove();
                }
            }
        }
    }

    /**
     * Request callbacks: decoding happens in onRequestFinsh on the thread that calls it, and all
     * view work is handed to mMainHandler or CallbackUtils.runOnUiThread.
     */
    class ImageRequestReceiver implements ResponseReceiver {
        public ImageRequestReceiver() {

        }

        /**
         * Copies small responses into a pooled buffer, decodes the body once per requested display
         * mode, and posts a DownloadResult whose what is DOWNLOAD_SUCCESS or DOWNLOAD_FAILED. A
         * success with a null body is downgraded to DOWNLOAD_FAILED.
         */
        @Override
        public void onRequestFinsh(Request request, Response response) {
            final String url = request.getRequestUrl();

            Message downloadMsg = Message.obtain();
            boolean isSuccess = false;
            PooledByteBuffer byteBuffer = null;
            DownloadResult result = new DownloadResult();
            SparseArray<BitmapDrawable> drawables = null;
            if (response.isSuccess()) {
                isSuccess = true;
                drawables = new SparseArray<BitmapDrawable>();

                if (mAppImageDecoder != null) {
                    if (response.getResponseBody() != null) {
                        RequestInputStream iStream = null;
                        try {
                            iStream = response.getResponseBody();
                            // Only bodies of at most 512000 bytes are kept as bytes; larger ones
                            // are decoded straight from the stream and leave mByteBuffer null.
                            if (iStream.length() <= LEVEL2_MEMORY_IMAGE_MAX_SIZE) {
                                try {
                                    // 生成IMGBuffer
                                    iStream.mark(iStream.length());
                                    // mark before copying and reset in the finally block let the
                                    // decode loop below read the stream from its start.
                                    byteBuffer = PoolFactory.getInstance().getPooledByteBufferFactory()
                                            .newByteBuffer(iStream);
                                } catch (Exception exception) {
                                    // A copy failure reports error -2 to the waiting views, closes
                                    // the buffer and stream, and returns without posting a message
                                    // to mMainHandler.
                                    exception.printStackTrace();
                                    CallbackUtils.runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            notifyError(-2, "Download failed\t url: " + url + "\t\n", url,
                                                    mDownloadingPool.get(url));
                                        }
                                    });
                                    if (byteBuffer != null) {
                                        byteBuffer.close();
                                    }
                                    try {
                                        iStream.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    return;
                                } finally {
                                    try {
                                        iStream.reset();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            // The mode list is copied under its lock so setImage can keep adding
                            // modes while decoding runs; a request without a list, such as a
                            // pre-download, decodes nothing and reports no decode error.
                            List<Integer> displayModes = (List<Integer>) request
                                    .getTag(TAG_DISPLAY_MODE);
                            if (displayModes != null) {
                                synchronized (displayModes) {
                                    displayModes = new ArrayList<Integer>(displayModes);
                                }
                            }
                            BitmapDrawable drawable;
                            if (displayModes != null) {

                                // Each mode gets its own ImageInputStreamImpl over the response;
                                // results with no bitmap are left out of the SparseArray.
                                for (int displayMode : displayModes) {
                                    drawable = mAppImageDecoder.decode(
                                            new ImageInputStreamImpl(iStream, iStream.length()),
                                            request.getRequestUrl(), displayMode);
                                    if (drawable != null && drawable.getBitmap() != null) {
                                        drawables.put(displayMode, drawable);
                                    }
                                }
                                // Error -3 is set when no mode has produced a bitmap.
                                if (drawables.size() == 0) {
                                    result.mErrorCode = -3;
                                    result.mErrorDescription = "image decode error";
                                    DoraemonLog.e(TAG, "ImageMagician  url " + request.getRequestUrl()
                                            + " decode error !");
                                }
                            }
                        } catch (OutOfMemoryError oomError) {
                            // Error -1 is reported to the waiting views before the error is
                            // rethrown; the finally block still closes the stream.
                            CallbackUtils.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    notifyError(-1, "Decode OutOfMemoryError\t url: " + url + "\t\n", url,
                                            mDownloadingPool.get(url));
                                }
                            });
                            throw oomError;
                        } finally {
                            if (iStream != null) {
                                try {
                                    iStream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                } else {
                    throw new RuntimeException("image decoder is null");
                }
            }
            // Set before the success check so the failure branches below can null them again.
            result.mByteBuffer = byteBuffer;
            result.mBitmapDrawables = drawables;

            if (isSuccess) {
                if (response.getResponseBody() != null) {
                    downloadMsg.what = DOWNLOAD_SUCCESS;
                } else {
                    downloadMsg.what = DOWNLOAD_FAILED;
                    result.mBitmapDrawables = drawables = null;
                    result.mByteBuffer = null;
                    result.mErrorDescription = "response body is null !";
                }
            } else {
                downloadMsg.what = DOWNLOAD_FAILED;
                result.mBitmapDrawables = drawables = null;
                result.mByteBuffer = null;
                // HTTP 401 becomes error -4; any other failure keeps mErrorCode 0 and is later
                // reported as -2.
                if (response.getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    result.mErrorCode = -4;
                }
                result.mErrorDescription = response.getErrorDescription();
            }
            result.mImageUrl = request.getRequestUrl();
            downloadMsg.obj = result;
            mMainHandler.sendMessage(downloadMsg);
        }

        @Override
        public void onRequestStarted(final Request request) {
            // State 2 goes to each view waiting on the URL at the time the runnable runs.
            CallbackUtils.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    notifyRequestState(request.getCacheKey(), 2, 0);
                }
            });
        }

        @Override
        public void onProgressChange(final Request request, final long totalSize, final long downloadSize) {
            CallbackUtils.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Percentage from the two sizes, e.g. 512 of 2048 bytes gives 51200 / 2048 =
                    // 25. A totalSize of 0 makes the float quotient infinite or NaN, which the
                    // cast turns into Integer.MAX_VALUE or 0.
                    int updateProgress = (int) ((float) (downloadSize * 100) / totalSize);
                    notifyRequestProgress(request, updateProgress);
                }
            });
        }
    }

    /**
     * Runs on the main thread. Fills the memory caches from the result, takes the URL's wait list
     * out of mDownloadingPool, then binds, clears or reports each waiting view depending on the
     * outcome.
     */
    class ImageDownloadListener implements Handler.Callback {
        @SuppressLint("NewApi")
        public boolean handleMessage(Message msg) {
            DownloadResult result = (DownloadResult) msg.obj;
            // Each decoded mode is cached only if the cache does not already hold that URL and
            // mode.
            if (result.mBitmapDrawables != null) {
                int size = result.mBitmapDrawables.size();
                for (int i = 0; i < size; i++) {
                    BitmapDrawable drawable = result.mBitmapDrawables.valueAt(i);
                    int displayMode = result.mBitmapDrawables.keyAt(i);
                    if (!mMemoryCache.hasBitmap(result.mImageUrl, displayMode)) {
                        mMemoryCache.remandBitmap(result.mImageUrl, displayMode, drawable);
                    }
                }
            }

            if (msg.what == DOWNLOAD_SUCCESS) {
                int piexls = 0;
                Bitmap bitmap = null;
                // The pixel count of the first decoded bitmap goes with the bytes, e.g. 200 x 150
                // gives 30000; with no decoded bitmap it is 0.
                if (result.mBitmapDrawables != null && result.mBitmapDrawables.size() != 0) {
                    bitmap = result.mBitmapDrawables.valueAt(0).getBitmap();
                }

                if (bitmap != null) {
                    piexls = bitmap.getWidth() * bitmap.getHeight();
                }

                if (result.mByteBuffer != null) {
                    mMemoryCache.fillBytes2Cache(result.mImageUrl, result.mByteBuffer, piexls);
                }
            }

            // The wait list and any pre-download entry are removed before binding, so cancelBinded
            // inside bindDrawable and bindBackground finds no list and cancels nothing.
            List<View> relatedImageViews = mDownloadingPool.get(result.mImageUrl);
            mDownloadingPool.remove(result.mImageUrl);
            mPreDownloadingRequests.remove(result.mImageUrl);

            if (relatedImageViews != null) {
                if (msg.what == DOWNLOAD_SUCCESS) {
                    // Decode failure: each view gets state 3 and has its pending tags cleared; the
                    // image slot is cleared when its key matches the URL, otherwise the background
                    // slot.
                    if (result.mErrorCode == -3) {
                        notifyError(-3, result.mErrorDescription, result.mImageUrl, relatedImageViews);
                        for (View view : relatedImageViews) {
                            for (ImageEventListener listener : mEventListeners) {
                                if (listener != null) {
                                    listener.onImageProcessListener(3, view, result.mImageUrl,
                                            result.mByteBuffer != null ? result.mByteBuffer.size() : 0);
                                }
                            }
                            if (result.mImageUrl.equals(view.getTag(TAG_DRAWABLE_KEY))) {
                                view.setTag(TAG_DRAWABLE_KEY, null);
                                view.setTag(TAG_DRAWABLE_REQ, null);
                                view.setTag(TAG_DISPLAY_MODE_DWB, null);
                            } else {
                                view.setTag(TAG_BACKGROUND_KEY, null);
                                view.setTag(TAG_BACKGROUND_REQ, null);
                                view.setTag(TAG_DISPLAY_MODE_BKG, null);
                            }
                        }
                    } else {
                        for (View view : relatedImageViews) {
                            if (result.mImageUrl.equals(view.getTag(TAG_DRAWABLE_KEY))) {

                                Integer displayMode = (Integer) view.getTag(TAG_DISPLAY_MODE_DWB);
                                Context viewCnxt = view.getContext();
                                // Views of an activity that is not in front get a MagicianDrawable
                                // with no bitmap that still records URL and mode, so no bitmap is
                                // taken from the cache for them.
                                if (viewCnxt instanceof Activity && viewCnxt != mForegroundActivity) {
                                    bindDrawable(null, view, result.mImageUrl, displayMode != null ? displayMode : 0);
                                } else {
                                    // Foreground views are bound only when the cache has the
                                    // bitmap for their mode; otherwise the view keeps its tags and
                                    // current drawable.
                                    if (mMemoryCache.hasBitmap(result.mImageUrl, displayMode)) {
                                        Drawable drawable = mMemoryCache.hireBitmap(result.mImageUrl,
                                                displayMode != null ? displayMode : 0);
                                        bindDrawable(drawable, view, result.mImageUrl, displayMode != null ? displayMode
                                                : 0);
                                    }
                                }
                            } else {
                                Integer displayMode = (Integer) view.getTag(TAG_DISPLAY_MODE_BKG);
                                Context viewCnxt = view.getContext();
                                if (viewCnxt instanceof Activity && viewCnxt != mForegroundActivity) {
                                    bindBackground(null, view, result.mImageUrl, displayMode != null ? displayMode : 0);
                                } else {
                                    if (mMemoryCache.hasBitmap(result.mImageUrl, displayMode)) {
                                        Drawable drawable = mMemoryCache.hireBitmap(result.mImageUrl,
                                                displayMode != null ? displayMode : 0);
                                        bindBackground(drawable, view, result.mImageUrl, displayMode != null ? displayMode
                                                : 0);
                                    }
                                }
                            }
                            // State 3 is sent to every listener for each view after its binding
                            // step, with the kept byte size or 0.
                            for (ImageEventListener listener : mEventListeners) {
                                if (listener != null) {
                                    listener.onImageProcessListener(3, view, result.mImageUrl,
                                            result.mByteBuffer != null ? result.mByteBuffer.size() : 0);
                                }
                            }
                        }
                    }
                } else {
                    // Failure clears the pending tags the same way as the decode-error path, then
                    // reports -4 for HTTP 401 and -2 otherwise.
                    for (View view : relatedImageViews) {
                        if (result.mImageUrl.equals(view.getTag(TAG_DRAWABLE_KEY))) {
                            view.setTag(TAG_DRAWABLE_KEY, null);
                            view.setTag(TAG_DRAWABLE_REQ, null);
                            view.setTag(TAG_DISPLAY_MODE_DWB, null);
                        } else {
                            view.setTag(TAG_BACKGROUND_KEY, null);
                            view.setTag(TAG_BACKGROUND_REQ, null);
                            view.setTag(TAG_DISPLAY_MODE_BKG, null);
                        }
                    }

                    if (result.mErrorCode == -4) {
                        notifyError(-4, result.mErrorDescription, result.mImageUrl,
                                relatedImageViews);
                    } else {
                        notifyError(-2, result.mErrorDescription, result.mImageUrl,
                                relatedImageViews);
                    }
                }
            } else {
                // With no waiting views, such as a pre-download, success yields state 3 with a
                // null view, and failure yields onError with a null view.
                if (msg.what == DOWNLOAD_SUCCESS) {
                    for (ImageEventListener listener : mEventListeners) {
                        if (listener != null) {
                            listener.onImageProcessListener(3, null, result.mImageUrl,
                                    result.mByteBuffer != null ? result.mByteBuffer.size() : 0);
                        }
                    }
                } else {
                    if (result.mErrorCode == -4) {
                        notifyError(-4, result.mErrorDescription, result.mImageUrl,
                                relatedImageViews);
                    } else {
                        notifyError(-2, result.mErrorDescription, result.mImageUrl,
                                relatedImageViews);
                    }
                }
            }
            // Returning false lets the Handler's own handleMessage run as well; the plain Handler
            // built in the constructor does nothing there.
            return false;
        }
    }

    /**
     * Carries one finished request to the main thread; mErrorCode stays 0 unless decoding produced
     * no bitmap (-3) or the server answered 401 (-4).
     */
    class DownloadResult {
        public PooledByteBuffer mByteBuffer;

        public SparseArray<BitmapDrawable> mBitmapDrawables;

        public String mImageUrl;

        public int mErrorCode;

        public String mErrorDescription;
    }

    /**
     * Turns memory cache events into listener calls; each method forwards with a fixed event
     * number and a null view.
     */
    class MemoryStateReporter implements ImageMemoryStateListener {

        @Override
        public void onMemoryOverflow(long maxSize, long currentSize) {
            // reportStates also prunes and flushes views, even when no activity is reported and
            // listeners are not called.
            String[] array = reportStates();
            if (array != null && array.length > 0) {
                notifyMemoryOverflow(maxSize, currentSize, array);
            }
        }

        @Override
        public void onAllocateBitmap(String url, long size) {
            notifyBitmapEvent(4, url, size);
        }

        @Override
        public void onReleaseBitmap(String url, long size) {
            notifyBitmapEvent(5, url, size);
        }

        @Override
        public void onImageBytesFilled(String url, long size) {
            notifyBitmapEvent(6, url, size);
        }

        @Override
        public void onImageBytesReleased(String url, long size) {
            notifyBitmapEvent(7, url, size);
        }

        private void notifyBitmapEvent(int event, String url, long size) {
            for (ImageEventListener listener : mEventListeners) {
                if (listener != null) {
                    listener.onImageProcessListener(event, null, url, size);
                }
            }
        }

        private void notifyMemoryOverflow(long maxSize, long currentSize, String[] activitys) {
            for (ImageEventListener listener : mEventListeners) {
                if (listener != null) {
                    listener.onMemoryOverflow(maxSize, currentSize, activitys);
                }
            }
        }
    }

    /**
     * Throttles requests of a list while it scrolls: the list's request group is paused on scroll
     * and resumed 100 ms after scroll events stop passing the 50 ms gate.
     */
    class ListStateListener extends ScrollListenerHooker.OnScrollHookListener {

        /**
         * mTimestamp starts at 0, so the first scroll event always passes the gate; name is shared
         * with the runnable, which resumes whichever list last paused.
         */
        private long mTimestamp = 0;

        private String name = null;

        private Runnable runnable = new Runnable() {

            @Override
            public void run() {
                Request request = (Request) Doraemon.getArtifact("REQUEST");
                request.addReqest2Group(name);
                request.resumeGroupRequest();
            }
        };

        ListStateListener() {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            long current = System.currentTimeMillis();
            // Example: events at 0, 30 and 60 ms pause the group at 0 and 60 only, and each pause
            // moves the resume to 100 ms later, here to 160 ms.
            if (current - mTimestamp > 50) {
                name = listView2String(view);
                Request request = (Request) Doraemon.getArtifact("REQUEST");
                request.addReqest2Group(name);
                request.pauseGroupRequset();

                mMainHandler.removeCallbacks(runnable);
                mTimestamp = current;
                mMainHandler.postDelayed(runnable, 100);
            }

            // The parent hook is still called for every event, throttled or not.
            super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            super.onScrollStateChanged(view, scrollState);
        }
    }

    /**
     * Starts a network request for the URL unless a pre-download or a view already waits on it.
     * The request has no display-mode list and no group, so onRequestFinsh only stores bytes, and
     * a view asking for the URL later adopts it.
     */
    @Override
    public void preDownloadImage(String url, boolean isHugePic, Map<String, String> headers) {
        if (TextUtils.isEmpty(url)) {
            DoraemonLog.e(TAG, "preDownloadImage: url should not be null !");
        } else {
            CommonUtils.throwExceptionNotMainThread();

            if (mPreDownloadingRequests.get(url) == null) {
                List<View> mDownloadings = mDownloadingPool.get(url);
                if (mDownloadings == null) {
                    Request imageRequest = (Request) Doraemon.getArtifact("REQUEST");
                    mPreDownloadingRequests.put(url, imageRequest);

                    imageRequest.setCacheKey(url).setCacheClient(mImageFileCache).setRequestUrl(url)
                            .setPriority(Priority.LOW)
                            .setResponseReceiver(mResponseReceiver);
                    if (isHugePic) {
                        imageRequest.markHugeDownload();
                    }
                    if (headers != null) {
                        imageRequest.setRequestParams(headers);
                    }
                    imageRequest.start();
                }
            }
        }
    }

    @Override
    public void cancelPreDownloadImage(String url, boolean mayInterruptIfRunning) {
        // An empty URL is ignored silently; only pre-download requests are cancelled here, not
        // requests views wait on.
        if (!TextUtils.isEmpty(url)) {
            CommonUtils.throwExceptionNotMainThread();

            Request request = mPreDownloadingRequests.get(url);
            if (request != null) {
                request.cancel(mayInterruptIfRunning);
                mPreDownloadingRequests.remove(url);
            }
        }
    }

    /**
     * Overloads fill in display mode 0 and take the byte length from the array when no size is
     * given.
     */
    @Override
    public void fillImage2Cache(Bitmap bitmap, byte[] image, String url) {
        fillImage2Cache(bitmap, image, url, 0);
    }

    @Override
    public void fillImage2Cache(final Bitmap bitmap, final byte[] image, final int size, final String url) {
        fillImage2Cache(bitmap, image, size, url, 0);
    }

    @Override
    public void fillImage2Cache(final Bitmap bitmap, final byte[] image, final String url, final int displayMode) {
        fillImage2Cache(bitmap, image, image.length, url, displayMode);
    }

    @Override
    public void fillImage2Cache(final Bitmap bitmap, final byte[] image, final int size, final String url, final int displayMode) {
        // Writes the bytes to the file cache on the calling thread, then on the main thread stores
        // a copy of the bitmap for the mode if none is cached, and keeps the returned bytes in
        // memory when 0 < size < 512000. An empty URL does nothing.
        if (!TextUtils.isEmpty(url)) {
            CommonUtils.throwExceptionIfInMainThread();

            final byte[] cacheBytes = mImageFileCache.fillCache(null, image, size, url);
            mMainHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (bitmap != null && !mMemoryCache.hasBitmap(url, displayMode)) {
                        Bitmap.Config config = bitmap.getConfig();
                        if (config == null) {
                            // A bitmap with no config is copied as ARGB_8888 on Lollipop and later
                            // and as RGB_565 before; the copy is immutable.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                config = Bitmap.Config.ARGB_8888;
                            } else {
                                config = Bitmap.Config.RGB_565;
                            }
                        }
                        mMemoryCache.remandBitmap(url, displayMode,
                                new BitmapDrawable(mRes, bitmap.copy(config, false)));
                    }
                    if (cacheBytes != null && size > 0 && size < LEVEL2_MEMORY_IMAGE_MAX_SIZE) {
                        PooledByteBuffer pooledByteBuffer = PoolFactory.getInstance().getPooledByteBufferFactory()
                                .newByteBuffer(cacheBytes);
                        mMemoryCache.fillBytes2Cache(url, pooledByteBuffer, 0);
                    }
                }
            });
        }
    }

    @Override
    public void fillImage2Cache(final String url, final String localUrl) {
        // Only a localUrl starting with "file" or "/" is accepted; the file is filed under url,
        // the bitmap cached for localUrl is cloned to url in mode 0, and the returned bytes are
        // kept in memory when non-empty and under 512000.
        if (!TextUtils.isEmpty(localUrl) && (localUrl.startsWith("file") || localUrl.startsWith("/"))) {
            CommonUtils.throwExceptionIfInMainThread();

            final byte[] cacheBytes = mImageFileCache.fillCache(localUrl, null, 0, url);
            mMainHandler.post(new Runnable() {

                @Override
                public void run() {
                    mMemoryCache.cloneBitmap(url, localUrl, 0);
                    if (cacheBytes != null && cacheBytes.length > 0 && cacheBytes.length < LEVEL2_MEMORY_IMAGE_MAX_SIZE) {
                        PooledByteBuffer pooledByteBuffer = PoolFactory.getInstance().getPooledByteBufferFactory()
                                .newByteBuffer(cacheBytes);
                        mMemoryCache.fillBytes2Cache(url, pooledByteBuffer, 0);
                    }
                }
            });
        }
    }

    @Override
    public void cloneBitmpaInCache(String newUrl, String oldUrl) {
        // Both URLs must be non-empty; the two-argument form clones mode 0.
        if (!TextUtils.isEmpty(newUrl) && !TextUtils.isEmpty(oldUrl)) {
            CommonUtils.throwExceptionNotMainThread();
            mMemoryCache.cloneBitmap(newUrl, oldUrl, 0);
        }
    }

    @Override
    public void cloneBitmpaInCache(String newUrl, String oldUrl, int displayMode) {
        if (!TextUtils.isEmpty(newUrl) && !TextUtils.isEmpty(oldUrl)) {
            CommonUtils.throwExceptionNotMainThread();
            mMemoryCache.cloneBitmap(newUrl, oldUrl, displayMode);
        }
    }

    @Override
    public void clearMemoryCache(long maxSize2Keep) {
        // One overload passes a byte amount and the other a float scale to forceGC.
        CommonUtils.throwExceptionNotMainThread();

        mMemoryCache.forceGC(maxSize2Keep);
    }

    @Override
    public void clearMemoryCache(float maxScale) {
        CommonUtils.throwExceptionNotMainThread();

        mMemoryCache.forceGC(maxScale);
    }

    @Override
    public boolean clearDiskCache() {
        // Clears only the IMAGECACHE artifact; memory caches are untouched.
        Cache cache = (Cache) Doraemon.getArtifact("IMAGECACHE");
        return cache.clear();
    }

    @Override
    public ImageMemoryStatus dumpImageMemory() {
        // Indexes the cache's bitmap statuses by URL plus mode, e.g. "img" with mode 1 gives
        // "img1", then attaches each tracked view and its activity key to the status of its
        // background and its image; activities are added once per status.
        ImageMemoryStatus bitmapReferences = mMemoryCache.dumpMemoryInfo();
        Map<String, ImageMemoryStatus.BitmapStatus> bitmapStatusMap = new HashMap<String, ImageMemoryStatus.BitmapStatus>();
        for (ImageMemoryStatus.BitmapStatus bs : bitmapReferences.mBitmapStatus) {
            bitmapStatusMap.put(bs.mUrl + bs.mDisplayMode, bs);
        }

        Set<Map.Entry<String, List<View>>> activitys = mViewPool.entrySet();
        Iterator<Map.Entry<String, List<View>>> activitysIterator = activitys.iterator();
        Map.Entry<String, List<View>> activity;

        List<View> views;
        String activityName;
        while (activitysIterator.hasNext()) {
            activity = activitysIterator.next();
            views = activity.getValue();
            activityName = activity.getKey();

            for (View view : views) {
                String key = (String) view.getTag(TAG_BACKGROUND_KEY);
                Integer tmp = (Integer) view.getTag(TAG_DISPLAY_MODE_BKG);
                int displayMode = tmp == null ? 0 : tmp;
                if (key != null) {
                    ImageMemoryStatus.BitmapStatus bs = bitmapStatusMap.get(key + displayMode);
                    if (bs != null) {
                        if (bs.mViews == null) {
                            bs.mViews = new ArrayList<View>();
                        }
                        bs.mViews.add(view);

                        if (bs.mActivitys == null) {
                            bs.mActivitys = new ArrayList<String>();
                        }
                        if (!bs.mActivitys.contains(activityName)) {
                            bs.mActivitys.add(activityName);
                        }
                    }
                }

                key = (String) view.getTag(TAG_DRAWABLE_KEY);
                tmp = (Integer) view.getTag(TAG_DISPLAY_MODE_DWB);
                displayMode = tmp == null ? 0 : tmp;
                if (key != null) {
                    ImageMemoryStatus.BitmapStatus bs = bitmapStatusMap.get(key + displayMode);
                    if (bs != null) {
                        if (bs.mViews == null) {
                            bs.mViews = new ArrayList<View>();
                        }
                        bs.mViews.add(view);

                        if (bs.mActivitys == null) {
                            bs.mActivitys = new ArrayList<String>();
                        }
                        if (!bs.mActivitys.contains(activityName)) {
                            bs.mActivitys.add(activityName);
                        }
                    }
                }
            }
        }

        return bitmapReferences;
    }

    /**
     * These size getters delegate straight to the memory cache.
     */
    @Override
    public long getImageMemorySize() {
        return mMemoryCache.getMemorySize();
    }

    @Override
    public long getImageBitmapMemorySize() {
        return mMemoryCache.getBitmapMemorySize();
    }

    @Override
    public long getImageMaxMemSize() {
        return mMemoryCache.getMaxMemorySize();
    }

}
