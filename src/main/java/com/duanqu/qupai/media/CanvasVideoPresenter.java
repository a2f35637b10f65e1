/*
 * Shows decoded video by drawing bitmap samples onto a SurfaceHolder canvas from a RenderLoop. The
 * MediaSampleScheduler pulls samples from the link given to setInLink and, through the attached
 * event runnable, asks the loop to draw. Each draw takes the next due sample, keeps it as the
 * current frame and blits it at the origin; if nothing is due, the last frame is drawn again. When
 * the scheduler reports end of stream with no sample left, the renderer writes END_OF_STREAM to
 * the session once, and onMessage then sends the completion message. Callers set the timeline and
 * surface, then call prepare, start, stop and release in that order.
 */
package com.duanqu.qupai.media;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Message;
import android.view.SurfaceHolder;

import unnamed.Asserts;
import unnamed.Logs;

@SuppressLint("NewApi")
public class CanvasVideoPresenter
        implements MediaElement {

    private static final String TAG = "VideoSink";


    private final MediaSampleScheduler _Scheduler = new MediaSampleScheduler();
    private final RenderLoop _Loop = new RenderLoop();




    private int _ID;
    private MediaSession _Session;
    private MediaTimeline _Timeline;


    /**
     * Starts true, so draws before prepare only drop any held sample and paint nothing. It is read
     * and written under the _Renderer monitor.
     */
    private boolean _Flushed = true;
    private MediaSample _Current;
    /**
     * Makes sure END_OF_STREAM is written once per prepare; prepare resets it to false.
     */
    private boolean _EOSSignaled;
    private Message _CompletionMessage;


    public CanvasVideoPresenter() {
        _Loop.setRenderer(_Renderer);
    }

    public void setCompletionMessage(Message msg) {
        _CompletionMessage = msg;
    }

    public void setSurface(SurfaceHolder surface) {
        // The surface is pinned to 480x480, and onSurfaceChanged asserts that same size, so both
        // places must change together.
        surface.setFixedSize(480, 480);

        _Loop.setSurface(surface);
    }

    public void setTimeline(MediaTimeline timeline) {
        _Timeline = timeline;
        _Scheduler.setTimeline(timeline);
    }


    @Override
    public int prepare(MediaSession session) {
        _Session = session;
        _Scheduler.attach(_EventRunnable);

        _Flushed = false;
        _EOSSignaled = false;

        return 0;
    }

    @Override
    public boolean start(MediaSession session, boolean paused) {
        _Scheduler.start();

        return true;
    }

    @Override
    public void flush(MediaSession session) {
        _Scheduler.flush();

        // The flag is written under the same monitor that onDraw reads it with, so a draw sees
        // either the old value or the new one.
        synchronized(_Renderer) {
            _Flushed = true;
        }

        _Loop.requestDraw();
        // Besides the draw request, whose onDraw drops the frame while _Flushed is set, this
        // queues an explicit release of the held sample through the loop.
        _Loop.post(_FlushRunnable);
    }


    @Override
    public void stop(MediaSession session) {
        // Requires setTimeline to have been called, because _Timeline is dereferenced here.
        _Timeline.stop(session);
        _Scheduler.detach();

        _Session = null;

        session.removeEvent(this);
    }

    @Override
    public void release() {
          _Loop.release();
    }



/*
Render
*/

    void releaseCurrent() {
        if(_Current != null) {
            _Current.release();
            _Current = null;
        }
    }

    /**
     * The previous sample is released before it is replaced, so at most one sample is held at a
     * time.
     */
    void setCurrent(MediaSample sample) {
        releaseCurrent();
        _Current = sample;
    }

    private final Runnable _FlushRunnable = new Runnable() {
        @Override
        public void run() {
            releaseCurrent();
        }
    };

    private final RenderLoop.Renderer _Renderer = new RenderLoop.Renderer() {

        @Override
        public void onDraw(SurfaceHolder holder) {
            synchronized(_Renderer) {
                if(_Flushed) {
                    releaseCurrent();
                    return;
                }
            }

            // A newly due sample replaces the current frame; when none is due, the code falls
            // through and redraws the last frame.
            MediaSample sample = _Scheduler.dequeueSample(false);
            if(sample != null) {
                setCurrent(sample);
            } else {

                // End of stream is signalled only when no sample is due and the scheduler reports
                // EOS. The early return skips drawing on that pass.
                if(_Scheduler.isEOS() && !_EOSSignaled) {
                    _Session.writeEvent(CanvasVideoPresenter.this, MediaEvent.END_OF_STREAM);
                    _EOSSignaled = true;
                    return;
                }

                Logs.debug(TAG, "video renderer buffer underflow");

                // keep showing the last frame when nothing new is queued
                if(_Current == null) {
                    return;
                }
            }

            Canvas canvas = holder.lockCanvas();
            if(canvas != null) {

                // The payload is cast to Bitmap, so the in-link must deliver bitmap samples, such
                // as the BitmapSample produced by FrameToBitmapPortLink.
                Bitmap bmp = (Bitmap)_Current.getPayload();

                Logs.verbose(TAG, "drawing " + _Current.getTimestamp() / 1000 + " vs " + _Timeline.getTimestamp());
                canvas.drawBitmap(bmp,
                        0, 0,
                        null);   // Bitmap bmp, float left, float top, Paint paint

                holder.unlockCanvasAndPost(canvas);
            }
        }

        @Override
        public void onSurfaceChanged(int d1, int d2) {
            Asserts.assertEquals(480, d1);
            Asserts.assertEquals(480, d2);
        }
    };




/*
Event
*/


    @Override
    public void setID(int value) {
        _ID = value;
    }

    @Override
    public int getID() {
        return _ID;
    }


    public void setInLink(MediaSampleInLink link) {
        _Scheduler.setInLink(link);
    }

    /**
     * The scheduler runs this runnable to signal a sample event. It only requests a draw and
     * leaves the choice of frame to onDraw.
     */
    private final Runnable _EventRunnable = new Runnable() {
        @Override
        public void run() {
            _Loop.requestDraw();
        }
    };


/*
MessagePort
*/


    @Override
    public void onMessage(int what, int id) {
        // Both the renderer's END_OF_STREAM and the native JNI_END_OF_STREAM trigger completion.
        // The message is nulled before it is sent, so it goes out at most once per
        // setCompletionMessage. Any other code throws.
        switch (what) {
            case MediaEvent.END_OF_STREAM:
            case MediaEvent.JNI_END_OF_STREAM:
                if(_CompletionMessage != null) {
                    Message msg = _CompletionMessage;
                    _CompletionMessage = null;
                    msg.sendToTarget();
                }
                break;
            default:
                throw new UnsupportedOperationException();
        }
    }
}
