/*
 * Animates concentric circles spreading from the centre of the view. startWave stops any earlier
 * thread, seeds the shared CopyOnWriteArrayList with one circle and starts a DrawThread, which
 * posts an invalidate every wavePeriod ms. Each onDraw paints every circle, passes growStep and
 * fadeStep to the circle, then appends or drops circles. stopWave clears the running flag and
 * interrupts the thread, which empties the list and posts one last redraw. The list is written
 * from the UI thread and cleared from the DrawThread, hence the copy-on-write list.
 */
package com.alibaba.android.babylon.biz.map.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.HighlightPaint;

public class RadarWaveView extends View {

    private DrawThread drawThread;

    // 容器view的属性参数
    private int viewWidth = 0;
    private int viewHeight = 0;

    // step集合
    private CopyOnWriteArrayList<HighlightPaint> circles = null;

    // 圆心
    private int centerX = 0;
    private int centerY = 0;

    // 最大半径
    private int maxRadius = 0;

    // alpha的系数
    private float alphaRatio = 0.5F;
    /**
     * Starts at 127 (255 × 0.5, truncated), so a circle seeded by startWave before the first draw
     * already gets the starting alpha.
     */
    private int alpha = (int) (255 * alphaRatio);

    // 每轮半径扩散周期
    private final int wavePeriod = 45; // 每隔45ms扩散一次
    private int growStep = 4;
    private int fadeStep = 4;
    private final int minRadius = 40;

    public RadarWaveView(Context context) {
        super(context);
    }

    public RadarWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RadarWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A viewWidth of 0 marks the geometry as not yet computed; it is filled on the first draw,
        // once layout has sized the view, and then kept.
        if (viewWidth == 0) {
            // 初始化参数
            viewWidth = getWidth();
            centerX = viewWidth / 2;

            viewHeight = getHeight();
            centerY = viewHeight / 2;

            // 计算扩散及渐隐步长
            growStep = Math.max(1, (int) (0.8 * ((centerX - minRadius) / wavePeriod)));
            alpha = (int) (255 * alphaRatio);
            // Same view: (540 − 40) / 8 = 62 frames, so fadeStep = 127 / 62 = 2; the max(1, …)
            // keeps the divisor from being zero or negative on small views.
            fadeStep = alpha / Math.max(1, (centerX - minRadius) / growStep);
            // A new circle is spawned once the newest passes a third of the half-width, 180 in the
            // example.
            maxRadius = centerX / 3;
        }
        drawFrame(canvas);
    }

    public void stopWave() {
        if (drawThread != null) {
            drawThread.running = false;
            if (drawThread != null && !drawThread.isInterrupted()) {
                drawThread.interrupt();
                drawThread = null;
            }
        }
    }

    public void startWave() {
        // 停止并清空
        stopWave();

        // 开始绘图
        this.circles = new CopyOnWriteArrayList<HighlightPaint>();
        HighlightPaint myCircle = new HighlightPaint();
        myCircle.setAlpha(alpha);
        circles.add(myCircle);

        drawThread = new DrawThread();
        drawThread.running = true;
        drawThread.start();
    }

    /**
     * 绘制某一帧
     *
     * @param c
     */
    private void drawFrame(Canvas c) {
        drawCircles(c);
        updateCircles();
    }

    private void drawCircles(Canvas c) {

        for (HighlightPaint circle : circles) {

            c.drawCircle(centerX, centerY, circle.step, circle.paint);
            circle.increaseStep(growStep);
            circle.decreaseAlpha(fadeStep);
        }
    }

    private void updateCircles() {
        int circleCount = circles.size();
        if (circleCount >= 1) {
            // The list is oldest first: one circle is appended when the newest's step exceeds
            // maxRadius, and the head is removed when more than four are held or its alpha is
            // exactly 10.
            if (circles.get(circleCount - 1).step > maxRadius) {
                HighlightPaint myCircle = new HighlightPaint();
                myCircle.setAlpha(alpha);
                circles.add(myCircle);
            }
            if (circles.size() > 4 || circles.get(0).alpha == 10) {
                circles.remove(0);
            }
        }
    }

    class DrawThread extends Thread {

        public boolean running;

        @Override
        public void run() {
            while (running) {
                postInvalidate();
                try {
                    // An interrupt from stopWave lands in the catch; running is already false by
                    // then, so the loop exits.
                    Thread.sleep(wavePeriod); // 每隔45ms扩散一次
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Emptying the list and posting one more redraw makes the final frame draw nothing.
            circles.clear();
            postInvalidate();
        }
    }

}
