/*
 * Makes sure each URL has at most one download in flight on a shared queue. Callers who ask for a
 * URL already in progress are added to its listener list. When the download ends, the shared
 * callback removes the list and notifies every listener in it. All state is static and guarded by
 * the class lock.
 */
package unnamed;

import android.app.Application;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ResDownloaderMgr {

    private static PriorityTaskQueue downloader = null;
    private static int maxThreads = 10;

    /**
     * Maps each in-flight URL to the listeners waiting for it. A key is present only between
     * submit and the callback.
     */
    private static HashMap<String, ArrayList<DownloadListener2>> listenersByUrl = null;

    private static DownloadCallback callback = null;

    static class DownloadCallback implements DownloadListener2 {
        @Override
        public void onDownloaded(byte[] cont, Map<String, String> headers, int token) {
            // Same lock as the static synchronized methods, so registration and notification never
            // interleave.
            synchronized (ResDownloaderMgr.class) {
                String url = headers.get("url");

                String code = headers.get("response-code");

                if (code == null) {
                    code = "NO Code";
                }

                Logger4.debug("ResDownloaderMgr", String.format("callback() downloaded url=%s, code=%s ", url, code));

                ArrayList<DownloadListener2> listenerArray = null;
                if (listenersByUrl != null) {
                    listenerArray = listenersByUrl.get(url);
                    // The entry is removed before anyone is notified, so a later request for the
                    // URL starts a fresh download.
                    listenersByUrl.remove(url);
                }
                if (listenerArray != null) {
                    int size = listenerArray.size();
                    for (int i = 0; i < size; i++) {
                        DownloadListener2 listener = listenerArray.get(i);
                        listener.onDownloaded(cont, headers, token);
                    }
                }
            }
        }
    }

    private static synchronized void init() {
        if (listenersByUrl == null) {
            listenersByUrl = new HashMap<String, ArrayList<DownloadListener2>>();
        }
        if (downloader == null) {
            downloader = new PriorityTaskQueue(1);
        } else {
            // When the queue is no longer known to ThreadPools, waiting entries are dropped, so
            // those URLs are submitted again.
            if (!ThreadPools.getInstance().containsQueue(downloader)) {
                listenersByUrl.clear();
            }
        }
        downloader.setMaxConcurrent(maxThreads);
        if (callback == null) {
            callback = new DownloadCallback();
        }
    }

    public static synchronized void download(Application context, String url, DownloadListener2 listener) {

        init();

        if (listenersByUrl.containsKey(url)) {
            // 资源重复下载，等正在下载的下了，回调listener
            Logger4.debug("ResDownloaderMgr", "downloading:" + url);
            ArrayList<DownloadListener2> listenerArray = listenersByUrl.get(url);
            if (listener != null) {
                listenerArray.add(listener);
            }
        } else {
            // download callback
            Logger4.debug("ResDownloaderMgr", "download start:" + url);
            ArrayList<DownloadListener2> listenerArray = new ArrayList<DownloadListener2>();
            if (listener != null) {
                listenerArray.add(listener);
            }
            listenersByUrl.put(url, listenerArray);
            // Every task reports to the one shared callback, which fans out to the listeners.
            downloader.submit(new ResDownloader(context, url, null, callback), 1);
        }
    }
}
