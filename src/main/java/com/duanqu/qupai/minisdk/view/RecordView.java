/*
 * Turns a RelativeLayout into a camera recorder view that implements RecorderInterface. It hosts a
 * full-size CameraSurfaceView, records video in segments tracked by MiniClipManager, and joins
 * those segments into the output file. Camera setters succeed only before onResume shows the
 * preview, and encoder setters only before startRecord. The expected order is configure, onResume,
 * startRecord, then any number of pauseRecord and resumeRecord pairs, and finally stopRecord. The
 * join runs on whichever comes last: stopRecord, or the recorder's task-completion callback.
 * Touches drive pinch zoom and tap-to-focus with an animated indicator.
 */
package com.duanqu.qupai.minisdk.view;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.duanqu.qupai.httpfinal.QupaiHttpFinal;
import com.duanqu.qupai.license.LicenseImpl;
import com.duanqu.qupai.minisdk.RecorderCallback;
import com.duanqu.qupai.minisdk.RecorderInterface;
import com.duanqu.qupai.minisdk.record.MiniClipManager;
import com.duanqu.qupai.minisdk.record.Recorder9;
import com.duanqu.qupai.minisdk.record.VideoParam;
import com.duanqu.qupai.minisdk.util.DebugUtil;
import com.duanqu.qupai.recorder.RecorderTask;

import java.io.IOException;

public class RecordView extends RelativeLayout implements RecorderInterface {

    private Context context;
    private ImageView focusView;
    /**
     * Set when onResume shows the preview and cleared by onPause. Camera setters are allowed only
     * while it is false; live setters such as switchLight and setBeautyParam only while it is
     * true.
     */
    private boolean isShowOpen = false;
    private boolean canFoucs = false;
    private boolean canZoom = false;
    private Animator focusAnimation = null;
    private String pngPath, output;
    private CameraSurfaceView cameraView;
    private VideoParam videoParam;
    /**
     * True from a successful startRecord until a successful stopRecord. Encoder setters such as
     * setBps refuse changes while it is set, and the task-completion listener joins clips only
     * once it is cleared.
     */
    private boolean isRecordStart = false;
    /**
     * True while a segment is being encoded, which is after startRecord or resumeRecord and before
     * pauseRecord or stopRecord.
     */
    private boolean isRecordResume = false;
    /**
     * Records that the camera view was shown, so onPause calls cameraView.onPause only when there
     * is something to pause.
     */
    private boolean isResume = false;
    private ReturnCode ret;
    private int recordRotate = 0;
    private MiniClipManager clipManager;
    /**
     * When true, startRecord refuses with ERROR_WAITFORLASTPART and task completion skips the
     * per-part bookkeeping; pauseRecord resets it to false.
     */
    private boolean isPartCompletion = false;
    private RecorderCallback callback;
    /**
     * Remembered here so onResume and changeCamera can reapply the beauty state to the camera view
     * after each show or camera switch.
     */
    private boolean beautyOpen = true;
    /**
     * The check is started in initArgs, and startRecord refuses to record until
     * isLicenseCompletion reports true.
     */
    private LicenseImpl licenseImpl;


    public RecordView(Context context) {
        super(context);
        this.context = context;
        // initArgs must run before initView: it creates videoParam, which initView hands to the
        // CameraSurfaceView constructor.
        initArgs(context);
        initView(context);
    }

    public RecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initArgs(context);
        initView(context);

    }

    public RecordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initArgs(context);
        initView(context);
    }

    public void setCallback(RecorderCallback callback) {
        // The feedback listener is attached in initView, so clips are timed and joined even when
        // setCallback is never called; every listener path checks callback for null.
        this.callback = callback;
    }


    /**
     * Builds the non-view state: HTTP client, license, clip storage, gesture detector, touch
     * listener and default VideoParam; it ends by starting the license check.
     */
    private void initArgs(Context context) {
        QupaiHttpFinal.getInstance().initOkHttpFinal();
        licenseImpl = new LicenseImpl(context);
        clipManager = new MiniClipManager(context);
        // A negative checkPath result drops the clip manager. startRecord then fails with
        // ERROR_FILECREATEFAILED, and getPartCount and getDuration return 0.
        if (clipManager.checkPath() < 0) clipManager = null;
        mScaleDetector = new ScaleGestureDetector(context, mScaleGestureListener);
        setOnTouchListener(RecordOnTouchListener);
        videoParam = new VideoParam();
        // The touch listener returns false, so View.onTouchEvent still handles each event. Being
        // long-clickable makes the view consume ACTION_DOWN, so the later pointer and ACTION_UP
        // events needed for zoom and focus keep arriving.
        setLongClickable(true);
        licenseImpl.checkLicense();
    }


    /**
     * The camera view fills and is centred in this layout. Its feedback listener drives progress,
     * segment bookkeeping and the final join.
     */
    private void initView(Context context) {
        cameraView = new CameraSurfaceView(context, videoParam);
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.addRule(CENTER_IN_PARENT);
        cameraView.setLayoutParams(lp);
        cameraView.setCallback(onFeedbackListener);
        addView(cameraView);
    }

    private boolean checkFlashlight() {
        return context.getPackageManager().hasSystemFeature("android.hardware.camera.flash");
    }

    @Override
    public ReturnCode onResume() {
        ReturnCode ret;
        if (isShowOpen) ret = ReturnCode.ERROR_CALLSHOWMULTIPLES;
        else if (videoParam.checkParam() < 0)
            ret = ReturnCode.ERROR_OPENCAMERAFAILED;
        else {
            ret = cameraView.show();
            cameraView.switchBeauty(beautyOpen);
            // Results whose ordinal is at most WARNING_UNKNOWN's count as success, possibly with a
            // warning; the same test is used after every camera call in this class.
            if (ret.ordinal() <= ReturnCode.WARNING_UNKNOWN.ordinal()) {
                isShowOpen = true;
                isResume = true;
            }
        }
        return ret;
    }

    @Override
    public ReturnCode onPause() {
        ReturnCode ret;
        isShowOpen = false;
        if (isRecordResume) {
            pauseRecord();
            cameraView.onPause();
            ret = ReturnCode.WARNING_PAUSEVIDEORECORD;

        } else {
            if (isResume) {
                isResume = false;
                cameraView.onPause();
            }
            ret = ReturnCode.SUCCESS;
        }
        return ret;
    }

    @Override
    public void onDestroy() {
        if (isRecordResume) {
            pauseRecord();
        }
        isResume = false;
        cameraView.destroy();
    }


    @Override
    public ReturnCode startRecord() {
        ReturnCode ret;
        if (clipManager == null) ret = ReturnCode.ERROR_FILECREATEFAILED;
        else if (isRecordStart) ret = ReturnCode.ERROR_CALLSTARTMULTIPLES;
        else if (!isShowOpen) ret = ReturnCode.ERROR_STARTRECORDWITHOUTSHOW;
        else if (!licenseImpl.isLicenseCompletion()) return ReturnCode.ERROR_LICENSEFAILED;
        else if (output == null || output.length() == 0) ret = ReturnCode.ERROR_VIDEOENCODEPARAM;
        else if (isPartCompletion) return ReturnCode.ERROR_WAITFORLASTPART;
        else {
            cameraView.setVideoRotation(rotateMix(recordRotate));
            videoParam.setRotate(recordRotate);
            // Starting a session discards the segments of any earlier session before the first
            // clip is created.
            clipManager.clipClear();
            clipManager.setThumbnailPath(pngPath);
            clipManager.setSize(videoParam.getVideoW(), videoParam.getVideoH());
            // The clip is pushed only after the camera accepts its path, so a failed start leaves
            // no empty segment in the list.
            MiniClipManager.Clip clip = clipManager.getClip();
            ret = cameraView.startRecord(clip.getPath());
            if (ret.ordinal() <= ReturnCode.WARNING_UNKNOWN.ordinal()) {
                clipManager.pushClip(clip);
                isRecordStart = true;
                isRecordResume = true;
                isCompletion = false;
            }
        }
        return ret;
    }

    @Override
    public ReturnCode pauseRecord() {
        ReturnCode ret;
        if (!isRecordStart) ret = ReturnCode.ERROR_RECORDNOTSTART;
        else if (!isRecordResume) ret = ReturnCode.ERROR_RECORDNOTRESUME;
        else {
            DebugUtil.logE("teltaro", "recorder stop record1");
            isPartCompletion = false;
            ret = cameraView.stopRecord();
            DebugUtil.logE("teltaro", "recorder stop record2");
            if (ret.ordinal() <= ReturnCode.WARNING_UNKNOWN.ordinal()) {
                isRecordResume = false;
                DebugUtil.logE("teltaro", "recorder stop record4");
            }
        }
        return ret;
    }

    @Override
    public ReturnCode resumeRecord() {
        ReturnCode ret;
        if (!isRecordStart) ret = ReturnCode.ERROR_RECORDNOTSTART;
        else if (isRecordResume) ret = ReturnCode.ERROR_RECORDNOTPAUSE;
        else {
            MiniClipManager.Clip clip = clipManager.getClip();
            ret = cameraView.startRecord(clip.getPath());
            if (ret.ordinal() <= ReturnCode.WARNING_UNKNOWN.ordinal()) {
                clipManager.pushClip(clip);
                isRecordResume = true;
                // The new segment's task has not finished yet, so stopRecord must not join.
                isCompletion = false;
                // Any warning from the camera is reported as plain SUCCESS here.
                ret = ReturnCode.SUCCESS;
            }
        }

        return ret;
    }

    @Override
    public ReturnCode stopRecord() {
        if (isRecordResume) ret = cameraView.stopRecord();
        else if (!isRecordStart) return ReturnCode.ERROR_WITHOUTSTART;
        else {
            // When the last segment's task has already finished, the join happens here. A nonzero
            // result from joinMp4 becomes ERROR_UNKNOWN.
            ret = ReturnCode.SUCCESS;
            if (isCompletion) {
                if (joinMp4() != 0) ret = ReturnCode.ERROR_UNKNOWN;
                else if (callback != null) callback.OnCompletion();
            }
        }
        // Clearing isRecordStart is the signal the task-completion listener uses to decide that it
        // must do the join.
        if (ret.ordinal() <= ReturnCode.WARNING_UNKNOWN.ordinal()) {
            isRecordResume = false;
            isRecordStart = false;
        }

        return ret;
    }

    @Override
    public ReturnCode deletePart(int deleteIndex) {
        ReturnCode ret;
        if (isRecordStart) {
            if (!isRecordResume) {
                if (clipManager.deletePart(deleteIndex) < 0) ret = ReturnCode.ERROR_UNKNOWN;
                else {
                    if (callback != null) this.callback.onProgress(clipManager.getCountTime());
                    ret = ReturnCode.SUCCESS;
                }

            } else ret = ReturnCode.ERROR_WITHOUTPAUSE;
        } else ret = ReturnCode.ERROR_WITHOUTSTART;
        return ret;
    }

    @Override
    public int getPartCount() {
        return clipManager == null ? 0 : clipManager.getClipCount();
    }

    @Override
    public long getDuration() {
        return clipManager == null ? 0 : clipManager.getCountTime();
    }

    @Override
    public ReturnCode switchZoom(TeltaroSwitch zoomSwitch) {
        ReturnCode ret;
        if (isShowOpen) ret = ReturnCode.ERROR_THEARGSSHOULDSETBEFORESHOW;
        else {
            canZoom = zoomSwitch == TeltaroSwitch.OPEN;
            ret = ReturnCode.SUCCESS;
        }
        return ret;
    }

    @Override
    public ReturnCode setDefualtCamera(CameraId cameraId) {
        ReturnCode ret;
        if (isShowOpen) ret = ReturnCode.ERROR_THEARGSSHOULDSETBEFORESHOW;
        else {
            if (cameraId == CameraId.BACKCAMERA) {
                if (videoParam.setBackCamera() < 0)
                    return ReturnCode.ERROR_OPENCAMERAFAILED;
            } else if (videoParam.setFrontCamera() < 0)
                return ReturnCode.ERROR_OPENCAMERAFAILED;
            ret = ReturnCode.SUCCESS;
        }
        return ret;
    }

    @Override
    public ReturnCode setDefaultFoucsImage(int animationId, int imageId) {
        ReturnCode ret;
        if (isShowOpen) ret = ReturnCode.ERROR_THEARGSSHOULDSETBEFORESHOW;
        else {
            if (focusView != null)
                removeView(focusView);
            focusView = new ImageView(context);
            focusView.setImageResource(imageId);
            focusAnimation = AnimatorInflater.loadAnimator(context, animationId);
            focusAnimation.addListener(animatorListener);
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Added after the camera view, so it draws on top of the preview.
            addView(focusView);
            focusAnimation.setTarget(focusView);
            focusView.setVisibility(View.INVISIBLE);
            ret = ReturnCode.SUCCESS;
        }
        return ret;
    }


    @Override
    public ReturnCode setVideoSize(int w, int h) {
        ReturnCode ret;
        if (isShowOpen) ret = ReturnCode.ERROR_THEARGSSHOULDSETBEFORESHOW;
        else {
            int inputWidth = w;
            int inputHeight = h;
            if (inputWidth % 4 != 0) {
                inputWidth = (inputWidth / 4) * 4;
            }
            if (inputHeight % 4 != 0) {
                inputHeight = (inputHeight / 4) * 4;
            }
            videoParam.setImageW(inputWidth);
            videoParam.setImageH(inputHeight);

            ret = ReturnCode.SUCCESS;
        }
        return ret;
    }

    @Override
    public ReturnCode setManualFocuse(TeltaroSwitch focuseSwitch) {
        ReturnCode ret;
        if (isShowOpen) ret = ReturnCode.ERROR_THEARGSSHOULDSETBEFORESHOW;
        else {
            if (focuseSwitch == TeltaroSwitch.CLOSE) canFoucs = false;
            else canFoucs = true;
            ret = ReturnCode.SUCCESS;
        }
        return ret;
    }

    @Override
    public ReturnCode setBps(int bps) {
        ReturnCode ret;
        if (isRecordStart) ret = ReturnCode.ERROR_THEARGSSHOULDSETBEFORESTART;
        else if (bps < 0) ret = ReturnCode.ERROR_NEGATIVEVIDEOBPS;
        else {
            videoParam.setBps(bps);
            if (bps < 50) ret = ReturnCode.WARNING_BPSTOLOW;
            else if (bps > 5000) ret = ReturnCode.WARNING_BPSTOHIGH;
            else ret = ReturnCode.SUCCESS;
        }
        return ret;
    }

    /**
     * Same pattern as setBps, with a warning range of 10..30; for example, 60 is stored and gives
     * WARNING_FPSTOHIGH.
     */
    private ReturnCode setFps(int fps) {
        ReturnCode ret;
        if (isRecordStart) ret = ReturnCode.ERROR_THEARGSSHOULDSETBEFORESTART;
        else if (fps < 0) ret = ReturnCode.ERROR_NEGATIVEVIDEOFPS;
        else {
            videoParam.setVideoFps(fps);
            if (fps < 10) ret = ReturnCode.WARNING_FPSTOLOW;
            else if (fps > 30) ret = ReturnCode.WARNING_FPSTOHIGH;
            else ret = ReturnCode.SUCCESS;
        }

        return ret;
    }

    @Override
    public ReturnCode setGop(int gop) {
        ReturnCode ret;
        if (isRecordStart) ret = ReturnCode.ERROR_THEARGSSHOULDSETBEFORESTART;
        else if (gop < 0) ret = ReturnCode.ERROR_NEGATIVEVIDEOGOP;
        else {
            videoParam.setVideoGop(gop);
            ret = ReturnCode.SUCCESS;
        }
        return ret;
    }

    private ReturnCode setAudioArgs(int samplingRate, int bps) {
        ReturnCode ret;
        if (isShowOpen) ret = ReturnCode.ERROR_THEARGSSHOULDSETBEFORESHOW;
        else {
            ret = ReturnCode.SUCCESS;
        }
        return ret;
    }

    @Override
    public ReturnCode setOutputPath(String outputPath) {
        ReturnCode ret;
        if (isRecordStart) ret = ReturnCode.ERROR_THEARGSSHOULDSETBEFORESTART;
        else {
            this.output = outputPath;
            ret = checkFilePath(output);
        }
        return ret;
    }

    @Override
    public ReturnCode setPngPath(String pngPath) {
        this.pngPath = pngPath;
        return ReturnCode.SUCCESS;
    }

    @Override
    public ReturnCode setRotation(int degress) {
        ReturnCode ret;
        if (isRecordStart) ret = ReturnCode.ERROR_THEARGSSHOULDSETBEFORESTART;
        else {
            if (degress == 0 || degress == 90 || degress == 180 || degress == 270) {
                this.recordRotate = degress;
                ret = ReturnCode.SUCCESS;
            } else ret = ReturnCode.ERROR_UNKNOWN;
        }
        return ret;
    }

    private ReturnCode checkFilePath(String path) {
        return ReturnCode.SUCCESS;
    }

    @Override
    public ReturnCode changeCamera() {
        ReturnCode ret;
        if (!isShowOpen) ret = ReturnCode.ERROR_THEARGSSHOULDSETAFTERSHOW;
        else {
            if (isRecordResume) pauseRecord();
            ret = cameraView.changeCamera();
            if (ret == ReturnCode.SUCCESS) {
                if (videoParam.isFrontCamera())
                    videoParam.setBackCamera();
                else {
                    videoParam.closeLight();
                    videoParam.setFrontCamera();
                }
                cameraView.switchBeauty(beautyOpen);
            }
            ret = ReturnCode.SUCCESS;
        }
        return ret;
    }

    @Override
    public ReturnCode setBeautyParam(float blur, float whiting, float ruddy) {
        ReturnCode ret;
        if (!isShowOpen) ret = ReturnCode.ERROR_THEARGSSHOULDSETAFTERSHOW;
        else {
            cameraView.setBeautyParam(blur, whiting, ruddy);
            ret = ReturnCode.SUCCESS;
        }
        return ret;
    }

    @Override
    public ReturnCode switchBeauty(TeltaroSwitch beautySwitch) {
        ReturnCode ret;
        if (!isShowOpen) ret = ReturnCode.ERROR_THEARGSSHOULDSETAFTERSHOW;
        else {
            if (beautySwitch == TeltaroSwitch.CLOSE) beautyOpen = false;
            else beautyOpen = true;
            cameraView.switchBeauty(beautyOpen);
            ret = ReturnCode.SUCCESS;
        }
        return ret;
    }


    @Override
    public ReturnCode switchLight(TeltaroSwitch lightSwitch) {
        ReturnCode ret;
        if (!isShowOpen) ret = ReturnCode.ERROR_THEARGSSHOULDSETAFTERSHOW;
        else if (lightSwitch == TeltaroSwitch.OPEN) {
            if (checkFlashlight()) {
                videoParam.openLight();
                ret = cameraView.openLight();
                if (ret.ordinal() >= ReturnCode.WARNING_UNKNOWN.ordinal())
                    videoParam.closeLight();
            } else ret = ReturnCode.ERROR_DEVICEWITHOUTLIGHT;
        } else {
            videoParam.closeLight();
            ret = cameraView.closeLight();
        }
        return ret;
    }


    @Override
    public ReturnCode switchDebug(TeltaroSwitch debugSwitch) {
        if (debugSwitch == TeltaroSwitch.OPEN) DebugUtil.debug = true;
        else DebugUtil.debug = false;
        return ReturnCode.SUCCESS;
    }

    /**
     * The detector is fed only from the touch listener while the preview is shown.
     */
    private ScaleGestureDetector mScaleDetector;
    /**
     * onScale returns true, so each getScaleFactor is relative to the previous scale event, and
     * setZoom receives incremental factors.
     */
    private ScaleGestureDetector.OnScaleGestureListener mScaleGestureListener = new ScaleGestureDetector.OnScaleGestureListener() {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (canZoom) {
                cameraView.setZoom(detector.getScaleFactor());
                DebugUtil.logE("teltaroZoom", "getScaleFactor" + detector.getScaleFactor());
            }
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {

        }
    };


    /**
     * Set when a second finger goes down or up. The next ACTION_UP skips focusing and clears it,
     * so lifting the last finger after a pinch does not trigger a focus.
     */
    private boolean mulPoint = false;
    /**
     * Returns false in both branches, so View.onTouchEvent still sees every event.
     */
    private OnTouchListener RecordOnTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getActionMasked();
            DebugUtil.logE("qupaidebug", "cameraview on touch" + action + "isShowOpen" + isShowOpen);
            if (isShowOpen) {
                mScaleDetector.onTouchEvent(event);
                if (action == MotionEvent.ACTION_UP && focusView != null) {
                    DebugUtil.logE("qupaidebug", "cameraview on touch ACTION_up canfoucs " + canFoucs + "mulpoint" + mulPoint);
                    if (canFoucs && !mulPoint && focusAnimation != null) {
                        // Cancelling first lets a quick second tap restart the indicator animation
                        // from its beginning.
                        focusAnimation.cancel();
                        int width = focusView.getWidth();
                        int height = focusView.getHeight();
                        float x = event.getX();
                        float y = event.getY();
                        // Centres the indicator on the tap; for example, a 100x100 indicator
                        // tapped at (500, 300) is placed at (450, 250).
                        focusView.setX(x - width / 2);
                        focusView.setY(y - height / 2);
                        focusAnimation.start();
                        // The focus point is passed as fractions of this view's size; for example,
                        // a tap at (540, 960) in a 1080x1920 view gives (0.5, 0.5).
                        cameraView.setFoucs(x / getWidth(), y / getHeight());
                        DebugUtil.logE("qupaidebug", "cameraview on touch ACTION_POINTER_UP foucs，x - width / 2" + (x - width / 2) + "width" + focusView.getWidth() + "height" + focusView.getHeight() + "duration" + focusAnimation.getDuration());
                    }
                    mulPoint = false;
                } else if (action == MotionEvent.ACTION_POINTER_DOWN
                        || action == MotionEvent.ACTION_POINTER_UP) {
                    mulPoint = true;
                }

                return false;
            } else return false;
        }
    };


    /**
     * Keeps the focus indicator visible only while its animation runs.
     */
    private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            if (focusView != null) {
                DebugUtil.logE("teltaro_recodeview", "start");
                focusView.setVisibility(VISIBLE);
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (focusView != null) {
                DebugUtil.logE("teltaro_recodeview", "start");
                focusView.setVisibility(INVISIBLE);
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    /**
     * Set when the recorder reports that a segment's task has finished, and cleared whenever a new
     * segment starts. stopRecord reads it to decide whether it can join straight away.
     */
    private boolean isCompletion = false;


    private Recorder9.OnFeedbackListener onFeedbackListener = new Recorder9.OnFeedbackListener() {
        @Override
        public void onProgress(Recorder9 recorder, long timeMs) {
            Log.e("teltaro", "onProgress + " + timeMs + "clipManager.getCountTime() +" + clipManager.getCountTime());
            if (callback != null)
               callback.onProgress(clipManager.getCountTime() + timeMs);
        }


        @Override
        public void OnCompletion(Recorder9 recorder) {
            Log.e("teltaro", "OnCompletion");
        }

        @Override
        public void onLimitReached(Recorder9 recorder, long timeMs) {

        }
        @Override
        public void OnRecorderTaskCompletion(Recorder9 recorder, RecorderTask currentTask) {
            Log.e("teltaro", "recorder OnRecorderTaskCompletion duration" + recorder.getClipDuration());
            isCompletion = true;
            if (!isPartCompletion) {
                if (callback != null) callback.onPartCompletion(recorder.getClipDuration());
                clipManager.stopCurClip(recorder.getClipDuration());
            }
            // When stopRecord has already cleared isRecordStart before the task finished, joining
            // and the final OnCompletion callback happen here instead. This makes the join run on
            // whichever of the two events comes last; a failed join is reported as an error.
            if(!isRecordStart) {
                int joined = joinMp4();
                if (callback != null) {
                    if (joined == 0) callback.OnCompletion();
                    else callback.onError(new IOException("joining the clips into " + output + " failed"));
                }
            }
        }

        @Override
        public void onError(Recorder9 recorder, Throwable exception) {
            if (callback != null)
                callback.onError(exception);
        }
    };


    /**
     * The clips are cleared after the join whatever its result, so a failed join still empties the
     * list; callers treat 0 as success.
     */
    private int joinMp4() {

        int ret = clipManager.joinMp4(output);
        clipManager.clipClear();
        return ret;
    }

    // rotation is passed through unchanged
    private int rotateMix(int rotate) {
        return rotate ;
    }


}
