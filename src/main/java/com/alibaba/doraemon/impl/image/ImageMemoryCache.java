/*
 * Keeps decoded images in memory in two levels: drawables indexed by url and display mode, and
 * encoded byte buffers indexed by url. Callers hire a drawable with hireBitmap, which raises a use
 * count and moves the entry to the tail of an LRU list, and give it back with remandBitmap, which
 * lowers the count or stores a new entry and evicts once the byte total passes its limit. Each
 * level keeps a map for lookup, a list ordered oldest first for eviction and a running byte total;
 * gc and gc2 walk those lists from the head. Limits come from the device memory class in the
 * constructor, and a low memory callback empties both levels of everything evictable.
 */
package com.alibaba.doraemon.impl.image;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.alibaba.doraemon.DoraemonLog;
import com.alibaba.doraemon.image.ImageMemoryStatus;
import com.alibaba.doraemon.image.memory.PooledByteBuffer;
import com.alibaba.doraemon.utils.ByteArrayPool;
import com.alibaba.doraemon.utils.IOUtils;
import com.alibaba.laiwang.photokit.nativecode.Bitmaps;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ImageMemoryCache {
    private static final String TAG = "ImageMemoryCache";
    /**
     * Compared with the number read by getMaxCpuFreq; values at or below it, including 0 when the
     * read fails, lower mPiexlThreshold.
     */
    private static final long CPU_HZ_THRESHOLD = 1500000l;
    /**
     * Cap on how many cleared BitmapReference objects the sPool free list keeps for reuse; any
     * beyond it are left to the garbage collector.
     */
    private static final int MAX_POOL_SIZE = 50;
    
    /**
     * First Level Cache: Bitmap Cache
     */
    private Map<String, SparseArray<BitmapReference>> mBitmapPool = new HashMap<String, SparseArray<BitmapReference>>();//Map数据结构提高访问效率:url->displaymode->BitmapReference
    /**
     * The head is the least recently used entry: new refs and hired refs are appended at the tail
     * and gc evicts from the head. A ref aliased by cloneBitmap still appears here once.
     */
    private List<BitmapReference> mBitmapArray = new LinkedList<BitmapReference>();//List数据结构提高遍历效率,用于执行LRU回收
    /**
     * Running byte total: added in remandBitmap, subtracted in hireBitmap's dead-entry path and in
     * gc; a cloned ref is charged once.
     */
    private long mMemeoryOccupy = 0;//第一级缓存占用情况
    /**
     * Static, so each constructor call overwrites the first-level limit for every instance.
     */
    public static long mMaxMemory = 10*1024*1024;//这里的默认值10M仅用于图片内存缓存,和加载图片占用的内存无关
    
    /**
     * Wraps one cached drawable with its use count, byte size and every url and displayMode alias
     * that points at it; instances are reused through the sPool free list linked by mNext.
     */
    @SuppressLint("NewApi")
    class BitmapReference {
        public BitmapDrawable mBitmapDrawable;
        /**
         * Number of hireBitmap calls not yet matched by remandBitmap; gc evicts a ref only when
         * this is 0.
         */
        public int mCount = 0;
        public long mMemorySize;
        public boolean mIsRecycled = false;
        /**
         * Every (url, displayMode) pair in mBitmapPool that maps to this ref; the first comes from
         * init, further ones from cloneBitmap.
         */
        public List<RefKey> mRefKeyList = new ArrayList<RefKey>();
        BitmapReference mNext;
        
        /**
         * Resets a new or pooled ref; clear() empties the alias list before a ref is pooled, so
         * after init it holds exactly this one key.
         */
        public BitmapReference init(String key, BitmapDrawable bitmapDrawable, int displayMode) {
            this.mNext = null;
            this.mCount = 0;
            this.mBitmapDrawable  = bitmapDrawable;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1){//API LEVEL = 12
                // getByteCount exists from API 12; earlier versions use rowBytes*height, e.g. 400
                // row bytes * 100 rows = 40000 bytes.
                this.mMemorySize = bitmapDrawable.getBitmap().getByteCount();
            }else{
                this.mMemorySize = bitmapDrawable.getBitmap().getRowBytes() * bitmapDrawable.getBitmap().getHeight();
            }
            this.mIsRecycled = false;
            RefKey refKey = new RefKey();
            refKey.mKey = key;
            refKey.mDisplayMode= displayMode;
            mRefKeyList.add(refKey);
            return this;
        }
        public void addKeyRef(String key, int displayMode) {
            // A cleared ref is refused with a warning and the alias is not recorded.
            if(mIsRecycled || mBitmapDrawable == null){
                Log.w(TAG, "BitmapReference addKeyRef key=" + key + " displayMode="
                                    + displayMode + " failed !!\n" + "BitmapReference mIsRecycled=" 
                                + mIsRecycled + " mBitmapDrawable=" + mBitmapDrawable);
                return;
            }
            RefKey refKey = new RefKey();
            refKey.mKey = key;
            refKey.mDisplayMode= displayMode;
            mRefKeyList.add(refKey);
        }
        /**
         * Undoes every alias in mBitmapPool, reports the release once under the first alias as
         * "key displayMode", marks the ref dead and recycles the bitmap. mMemorySize is zeroed at
         * the end, so callers subtract it from mMemeoryOccupy before calling, as gc and hireBitmap
         * do.
         */
        public void clear() {
            if(mRefKeyList.size() > 0){
                for(RefKey refKey : mRefKeyList){
                    SparseArray<BitmapReference> bitmapReferences = mBitmapPool
                            .get(refKey.mKey);
                    if (bitmapReferences != null) {
                        bitmapReferences.remove(refKey.mDisplayMode);
                        // A url left with no display modes is dropped from the map, so later
                        // lookups treat it as absent.
                        if (bitmapReferences.size() == 0) {
                            mBitmapPool.remove(refKey.mKey);
                        }
                    }   
                }
                RefKey refKey = mRefKeyList.get(0);
                mStateListener.onReleaseBitmap(refKey.mKey + " " + refKey.mDisplayMode, mMemorySize);
            }
            // Set even when there were no aliases, so anyone still holding this ref sees it as
            // dead in isBitmapAlive and hasBitmap.
            mIsRecycled = true;
            if (this.mBitmapDrawable != null && this.mBitmapDrawable.getBitmap() != null) {
                Bitmap bitmap = this.mBitmapDrawable.getBitmap();
                Bitmaps.recycle(bitmap);
            }
            this.mBitmapDrawable = null;
            mRefKeyList.clear();
            mMemorySize = 0;
            mNext = null;
        }
    }
    /**
     * One (url, displayMode) alias under which a BitmapReference is stored in mBitmapPool.
     */
    public static class RefKey{
        public String mKey;
        public int mDisplayMode;
    }
    /**
     * Head of a singly linked free list of cleared refs chained through mNext; sPoolSize counts
     * its length.
     */
    private BitmapReference sPool = null;
    private int sPoolSize = 0;
    
    /*
     * Get a BitmapDrawable from cache
     * @param key the cache index of the bitmap
     * @param displayMode the displaymode of the bitmap
     */
    public BitmapDrawable hireBitmap(String key, int displayMode){
        // Returns null on a miss or a dead entry. Each non-null result raises mCount and needs a
        // matching remandBitmap with the same key and displayMode, or gc will never evict that
        // bitmap.
        BitmapDrawable bitmapDrawable = null;
        SparseArray<BitmapReference> bitmapReferences = mBitmapPool.get(key);
        /*If had a bitmapRefenrence*/
        if (bitmapReferences != null) {
            BitmapReference bitmapRef = bitmapReferences.get(displayMode);
            /*the bitmap is valid*/
            if (bitmapRef != null && isBitmapAlive(bitmapRef)) {
                bitmapRef.mCount++;
                /*increase the count of bitmap reference*/
                if(mBitmapArray.remove(bitmapRef)) {
                    /*move to the tail as most recently used*/
                    mBitmapArray.add(bitmapRef);
                }
                bitmapDrawable = bitmapRef.mBitmapDrawable;
            }/*The bitmap is Death*/
            else if (bitmapRef != null) {
                /*delete the items pointing this dead bitmap*/
                bitmapReferences.remove(displayMode);
                // Drops the entry, its aliases and its counted memory; the bitmap is already recycled.
                if (mBitmapArray.remove(bitmapRef)) {
                    mMemeoryOccupy -= bitmapRef.mMemorySize;
                    // Nulling the drawable first makes clear() skip Bitmaps.recycle for this
                    // already dead bitmap.
                    bitmapRef.mBitmapDrawable = null;
                    bitmapRef.clear();
                }
            }
        }
        return bitmapDrawable;
    }

    /*
     * Check the bitmap is alive.
     * @param bitmapRef
     */
    private boolean isBitmapAlive(BitmapReference bitmapRef) {
        // Both the ref's own flag and Bitmap.isRecycled are checked, so a bitmap recycled outside
        // this cache also counts as dead.
        boolean retValue = bitmapRef != null && !bitmapRef.mIsRecycled 
                                                && bitmapRef.mBitmapDrawable != null;
        if(retValue){
            Bitmap bitmap = bitmapRef.mBitmapDrawable.getBitmap();
            retValue = bitmap != null && !bitmap.isRecycled();
        }
        return retValue;
    }
    
    /**
     * Makes newUrl an alias of the ref cached for oldUrl under the same displayMode, so both keys
     * share one ref, one mCount and one memory charge, and evicting it removes both. An existing
     * entry for newUrl is kept, and nothing happens when oldUrl has no live entry.
     */
    public void cloneBitmap(String newUrl, String oldUrl, int displayMode) {
        /*oldUrl or newUrl has been invalid*/
        if (TextUtils.isEmpty(newUrl) || TextUtils.isEmpty(oldUrl)) {
            return;
        }
        SparseArray<BitmapReference> mSparseArray = mBitmapPool.get(newUrl);
        if(mSparseArray != null){
            BitmapReference bitmapReference = mSparseArray.get(displayMode);
            if(bitmapReference != null){
                DoraemonLog.d(TAG,"cloneBitmap  newUrl="+newUrl+" is existed!!");
                return;
            }
        }
        SparseArray<BitmapReference> bitmapDrawables = mBitmapPool.get(oldUrl);
        /*oldUrl valid*/
        if(bitmapDrawables != null && bitmapDrawables.size() > 0) {
            try {
                BitmapReference bitmapRef = bitmapDrawables.get(displayMode);
                if (bitmapRef != null && !bitmapRef.mIsRecycled
                        && bitmapRef.mBitmapDrawable != null) {
                    SparseArray<BitmapReference> newBitmapDrawables = mBitmapPool
                            .get(newUrl);
                    if (newBitmapDrawables == null) {
                        newBitmapDrawables = new SparseArray<BitmapReference>();
                        mBitmapPool.put(newUrl, newBitmapDrawables);
                    }
                    // The alias is recorded on the ref before it is stored, so clear() can later
                    // remove this newUrl entry as well.
                    bitmapRef.addKeyRef(newUrl, displayMode);
                    newBitmapDrawables.put(displayMode, bitmapRef);
                }
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }else{
            DoraemonLog.d(TAG,"cloneBitmap  oldUrl="+oldUrl+" has not bitmapDrawable!!");
        }
    }
    
    /*
     * getBitmapBytes Get the bitmap memory from the bitmaps bytes(second level cache)
     */
    public ImageBytes getBitmapBytes(String key){
        // Lookup only; it does not move the entry in mImageBytesArray, so second-level eviction
        // follows insertion order.
        return mBitmapBytesPool.get(key);
    }
    

    /*
     * remandBitmap restore a bitmap in cache
     * @param key the key of a bitmap for index
     * @param displayMode the displayMode of a bitmap
     * @param bitmapDrawable the bitmapdrawable to cache
     */
    public void remandBitmap(String key, int displayMode, BitmapDrawable bitmapDrawable){
        // Two cases: giving back a hired drawable, where a ref exists and its mCount is lowered,
        // and caching a new drawable, where its size is charged and eviction runs if the total
        // exceeds mMaxMemory. On the first path the passed drawable is ignored.
        SparseArray<BitmapReference> bitmapReferences = mBitmapPool.get(key);
        /*Allocate a BitmapReference*/ 
        if(bitmapReferences == null){
            bitmapReferences = new SparseArray<BitmapReference>();
            mBitmapPool.put(key, bitmapReferences);
        }
        
        BitmapReference bitmapRef = bitmapReferences.get(displayMode);
        
        /*the bitmap is already cached*/
        if (bitmapRef != null) { 
            // On a live ref whose mCount is already 0 the call changes nothing, so the count never
            // goes negative.
            if (!bitmapRef.mIsRecycled && bitmapRef.mCount > 0) {
                /*release item pointing this bitmap*/
                bitmapRef.mCount--;
                /*call back client to stop animation*/
                if(bitmapRef.mCount == 0 && bitmapRef.mBitmapDrawable instanceof Animatable){
                    ((Animatable)bitmapRef.mBitmapDrawable).stop();
                }
            /*the bitmap is already recyled*/
            } else if (bitmapRef.mIsRecycled) {
                /*delete the items pointing this dead bitmap*/
                bitmapReferences.remove(displayMode);
                mBitmapArray.remove(bitmapRef);
            }
        } else {
            /*refuse a recycled bitmap*/
            Bitmap bitmap = bitmapDrawable.getBitmap();
            if (bitmap == null || bitmap.isRecycled()) {
                DoraemonLog.w("ImageMagician", "add a recycled bitmap" + key);
                return;
            }
            // New refs start with mCount 0, so gc may evict them once they age to the head of the
            // list.
            bitmapRef = obtainBitmapRef(key, bitmapDrawable, displayMode);
            mMemeoryOccupy += bitmapRef.mMemorySize;//save the memory occupy by bitmapref
            
            /*Over threshold garbage collection*/
            if (mMemeoryOccupy > mMaxMemory) {
                // gc runs before the new ref is appended to mBitmapArray, so this pass cannot
                // evict it; gc2 also trims the second level to its own limit in the same step.
                gc(mMaxMemory);
                gc2(mMaxMemory2);
            }
            mStateListener.onAllocateBitmap(key + " " + displayMode, bitmapRef.mMemorySize);
            // Put again because gc above may have removed this key from mBitmapPool, if evicting a
            // ref with the same key and another display mode left the array empty.
            mBitmapPool.put(key, bitmapReferences);
            bitmapReferences.put(displayMode, bitmapRef);
            mBitmapArray.add(bitmapRef);
        }
    }
    
    /**
     * Second-level entry: a pooled encoded buffer with its url and the caller's pixel count; gc2
     * closes the buffer when it evicts the entry.
     */
    public static class ImageBytes {
        public String mUrl;
        public long mPiexls;
        PooledByteBuffer mByteBuffer;
    }
    
    /**
     * 800*800 = 640000 pixels by default, or 300*300 = 90000 when the constructor's CPU reading is
     * at or below CPU_HZ_THRESHOLD.
     */
    private long mPiexlThreshold = 800 * 800;//Above threshold the image bytes will not cached in bytes cache
    
    private Map<String, ImageBytes> mBitmapBytesPool = new HashMap<String, ImageBytes>();//Second Level Cache: Bitmap Byte Cache
    private List<ImageBytes> mImageBytesArray = new LinkedList<ImageBytes>();//List数据结构提高遍历效率,用于执行LRU回收
    private long mMemeoryOccupy2 = 0;//第二级缓存占用情况
    /**
     * Static second-level byte limit, also overwritten by each constructor call.
     */
    public static long mMaxMemory2 = 5*1024*1024;
    
    /*
     * Cache the Bitmap Bytes at the second level cache
     * @param url the key of the bitmap for index 
     * @param imageBytes the bytes of the bitmap to cache
     * @param piexlsSize the total size of the bitmap
     */
    public void fillBytes2Cache(String url, PooledByteBuffer imageBytes, long piexlsSize){
        //parameters check
        if(TextUtils.isEmpty(url) || imageBytes == null){
            return;
        }
        //the image bytes has already been cached
        if(mBitmapBytesPool.containsKey(url)){
            return ;
        }
        
        // The cache does not close buffers it declines on any of the early returns; only buffers
        // stored here are later closed, by gc2.
        ImageBytes tmpImageBytes = new ImageBytes();
        tmpImageBytes.mUrl = url;
        tmpImageBytes.mByteBuffer = imageBytes;
        tmpImageBytes.mPiexls = piexlsSize;
        //this bytes buffer piexls no cache
        if(tmpImageBytes.mPiexls >= mPiexlThreshold ){
            return ;
        }
        mBitmapBytesPool.put(url, tmpImageBytes);//cache the byte buffer
        mImageBytesArray.add(tmpImageBytes);//LRU
        // Charged by buffer size, not by pixel count.
        mMemeoryOccupy2 += tmpImageBytes.mByteBuffer.size();//counting the memory of this buffer
        //over the second threshold and try to gc
        if(mMemeoryOccupy2 > mMaxMemory2){
            // The new entry sits at the tail, so older buffers go first, but gc2 still removes it
            // if the total is at or above the limit after all older ones are gone.
            gc2(mMaxMemory2);
        }
        mStateListener.onImageBytesFilled(url, imageBytes.size());
    }
    
    /*
     * check if the bitmap has cached yet
     * @param key the index key of a bitmap
     * @param displayMode the displayMode of a bitmap
     */
    public boolean hasBitmap(String key, int displayMode) {
        // Unlike hireBitmap this tests only mIsRecycled, not the Bitmap itself, and leaves mCount
        // unchanged; a ref found dead is unlinked from this key and from the LRU list.
        boolean result = false;
        SparseArray<BitmapReference> bitmapReferences = mBitmapPool.get(key);
        if (bitmapReferences != null) {
            BitmapReference bitmapReference = bitmapReferences.get(displayMode);
            result = bitmapReference != null && !bitmapReference.mIsRecycled;
            if(bitmapReference != null && !result){
               bitmapReferences.remove(displayMode);//delete the items pointing this dead bitmap
               mBitmapArray.remove(bitmapReference);
            }
        }
        return result;
    }
    
    /*
     * check if bytes buffer has cached
     * @param key the index key of a bitmap bytes
     */
    public boolean hasBitmapBytes(String key) {
        // gc2 removes the map entry in the same step that closes its buffer, so a found entry has
        // not been closed by this cache.
        ImageBytes tmpImageBytes = mBitmapBytesPool.get(key);
        return tmpImageBytes != null;
    }

    /**
     * Not set by the constructor; clear(), remandBitmap, fillBytes2Cache and gc2 call it without a
     * null check, so setStateListener has to be called before them.
     */
    private ImageMemoryStateListener mStateListener;

    public ImageMemoryCache(Context context) {
        // Registering on the application context ties the low memory callback to the process
        // rather than to the caller's context.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){//API level = 14
            context.getApplicationContext()
                    .registerComponentCallbacks(new LowMemoryListener());
        }
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if(activityManager != null){
            int memoryClass = activityManager.getMemoryClass();//get heap memory size in M
            if(memoryClass != 0){
               // memoryClass is in megabytes, so *1024*256 is a quarter of the heap and *1024*128
               // an eighth; e.g. 64 gives 16 MB and 8 MB, and the clamp below cuts the second to 5
               // MB.
               mMaxMemory = memoryClass * 1024 * 256;
               mMaxMemory2 = memoryClass * 1024 * 128;
            }

            //clamp mMaxMemory and mMaxMemory2 into their ranges
            mMaxMemory = mMaxMemory > 20*1024*1024 ? 20*1024*1024 : mMaxMemory;
            mMaxMemory = mMaxMemory < 4*1024*1024 ? 4*1024*1024 : mMaxMemory;
            mMaxMemory2 = mMaxMemory2 > 5*1024*1024 ? 5*1024*1024 : mMaxMemory2;
            mMaxMemory2 = mMaxMemory2 < 2*1024*1024 ? 2*1024*1024 : mMaxMemory2;
            
            long cpuHz = 0;
            String dateStr = getMaxCpuFreq();
            if(!TextUtils.isEmpty(dateStr)){
                cpuHz = Long.parseLong(dateStr);
            }
            DoraemonLog.d(TAG,"cpu HZ =>>>>>" + cpuHz);
            // An unreadable frequency leaves cpuHz at 0, which also selects the lower threshold.
            if(cpuHz <= CPU_HZ_THRESHOLD){//set byte cache piexls threshold lower
               mPiexlThreshold = 300*300 ;
            }
        }
    }
    
    /**
     * Only onLowMemory acts: gc(0) evicts every bitmap whose mCount is 0 and gc2(0) drops every
     * cached buffer, since neither total can fall below zero.
     */
    class LowMemoryListener implements ComponentCallbacks {

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
        }

        @Override
        public void onLowMemory() {
            gc(0);
            gc2(0);
        }
        
    }

    /**
     * 强制GC
     * @param rate 总内存回收至maxMem的倍数
     */
    public void forceGC(float rate) {
        // Target is second-level use plus the first-level limit, scaled by rate when positive; the
        // excess is taken from the first level first. E.g. use 12 MB and 4 MB, limit 10 MB, rate
        // 0.5: target (4+10)*0.5 = 7 MB, excess 16-7 = 9 MB, so gc aims for 12-9 = 3 MB.
        long maxMem = mMemeoryOccupy2 + mMaxMemory;
        if (rate > 0) {
            maxMem = (long) (maxMem * rate);
        }
        long memory = mMemeoryOccupy + mMemeoryOccupy2 - maxMem;
        if(memory >= 0){
            // gc evicts only idle bitmaps and clamps its target to mMaxMemory, so the excess is
            // measured again before the second level is touched.
            gc(mMemeoryOccupy - memory > 0 ? mMemeoryOccupy - memory : 0);
            memory = mMemeoryOccupy + mMemeoryOccupy2 - maxMem;
            if(memory >= 0){
                gc2(mMemeoryOccupy2 - memory > 0 ? mMemeoryOccupy2 - memory : 0);
            }
        }
    }
    
    /**
     * 强制GC
     * @param maxMem 总内存回收至maxMem
     */
    public void forceGC(long maxMem) {
        // An int argument binds to this overload, as int widens more specifically to long than to
        // float. A negative maxMem selects the target mMemeoryOccupy2 + mMaxMemory, making the
        // excess just the first level's overshoot of its limit.
        if (maxMem < 0){
            maxMem = mMemeoryOccupy2 + mMaxMemory;
        }
        long memory = mMemeoryOccupy + mMemeoryOccupy2 - maxMem;
        if(memory >= 0){
            gc(mMemeoryOccupy - memory > 0 ? mMemeoryOccupy - memory : 0);
            memory = mMemeoryOccupy + mMemeoryOccupy2 - maxMem;
            if(memory >= 0){
                gc2(mMemeoryOccupy2 - memory > 0 ? mMemeoryOccupy2 - memory : 0);
            }
        }
    }
    
    public ImageMemoryStatus dumpMemoryInfo() {
        ImageMemoryStatus imageMemoryStatus = new ImageMemoryStatus();
        //first level cache info
        imageMemoryStatus.mBitmapStatus = new ArrayList<ImageMemoryStatus.BitmapStatus>();
        // Bitmaps are listed once per alias, each with the full size, while mBitmapsSize adds each
        // ref once; e.g. a 40000 byte bitmap cloned to a second url gives two entries of 40000 and
        // a total of 40000.
        for (BitmapReference br : mBitmapArray) {
            if (br.mRefKeyList.size() > 0) {
                for (RefKey refKey : br.mRefKeyList) {
                    ImageMemoryStatus.BitmapStatus bs = new ImageMemoryStatus.BitmapStatus();
                    bs.mUrl = refKey.mKey;
                    bs.mDisplayMode = refKey.mDisplayMode;
                    bs.mSize = br.mMemorySize;
                    imageMemoryStatus.mBitmapStatus.add(bs);
                }
            }
            imageMemoryStatus.mBitmapsSize += br.mMemorySize;
        }
        //second level cache info
        imageMemoryStatus.mImageBytesStatus = new ArrayList<ImageMemoryStatus.ImageBytesStatus>();
        for(ImageBytes ib : mImageBytesArray) {
            ImageMemoryStatus.ImageBytesStatus bstatus = new ImageMemoryStatus.ImageBytesStatus();
            bstatus.mSize = ib.mByteBuffer.size();
            bstatus.mUrl = ib.mUrl;
            imageMemoryStatus.mImageBytesSize += bstatus.mSize;
            imageMemoryStatus.mImageBytesStatus.add(bstatus);
        }
        
        return imageMemoryStatus;
    }
    
    public long getBitmapMemorySize(){
        return mMemeoryOccupy;
    }
    
    public long getMemorySize(){
        // Sum of both running totals; getMaxMemorySize adds the two static limits for comparison.
        return mMemeoryOccupy + mMemeoryOccupy2;
    }
    
    public long getMaxMemorySize(){
        return mMaxMemory + mMaxMemory2;
    }
    
    /**
     * Evicts from the head of mBitmapArray until the total drops below maxMem, clamped to
     * 0..mMaxMemory; refs with mCount above 0 are skipped, so the loop can end still over the
     * limit, which is then reported as an overflow.
     */
    private void gc(long maxMem) {
        if(maxMem < 0) maxMem = 0;
        if(maxMem > mMaxMemory) maxMem = mMaxMemory;
        for(Iterator<BitmapReference> it = mBitmapArray.iterator(); it.hasNext(); ){
            BitmapReference bitmapRef = it.next();
            // The test is strict, so eviction goes on while the total equals the target; e.g. a 3
            // MB target with exactly 3 MB used evicts one more idle ref.
            if(mMemeoryOccupy < maxMem){
                break;
            }else{
                //the ref count of bitmap is equal to 0
                if (bitmapRef.mCount == 0) {
                    mMemeoryOccupy -= bitmapRef.mMemorySize;
                    it.remove();
                    // clear() drops every url and displayMode alias from mBitmapPool, including
                    // aliases added by cloneBitmap, then hands the bitmap to Bitmaps.recycle.
                    bitmapRef.clear();
                    // The cleared ref goes to the free list for reuse by obtainBitmapRef.
                    recycleBitmapRef(bitmapRef);
                }
            }
        }
        if(mStateListener != null && mMemeoryOccupy > mMaxMemory){
            mStateListener.onMemoryOverflow(mMaxMemory, mMemeoryOccupy);
        }
    }
    
    /**
     * Same head-first walk as gc for the second level, but with no use counts, so every entry from
     * the head is evicted until the total is below maxMem2.
     */
    private void gc2(long maxMem2){
        if(maxMem2 < 0) maxMem2 = 0;
        if(maxMem2 > mMaxMemory2) maxMem2 = mMaxMemory2;
        for(Iterator<ImageBytes> it = mImageBytesArray.iterator(); it.hasNext(); ){
            ImageBytes imageBytes = it.next();
            if(mMemeoryOccupy2 < maxMem2){
                //less than Second Level Cache Max,Exit
                break;
            }else{
                //gc the image bytes
                mMemeoryOccupy2 -= imageBytes.mByteBuffer.size();
                it.remove();
                mBitmapBytesPool.remove(imageBytes.mUrl);
                //bytes release listener
                mStateListener.onImageBytesReleased(imageBytes.mUrl, imageBytes.mByteBuffer.size());
                //release the buffer pool
                imageBytes.mPiexls = 0;
                // The size was already read for the total and the listener; a buffer already
                // closed elsewhere is not closed again.
                if(!imageBytes.mByteBuffer.isClosed()){
                    imageBytes.mByteBuffer.close();
                }
                imageBytes.mByteBuffer = null;
                imageBytes.mUrl = null;
            }
        }
    }

    public void setStateListener(ImageMemoryStateListener listener) {
        this.mStateListener = listener;
    }
    
    /**
     * Pops the head of the free list when there is one, otherwise allocates; either way init
     * resets the ref for the new bitmap.
     */
    private BitmapReference obtainBitmapRef(String key,  BitmapDrawable bitmapDrawable, int displayMode){
        BitmapReference bitmapRef;
        if(sPool != null){
            bitmapRef = sPool;
            sPool = sPool.mNext;
            bitmapRef.init(key, bitmapDrawable, displayMode);
            sPoolSize--;
        }else{
            BitmapReference bitmapReference = new BitmapReference();
            bitmapRef = bitmapReference.init(key, bitmapDrawable, displayMode);
        }
        return bitmapRef;
    }
    
    /**
     * Pushes onto the free list only while it holds fewer than MAX_POOL_SIZE refs; with 50 pooled,
     * a further cleared ref is dropped.
     */
    private void recycleBitmapRef(BitmapReference bitmapRef){
        if(sPoolSize < MAX_POOL_SIZE){
            bitmapRef.mNext = sPool;
            sPool = bitmapRef;
            ++sPoolSize;
        }
    }
    
    /**
     * Reads the first CPU's maximum frequency from the Linux cpufreq sysfs file and returns the
     * text before the first newline, or an empty string when reading fails; the constructor parses
     * the result with Long.parseLong.
     */
    private String getMaxCpuFreq() {
        String result = "";
        FileInputStream is = null;
        byte[] re = null;
        try {
            is = new FileInputStream(
                    "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
            StringBuilder sbuffer = new StringBuilder();
            // The 24-byte buffer is borrowed from ByteArrayPool and returned in finally whether or
            // not the read succeeds.
            re = ByteArrayPool.getBuf(24);
            while (is.read(re) != -1) {
                sbuffer.append(new String(re));
            }
            is.close();
            result = sbuffer.toString();
            int index = result.indexOf('\n');
            if (index == -1) {
                index = result.length();
            }
            result = result.substring(0, index);
        } catch (IOException ex) {
            ex.printStackTrace();
            result = "";
        } finally{
            if(re != null){
                ByteArrayPool.returnBuf(re);
            }
            // Also runs on the exception path, where the close inside the try was not reached.
            IOUtils.close(is);
        }
        return result;
    }
}
