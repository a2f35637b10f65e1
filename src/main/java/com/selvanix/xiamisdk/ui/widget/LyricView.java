/*
 * A TextView that draws timed lyrics as a list of Sentence objects, highlights the one for the
 * current play time and scrolls it smoothly toward the vertical centre. setLyric(Song) or
 * resetLyric(Song) clears the view, posts a delayed "searching" placeholder, then either reads a
 * cached .lrc file or starts a DownloadLrcTask whose result is cached and passed to
 * onLyricStringLoaded. That method drops results for a song that is no longer current, otherwise
 * setLyric(String) parses the text into sorted sentences with back-to-back time ranges. The player
 * then calls update(time), which moves mIndex and starts mScroller, and computeScroll applies the
 * scroll frame by frame. Placeholder states replace the list with a title line and a message line,
 * both spanning 0 to Integer.MAX_VALUE.
 */
package com.selvanix.xiamisdk.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.Gravity;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Scroller;
import android.widget.TextView;

import com.selvanix.xiamisdk.data.Sentence;
import com.selvanix.xiamisdk.data.Song;
import com.selvanix.xiamisdk.exception.ExternalStorageException;
import com.selvanix.xiamisdk.util.CommonUtil;
import com.selvanix.xiamisdk.util.FileUtil;
import com.selvanix.xiamisdk.util.HttpUtil;
import com.selvanix.xiamisdk.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LyricView extends TextView {

	/**
	 * Called from setNoLyric each time the no-lyric placeholder is shown; setLyricNoSearched does
	 * not call it.
	 */
	public static interface OnLoadLyricListner {
		 void onNoLyric();
	}
	
	public static final String LOADING = "正在加载歌词...";
	public static final String NO_LYRIC = "没有找到对应的歌词";
	public static final String SEARCHING = "正在搜索歌词...";
	public static final String UNLOAD = "未加载歌曲";
	
	private OnLoadLyricListner mListner;
	
	/**
	 * Song whose lyric is awaited; async results for any other id are shown as no lyric. It is -1
	 * after resetLyric(null).
	 */
	private long mSongId; 
	private Context mContext;
	private Paint mPaint,mCurrPaint;
	private List<Sentence> mList;
	private Scroller mScroller;
	
	/**
	 * Index into mList of the highlighted sentence; update only ever moves it forward.
	 */
	private int mIndex =0 ;
	/**
	 * Vertical advance in pixels per wrapped line, recomputed in reloadTextSize as twice the width
	 * of "M".
	 */
	private float mLineHeight = 25;
	
	private String mTitle = UNLOAD;
	private Align mAlign = Align.LEFT;
	
	/**
	 * While true, onDraw highlights nothing and update returns at once.
	 */
	private boolean mNoLyric = true;
	private boolean mIsMeasured = false;
	
	private Handler mHandler = new Handler();

	private DownloadLrcTask lrcTask;

	/**
	 * Posted 500 ms after a lyric request and removed when the lyric resolves sooner, so this
	 * placeholder only shows for slow loads.
	 */
	private Runnable mShowSearching = new Runnable() {
		
		@Override
		public void run() {
			
			mList.clear();
			mList.add(new Sentence(getWidth(), mCurrPaint, mTitle,0L,Integer.MAX_VALUE));
			mList.add(new Sentence(getWidth(), mCurrPaint, SEARCHING,0L,Integer.MAX_VALUE));
			invalidate();
		}
	};
	
	public void setOnLoadLyricListener(OnLoadLyricListner listener){
		mListner = listener;
	}
	
	public LyricView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	public LyricView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LyricView(Context context) {
		super(context);
		init();
	}
	
	protected void init(){
		
		mContext = getContext();
		mScroller = new Scroller(mContext,new AccelerateDecelerateInterpolator());
		setFocusable(true);
		mList = new ArrayList<Sentence>();
		
		// getGravity returns combined flags and only exact LEFT, RIGHT or CENTER values match
		// here, so e.g. TOP|LEFT falls to the default LEFT.
		switch(getGravity()){
			case Gravity.LEFT: setAlign(Align.LEFT);
							   break;
			case Gravity.RIGHT:  setAlign(Align.RIGHT);
							   break;
			case Gravity.CENTER: setAlign(Align.CENTER);
								break;
			default:  setAlign(Align.LEFT);
		}
		
		loadPaint();
		// getWidth() is still 0 here; onSizeChanged re-splits the sentences against the real width
		// on first layout.
		mList.add(new Sentence(getWidth(), mCurrPaint, UNLOAD,0L,Integer.MAX_VALUE));
	}
	
	/**
	 * mPaint draws ordinary lines and mCurrPaint the highlighted one; both get the same alignment
	 * and text size so the drawing x from getDrawX fits either.
	 */
	void loadPaint(){
		
		Align align = mAlign;
		
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setTypeface(Typeface.SERIF);
		mPaint.setColor(Color.WHITE);
		mPaint.setTextAlign(align);
		mPaint.setSubpixelText(true);
		
		mCurrPaint = new Paint();
		mCurrPaint.setAntiAlias(true);
		mCurrPaint.setTypeface(Typeface.DEFAULT_BOLD);
		mCurrPaint.setColor(0xFFFF6600);
		mCurrPaint.setTextAlign(align);
		mCurrPaint.setSubpixelText(true);
		
		reloadTextSize();
	}
	
	/**
	 * Draws in scrolled content coordinates starting at the view's vertical centre, e.g. height
	 * 400 puts the first baseline at y 200 when scrollY is 0. Sentences above the visible top
	 * still advance y by their wrapped line count so positions agree with getYToRoll, and drawing
	 * stops once y passes the bottom edge less one line.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		
		int current = mIndex;
		Paint p = mPaint;
		Paint cp = mCurrPaint;
		float x = getDrawX();
		float y = getHeight() / 2;
		int top = getScrollY();
		int bottom = top + getHeight();
		int lines = mList.size();
		
		// An index outside the list, such as -1, draws nothing at all.
		if(current<lines&&current>=0){
			for (int i = 0; i < lines; i++) {
				if(y<top-mLineHeight){
					y += mLineHeight * mList.get(i).getSplits().length;
					continue;
				}
				
				
				String[] sps = mList.get(i).getSplits();
				
				if(y>bottom-mLineHeight)
					return;
				
				if (!mNoLyric && i == current) {
					for(String sp:sps){
						canvas.drawText(sp, x, y, cp);
						y += mLineHeight;
					}
				} else {
					for(String sp:sps){
						canvas.drawText(sp, x, y, p);
						y += mLineHeight;
					}
				}
			}
		}
	}
	
	private float getDrawX() {
		
		// The x anchor matches the paint alignment: 0 for left, full width for right, half width
		// for centre.
		return mAlign.equals(Align.LEFT)?0:mAlign.equals(Align.RIGHT)?getWidth():getWidth()/2;
	}
	
	private synchronized void onLyricStringLoaded(String lyric,long songId){
		if(songId!=mSongId||TextUtils.isEmpty(lyric)){
			setNoLyric();
		}else
			setLyric(lyric);
	}
	
	@Override
	protected void onSizeChanged(int w, int h,int oldw,int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		// An old height of 0 means first layout, the first time a real width exists for wrapping.
		if(oldh==0)
			reSplitSentences();
	}
	
	
	/**
	 * Collects every [..] tag with a lookaround regex and treats the text after the tags' combined
	 * length, counting two brackets each, as content; one Sentence is added per tag, so
	 * "[00:12.50][01:30.00]Hi" gives "Hi" at 12500 ms and at 90000 ms.
	 */
	private void parseLine(String line) {

		if(line.equals(""))
			return ;
		
		Pattern pattern = Pattern.compile("(?<=\\[).*?(?=\\])");
		Matcher m = pattern.matcher(line);

		int length = 0;
		List<String> temp = new ArrayList<String>();
		
		while (m.find()) {
			String now = m.group();
			temp.add(now);
			length += now.length() + 2;
		}

		// Keeps the substring start within the line.
		if (length > line.length()) {
			length = line.length();
		}

		String content = line.substring(length);

		for (String time : temp) {
			
			if(TextUtils.isEmpty(time))
				continue;
			
			// While mList is still empty the tag is taken as time 0 without parsing, so the first
			// tagged line always yields a sentence; later tags that parseTime rejects with -1 are
			// dropped.
			long parseTime = mList.size()==0?0:parseTime(time);
			
			if (parseTime != -1) {
				mList.add(new Sentence(getWidth(), mCurrPaint, content, parseTime));
			}
		}
		
	}

	/**
	 * Splits on ':' or '.'; "mm:ss" gives (min*60+sec)*1000 and "mm:ss.xx" adds xx*10, e.g.
	 * "01:30.50" gives 90500. Non-digit fields, a wrong field count or out-of-range values give
	 * -1.
	 */
	private long parseTime(String time) {
		long result = -1;
		String[] ss = time.split("\\:|\\.");
		try {
			if (ss.length < 2)
				return -1;
			if (ss.length == 2 &&CommonUtil.isDigits(ss[0]) && CommonUtil.isDigits(ss[1])) {
				int min = Integer.parseInt(ss[0]);
				int sec = Integer.parseInt(ss[1]);
				if (min < 0 ||sec < 0 || sec >= 60){
					throw new Exception("数字不合法!");
				}
				result = (min * 60 + sec) * 1000L;
			} else if (ss.length == 3 && CommonUtil.isDigits(ss[0]) &&CommonUtil.isDigits(ss[1]) && CommonUtil.isDigits(ss[2])) {
				int min = Integer.parseInt(ss[0]);
				int sec = Integer.parseInt(ss[1]);
				int mm = Integer.parseInt(ss[2]);
				if (min < 0 || sec < 0 || sec >= 60 || mm < 0 ||mm > 99){
					throw new Exception("数字不合法!");
				}
				result = (min * 60 + sec) * 1000L + mm * 10;
			}
		} catch (Exception exe){
			exe.printStackTrace();
		}
		return result;
	}

	
	/**
	 * The paints hold a copy of the text size, so this must be called after the TextView's size
	 * changes; wrapping is redone with the new size.
	 */
	public void reloadTextSize() {
		
		float textSize = getTextSize();

		mPaint.setTextSize(textSize);
		mLineHeight = mPaint.measureText("M") * 2;

		mCurrPaint.setTextSize(textSize);
		
		reSplitSentences();
		
		invalidate();
	}

	/**
	 * Wraps each sentence to the current width, measured with the bold current-line paint.
	 */
	private void reSplitSentences() {
		
		for(Sentence sentence:mList){
			sentence.resplit(getWidth(), mCurrPaint);
		}
	}
	
	public void setAlign(Align align){
		mAlign = align;
		loadPaint();
		invalidate();
	}

	/**
	 * Resets scroller, list, index and scroll first, so nothing of the old song stays drawn while
	 * the new lyric loads.
	 */
	public synchronized void setLyric(Song song){
		
		if(song==null)
			return;
		
		Log.v("lrc::going to get lyric");
		
		mScroller = new Scroller(getContext(),new AccelerateDecelerateInterpolator());
		
		mList.clear();
		mIndex = 0;
		// The scrollTo override ignores (0,0), so 1 is used to reset near the top.
		scrollTo(0, 1);
		
		if(song==null){
			mSongId = -1;
			mTitle = UNLOAD;
			setNoLyric();
		}else{
			
			long songid = song.getSongId();
			mSongId = songid;
			mTitle = String.format(Locale.ENGLISH, "%s - %s ", song.getSongName(),song.getSingers());
			mNoLyric = false;
			mHandler.postDelayed(mShowSearching, 500);
			
			File f = null;
			try {
				f = new File(FileUtil.getLrcDir(mContext), String.valueOf(song.getSongId()) + ".lrc");
			} catch (ExternalStorageException e) {
				e.printStackTrace();
			}
			
			// A cached <lrcDir>/<songId>.lrc file is read synchronously and cancels the pending
			// searching placeholder.
			if (f != null && f.exists()) {
				mHandler.removeCallbacks(mShowSearching);
				onLyricStringLoaded(FileUtil.getFlatFileText(f),songid);
			} else {
				if(song.getLyricFile()!=null){
					// Any running download is cancelled before a new one starts; results of an
					// older song would in any case be dropped by the id check in
					// onLyricStringLoaded.
					if(lrcTask!=null&&!lrcTask.isCancelled())
						lrcTask.cancel(true);
					lrcTask = new DownloadLrcTask(songid);
					lrcTask.execute(song.getLyricFile());
				}else{
					mHandler.removeCallbacks(mShowSearching);
					setNoLyric();
				}
			}
		}
	}
	
	/**
	 * Same flow as setLyric(Song) but never reads the cached file, always downloading when the
	 * song has a lyric URL; a null song shows the no-lyric placeholder with the unloaded title.
	 */
	public synchronized void resetLyric(Song song){
		
		Log.v("lrc::going to reset lyric");
		
		mScroller = new Scroller(getContext(),new AccelerateDecelerateInterpolator());
		
		mList.clear();
		mIndex = 0;
		scrollTo(0, 1);
		
		if(song==null){
			mSongId = -1;
			mTitle = UNLOAD;
			setNoLyric();
		}else{
			
			long songid = song.getSongId();
			mSongId = songid;
			mTitle = String.format(Locale.ENGLISH, "%s - %s ", song.getSongName(),song.getSingers());
			mNoLyric = false;
			mHandler.postDelayed(mShowSearching, 500);
			
			
			if(song.getLyricFile()!=null){
				if(lrcTask!=null&&!lrcTask.isCancelled())
					lrcTask.cancel(true);
				lrcTask = new DownloadLrcTask(songid);
				lrcTask.execute(song.getLyricFile());
			}else{
				mHandler.removeCallbacks(mShowSearching);
				setNoLyric();
			}
		}
	}

	
	/**
	 * Writes the content as UTF-8 to <lrcDir>/<songid>.lrc, first deleting any "temp" file in that
	 * directory; null or empty content writes nothing, and on an IO error the partly written file
	 * is deleted.
	 */
	public void copyLrcToFile(String content,long songid) throws ExternalStorageException{

		File f = new File(FileUtil.getLrcDir(getContext()), String.valueOf(songid) + ".lrc");
		File fb = new File(f.getParent().concat("/temp"));
		
		if(fb.exists())
			fb.delete();
		
		if (content != null && content.length() != 0) {
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(f);
				byte[] buf = content.getBytes("UTF-8");
				out.write(buf);
				out.close();
				fb.renameTo(f);
			} catch (IOException e) {
				e.printStackTrace();
				if(out!=null){
					try {
						out.close();
					} catch (IOException ignored) {
					}
				}
				if(f.exists())
					f.delete();
				if(fb.exists())
					fb.delete();
			}
		}
	}
	
	/**
	 * Each trimmed line goes through parseLine, then the list is sorted by start time.
	 */
	public synchronized void setLyric(String content) {
		
		mScroller = new Scroller(getContext(),new AccelerateDecelerateInterpolator());
		
		mList.clear();
		mIndex = 0;
		scrollTo(0, 1);

		Log.d("set Lyric content");
		
		BufferedReader br = new BufferedReader(new StringReader(content));
		try {
			String temp;

			while ((temp = br.readLine()) != null) {
				parseLine(temp.trim());
			}
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		Collections.sort(mList,new Comparator<Sentence>() {

			@Override
			public int compare(Sentence o1, Sentence o2) {
				return (int) (o1.getFromTime() - o2.getFromTime());
			}
		});

		if (mList.size() != 0) {
			
			Log.v("has lyric");
			Sentence first = mList.get(0);
			// A title sentence is put before the first lyric line so the song name shows until
			// singing starts.
			mList.add(0, new Sentence(getWidth(), mCurrPaint, mTitle, 0,first.getFromTime()));
			
			int size = mList.size();
			// Each sentence ends 1 ms before the next starts, e.g. starts 0, 5000, 9000 give
			// ranges 0–4999, 5000–8999 and 9000 onward once the last is set to Integer.MAX_VALUE.
			for (int i = 0; i < size; i++) {
				
				Sentence next = null;
				
				if (i + 1 < size) {
					next = mList.get(i + 1);
				}

				Sentence now = mList.get(i);
				
				if (next != null) {
					now.setToTime(next.getFromTime() - 1);
				}
			}
			
			if (mList.size() == 1)
				mList.get(0).setToTime(Integer.MAX_VALUE);
			else
				mList.get(mList.size() - 1).setToTime(Integer.MAX_VALUE);
			
			mNoLyric = false;
			
			invalidate();
			
		}else{
			setNoLyric();
		}
	}

	/**
	 * Shows the title and the no-lyric message and tells the listener.
	 */
	private synchronized void setNoLyric(){
		
		Log.v("no lyric");
		
		mNoLyric = true;
		mList.clear();
		if(mListner!=null)
			mListner.onNoLyric();
		mList.add(new Sentence(getWidth(), mCurrPaint, mTitle, 0L, Integer.MAX_VALUE));
		mList.add(new Sentence(getWidth(), mCurrPaint, NO_LYRIC, 0L, Integer.MAX_VALUE));
		invalidate();
	}
	
	private synchronized void setInitLyric(){
		
		mNoLyric = true;
		mList.clear();
		mList.add(new Sentence(getWidth(), mCurrPaint, UNLOAD, 0L, Integer.MAX_VALUE));
		invalidate();
	}

	public void setTextColor(int normalColor,int currentColor){
		mPaint.setColor(normalColor);
		mCurrPaint.setColor(currentColor);
		invalidate();
	}
	
	public void setTextShadow(float radius, float dx, float dy, int color) {
		mPaint.setShadowLayer(radius, dx, dy, color);
		mCurrPaint.setShadowLayer(radius, dx, dy, color);
		invalidate();
	}
	
	public void setTypeface(Typeface normalTypeface,Typeface currenTypeface) {
		mPaint.setTypeface(normalTypeface);
		mCurrPaint.setTypeface(currenTypeface);
		invalidate();
	}
	
	/**
	 * Scans all sentences and keeps the last one whose isInTime accepts the time, then scrolls
	 * only when that index is past mIndex, so seeking backwards leaves the highlight where it was.
	 */
	public void update(long timemill) {

		if(mNoLyric)
			return;
		
		int newIndex = -1;
		int len = mList.size();

		for (int i = 0; i < len; i++) {
			if (mList.get(i).isInTime(timemill)) {
				newIndex = i;
			}
		}
		
		if(newIndex>mIndex){
			
			if (newIndex > -1) {
				
				if (mScroller != null){
					
					int startY = mScroller.getCurrY();
					int delta = getYToRoll(newIndex) - getScrollY();
					
					// Negative distances are clamped to 0, so the view never scrolls up here.
					delta = Math.max(0, delta);
					
					// A scroll already running has its end moved to the new target instead of
					// restarting from its current point.
					if (mScroller.isFinished())
						mScroller.startScroll(0, startY, 0, delta, 500);
					else
						mScroller.setFinalY(getYToRoll(newIndex));

					mIndex = newIndex;
				}
			}else{
				mIndex = -1;
			}
			
			invalidate();
		}
	}
	
	/**
	 * Shows the title with the loading message and resets the scroll near the top.
	 */
	public void setLoadingStatus() {
		
		if (mScroller != null) {
			mIndex = 0;
			scrollTo(0, 1);
		}
		
		mNoLyric = false;
		mList.clear();
		mList.add(new Sentence(getWidth(), mCurrPaint, mTitle, 0L, Integer.MAX_VALUE));
		mList.add(new Sentence(getWidth(), mCurrPaint, LOADING, 0L, Integer.MAX_VALUE));
		
		invalidate();
	}

	/**
	 * Like setNoLyric, but the listener is not called.
	 */
	public void setLyricNoSearched() {
		
		mNoLyric = true;
		
		if (mScroller != null) {
			mIndex = 0;
			scrollTo(0, 1);
		}
		
		mList.clear();
		mList.add(new Sentence(getWidth(), mCurrPaint, mTitle, 0L, Integer.MAX_VALUE));
		mList.add(new Sentence(getWidth(), mCurrPaint, NO_LYRIC, 0L, Integer.MAX_VALUE));
		
		invalidate();
	}

	/**
	 * Called by the framework while drawing; each step moves the view to the scroller's current y
	 * and requests another frame until the animation ends.
	 */
	@Override
	public void computeScroll() {

		if (mScroller.computeScrollOffset()) {
			int y = mScroller.getCurrY();
			scrollTo(0, y);
			postInvalidate();
		}
	}

	/**
	 * Adds the wrapped heights of the sentences before newIndex, which is the scroll offset that
	 * puts that sentence's first line on the centre baseline, e.g. line height 30 and 1, 2 and 1
	 * lines before it give 120.
	 */
	int getYToRoll(int newIndex){
		
		float y = getHeight() / 2;
		int top = getScrollY();
		int lines = mList.size();
		
		for (int i = 0; i < lines; i++) {
			String[] sps = mList.get(i).getSplits();
			if (y < top - mLineHeight) {
				y += mLineHeight*sps.length;
			}else if(i< newIndex){
				y += mLineHeight*sps.length;
			}else{
				break;
			}
		}
		return (int) FloatMath.floor(y - getHeight() / 2);
	}
	
	/**
	 * Calls where neither coordinate is positive are dropped, so a scroll to (0,0) or to negative
	 * offsets is never applied.
	 */
	@Override
	public void scrollTo(int x, int y){
		if (x > 0 || y > 0)
		super.scrollTo(x, y);
	};
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	
	/**
	 * Fetches the lyric text with an HTTP GET off the main thread; the id captured at creation
	 * lets onLyricStringLoaded drop the result if another song has been set since.
	 */
	class DownloadLrcTask extends AsyncTask<String, Void, String> {
		
		final long songId;
		
		public DownloadLrcTask(long songId) {
			super();
			Log.d("new download lrc task");
			this.songId = songId;
		}

		@Override
		protected String doInBackground(String... url) {
			
			Log.d("start download lrc task");
			
			String content = null;
			
			// A missing or blank URL returns null, which later shows as no lyric.
			if (url == null || url[0] == null || url[0].trim().length()==0)
				return content;
			
			try {
				Log.d("lrc: "+url[0]);
				content = HttpUtil.doGet(new URL(url[0]));
			} catch (IOException e) {
				e.printStackTrace();
			}

			return content;
		}

		@Override
		protected void onPostExecute(String lrc) {
			super.onPostExecute(lrc);
			Log.d("finish download lrc task");
			
			// Runs on the UI thread; the searching placeholder is cancelled before the result is
			// cached and shown.
			mHandler.removeCallbacks(mShowSearching);
			
			try {
				copyLrcToFile(lrc,songId);
			} catch (ExternalStorageException e) {
				e.printStackTrace();
			}
			
			onLyricStringLoaded(lrc,songId);
		}
	}

}
