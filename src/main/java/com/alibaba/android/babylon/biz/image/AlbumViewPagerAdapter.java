package com.alibaba.android.babylon.biz.image;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.alibaba.android.babylon.common.audio.VideoPlayView;
import com.alibaba.android.babylon.common.file.DownloadProtocol;
import com.selrovel.openapi.model.PhotoVO;

import java.util.List;
import java.util.Map;

/**
 * Pages of the photo viewer: an AlbumPhotoView for each photo, tagged "albumPhotoView#" plus its
 * position so the viewer can find the page showing, and a VideoPlayView for each video (a photo
 * whose original URL ends with "mp4"). Tapping a page calls the click listener, which shows or
 * hides the viewer's bars.
 */
public class AlbumViewPagerAdapter extends PagerAdapter {

    private static final String ALBUM_PHOTO_VIEW = "albumPhotoView#";

    private final Activity activity;
    private final List<PhotoVO> photos;
    private final DownloadProtocol downloadProtocol;
    private final OnClickListener clickListener;

    private boolean useDefaultLoader = true;
    private boolean useDoraemon;
    private boolean interactive = true;
    /** Thumbnails already shown by the caller, by page position; shown while the photo loads. */
    private Map<Integer, Bitmap> thumbnails;

    private final SparseArray<VideoPlayView> videoViews = new SparseArray<VideoPlayView>();

    public AlbumViewPagerAdapter(Activity activity, List<PhotoVO> photos, DownloadProtocol downloadProtocol,
                                 OnClickListener clickListener) {
        this.activity = activity;
        this.photos = photos;
        this.downloadProtocol = downloadProtocol;
        this.clickListener = clickListener;
    }

    /**
     * With the default loader a photo is fetched in the background while its page shows the
     * thumbnail; without it the photo is loaded directly.
     */
    public void setUseDefaultLoader(boolean useDefaultLoader) {
        this.useDefaultLoader = useDefaultLoader;
    }

    public void setUseDoraemon(boolean useDoraemon) {
        this.useDoraemon = useDoraemon;
    }

    /**
     * Interactive pages can be zoomed by a double tap.
     */
    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    public void setThumbnails(Map<Integer, Bitmap> thumbnails) {
        this.thumbnails = thumbnails;
    }

    /**
     * The video view of the page at this position, or null when that page is not a video or is
     * not built.
     */
    public VideoPlayView getVideoView(int position) {
        return videoViews.get(position);
    }

    /**
     * Stops every video that is playing, before another page is shown.
     */
    public void reset() {
        for (int i = 0; i < videoViews.size(); i++) {
            videoViews.valueAt(i).stopVideo();
        }
    }

    private static boolean isVideo(PhotoVO photo) {
        return photo != null && !TextUtils.isEmpty(photo.getOrigUrl()) && photo.getOrigUrl().endsWith("mp4");
    }

    @Override
    public int getCount() {
        return photos == null ? 0 : photos.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PhotoVO photo = photos.get(position);
        if (isVideo(photo)) {
            VideoPlayView videoView = new VideoPlayView(activity);
            videoView.setOnClickListener(clickListener);
            videoViews.put(position, videoView);
            container.addView(videoView);
            return videoView;
        }
        AlbumPhotoView photoView = new AlbumPhotoView(activity);
        photoView.setTag(ALBUM_PHOTO_VIEW + position);
        photoView.setUseDoraemon(useDoraemon);
        photoView.setDoubleTapEnabled(interactive);
        photoView.setShowThumbnailWhenOrgError(true);
        if (thumbnails != null) {
            photoView.setThumbnail(thumbnails.get(position));
        }
        photoView.setOnClickListener(clickListener);
        container.addView(photoView);
        photoView.loadPhotoAsync(photo, downloadProtocol, false, useDefaultLoader, null);
        return photoView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        if (view instanceof AlbumPhotoView) {
            ((AlbumPhotoView) view).release();
        } else if (view instanceof VideoPlayView) {
            ((VideoPlayView) view).stopVideo();
            if (videoViews.get(position) == view) {
                videoViews.remove(position);
            }
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Every page is rebuilt on notifyDataSetChanged, so deleting a photo shifts the pages after it.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
