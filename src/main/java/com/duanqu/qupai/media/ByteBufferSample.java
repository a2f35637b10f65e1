/*
 * Media sample owning one fixed-size byte buffer, direct or array-backed; its position and limit
 * persist across reuse, so writers set them each time.
 */
package com.duanqu.qupai.media;

import java.nio.ByteBuffer;

public class ByteBufferSample extends MediaSample {

    private final ByteBuffer _Buffer;

    public ByteBufferSample(Group group, int size, boolean direct) {

        super(group);

        if (direct) {
            _Buffer = ByteBuffer.allocateDirect(size);
        } else {
            _Buffer = ByteBuffer.wrap(new byte[size]);
        }
    }

    @Override
    public ByteBuffer getPayload() {

        return _Buffer;
    }
}
