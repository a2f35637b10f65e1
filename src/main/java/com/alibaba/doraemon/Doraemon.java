package com.alibaba.doraemon;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Entry of the library: init once with the application, then look artifacts up by name, e.g.
 * (ImageMagician) Doraemon.getArtifact("IMAGE"). Each artifact's fetcher is made and initialized
 * on its first lookup, so artifacts may look one another up while they start.
 */
public class Doraemon {

    public static final int MODE_RELEASE = 0;

    public static final int MODE_GRAY = 1;

    public static final int MODE_DEBUG = 2;

    private static final String IMPL = "com.alibaba.doraemon.impl.";

    /** Artifact name to the class of its fetcher. */
    private static final Map<String, String> FETCHERS = new HashMap<String, String>();

    static {
        FETCHERS.put("THREAD", IMPL + "threadpool.ThreadFetcher");
        FETCHERS.put("REQUEST", IMPL + "request.RequestFetcher");
        FETCHERS.put("CACHE", IMPL + "cache.CacheFetcher");
        FETCHERS.put("REQDEFCACHE", IMPL + "cache.CacheFetcher");
        FETCHERS.put("REQTTMPCACHE", IMPL + "cache.CacheFetcher");
        FETCHERS.put("IMAGECACHE", IMPL + "cache.CacheFetcher");
        FETCHERS.put("IMAGE", IMPL + "image.ImageMagicianFetcher");
        FETCHERS.put("AUDIO", IMPL + "audio.AudioMagicianFetcher");
        FETCHERS.put("LIFECYCLE", IMPL + "lifecycle.LifecycleMonitorFetcher");
        FETCHERS.put("STATISTICS", IMPL + "statistics.StatisticsFetcher");
        FETCHERS.put("PERFLOG", IMPL + "trace.PerfLogFetcher");
        FETCHERS.put("TRACE", IMPL + "trace.TraceFetcher");
        FETCHERS.put("MONITOR", IMPL + "monitor.MonitorFetcher");
        FETCHERS.put("EVENTBUTLER", IMPL + "eventbus.EventButlerFetcher");
        FETCHERS.put("CRASHMONITOR", IMPL + "crash.CrashMonitorFetcher");
        FETCHERS.put("HEALTH", IMPL + "health.HealthMonitorFetcher");
    }

    private static final Map<String, ArtifactFetcher> sFetchers = new HashMap<String, ArtifactFetcher>();

    private static Context sContext;

    private static int sRunningMode = MODE_RELEASE;

    /**
     * Keeps the application context; a debuggable build runs in debug mode, any other in release
     * mode. Later calls with the same application change nothing; another application gets
     * artifacts of its own.
     */
    public static synchronized void init(Context context) {
        if (context == null) {
            return;
        }
        Context app = context.getApplicationContext();
        app = app != null ? app : context;
        if (app == sContext) {
            return;
        }
        sFetchers.clear();
        sRunningMode = MODE_RELEASE;
        sContext = app;
        ApplicationInfo info = sContext.getApplicationInfo();
        if (info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            sRunningMode = MODE_DEBUG;
        }
    }

    public static Context getContext() {
        return sContext;
    }

    public static int getRunningMode() {
        return sRunningMode;
    }

    public static boolean getDebugMode() {
        return sRunningMode == MODE_DEBUG;
    }

    /**
     * The artifact of that name, or null before init or for a name no fetcher makes.
     */
    public static Object getArtifact(String name) {
        ArtifactFetcher fetcher;
        synchronized (Doraemon.class) {
            fetcher = sFetchers.get(name);
            if (fetcher == null) {
                String className = FETCHERS.get(name);
                if (className == null || sContext == null) {
                    DoraemonLog.e("Doraemon", "no artifact " + name);
                    return null;
                }
                try {
                    fetcher = (ArtifactFetcher) Class.forName(className).newInstance();
                } catch (Exception e) {
                    DoraemonLog.e("Doraemon", "can not make artifact " + name, e);
                    return null;
                }
                sFetchers.put(name, fetcher);
                fetcher.init(sContext);
            }
        }
        return fetcher.getArtifact();
    }
}
