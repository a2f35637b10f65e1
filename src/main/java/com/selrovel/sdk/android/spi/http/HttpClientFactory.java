package com.selrovel.sdk.android.spi.http;

import android.content.Context;

import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.httpclient.LWThreadSafeClientConnManager;
import com.selrovel.sdk.android.spi.http.impl.SelrovelX509TrustManager;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.security.GeneralSecurityException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * The HTTP clients the SDK sends its calls with: one pooled client for reads (GET) and one for
 * writes (POST, uploads), and HTTPS connections that trust the server certificate bundled as lw.cer.
 */
public class HttpClientFactory {

    /** Set by the application at start; used to read the bundled certificate. */
    public static Context context;

    private static volatile HttpClient readClient;
    private static volatile HttpClient writeClient;

    public static HttpClient getReadClient() {
        if (readClient == null) {
            synchronized (HttpClientFactory.class) {
                if (readClient == null) {
                    readClient = createClient(10000, 20000);
                }
            }
        }
        return readClient;
    }

    public static HttpClient getWriteClient() {
        if (writeClient == null) {
            synchronized (HttpClientFactory.class) {
                if (writeClient == null) {
                    writeClient = createClient(10000, 60000);
                }
            }
        }
        return writeClient;
    }

    private static HttpClient createClient(int connectTimeout, int readTimeout) {
        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, "UTF-8");
        HttpProtocolParams.setUserAgent(params, Selrovel.buildUserAgent());
        HttpConnectionParams.setConnectionTimeout(params, connectTimeout);
        HttpConnectionParams.setSoTimeout(params, readTimeout);
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        return new DefaultHttpClient(new LWThreadSafeClientConnManager(params, registry), params);
    }

    /**
     * An HTTPS connection to url that trusts the bundled server certificate.
     */
    public static HttpsURLConnection getHttpsClient(String url) throws IOException {
        URLConnection connection = new URL(url).openConnection();
        if (!(connection instanceof HttpsURLConnection)) {
            throw new IOException("not an https url: " + url);
        }
        HttpsURLConnection https = (HttpsURLConnection) connection;
        Context ctx = context != null ? context : Selrovel.getApplication();
        if (ctx != null) {
            try {
                SelrovelX509TrustManager.setContext(ctx);
                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, new TrustManager[] { new SelrovelX509TrustManager() }, null);
                https.setSSLSocketFactory(sslContext.getSocketFactory());
            } catch (IOException e) {
                throw e;
            } catch (GeneralSecurityException e) {
                throw new IOException(e);
            } catch (Exception e) {
                throw new IOException(e);
            }
        }
        return https;
    }
}
