// Stand-in for the recording SDK's RecorderCallback (qupai mini SDK): what a recording view reports
// to its activity.
package com.duanqu.qupai.minisdk;

public interface RecorderCallback {
    /** Total recorded time in milliseconds, parts already kept plus the running one. */
    void onProgress(long duration);

    /** The parts have been joined into the output file. */
    void OnCompletion();

    void onError(Throwable e);

    /** One part has been closed; its length in milliseconds. */
    void onPartCompletion(long duration);

    void poorCpu();
}
