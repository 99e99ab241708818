// Stand-in for the Baidu Trace SDK ProcessOption: the stand-in applies denoising as a fix-accuracy filter only.
package com.baidu.trace.model;

public class ProcessOption {
    private boolean needDenoise;
    private int radiusThreshold;

    public ProcessOption setNeedDenoise(boolean needDenoise) {
        this.needDenoise = needDenoise;
        return this;
    }

    public boolean isNeedDenoise() {
        return needDenoise;
    }

    public ProcessOption setNeedVacuate(boolean needVacuate) {
        return this;
    }

    // Points whose fix accuracy is worse than this many metres are left out when denoising.
    public ProcessOption setRadiusThreshold(int radiusThreshold) {
        this.radiusThreshold = radiusThreshold;
        return this;
    }

    public int getRadiusThreshold() {
        return radiusThreshold;
    }

    public ProcessOption setTransportMode(TransportMode transportMode) {
        return this;
    }
}
