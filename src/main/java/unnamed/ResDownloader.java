/*
 * Fetches one resource URL, sending if-modified-since when a cache entry exists, with up to three
 * retries. A 2xx body that isn't HTML is stored in WebResCache with an expiry taken from max-age
 * or expires. Relative urls in .css and .js files are first rebased onto the file's directory. The
 * listener always gets the result with url added to the header map, and token 0.
 */
package unnamed;

import android.app.Application;
import android.taobao.apirequest.ApiProperty;
import android.taobao.apirequest.ApiRequestMgr;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * ResDownloader
 *
 *
 */

public class ResDownloader implements Runnable {

    private DownloadListener2 listener = null;

    private Application context = null;

    private String url = null;

    /**
     * Passed to ApiProperty as the retry count for every download.
     */
    private static int retryTimes = 3;

    public ResDownloader(Application context, String url, String user_agent, DownloadListener2 listener) {
        this.listener = listener;
        this.url = url;
        this.context = context;
    }

    @Override
    public void run() {

        Logger4.debug("ResDownloader", url);
        HashMap<String, String> header = new HashMap<String, String>();
        // Makes a conditional request. For example, a lastModified of 0 would be sent as "Thu, 01
        // Jan 1970 00:00:00 GMT".
        WebResCache.CacheHeader cacheHeader = WebResCache.getCacheHeader(url);
        if (cacheHeader != null) {
            SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.ENGLISH);
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            String gmtDate = format.format(new Date(cacheHeader.lastModified));
            header.put("if-modified-since", gmtDate);
        }

        long start = System.currentTimeMillis();

        ApiProperty property = new ApiProperty();
        property.setConnectionHeader(header);
        property.setRetryTimes(retryTimes);
        // The connector turns an empty body into null, so result may be null.
        byte[] result = (byte[]) ApiRequestMgr.getInstance().syncConnect(new ApiUrlConnector(url), property);

        long cost = System.currentTimeMillis() - start;

        Logger4.info("ResDownloader", "res download cost:" + cost);

        // Response fields such as response-code, expires and cache-control are read back from the
        // map that was sent as the request headers.
        cacheResponse(header, result);

        synchronized (this) {
            // Callback to the upper layer
            if (listener != null) {
                header.put("url", url);
                listener.onDownloaded(result, header, 0);
            }
        }
    }

    // Caches a successful non-HTML response
    private void cacheResponse(Map<String, String> header, byte[] result) {
        // A missing response-code leaves -1, so nothing is cached.
        int code = -1;
        if (header.containsKey("response-code")) {
            code = Integer.parseInt(header.get("response-code"));
        }
        // Only 200 to 299 with a body is stored. A 304 leaves the existing entry as it is.
        if (code >= 200 && code < 300 && result != null) {
            // Decoded with the platform default charset, only to test for "<html".
            String content = new String(result);
            if (!content.contains("<html")) {
                WebResCache.CacheHeader resHeader = new WebResCache.CacheHeader();
                String expireTime = header.get("expires");
                String maxage = header.get("cache-control");
                int index = -1;
                // max-age takes precedence over expires.
                if (maxage != null) {
                    index = maxage.indexOf("max-age");
                }
                if (index != -1) {
                    // Takes the text after the first "=" following max-age, up to the next comma,
                    // and keeps only its digits. For example "max-age=300" gives 300, which is 300000 ms.
                    maxage = maxage.substring(maxage.indexOf("=", index) + 1);
                    int end = maxage.indexOf(",");
                    if (end != -1) {
                        maxage = maxage.substring(0, end);
                    }
                    Pattern p = Pattern.compile("[^0-9]");
                    Matcher m = p.matcher(maxage);
                    maxage = m.replaceAll("").trim();
                    Logger4.debug("ResDownloader", "maxage:" + maxage);

                    long maxTime = 0;
                    try {
                        // Seconds become milliseconds. If the digits are empty or don't parse, the
                        // expiry falls back to 600000 ms, which is ten minutes.
                        maxTime = Long.parseLong(maxage) * 1000;
                    } catch (Exception e) {
                        maxTime = 60 * 10 * 1000;
                        e.printStackTrace();
                    }
                    resHeader.expireTime = System.currentTimeMillis() + maxTime;
                } else if (expireTime != null) {
                    SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'",
                            Locale.ENGLISH);
                    format.setTimeZone(TimeZone.getTimeZone("GMT"));
                    try {
                        // If the date doesn't parse, expireTime stays 0, so the entry counts as
                        // expired from the start.
                        resHeader.expireTime = format.parse(expireTime.trim()).getTime();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    Logger4.debug("ResDownloader", "expireTime:" + resHeader.expireTime);
                } else {
                    Logger4.debug("ResDownloader", "no expireTime");
                    // With no freshness information, entries live ten minutes.
                    resHeader.expireTime = System.currentTimeMillis() + 60 * 10 * 1000;
                }

                String lastModify = header.get("last-modified");
                if (lastModify != null) {
                    SimpleDateFormat format2 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'",
                            Locale.ENGLISH);
                    format2.setTimeZone(TimeZone.getTimeZone("GMT"));
                    try {
                        resHeader.lastModified =  format2.parse(lastModify.trim()).getTime();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                } else {
                    // With no last-modified, the store time is used, and later conditional
                    // requests send it.
                    resHeader.lastModified = System.currentTimeMillis();
                }

                if (url.endsWith(".css") || url.endsWith(".js")) {
                    // 是css或js文件，把文件内的相对url补全为绝对路径
                    Logger4.debug("ResDownloader", "css localize");
                    int mark = url.lastIndexOf("/");

                    if (mark != -1) {
                        String charset = header.get("content-type");
                        Logger4.debug("ResDownloader", "http charset:" + charset);
                        charset = ResUtil.parseCharset(charset);
                        if (charset == null) {
                            Logger4.debug("ResDownloader", "default charset:" + charset);
                            charset = "utf-8";
                        }
                        try {
                            String html = new String(result, charset);
                            html = ResUtil.rebaseCssUrls(html, url.substring(0, mark + 1));
                            // Re-encoded with the same charset, so the cached bytes keep the
                            // original encoding.
                            result = html.getBytes(charset);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // putCache does nothing until the cache exists, so init runs first.
                WebResCache.init(context);
                WebResCache.putCache(url, result, resHeader);
            }
        }
    }
}
