package android.taobao.apirequest;

/**
 * One API call: the URL to ask and the parsing of what comes back.
 */
public interface ConnectorHelper {

    String getApiUrl();

    Object syncPaser(byte[] result);
}
