/*
 * Pull-side link: a consumer requests a frame, is told through SampleReceiver, then reads the
 * sample.
 */
package com.duanqu.qupai.media;

import java.io.IOException;

public interface MediaSampleInLink {

    public interface SampleReceiver {
        void onSampleAvailable(MediaSampleInLink link);
    }

    public int requestFrame(SampleReceiver receiver);

    public MediaSample readSample() throws IOException;
}
