/*
 * Configures an activity's status bar from its theme. A styled attribute array supplies a
 * translucent flag at index 0 and an optional dark-icons flag at index 1. applyStatusBarPadding
 * reads both, sets or clears the window's translucent-status flag, pads a supplied header view by
 * the status bar height and requests dark icons. setDarkStatusBar sends the request to one of two
 * vendor ROM helpers, which reach hidden window fields or methods through reflection. Otherwise,
 * on API 23 and later, it uses the standard light-status-bar flag. It reports whether any of these
 * paths applied.
 */
package unnamed;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class StatusBarUtils {
    /**
     * Returns the pixels added to the top padding, or 0 when nothing was padded, which includes
     * every API level below 19.
     */
    public static int applyStatusBarPadding(Activity activity, View statusBar) {
        int statusBarHeight = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = activity.getWindow();
            TypedArray attrsArray = activity.obtainStyledAttributes(ResourceIds4.EmotionPanelStyleable.LWStatusBar);
            boolean darkModeUnsupported = false;
            // Dark icons are requested here first so that the outcome can choose the translucency
            // branch below.
            if (attrsArray.hasValue(1)) {
                boolean enableDarkMode = attrsArray.getBoolean(1, true);
                boolean setDarkModeFinished = StatusBarUtils.setDarkStatusBar(activity, enableDarkMode);
                // 如果指定了darkMode = true.但是系统版本比较低，不支持黑色状态栏，则设置为不启用状态栏
                darkModeUnsupported = enableDarkMode && !setDarkModeFinished;
            }
            // If dark icons were requested but could not be applied, translucency is turned off,
            // the padding step is skipped and 0 is returned.
            if (darkModeUnsupported) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            } else {
                if (attrsArray.getBoolean(0, false)) {
                    if ((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) == 0) {
                        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    }
                    // A fullscreen window hides the status bar, so it gets no padding.
                    if ((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0) {
                        statusBarHeight = DisplayUtils.getStatusBarHeight(activity);
                        if (statusBar != null) {
                            // The height is added to the existing top padding, so each call on the
                            // same view adds it again. For example, 8 px plus a 50 px bar gives
                            // 58, and a second call gives 108.
                            statusBar.setPadding(statusBar.getPaddingLeft(), statusBar.getPaddingTop() + statusBarHeight, statusBar.getPaddingRight(), statusBar.getPaddingBottom());
                        }
                    }
                }

                // Dark icons are requested again after the window flags are settled, using the
                // same theme value.
                if (attrsArray.hasValue(1)) {
                    boolean enableDarkMode = attrsArray.getBoolean(1, true);
                    StatusBarUtils.setDarkStatusBar(activity, enableDarkMode);
                }
            }

            // The TypedArray is recycled on both branches once its values are read.
            attrsArray.recycle();
        }

        return statusBarHeight;
    }

    // 6.0 以上原生系统状态栏可变色；6.0 以下部分国产手机（魅族、小米）支持修改状态栏
    public static boolean setDarkStatusBar(Activity activity, boolean enableDarkMode) {
        // The vendor checks come first. On those ROMs the standard flag is never tried, even on
        // API 23+, and the vendor result alone decides success.
        boolean success = false;
        if (RomDetector.isMeizu()) {
            success = StatusBarUtils.setMeizuDarkStatusBar(activity, enableDarkMode);
        } else if (RomDetector.isMiui()) {
            success = StatusBarUtils.setMiuiDarkStatusBar(activity, enableDarkMode);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // A false request leaves the window unchanged here but still counts as success.
            if (enableDarkMode) {
                Window window = activity.getWindow();
                View decorView = window.getDecorView();
                // setSystemUiVisibility replaces all system UI visibility flags with this single
                // one.
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                window.setStatusBarColor(Color.TRANSPARENT);
            }
            success = true;
        }

        return success;
    }

    /**
     * 设置魅族状态栏为黑色文字和图标.
     */
    public static boolean setMeizuDarkStatusBar(Activity activity, boolean enableDarkMode) {
        boolean result = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                Window window = activity.getWindow();
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                // Both the flag constant and the per-window flag field are looked up by name. If
                // either is absent, the catch returns false.
                Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                // The static bit is read with a null receiver and the instance field from the
                // current layout params. For example, value 0b0100 with bit 0b0010 becomes 0b0110
                // when enabling and stays 0b0100 when clearing. The result is then written back
                // through setAttributes.
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (enableDarkMode) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                 meizuFlags.setInt(lp, value);
                window.setAttributes(lp);
                result = true;
            } catch (Exception e) {
                result = false;
            }
        }

        return result;
    }

    /**
     * 设置MIUI状态栏为dark模式.
     */
    public static boolean setMiuiDarkStatusBar(Activity activity, boolean darkmode) {
        boolean result = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                Window window = activity.getWindow();
                Class clazz = window.getClass();
                // The flag values come from a hidden layout-params class loaded by name. A missing
                // class, field or method ends in the catch and returns false.
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                int darkModeFlag = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_TRANSPARENT").getInt(layoutParams);
                int darkModeStatusBar = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(layoutParams);
                int value = 0;
                int all = 0;
                // The second argument always holds both bits. The first holds both in dark mode
                // and otherwise only the transparent bit.
                if (darkmode) {
                    value = darkModeFlag | darkModeStatusBar;
                    all = darkModeStatusBar | darkModeFlag;
                } else {
                    value = darkModeFlag;
                    all = darkModeStatusBar | darkModeFlag;
                }
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                extraFlagField.invoke(window, value, all);
                result = true;
            } catch (Exception e) {
                result = false;
            }
        }

        return result;
    }
}
