/*
 * Checks downloaded content against a CRC32 value sent in a response header. A download first
 * passes its stream through wrapStream, which reads the expected value from an HttpResponse or
 * URLConnection header. When checking applies, wrapStream returns a CheckedInputStream and records
 * its running CRC under the URL. After the stream has been read, the caller calls verify with the
 * same URL; verify removes the record, compares the sums and notifies listeners. State lives in
 * concurrent maps keyed by URL, so two downloads of one URL share a single entry. One shared
 * instance comes from getInstance.
 */
package unnamed;

import android.text.TextUtils;

import java.io.InputStream;
import java.net.URLConnection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

/**
 * 用来对URL链接资源的校验,会校验response 中 header中的x-tfs-crc32跟content的校验结果是否一致
 */
public class ChecksumVerifier {
    /**
     *  全局关闭获取crc32
     */
    public static boolean checksumDisabled = false;

    /**
     * 下载内容和header中的crc32校验失败监听
     */
    private ChecksumFailListener checkListener;


    /**
     * Called from verify only when the computed CRC is missing or does not match; a single
     * listener is held, set through setCheckListener.
     */
    public interface ChecksumFailListener {
        /**
         * 下载内容校验失败后的回调方法
         * @param url 校验失败url
         * @param reason 校验失败原因
         */
        void onFailed(String url, String reason);
    }

    /**
     * Looked up and removed per URL in isChecksumEnabled, so a filter decides for one wrapStream
     * call only.
     */
    public interface ChecksumFilter{
        /**
         * 下载内容校验前调用该方法决定是否需要进行checksum
         * @param url 资源路径
         */
        boolean shouldCheck(String url);
    }

    /**
     * Pairs the header value with the CRC32 that the CheckedInputStream updates as bytes are read,
     * so verify sees the sum of exactly the bytes the caller consumed.
     */
    class CheckModel {
        public String expected;
        public CRC32 crc;
    }

    /**
     * Each entry lives from wrapStream until verify or clearUrl removes it.
     */
    private Map<String, CheckModel> pendingChecks = new ConcurrentHashMap<String, CheckModel>();
    private Map<String, ChecksumFilter> filters = new ConcurrentHashMap<String, ChecksumFilter>();
    private Map<String, ChecksumResultListener> resultListeners = new ConcurrentHashMap<String, ChecksumResultListener>();


    /**
     * 获取httpresponse header中的crc32
     *
     * @param response
     * @return 返回header中的value, user-data中没有该key, 返回null
     */
    private String crcFromResponse(HttpResponse response){
        String crc = null;
        try {
            // The lowercase spelling is tried first, then the mixed-case one. Any exception is
            // logged and yields null, so a failed header read behaves like a missing header and
            // the stream goes unchecked.
            Header header = response.getFirstHeader("x-tfs-crc32");
            if(header == null) {
                header = response.getFirstHeader("X-Tfs-Crc32");
            }
            if(header != null) {
                crc = header.getValue();
            }
        }catch (Throwable e){
            logDebug("error when get crc in httpResponse:" + e.getMessage());
        }
        return crc;
    }

    /**
     * 获取URLConnection header中的crc32
     *
     * @param conn 标准httpconn
     * @return 返回header中的value, user-data中没有该key, 返回null
     */
    private String crcFromConnection(URLConnection conn){
        String crc = null;
        try {
            crc = conn.getHeaderField("x-tfs-crc32");
            // An empty value counts as absent and becomes null, matching crcFromResponse when no
            // header exists.
            if(TextUtils.isEmpty(crc)) {
                crc = conn.getHeaderField("X-Tfs-Crc32");
                if(TextUtils.isEmpty(crc)) {
                    crc = null;
                }
            }
        }catch (Throwable e){
            logDebug("error when get crc in httpResponse:" + e.getMessage());
            crc = null;
        }
        return crc;
    }

    private ChecksumVerifier() {
    }

    public static ChecksumVerifier getInstance() {
        return SingletonHolder.instance;
    }


    private boolean isChecksumEnabled(String url){
        /* 通过回调函数获取*/
        ChecksumFilter enable = this.filters.remove(url);
        // With no filter for the URL, checking defaults to on. Because the filter is removed
        // before it is used, a second wrapStream for the same URL checks unconditionally.
        return enable != null ? enable.shouldCheck(url) : true;
    }

    /**
     * 根据构造的httpresponse,读取httpresponse 中的user-data,包装待校验的流
     * @param url 校验url
     * @param response HttpResponse
     * @param input 输入流, 需要自行使用后进行关闭
     * @return
     */
    public InputStream wrapStream(String url, HttpResponse response, InputStream input){
        return wrapStream(url, crcFromResponse(response), input);
    }
    /**
     * 根据构造的httpconn,读取httpconn 中的user-data,包装待校验的流
     * @param url 校验url
     * @param conn URLConnection
     * @param input 输入流, 需要自行使用后进行关闭
     * @return
     */
    public InputStream wrapStream(String url, URLConnection conn, InputStream input){
        return wrapStream(url, crcFromConnection(conn), input);
    }

    /**
     * 请求下载之后, 可以不校验，拿到input直接进行读取调用
     * @param url 校验url
     * @param expect 期望值 from response user-data
     * @param input 输入流, 需要自行使用后进行关闭
     * @return 如果需要校验，包装CheckedInputStream返回，否则input原样返回
     */
    public InputStream wrapStream(String url, String expect, InputStream input){
        // The global switch wins over any filter. In that case isChecksumEnabled is never called,
        // so the URL's filter stays in the map.
        if(checksumDisabled) {
            logDebug("GLOBAL_CLOSE_DOWNLOAD_CHECKSUM is close");
        }else if(!isChecksumEnabled(url)){
            logDebug("checksum is disenable at " + url);
            logDebug("current checksumenable size" + filters.size());
        }else {
            // With no expected value the raw stream is returned and nothing is recorded, so a
            // later verify for this URL finds no record and reports success.
            if(TextUtils.isEmpty(expect)) {
                logDebug("Not found crc key in response,url:" + url);
            }else {
                CRC32 crc32 = new CRC32();
                CheckedInputStream cis = new CheckedInputStream(input, crc32);
                CheckModel cm =new CheckModel();
                cm.crc = crc32;
                cm.expected = expect;
                // Replaces any earlier pending check for the same URL.
                pendingChecks.put(url, cm);
                logDebug("begin checksum checksumMap size:" + pendingChecks.size());
                return cis;
            }
        }
        return input;
    }

    /**
     * 校验文件
     * @return true 校验成功 false 校验失败
     */
    public boolean verify(String url){
        // The result starts as a pass: checking disabled, no pending record, or an empty expected
        // value all return true. Only a missing CRC or a mismatch returns false.
        boolean flag = true;
        if(checksumDisabled) {
            logDebug("GLOBAL_CLOSE_DOWNLOAD_CHECKSUM is close");
        }else {
            // Removing the record means a second verify for the same URL finds nothing and returns
            // true.
            CheckModel cm = pendingChecks.remove(url);
            if(cm == null) {
                logDebug("Not found the checkmodel at" + url);
            }else if(TextUtils.isEmpty(cm.expected)){
                logDebug("Not found crc key in response,url:" + url);
            }else if(cm.crc == null) {
                if(this.checkListener != null) {
                    this.checkListener.onFailed(url, "fail check crc32 form input stream");
                }
                logDebug("the inputstream crc calculate is error,url:" + url);
                flag = false;
            }else {
                // The CRC32 value is an unsigned 32-bit number held in a long. Its hex form drops
                // leading zeros and is upper-cased, so 0x0A1B2C3D gives "A1B2C3D".
                String actual = Long.toHexString(cm.crc.getValue()).toUpperCase();
                // 如果返回的crc值和计算的相等
                flag = matchCrc(actual, cm.expected);
                if(!flag) {
                    if(this.checkListener != null) {
                        this.checkListener.onFailed(url, "expectValue:" + cm.expected +" but actual:"+actual);
                    }
                }

                // 回调通知
                ChecksumResultListener listener = resultListeners.remove(url);
                // The result listener is removed before it is called, so each registration fires
                // at most once. It runs on both pass and mismatch, but not when the record or CRC
                // was missing.
                if(listener != null) {
                    listener.onChecked(url, actual, cm.expected, flag);
                }
                logDebug("check sum result " + flag + ",url:" + url);

            }
        }
        return flag;
    }

    private boolean matchCrc(String actual, String expect){
        expect = expect.toUpperCase();
        // Compares upper-cased and by suffix, so a header value with a leading zero still matches:
        // "0a1b2c3d" becomes "0A1B2C3D", which ends with "A1B2C3D".
        return expect.endsWith(actual);
    }

    private void logDebug(String msg) {
        if(TextUtils.isEmpty(msg)) {
        }
    }

    /**
     * 校验结果回调
     */
    public interface ChecksumResultListener {
        /**
         * 校验结果回调
         * @param url 链接
         * @param actual 实际校验结果
         * @param expected 期望值
         * @param result 校验结果
         */
        void onChecked(String url, String actual, String expected, boolean result);
    }

    /**
     * 清除指定url的cache 信息
     * @param url
     */
    public void clearUrl(String url) {
        // Drops a pending check for the URL without notifying any listener.
        try {
            this.filters.remove(url);
            this.pendingChecks.remove(url);
            this.resultListeners.remove(url);
        }catch (UnsupportedOperationException e){
            e.printStackTrace();
        }
    }
    /**
     * The instance is created when this holder class is first initialized, which happens on the
     * first getInstance call.
     */
    private static class SingletonHolder {
        static ChecksumVerifier instance = new ChecksumVerifier();
    }

    public void setCheckListener(ChecksumFailListener checkListener) {
        this.checkListener = checkListener;
    }
}
