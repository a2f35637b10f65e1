package com.alibaba.laiwang.tide.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import unnamed.BitmapThumbnailer;
import unnamed.Logger2;

/**
 * Crop screen. Started with the picture's uri ("image_uri"), the crop kind ("crop_type") and
 * the aspect ratio ("aspect_x" : "aspect_y"); shows the cropped picture and, when the user
 * takes it, saves it as a JPEG in the cache folder and returns its uri under "image_uri" with
 * RESULT_OK. Back or cancel returns RESULT_CANCELED.
 */
public class CropImage extends Activity {

    private static final String TAG = "CropImage";
    private static final int MAX_SIDE = 1280;

    private Bitmap cropped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri uri = intent.getParcelableExtra("image_uri");
        int aspectX = intent.getIntExtra("aspect_x", 1);
        int aspectY = intent.getIntExtra("aspect_y", 1);

        Bitmap source = uri == null ? null : BitmapThumbnailer.decodeThumbnail(this, uri, MAX_SIDE, MAX_SIDE);
        if (source == null) {
            Toast.makeText(this, com.alibaba.android.babylon.R.string.crop_image_unreadable, Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        cropped = cropCentre(source, aspectX > 0 ? aspectX : 1, aspectY > 0 ? aspectY : 1);
        setContentView(createContentView());
    }

    private View createContentView() {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.BLACK);

        ImageView preview = new ImageView(this);
        preview.setScaleType(ImageView.ScaleType.FIT_CENTER);
        preview.setImageBitmap(cropped);
        root.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.CENTER);
        Button cancel = new Button(this);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        Button use = new Button(this);
        use.setText(android.R.string.ok);
        use.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAndFinish();
            }
        });
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, FrameLayout.LayoutParams.WRAP_CONTENT, 1f));
        buttons.addView(use, new LinearLayout.LayoutParams(0, FrameLayout.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return root;
    }

    /**
     * The largest centred part of source with the ratio aspectX : aspectY.
     */
    static Bitmap cropCentre(Bitmap source, int aspectX, int aspectY) {
        int width = source.getWidth();
        int height = source.getHeight();
        int cropWidth = width;
        int cropHeight = (int) ((long) width * aspectY / aspectX);
        if (cropHeight > height) {
            cropHeight = height;
            cropWidth = (int) ((long) height * aspectX / aspectY);
        }
        if (cropWidth == width && cropHeight == height) {
            return source;
        }
        return Bitmap.createBitmap(source, (width - cropWidth) / 2, (height - cropHeight) / 2,
                Math.max(1, cropWidth), Math.max(1, cropHeight));
    }

    private void saveAndFinish() {
        File file = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            Intent data = new Intent();
            data.putExtra("image_uri", Uri.fromFile(file));
            setResult(RESULT_OK, data);
        } catch (IOException e) {
            Logger2.error(TAG, "save " + file, e);
            setResult(RESULT_CANCELED);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
        finish();
    }
}
