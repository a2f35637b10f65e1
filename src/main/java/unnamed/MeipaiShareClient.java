package unnamed;

import android.app.Activity;

import com.meitu.meipaimv.sdk.modelbase.TypeSupportEnum;

/**
 * The video app as a share target.
 */
public interface MeipaiShareClient {
    void setErrorListener(MeipaiErrorListener listener);

    /**
     * True when the video app is installed and takes shares of this kind.
     */
    boolean isSupported(TypeSupportEnum type);

    boolean sendRequest(Activity activity, MeipaiShareRequest request);
}
