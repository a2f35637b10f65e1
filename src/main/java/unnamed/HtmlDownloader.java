/*
 * Downloads a page and, when the text is HTML, finds its script and stylesheet references. It
 * rewrites relative references to absolute URLs in the page text, then fetches the ones not
 * freshly cached through ResDownloaderMgr, with itself as the callback. run makes the page request
 * on the calling thread. It either notifies the listener at once, or leaves that to onDownloaded,
 * which removes each finished URL from pendingUrls and notifies once the list is empty. The
 * headers map does two jobs: it goes out as the request headers, then carries con_res, url,
 * html_content and charset to the listener.
 */
package unnamed;

import android.app.Application;
import android.taobao.apirequest.ApiProperty;
import android.taobao.apirequest.ApiRequestMgr;
import android.taobao.apirequest.ApiResult;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.client.utils.URIUtils;

/**
 * HtmlDownloader
 *
 *
 */

public class HtmlDownloader implements DownloadListener2, Runnable {

    private String url = null;

    private ApiUrlConnector connector = null;
    /**
     * Resource URLs still awaited. Each is removed when its download reports back, and the page is
     * delivered once this is empty.
     */
    private ArrayList<String> pendingUrls = null;
    /**
     * A private copy of the caller's map. It is filled with results and handed to the listener,
     * and after delivery it is set to null.
     */
    private Map<String, String> headers = null;
    private DownloadListener2 listener = null;

    private Application context = null;

    /**
     * Raw page bytes, kept here so onDownloaded can deliver them after the resources finish.
     */
    private byte[] content = null;

    // filter mode, always using default value
    private int filterMode = 0;

    private boolean enableCache = false;    // enable cache

    private int token = 0;

    /**
     * user_agent is not stored. The header map is copied, so the results written into it never
     * touch the caller's map.
     */
    public HtmlDownloader(Application context, String user_agent, DownloadListener2 listener, Map<String, String> headers,
                          String url, int token, boolean enableCache) {
        this.context = context;
        this.enableCache = enableCache;
        this.token = token;
        this.listener = listener;

        if (headers != null) {
            this.headers = new HashMap<String, String>(headers);
        } else {
            this.headers = new HashMap<String, String>();
        }

        this.connector = new ApiUrlConnector(url);
        this.url = url;
        this.pendingUrls = new ArrayList<String>();
    }

    @Override
    public void run() {

        ApiProperty prop = new ApiProperty();
        // Redirects are not followed, so the result describes the requested URL itself.
        prop.setFollowRedirects(false);
        prop.setConnectionHeader(headers);
        // 页面下载
        ApiResult result = ApiRequestMgr.getInstance().syncConnect(connector.getApiUrl(), prop);

        // The request result code is stored as a string under con_res, next to the other results.
        headers.put("con_res", Integer.valueOf(result.resultCode).toString());

        if (!result.isSuccess()) {
            // On failure an empty array goes through syncPaser, which turns it into null, so
            // content is null and no text is decoded.
            content = (byte[]) connector.syncPaser(new byte[0]);
        } else {
            content = (byte[]) connector.syncPaser(result.bytedata);
        }
        // release request byte data
        result.bytedata = null;

        // Holds the same lock as setListener, so the listener can't be swapped while it is being
        // checked and called.
        synchronized (this) {
            if (listener != null) {
                // Callback to the upper layer
                headers.put("url", url);

                String originContent = null;
                if (content != null) {
                    // content-type is read back from the map that was passed as the request
                    // headers.
                    String charset = headers.get("content-type");
                    Logger4.debug("HtmlDownloader", "http charset:" + charset);
                    // For example, "text/html; charset=gbk" gives "gbk". With no charset
                    // parameter, UTF-8 is used.
                    charset = ResUtil.parseCharset(charset);
                    if (charset == null) {
                        Logger4.debug("HtmlDownloader", "default charset:" + charset);
                        charset = "utf-8";
                    }
                    try {
                        // If the charset isn't supported, originContent stays null and the page is
                        // not scanned for resources.
                        originContent = new String(content, charset);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    headers.put("html_content", originContent);
                    headers.put("charset", charset);
                }

                String contentType = headers.get("content-type");
                Logger4.debug("HtmlDownloader", "content-type:" + contentType);

                if (contentType != null && contentType.contains("text/html") && originContent != null) {
                    // filterMode is 0, so neither the JS bit nor the CSS bit is set,
                    // extractResUrls returns null, and the page is delivered at once.
                    String[] resList = ResUtil.extractResUrls(originContent, filterMode);

                    if (resList == null) {
                        // 此页面无资源
                        listener.onDownloaded(content, headers, token);
                    } else {

                        Map<String, String> absPaths = new HashMap<String, String>();
                        for (int i = 0; i < resList.length; i++) {
                            Logger4.debug("HtmlDownloader", "res url:" + resList[i]);

                            // Any reference not starting with "http" is resolved against the page
                            // URL. Every occurrence in the page text is rewritten to the absolute
                            // form in one pass after the loop, and html_content is updated then.
                            if (!resList[i].startsWith("http")) {
                                // relative path convert to absolute path
                                try {
                                    URI uri = new URI(url);
                                    String absPath = URIUtils.resolve(uri, resList[i]).toString();
                                    absPaths.put(resList[i], absPath);
                                    resList[i] = absPath;
                                    Logger4.debug("HtmlDownloader", "absolute res url:" + resList[i]);

                                } catch (URISyntaxException e) {
                                    e.printStackTrace();
                                }
                            }

                            WebResCache.CacheHeader resHeader = WebResCache.getCacheHeader(resList[i]);
                            // A URL is queued when caching is off, when it has no cache entry, or
                            // when its entry has expired. Other URLs are served from the cache.
                            if (!enableCache || (resHeader == null || resHeader.expireTime < System.currentTimeMillis())) {
                                pendingUrls.add(resList[i]);
                            }
                        }
                        // Every relative reference is rewritten in one pass, so the stored
                        // html_content points at absolute URLs.
                        originContent = replaceResUrls(originContent, absPaths);
                        headers.put("html_content", originContent);
                        int size = pendingUrls.size();
                        // If everything is cached, nothing is downloaded and the listener gets the
                        // page now.
                        if (size == 0) {
                            listener.onDownloaded(content, headers, token);
                        }
                        // The loop runs over a snapshot, because completion callbacks remove
                        // entries from pendingUrls.
                        Object[] ary = pendingUrls.toArray();
                        for (int i = 0; i < ary.length; i++) {
                            Logger4.debug("HtmlDownloader", "need download res url:" + ary[i]);
                            // Repeat requests for a URL already in flight are joined by
                            // ResDownloaderMgr, and this object is still notified when it
                            // finishes.
                            ResDownloaderMgr.download(context, (String) ary[i], this);
                        }
                    }
                } else {
                    listener.onDownloaded(content, headers, token);
                    // After delivery the map is set to null, and clearHeaders checks for that.
                    headers = null;
                }
            }
        }
    }

    public synchronized void setListener(DownloadListener2 listener) {
        this.listener = listener;
    }

    public void release() {
    }

    /**
     * Replaces each key found in the text with its mapped value, in one regex pass over an
     * alternation of quoted keys.
     */
    private static String replaceResUrls(String text, final Map<String, String> absPaths) {
        if (absPaths.isEmpty()) {
            return text;
        }
        List<String> keys = new ArrayList<String>(absPaths.keySet());
        // Longer keys come first, so the longest match at a spot wins. With "a.js" and "a.js?v=1",
        // the text "a.js?v=1" is replaced whole.
        Collections.sort(keys, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return b.length() - a.length();
            }
        });
        StringBuilder regex = new StringBuilder();
        for (String key : keys) {
            if (regex.length() > 0) {
                regex.append('|');
            }
            regex.append(Pattern.quote(key));
        }
        Matcher m = Pattern.compile(regex.toString()).matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            // quoteReplacement makes any '$' or '\' in the absolute URL literal.
            m.appendReplacement(sb, Matcher.quoteReplacement(absPaths.get(m.group())));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    public void clearHeaders() {
        if (headers != null) {
            headers.clear();
        }
    }

    /**
     * 资源下载完成的回调，全部资源下载完后通知上层
     */
    @Override
    public void onDownloaded(byte[] cont,
                             Map<String, String> headers, int token) {
        // The parameter headers is the resource's own map, with its url. The page's map is the
        // this.headers field.
        synchronized (pendingUrls) {

            String curUrl = headers.get("url");
            pendingUrls.remove(curUrl);

            Logger4.debug("HtmlDownloader", "resList size:" + pendingUrls.size());

            // The page bytes, the page's map and the page's token are delivered, not the resource
            // data.
            if (pendingUrls.size() == 0) {
                synchronized (HtmlDownloader.this) {
                    // Callback to the upper layer
                    if (listener != null) {
                        listener.onDownloaded(content, this.headers, this.token);
                        this.headers = null;
                    }
                }
            }
        }
    }
}
