/*
 * An ImageView that shows a profile cover and lets the current user pick, clear and upload a new
 * one. On creation it displays the session's cover. When changeable, a click opens a two-item
 * dialog whose choices are delegated to a CoverChangeListener. The hosting screen then passes
 * activity results back. handleImageResult records the picked URI and asks the listener to process
 * it under a timestamp file name. handleCropResult uploads the cropped image, or else the stored
 * URI. The upload saves the bitmap to the image cache, slice-uploads the file, sends the returned
 * "up-uri" to the user service, and on success stores it in the session and displays the bitmap.
 */
package com.alibaba.android.babylon.biz.profile.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.common.upload.SliceUploadHelper;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.exception.ServiceException;
import com.selrovel.sdk.android.spi.http.impl.GeneralCallback;

import java.io.File;
import java.util.Map;

import unnamed.SelrovelApiCallback;
import unnamed.ToastUtils;
import unnamed.UserSession;
import unnamed.ImageLoaderManager;

public class ProfileCoverView extends ImageView{
    /**
     * Holds the most recently picked source image. It is set by the dialog's first item or by
     * handleImageResult, and it is the fallback in handleCropResult.
     */
    private Uri coverUri = null;
    private boolean changeable = true;
    private CoverChangeListener changeCoverListener;
    private Context context;
    public ProfileCoverView(Context context) {
        super(context);
        init(context);
    }

    public ProfileCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context){
        this.context = context;
        loadCurrentCover();
        // Each click is checked against changeable at click time, so setChangeable takes effect
        // without re-registering the listener.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(changeable){
                    showCoverOptions(context);
                }
            }
        });
    }

    private void loadCurrentCover(){
        String url = UserSession.getInstance().getCover();
        ImageLoaderManager.getImageLoader().displayImage(url, this, ImageLoaderManager.getImageOptions().coverOptions);
    }

    /**
     * An empty or null URL only sets a default background colour and leaves the session untouched.
     * Any other URL is displayed and written to the session as the current user's cover.
     */
    public void showCover(String coverUrl){
        if(TextUtils.isEmpty(coverUrl)){
            //defaultCover
            this.setBackgroundResource(R.color.s);
        }else{
            String url = coverUrl;
            ImageLoaderManager.getImageLoader().displayImage(url, this, ImageLoaderManager.getImageOptions().coverOptions);
            UserSession.getInstance().setCover(url);
        }
    }

    /**
     * The session cover is updated only when userId matches the signed-in uid. Other users' covers
     * are displayed without touching the session.
     */
    public void showCoverForUser(String coverurl,String userId){
        if(TextUtils.equals(UserSession.getInstance().getUid(), userId)){
            showCover(coverurl);
        }else{
            ImageLoaderManager.getImageLoader().displayImage(coverurl, this, ImageLoaderManager.getImageOptions().coverOptions);
        }
    }

    public void setChangeable(boolean changeable){
        this.changeable = changeable;
    }

    private void showCoverOptions(Context context){
        AlertDialog dialog = new AlertDialog.Builder(context).setTitle(R.string.jz)
                .setItems(R.array.r, dialogClickListener).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // which is the item index in the dialog's array. Item 0 asks the listener for a source
            // URI and item 1 asks it to clear the cover. Other indices, or a missing listener, do
            // nothing.
            if(which == 0){
                if(changeCoverListener!=null){
                    coverUri = changeCoverListener.getCoverUri();
                }
            }else if(which == 1){
                if(changeCoverListener != null){
                    changeCoverListener.onCoverCleared();
                }
            }
        }
    };


    public void handleImageResult(int requestCode, Intent result){
        // coverUri is replaced only for request code 10009 with a non-null intent. Otherwise the
        // earlier value, possibly null, is passed on to the listener.
        if(10009 == requestCode && result!=null){
            coverUri = result.getData();
        }
        // The name is the current time in milliseconds plus ".jpg", which the listener receives as
        // the destination file name.
        String fileName = System.currentTimeMillis() + ".jpg";
        if(changeCoverListener != null){
            changeCoverListener.onCoverSelected(coverUri, fileName);
        }
    }

    public void handleCropResult(Intent result){
        // A null result does nothing. A result without an "image_uri" extra falls back to the
        // stored coverUri.
        if (result != null){
            Uri uri = result.getParcelableExtra("image_uri");
            if(uri != null){
                uploadCover(uri);
            }else{
                uploadCover(coverUri);
            }
        }
    }

    public void setChangeCoverListenenr(CoverChangeListener listenenr){
        this.changeCoverListener = listenenr;
    }

    public interface CoverChangeListener {
        void onCoverSelected(Uri sourceUri, String destFileName);
        Uri getCoverUri();
        void onCoverCleared();
    }

    private void uploadCover(Uri coverUri){
        // The view must have been created with an Activity context, or this cast throws
        // ClassCastException.
        final Bitmap bitmap = ImageLoaderManager.getCache().loadFromActivityUri((Activity) context, coverUri);
        if(bitmap != null){
            String bitmapName = System.currentTimeMillis() + ".jpg";
            ImageLoaderManager.getCache().saveBitmap(bitmap, 90, bitmapName);
            File file = ImageLoaderManager.getCache().getCacheFile(bitmapName);

            // A one-element array lets the two anonymous callbacks share the uploaded URI. It is
            // written when the slice upload returns and read in coverCallback's onSuccess.
            final String[] uploadedPicture = new String[1];
            // On success the cover shown is the local bitmap, not an image reloaded from the
            // uploaded URI.
            final SelrovelApiCallback<String> coverCallback = new SelrovelApiCallback<String>(context, true,
                    context.getString(R.string.a5p), context.getString(R.string.a5t)) {
                @Override
                public void onSuccess(String result) {
                    UserSession.getInstance().setCover(uploadedPicture[0]);
                    showBitmap(result);
                }

                public void showBitmap(String result){
                    ProfileCoverView.this.setImageBitmap(bitmap);
                }
            };

            GeneralCallback<Map<String, String>> uploadCb = new GeneralCallback<Map<String, String>>() {
                @Override
                public void onSuccess(Map<String, String> result) {
                    handleUploadResult(result);
                }

                public void handleUploadResult(Map<String, String> map){
                    if(map!=null){
                        // An empty "up-uri" shows the default background and is reported as a
                        // service exception.
                        final String picture = map.get("up-uri");
                        uploadedPicture[0] = picture;
                        if(TextUtils.isEmpty(picture)){
                            showCover(picture);
                            coverCallback.onServiceException(new ServiceException(""));
                        }else{
                            // The user-service call is posted to the main thread's looper rather
                            // than made on the thread that delivers the upload result.
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Selrovel.getUserService().uploadCover(picture, coverCallback);
                                }
                            });
                        }
                    }
                }

                @Override
                public void onProgressUpdate(Integer... values) {

                }

                // Both network and service failures of the upload are forwarded to coverCallback,
                // so either stage reports errors through the same callback.
                @Override
                public void onServiceException(ServiceException exception) {
                    coverCallback.onServiceException(exception);
                }

                @Override
                public void onNetworkException(NetworkException exception) {
                    coverCallback.onNetworkException(exception);
                }
            };
            // The path uploaded is the cache file just written under bitmapName, not the original
            // URI.
            SliceUploadHelper.uploadImage(context, file.getAbsolutePath(), "-1", false, uploadCb);
        }else{
            // A URI that cannot be decoded into a bitmap stops the upload and only shows a toast.
            ToastUtils.showLongToast(context, "请选择正确格式的图片");
        }
    }
}
