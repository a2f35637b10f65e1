/*
 * Supplies one AlbumPhotoView per URL to an AlbumPhotoViewPager, using the list the activity
 * passes in rather than a copy. Each page is created when the pager asks for it, loads its URL
 * with DownloadProtocol.LWP, calls the shared click listener on a tap, and is released and removed
 * when the pager drops it. No page state is saved or restored.
 */
package com.alibaba.android.babylon.biz.image;

import android.app.Activity;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.alibaba.android.babylon.common.file.DownloadProtocol;

import java.util.List;

public class WebViewPagerAdapter extends PagerAdapter{
    /** 包含所有当前展现img url的列表 */
    private List<String> photos;
    /** 当前图片所属的activity */
    private Activity activity;
    /** 当点击图片时候展现会隐藏top bar和bottom bar  */
    private OnClickListener clickListener;
    /** PagerAdapter构造函数 */
    public WebViewPagerAdapter(Activity activity, List<String> photos, OnClickListener clickLisnter){
        this.activity = activity;
        this.photos = photos;
        this.clickListener = clickLisnter;
    }

	@Override
	public int getCount() {
		// A null list counts as empty.
		return photos == null ? 0 : photos.size();
	}

	@Override
	public void destroyItem(ViewGroup container, int postion, Object object) {
		// An AlbumPhotoView page is released after it is removed; any other view is only removed.
		if(object instanceof AlbumPhotoView){
            AlbumPhotoView photo = (AlbumPhotoView)object;
            ((AlbumPhotoViewPager)container).removeView(photo);
            photo.release();
        }
        
        AlbumPhotoViewPager pager = (AlbumPhotoViewPager)container;
        pager.removeView((View)object);
	}

	@Override
	public void finishUpdate(View container) {		
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		AlbumPhotoView mPhotoview = new AlbumPhotoView(activity);
		// Thumbnail fallback is off, so a failed full image load does not show a thumbnail.
		mPhotoview.setShowThumbnailWhenOrgError(false);
        mPhotoview.loadFromPath(photos.get(position), DownloadProtocol.LWP);
        
        AlbumPhotoViewPager pager = (AlbumPhotoViewPager)container;
        // Pages are inserted at child index 0; the pager matches pages by object, not by child
        // order.
        pager.addView(mPhotoview, 0);
        mPhotoview.setOnClickListener(clickListener);
        return mPhotoview;
	}

	@Override
	public boolean isViewFromObject(View v, Object o) {
		// Each page object is its own view, so a view and an object match only when they are
		// equal.
		return v.equals(o);
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {		
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
    public void startUpdate(View container) {
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page is reported as changed, so notifyDataSetChanged rebuilds all pages instead of
        // keeping existing ones.
        return POSITION_NONE;
    }
}
