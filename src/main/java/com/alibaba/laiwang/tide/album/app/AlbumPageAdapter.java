package com.alibaba.laiwang.tide.album.app;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.laiwang.tide.album.app.model.ImageItem;

import java.util.List;

import unnamed.Utils;

/**
 * One page a picture, decoded down to about the screen width; a tap on a page goes to the page
 * click listener.
 */
public class AlbumPageAdapter extends PagerAdapter {

    private final Context context;
    private List<ImageItem> images;
    private View.OnClickListener pageClickListener;

    public AlbumPageAdapter(Context context, List<ImageItem> images) {
        this.context = context;
        this.images = images;
    }

    public void setImages(List<ImageItem> images) {
        this.images = images;
        notifyDataSetChanged();
    }

    public void setOnPageClickListener(View.OnClickListener listener) {
        this.pageClickListener = listener;
    }

    @Override
    public int getCount() {
        return images == null ? 0 : images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        String path = images.get(position).getImagePath();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int screenWidth = Utils.getScreenWidth(context);
        options.inSampleSize = 1;
        while (screenWidth > 0 && options.outWidth / (options.inSampleSize * 2) >= screenWidth) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        imageView.setImageBitmap(BitmapFactory.decodeFile(path, options));
        imageView.setOnClickListener(pageClickListener);
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Every page is rebuilt on a data change, so a changed list never shows stale pages.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
