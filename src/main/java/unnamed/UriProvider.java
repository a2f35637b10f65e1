package unnamed;

import android.net.Uri;

/**
 * Supplies a set of Uri values on request as an array.
 */
public interface UriProvider {

    /**
     * get uris
     *
     * @return Uri[]
     */
    Uri[] getUris();
}
