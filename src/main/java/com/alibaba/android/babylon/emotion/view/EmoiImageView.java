/*
 * Shows one emotion in a GIF-capable view. loadEmoi cancels any pending load, stores the model and
 * size, and starts a LoadTask. Its background step picks a source (a raw resource id, a cached GIF
 * file, GIF bytes, a decoded bitmap or a remote URL) and stores it in content, with a numeric
 * downloadType naming its kind. On the main thread, recyclePreviousGif then hands content to the
 * display call that matches downloadType, so the two must always be set together. Loop and finish
 * events from the base view go to an optional GifAnimationListener, and the attached ChatModel
 * decides whether the emotion's sound may play.
 */
package com.alibaba.android.babylon.emotion.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.alibaba.android.babylon.common.gif.NativeGifImageView;
import com.alibaba.android.babylon.emotion.BuildInEmoiDetail;
import com.alibaba.android.babylon.model.ChatModel;
import com.alibaba.android.babylon.model.EmoiDetailModel;
import com.selrovel.sdk.android.support.Settings;

import java.io.File;

import unnamed.EmoiFileCache;
import unnamed.EmoiLoader;
import unnamed.ImageLoaderManager;
import unnamed.LoopListener;
import unnamed.StringUtils;

public class EmoiImageView extends NativeGifImageView {

    /**
     * 数据项
     */
    private EmoiDetailModel emoiDetailModel = null;

    /**
     * 对话消息模型
     */
    private ChatModel chatModel = null;

    /**
     * 当前需要呈现的大小
     */
    private MagicFaceSize currentSize = null;
    /**
     * Used by LoadTask when loadEmoi was given a null size.
     */
    private MagicFaceSize defaultSize = MagicFaceSize.S;

    /**
     * 加载器
     */
    private EmoiLoader loader;

    /**
     * 加载的后台任务
     */
    private LoadTask loadTask;

    /**
     * 监听器
     */
    private GifAnimationListener listener;

    /**
     * 加载的内容，可能是图片或文件
     */
    private Object content = null;
    /**
     * Kind of value held in content, read by recyclePreviousGif: 2 Bitmap, 3 File, 4 byte array, 5
     * Integer raw resource id, 6 URL String.
     */
    private int downloadType = 2;

    public EmoiImageView(Context context) {
        super(context);
        init();
    }

    public EmoiImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EmoiImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Reads the listener field at each event, not at install time, so setLoaderAndListener may be
     * called after construction. Loop start and loop end both call onLoop with the same loop
     * number, so a listener sees two calls per loop.
     */
    private void init() {
        LoopListener listener = new LoopListener() {
            @Override
            public void onLoopStart(int loop) {
                if (EmoiImageView.this.listener != null) {
                    EmoiImageView.this.listener.onLoop(loop, EmoiImageView.this);
                }
            }

            @Override
            public void onLoopEnd(int loop) {
                if (EmoiImageView.this.listener != null) {
                    EmoiImageView.this.listener.onLoop(loop, EmoiImageView.this);
                }
            }

            @Override
            public void onFinish() {
                if (EmoiImageView.this.listener != null) {
                    EmoiImageView.this.listener.onAnimationEnd(EmoiImageView.this);
                }
            }
        };
        setGifAnimationListener(listener);
    }

    /**
     * 设置加载器
     * 
     * @param loader
     */
    public void setLoaderAndListener(EmoiLoader loader, GifAnimationListener listener) {
        // The loader must be set before loadEmoi. The background task calls it, and a null loader
        // throws inside doInBackground, which turns the load into a failure.
        this.loader = loader;
        this.listener = listener;
    }

    public void setChatModel(ChatModel model) {
        this.chatModel = model;
    }

    public ChatModel getChatModel() {
        return chatModel;
    }

    /**
     * 设定默认的规格
     * 
     * @param size
     */
    public void setDefaultEmotionSize(MagicFaceSize size) {
        defaultSize = size;
    }

    /**
     * 取得数据项
     * 
     * @return
     */
    public EmoiDetailModel getEmoiDetailModel() {
        return emoiDetailModel;
    }

    /**
     * cancel(true) stops the older task from reaching onPostExecute, so a slow earlier load cannot
     * overwrite this one. The fields are read by the new task only when doInBackground runs.
     */
    public void loadEmoi(EmoiDetailModel model, MagicFaceSize size) {
        if (loadTask != null) {
            loadTask.cancel(true);
        }

        emoiDetailModel = model;
        currentSize = size;

        loadTask = new LoadTask();
        loadTask.execute();
    }

    private void loadModel(EmoiDetailModel model, MagicFaceSize size) {
        // Type 1 is a built-in emotion and type 2 a downloadable one. Any other type leaves
        // content and downloadType as they were, and that earlier content is shown again.
        if (model.getType() == 1) {
            loadBuiltIn(model, size);
        } else if (model.getType() == 2) {
            boolean isLoadGif = model.isHasGif();

            // Size S never plays a GIF, even when the model has one.
            if (isLoadGif && size == MagicFaceSize.S) {
                isLoadGif = false;
            }

            boolean result = false;
            if (isLoadGif) {
                result = loadGif(model, size);
            }

            // Also reached when loadGif fails, such as when no GIF bytes or bitmap could be read.
            if (!result) {
                // 静态图片
                loadStatic(model, size);
            }
        }
    }

    private void loadBuiltIn(EmoiDetailModel model, MagicFaceSize size) {
        BuildInEmoiDetail buildin = (BuildInEmoiDetail) model;
        // Built-in mapping: Gif in running state plays the raw resource, and Gif otherwise decodes
        // the B bitmap. B decodes B, and every other size decodes S.
        switch (size) {
            case Gif:
                if (isRunningState()) {
                    setDownloadType(5);
                    content = buildin.imageGifRawId;
                    // Returning here skips the setDownloadType(2) below, which would otherwise
                    // label the Integer id as a Bitmap.
                    return;
                } else {
                    content = loader.decodeBitmap(buildin, MagicFaceSize.B);
                }
                break;
            case B:
                content = loader.decodeBitmap(buildin, MagicFaceSize.B);
                break;
            default:
                content = loader.decodeBitmap(buildin, MagicFaceSize.S);
                break;
        }
        setDownloadType(2);
    }

    /**
     * 加载动态图片
     */
    private boolean loadGif(EmoiDetailModel model, MagicFaceSize size) {
        // 动态图片
        boolean result = false;

        String paddId = StringUtils.padLeft(model.getDataId(), 2, '0');
        // With no base URL, one is built from the MAGIC_FACE_URL setting (or the default), cid,
        // "/" and the padded data id, with extension png. It is written into the model so later
        // loads reuse it.
        if (TextUtils.isEmpty(model.getImgBaseUrl())) {
            String url = Settings.get("MAGIC_FACE_URL", "http://static.example/image/magic_face/") + model.getCid() + "/" + paddId;
            model.setImgExt("png");
            model.setImgBaseUrl(url);
        }

        // Only size Gif in running state tries animation: a cached file first (type 3), then bytes
        // from the loader (type 4). Null bytes return false so loadModel falls back to a static
        // image.
        if (size == MagicFaceSize.Gif && isRunningState()) {
            File file = EmoiFileCache.getGifFile(model.getCid(), model.getDataId());
            if (file != null) {
                setDownloadType(3);
                content = file;
            } else {
                byte[] bytes = loader.readGifBytes(model);
                if (bytes == null) {
                    return false;
                }

                setDownloadType(4);
                content = bytes;
            }
            result = true;
        } else {
            // A null bitmap leaves result false. content is then null until loadStatic replaces
            // it.
            content = loader.decodeBitmap(model, size);
            if (content != null) {
                setDownloadType(2);
                result = true;
            }
        }
        return result;
    }

    /**
     * 加载静态图片
     */
    private void loadStatic(EmoiDetailModel faceVO, MagicFaceSize size) {
        if (TextUtils.isEmpty(faceVO.getImgBaseUrl())) {
            String url = Settings.get("MAGIC_FACE_URL", "http://static.example/image/magic_face/") + faceVO.getCid() + "/"
                    + StringUtils.padLeft(faceVO.getDataId(), 2, '0');
            faceVO.setImgExt("png");
            faceVO.setImgBaseUrl(url);
        }

        StringBuilder urlsb = new StringBuilder(faceVO.getImgBaseUrl());
        // A decoded bitmap wins. If there is none, the image URL is built from the base URL
        // instead.
        Bitmap bitmap = loader.decodeBitmap(faceVO, size);
        if (bitmap != null) {
            setDownloadType(2);
            content = bitmap;
        } else {
            // Gif and B add "_b" and S adds "_s", then "." and the extension. For example, a base
            // URL "u" with extension png and size B gives "u_b.png".
            switch (size) {
                case Gif:
                case B:
                    urlsb.append("_b");
                    break;
                default:
                    urlsb.append("_s");
                    break;
            }

            urlsb.append(".");
            urlsb.append(faceVO.getImgExt());

            // Type 6 defers the network fetch to loadUrl on the main thread.
            setDownloadType(6);
            content = urlsb.toString();
        }
    }

    public void loadUrl(String url) {
        ImageLoaderManager.getImageLoader().displayImage(url, this,
                ImageLoaderManager.getImageOptions().emotionDisplayOptions);
    }

    private void setDownloadType(int type) {
        this.downloadType = type;
    }

    /**
     * Runs on the main thread from onPostExecute and displays content by downloadType. The casts
     * rely on content matching its type code. Null content changes nothing on screen.
     */
    private void recyclePreviousGif() {
        if (content == null) {
            return;
        }

        switch (downloadType) {
            case 2:
                setImageBitmap((Bitmap) content);
                break;
            case 3:
                loadGifFromFile((File) content);
                break;
            case 4:
                byte[] bytes = (byte[]) content;
                loadGifFromBytes(bytes);
                break;
            case 5:
                loadGifFromResource((Integer) content);
                break;
            case 6:
                // The URL load is posted to the loader's handler. The URL is taken from content
                // before posting, and it is skipped if a newer load has replaced content by then.
                final String url = String.valueOf(content);
                loader.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (url.equals(content)) {
                            loadUrl(url);
                        }
                    }
                });
                break;
        }
    }

    /**
     * Only the first loop counts: bak type "4" or "1" becomes "3", and the voice is marked as
     * played. Once marked, canPlaySound returns false for this chat message.
     */
    public void onGifLoop(int loop) {
        if (loop == 1 && chatModel != null) {
            String bakType = chatModel.getBakType();
            if ("4".equals(bakType) || "1".equals(bakType)) {
                chatModel.setBakType("3");
            }
            chatModel.setHasPlayEmotionVoice(true);
        }
    }

    @Override
    public BitmapFactory.Options getGifImageOptions() {
        return ImageLoaderManager.getImageOptions().gifDecodeOptions;
    }

    /**
     * onLoop is called for both the start and the end of each loop.
     */
    public interface GifAnimationListener {
        void onLoop(int loop, EmoiImageView child);

        void onAnimationEnd(EmoiImageView child);
    }

    /**
     * 加载任务
     */
    class LoadTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            // A null model fails, so onPostExecute displays nothing.
            if (emoiDetailModel == null) {
                return Boolean.FALSE;
            } else {
                EmoiDetailModel model = emoiDetailModel;
                MagicFaceSize size = EmoiImageView.this.currentSize;
                if (size == null)
                    size = defaultSize;

                // Any Throwable, such as a null loader or a type 1 model that is not a
                // BuildInEmoiDetail, becomes FALSE. The view then keeps its previous image.
                try {
                    loadModel(model, size);
                } catch (Throwable e) {
                    return Boolean.FALSE;
                }

                return Boolean.TRUE;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // Display runs only after a successful load. Errors while displaying are swallowed,
            // and the view stays as it was.
            if (result != null && result.booleanValue()) {
                try {
                    recyclePreviousGif();
                } catch (Throwable e) {
                }
            }
        }
    }

    /**
     * Returns false when there is no chat model, the emotion has no sound, or its voice was
     * already played. Otherwise it returns true only if the message is isto or the conversation
     * type is not "MTM" (case-insensitive), and the bak type is "1" or "4". For example, isto
     * false with type "mtm" gives false, and type "x" with bak type "4" gives true.
     */
    public boolean canPlaySound(String conversationType) {
        boolean isPlay;
        if (chatModel == null || !this.emoiDetailModel.isHasSound()) {
            isPlay = false;
        } else if (chatModel.hasPlayEmotionVoice()) {
            isPlay = false;
        } else { // 以下是判断“是否属于播放声音”的处理
            if (chatModel.isto() || !"MTM".equalsIgnoreCase(conversationType)) {
                String chatBakType = chatModel.getBakType();

                if ("1".equals(chatBakType) || "4".equals(chatBakType)) {
                    isPlay = true;
                } else {
                    isPlay = false;
                }
            } else {
                isPlay = false;
            }
        }

        return isPlay;
    }

    /**
     * Gif asks for animation where possible, and B and S select the "_b" and "_s" image variants.
     */
    public static enum MagicFaceSize {
        Gif, B, S;
    }
}
