package unnamed;

/**
 * Told when a page could not be loaded because of a certificate error; the code is the negative
 * error code the web view reports (-601).
 */
public interface SslErrorListener {

    void onSslError(int errorCode);
}
