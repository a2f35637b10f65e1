package android.taobao.common;

/**
 * Page ids of the SDK's statistics events.
 */
public class SDKConstants {

    /** a request's two signs disagree or are missing */
    public static final int ID_PAGE_SIGN_STAT = 65101;
    /** the native web view */
    public static final int ID_PAGE_NATIVE_WEBVIEW = 65102;
    /** an SSL error in the native web view */
    public static final int ID_PAGE_NW_SSLERROR = 65103;

    private SDKConstants() {
    }
}
