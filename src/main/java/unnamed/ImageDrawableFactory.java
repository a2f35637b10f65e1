/*
 * Supplies the default placeholder bitmaps and the display options that image screens ask for. The
 * constructor decodes the default drawables from resources into static fields, each only while
 * still null, so the first factory's context provides them to all later instances. initialize from
 * the base class then calls setupDisplay. It builds a density-scaled decode Options and one
 * DisplayOptions per request kind, then points the purpose fields at those requests. Several
 * purposes share one request object, so changing a field on it changes every purpose using it.
 */
package unnamed;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;

import com.alibaba.android.babylon.R;

public class ImageDrawableFactory extends BaseImageFactory {

    public static BitmapDrawable placeholderDrawable;
    public static BitmapDrawable emptyDrawable;
    public static BitmapDrawable errorDrawable;
    public static BitmapDrawable loadingDrawable;
    public static BitmapDrawable retryDrawable;
    public static BitmapDrawable avatarDrawable;
    public static BitmapDrawable bannerDrawable;
    public static BitmapDrawable badgeDrawable;
    public static BitmapDrawable iconDrawable;
    public static BitmapDrawable shadowDrawable;
    public static BitmapDrawable overlayDrawable;
    /**
     * The request and purpose fields stay null until initialize has run setupDisplay.
     */
    public DisplayOptions fallbackRequest;
    public DisplayOptions errorRequest;
    public DisplayOptions loadingRequest;
    public DisplayOptions placeholderRequest;
    public DisplayOptions retryRequest;
    public DisplayOptions previewRequest;
    public DisplayOptions avatarRequest;
    public DisplayOptions bannerRequest;
    public DisplayOptions badgeRequest;
    public DisplayOptions shadowRequest;
    public DisplayOptions iconRequest;
    public DisplayOptions cornerRequest;
    public DisplayOptions overlayRequest;
    public DisplayOptions blankRequest;
    public DisplayOptions blurRequest;
    public BitmapFactory.Options decodeOptions;

    /*
     * The options the screens ask for by purpose; each is one of the requests above.
     */
    public DisplayOptions defaultOptions;
    public DisplayOptions displayOptions;
    public DisplayOptions placeholder;
    public DisplayOptions thumbnailOptions;
    public DisplayOptions chatPictureOptions;
    public DisplayOptions longImageOptions;
    public DisplayOptions avatarOptions;
    public DisplayOptions coverOptions;
    public DisplayOptions musicCoverOptions;
    public DisplayOptions iconOptions;
    public DisplayOptions iconDisplayOptions;
    public DisplayOptions logoOptions;
    public DisplayOptions emoiIconOptions;
    public DisplayOptions packageIconOptions;
    public DisplayOptions fodderIconOptions;
    public DisplayOptions emotionDisplayOptions;
    public BitmapFactory.Options gifDecodeOptions;

    public static BitmapDrawable cornerDrawable;
    public static BitmapDrawable blankDrawable;

    /**
     * Defaults are decoded here, before initialize, so the requests built in setupDisplay can wrap
     * them.
     */
    public ImageDrawableFactory(Context context) {
        super(context);
        loadDefaultDrawables(context);
    }

    private void loadDefaultDrawables(Context context) {
        if (placeholderDrawable == null) {
            // decodeResource scales each bitmap to the device density according to its resource
            // folder, and the drawable is tied to the same Resources for display density.
            placeholderDrawable = new BitmapDrawable(context.getResources(), BitmapFactory.decodeResource(context.getResources(), R.drawable.l5));
        }
        if (errorDrawable == null) {
            errorDrawable = new BitmapDrawable(context.getResources(), BitmapFactory.decodeResource(context.getResources(), R.drawable.l4));
        }
        if (emptyDrawable == null) {
            emptyDrawable = new BitmapDrawable(context.getResources(), BitmapFactory.decodeResource(context.getResources(), R.drawable.l_));
        }
        if (loadingDrawable == null) {
            loadingDrawable = new BitmapDrawable(context.getResources(), BitmapFactory.decodeResource(context.getResources(), R.drawable.l8));
        }
        if (retryDrawable == null) {
            retryDrawable = new BitmapDrawable(context.getResources(), BitmapFactory.decodeResource(context.getResources(), R.drawable.l9));
        }
        if (avatarDrawable == null) {
            avatarDrawable = new BitmapDrawable(context.getResources(), BitmapFactory.decodeResource(context.getResources(), R.drawable.l6));
        }
        if (shadowDrawable == null) {
            shadowDrawable = new BitmapDrawable(context.getResources(), BitmapFactory.decodeResource(context.getResources(), R.drawable.t9));
        }
        if (overlayDrawable == null) {
            overlayDrawable = new BitmapDrawable(context.getResources(), BitmapFactory.decodeResource(context.getResources(), R.drawable.la));
        }
        if (cornerDrawable == null) {
            cornerDrawable = new BitmapDrawable(context.getResources(), BitmapFactory.decodeResource(context.getResources(), R.drawable.l7));
        }
        if (blankDrawable == null) {
            blankDrawable = new BitmapDrawable(context.getResources(), BitmapFactory.decodeResource(context.getResources(), R.drawable.ck));
        }
    }

    @Override
    protected void setupDisplay(Context context, DisplayMetrics metrics) {
        // If metrics is null the access below throws after inDensity is set; the empty catch keeps
        // setup going, leaving decodeOptions with inDensity 320 and no target density.
        try {
            decodeOptions = new BitmapFactory.Options();
            // Images are treated as 320 dpi and scaled to the screen density; on a 480 dpi screen
            // the factor is 480 / 320 = 1.5, so 100 pixels decode as 150.
            decodeOptions.inDensity = 320;
            decodeOptions.inScreenDensity = metrics.densityDpi;
            decodeOptions.inTargetDensity = metrics.densityDpi;
        } catch (Throwable e) {
        }

        // fallbackRequest shows loadingDrawable and loadingRequest shows emptyDrawable; what
        // appears follows the drawable passed here, not the request's name.
        fallbackRequest = new DisplayOptions(new BitmapFactory.Options(), loadingDrawable);
        loadingRequest = new DisplayOptions(new BitmapFactory.Options(), emptyDrawable);
        errorRequest = new DisplayOptions(new BitmapFactory.Options(), errorDrawable);
        // placeholderRequest alone passes true as a third argument.
        placeholderRequest = new DisplayOptions(new BitmapFactory.Options(), placeholderDrawable, true);
        retryRequest = new DisplayOptions(new BitmapFactory.Options(), ImageDrawableFactory.retryDrawable);
        BitmapFactory.Options previewDecodeOptions = new BitmapFactory.Options();
        previewDecodeOptions.inSampleSize = 5;
        // The preview request shows the same retryDrawable as retryRequest.
        previewRequest = new DisplayOptions(previewDecodeOptions, ImageDrawableFactory.retryDrawable);
        // Only the avatar request decodes with the density-scaled options. The others use fresh
        // Options, the preview's with a sample size of 5.
        avatarRequest = new DisplayOptions(this.decodeOptions, avatarDrawable);
        bannerRequest = new DisplayOptions(new BitmapFactory.Options(), bannerDrawable);
        iconRequest = new DisplayOptions(new BitmapFactory.Options(), iconDrawable);
        badgeRequest = new DisplayOptions(new BitmapFactory.Options(), badgeDrawable);
        shadowRequest = new DisplayOptions(new BitmapFactory.Options(), shadowDrawable);

        overlayRequest = new DisplayOptions(new BitmapFactory.Options(), overlayDrawable);
        cornerRequest = new DisplayOptions(new BitmapFactory.Options(), cornerDrawable);

        blankRequest = new DisplayOptions(new BitmapFactory.Options(), blankDrawable);
        // blurRequest is its own object over the same blankDrawable, so the settings below change
        // it alone and not blankRequest or the emotion options that alias it.
        blurRequest = new DisplayOptions(new BitmapFactory.Options(), blankDrawable);
        blurRequest.cacheInMemory = true;
        blurRequest.cacheOnDisk = true;
        blurRequest.imageScaleType = 4;
        blurRequest.sampleSize = 6;
        blurRequest.fadeDuration = 25;

        // Plain pictures show the loading drawable, photos in lists and chats the placeholder,
        // long pictures the preview request; avatars, covers and icons their own drawables;
        // emotions a blank frame until loaded.
        defaultOptions = fallbackRequest;
        displayOptions = fallbackRequest;
        placeholder = placeholderRequest;
        // thumbnailOptions, chatPictureOptions and placeholder are all placeholderRequest; setting
        // a field through one of them changes all three.
        thumbnailOptions = placeholderRequest;
        chatPictureOptions = placeholderRequest;
        longImageOptions = previewRequest;
        avatarOptions = avatarRequest;
        // Covers and music covers share bannerRequest.
        coverOptions = bannerRequest;
        musicCoverOptions = bannerRequest;
        // Six icon purposes share iconRequest, so its drawable and decode settings apply to each
        // of them.
        iconOptions = iconRequest;
        iconDisplayOptions = iconRequest;
        logoOptions = iconRequest;
        emoiIconOptions = iconRequest;
        packageIconOptions = iconRequest;
        fodderIconOptions = iconRequest;
        emotionDisplayOptions = blankRequest;
        // GIF frames decode at the screen density like avatars.
        gifDecodeOptions = decodeOptions;
    }
}
