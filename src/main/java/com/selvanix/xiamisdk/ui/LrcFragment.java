/*
 * Shows a song's lyric in two forms inside a ViewSwitcher: a LyricView driven by playback time,
 * and a TextView holding the whole lyric text. The owning activity pushes data in: updateLyricData
 * loads a Song into both views, and updateTime moves the LyricView to the playing position.
 * Layout, ids and colors are looked up by name in the host app's package at runtime.
 */
package com.selvanix.xiamisdk.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.selvanix.xiamisdk.data.Song;
import com.selvanix.xiamisdk.ui.widget.LyricView;

public class LrcFragment extends Fragment {

    /**
     * Stays null until onCreateView; updateTime checks for that.
     */
    private LyricView mDynamicLyric;

    private TextView mStaticLyric;

    /**
     * Child 1 is shown when the LyricView reports no lyric; each updateLyricData call switches
     * back to child 0.
     */
    private ViewSwitcher mLrcSwitcher;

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
        // getIdentifier returns 0 for a name missing from the host package, so the host must ship
        // these resources.
        int xiami_lrc_layout = getResources().getIdentifier("xiami_lrc_layout", "layout",
                getActivity().getPackageName());
        View view = inflater.inflate(xiami_lrc_layout, container, false);

        int static_lyricId = getResources().getIdentifier("static_lyric", "id", getActivity().getPackageName());
        mStaticLyric = (TextView) view.findViewById(static_lyricId);

        int lrc_switcherId = getResources().getIdentifier("lrc_switcher", "id", getActivity().getPackageName());
        mLrcSwitcher = (ViewSwitcher) view.findViewById(lrc_switcherId);

        int dynamic_lyricId = getResources().getIdentifier("dynamic_lyric", "id", getActivity().getPackageName());
        mDynamicLyric = (LyricView) view.findViewById(dynamic_lyricId);
        mDynamicLyric.setOnLoadLyricListener(new LyricView.OnLoadLyricListner() {
            @Override
            public void onNoLyric() {
                // This callback is the only path in this class that shows child 1.
                mLrcSwitcher.setDisplayedChild(1);
            }
        });

        int color1 = getResources().getIdentifier("xiami_text_text_sub", "color",
                getActivity().getPackageName());
        int color2 = getResources().getIdentifier("xiami_text_grey_sub", "color",
                getActivity().getPackageName());

        mDynamicLyric.setTextColor(
                getResources().getColor(color1),
                getResources().getColor(color2)
        );
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        mListener.onResume();
    }

    public void setReumeListener(SelroVelPlayerActivity.IFragementResumeListener listener) {
        mListener = listener;
    }

    public void updateTime(long playingTime) {
        if (mDynamicLyric != null) {
            mDynamicLyric.update(playingTime);
        }
    }

    /**
     * Needs the view already created, because the switcher and both lyric views are used without
     * null checks. Songs with a null id are ignored.
     */
    public void updateLyricData(Song song) {
        if (song != null && song.getSongId() != null) {
            mLrcSwitcher.setDisplayedChild(0);
            mDynamicLyric.setLyric(song);
            String lrcText = song.getLyric();
            // A null or blank lyric, or one that trims to the text "null" (e.g. " null "), shows
            // the song name and a not-found line instead.
            if (lrcText == null || lrcText.trim().equals("null") || lrcText.trim().length() < 1) {

                mStaticLyric.setText(song.getSongName() + "\n"
                        + "没有找到对应的歌词");
            } else {
                // Otherwise the text is a string resource header, a blank line, then the raw
                // lyric.
                int resId = getResources().getIdentifier("xiami_text_lrc", "string", getActivity().getPackageName());
                mStaticLyric.setText(getString(resId) + "\n\n" + lrcText);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
