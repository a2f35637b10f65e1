/*
 * Starts the app process. onCreate records the instance, loads properties from assets and
 * initialises the hot patch, then brings up preferences, context-bound modules, the stored app
 * signature, SdkBootstrap with a LogoutHandler, the crash handler, third-party SDKs, background
 * patch loading, H5 assets and the phone state listener, in that order. Some steps are skipped
 * outside the main process, as isRemoteProcess decides. logout clears session state and stored
 * tokens across modules started here, and onTerminate unregisters listeners registered at start.
 */
package com.alibaba.android.babylon;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import com.alibaba.android.babylon.biz.home.InitUtils;
import com.alibaba.android.babylon.biz.offline.SendJobService;
import com.alibaba.android.babylon.push.CMNSService;
import com.alibaba.android.babylon.push.common.NotificationManage;
import com.alibaba.doraemon.Doraemon;
import com.android.internal.telephony.PhoneState;
import com.selrovel.protocol.LWPStorage;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.spi.http.HttpClientFactory;

import org.webrtc.voipengine.OpenAVEngine;

import unnamed.ConfigProperties;
import unnamed.DisplayUtils;
import unnamed.EggManager;
import unnamed.FriendsCache;
import unnamed.H5CacheManager;
import unnamed.H5Updater;
import unnamed.HotPatchLoader;
import unnamed.HotPatchManager;
import unnamed.ImageLoaderManager;
import unnamed.SelrovelCacheHelper;
import unnamed.LifecycleTracker;
import unnamed.LocalBroadcaster;
import unnamed.Logger2;
import unnamed.LogoutHandler;
import unnamed.MediaImageObserver;
import unnamed.MediaManager;
import unnamed.AppContextHolder;
import unnamed.AppInitializer;
import unnamed.AudioRouter;
import unnamed.CrashHandler3;
import unnamed.PreferenceUtils;
import unnamed.Provider;
import unnamed.SdkBootstrap;
import unnamed.ThreadPools;
import unnamed.UserSession;
import unnamed.StatsTracker;
import unnamed.XiamiPlayManager;

public class BBLApplication extends MultiDexApplication {
    private static BBLApplication instance = null;

    public static BBLApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set right after super.onCreate, so getInstance is non-null for everything the rest of
        // onCreate starts; before onCreate it returns null.
        instance = this;
        ConfigProperties.loadFromAssets(this);
        // Hot patch init comes before the other modules; the patch itself is loaded later by
        // startHookHotPatch.
        initHotPatch();
        // Must precede initSign, which reads these preferences.
        PreferenceUtils.getInstance().setContext(this);
        initContext();
        initSign();
        initOauth();
        regCrashHandler();
        initThirdCore();
        startHookHotPatch();
        initHtml5();

        initPhoneStateListener();
        InitUtils initUtils = new InitUtils(this);
        initUtils.init();

        this.registerActivityLifecycleCallbacks(new LifecycleTracker());
    }

    /**
     * Application级别的初始化
     */
    public void initContext() {
        LWPStorage.setContext(this);
        SelrovelCacheHelper.setContext(this);
        LocalBroadcaster.getInstance().init2(this);

        AppContextHolder.getInstance().init(BBLApplication.this.getApplicationContext(),
                new Provider() {

                    @Override
                    public Object get() {
                        // Looks the uid up on each call, so the holder sees the current session
                        // rather than the one at start-up.
                        return getUserId();
                    }

                    public String getUserId() {
                        return UserSession.getInstance().getUid();
                    }
                });

        Doraemon.init(this);
        HttpClientFactory.context = getApplicationContext();
        ImageLoaderManager.getInstance(BBLApplication.this);
        CMNSService.startService(this);

        MediaManager.init(this);
        AudioRouter.getInstance().init(this.getApplicationContext());
        MediaImageObserver.registerImageObserver(this.getApplicationContext());
        DisplayUtils.init(this);
        XiamiPlayManager.getInstance().init(this);
        EggManager.init(this.getApplicationContext());

        setUpStethoForDebug();
    }

    private void setUpStethoForDebug() {
    }

    public void initSign() {
        SharedPreferences s = PreferenceUtils.getInstance().getPreferences();
        String mSign = s.getString("app_sign", "");
        // The signature is computed once and cached under app_sign; later launches read the stored
        // value, and commit writes it synchronously.
        if (TextUtils.isEmpty(mSign)) {
            mSign = DisplayUtils.getAppSignature(this.getApplicationContext());
            s.edit().putString("app_sign", mSign).commit();
        }
    }

    public void initOauth() {
        SdkBootstrap.getInstance().init(this, new LogoutHandler(this));
    }

    public void regCrashHandler() {
        CrashHandler3.getInstance().init(this.getApplicationContext());
    }

    public void initThirdCore() {
        // SDK and security init run only in the main process, as decided by
        // DisplayUtils.isInRemoteProcess.
        if (!isRemoteProcess()) {
            AppInitializer.getInstance().initSdk(this);
            AppInitializer.getInstance().initSecurity(getApplicationContext());
        }
    }

    private void initHotPatch() {
        try {
            HotPatchLoader.getInstance().init(this, getVersion(), null);
        } catch (Throwable e) {
            Logger2.errorOrFile("Hotpatch", "hotpatch init error", e, true);
        }
    }

    private void startHookHotPatch() {
        // Loads and queries patches on the async pool so onCreate does not wait on them; failures
        // are only logged.
        ThreadPools.getAsyncPool().execute(new Runnable() {

            @Override
            public void run() {
                try {
                    HotPatchLoader.getInstance().loadPatch();
                    HotPatchManager.queryHotPatch(true);
                } catch (Throwable e) {
                    Logger2.errorOrFile("Hotpatch", "hotpatch load patch error", e, true);
                }
            }
        });
    }

    public void initHtml5() {
        ThreadPools.getAsyncPool().execute(new Runnable() {

            @Override
            public void run() {
                // The asset unzip runs in the background, while H5CacheManager is initialised
                // straight away on the calling thread without waiting for it.
                if (H5Updater.needUnzip(BBLApplication.this)) {
                    H5Updater.unzipAssets(BBLApplication.this);
                }
            }
        });

        H5CacheManager.getInstance().init(this);
    }

    public void initPhoneStateListener() {
        PhoneState phone = PhoneState.getInstance();
        phone.init(this);
        phone.initITelephony();
        // Telephony setup happens in every process, but the listener is registered only in the
        // main process; onTerminate unregisters it.
        if (!isRemoteProcess()) {
            phone.registPhoneStateListener();
        }
    }

    private boolean isRemoteProcess() {
        return DisplayUtils.isInRemoteProcess(getApplicationContext());
    }

    public static boolean isExitByUser(Context context) {
        // Returns false for any context.
        return false;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        StatsTracker.uninit();
        PhoneState.getInstance().unregistPhoneStateListener();
        MediaImageObserver.unregisterImageObserver(this.getApplicationContext());
    }

    /**
     * 登出。
     */
    public void logout() {
        // Clears state in modules started at launch: session, notifications, the send service,
        // stored tokens, push, playback, the AV engine and the friends cache.
        Selrovel.logout();
        StatsTracker.updateUserAccount("");
        NotificationManage.clearAllLWNotification(this);
        SendJobService.stopSendService(this);
        // Removes scode and both tokens in one editor and commits synchronously.
        SharedPreferences.Editor editor = PreferenceUtils.getInstance().getEditor();
        editor.remove("scode");
        editor.remove("refresh_token");
        editor.remove("access_token");
        editor.commit();
        CMNSService.onLogout(this);
        XiamiPlayManager.getInstance().stopOrDestroy(true);
        OpenAVEngine.releaseSDKInstance();
        FriendsCache.onLogout();
    }

    /**
     * 获取应用版本
     */
    public String getVersion() {
        // Falls back to 0.0.0 when the package lookup fails.
        String version = "0.0.0";
        PackageManager manager = this.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    private void clearYUFA() {
        // Removes server.list from the private lwp preferences; apply writes asynchronously.
        SharedPreferences sp = getSharedPreferences("lwp", MODE_PRIVATE);
        sp.edit().remove("server.list").apply();
    }
}
