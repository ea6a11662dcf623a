// Stand-in for the recording SDK's ProgressIndicator (qupai utils): only its listener type, through
// which a video source reports recorded time and the reached limit.
package com.duanqu.qupai.utils;

public final class ProgressIndicator {
    private ProgressIndicator() {
    }

    public interface ProgressListener {
        void onProgress(long duration);

        void onLimitReached();
    }
}
