/*
 * Routes pushed requests to handlers by topic and decodes their bodies off the calling thread.
 * Handlers register under their topic in a shared concurrent map. receive strips the "/s/" prefix
 * from the start line to get the topic, looks up the handler, answers at once, and passes the body
 * to a small thread pool. There the body is decoded into one value, converted to the handler's
 * declared type and given to onReceived, and failures go to caught.
 */
package com.selrovel.idl.client.push;

import com.selrovel.idl.Converter;
import com.selrovel.idl.MessageReader;
import com.selrovel.idl.msgpacklite.unpacker.StreamInput;
import com.selrovel.protocol.Content;
import com.selrovel.protocol.LWP;
import com.selrovel.protocol.LWPLogger;
import com.selrovel.protocol.Request;
import com.selrovel.protocol.Response;
import com.selrovel.protocol.android.OnMessageReceived;
import com.selrovel.protocol.headers.Android;
import com.selrovel.protocol.headers.MessageId;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DispatchMessage extends OnMessageReceived {

    /**
     * Single shared instance, built when the class loads; handlers reach it through this field to
     * register.
     */
    public static DispatchMessage DISPATCH = new DispatchMessage();
    /**
     * Keyed by topic: a second handler with the same topic replaces the first, and
     * ConcurrentHashMap rejects a null topic.
     */
    private Map<String, ReceiverMessageHandler<Object>> handlers
                = new ConcurrentHashMap<String, ReceiverMessageHandler<Object>>();
    private ExecutorService executor = null;

    private DispatchMessage() {
        super("/s/", true);

        // Tasks first fill the 50-slot queue, and extra threads, up to five, start only once it is
        // full. When both threads and queue are full, the calling thread runs the task itself, so
        // receive can then block until the handler returns.
        executor = new ThreadPoolExecutor(0, 5, 120, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(50), new ThreadPoolExecutor.CallerRunsPolicy());
    }

    @Override
    public Response receive(final Request request) {
        final MessageId mid = request.peek(Android.MID);
        String topic = getKey(request.startLine().toString());
        if (topic == null) {
            LWPLogger.d(request.startLine().toString());
            return LWP.response(com.selrovel.protocol.status.Android.BAD_REQUEST);
        }
        final ReceiverMessageHandler<Object> handler = handlers.get(topic);
        if (handler == null) {
            return LWP.response(com.selrovel.protocol.status.Android.NOT_FOUND);
        } else {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    Content content = request.body();
                    if(content == null) {
                        handler.onReceived(mid, null);
                        return;
                    }

                    byte[] bytes = content.bytes();
                    if(bytes == null) {
                        handler.onReceived(mid, null);
                        return;
                    }

                    ByteArrayInputStream stream = null;
                    try {
                        stream = new ByteArrayInputStream(bytes);
                        MessageReader reader = new MessageReader(new StreamInput(stream, bytes.length));
                        // Only the first value in the body is read. Any exception from decoding,
                        // conversion or onReceived itself is passed to caught.
                        Object value = Converter.castByType(handler.getReturnType(), reader.getNextValue());
                        handler.onReceived(mid, value);
                    }catch (Exception e) {
                        handler.caught(mid, e);
                    }finally {
                        if(stream != null) {
                            try {
                                stream.close();
                            } catch (IOException e) {
                            }
                        }
                    }

                }
            });
        }
        // TRYING is sent before the handler has run, so decode and handler errors never reach the
        // sender.
        return LWP.response(com.selrovel.protocol.status.Android.TRYING);
    }

    public void registryHandler(ReceiverMessageHandler<Object> handler) {
        handlers.put(handler.getTopic(), handler);
    }

    private String getKey(String startLine) {
        // For example, "/s/news" gives "news", while a line without the prefix is used whole.
        return startLine.startsWith("/s/") ? startLine.substring(3) : startLine;
    }

}
