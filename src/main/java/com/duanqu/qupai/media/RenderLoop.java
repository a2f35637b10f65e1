/*
 * Drives a Renderer on its own HandlerThread. SurfaceHolder callbacks post attach and detach
 * runnables to that thread and block until it has set or cleared _Surface, so the renderer and the
 * surface lifecycle stay in step. Draw requests are merged through _DrawRequested, so at most one
 * draw is queued. release posts a quit and joins the thread.
 */
package com.duanqu.qupai.media;

import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;
import android.view.SurfaceHolder;

import junit.framework.Assert;

import unnamed.ThreadUtils;

public class RenderLoop
{
	public interface Renderer
	{
		void onDraw(SurfaceHolder holder);
		void onSurfaceChanged(int w, int h);
	}
	
	private final HandlerThread _Thread = new HandlerThread("VideoRenderer");
	private final SurfaceHolder.Callback _Callback = new SurfaceHolder.Callback() {
		
		// Blocks the caller until the render thread has cleared _Surface, so no draw touches the
		// surface after this returns.
		@Override
		public void surfaceDestroyed(SurfaceHolder holder)
		{
			if ( _Surface != null ) {
				
				_Handler.post(_DetachSurfaceRunnable);
				
				synchronized (_Callback) {
					while ( _Surface != null ) {
						ThreadUtils.waitUninterruptibly(_Callback);
					}
				}
			}
		}
		
		@Override
		public void surfaceCreated(SurfaceHolder holder)
		{
			// Only one surface may be attached at a time.
			Assert.assertNull(_Surface);
			
			_Handler.post(_AttachSurfaceRunnable);
			
			synchronized (_Callback) {
				while ( _Surface == null ) {
					ThreadUtils.waitUninterruptibly(_Callback);
				}
			}
		}
		
		@Override
		public void surfaceChanged(SurfaceHolder p1, int format, final int w, final int h)
		{
			_Handler.post(new Runnable() {

				@Override
				public void run()
				{
					_Renderer.onSurfaceChanged(w, h);
				}

			});
			
		}

	};
	
	private final Runnable _AttachSurfaceRunnable = new Runnable() {

		@Override
		public void run()
		{
			synchronized (_Callback) {
				_Surface = _Holder.getSurface();
				_Callback.notifyAll();
			}
			
			// Draws a first frame as soon as the surface is attached.
			requestDraw();
		}
		
	};
	
	private final Runnable _DetachSurfaceRunnable = new Runnable() {

		@Override
		public void run()
		{
			synchronized (_Callback) {
				_Surface = null;
				_Callback.notifyAll();
			}
		}
		
	};
	
	private final Runnable _QuitRunnable = new Runnable() {

		@Override
		public void run()
		{
			// The surface is cleared after quitting so any thread waiting in surfaceDestroyed is
			// released.
			_Thread.quit();
			synchronized (_Callback) {
				_Surface = null;
				_Callback.notifyAll();
			}
		}

	};

	private boolean _DrawRequested;
	private final Runnable _DrawRunnable = new Runnable() {

		@Override
		public void run()
		{
			// The flag is cleared before drawing, so a request made during onDraw schedules
			// another pass.
			synchronized (_DrawRunnable) {
				_DrawRequested = false;
			}
			
			if ( _Surface != null ) {
				_Renderer.onDraw(_Holder);
			}
		}
		
	};
	
	private final Handler _Handler;
	private SurfaceHolder _Holder;
	private Surface _Surface;
	private Renderer _Renderer;

	public RenderLoop()
	{
		_Thread.start();
		_Handler = new Handler(_Thread.getLooper());
	}
	
	public void setRenderer(Renderer r)
	{
		_Renderer = r;
	}
	
	public void setSurface(SurfaceHolder holder)
	{
		// Tears down the old surface synchronously before switching holders.
		if ( _Holder != null ) {
			_Holder.removeCallback(_Callback);
			if ( _Surface != null ) {
				_Callback.surfaceDestroyed(_Holder);
			}
		}
		_Holder = holder;
		if ( _Holder != null ) {
			_Holder.addCallback(_Callback);
		}
	}

	public void release()
	{
		_Handler.post(_QuitRunnable);
		ThreadUtils.joinUninterruptibly(_Thread);
	}

	public void requestDraw()
	{
		synchronized (_DrawRunnable) {
			// Merges requests, so at most one draw runnable is queued at a time.
			if ( ! _DrawRequested ) {
				_DrawRequested = true;
				_Handler.post(_DrawRunnable);
			}
		}
	}

	public void post(Runnable task) {
		_Handler.post(task);
	}
}
