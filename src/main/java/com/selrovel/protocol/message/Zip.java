/*
 * Gzips message bodies longer than a threshold and marks them with the COMPRESS header. The input
 * side removes that header and wraps the body so that it is inflated when read. The output filter
 * covers both questions and answers, rebuilding each around the possibly compressed message, while
 * input handles any Message. Compression happens at once; decompression waits until
 * GunzipContent.bytes is called.
 */
package com.selrovel.protocol.message;

import com.selrovel.protocol.Content;
import com.selrovel.protocol.Message;
import com.selrovel.protocol.Request;
import com.selrovel.protocol.Response;
import com.selrovel.protocol.headers.Android;
import com.selrovel.protocol.transport.Answer;
import com.selrovel.protocol.transport.Function;
import com.selrovel.protocol.transport.Question;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class Zip {
    final int threshold;

    public Zip(int threshold) {
        // The threshold has a floor of 150: Zip(100) keeps 150, and Zip(1000) keeps 1000.
        this.threshold = threshold < 150 ? 150 : threshold;
    }

    public Function<Object, Object> output() {
        return new Function<Object, Object>() {
            @Override
            public Object apply(Object input) throws Exception {
                if (input instanceof Answer) {
                    Answer answer = (Answer) input;
                    // These casts rely on set and body returning the same message subtype they
                    // were called on.
                    return new Answer(answer.request(), (Response) zip(answer.response()));
                }

                if (input instanceof Question) {
                    Question question = (Question) input;
                    return new Question(question.id(), (Request) zip(question.request()));
                }

                return input;
            }
        };
    }

    public Function<Object, Object> input() {
        return new Function<Object, Object>() {
            @Override
            public Object apply(Object input) throws Exception {
                if (input instanceof Message) {
                    Message message = (Message) input;
                    // A missing header reads as false, so uncompressed messages pass through
                    // untouched.
                    boolean compress = (Boolean) message.peek(Android.COMPRESS, false);
                    if (compress) {
                        message = message.remove(Android.COMPRESS);
                        return message.body(new GunzipContent(message.body()));
                    }
                }
                return input;
            }
        };
    }

    Message<?, ?> zip(Message<?, ?> message) {
        byte[] bytes = message.body().bytes();

        // The test is strictly greater: with threshold 150, a 150-byte body stays raw and a
        // 151-byte body is compressed.
        if (bytes.length > threshold) {
            try {
                return message.set(Android.COMPRESS, true).body(Content.content(compress(bytes)));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        } else {
            return message;
        }
    }

    protected byte[] compress(byte[] content) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        GZIPOutputStream gos = new GZIPOutputStream(baos);
        gos.write(content);
        // Closing the gzip stream before toByteArray writes out the remaining deflate data and the
        // gzip trailer; reading the buffer first would give truncated output.
        gos.close();
        return baos.toByteArray();
    }

    static class GunzipContent extends Content {

        private final Content source;

        public GunzipContent(Content source) {
            this.source = source;
        }

        @Override
        public byte[] bytes() {
            GZIPInputStream gzin;
            try {
                gzin = new GZIPInputStream(new ByteArrayInputStream(source.bytes()));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }

            try {
                byte[] bytes = new byte[16 << 10];
                ByteArrayOutputStream bas = new ByteArrayOutputStream();
                while (true) {
                    int n = gzin.read(bytes);
                    if (n > -1) {
                        bas.write(bytes, 0, n);
                        continue;
                    }
                    return bas.toByteArray();
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            } finally {
                try {
                    gzin.close();
                } catch (IOException e) {
	                // do nothing
                }
            }
        }
    }
}
