/*
 * Helpers for the big-picture views. They read a picture's width and height from a sized url or a
 * local file, size an ImageView from those values, classify media by file extension, and rewrite
 * CDN urls to a size that fits the network type. getPicInfo chooses between url parsing and file
 * decoding, and getScaledUrl combines isBigPicUrl, getNetworkType, buildSizedUrl and WebpUtils. A
 * zero width or height in BigPicInfo means unknown, and applyPicLayout then uses a default box.
 */
package unnamed;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alibaba.android.babylon.biz.bigpic.common.PicType;
import com.alibaba.android.babylon.tools.ImageUtils;
import com.alibaba.doraemon.Doraemon;
import com.alibaba.doraemon.image.ImageMagician;
import com.selrovel.protocol.media.MediaIdEncodingException;
import com.selrovel.protocol.media.MediaIdManager;

public class BigPicUtils {

    /**
     * Width and height in pixels; both stay 0 when they can't be found.
     */
    public static class BigPicInfo {
        public int width;
        public int height;
    }

    public static BigPicInfo getPicInfoFromUrl(String url) {
        BigPicInfo bigPicInfo = new BigPicInfo();
        if (isBigPicUrl(url)) {
            try {
                String tmp1 = url.substring(0, url.length() - 4);
                String[] tmp2 = tmp1.split("_");
                if (tmp2.length >= 3) {
                    String heightStr = tmp2[tmp2.length - 1];
                    String widthStr = tmp2[tmp2.length - 2];
                    bigPicInfo.height = Integer.parseInt(heightStr);
                    bigPicInfo.width = Integer.parseInt(widthStr);
                }
            } catch (Exception ex) {
                Logger2.error("image_util", ex.getMessage(), ex);
            }
        }
        return bigPicInfo;
    }

    public static BigPicInfo getPicInfoFromPath(String imagePath) {
        BigPicInfo bigPicInfo = new BigPicInfo();
        if (!TextUtils.isEmpty(imagePath)) {
            // Applies the same underscore rule to the file name, so a_800_600.jpg gives 800 by
            // 600.
            String tmp1 = imagePath.substring(0, imagePath.length() - 4);
            String[] tmp2 = tmp1.split("_");
            boolean pathSuccess = false;
            if (tmp2.length >= 3) {
                try {
                    String widthStr = tmp2[tmp2.length - 2];
                    String heightStr = tmp2[tmp2.length - 1];
                    bigPicInfo.width = Integer.parseInt(widthStr);
                    bigPicInfo.height = Integer.parseInt(heightStr);
                    pathSuccess = true;
                } catch (Exception e) {
                    Logger2.error("image_util", e.getMessage(), e);
                }
            }
            if (!pathSuccess) {
                imagePath = imagePath.replaceFirst("file://", "");
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(imagePath, options);

                bigPicInfo.width = options.outWidth;
                bigPicInfo.height = options.outHeight;
            }
        }

        return bigPicInfo;
    }

    public static BigPicInfo getPicInfo(String imagePath) {
        BigPicInfo info = new BigPicInfo();
        if (!TextUtils.isEmpty(imagePath)) {
            // The check ignores case, so https urls also take the url path, where the size suffix
            // is stripped first; only CDN urls yield a size there.
            if (imagePath.toLowerCase().startsWith("http")) {
                info = getPicInfoFromUrl(stripSizeSuffix(imagePath));
            } else {
                info = getPicInfoFromPath(imagePath);
            }
        }

        return info;
    }

    /**
     * Works on CDN urls only. It removes a trailing _.webp, then every run of WxH or WxHxz
     * followed by a dot, such as 640x640. or 320x320xz.; other urls come back unchanged.
     */
    public static String stripSizeSuffix(String avatarUrl) {
        if (BigPicUtils.isBigPicUrl(avatarUrl)) {
            String suffixStr = "_.webp";
            if (avatarUrl.endsWith(suffixStr)) {
                avatarUrl = avatarUrl.substring(0, avatarUrl.length() - suffixStr.length());
            }
            String pattern = "\\d+x\\d+(xz)?\\.";
            avatarUrl = avatarUrl.replaceAll(pattern, "");
        }
        return avatarUrl;
    }

    /**
     * The width is always the screen width. On a screen 1080 wide, an 800 by 300 picture (ratio
     * 0.375, under 0.5) gets height 405, while a 600 by 800 picture, or one of unknown size, gets
     * 1080 × 0.85 = 918. The params must be RelativeLayout.LayoutParams, or the cast throws.
     */
    public static void applyPicLayout(ImageView panel, BigPicInfo picInfo) {
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) panel.getLayoutParams();
        if (picInfo != null && picInfo.height != 0 && picInfo.width != 0) {
            param.width = DisplayUtils.getScreenWidth(panel.getContext());
            float verticalHorizonalRatio = (float) picInfo.height / picInfo.width;
            if (verticalHorizonalRatio < 0.5f) {
                param.height = (int) (DisplayUtils.getScreenWidth(panel.getContext()) * verticalHorizonalRatio);
            } else {
                param.height = (int) (DisplayUtils.getScreenWidth(panel.getContext()) * 0.85f);
            }
        } else {
            param.width = DisplayUtils.getScreenWidth(panel.getContext());
            param.height = (int) (DisplayUtils.getScreenWidth(panel.getContext()) * 0.85f);
        }
    }

    /**
     * Matches the extension ignoring case: .gif is Gif, .mp4 is SelrovelGIF, and anything else,
     * including an empty url, is Image.
     */
    public static PicType getPicType(String url) {
        PicType picType = PicType.Image;
        if (!TextUtils.isEmpty(url)) {
            if (url.toLowerCase().endsWith(".gif")) {
                picType = PicType.Gif;
            } else if (url.toLowerCase().endsWith(".mp4")) {
                picType = PicType.SelrovelGIF;
            }
        }
        return picType;
    }

    /**
     * Returns wifi when the active network is Wi-Fi. Otherwise, including when there is no active
     * network, the mobile radio type maps to 2g, 3g or 4g, and unlisted types stay other.
     */
    public static String getNetworkType(Context context) {
        String strNetworkType = "other";

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            strNetworkType = "wifi";
        } else {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            int networkType = telephonyManager.getNetworkType();
            switch (networkType) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    strNetworkType = "2g";
                    break;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    strNetworkType = "3g";
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    strNetworkType = "4g";
                    break;
                default:
                    break;
            }
        }
        return strNetworkType;
    }

    /**
     * Non-CDN urls are returned unchanged. CDN urls ask for 320 by 320 on 2g and 640 by 640 on
     * wifi, 3g, 4g or other, then pass through WebpUtils.toWebpUrl.
     */
    public static String getScaledUrl(Context context, String url) {
        //only cdn url is accepted
        if (isBigPicUrl(url) && url.toLowerCase().startsWith("http://")) {
            String networkType = getNetworkType(context);
            if ("2g".equals(networkType)) {
                url = WebpUtils.toWebpUrl(buildSizedUrl(url, 320, 320));
            } else {
                url = WebpUtils.toWebpUrl(buildSizedUrl(url, 640, 640));
            }
        }
        return url;
    }

    /**
     * Returns null when no IMAGE artifact is registered; otherwise it installs a new
     * BigPicImageDecoder on it at every call.
     */
    public static ImageMagician getImageMagician(Context context) {
        ImageMagician imageMagician = (ImageMagician) Doraemon.getArtifact("IMAGE");
        if (imageMagician != null) {
            imageMagician.setDecoder(new BigPicImageDecoder());
        }
        return imageMagician;
    }

    /**
     * Scaled touch slop, in pixels, for this context's display.
     */
    public static final int getTouchSlop(Context context) {
        return ViewConfiguration.get(context).getScaledTouchSlop();
    }


    /**
     * Prefix match against three CDN hosts, ignoring case; only the http scheme matches, so https
     * urls return false.
     */
    public static boolean isBigPicUrl(String url) {
        return !TextUtils.isEmpty(url) && (url.toLowerCase().startsWith("http://img1.cdn.example/")
                || url.toLowerCase().startsWith("http://img2.cdn.example/")
                || url.toLowerCase().startsWith("http://img-test.cdn.example/"));
    }

    /**
     * Empty input gives an empty string. Otherwise the url goes through
     * MediaIdManager.transferToHttpUrl, and the input is kept if that throws. CDN results then get
     * a size suffix: p.jpg at 640 by 640 becomes p.jpg_640x640.jpg, or p.jpg_640x640xz.jpg when
     * ImageUtils reports a long image.
     */
    public static String buildSizedUrl(String url, int expectedWidth, int expectedHeight) {
        if (TextUtils.isEmpty(url)) {
            url = "";
        } else {
            try {
                url = MediaIdManager.transferToHttpUrl(url);
            } catch (MediaIdEncodingException e) {
                Logger2.errorOrFile("BigPicUtils", "media id error", e, true);
            }
            if (BigPicUtils.isBigPicUrl(url)) {
                boolean isLongImage = ImageUtils.isLongImage(url);
                if (!isLongImage) {
                    StringBuilder sb = new StringBuilder(url);
                    sb.append("_").append(expectedWidth).append("x").append(expectedHeight).append(".jpg");
                    url = sb.toString();
                } else {
                    StringBuilder sb = new StringBuilder(url);
                    sb.append("_").append(expectedWidth).append("x").append(expectedHeight).append("xz")
                            .append(".jpg");
                    url = sb.toString();
                }
            }
        }
        return url;
    }
}
