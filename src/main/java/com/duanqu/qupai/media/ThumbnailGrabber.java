/*
 * A video pass-through that saves the first sample after each prepare as a JPEG thumbnail, when an
 * output path is set. After writing, it sends the stored Message once so the owner learns the file
 * is ready. Every sample, including the first, is then forwarded unchanged. setOutputMessage must
 * be called before each run's first sample, because the message is consumed on sending.
 */
package com.duanqu.qupai.media;

import android.graphics.Bitmap;
import android.os.Message;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import unnamed.Logger3;

public class ThumbnailGrabber extends PassThrough
{
	private static final String TAG = "ThumbnailGrabber";
	private String _ThumbnailOutput;
	private Message _OutputMessage;
	private int _SampleCount;

	public ThumbnailGrabber(String name)
	{
		super(name);
	}
	
	/**
	 * Resets the count so each prepared run grabs a new thumbnail.
	 */
	@Override
	public int prepare(MediaSession session)
	{
		_SampleCount = 0;
		return super.prepare(session);
	}
	
	@Override
	protected int writeSample(MediaSample sample)
	{
		// Only the first sample since prepare is captured.
		if ( _SampleCount == 0 && _ThumbnailOutput != null ) {
			grabThumbnail(sample);
		}
		++ _SampleCount;
		return super.writeSample(sample);
	}
	
	protected void grabThumbnail(MediaSample sample)
	{
		Bitmap src = createBitmap(sample);
				
		writeThumbnail(src, _ThumbnailOutput);
				
		// Dropped after sending because a Message can be sent only once.
		_OutputMessage.sendToTarget();
		_OutputMessage = null;
	}
	
	/**
	 * Expects the payload to be a Bitmap; subclasses can override this for other payloads.
	 */
	public Bitmap createBitmap(MediaSample sample)
	{
		return (Bitmap)sample.getPayload();
	}

	/**
	 * Writes a JPEG at quality 90; failures are logged, not thrown, and a failed open writes
	 * nothing.
	 */
	public static void writeThumbnail(Bitmap image, String filename)
	{
		FileOutputStream fout;
		
		try {
			fout = new FileOutputStream(filename);
		} catch (FileNotFoundException e) {
			Logger3.errorWithThrowable(TAG, "failed to open thumbnail output", e);
			return;
		}
				
		image.compress(Bitmap.CompressFormat.JPEG, 90, fout);
		
		try {
			fout.close();
		} catch (IOException e) {
			Logger3.errorWithThrowable(TAG, "failed to close thumbnail output", e);
		}
	}
	
	public void setOutputMessage(Message msg)
	{
		if ( _OutputMessage != null ) {
			// drop a message that was never sent
			_OutputMessage.recycle();
		}
		_OutputMessage = msg;
	}
	
	public void setThumbnailOutput(String thumb_output)
	{
		_ThumbnailOutput = thumb_output;
	}
	
	public String getThumbnailOutput()
	{
		return _ThumbnailOutput;
	}
	
}
