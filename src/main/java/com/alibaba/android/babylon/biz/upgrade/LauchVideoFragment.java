/*
 * Hosts the intro LauchVideoView and ties its playback to the fragment lifecycle: resume starts
 * it, pause pauses it, and destroy releases the player. While the fragment lives, it also caps the
 * music stream at 30 percent of its maximum. On destroy it puts back the user's level, unless the
 * volume was changed in the meantime.
 */
package com.alibaba.android.babylon.biz.upgrade;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.babylon.R;

public class LauchVideoFragment extends Fragment {

    private LauchVideoView videoView;
    private AudioManager audioManager;
    private int savedVolume;
    private int targetVolume;

    public static LauchVideoFragment newInstance() {
        return new LauchVideoFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.h4, container, false);

        videoView = (LauchVideoView) rootView.findViewById(R.id.a18);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // Example: a max of 15 gives (int)(15 * 0.3f) = 4. A saved level of 10 is lowered to 4. A
        // saved level of 3 is left alone and becomes the target, so the later restore does
        // nothing.
        savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int targetVolume = (int) (maxVolume * 0.3f);

        if (targetVolume < savedVolume) {
            this.targetVolume = targetVolume;
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, targetVolume, 0);
        } else {
            this.targetVolume = savedVolume;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (videoView != null) {
            videoView.pausePlayback();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (videoView != null) {
            videoView.startPlayback();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (videoView != null) {
            videoView.releasePlayer();
        }

        if (audioManager != null) {
            int curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            // Restores only when the stream is still at the level this fragment set and that level
            // differs from the saved one, so a volume the user changed during playback is kept.
            if (curVolume == targetVolume && curVolume!= savedVolume) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
            }
        }
    }

    public void stopPlayback() {
        if (videoView != null) {
            videoView.stopPlayback();
        }
    }

}
