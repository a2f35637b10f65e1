/*
 * Turns a set of checksummed video clips into one transcoded file plus a JPEG thumbnail, reported
 * as an ExportResult through an Observable. Nothing happens until subscription: the clips are
 * checked, converted to beans and handed to a MediaTranscoder running on a fresh HandlerThread.
 * The transcoder's completion callback stops and releases it, quits the thread, fills in paths,
 * duration and checksums, then emits the result and completes. The subscribe body and
 * releaseTranscoder share the workerThread field, and each subscription replaces it.
 */
package unnamed;

import android.os.HandlerThread;

import com.alibaba.android.babylon.story.capture.present.VideoChecksumModel;
import com.duanqu.qupai.bean.VideoBean;
import com.duanqu.qupai.bean.VideoFilterType;
import com.duanqu.qupai.media.MediaTranscoder;

import java.io.File;

import rx.Observable;
import rx.Subscriber;

public class SceneVideoExporter {
    
    public class ExportResult {
        public String outputFile;
        public long outputChecksum;
        public String thumbnailFile;
        public long thumbnailChecksum;
        public long duration;
    }
    
    private HandlerThread workerThread = new HandlerThread("SceneVideoThread");
    
    private boolean deleteSourceFiles;
    
    public Observable<ExportResult> export(final VideoChecksumModel[] video,
                                           final String outputPath, final VideoFilterType filter) {
        
        return Observable.create(new Observable.OnSubscribe<ExportResult>() {
            @Override
            public void call(Subscriber<? super ExportResult> subscriber) {
                try {
                    // One clip failing its check ends the stream with an error before any thread
                    // is started.
                    if (!checkVideos(video)) {
                        subscriber.onError(new Exception("video crc check error"));
                        
                        return;
                    }
                    
                    final VideoBean[]v = VideoChecksumModel.map2Bean(video);
                    
                    subscriber.onStart();
                    
                    workerThread = new HandlerThread("SceneVideoThread");
                    workerThread.start();
                    
                    MediaTranscoder transcoder = new MediaTranscoder(workerThread.getLooper(),
                                                                     new ScaledThumbnailGrabber("Video"));
                    
                    transcoder.setEffect(filter);
                    
                    bindListener(v, transcoder, subscriber);
                    
                    // The thumbnail path is the output path with .jpg appended, so out.mp4 gives
                    // out.mp4.jpg; results arrive later through the listener, not from this call.
                    transcoder.start(v, null, outputPath, outputPath + ".jpg");
                    
                } catch (Throwable t) {
                    // Quits the worker thread so a failed setup leaves no looper running.
                    workerThread.quit();
                    subscriber.onError(t);
                }
            }
        });
    }
    
    private boolean checkVideos(VideoChecksumModel[] video) {
        
        for (VideoChecksumModel vcm : video) {
            
            // Each model checks its own bean; the loop returns at the first mismatch, and an empty
            // array passes.
            if (!vcm.check(vcm.getVideoBean())) {
                return false;
            }
            
        }
        
        return true;
    }
    
    private void bindListener(final VideoBean[] video, MediaTranscoder transcoder, final Subscriber<? super ExportResult> subscriber) {
        transcoder.setListener(new MediaTranscoder.Listener() {
            @Override
            public void onThumbnail(MediaTranscoder mediaTranscoder, String filePath, int width) {
                
            }
            
            @Override
            public void onProgress(MediaTranscoder mediaTranscoder, int progress) {
                
            }
            
            @Override
            public void onCompletion(MediaTranscoder mediaTranscoder) {
                // The transcoder is stopped and released and its thread quit before the result is
                // built; paths and duration are read from it afterwards.
                mediaTranscoder.stop();
                
                releaseTranscoder(mediaTranscoder);
                
                ExportResult res = new ExportResult();
                res.thumbnailFile = mediaTranscoder.getThumbnailFile();
                res.outputFile = mediaTranscoder.getOutputFile();
                res.duration = mediaTranscoder.getOutputDuration();
                res.outputChecksum = VideoChecksumModel.calculate(res.outputFile);
                res.thumbnailChecksum = VideoChecksumModel.calculate(res.thumbnailFile);
                
                // The result and completion are delivered before any source file is deleted.
                subscriber.onNext(res);
                subscriber.onCompleted();
                
                // Source clips are deleted only when the flag is set, and only those that still
                // exist.
                if (deleteSourceFiles) {
                    for (VideoBean v : video) {
                        File f = new File(v.videoFile);
                        if (f.exists()) {
                            f.delete();
                        }
                    }
                }
            }
        });
    }
    
    private void releaseTranscoder(MediaTranscoder mediaTranscoder) {
        // Accepts a null transcoder but quits the current worker thread in every case.
        if (null != mediaTranscoder) {
            mediaTranscoder.release();
        }
        
        workerThread.quit();
    }
}
