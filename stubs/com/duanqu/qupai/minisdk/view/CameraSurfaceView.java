// Stand-in for the recording SDK's CameraSurfaceView (qupai mini SDK): the camera preview and the
// recorder behind it. It opens the camera through android.hardware.Camera, and records each part
// through the SDK's Recorder9 with the frame and sample sources of this device stand-in.
package com.duanqu.qupai.minisdk.view;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.SurfaceView;

import com.duanqu.qupai.camera.VideoSource;
import com.duanqu.qupai.media.AudioCapture;
import com.duanqu.qupai.minisdk.RecorderInterface.ReturnCode;
import com.duanqu.qupai.minisdk.record.Recorder9;
import com.duanqu.qupai.minisdk.record.VideoParam;

import java.io.IOException;
import java.util.Collections;

public class CameraSurfaceView extends SurfaceView {
    private static final float MAX_ZOOM_RATIO = 4f;
    private final VideoParam videoParam;
    private final Recorder9 recorder = new Recorder9();
    private final AudioCapture audioCapture = new AudioCapture(44100, 1);
    private Camera camera;
    private VideoSource videoSource;
    private int videoRotation;
    private boolean beauty;
    private float blur, whiting, ruddy;
    private float zoomRatio = 1f;

    public CameraSurfaceView(Context context, VideoParam videoParam) {
        super(context);
        this.videoParam = videoParam;
        recorder.setAudioSource(audioCapture);
    }

    public void setCallback(Recorder9.OnFeedbackListener listener) {
        recorder.setFeedbackListener(listener);
    }

    public ReturnCode show() {
        if (camera != null) return ReturnCode.ERROR_CALLSHOWMULTIPLES;
        if (!openCamera(videoParam.getCameraId())) return ReturnCode.ERROR_OPENCAMERAFAILED;
        return ReturnCode.SUCCESS;
    }

    private boolean openCamera(int cameraId) {
        try {
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) return false;
        Camera.Parameters p = camera.getParameters();
        p.setPreviewSize(videoParam.getCameraW(), videoParam.getCameraH());
        camera.setParameters(p);
        try {
            camera.setPreviewDisplay(getHolder());
        } catch (IOException ignored) {
            // the preview then runs without a surface; frames still reach the recorder
        }
        camera.startPreview();
        videoSource = new VideoSource(videoParam.getCameraW(), videoParam.getCameraH(),
                videoParam.getImageH(), videoParam.getImageW(), videoParam.getFps());
        videoSource.setReady(true);
        recorder.setVideoSource(videoSource);
        zoomRatio = 1f;
        return true;
    }

    private void closeCamera() {
        if (recorder.getState() == Recorder9.State.STARTED) recorder.stopRecord();
        if (videoSource != null) videoSource.setReady(false);
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void onPause() {
        closeCamera();
    }

    public void destroy() {
        closeCamera();
        recorder.onDestroy();
    }

    public void setVideoRotation(int rotation) {
        videoRotation = rotation;
    }

    public ReturnCode startRecord(String path) {
        if (camera == null) return ReturnCode.ERROR_STARTRECORDWITHOUTSHOW;
        if (recorder.getState() == Recorder9.State.STARTED) return ReturnCode.ERROR_CALLSTARTMULTIPLES;
        recorder.setOutputPath(path, videoParam.getVideoFormat());
        recorder.setVideoRotation(videoRotation);
        return recorder.startRecord(videoRotation, 0, 0, videoParam.getBps(), 0);
    }

    public ReturnCode stopRecord() {
        if (recorder.getState() != Recorder9.State.STARTED) return ReturnCode.ERROR_RECORDNOTSTART;
        recorder.stopRecord();
        return ReturnCode.SUCCESS;
    }

    /** Opens the other camera; the old one is kept when the other cannot be opened. */
    public ReturnCode changeCamera() {
        if (camera == null) return ReturnCode.ERROR_THEARGSSHOULDSETAFTERSHOW;
        int current = videoParam.getCameraId();
        closeCamera();
        if (openCamera(current == 0 ? 1 : 0)) return ReturnCode.SUCCESS;
        openCamera(current);
        return ReturnCode.ERROR_OPENCAMERAFAILED;
    }

    public void switchBeauty(boolean open) {
        beauty = open;
    }

    public void setBeautyParam(float blur, float whiting, float ruddy) {
        this.blur = blur;
        this.whiting = whiting;
        this.ruddy = ruddy;
    }

    public ReturnCode openLight() {
        return setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public ReturnCode closeLight() {
        return setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
    }

    private ReturnCode setFlashMode(String mode) {
        if (camera == null) return ReturnCode.ERROR_THEARGSSHOULDSETAFTERSHOW;
        Camera.Parameters p = camera.getParameters();
        p.setFlashMode(mode);
        camera.setParameters(p);
        return ReturnCode.SUCCESS;
    }

    /** Multiplies the zoom by scale, between 1x and 4x. */
    public void setZoom(float scale) {
        zoomRatio = Math.max(1f, Math.min(MAX_ZOOM_RATIO, zoomRatio * scale));
        if (camera == null) return;
        Camera.Parameters p = camera.getParameters();
        if (p.isZoomSupported()) {
            p.setZoom(Math.round((zoomRatio - 1f) / (MAX_ZOOM_RATIO - 1f) * p.getMaxZoom()));
            camera.setParameters(p);
        }
    }

    /** Focuses on the point at (x, y), each a fraction 0..1 of the view. */
    public void setFoucs(float x, float y) {
        if (camera == null) return;
        int cx = Math.round(x * 2000 - 1000);
        int cy = Math.round(y * 2000 - 1000);
        Rect area = new Rect(Math.max(-1000, cx - 100), Math.max(-1000, cy - 100),
                Math.min(1000, cx + 100), Math.min(1000, cy + 100));
        Camera.Parameters p = camera.getParameters();
        if (p.getMaxNumFocusAreas() > 0) {
            p.setFocusAreas(Collections.singletonList(new Camera.Area(area, 1000)));
            camera.setParameters(p);
        }
        camera.autoFocus(null);
    }
}
