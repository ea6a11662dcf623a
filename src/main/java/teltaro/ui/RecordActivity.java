/*
 * Runs a full-screen video capture screen that records in parts: pressing the capture button
 * starts or resumes recording, and releasing it pauses, until the user stops or the 60 s limit is
 * reached. Intent extras set the video size, output paths, encoder settings, camera, focus and
 * zoom. Each action calls into the record view, and fields change only when its return code counts
 * as success. The view's callbacks (onProgress, onPartCompletion, OnCompletion) drive the state
 * field, the timeline and which buttons show. The touch listener, the delayed pause message and
 * the pause and part-completion paths share touchBusy and canRecord to ignore touches while a part
 * closes.
 */
package teltaro.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import app.update.PermissionChecker;

import com.bds.gzs.app.R;
import com.duanqu.qupai.minisdk.RecorderCallback;
import com.duanqu.qupai.minisdk.RecorderInterface;
import com.duanqu.qupai.minisdk.RecorderInterface.TeltaroSwitch;
import com.duanqu.qupai.minisdk.RecorderInterface.ReturnCode;
import com.duanqu.qupai.minisdk.view.DisplayRotationObserver;
import com.duanqu.qupai.minisdk.view.RecordView;
import com.example.wls.demo.PushVideoActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * As the RecorderCallback, this activity receives progress, part-completion, completion and error
 * calls from recordView.
 */
public class RecordActivity extends AppCompatActivity implements RecorderCallback {
    RecordView recordView;
    /**
     * Mirrors the light state and changes only after switchLight succeeds.
     */
    RecorderInterface.TeltaroSwitch flashSwitch = RecorderInterface.TeltaroSwitch.CLOSE;
    // 默认主动开启
    RecorderInterface.TeltaroSwitch beautySwitch = RecorderInterface.TeltaroSwitch.OPEN;

    ImageView beautyButton,startButton,stopButton,deleteButton,cancelButton,changeCameraButton;

    /**
     * Result of the latest recorder call; every action overwrites it.
     */
    private RecorderInterface.ReturnCode returnCode;
    private final String tag = "recordactivity";

    /**
     * True only after recordView.onResume succeeded, so onPause pauses the view only when it was
     * actually resumed.
     */
    boolean resumed;

    private String classifyId;

    private RotationObserver rotationObserver;
    private int defaultRotation = 0;
    /**
     * Applied to the recorder at each startRecord; the rotation observer updates it, and a
     * successful stop resets it to defaultRotation.
     */
    private int recordRotation = 0;
    private boolean observerStarted = false;
    private boolean autoRotate = true;

    int screenWidth, screenHeight;
    int previewWidth, previewHeight;
    int videoWidth, videoHeight;

    /**
     * Beauty levels range 0 to 1 and come from seek bar progress divided by 100; all three are
     * always sent together.
     */
    float blurLevel = 0.44f;
    float whiteLevel = 0.75f;
    float satLevel = 0.14f;

    TimelineTimeLayout timeLayout;
    ButtonClickListener clickListener;
    SeekBar blurSeekBar, whiteSeekBar, satSeekBar;

    long progressMillis;
    /**
     * Recording limits of 60000 ms and 3000 ms; onProgress compares durations against each limit
     * minus 1.
     */
    private final long maxDurationMillis = 60 * 1000;
    private final long minDurationMillis = 3 * 1000;

    private String outputPath;
    private String pngPath;

    /**
     * Time of the last ACTION_DOWN; ACTION_UP uses it to tell a hold from a tap.
     */
    private long lastTouchTime = 0;
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what)
            {
                // A short tap posts this message 500 ms after release, so the segment is paused
                // only then; stopRecord removes pending ones so a stale pause cannot reach a
                // stopped recorder, and releases touchBusy in their place.
                case 0x1111:
                        pauseRecord();
                    break;
            }
        }
    };
    Toast toast;
    private boolean hasPart = false;
    private int partIndex = 0;
    private boolean deleteArmed = false;
    /**
     * START is set by startRecord, RESUME by resumeRecord, and PAUSE only by onPartCompletion, not
     * by pauseRecord. STOP is the initial state and is set again by OnCompletion.
     */
    private enum State{
        START,
        RESUME,
        PAUSE,
        STOP
    }
    private State state = State.STOP;
    /**
     * False from a successful pause until onPartCompletion, so the capture button ignores touches
     * while a part is being closed.
     */
    private boolean canRecord = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: initViews needs the screen and preview sizes from initRecorder, and
        // configureOutput needs the recordView found by initViews.
        initRecorder(this);
        initViews(this);

        configureOutput();
        PermissionChecker checker = new PermissionChecker();
        checker.requestAudioPermission(this);

        Intent intent = getIntent();

        classifyId = intent.getStringExtra("classify_id");

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void initRecorder(Context context) {
        Log.e("RECORDHARDWARE","hardware " + Build.HARDWARE);
        Log.e("RECORDHARDWARE","api level " + Build.VERSION.SDK_INT);

        WindowManager manager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);

        rotationObserver = new RotationObserver(context);
        screenWidth = manager.getDefaultDisplay().getWidth();
        screenHeight = manager.getDefaultDisplay().getHeight();
        Log.e("WindowManager","screenWidth: " + screenWidth +  " screenHeight: " + screenHeight);
        videoWidth = getIntent().getIntExtra("width", 640);
        videoHeight = getIntent().getIntExtra("height", 640);
        autoRotate = getIntent().getBooleanExtra("cleverRotate", true);
        previewWidth = screenWidth;
        // The preview keeps the video aspect ratio at full screen width, e.g. screen 1080 wide
        // with a 640x640 video gives 1080x1080.
        previewHeight = (int) ((double) videoHeight / videoWidth * previewWidth);
        // Remembers whether the observer started, so onDestroy stops it only in that case.
        observerStarted = rotationObserver.start();
    }

    private void initViews(Context context) {
        setContentView(R.layout.activity_record);
        recordView = (RecordView) findViewById(R.id.record_view);
        recordView.setCallback(this);

        RelativeLayout top = (RelativeLayout)findViewById(R.id.top);
        // The bottom control bar is treated as one ninth of the screen height, e.g. 1920 / 9 =
        // 213.
        int bottomHeight = screenHeight/9;

        RelativeLayout recordviewLayout = (RelativeLayout)findViewById(R.id.record_view_layout);
        // Bottom padding positions the preview. Example: 1920 - 1080 = 840, which exceeds 213, so
        // 840 - 213 = 627. A preview taller than the screen gives a negative padding that is
        // halved, e.g. (1920 - 2160) / 2 = -120.
        int padding = screenHeight - previewHeight;
        if (previewHeight > screenHeight)
            padding = padding / 2;
        else
            padding = padding > bottomHeight ? (padding - bottomHeight) : padding;
        recordviewLayout.setPadding(0, 0, 0,  padding);

        beautyButton = (ImageView) findViewById(R.id.switch_beauty);
        startButton = (ImageView) findViewById(R.id.start);
        deleteButton = (ImageView) findViewById(R.id.delete);
        stopButton = (ImageView) findViewById(R.id.stop_record);
        cancelButton = (ImageView)findViewById(R.id.cancle);
        changeCameraButton = (ImageView) findViewById(R.id.change_camera);

        clickListener = new ButtonClickListener();
        deleteButton.setOnClickListener(clickListener);
        startButton.setOnTouchListener(new RecordTouchListener());
        stopButton.setOnClickListener(clickListener);
        // Starts activated to match beautySwitch defaulting to OPEN.
        beautyButton.setActivated(true);
        beautyButton.setOnClickListener(clickListener);
        changeCameraButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        // Delete appears after the first part completes; stop appears once progress reaches the
        // minimum duration.
        deleteButton.setVisibility(View.GONE);
        stopButton.setVisibility(View.GONE);

        // The touch listener always returns false. The view's own touch handling must therefore
        // consume ACTION_DOWN, which it does only when clickable or long-clickable, so that
        // ACTION_UP is delivered.
        startButton.setLongClickable(true);

        timeLayout = (TimelineTimeLayout)findViewById(R.id.time_layout);
        timeLayout.setChild((TextView) findViewById(R.id.time_text),
                (TimeProgress)findViewById(R.id.time_progress));
        timeLayout.setTime(minDurationMillis, maxDurationMillis);

        blurSeekBar = (SeekBar)findViewById(R.id.blur);
        whiteSeekBar = (SeekBar)findViewById(R.id.white);
        satSeekBar = (SeekBar)findViewById(R.id.sat);
        blurSeekBar.setOnSeekBarChangeListener(seekBarListener);
        whiteSeekBar.setOnSeekBarChangeListener(seekBarListener);
        satSeekBar.setOnSeekBarChangeListener(seekBarListener);
    }

    private void configureOutput() {
        recordView.setDefaultFoucsImage(R.animator.focus_area_focus_teltaro_start,
                R.drawable.teltaro_camera_focus_area);

        recordView.setVideoSize(videoWidth, videoHeight);

        // A failed directory creation is only logged, and the default paths are still built under
        // this directory.
        File dir = new File(Environment.getExternalStorageDirectory(), "/bendishuo/record");
        if (! dir.exists()){
            if (! dir.mkdirs()){
                Log.d("MyCameraApp", "failed to create directory");
            }
        }
        // One timestamp is shared by the default video and image names, so the pair match.
        SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String timeStamp = mDateFormat.format(new Date());

        // The "outPath" and "outPng" extras override the default timestamped file names.
        outputPath = getIntent().hasExtra("outPath") ? getIntent().getStringExtra("outPath") : dir.getPath() + File.separator + "MV_"+ timeStamp + ".mp4";
        recordView.setOutputPath(outputPath);

        pngPath = getIntent().hasExtra("outPng") ? getIntent().getStringExtra("outPng") : dir.getPath() + File.separator + "MIG_"+ timeStamp + ".png";
        recordView.setPngPath(pngPath);

        // Encoder defaults are a GOP of 125 and a max bitrate of 2000 when the extras are absent.
        recordView.setGop(getIntent().getIntExtra("gop", 125));
        recordView.setBps(getIntent().getIntExtra("maxBps", 2000));

        // The front camera is used only when "cameraFont" is true; manual focus and zoom default
        // to on.
        recordView.setDefualtCamera(getIntent().getBooleanExtra("cameraFont", false) ? RecorderInterface.CameraId.FRONTCAMERA : RecorderInterface.CameraId.BACKCAMERA);
        recordView.setManualFocuse(getIntent().getBooleanExtra("mFocus", true) ? RecorderInterface.TeltaroSwitch.OPEN : RecorderInterface.TeltaroSwitch.CLOSE);
        recordView.switchZoom(getIntent().getBooleanExtra("mZoom", true) ? RecorderInterface.TeltaroSwitch.OPEN : RecorderInterface.TeltaroSwitch.CLOSE);
    }

    private RecorderInterface.ReturnCode toggleBeauty() {
        TeltaroSwitch close = TeltaroSwitch.CLOSE;
        // Requests the opposite of the current state, and flips beautySwitch only if the view
        // accepts it.
        returnCode = recordView.switchBeauty(beautySwitch == close ? TeltaroSwitch.OPEN : close);
        // Any return code ordered at or before WARNING_UNKNOWN counts as success throughout this
        // class.
        if (returnCode.ordinal() <= ReturnCode.WARNING_UNKNOWN.ordinal()) {
            beautySwitch = beautySwitch == close ? TeltaroSwitch.OPEN : close;
            if (beautySwitch == TeltaroSwitch.OPEN) {

            }
        }
        return returnCode;
    }

    private void switchCamera() {
        TeltaroSwitch open = TeltaroSwitch.OPEN;
        if (state == State.RESUME){
            pauseRecord();
        }

        // A lit flash is switched off through toggleFlash before the camera change.
        if (flashSwitch == open)
            toggleFlash();
        returnCode = recordView.changeCamera();
        if (returnCode.ordinal() <= ReturnCode.WARNING_UNKNOWN.ordinal()) {
            // After a successful camera change, beauty is recorded as on.
            beautySwitch = open;
        }
    }

    private RecorderInterface.ReturnCode toggleFlash() {
        TeltaroSwitch close = TeltaroSwitch.CLOSE;
        TeltaroSwitch setFlash = flashSwitch == close ? TeltaroSwitch.OPEN : close;

        returnCode = recordView.switchLight(setFlash);
        if (returnCode.ordinal() <= ReturnCode.WARNING_UNKNOWN.ordinal()) {
            flashSwitch = setFlash;
        }

        return returnCode;
    }

    private void deleteLastPart() {
        // Delete takes two taps. The first arms the button and starts the progress highlight; the
        // second deletes the newest part.
        if (deleteArmed){
            // Parts are indexed from zero, so the last one is getPartCount() - 1.
            returnCode = recordView.deletePart(recordView.getPartCount() - 1);
            if (returnCode.ordinal() <= ReturnCode.WARNING_UNKNOWN.ordinal()) {
                timeLayout.stopProgress();
                deleteButton.setActivated(false);
                deleteArmed = false;
                // The remaining recorded time is re-read from the recorder, so the next
                // onPartCompletion adds to the trimmed total.
                totalPartTime = recordView.getDuration();
            }
        }else {
            timeLayout.startProgress();
            deleteArmed = true;
            deleteButton.setActivated(true);
            returnCode = ReturnCode.SUCCESS;
        }
    }

    private RecorderInterface.ReturnCode startRecord() {
        // The rotation in effect at start is fixed for the recording.
        recordView.setRotation(recordRotation);
        returnCode = recordView.startRecord();
        if (returnCode.ordinal() <= ReturnCode.WARNING_UNKNOWN.ordinal()) {
            deleteButton.setEnabled(false);
            stopButton.setVisibility(View.GONE);
            state = State.START;
        }else {
            // On failure the button image reverts, and a toast shows the return code name.
            startButton.setImageResource(R.drawable.btn_teltaro_camera_capture_normal);
            showToast(getString(R.string.device_record_failed, returnCode.name()));
        }
        return returnCode;
    }

    private RecorderInterface.ReturnCode pauseRecord(){
            returnCode = recordView.pauseRecord();
            if (returnCode.ordinal() <= ReturnCode.WARNING_UNKNOWN.ordinal()) {
                // Further touches are blocked until onPartCompletion re-enables recording.
                canRecord = false;
            }
            // touchBusy is cleared even if the pause failed, so the button is not left locked.
            touchBusy = false;
        return returnCode;
    }

    private RecorderInterface.ReturnCode resumeRecord(){
            returnCode = recordView.resumeRecord();
            if (returnCode.ordinal() <= ReturnCode.WARNING_UNKNOWN.ordinal()) {
                // Resuming disarms any pending delete, since the newest part changes.
                deleteButton.setEnabled(false);
                deleteButton.setActivated(false);
                deleteArmed = false;
                state = State.RESUME;
                deleteArmed = false;
            }else {
                startButton.setImageResource(R.drawable.btn_teltaro_camera_capture_normal);
            }
        return returnCode;
    }

    private RecorderInterface.ReturnCode stopRecord() {
        // Drops a pending delayed pause so it cannot act after the stop.
        handler.removeMessages(0x1111);
        touchBusy = false;
        this.deleteButton.setActivated(false);
        this.deleteArmed = false;
        this.deleteButton.setVisibility(View.GONE);
        this.stopButton.setVisibility(View.GONE);
        startTime = System.currentTimeMillis();
        returnCode = recordView.stopRecord();
        if (returnCode.ordinal() <= ReturnCode.WARNING_UNKNOWN.ordinal()) {
            // The next recording starts from the default rotation.
            recordRotation = defaultRotation;
        }
        startButton.setImageResource(R.drawable.btn_teltaro_camera_capture_normal);
        return returnCode;
    }

    public void showToast(String content) {
        // A single Toast is reused, so a new message replaces the shown one instead of queueing.
        if (toast == null) {
            toast = Toast.makeText(this, content, Toast.LENGTH_SHORT);
        } else {
            toast.setText(content);
            toast.setDuration(Toast.LENGTH_SHORT);
        }

        toast.show();
    }

    @Override
    public void onResume() {
        super.onResume();

        RecorderInterface.ReturnCode ret = recordView.onResume();

        if (ret.ordinal() <= RecorderInterface.ReturnCode.WARNING_UNKNOWN.ordinal()) {
            resumed = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if(resumed) {
            recordView.onPause();
            resumed = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The observer is stopped only if start() reported it running.
        if (observerStarted) rotationObserver.stop();
        recordView.onDestroy();
    }

    @Override
    public void onProgress(long duration) {
        Log.i("teltaro","onProgress");
        progressMillis = duration;
        timeLayout.updateTime(duration);
        // Example: 59999 ms or more stops the recording, 2999 ms or more shows the stop button,
        // any smaller positive value hides it, and exactly 0 hides delete.
        if (progressMillis >= maxDurationMillis - 1) {
                stopRecord();
        }else if (progressMillis >= minDurationMillis - 1){
            stopButton.setVisibility(View.VISIBLE);
        }else if (progressMillis > 0){
            stopButton.setVisibility(View.GONE);
        } else if (progressMillis == 0) {
            deleteButton.setVisibility(View.GONE);
        }
    }
    private long startTime = 0;
    @Override
    public void OnCompletion() {
        long endTime = System.currentTimeMillis();
        long duration = endTime - startTime;

        // On completion the state returns to STOP, and the timeline and summed part time are
        // cleared.
        state = State.STOP;
        timeLayout.updateTime(0);
        totalPartTime = 0;
        timeLayout.reset();
        if (deleteArmed)
        deleteButton.setActivated(false);
        deleteButton.setVisibility(View.GONE);
    }

    @Override
    public void onError(Throwable e) {
        Log.i("teltaro", "onError");
    }
    /**
     * Sum of completed part durations; onPartCompletion adds to it, deleteLastPart re-reads it,
     * and OnCompletion zeroes it.
     */
    long totalPartTime = 0;
    @Override
    public void onPartCompletion(long duration) {
        // A closed part re-enables touches, moves the state to PAUSE and shows the delete button.
        canRecord = true;
        deleteButton.setVisibility(View.VISIBLE);
        deleteButton.setEnabled(true);
        state = State.PAUSE;
        // Example: parts of 2000 and 1500 ms give 3500, which places the pause mark on the
        // timeline.
        totalPartTime += duration;
        timeLayout.updateTime(totalPartTime);
        timeLayout.setPause(totalPartTime);
        Log.e("teltaro","set pause time " + totalPartTime);
    }

    @Override
    public void poorCpu() {

    }

    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean isFromUser) {
            switch (seekBar.getId()){
                case R.id.blur:
                    // Progress 44 gives 0.44, the default blur level.
                    blurLevel = progress / 100.0f;
                    break;
                case R.id.white:
                    whiteLevel = progress / 100.0f;
                    break;
                case R.id.sat:
                    satLevel = progress / 100.0f;
                    break;
            }
            recordView.setBeautyParam(blurLevel, whiteLevel, satLevel);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    private class ButtonClickListener implements View.OnClickListener{
        long lastClickTime = 0;
        @Override
        public void onClick(View v) {
            // Starts as a failure code so a click without a matching case leaves no stale result.
            returnCode = ReturnCode.ERROR_UNKNOWN;
            // Clicks under 50 ms after the previous one are dropped.
            if (System.currentTimeMillis() - lastClickTime < 50)
                return;
            lastClickTime = System.currentTimeMillis();
            switch (v.getId()){
                case R.id.change_camera:
                    switchCamera();
                    break;
                case R.id.switch_beauty:
                    returnCode = toggleBeauty();
                    break;
                case R.id.delete:
                    deleteLastPart();
                    break;
                case R.id.stop_record:
                    // Stops recording, then opens PushVideoActivity with the image and video paths
                    // and classify_id, and closes this screen.
                    returnCode = stopRecord();
                    Intent intent = new Intent();
                    intent.setClass(RecordActivity.this,PushVideoActivity.class);
                    intent.putExtra("pngUrl",pngPath);
                    intent.putExtra("videoUrl",outputPath);
                    intent.putExtra("classify_id",classifyId);
                    startActivity(intent);
                    finish();
                    break;
                case R.id.cancle:
                    finish();
                    returnCode = ReturnCode.SUCCESS;
                    break;
            }
        }
    }

    private class RotationObserver extends DisplayRotationObserver {

        public RotationObserver(Context context) {
            super(context);
        }

        @Override
        protected void onRotationChange(int rotation) {
            Log.i("dang","rotate1 change " +  rotation);
            // With auto-rotate off, device rotation is ignored and the default is kept.
            if (autoRotate) {
                recordRotation = rotation;
            } else {
                recordRotation = defaultRotation;
            }
        }
    }

    /**
     * Set on release of a recording press and cleared by pauseRecord or stopRecord, so no new
     * press is handled until the segment is paused or stopped.
     */
    private boolean touchBusy = false;
    private class RecordTouchListener implements View.OnTouchListener{

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Log.e("teltaro","action is " + event.getActionMasked());
            // Touches are ignored while a pause is pending or a part is closing.
            if (touchBusy || !canRecord) return false;

            if (event.getAction() == MotionEvent.ACTION_DOWN){
                startButton.setImageResource(R.drawable.btn_teltaro_camera_capture_pressed);

                lastTouchTime = System.currentTimeMillis();
                // A press starts a fresh recording from STOP or resumes from PAUSE; in START or
                // RESUME it only changes the image.
                if (state == State.STOP){
                    startRecord();
                }else if (state == State.PAUSE){
                    resumeRecord();
                }
            }else if (event.getAction() == MotionEvent.ACTION_UP){
                // A release matters only while recording (START or RESUME).
                if (state != State.STOP && state != State.PAUSE){
                    touchBusy = true;
                    startButton.setImageResource(R.drawable.btn_teltaro_camera_capture_normal);
                    long timeSpan = System.currentTimeMillis() - lastTouchTime;
                    // Example: held for 800 ms pauses at once, while a 200 ms tap defers the pause
                    // by 500 ms.
                    if (timeSpan > 500) {
                        pauseRecord();
                    }else {
                        // short tap: pause once the minimum segment time has passed
                        Message message = new Message();
                        message.what = 0x1111;
                        handler.sendMessageDelayed(message, 500);
                    }
                }
            }
            // Returning false lets the view's own touch handling consume the events.
            return false;
        }
    }
}
