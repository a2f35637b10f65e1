package com.selrovel.protocol.statistics;

import org.apache.http.entity.mime.content.ByteArrayBody;

/**
 * A gzipped log sent as the file part of a multipart upload.
 */
public class BytesBody extends ByteArrayBody {

    public BytesBody(byte[] bytes) {
        super(bytes, "log.gz");
    }
}
