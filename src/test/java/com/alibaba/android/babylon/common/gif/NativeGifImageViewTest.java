package com.alibaba.android.babylon.common.gif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import pl.droidsonroids.gif.GifDrawable;
import unnamed.LoopListener;
import unnamed.R;

/** A GIF file shown in the GIF view the way the emoticon loader hands one over, with the loop limit its XML sets. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NativeGifImageViewTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test(timeout = 60000)
    public void gifFileShownAndLoopsCountedUpToTheXmlLimit() throws Exception {
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.maxLoop, "2").build();
        NativeGifImageView view = new NativeGifImageView(RuntimeEnvironment.getApplication(), attrs);
        final List<String> heard = new ArrayList<>();
        view.setGifAnimationListener(new LoopListener() {
            public void onLoopStart(int loop) { heard.add("start " + loop); }
            public void onLoopEnd(int loop) { heard.add("end " + loop); }
            public void onFinish() { heard.add("finish"); }
        });

        File gif = tmp.newFile("emoi.gif");
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "gif", gif);
        view.loadGifFromFile(gif);

        GifDrawable shown = (GifDrawable) view.getDrawable();
        assertEquals(3, shown.getIntrinsicWidth());
        assertEquals(2, shown.getIntrinsicHeight());
        view.layout(0, 0, 3, 2);
        Canvas canvas = new Canvas(Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 3; i++) {
            view.draw(canvas);
        }
        assertEquals("[start 1, end 1, start 2, end 2]", heard.toString());
        assertFalse(shown.isRunning());
    }
}
