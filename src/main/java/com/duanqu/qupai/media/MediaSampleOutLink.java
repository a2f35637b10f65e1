/*
 * Push-side link: a producer writes samples and end of stream, and may ask a SampleProvider for
 * samples.
 */
package com.duanqu.qupai.media;

public interface MediaSampleOutLink {

    public interface SampleProvider {
        int requestSample(MediaSampleOutLink link);
    }

    void setSampleProvider(SampleProvider provider);

    int writeSample(MediaSample sample);

    void writeEOS();
}
