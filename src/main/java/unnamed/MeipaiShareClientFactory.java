package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.meitu.meipaimv.sdk.modelbase.TypeSupportEnum;
import com.meitu.meipaimv.sdk.modelmsg.MeipaiBaseObject;
import com.meitu.meipaimv.sdk.modelmsg.MeipaiImageObject;
import com.meitu.meipaimv.sdk.modelmsg.MeipaiVideoObject;

import java.io.File;

public class MeipaiShareClientFactory {

    /**
     * A client for the given app key. The app is found by its package name; checkSignature is
     * not acted on here.
     */
    public static MeipaiShareClient create(Context context, String appKey, boolean checkSignature) {
        return new IntentClient(context, appKey);
    }

    /**
     * Hands the share to the video app's share screen as a SEND intent with the file's uri.
     * Pictures need version code 3000 of the app, videos 2000.
     */
    static class IntentClient implements MeipaiShareClient {
        static final String APP_PACKAGE = "com.meitu.meipaimv";
        private final Context context;
        private final String appKey;
        private MeipaiErrorListener errorListener;

        IntentClient(Context context, String appKey) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            this.appKey = appKey;
        }

        @Override
        public void setErrorListener(MeipaiErrorListener listener) {
            this.errorListener = listener;
        }

        @Override
        public boolean isSupported(TypeSupportEnum type) {
            int version = installedVersion();
            if (version < 0) {
                return false;
            }
            return type == TypeSupportEnum.TYPE_IMAGE ? version >= 3000 : version >= 2000;
        }

        private int installedVersion() {
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(APP_PACKAGE, 0);
                return info == null ? -1 : info.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                return -1;
            }
        }

        @Override
        public boolean sendRequest(Activity activity, MeipaiShareRequest request) {
            MeipaiBaseObject media = request == null || request.getMessage() == null ? null : request.getMessage().getMediaObject();
            String path = null;
            String mime = null;
            if (media instanceof MeipaiVideoObject) {
                path = ((MeipaiVideoObject) media).a;
                mime = "video/*";
            } else if (media instanceof MeipaiImageObject) {
                path = ((MeipaiImageObject) media).a;
                mime = "image/*";
            }
            if (path == null || !new File(path).exists()) {
                fail("no media file to share");
                return false;
            }
            if (!isSupported(media.getType())) {
                fail("the video app is not installed or too old");
                return false;
            }
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setPackage(APP_PACKAGE);
            intent.setType(mime);
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            intent.putExtra("meipai_app_key", appKey);
            intent.putExtra("meipai_transaction", request.getTransaction());
            intent.putExtra("meipai_scene", request.getScene());
            try {
                activity.startActivity(intent);
                return true;
            } catch (RuntimeException e) {
                fail(e.getMessage());
                return false;
            }
        }

        private void fail(String error) {
            if (errorListener != null) {
                errorListener.onError(error);
            }
        }
    }
}
