/*
 * Uploads a file to the server in fixed-size fragments over LWP requests. prepare() asks for a
 * task id, fragment size and resume index. uploadFragRecursiveIfNeed() then sends one fragment per
 * request and chains itself from each reply until at most one fragment remains, which commit()
 * sends along with flags and a CRC32 of the whole file. In streaming mode the file may still be
 * growing, so a FileObserver sends fragments as the file changes, and commitStreaming() later
 * switches to chaining to finish. The reply handlers share and update upId, upIdx, upFrag and uip,
 * which getExtra() exports so uploadFile() can resume the same task later.
 */
package com.selrovel.protocol.upload;

import android.os.FileObserver;
import android.os.SystemClock;

import com.selrovel.protocol.media.MediaType;
import com.selrovel.protocol.Content;
import com.selrovel.protocol.LWP;
import com.selrovel.protocol.LWPConfig;
import com.selrovel.protocol.LWPLogger;
import com.selrovel.protocol.Preconditions;
import com.selrovel.protocol.ReplyOn;
import com.selrovel.protocol.Request;
import com.selrovel.protocol.Response;
import com.selrovel.protocol.headers.Android;
import com.selrovel.protocol.status.Android.Code;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.CRC32;

public class Uploader {

    /**
     * Paths of uploads started by uploadFile(). The callback wrapper removes the entry on success
     * or failure, and a null result from remove() means an outcome was already delivered, so a
     * second success or failure is only logged.
     */
    private final static Map<String, Boolean> uploaders = new ConcurrentHashMap<>();
    /**
     * Key under which interrupt() adds the task id to resMapping before handing the map to its
     * listener.
     */
    private static final String UPLOAD_ID = "upId";
    public final static String MEDIA_ID = "up-media";
    /**
     * Keys of resMapping filled by commit(): URI and THUMB come from the reply's two URLs and HD
     * from its hd field; a media id, when present, overwrites both URI and THUMB.
     */
    public final static String URI = "up-uri";
    public static final String THUMB = "up-thumb";
    public static final String HD = "up-hd";
    /**
     * Means the server has not yet assigned a task id. interrupt() returns early on it, and
     * commitStreaming() calls prepare() first unless one has already been sent.
     */
    private static final String UPLOAD_START_ID = "-1";
    /**
     * Monotonic start time, used only to log the elapsed milliseconds on success.
     */
    final long startTime = SystemClock.elapsedRealtime();
    /**
     * Request paths: begin (prepare), one fragment, final commit, rollback (interrupt) and video
     * assembly.
     */
    private static final String UPLOAD_BEGIN = "/up/pre";
    private static final String UPLOAD_EXECUTE = "/up/frag";
    private static final String UPLOAD_COMMIT = "/up/ci";
    private static final String UPLOAD_ROLLBACK = "/up/abt";
    private static final String ASSEMBLE_VIDEO = "/up/assem";
    private String uploadUrl = null;
    private File file = null;
    private final String fileName;
    /**
     * Refreshed in prepare() and on each fragment reply; getFragBuf() reads its own fresh length
     * instead of this field.
     */
    private int fileLength = 0;
    private String mimeType = null;
    private String ext;

    // upload flags
    private volatile boolean isPrivate = false;
    /**
     * True when the file may still be written while uploading; set once by the constructor.
     */
    private volatile boolean isStreamming = false;
    /**
     * Starts false for streaming uploads and true otherwise. While false, fragment replies do not
     * chain to the next fragment and getFragBuf() refuses a short tail; commitStreaming() flips it
     * to true at most once via compareAndSet.
     */
    private volatile AtomicBoolean canRecursive = new AtomicBoolean(false);
    /**
     * Avatar, HD and media-id flags are copied from the caller's extra and only change the commit
     * flags.
     */
    private volatile boolean isHd = false;
    private volatile boolean isAvatar = false;
    private volatile boolean isMediaId = false;
    // end
    private MediaType mediaType = null;
    private String token = null;
    private String userAgent = null;
    private volatile String upId = UPLOAD_START_ID;
    /**
     * Fragment size in bytes: 0 until prepare()'s reply sets it, unless uploadFile() restored a
     * positive size, which that reply then keeps.
     */
    private volatile int upFrag = 0;
    /**
     * Index of the next fragment, so its byte offset is upFrag * upIdx; -1 until a reply or a
     * restored extra sets it.
     */
    private volatile int upIdx = -1;
    /**
     * Value of the UP_IP header from replies, echoed in every later request once positive.
     */
    private volatile long uip;
    private volatile boolean interrupted = false;
    /**
     * Set at the start of prepare() so commitStreaming() does not send a second begin request
     * while the first is pending.
     */
    private volatile boolean prepareSent = false;
    FileObserver observer = null;
    /**
     * In streaming mode, true while a fragment request is in flight. uploadFragRecursiveIfNeed()
     * claims it with compareAndSet so overlapping MODIFY events cannot send two fragments at once,
     * and every exit path resets it.
     */
    AtomicBoolean askingOrNot = new AtomicBoolean(false);
    /**
     * Result URLs collected by commit(); passed to listeners on success and to interrupt()'s
     * listener.
     */
    private final Map<String, String> resMapping = new HashMap<String, String>();
    private OnFileUploadListener uploadCallback = null;


    /**
     * Derives the extension and media type from the file name. fileName is always "a." plus the
     * extension, and a name UploadTools does not recognise falls back to NORMAL_FILE.
     */
    public Uploader(String uploadUrl, File file, String mimeType, boolean isStreamming) {
        this.uploadUrl = uploadUrl;
        this.file = file;
        String name = this.file.getName();
        // Takes everything after the last dot; "clip.v1.mp4" gives "mp4". With no dot, lastIndexOf
        // returns -1, so ext is the whole name.
        ext = name.substring(name.lastIndexOf(".") + 1);
        fileName = "a." + ext;
        mediaType = UploadTools.getMediaType(name);
        if (mediaType == null) {
            mediaType = MediaType.NORMAL_FILE;
        }
        this.mimeType = mimeType;
        this.isStreamming = isStreamming;
        // Non-streaming uploads may chain fragments at once; streaming ones wait for
        // commitStreaming().
        this.canRecursive.set(!this.isStreamming);
    }


    /**
     * Sends the begin request with the current upId and upIdx, so a restored task can resume. The
     * reply supplies the task id, fragment size, index and server address, then starts either file
     * watching or the fragment chain. Errors raised while sending go to uploadCallback, so
     * setOnFileCallback() must have run first.
     */
    public void prepare(final long timeoutMillis) {
        prepareSent = true;
        Request request = LWP.request(UPLOAD_BEGIN);
        String flags = getFlags(false);
        request = request.set(Android.UP_REQUEST, getUpRequestHead() + (flags == null ? "" : (";" + flags)));
        request = setHead(request);
        try {
            // Measured before the request; a streaming file may still grow afterwards.
            fileLength = (int) file.length();
            LWP.ask(LWPConfig.DEFAULT_LWS_URL, request, new UploadReply(timeoutMillis, getFragListener(timeoutMillis)) {
                public void onResponse(Response r) throws IOException {
                    UpResponse response = UploadTools.parseResponse(r.peek(Android.UP_RESPONSE), r.body().bytes());
                    upId = response.getTaskId();

                    // Keeps a fragment size restored by uploadFile() so offsets match the earlier
                    // session.
                    if (upFrag <= 0) {
                        upFrag = response.getUpFrag();
                    }
                    upIdx = response.getUpIdx();
                    // A positive index from the server is lowered by one, e.g. a reply of 3 makes
                    // the next fragment index 2, starting at byte 2 * upFrag.
                    if (upIdx > 0) {
                        upIdx -= 1;
                    }
                    if (r.contains(Android.UP_IP)) {
                        uip = (long) r.peek(Android.UP_IP);
                    }
                    // Streaming and not yet committed: wait for file changes instead of chaining;
                    // after commitStreaming() or for normal files, send fragments now.
                    if (isStreamming && !canRecursive.get()) {
                        //create file, append..
                        uploadStreamFile(timeoutMillis, file.getAbsolutePath());
                    } else {
                        uploadFragRecursiveIfNeed(timeoutMillis, getFragListener(timeoutMillis));
                    }
                }


                @Override
                public void unhandled(Response r) {
                    // A 200 that reaches unhandled() is still processed as a normal reply; any
                    // other code gets the base handling.
                    if (Code.OK == r.startLine().code()) {
                        try {
                            onResponse(r);
                        } catch (IOException e) {
                            uploadCallback.onFailed(getExtra(), "200," + e.getMessage());
                        }
                    } else {
                        super.unhandled(r);
                    }
                }
            });
        } catch (Exception e) {
            uploadCallback.onFailed(getExtra(), "upload prepare error: " + e.getMessage());
        }
    }


    /**
     * Sends the fragment at upIdx as the final request, with commit flags and the whole-file CRC32
     * in the header; when the offset is at or past the end, the commit goes without a body. If the
     * reply keeps the same task id, result URLs go into resMapping and the listener succeeds.
     * Fails at once after interrupt().
     */
    public void commit(final long timeoutMillis, final OnCommitListener listener) {
        if (interrupted) {
            listener.onFailed("upload interrupted");
            return;
        }
        Request request = LWP.request(UPLOAD_COMMIT);
        String flags = getFlags(true);
        // E.g. upId "abc", upIdx 4, HD non-streaming mp4 gives "abc;4;<media
        // value>;flag=hd;fext=mp4;crc32=<value>".
        request = request.set(Android.UP_REQUEST, getUpRequestHead() + (flags == null ? "" : (";" + flags)) + ";" + getCheckSum());
        request = setHead(request);
        byte fragBuf[] = null;
        try {
            fragBuf = getFragBuf(upIdx);
        } catch (IOException e) {
            listener.onFailed("upload frag error, " + e.getMessage());
            return;
        }
        if (fragBuf != null) {
            request = request.body(Content.content(fragBuf));
        }
        LWP.ask(LWPConfig.DEFAULT_LWS_URL, request, new UploadReply(timeoutMillis, listener) {
            public void onResponse(Response r) throws IOException {
                String resp = r.peek(Android.UP_RESPONSE);
                //根据路由状态响应判断 是否继续 下一轮上传
                UpResponse response = UploadTools.parseResponse(resp, r.body().bytes());
                String serverUpId = response.getTaskId();
                //任务id错误,重新上传
                if (!upId.equals(serverUpId)) {
                    // When the server answers with another task id, adopt it and its index as
                    // given, without the decrement prepare() applies, and resume fragments from
                    // there instead of finishing.
                    upId = serverUpId;
                    upIdx = response.getUpIdx();
                    if (r.contains(Android.UP_IP)) {
                        uip = (long) r.peek(Android.UP_IP);
                    }
                    uploadFragRecursiveIfNeed(timeoutMillis, getFragListener(timeoutMillis));
                    return;
                }
                if (response.getUrl1() != null) {
                    resMapping.put(URI, response.getUrl1());
                }
                if (response.getUrl2() != null) {
                    resMapping.put(THUMB, response.getUrl2());
                }
                if (response.getHd() != null) {
                    resMapping.put(HD, response.getHd());
                }
                // Written last, so a media id wins over url1 and url2 for both URI and THUMB.
                if (response.getMediaId() != null) {
                    resMapping.put(URI, response.getMediaId());
                    resMapping.put(THUMB, response.getMediaId());
                }
                callback.onSuccess();
            }

            // A 500 resets upIdx to 0, so a later retry starts from the first fragment, and
            // reports the response body as the reason.
            public void onServerError(Response response) {
                upIdx = 0;
                listener.onFailed(new String(response.body().bytes()));
            }

            @Override
            public void unhandled(Response r) {
                if (Code.OK == r.startLine().code()) {
                    try {
                        onResponse(r);
                    } catch (IOException e) {
                        listener.onFailed("200," + e.getMessage());
                    }
                } else if (500 == r.startLine().code()) {
                    onServerError(r);
                } else {
                    super.unhandled(r);
                }
            }
        });
    }

    /**
     * Marks the end of a streaming recording; the compareAndSet lets only the first call act, and
     * for non-streaming uploads it is already true, so nothing happens. It installs listener,
     * stops watching, then continues: with no task id yet, prepare()'s reply will start the chain,
     * and prepare is sent here only if it never was; otherwise fragments continue from upIdx until
     * the tail is committed.
     */
    public void commitStreaming(long timeoutInMillis, OnFileUploadListener listener) {
        LWPLogger.d("commit streaming: " + file.getName());
        if (canRecursive.compareAndSet(false, true)) {
            setOnFileCallback(listener);
            if (observer != null) {
                observer.stopWatching();
                observer = null;
            }
            //may not prepare, normal commit
            if (UPLOAD_START_ID.equalsIgnoreCase(upId)) {
                if (!prepareSent) {
                    prepare(timeoutInMillis);
                }
            } else {
                uploadFragRecursiveIfNeed(timeoutInMillis, getFragListener(timeoutInMillis));
            }
        }
    }


    /**
     * Independent of any upload instance: builds a body from the materials, image and audio, posts
     * it to the assemble path and reports the returned mp4, thumbnail and duration. A null body or
     * unparsable 200 reply fails, any other status fails with its code, and transport errors fail
     * with their message.
     */
    public static void asyncAssembleTo(List<GifMeta> materials,
                                       String audio, String image, long timeoutMillis,
                                       final OnAssembleListener listener) {
        String assembleBody = UploadTools.toAssembleMp4Body(materials, image, audio);
        if (assembleBody == null) {
            listener.onFailed("response json parse failed");
            return;
        }
        final Request request = LWP.request(ASSEMBLE_VIDEO).body(Content.content(assembleBody.getBytes()));
        LWP.ask(LWPConfig.DEFAULT_LWS_URL, request, new ReplyOn(timeoutMillis) {
            @Override
            public void unhandled(Response r) throws Exception {
                if (Code.OK == r.startLine().code()) {
                    byte responseBody[] = r.body().bytes();
                    AssemResp response = UploadTools.parseAssemResp(responseBody);
                    if (response == null) {
                        listener.onFailed("parse response error");
                    } else {
                        listener.onSuccess(response.getMp4(), response.getThumb(), response.getDuration());
                    }
                } else {
                    listener.onFailed("response error code: " + r.startLine().code());
                }
            }

            @Override
            public void caught(Throwable e) {
                listener.onFailed(e.getMessage());
            }
        });
    }


    /**
     * Only affects the commit flags, so it must be called before commit() builds them.
     */
    public void setPrivate(boolean isPrivate) {
        this.isPrivate = isPrivate;
    }


    /**
     * Returns without any callback while no task id is assigned. Otherwise it sets interrupted so
     * later fragment and commit calls fail immediately, stops file watching and sends a rollback
     * for the current task; on success the listener receives resMapping with the task id added.
     */
    public void interrupt(final long timeoutMillis, final OnInterruptListener callback) {
        if (UPLOAD_START_ID.equals(upId)) {
            return;
        }
        interrupted = true;
        if (observer != null) {
            observer.stopWatching();
            observer = null;
        }
        Request request = LWP.request(UPLOAD_ROLLBACK);
        request = request.set(Android.UP_REQUEST, getUpRequestHead());
        request = setHead(request);
        LWP.ask(LWPConfig.DEFAULT_LWS_URL, request, new UploadReply(timeoutMillis, callback) {
            public void onResponse(Response r) throws IOException {
                resMapping.put(UPLOAD_ID, upId);
                ((OnInterruptListener) this.callback).onSuccess(resMapping);
            }


            @Override
            public void unhandled(Response r) {
                if (Code.OK == r.startLine().code()) {
                    try {
                        onResponse(r);
                    } catch (IOException e) {
                        this.callback.onFailed("200," + e.getMessage());
                    }
                } else {
                    super.unhandled(r);
                }
            }
        });
    }


    /**
     * Reads fragment number upIdx from the file as it is now. Returns null when the offset is at
     * or past the end, or when the tail is shorter than upFrag while streaming is uncommitted,
     * since the file may still grow. Example with upFrag 100 and a 250-byte file: index 1 gives
     * bytes 100 to 199, index 2 gives the 50-byte tail once committing and null before.
     */
    private byte[] getFragBuf(int upIdx) throws IOException {
        // Local length shadows the field so the check uses the current file size.
        int fileLength = (int) file.length();
        int offset = upFrag * upIdx;
        int bufLen = upFrag;
        byte[] fragBuf = null;
        if (offset >= fileLength) {
            return fragBuf;
        }
        if (upFrag + offset > fileLength) {
            //for stream, may not finish, length not UP_FRAG
            if (isStreamming && !canRecursive.get()) {
                return null;
            }
            // for stream
            bufLen = fileLength - offset;
        }
        // end upload stream, over
        fragBuf = new byte[bufLen];
        RandomAccessFile randomAccessFile = new RandomAccessFile(file, "r");
        randomAccessFile.seek(offset);
        final int readLen = randomAccessFile.read(fragBuf);
        close(randomAccessFile);
        // A short read yields null, which callers treat as nothing to send.
        if (readLen != fragBuf.length) {
            fragBuf = null;
        }
        return fragBuf;
    }


    /**
     * Sends one fragment and, from its reply, either the next fragment or commit(). The reply's
     * index becomes upIdx directly, and cur is the progress figure: the offset after this
     * fragment, or upIdx * upFrag when the task id changed. Chaining happens only while
     * canRecursive is true; the final commit reports through uploadCallback, not listener.
     */
    public void uploadFragRecursiveIfNeed(final long timeout, final OnUploadFragListener listener) {
        if (interrupted) {
            listener.onFailed("interrupted");
            return;
        }
        // Streaming only: if a fragment is already in flight, drop this call; a later MODIFY event
        // or commitStreaming() will send it.
        if (isStreamming && !askingOrNot.compareAndSet(false, true)) {
            return;
        }
        byte[] fragBuf;
        try {
            fragBuf = getFragBuf(upIdx);
        } catch (IOException e) {
            listener.onFailed("upload frag error, " + e.getMessage());
            //回滚拉流状态
            askingOrNot.compareAndSet(true, false);
            return;
        }
        // Nothing to send yet, e.g. an incomplete streaming tail; release the flag and wait.
        if (fragBuf == null) {
            //回滚拉流状态
            askingOrNot.compareAndSet(true, false);
            return;
        }
        // Bytes covered once this fragment lands, e.g. upFrag 100, upIdx 2 and a 100-byte fragment
        // give 300.
        final int offset = upFrag * upIdx + fragBuf.length;
        Request request = LWP.request(UPLOAD_EXECUTE).body(Content.content(fragBuf));
        String flags = getFlags(false);
        request = request.set(Android.UP_REQUEST, getUpRequestHead() + (flags == null ? "" : (";" + flags)));
        request = setHead(request);
        LWP.ask(LWPConfig.DEFAULT_LWS_URL, request, new UploadReply(timeout, listener) {
            public void onResponse(Response r) throws IOException {
                //根据路由状态响应判断 是否继续 下一轮上传
                String resp = r.peek(Android.UP_RESPONSE);
                UpResponse response = UploadTools.parseResponse(resp, r.body().bytes());
                String serverUpId = response.getTaskId();
                int cur = offset;
                fileLength = (int) file.length();
                upIdx = response.getUpIdx();
                //任务id错误,重新上传
                if (!upId.equals(serverUpId)) {
                    upId = serverUpId;
                    if (r.contains(Android.UP_IP)) {
                        uip = (long) r.peek(Android.UP_IP);
                    }
                    //重新上传当前块
                    cur = upIdx * upFrag;
                }
                listener.onUploadProcess(fileLength, cur);
                //回滚拉流状态
                askingOrNot.compareAndSet(true, false);
                //视频，边上传  边开拍
                if (canRecursive.get()) {
                    // E.g. upFrag 100, file 250 bytes: at cur 200 the remaining 50 go with commit;
                    // at cur 100, 150 remain, so another fragment is sent first.
                    if (fileLength - cur <= upFrag) {
                        commit(timeout, new OnCommitListener() {
                            @Override
                            public void onSuccess() {
                                uploadCallback.onSuccess(resMapping);
                            }

                            @Override
                            public void onFailed(String reason) {
                                uploadCallback.onFailed(getExtra(), reason);
                            }
                        });
                    } else {
                        uploadFragRecursiveIfNeed(timeout, getFragListener(timeout));
                    }
                }
            }

            @Override
            public void unhandled(Response r) {
                if (Code.OK == r.startLine().code()) {
                    try {
                        onResponse(r);
                    } catch (IOException e) {
                        callback.onFailed("200," + e.getMessage());
                        //回滚拉流状态
                        askingOrNot.compareAndSet(true, false);
                    }
                } else {
                    super.unhandled(r);
                    //回滚拉流状态
                    askingOrNot.compareAndSet(true, false);
                }
            }

            // Transport errors also release the in-flight flag so later MODIFY events can retry.
            @Override
            public void caught(Throwable e) {
                //回滚拉流状态
                askingOrNot.compareAndSet(true, false);
                super.caught(e);
            }
        });
    }


    /**
     * Adapts fragment events to uploadCallback, attaching a fresh getExtra() snapshot to progress
     * and failure.
     */
    protected OnUploadFragListener getFragListener(long timeoutMillis) {
        return new OnUploadFragListener() {

            @Override
            public void onUploadProcess(int total, int processed) {
                uploadCallback.onUploadProcess(getExtra(), total, processed);
            }

            @Override
            public void onSuccess() {
                uploadCallback.onSuccess(resMapping);
            }

            @Override
            public void onFailed(String reason) {
                uploadCallback.onFailed(getExtra(), reason);
            }

        };
    }


    /**
     * Snapshot of resumable state and flags; passing it back to uploadFile() continues the same
     * task from upIdx with the same fragment size, if both are positive.
     */
    public UploaderExtra getExtra() {

        UploaderExtra extra = new UploaderExtra();
        extra.setFilePath(file.getPath());
        extra.setMimeType(mimeType);
        extra.setUip(uip);
        extra.setUpId(upId);
        extra.setUpIdx(upIdx);
        extra.setUpFrag(upFrag);
        extra.setUserAgent(userAgent);
        extra.setToken(token);
        extra.setPrivate(isPrivate);
        extra.setAvatar(isAvatar);
        extra.setHd(isHd);
        extra.setMediaId(isMediaId);
        return extra;
    }

    /**
     * Watches the file path and tries to send the next fragment on each MODIFY event, ignoring
     * other events; commitStreaming() and interrupt() stop it.
     */
    private void uploadStreamFile(final long timeoutMillis, String filePath) {
        observer = new FileObserver(filePath) {
            @Override
            public void onEvent(int i, String s) {
                switch (i) {
                    //IN_MODIFY
                    case FileObserver.MODIFY:
                        uploadFragRecursiveIfNeed(timeoutMillis, getFragListener(timeoutMillis));
                        break;
                    default:
                        break;
                }
            }
        };
        observer.startWatching();
    }


    /**
     * Closes quietly; a close error is ignored because the bytes were already read.
     */
    public void close(final RandomAccessFile aFile) {
        if (aFile != null) {
            try {
                aFile.close();
            } catch (IOException e) {
            }
        }
    }


    /**
     * Reads the whole file in 16 KiB blocks to compute the CRC32 sent with commit; any error
     * yields 0.
     */
    private long crc32() {
        InputStream is = null;
        try {
            CRC32 crc32 = new CRC32();
            is = new FileInputStream(file);
            byte[] buf = new byte[16 * 1024];
            int readlen = 0;
            while ((readlen = is.read(buf)) > 0) {
                crc32.update(buf, 0, readlen);
            }
            is.close();
            return crc32.getValue();
        } catch (Exception e) {
            return 0;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
    }


    /**
     * Adds headers for every upload request: token and user agent only for the begin request,
     * matched by start-line prefix, ON_DEMAND for non-streaming uploads, the server address once
     * known, one retry and the configured network type.
     */
    private Request setHead(Request request) {
        if (request.startLine().toString().startsWith(UPLOAD_BEGIN)) {
            request = request.set(Android.TOKEN, this.token);
            request = request.set(Android.USER_AGENT, this.userAgent);
        }
        if (!isStreamming) {
            request = request.set(Android.ON_DEMAND, true);
        }
        if (uip > 0) {
            request = request.set(Android.UP_IP, uip);
        }
        request = request.set(Android.RETRY_COUNT, 1);
        request = request.set(Android.NET_TYPE, LWPConfig.NET_TYPE);
        return request;
    }


    /**
     * Wraps listener so success and failure are delivered only while this file's path is still in
     * uploaders, removing it first so any later outcome is only logged. The failure reason goes to
     * the log, not to listener; progress always passes through.
     */
    public void setOnFileCallback(final OnFileUploadListener listener) {
        this.uploadCallback = new OnFileUploadListener() {
            @Override
            public void onSuccess(Map<String, String> resMapping) {
                Boolean exist = uploaders.remove(file.getPath());
                if (exist != null) {
                    listener.onSuccess(resMapping);
                    long now = SystemClock.elapsedRealtime();
                    LWPLogger.d(file.getName() + ", success, elapse " + (now - startTime) + "ms");
                } else {
                    LWPLogger.d(file.getName() + ", already remove.");
                }
            }

            @Override
            public void onFailed(UploaderExtra uploaderExtra, String reason) {
                Boolean exist = uploaders.remove(file.getPath());
                if (exist != null) {
                    listener.onFailed(uploaderExtra, "");
                    LWPLogger.d(file.getName() + ", failed, " + reason);
                } else {
                    LWPLogger.d(file.getName() + ", already remove, " + reason);
                }
            }

            @Override
            public void onUploadProcess(UploaderExtra uploaderExtra, int total, int processed) {
                listener.onUploadProcess(uploaderExtra, total, processed);
                LWPLogger.d(file.getName() + ", " + processed + "/" + total);
            }
        };
    }


    /**
     * Validates the extra, builds an Uploader, restores flags and resume state, registers the
     * path, installs the callback and sends prepare(). Returns null after reporting failure when
     * the extra, its path or user agent is empty, the file is missing, a non-streaming file is
     * empty, or construction throws.
     */
    public static Uploader uploadFile(String url, final long timeoutMillis, final boolean isStreamming, UploaderExtra uploaderExtra, final OnFileUploadListener callback) {
        Preconditions.checkNotNull(callback, "callback null");
        Uploader uploader = null;
        if (uploaderExtra == null || Preconditions.isNullOrEmpty(uploaderExtra.getFilePath())
                || Preconditions.isNullOrEmpty(uploaderExtra.getUserAgent())) {
            callback.onFailed(uploaderExtra, "");
            LWPLogger.d("UploadExtra parameters empty");
            return uploader;
        }
        File firstFile = new File(uploaderExtra.getFilePath());
        if (!firstFile.exists() || (!isStreamming && firstFile.length() == 0)) {
            callback.onFailed(uploaderExtra, "");
            LWPLogger.d("Upload file not exist or length zero");
            return uploader;
        }
        try {
            uploader = new Uploader(url, firstFile, uploaderExtra.getMimeType(), isStreamming);
        } catch (Throwable e) {
            callback.onFailed(uploaderExtra, "");
            LWPLogger.d("init uploader error: " + e.getMessage());
            return uploader;
        }
        if (uploaderExtra.isAvatar()) {
            uploader.isAvatar = true;
        }
        if (uploaderExtra.isHd()) {
            uploader.isHd = true;
        }
        if (uploaderExtra.isPrivate()) {
            uploader.isPrivate = true;
        }
        if (uploaderExtra.isMediaId()) {
            uploader.isMediaId = true;
        }
        if (uploaderExtra.getUpId() != null) {
            uploader.upId = uploaderExtra.getUpId();
        }
        // The index is restored only with a positive fragment size, since offsets are upFrag *
        // upIdx; e.g. index 5 with size 0 resets to 0 and prepare()'s reply then sets the size.
        if (uploaderExtra.getUpIdx() > 0) {
            uploader.upIdx = uploaderExtra.getUpIdx();
            int lastUpFrag = uploaderExtra.getUpFrag();
            if (lastUpFrag <= 0) {
                uploader.upIdx = 0;
            } else {
                uploader.upFrag = lastUpFrag;
            }
        }
        if (uploaderExtra.getUip() > 0) {
            uploader.uip = uploaderExtra.getUip();
        }
        if (uploaderExtra.getToken() != null) {
            uploader.token = uploaderExtra.getToken();
        }
        if (uploaderExtra.getUserAgent() != null) {
            uploader.userAgent = uploaderExtra.getUserAgent();
        }
        String path = firstFile.getPath();
        // Registered before prepare() so the first outcome can be delivered.
        uploaders.put(path, true);
        uploader.setOnFileCallback(callback);
        LWPLogger.d(firstFile.getName() + ", " + "start");
        uploader.prepare(timeoutMillis);
        return uploader;
    }

    /**
     * Header prefix "upId;upIdx;media value", e.g. "-1;-1;<value>" before the first reply.
     */
    String getUpRequestHead() {
        return upId + ";" + upIdx + ";" + mediaType.getValue();
    }

    /**
     * For non-commit requests gives "flag=stm" when streaming, otherwise an empty string. For
     * commit, joins the set flags with "&" after "flag=" and appends ";fext=" plus the extension,
     * e.g. private HD mp4 gives "flag=hd&pri;fext=mp4"; with no flag set it is only "fext=mp4".
     */
    String getFlags(boolean isCommitFlag) {
        if (!isCommitFlag) {
            return isStreamming ? "flag=stm" : "";
        }
        StringBuilder buffer = null;
        if (isAvatar || isHd || isMediaId || isPrivate || isStreamming) {
            buffer = new StringBuilder();
            buffer.append("flag=");
            if (isAvatar) {
                buffer.append("ava&");
            }
            if (isHd) {
                buffer.append("hd&");
            }
            if (isMediaId) {
                buffer.append("mi&");
            }
            if (isPrivate) {
                buffer.append("pri&");
            }
            if (isStreamming) {
                buffer.append("stm&");
            }
        }
        // Drops the trailing "&".
        String s = buffer == null ? null : buffer.toString().substring(0, buffer.length() - 1);
        return buffer == null ? ("fext=" + ext) : s + ";" + ("fext=" + ext);
    }

    /**
     * Commit-header field carrying the whole-file CRC32 as a decimal number.
     */
    private String getCheckSum() {
        return "crc32=" + crc32();
    }


    /**
     * Plain success or failure of commit().
     */
    public interface OnCommitListener extends UploadListener {

    }


    /**
     * Result of interrupt(); onSuccess gets resMapping including the task id.
     */
    public interface OnInterruptListener extends UploadListener {
        void onSuccess(Map<String, String> resMapping);

        void onFailed(String reason);
    }


    /**
     * Caller-facing callbacks; failure and progress carry a getExtra() snapshot usable for
     * resuming.
     */
    public interface OnFileUploadListener {

        void onSuccess(Map<String, String> resMapping);

        void onFailed(UploaderExtra uploaderExtra, String reason);

        void onUploadProcess(UploaderExtra uploaderExtra, int total, int processed);
    }


    /**
     * Progress in bytes: total is the current file length and processed the bytes acknowledged so
     * far.
     */
    public interface OnUploadFragListener extends UploadListener {
        void onUploadProcess(int total, int processed);
    }


    /**
     * Result of asyncAssembleTo(): video URL, thumbnail and duration, or a failure reason.
     */
    public interface OnAssembleListener {

        void onSuccess(String mp4, String thumb, int duration);

        void onFailed(String reason);
    }


    public interface UploadListener {
        void onSuccess();

        void onFailed(String reason);
    }

}
