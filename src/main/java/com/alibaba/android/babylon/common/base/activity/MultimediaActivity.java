/*
 * Base for screens that pick an image from the camera or the album. showChoiceDialog opens a
 * two-item dialog whose choice starts a capture with request code 1 or opens the album with
 * request code 2. The capture's target Uri is kept in photoUri and saved in the instance state, so
 * it is still known if the activity is recreated while the camera is in front.
 */
package com.alibaba.android.babylon.common.base.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;

import com.alibaba.android.babylon.R;

import java.io.File;
import java.util.List;

import unnamed.ImagePickerUtils;

public abstract class MultimediaActivity extends BaseActionbarActivity {
    protected Uri photoUri;
    protected List<Uri> imageUris;
    protected List<File> imageFiles;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (photoUri != null) {
            outState.putParcelable("uri", photoUri);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Reads back the Uri saved under "uri"; it is null when none was saved.
        photoUri = savedInstanceState.getParcelable("uri");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initViews();

    }

    protected abstract int getLayoutId();

    protected abstract void initViews();

    protected void showChoiceDialog() {
        // Uses the managed dialog API: onCreateDialog builds dialog 1 on its first show, and the
        // activity reuses it after that.
        showDialog(1);
    }

    /**
     * Dialog 1 is the camera-or-album choice, handled by pickerListener.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == 1) {
            return new AlertDialog.Builder(this).setItems(R.array.r, pickerListener).create();
        }
        return super.onCreateDialog(id);
    }

    protected DialogInterface.OnClickListener pickerListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            // Index 0 of the item array captures a photo and index 1 opens the album; other
            // indices do nothing.
            if (which == 0) {
                pickImage();
            } else if (which == 1) {
                openAlbum();
            }
        }
    };

    public void openAlbum() {
        ImagePickerUtils.openAlbum(this, 2);
    }

    protected void pickImage() {
        photoUri = ImagePickerUtils.captureImage(this, 1);
    }
}
