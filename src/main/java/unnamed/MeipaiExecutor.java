/*
 * Shares a local video or image file through the Meipai SDK share client. The constructor accepts
 * only an Activity, because sendRequest later casts the stored context to Activity. It creates one
 * client whose errors are only logged. Each share call first checks that the installed app
 * supports the media type and shows a toast if not. It then wraps the file path in a media object,
 * a message and a request stamped with the current time.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.meitu.meipaimv.sdk.modelbase.TypeSupportEnum;
import com.meitu.meipaimv.sdk.modelmsg.MeipaiBaseObject;
import com.meitu.meipaimv.sdk.modelmsg.MeipaiImageObject;
import com.meitu.meipaimv.sdk.modelmsg.MeipaiVideoObject;

/**
 * 美拍 执行器
 */
public class MeipaiExecutor {
    private MeipaiShareClient shareClient;
    private String TAG = "MeiPaiExecutor";
    private Context context;

    public MeipaiExecutor(Context context, AppConfigProvider constants) {
        // Rejecting other contexts here makes the problem appear at construction instead of at the
        // cast in sendRequest.
        if(!(context instanceof Activity )){
            throw new IllegalArgumentException("context must be Activity instance");
        }
        this.context = context;
        shareClient = MeipaiShareClientFactory.create(this.context, constants.getMeipaiAppKey(), true);
        shareClient.setErrorListener(new MeipaiErrorListener() {

            @Override
            public void onError(String error) {
                // Errors are only logged. Callers of shareVideo or shareImage get no result either
                // way.
                Log.i(TAG, "sendError: " + error);
            }
        });
    }

    /**
     * 分享视频
     */
    public void shareVideo(String filePath) {
        if (checkSupport(true, TypeSupportEnum.TYPE_VIDEO)) {
            MeipaiVideoObject videoObject = new MeipaiVideoObject();
            videoObject.a = filePath;
            // Both share methods pass scene 0. This is the only value the shown callers use.
            sendRequest(videoObject, 0);
        }
    }

    /**
     * 分享图片
     */
    public void shareImage(String filePath) {
        if (checkSupport(true, TypeSupportEnum.TYPE_IMAGE)) {
            MeipaiImageObject imageObject = new MeipaiImageObject();
            imageObject.a = filePath;
            sendRequest(imageObject, 0);
        }
    }

    private void sendRequest(MeipaiBaseObject mediaObject, int scene) {

        MeipaiMessage msg = new MeipaiMessage();
        msg.setMediaObject(mediaObject);

        MeipaiShareRequest req = new MeipaiShareRequest();
        req.setMessage(msg);
        // The transaction id is the current time in milliseconds as a decimal string.
        req.setTransaction(String.valueOf(System.currentTimeMillis()));
        req.setScene(scene);
        shareClient.sendRequest((Activity) context, req);
    }

    /**
     * The share methods pass showHint true. The public isVideoSupported and isImageSupported
     * checks pass false, so plain queries never show a toast.
     */
    private boolean checkSupport(boolean showHint, TypeSupportEnum imageType) {
        if (!shareClient.isSupported(imageType)) {
            if (showHint) {
                Toast.makeText(context,
                        "分享失败，请检查是否安装美拍或版本过低，", Toast.LENGTH_LONG)
                        .show();
            }
            return false;
        }
        return true;
    }

    public boolean isVideoSupported(){
        return checkSupport(false, TypeSupportEnum.TYPE_VIDEO);
    }

    public boolean isImageSupported(){
        return checkSupport(false, TypeSupportEnum.TYPE_IMAGE);
    }
}
