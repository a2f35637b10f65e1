/*
 * Lazily creates one shared SpdyHttpClient and initializes the DNS resolver once, alongside that
 * first creation.
 */
package unnamed;

import android.content.Context;

public class ImageLoaderHolder {
    private static SpdyHttpClient instance;

    public static SpdyHttpClient getInstance(Context context) {
        if (instance == null) {
            instance = new SpdyHttpClient(context, "img.app.example");
            HttpDnsResolver.getInstance().init(context);
        }
        return instance;
    }
}
