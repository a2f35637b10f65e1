/*
 * Downloads a resource synchronously over the LWP request channel, one byte-range fragment at a
 * time, blocking the calling thread until the body is assembled or the attempt fails. The two
 * short entry points pick a fragment size from the network type and use the configured timeout,
 * then delegate to the six-argument loadingFileWithSync. That method loops: send one range
 * request, wait on a latch for the asynchronous reply, check cancellation and errors, and stop
 * once the server reports the last range. Fragments are kept by request order in a map shared with
 * the reply callbacks and joined only after their count and total length check out.
 */
package com.selrovel.protocol.download;

import com.selrovel.protocol.LWP;
import com.selrovel.protocol.LWPConfig;
import com.selrovel.protocol.LWPLogger;
import com.selrovel.protocol.ReplyOn;
import com.selrovel.protocol.Request;
import com.selrovel.protocol.Response;
import com.selrovel.protocol.headers.Android;
import com.selrovel.protocol.status.Android.Code;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public class LWPFileLoader {

    public static byte[] loadingFileWithSync(String url, String netType, boolean onDemand) {
        return loadingSyncWithProgress(url, netType, onDemand, null, null);
    }

    public static byte[] loadingSyncWithProgress(String url, String netType, boolean onDemand, final LoadingProgress loadProgress, final FlagChecker flagChecker) {
        // On a network typed "2g", in any letter case, DOWNLOAD_STEP_2G replaces the default
        // fragment size.
        int step = LWPConfig.DOWNLOAD_STEP;
        if ("2g".equalsIgnoreCase(netType)) {
            step = LWPConfig.DOWNLOAD_STEP_2G;
        }
        LWPLogger.d("download url, netType " +  netType + ", step " + step + ", timeout " + LWPConfig.DOWNLOAD_TIMEOUT + " isOnDemand " + onDemand);
        return loadingFileWithSync(url, step , LWPConfig.DOWNLOAD_TIMEOUT, onDemand, loadProgress, flagChecker);
    }

    public static byte[] loadingFileWithSync(final String url, final int step, long timeout, boolean onDemand, final LoadingProgress loadProgress, final FlagChecker flagChecker) {
        URI uri = URI.create(url);
        final String host = uri.getHost() + ":" + (uri.getPort() == -1 ? 80 : uri.getPort());
        final String startLine = "/mi/http" + uri.getPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
        Request request = LWP.request(startLine).set(Android.HOST, host);
        final AtomicBoolean lastFragFlag = new AtomicBoolean(false);
        final AtomicBoolean hasError = new AtomicBoolean(false);
        final AtomicReference<String> sip = new AtomicReference<String>();
        final AtomicInteger totalLength = new AtomicInteger(-1);
        // Written on the reply thread and read here only after latch.await(), which orders those
        // writes before the reads; keys are request indexes 0 to cursor - 1.
        final Map<Integer, byte[]> fragsMapping = new HashMap<Integer, byte[]>();
        final AtomicInteger cursor = new AtomicInteger(0);
        int start = 0;
        while (true) {
            // Ranges are inclusive: with step 1000 the requests ask for 0-1000, 1001-2001,
            // 2002-3002, because start advances by step + 1 at the loop end.
            int end = start + step;
            request = request.set(Android.DOWN_REQUEST, start + "-" + end);
            if (onDemand) {
                request = request.set(Android.ON_DEMAND, true);
            }
            if (sip.get() != null) {
                request = request.set(Android.SIP, sip.get());
            }
            final CountDownLatch latch = new CountDownLatch(1);
            // Captured before the increment so the callback stores its body under this request's
            // own index.
            final int currentCursor = cursor.get();
            cursor.incrementAndGet();
            final AtomicBoolean cancelFlag = new AtomicBoolean(false);
            LWP.ask(LWPConfig.DEFAULT_LWS_URL, request, new ReplyOn(timeout) {
                @Override
                public void unhandled(Response response) throws Exception {
                    if (Code.OK == response.startLine().code()) {
                        String downResp = response.peek(Android.DOWN_RESPONSE);
                        if (response.contains(Android.SIP)) {
                            sip.set(response.peek(Android.SIP));
                        }
                        String[] items = downResp.split(";");
                        if (items.length >= 1) {
                            String range = items[0];
                            int slashIdx = range.lastIndexOf("/");
                            int dashIdx = range.indexOf("-");
                            // The first ';'-separated item is read as "from-end/total": for
                            // "2002-2499/2500" fragEnd is 2499 and fragTotal 2500, and the
                            // fragment is the last since 2499 + 1 >= 2500.
                            int fragEnd = Integer.valueOf(range.substring(dashIdx + 1, slashIdx));
                            int fragTotal = Integer.valueOf(range.substring(slashIdx + 1));
                            if (fragTotal < 0 || fragEnd < 0) {
                                hasError.set(true);
                                LWPLogger.d("download url, invalid range " + range);
                            } else {
                                fragsMapping.put(currentCursor, response.body().bytes());
                                totalLength.compareAndSet(-1, fragTotal);
                                if (fragEnd + 1 >= fragTotal) {
                                    lastFragFlag.set(true);
                                }
                                if (loadProgress != null) {
                                    loadProgress.onProgressing(url, fragEnd, fragTotal - 1);
                                }
                            }
                        }
                    } else {
                        hasError.set(true);
                        LWPLogger.d("download url, return code " + response.startLine().code());
                    }
                    // Cancellation is checked only after a handled reply, so it takes effect at
                    // fragment boundaries and at least one request is always sent.
                    if (flagChecker != null && flagChecker.getFlag(url)) {
                        cancelFlag.compareAndSet(false, true);
                    }
                    latch.countDown();
                }

                @Override
                public void caught(Throwable t) {
                    hasError.set(true);
                    LWPLogger.d("download url, exception " + t.getMessage());
                    latch.countDown();
                }
            });
            try {
                // No bound of its own here: the loop waits until the reply object ends in
                // unhandled or caught, both of which count the latch down.
                latch.await();
            } catch (InterruptedException e) {
                return null;
            }
            if (cancelFlag.get()) {
                return null;
            }
            if (hasError.get()) {
                return null;
            }
            if (lastFragFlag.get()) {
                LWPLogger.d("download url, range " + cursor.get());
                long received = 0;
                // Every index up to cursor must have a body and the byte counts must add up to the
                // first reported total; in the example above, 1001 + 1001 + 498 = 2500.
                for (int i = 0; i < cursor.get(); i++) {
                    byte[] fragBody = fragsMapping.get(i);
                    if (fragBody == null) {
                        LWPLogger.d("download url, range lost " + i);
                        return null;
                    }
                    received += fragBody.length;
                }
                if (received != totalLength.get()) {
                    LWPLogger.d("download url, length mismatch " + received + "/" + totalLength.get());
                    return null;
                }
                ByteBuffer buffer = ByteBuffer.allocate((int) received);
                for (int i = 0; i < cursor.get(); i++) {
                    buffer.put(fragsMapping.get(i));
                }
                return buffer.array();
            }
            start += step + 1;
        }
    }

}
