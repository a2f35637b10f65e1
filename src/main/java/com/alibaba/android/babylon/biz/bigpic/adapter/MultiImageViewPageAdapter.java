/*
 * Supplies ViewPager pages for a multi-image post, one inflated view per BigPicMediaModel. Each
 * page gets a badge chosen by picture type, is sized from the thumbnail URL's info, and loads its
 * picture through one shared ImageMagician. Tapping a page opens PicViewWithCommentActivity on the
 * photos array at the same position, so the photos array is expected to line up index for index
 * with the models.
 */
package com.alibaba.android.babylon.biz.bigpic.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.bigpic.common.PicType;
import com.alibaba.android.babylon.biz.image.PicViewWithCommentActivity;
import com.alibaba.doraemon.image.ImageMagician;
import com.selrovel.openapi.model.PhotoVO;
import com.selrovel.openapi.model.PostVO;

import java.util.List;

import unnamed.BigPicMediaModel;
import unnamed.BigPicUtils;
import unnamed.MultiImagePicHolder;

public class MultiImageViewPageAdapter extends PagerAdapter {

    /**
     * getCount and instantiateItem read this with no null check, so setModels must run before the
     * adapter is attached to a pager.
     */
    private List<BigPicMediaModel> models;

    /**
     * Overwritten by every instantiateItem, so these point at the page built last; because
     * ViewPager also builds neighbouring pages, that need not be the page on screen.
     */
    public ImageView imageView;
    public ImageView gifBadgeView;

    private PhotoVO[] photos;

    private PostVO post;

    private ImageMagician imageMagician;

    private MultiImagePicHolder parent;

    public MultiImageViewPageAdapter(MultiImagePicHolder parent) {
        this.parent = parent;
    }

    @Override
    public int getCount() {
        return models.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = View.inflate(container.getContext(), R.layout.c4, null);
        BigPicMediaModel model = models.get(position);
        imageView = (ImageView) view.findViewById(R.id.o3);
        gifBadgeView = (ImageView) view.findViewById(R.id.o5);
        // Gif and SelrovelGIF each get their own badge drawable. Every other type hides the badge.
        if (model.getPicType().equals(PicType.Gif)) {
            gifBadgeView.setVisibility(View.VISIBLE);
            gifBadgeView.setImageResource(R.drawable.yx);
        } else if (model.getPicType().equals(PicType.SelrovelGIF)) {
            gifBadgeView.setVisibility(View.VISIBLE);
            gifBadgeView.setImageResource(R.drawable.yy);
        } else {
            gifBadgeView.setVisibility(View.GONE);
        }
        // The page is laid out from info parsed from the thumbnail URL, while the picture shown is
        // loaded from the scaled media URL.
        BigPicUtils.BigPicInfo info = BigPicUtils.getPicInfo(model.getThumbnailUrl());
        BigPicUtils.applyPicLayout(imageView, info);
        getImageMagician(container.getContext()).setImageDrawable(imageView, null, null);
        getImageMagician(container.getContext()).setImageDrawable(imageView, BigPicUtils.getScaledUrl(container.getContext(), model.getMediaUrl()), this.parent.getListView());

        // position is captured per page, and photos and post are read only when the tap happens,
        // so setters called after the page was built still take effect; a null post turns
        // show-detail off.
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                PicViewWithCommentActivity.launch((Activity) view.getContext(),
                        photos,  position, 10034,
                        Boolean.valueOf(false), post == null ? false : post.isShowDetail(),
                        false, false, null, false);
            }

        });

        ((ViewPager) container).addView(view);
        // The key handed back to ViewPager is the page view itself, which is why isViewFromObject
        // compares by identity.
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    /**
     * Created from the first context seen and reused for every later page.
     */
    private ImageMagician getImageMagician(Context context) {
        if (imageMagician == null) {
            imageMagician = BigPicUtils.getImageMagician(context);
        }
        return imageMagician;
    }

    public void setModels(List<BigPicMediaModel> models) {
        this.models = models;
    }

    public void setPhotos(PhotoVO[] photos) {
        this.photos = photos;
    }

    public void setPost(PostVO post) {
        this.post = post;
    }
}
