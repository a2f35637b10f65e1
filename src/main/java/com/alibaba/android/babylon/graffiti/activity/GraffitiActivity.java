package com.alibaba.android.babylon.graffiti.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.graffiti.fragment.PaintFragment;

import unnamed.ActivityResultDispatcher;

/**
 * The graffiti screen of a chat: a canvas (PaintFragment) to draw on, over a picture when
 * "filePath" names one. The drawing comes back to the caller as the result ("filePath" and
 * "tuyaType", or "imageEditResult" for an animated picture).
 */
public class GraffitiActivity extends FragmentActivity {
    private static final String EXTRA_SUPPORT_DYNAMIC_CHARTLET = "isSupportDynamicChartlet";
    private static final String FRAGMENT_TAG = "graffiti_paint";

    /**
     * Opens the screen for a result; supportDynamicChartlet lets the drawing carry animated
     * stickers.
     */
    public static void start(Activity activity, int requestCode, boolean supportDynamicChartlet) {
        Intent intent = new Intent(activity, GraffitiActivity.class);
        intent.putExtra(EXTRA_SUPPORT_DYNAMIC_CHARTLET, supportDynamicChartlet);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.graffiti_container);
        setContentView(container);
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG) == null) {
            PaintFragment fragment = new PaintFragment();
            fragment.setSupportDynamicChartlet(getIntent().getBooleanExtra(EXTRA_SUPPORT_DYNAMIC_CHARTLET, false));
            getSupportFragmentManager().beginTransaction().add(R.id.graffiti_container, fragment, FRAGMENT_TAG).commit();
        }
    }

    /**
     * The canvas asks for pictures through this screen, so their results go on to it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (fragment != null) {
            ActivityResultDispatcher.dispatchActivityResult(fragment, requestCode, resultCode, data);
        }
    }
}
