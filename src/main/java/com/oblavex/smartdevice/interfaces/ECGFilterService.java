package com.oblavex.smartdevice.interfaces;

/**
 * Baseline-wander removal for ECG samples in mV taken at 125 Hz: a first-order high-pass filter
 * with a 0.5 Hz corner.
 */
public class ECGFilterService implements FilterService {
    private static final float ALPHA = 125f / (125f + (float) (2 * Math.PI * 0.5));
    private float lastIn;
    private float lastOut;
    private boolean started;

    @Override
    public float filter(float nowDis) {
        if (!started) {
            started = true;
            lastIn = nowDis;
            return 0;
        }
        lastOut = ALPHA * (lastOut + nowDis - lastIn);
        lastIn = nowDis;
        return lastOut;
    }
}
