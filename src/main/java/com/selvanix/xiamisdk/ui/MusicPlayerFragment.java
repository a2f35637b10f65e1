/*
 * Hosts the album cover of the player screen. updateCover turns the song's image URL into its
 * origin-size form and hands it to SimpleImageUtil to load into the cover view, and onDestroyView
 * clears that view's bitmap. The resume listener lets the owning activity react each time the
 * fragment resumes.
 */
package com.selvanix.xiamisdk.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selvanix.xiamisdk.data.Song;
import com.selvanix.xiamisdk.ui.widget.RecyclingImageView;
import com.selvanix.xiamisdk.util.image.SimpleImageUtil;

public class MusicPlayerFragment extends Fragment {

    /**
     * onResume calls this without a null check, so setReumeListener must run before the fragment
     * resumes.
     */
    private SelroVelPlayerActivity.IFragementResumeListener mListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        int cover = getResources().getIdentifier("xiami_player_cover", "layout", getActivity()
            .getPackageName());
        return inflater.inflate(cover, container, false);
    }

    public void setReumeListener(SelroVelPlayerActivity.IFragementResumeListener listener) {
        mListener = listener;
    }

    /**
     * Returns true only when song, image helper and view all exist and transferImgUrl gives a
     * non-empty URL, so a load was handed off. Before onCreateView getView() is null and the
     * result is false, with the cover left unchanged.
     */
    public boolean updateCover(Song song, SimpleImageUtil simpleImageUtil) {
        boolean nowNeedLoad = false;
        if (song != null && simpleImageUtil != null) {
            View view = getView();
            if (view != null) {
                int coverId = getResources().getIdentifier("xiami_imageview_cover", "id",
                    getActivity().getPackageName());
                RecyclingImageView cover = (RecyclingImageView) view.findViewById(coverId);
                String url = SimpleImageUtil.transferImgUrl(song.getImageUrl(),
                    SimpleImageUtil.ImageSize.origin);
                if (!TextUtils.isEmpty(url)) {
                    simpleImageUtil.getAsyncImage(url, cover, false);
                    nowNeedLoad = true;
                }
            }
        }

        return nowNeedLoad;
    }

    @Override
    public void onResume() {
        super.onResume();

        mListener.onResume();
    }

    @Override
    public void onDestroyView() {
        int coverId = getResources().getIdentifier("xiami_imageview_cover", "id",
            getActivity().getPackageName());
        ImageView cover = (ImageView) getView().findViewById(coverId);
        // getView() is still non-null here, before super; clearing the bitmap stops the ImageView
        // from holding it once the view is gone.
        cover.setImageBitmap(null);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
