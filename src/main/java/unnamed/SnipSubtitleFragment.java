/*
 * Shows a snip's summary text over the video and can paint that text onto another canvas.
 * showSummary styles and positions the text from an optional JSON extras string, falls back to
 * resource defaults, then makes the text visible. show, hide and isShowing only change or read its
 * visibility.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.android.babylon.R;

import org.json.JSONException;
import org.json.JSONObject;

public class SnipSubtitleFragment extends FragmentDelegate {

    private TextView summaryView;
    private View container ;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        container = view.findViewById(R.id.lb) ;
        summaryView = (TextView) view.findViewById(R.id.lc);
        summaryView.setDrawingCacheEnabled(true);


    }

    public void showSummary(final int realWidth, final int realHeight, final int snipWidth,
                            final int snipHeight, final String summary, final String extraStr) {

        // An empty or null summary hides the text. If onViewCreated has not run, summaryView is
        // null and nothing happens.
        if (TextUtils.isEmpty(summary)) {
            hide();
        } else if (summaryView != null) {
            final int topMargin;
            JSONObject json = null ;
            if(!TextUtils.isEmpty(extraStr)){
                try {
                    json = new JSONObject(extraStr) ;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            final Resources res = summaryView.getResources() ;
            if(json != null && json.has("fontSize") ){
                final int fontSize = json.optInt("fontSize") ;
                // fontSize is applied in raw pixels, not scaled units.
                summaryView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize) ;
            } else {
                summaryView.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.d1)) ;
            }

            if(json != null && json.has("fontColor") ){
                // fontColor is read as a packed int colour. A value that is not numeric makes
                // optInt return 0, which draws fully transparent.
                final int fontColor = json.optInt("fontColor");
                summaryView.setTextColor(fontColor);
            } else {
                summaryView.setTextColor(res.getColor(R.color.d));
            }

            final ViewGroup.LayoutParams parentLp = container.getLayoutParams() ;
            // This cast requires the summary view's parent to use FrameLayout.LayoutParams.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) summaryView.getLayoutParams() ;
            if(json != null && json.has("fontTop")){
                final double fontFromTop = json.optDouble("fontTop") ;
                int centerWidth ;
                int centerHeight ;
                // Sizes a box with the snip's aspect ratio that covers the real area; ratios
                // within 0.1 of each other just use the real size. Example: real 1080x1080 against
                // snip 720x1280 gives 1.0 - 0.5625 > 0, so the width stays 1080 and the height
                // becomes 1080*1280/720 = 1920.
                float screenRatio = realWidth *1.0f/ realHeight - snipWidth * 1.0f /snipHeight ;
                if(Math.abs(screenRatio) <= 0.1f ){
                    centerWidth = realWidth ;
                    centerHeight = realHeight ;
                } else if(screenRatio > 0){
                    centerWidth = realWidth ;
                    centerHeight = (int)(centerWidth * snipHeight * 1.0f/snipWidth); ;
                } else {
                    centerHeight = realHeight ;
                    centerWidth = (int)(centerHeight * snipWidth * 1.0f /snipHeight);
                }
                // fontTop is a fraction of the box height: 0.8 in a 1920-pixel box puts the text
                // 1536 pixels from the top.
                topMargin = (int)(fontFromTop * centerHeight) ;
                lp.topMargin  = topMargin ;
                lp.gravity = Gravity.TOP|Gravity.LEFT ;
                parentLp.width = centerWidth ;
                parentLp.height = centerHeight ;
            } else{
                lp.topMargin = 0 ;
                lp.gravity = Gravity.CENTER ;
                parentLp.width = ViewGroup.LayoutParams.MATCH_PARENT ;
                parentLp.height = ViewGroup.LayoutParams.MATCH_PARENT ;
            }
            container.setLayoutParams(parentLp);
            summaryView.setLayoutParams(lp);
            summaryView.setText(summary);
            show();
        }
    }

    public void show() {
        if (summaryView != null) {
            summaryView.setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        if (summaryView != null) {
            summaryView.setVisibility(View.GONE);
        }
    }

    public boolean isShowing() {
        return summaryView != null && summaryView.getVisibility() == View.VISIBLE;
    }

    public void drawSnapshot(final Canvas canvas) {
        // Needs onViewCreated to have run, because summaryView is not null-checked. With no cache,
        // the view is rendered into a new ARGB_8888 bitmap; a view with zero width or height draws
        // nothing.
        Bitmap bitmap = summaryView.getDrawingCache();
        if (bitmap == null) {
            if (summaryView.getWidth() <= 0 || summaryView.getHeight() <= 0) {
                return;
            }
            bitmap = Bitmap.createBitmap(summaryView.getWidth(), summaryView.getHeight(),
                Bitmap.Config.ARGB_8888);
            final Canvas c = new Canvas(bitmap);
            summaryView.draw(c);
        }

        final int[] pos = new int[2];
        // The bitmap is drawn at the view's window coordinates, so it lines up only on a canvas
        // that covers the window.
        summaryView.getLocationInWindow(pos);
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawBitmap(bitmap, pos[0], pos[1], paint);
    }
}
