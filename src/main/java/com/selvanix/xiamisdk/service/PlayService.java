/*
 * A bound Android service that plays list sources and hands each binding client a binder whose
 * getService returns this service instance. Its playSource returns without playing when the
 * network connect state is 4 and otherwise passes the source to the parent; the no-source, storage
 * and network callbacks do nothing.
 */
package com.selvanix.xiamisdk.service;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.selvanix.xiamisdk.source.AbstractListSource;
import com.selvanix.xiamisdk.util.NetworkUtil;

public class PlayService extends AbstractListMusicService {

    private IBinder mBinder = new PlayBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("tag", "service onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("tag", "service onDestroy");
    }

    @Override
    protected void onNoSource() {

    }

    @Override
    protected void onExternalStorageStateChanged(boolean mountStatus) {

    }

    @Override
    protected void onNetworkStateChanged() {

    }

    public class PlayBinder extends Binder {
        public PlayService getService() {
            return PlayService.this;
        }
    }

    @Override
    public void playSource(AbstractListSource source) {
        int connectStatus = NetworkUtil.getConnectState(this);
        // A connect state of 4 returns before the parent is called, so the source is neither set
        // nor played.
        if (connectStatus == 4) {
            return;
        }
        super.playSource(source);
    }

}
