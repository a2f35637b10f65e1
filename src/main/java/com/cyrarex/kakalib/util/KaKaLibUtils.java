package com.cyrarex.kakalib.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.widget.TextView;

import java.io.FileOutputStream;

public class KaKaLibUtils {

    private static final String PREFS = "kakalib";
    private static final String KEY_PR_MSG = "huoyan_pr_msg";

    public static boolean isAppInstalled(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void openApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Opens the URL with the host's browser intents (KaKaLibConfig.customOpenBrowserIntents) when
     * it set any, else with the system's viewer.
     */
    public static void openAnUrlByBrowser(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Uri uri = Uri.parse(url);
        if (KaKaLibConfig.customOpenBrowserIntents != null && !KaKaLibConfig.customOpenBrowserIntents.isEmpty()) {
            for (Intent custom : KaKaLibConfig.customOpenBrowserIntents) {
                Intent intent = new Intent(custom);
                intent.setData(uri);
                intent.putExtra("url", url);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(intent);
                    return;
                } catch (Exception e) {
                    KakaLibLog.Loge("KaKaLibUtils", "custom browser failed: " + e);
                }
            }
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean copyTextToClipboard(Context context, String text) {
        try {
            ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setPrimaryClip(ClipData.newPlainText("kakalib", text));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Shows the text with the web links in it made clickable. */
    public static void setTextViewFilterUrl(Context context, TextView textView, String text) {
        textView.setText(text);
        Linkify.addLinks(textView, Linkify.WEB_URLS);
    }

    /** The promotion text the scan server last sent, or null. */
    public static String readHuoyanPRMsg(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_PR_MSG, null);
    }

    /**
     * Decodes the picture at the path sampled down to about width x height; scaled to exactly that
     * size when scale is set; written back to the path in the format and quality when save is set.
     */
    public static Bitmap getChapedBitmap(String path, Bitmap.CompressFormat format, int width, int height,
                                         boolean scale, int quality, boolean save) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
        if (bitmap == null) {
            return null;
        }
        if (scale && (bitmap.getWidth() != width || bitmap.getHeight() != height)) {
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        if (save) {
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(path);
                bitmap.compress(format, quality, out);
            } catch (Exception e) {
                KakaLibLog.Loge("KaKaLibUtils", "save failed: " + e);
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        }
        return bitmap;
    }
}
