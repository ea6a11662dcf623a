// Stand-in for the recording SDK's RecorderInterface (qupai mini SDK): the calls a recording view
// offers, and the return codes, switches and camera ids they use.
package com.duanqu.qupai.minisdk;

public interface RecorderInterface {

    /**
     * Success first, then the warnings up to WARNING_UNKNOWN, then the errors; callers compare
     * ordinals against WARNING_UNKNOWN, so this order is part of the contract.
     */
    enum ReturnCode {
        SUCCESS,
        WARNING_PAUSEVIDEORECORD,
        WARNING_BPSTOLOW,
        WARNING_BPSTOHIGH,
        WARNING_FPSTOLOW,
        WARNING_FPSTOHIGH,
        WARNING_UNKNOWN,
        ERROR_UNKNOWN,
        ERROR_CALLSHOWMULTIPLES,
        ERROR_OPENCAMERAFAILED,
        ERROR_FILECREATEFAILED,
        ERROR_CALLSTARTMULTIPLES,
        ERROR_STARTRECORDWITHOUTSHOW,
        ERROR_LICENSEFAILED,
        ERROR_VIDEOENCODEPARAM,
        ERROR_WAITFORLASTPART,
        ERROR_RECORDNOTSTART,
        ERROR_RECORDNOTRESUME,
        ERROR_RECORDNOTPAUSE,
        ERROR_WITHOUTSTART,
        ERROR_WITHOUTPAUSE,
        ERROR_THEARGSSHOULDSETBEFORESHOW,
        ERROR_THEARGSSHOULDSETBEFORESTART,
        ERROR_THEARGSSHOULDSETAFTERSHOW,
        ERROR_NEGATIVEVIDEOBPS,
        ERROR_NEGATIVEVIDEOFPS,
        ERROR_NEGATIVEVIDEOGOP,
        ERROR_DEVICEWITHOUTLIGHT
    }

    enum TeltaroSwitch {
        OPEN, CLOSE
    }

    enum CameraId {
        BACKCAMERA, FRONTCAMERA
    }

    ReturnCode onResume();

    ReturnCode onPause();

    void onDestroy();

    ReturnCode startRecord();

    ReturnCode pauseRecord();

    ReturnCode resumeRecord();

    ReturnCode stopRecord();

    ReturnCode deletePart(int deleteIndex);

    int getPartCount();

    long getDuration();

    ReturnCode switchZoom(TeltaroSwitch zoomSwitch);

    ReturnCode setDefualtCamera(CameraId cameraId);

    ReturnCode setDefaultFoucsImage(int animationId, int imageId);

    ReturnCode setVideoSize(int w, int h);

    ReturnCode setManualFocuse(TeltaroSwitch focuseSwitch);

    ReturnCode setBps(int bps);

    ReturnCode setGop(int gop);

    ReturnCode setOutputPath(String outputPath);

    ReturnCode setPngPath(String pngPath);

    ReturnCode setRotation(int degress);

    ReturnCode changeCamera();

    ReturnCode setBeautyParam(float blur, float whiting, float ruddy);

    ReturnCode switchBeauty(TeltaroSwitch beautySwitch);

    ReturnCode switchLight(TeltaroSwitch lightSwitch);

    ReturnCode switchDebug(TeltaroSwitch debugSwitch);
}
