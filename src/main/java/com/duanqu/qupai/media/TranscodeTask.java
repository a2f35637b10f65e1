/*
 * Wraps one MediaTranscoder run. The constructor wires in a frame hook that paints an optional
 * overlay bitmap onto each frame, and an internal listener that forwards callbacks. Callers set
 * the effect, overlay and listeners, then call start. The run ends either in onCompletion, which
 * stops and releases the transcoder, or in cancel, which aborts it and deletes the output. Unless
 * setKeepSource(true) was called, the input videos are then deleted in the background.
 */
package com.duanqu.qupai.media;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;

import com.duanqu.qupai.bean.VideoBean;
import com.duanqu.qupai.bean.VideoFilterType;

import java.io.File;

import unnamed.FileUtils2;
import unnamed.Logger3;

/**
 * 封装MediaTranscoder, 完成单个转码任务。
 */
public class TranscodeTask {
	private static final String TAG = "TranscodeTask";
	private MediaTranscoder mTranscoder;
	private String mOutputFile;
	private Context mContext;
	
    private final MediaTranscoder.ImageTransform _Transform = new MediaTranscoder.ImageTransform(){
        @Override
        public void transform(Bitmap frame, VideoBean video) {
            // Frames pass through unchanged when no overlay was set via setOverlay.
            if (null == frame || null == mOverlayImage){
                return;
            }
            // One Canvas is reused for every frame by retargeting it to the frame bitmap, so the
            // overlay is drawn in place using the matrix from setOverlay.
            mOverlayCanvas.setBitmap(frame);
            mOverlayCanvas.drawBitmap(mOverlayImage, mOverlayTransform, null);
        }
    };

    private VideoBean[] mFileList;

    private Bitmap mOverlayImage;
    private Matrix mOverlayTransform;
    private android.graphics.Canvas mOverlayCanvas = new Canvas();
    private boolean mKeepSource = false;

	/**
     * creates a TranscodeTask.
     * looper的含义参考MediaTranscoder接口。
     * @param looper
     */
	public TranscodeTask(Looper looper, Context c) {
		mContext = c;
        mTranscoder = new MediaTranscoder(looper);
        mTranscoder.setImageTransform(_Transform);
        mTranscoder.setListener(_Listener);
	}
	
	public String getThumbnail() {
		// The thumbnail path is the output path plus ".jpg", e.g. "/x/out.mp4" gives
		// "/x/out.mp4.jpg"; it depends on mOutputFile, which start sets.
		return mOutputFile + ".jpg";
	}
	
	public String getOutput() {
		return mOutputFile;
	}
	
	/**
	 * Aborts and releases the transcode task, then deletes its output files.
	 */
	public boolean cancel() {
        String output = null;
		if (mTranscoder != null) {
			mTranscoder.abort();
            // The output path is read before release and nulling, because the transcoder is
            // unreachable afterwards.
            output = mTranscoder.getOutputFile();
			mTranscoder.stop();
			mTranscoder.release();
			mTranscoder = null;
		}

        // Inputs are removed here only when no completion listener is set.
        if (!mKeepSource && null == mCompletionListener){
            asyncClearInputFiles();
        }

        // Removes the partial output and the thumbnail, which is named by the same ".jpg" rule as
        // getThumbnail.
        FileUtils2.deleteFile(output);
        FileUtils2.deleteFile(output + ".jpg");

		return true;
	}
	
	public void setEffect(VideoFilterType effect) {
        mTranscoder.setEffect(effect);
	}
	
	public void setOverlay(Bitmap overlay, Matrix m) {
		mOverlayImage = overlay;
		mOverlayTransform = m;
	}

    public void setKeepSource(boolean value){
        mKeepSource = value;
    }
	
	/**
	 * Starts transcoding the given videos into outputPath.
	 * @param fileList
	 */
	public void start(VideoBean[] fileList, String audioPath, String outputPath) {
		mFileList = fileList;
		mOutputFile = outputPath;
		mTranscoder.start(mFileList, audioPath, outputPath, getThumbnail());
	}
	
	/**
	 * Releases the transcode task.
	 */
	public void release() {
		if (mTranscoder != null) {
			mTranscoder.release();
			mTranscoder = null;
		}
	}
	
	public void setThumbnailListener(MediaTranscoder.Listener l) {
		mThumbnailListener = l;
	}
	
	public void setCompletionListener(MediaTranscoder.Listener l) {
		mCompletionListener = l;
	}
	
	private void asyncClearInputFiles() {
		if (null == mFileList){
			return;
		}
		// Deletes each input video file on a background thread; failed deletes are ignored.
		AsyncTask<VideoBean, Void, Void> task = new AsyncTask<VideoBean, Void, Void>() {
			@Override
			protected Void doInBackground(VideoBean... params) {
				for (VideoBean f : params) {
					new File(f.videoFile).delete();
				}
				return null;
			}
		};
		task.execute(mFileList);
	}
	
	private MediaTranscoder.Listener mThumbnailListener;
	private MediaTranscoder.Listener mCompletionListener;
	private final MediaTranscoder.Listener _Listener = new MediaTranscoder.Listener(){

        @Override
        public void onCompletion(MediaTranscoder transcoder) {
            // Stops and releases the transcoder first, leaving mTranscoder null, then notifies the
            // completion listener with the transcoder passed in.
            mTranscoder.stop();
            release();
            Logger3.verbose(TAG, "transcode succeeded");
            if (null != mCompletionListener){
                mCompletionListener.onCompletion(transcoder);
            }
            if (!mKeepSource) {
                asyncClearInputFiles();
            }

            // Dropping the completion listener stops any further progress or thumbnail forwarding,
            // and a later cancel() then sees no listener.
            mCompletionListener = null;
            
            File tmpFile = new File(mOutputFile);
            if(mContext != null) {
            	// Asks the media scanner to index the finished output file; this is skipped when
            	// no context was given.
            	Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);  
                intent.setData(Uri.fromFile(tmpFile));  
                mContext.sendBroadcast(intent);
            }
            
        }

        @Override
        public void onProgress(MediaTranscoder transcoder, int percentage) {
            if (null != mCompletionListener){
                mCompletionListener.onProgress(transcoder, percentage);
            }
        }

        @Override
        public void onThumbnail(MediaTranscoder transcoder, String path, int duration) {
            if (null != mThumbnailListener){
                // The thumbnail listener is one-shot and is cleared after its first call, while
                // the completion listener still gets every thumbnail event.
                mThumbnailListener.onThumbnail(transcoder, path, duration);
                mThumbnailListener = null;
            }
            if (null != mCompletionListener){
                mCompletionListener.onThumbnail(transcoder, path, duration);
            }
        }
    };

    public void setPrimaryTrackMute(boolean value) {
        mTranscoder.setPrimaryTrackMute(value);
    }
}
