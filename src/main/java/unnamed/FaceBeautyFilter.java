/*
 * Runs camera preview frames through the native FaceDynamicJni engine for beautification and
 * dynamic face effects. A frame is turned into a bitmap only while a capture is pending.
 * onRecorderSetup initialises the native side with the preview size and rotation and allocates two
 * swapped bitmaps. filterFrame then handles each frame, and onRecorderDestroy tears the native
 * side down. Effect resources load on an AsyncTask, and a generation counter under modelLock makes
 * only the newest request take effect. Results leave as Handler messages and a sound flag read
 * through isSoundDetected.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;

import com.alibaba.facebeauty.sdk.FaceDynamicJni;

public class FaceBeautyFilter extends PreviewFilter {

    private static final String TAG = FaceBeautyFilter.class.getSimpleName();

    private final Handler handler;
    private Context context;

    /**
     * beautyParam accumulates every setter's value and is pushed to native as a whole;
     * dynamicResults is filled by the native per-frame call and scanned for sound flags.
     */
    private FaceDynamicJni.FaceBeautifyParam beautyParam;
    private FaceDynamicJni.DynamicResult[] dynamicResults;

    /**
     * Passed unchanged with beautyParam on every _SetFaceBeautyParameter call.
     */
    private int beautyMode = 28;

    /**
     * Always the last fully converted frame, because conversion writes into backBitmap and the two
     * are swapped only afterwards.
     */
    public Bitmap displayBitmap;
    private Bitmap backBitmap;
    /**
     * Native scratch space for the YUV-to-RGB conversion, 3 bytes per pixel.
     */
    private byte[] rgbBuffer;
    /**
     * Zero means no capture is pending; requestCapture stores a timestamp and filterFrame clears
     * it only if it did not change during processing.
     */
    private long captureRequestTime;
    private boolean soundDetected;

    private boolean initialized = false;

    private DynamicFaceStep faceResource;
    /**
     * Serialises native model loading against per-frame processing, and guards the switch of
     * faceResource during a reload.
     */
    private final Object modelLock = new Integer(0);

    private int frameWidth;
    private int frameHeight;
    private boolean mirrored;
    /**
     * Rotation sent to native is deviceRotation + baseRotation (+180 when mirrored in landscape),
     * mod 360; both inputs are kept so either can change alone.
     */
    private int baseRotation = 0;
    private int deviceRotation = 0;

    /**
     * resourceLoading makes hasResource report true while a load runs; each new request bumps
     * resourceGeneration, and older loads compare against it and drop out.
     */
    private boolean resourceLoading = false;
    private volatile int resourceGeneration = 0;

    public FaceBeautyFilter(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;

        // The native result array is pre-filled with three empty results for the engine to write
        // into.
        beautyParam = new FaceDynamicJni.FaceBeautifyParam();
        dynamicResults = new FaceDynamicJni.DynamicResult[3];
        for (int i = 0; i < dynamicResults.length; i++) {
            dynamicResults[i] = new FaceDynamicJni.DynamicResult();
        }

        // All effects start at zero strength; the reddening colour starts with full alpha and zero
        // colour channels in the ABGR packing used by setFaceReddenColor.
        beautyParam.fSlimIntensity = 0.0f;
        beautyParam.nBuffingIntensity = 0;
        beautyParam.nFullImageWhitenIntensity = 0;
        beautyParam.fEnlargeEyeIntensity = 0.0f;
        beautyParam.nFaceReddenIntensity = 0;
        beautyParam.nFaceReddenABGR = 0xff000000;
    }

    void showMemoryError() {
        ToastUtils.showToast(context, "内存不足，启动摄像头失败");
    }

    public void setRotation(int rotate) {
        // Before setup the value is only stored; onRecorderSetup applies it. For example,
        // mirrored, device 90 and base 270 give (90 + 270 + 180) % 360 = 180.
        if (deviceRotation != rotate) {
            deviceRotation = rotate;

                if (initialized) {
                    // 镜像画面在横向时需要额外旋转180度
                    int temp = 0;
                    if (this.mirrored && (rotate == 90 || rotate == 270)) {
                        temp = 180;
                    }
                    int targetRotate = (deviceRotation + baseRotation + temp) % 360;

                    FaceDynamicJni._SetRotate(targetRotate, frameWidth, frameHeight);
                }


        }
    }

    public void setResource(final DynamicFaceStep resource) {
        // Before setup the resource is only stored, with no native call; onRecorderSetup calls
        // back in here once initialised.
        if (!initialized) {
            resourceLoading = false;
            faceResource = resource;
            return;
        } else {
            if (resource != null) {
                resourceLoading = true;
                final int generation;
                // Bumping the generation and unloading the old model under the lock means a frame
                // never runs with a half-replaced model, and any load still in flight becomes
                // stale.
                synchronized (modelLock) {
                    generation = ++resourceGeneration;
                    faceResource = null;
                    FaceDynamicJni._LoadFaceDynamicModel(null, 0, null, 0, 1, mirrored ? 1 : 0);
                }

                new AsyncTask<Void, Void, Boolean>() {
                    @Override
                    protected Boolean doInBackground(Void... params) {
                        byte[][] models = null;
                        try {
                            // Model bytes load off the main thread; an OutOfMemoryError is logged
                            // and treated as a failed load.
                            models = resource.loadModels(context);
                        } catch (OutOfMemoryError e) {
                            Logger2.errorOrFile("FaceBeatuty", "face dynamic resource error:" + e.getMessage(), e, true);
                        }
                        if (models == null) {
                            return false;
                        } else {
                            // ret starts at 1, so if the filter is no longer initialised the
                            // native load is skipped and the result still counts as success.
                            int ret = 1;
                            int lenModel = resource.countModels();

                            if (initialized) {
                                synchronized (modelLock) {
                                    // A newer setResource call happened during loading, so these
                                    // models are discarded without reaching native.
                                    if (generation != resourceGeneration) {
                                        return false;
                                    }
                                    ret = FaceDynamicJni._LoadFaceDynamicModel(models, lenModel,
                                            resource.randomModels, resource.randomModelCount, resource.randomMode, mirrored ? 1 : 0);
                                    // Weights are applied only after the models loaded; the pair
                                    // must succeed for the resource to be kept.
                                    if (ret == 1) {
                                        ret = FaceDynamicJni._SetFaceDynamicWeight(resource.weights, lenModel);
                                    }
                                }
                            }
                            return (ret == 1);
                        }
                    }

                    @Override
                    protected void onPostExecute(Boolean ret) {
                        // onPostExecute runs on the main thread, and the generation is rechecked
                        // so a stale load cannot overwrite a newer resource or its loading flag.
                        if (generation != resourceGeneration) {
                            return;
                        }
                        if (!ret) {
                            faceResource = null;
                        } else {
                            faceResource = resource;
                        }
                        resourceLoading = false;
                    }
                }.execute();
            } else {
                resourceLoading = false;
                // A null resource while initialised unloads the native model and invalidates any
                // pending load.
                synchronized (modelLock) {
                    resourceGeneration++;
                    faceResource = null;
                    FaceDynamicJni._LoadFaceDynamicModel(null, 0, null, 0, 1, mirrored ? 1 : 0);
                }
            }
        }
    }

    public boolean hasResource() {
        // True during a load even though faceResource is still null then.
        return (resourceLoading || faceResource != null);
    }

    @Override
    public void onRecorderSetup(CameraPreviewRecorder videoCapture) {
        Logger2.debug(TAG, "onSetup");
        int width = videoCapture.getPreviewWidth();
        int height = videoCapture.getPreviewHeight();

        // The native engine is sized to the preview; its return value is only logged.
        int ret = FaceDynamicJni._Initialize(context.getAssets(),
                "face_key_data_135.dat", width, height);

        Logger2.debug(TAG, "FaceDynamicJni init:" + ret);

        // Beauty values set before setup are kept in beautyParam and pushed here, since the
        // setters skip native while uninitialised.
        FaceDynamicJni._SetFaceBeautyParameter(beautyMode, beautyParam);

        // 设置画面旋转信息
        this.mirrored = videoCapture.isFrontFacing();
        int rotate = videoCapture.getDisplayOrientation();
        // For the front camera the display orientation is turned 180 degrees, for example 270
        // becomes 90.
        if (mirrored) {
            rotate = (rotate + 180) % 360;
        }

        baseRotation = rotate;
        this.frameWidth = width;
        this.frameHeight = height;
        // Same rotation rule as setRotation, applied with any device rotation stored before setup.
        int temp = (mirrored && (deviceRotation == 90 || deviceRotation == 270)) ? 180 : 0;
        FaceDynamicJni._SetRotate((deviceRotation + baseRotation + temp) % 360, width, height);
        try {
            displayBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            backBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            // For example, a 640x480 preview needs 921,600 bytes.
            rgbBuffer = new byte[width * height * 3];
        } catch (OutOfMemoryError e) {
            Logger2.errorOrFile("FaceBeatuty", "face bitmap setup error:" + e.getMessage(), e, true);
            // On allocation failure the native side is torn down, the toast is posted to the main
            // thread, and the filter stays uninitialised, so filterFrame returns false.
            initialized = false;
            FaceDynamicJni._Uninitialize();

            MainThread.post(CameraErrorRunnable.create(this));
            return;
        }

        initialized = true;

        // Loads a resource that was set before setup, now that the native side exists.
        setResource(faceResource);
    }

    @Override
    public boolean filterFrame(CameraPreviewRecorder videoCapture, byte[] srtYUV) {
        if (!initialized) {
            return false;
        }

        // 处理完成后设为0
        long requestTime = captureRequestTime;
        if (requestTime == 0) {
            return false;
        }

        int width = videoCapture.getPreviewWidth();
        int height = videoCapture.getPreviewHeight();

        int ret;
        // The interval comes from the current resource, or 0 when none; the lock keeps it
        // consistent with the loaded model.
        synchronized (modelLock) {
            int interval_frame_num = 0;
            if (faceResource != null) {
                interval_frame_num = faceResource.intervalFrames;
            }
            ret = FaceDynamicJni._DoFaceDynamicByVideo(srtYUV, width, height, interval_frame_num, dynamicResults);
        }
        // Only the bits above the low four select a message; for example 0x12 >> 4 = 1. The
        // shifted value is also used by the sound rule below.
        ret = ret >> 4;
        if (ret == 1) {
            // Messages 102 and 103 exclude each other: sending one removes the other's pending
            // copy, and a duplicate is never queued.
            handler.removeMessages(102);
            if (!handler.hasMessages(103)) {

                handler.sendEmptyMessage(103);
            }
        } else if (ret == 2) {
            handler.removeMessages(103);
            if (!handler.hasMessages(102)) {

                handler.sendEmptyMessage(102);
            }
        }

        boolean sound = false;
        DynamicFaceStep resource = faceResource;
        //noinspection SimplifiableIfStatement
        if (resource != null && !resource.isSilent()) {
            if (resource.hasSoundBitOne()) {
                sound = true;
            } else if (resource.hasSoundBitTwo()) {
                sound = (ret == 1);
            } else if (resource.hasSoundBitFour()) {

                for (FaceDynamicJni.DynamicResult result : dynamicResults) {
                    for (int i = 0; i < result.curr_face_dynamic_model_num; i++) {
                        if (result.sound_stimulate_flag[i] == 1) {
                            sound = true;
                            break;
                        }
                    }

                    // Leaves the outer loop too once a flag is found.
                    if (sound) {
                        break;
                    }
                }
            }
        }
        this.soundDetected = sound;

        // Converts into the back buffer, then swaps it in, so readers of displayBitmap never see a
        // partly written frame; message 101 is sent only after the swap.
        FaceDynamicJni._YUV2RGB(backBitmap,
                rgbBuffer,
                srtYUV,
                width,
                height);

        Bitmap tmp = displayBitmap;
        displayBitmap = backBitmap;
        backBitmap = tmp;

        handler.sendEmptyMessage(101);

        synchronized (FaceBeautyFilter.class) {
            // Compare-then-clear under the same lock as requestCapture: a request made while this
            // frame was processed keeps its newer time and triggers another frame.
            if (captureRequestTime == requestTime) {
                captureRequestTime = 0;
            }
        }

        return true;
    }

    @Override
    public void onRecorderDestroy(CameraPreviewRecorder videoCapture) {
        Logger2.debug(TAG, "onDestroy");
        // The flag is cleared before the native teardown so later frames and setters stop calling
        // into native.
        initialized = false;
        FaceDynamicJni._Uninitialize();
    }

    public boolean isSoundDetected() {
        return soundDetected;
    }

    /**
     * These read faceResource, which is null during a pending load, so they return null, false or
     * 0 until it finishes.
     */
    public String getResourceName() {
        return (faceResource != null) ? faceResource.soundPath : null;
    }

    public boolean isResourceFlagSet() {
        return (faceResource != null) ? faceResource.hasNoSoundType() : false;
    }

    public int getResourceType() {
        return (faceResource != null) ? faceResource.stepId : 0;
    }

    public String getResourceLabel() {
        return (faceResource != null) ? faceResource.interactionText : null;
    }

    private void applyBeautyParams() {
        // Values set while uninitialised stay in beautyParam and are applied in onRecorderSetup.
        if (initialized) {
            FaceDynamicJni._SetFaceBeautyParameter(beautyMode, beautyParam);
        }
    }


    public void requestCapture() {
        synchronized (FaceBeautyFilter.class) {
            captureRequestTime = System.currentTimeMillis();
        }
    }

    /**
     * @param intensity 瘦脸程度
     */
    public void setSlimIntensity(float intensity) {
        beautyParam.fSlimIntensity = intensity;
        applyBeautyParams();
    }

    /**
     * @param intensity 磨皮程度
     */
    public void setBuffingIntensity(int intensity) {
        beautyParam.nBuffingIntensity = intensity;
        applyBeautyParams();
    }

    /**
     * @param intensity 美白程度
     */
    public void setFullImageWhitenIntensity(int intensity) {
        beautyParam.nFullImageWhitenIntensity = intensity;
        applyBeautyParams();
    }

    /**
     * @param intensity 大眼程度
     */
    public void setEnlargeEyeIntensity(float intensity) {
        beautyParam.fEnlargeEyeIntensity = intensity;
        applyBeautyParams();
    }

    /**
     * @param intensity 红润度
     */
    public void setFaceReddenIntensity(int intensity) {
        beautyParam.nFaceReddenIntensity = intensity;
        applyBeautyParams();
    }

    /**
     * 设置红润颜色，按 ABGR 顺序打包
     */
    public void setFaceReddenColor(int alpha, int red, int green, int blue) {
        // Components are expected in 0 to 255; for example alpha 255, red 0x10, green 0x20, blue
        // 0x30 pack to 0xFF302010.
        int abgr = (alpha << 24) | (blue << 16) | (green << 8) | (red);
        beautyParam.nFaceReddenABGR = abgr;
        applyBeautyParams();
    }
}
