package com.cyrarex.kakalib.business.decodeflow;

import com.cyrarex.kaka.decode.DecodeResult;
import com.cyrarex.kakalib.KakaLibScanController;
import com.cyrarex.kakalib.business.KakaLibImageWrapper;
import com.cyrarex.kakalib.business.resultprocesser.KakaLibAbsDecodeResultProcesser;

/**
 * One way of scanning: which codes an image is read for, and the processor that handles what is
 * found. The controller keeps flows by name (the tag of the mode button that picks them).
 */
public abstract class KakaLibAbsDecodeFlow {

    protected final KakaLibScanController scanController;
    protected final KakaLibAbsDecodeResultProcesser processer;
    private String flowName;

    public KakaLibAbsDecodeFlow(KakaLibScanController scanController, KakaLibAbsDecodeResultProcesser processer) {
        this.scanController = scanController;
        this.processer = processer;
    }

    public String getFlowName() {
        return flowName;
    }

    public void setFlowName(String flowName) {
        this.flowName = flowName;
    }

    public KakaLibAbsDecodeResultProcesser getProcesser() {
        return processer;
    }

    /** The code found in the image, or null when it holds none this flow reads. */
    public abstract DecodeResult decode(KakaLibImageWrapper image);
}
