/*
 * Base activity that binds PlayService for its whole lifetime, cancels its background tasks when
 * stopped, and offers a tap listener that starts or stops playback of a single song. onCreate
 * binds the service and registers a receiver, and onDestroy undoes both. mPlayService stays null
 * until the binding connects, so every use checks it first. The receiver finishes the activity on
 * FINISH_ACTIVITY and passes play-state broadcasts to the onStateChanged hook, which subclasses
 * override.
 */
package com.selvanix.xiamisdk.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import com.selvanix.xiamisdk.adapter.CommonListAdapter;
import com.selvanix.xiamisdk.data.Song;
import com.selvanix.xiamisdk.oauth.XiamiOAuth;
import com.selvanix.xiamisdk.service.PlayService;
import com.selvanix.xiamisdk.source.SimpleListSource;
import com.selvanix.xiamisdk.util.Preferences;

import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends Activity {
    /**
     * Broadcast action that finishes every live subclass instance, because each one keeps the
     * receiver registered from onCreate until onDestroy.
     */
    public static final String FINISH_ACTIVITY = "xiami_sdk_finish_activity";
    public static final String LW_SELECT_SONG = "lw_select_song";
    PlayService mPlayService;
    /**
     * Holds the tasks started through addToTaskListAndRun; onStop cancels them and empties the
     * list, so a task started after onStop is tracked until the next stop.
     */
    List<AsyncTask> mTaskList = new ArrayList<AsyncTask>();
    
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (FINISH_ACTIVITY.equals(intent.getAction())) {
                finish();
            } else if ("fm.xiami.bc.play_state_changed_lw".equals(intent.getAction())) {
                onStateChanged(intent);
            }
        }
    };
    
    ServiceConnection mPlayServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to PlayService.PlayBinder, so this works only for the local
            // PlayService bound in onCreate; onServiceDisconnected leaves the field as it was.
            mPlayService = ((PlayService.PlayBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, PlayService.class);
        bindService(intent, mPlayServiceConnection, Context.BIND_AUTO_CREATE);
        
        IntentFilter filter = new IntentFilter();
        filter.addAction(FINISH_ACTIVITY);
        filter.addAction("fm.xiami.bc.play_state_changed_lw");
        this.registerReceiver(mReceiver, filter);
    }
    
    /**
     * Empty by default; called on the main thread for each play-state broadcast so that subclasses
     * can refresh their views.
     */
    protected void onStateChanged(Intent intent) {
    }
    
    public void addToTaskListAndRun(AsyncTask<Void, ?, ?> task) {
        if (task != null) {
            mTaskList.add(task);
            // Before Honeycomb, execute() already runs tasks on a pool. From Honeycomb on,
            // execute() runs tasks one at a time, so the thread pool executor is passed explicitly
            // to let tasks run side by side.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                task.execute();
            } else {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (AsyncTask task : mTaskList) {
            if (task == null) {
                continue;
            }
            // A task that is both cancelled and finished needs nothing; every other task, whether
            // pending or running, is cancelled with interruption.
            if (task.isCancelled() && task.getStatus() == AsyncTask.Status.FINISHED) {
                continue;
            }
            task.cancel(true);
        }
        mTaskList.clear();
    }
    
    /**
     * Sets the playing flag on every song whose id equals id, so duplicates are all updated and
     * the rest are untouched; a null list does nothing.
     */
    protected void changeSongs(List<Song> songs,long id,boolean isPlaying) {
        if (songs != null) {
            for(int i=0;i<songs.size();i++) {
                Song tSong = songs.get(i);
                if(tSong.getSongId() == id) {
                    tSong.setmIsPlaying(isPlaying);
                }
            }
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(mReceiver);
        unbindService(mPlayServiceConnection);
    }

    /**
     * Toggles one song. A playing song is stopped; otherwise the song becomes the only entry of a
     * new source and starts playing. If the service isn't bound yet, the flag is left unchanged.
     * The same song object is returned in every case.
     */
    CommonListAdapter.ITapPlayCoverListener tapListener = new CommonListAdapter.ITapPlayCoverListener() {
        
        @Override
        public Song onTap(Song song,List<Song> songs) {
            if (song.ismIsPlaying()) {
                // 要暂停，或者停滞。
                if (mPlayService != null) {
                    song.setmIsPlaying(false);
                    mPlayService.stop();
                }
            } else {
                // 要开始播放。
                if (mPlayService != null) {
                        // Key and secret come from preferences with empty defaults; the song is
                        // marked playing only when getInstance returns an object.
                        String apikey = Preferences.getString(getApplicationContext(), "xiami_key", "");
                        String secrect = Preferences.getString(getApplicationContext(), "xiami_secrect", "");
                        XiamiOAuth oauth = XiamiOAuth.getInstance(getApplicationContext(), apikey, secrect);
                        if (oauth != null) {
                            song.setmIsPlaying(true);
                            List<Song> playSongs = new ArrayList<Song>();
                            playSongs.add(song);
                            mPlayService.playSource(new SimpleListSource<Song>(oauth, playSongs));
                        }
                }
            }
            return song;
        }
    };
}
