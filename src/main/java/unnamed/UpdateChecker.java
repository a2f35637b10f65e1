/*
 * Asks an update server for the latest version and offers an upgrade dialog when the server's
 * version is newer than the installed one. check() can first show a LoadingPopup over the anchor
 * set by setAnchor, then sends an asynchronous GET. The success callback closes the popup, parses
 * the JSON and compares versions with UpdateManager.compareVersion. Accepting the offer passes the
 * version name and URL to ApkUpdater.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.alibaba.android.babylon.R;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selrovel.sdk.android.common.MapTool;
import com.selrovel.sdk.android.spi.http.HttpClientFactory;
import com.selrovel.sdk.android.spi.http.impl.ServiceClientProxy;
import com.selrovel.sdk.android.support.Settings;

import java.util.Map;

public class UpdateChecker {
    private final static String TAG = UpdateChecker.class.getSimpleName();
    /**
     * Set on each check() call and used later by the response callback and the dialog.
     */
    private Context context;

    private View anchorView;
    private LoadingPopup popup = null;

    public UpdateChecker(){

    }

    public void setAnchor(View anchorView){
        this.anchorView = anchorView;
    }

    /**
     * @param showCheckResult 如果强制显示检查结果
     */
    public void check(Context context, boolean showCheckResult){
        // Any exception while starting the check is only recorded as a stats event. The
        // time-since-redress value is logged and not used otherwise.
        try{
            this.context = context;
            if(showCheckResult){
                showPopup();
            }

            long time = UpdateManager.getInstance().getTimeSinceRedress();
            Logger2.debug(TAG, "check time:" + time);

            requestUpdateInfo();
        }catch (Exception e){
            StatsTracker.clickButton("mtop_update_version_exception");
        }
    }

    /**
     * Creates the popup only when an anchor exists, so without setAnchor a visible check shows
     * nothing. An existing popup is reused and is not shown a second time.
     */
    private void showPopup(){
        if(popup == null && anchorView != null){
            popup = new LoadingPopup(this.context);
            popup.setAnchor(anchorView, 0, 0);
        }

        if(popup != null && !popup.isShowing()){
            popup.show();
        }
    }

    private void dismissPopup(){
        if(popup != null && popup.isShowing()){
            popup.dismiss();
        }
    }

    private void requestUpdateInfo(){
        // The endpoint comes from Settings under UPDATE_URL, with a fixed default used when that
        // setting is absent.
        new ServiceClientProxy(Settings.get("UPDATE_URL", "https://update.example/download/android_update.json")).doGet(getRequestParams(), new SelrovelApiCallback() {
            @Override
            public void onSuccess(Object response) {
                this.handleResult((String) response);
            }

            public void handleResult(String result) {
                Log.i("update", "result " + result);
                dismissPopup();
                // The response must be JSON with string fields v (the version name) and url; if
                // either is empty the check ends quietly.
                JSONObject jsonObject = JSON.parseObject(result);
                String newVersionName = jsonObject.getString("v");
                String downloadUrl = jsonObject.getString("url");
                if(TextUtils.isEmpty(newVersionName) || TextUtils.isEmpty(downloadUrl)){
                    return;
                }
                String currentVersionName = DisplayUtils.getVersionName(UpdateChecker.this.context);
                // compare dot-separated version numbers segment by segment
                boolean needUpdate = UpdateManager.compareVersion(newVersionName, currentVersionName) > 0;
                if(needUpdate){
                    showUpdateDialog(newVersionName, downloadUrl);
                }
            }
        });
    }

    protected Map<String, Object> getRequestParams() {
        // Adds the current time in milliseconds under the key t=, so each request carries a
        // different parameter value.
        return MapTool.create().put("t=", System.currentTimeMillis()).value();
    }

    /**
     * Accepting dismisses this dialog and passes the version and URL to ApkUpdater.show2; the
     * other button only dismisses the dialog.
     */
    private void showUpdateDialog(final String newVersionName, final String downloadUrl){
        new AlertDialog.Builder(context,R.style.h8)
                            .setTitle(HttpClientFactory.context.getString(R.string.ak))
                            .setMessage(R.string.ai)
                            .setPositiveButton(R.string.hi, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    ApkUpdater.getInstance(newVersionName, downloadUrl).show2(context, true);
                                }
                            })
                            .setNegativeButton(R.string.a, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
        .show();
    }
    
}
