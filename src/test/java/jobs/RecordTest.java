/*
 * Tests the recording flow, in which LauncherActivity is a settings form whose record button
 * starts RecordActivity with the form's values as Intent extras. record() replays that started
 * Intent into a real RecordActivity, so each screen test runs from the form to the recorder. The
 * tests check the toast shown when starting is refused, the defaults used for empty fields, the
 * time bar and the hand-off to publishing, and whether the zoom switch lets a pinch zoom. One test
 * drives Recorder9 directly and stops it twice. Before each test two cameras are registered with
 * ShadowCamera.
 */
package jobs;

import android.content.Intent;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.bds.gzs.app.R;
import com.duanqu.qupai.camera.VideoSource;
import com.duanqu.qupai.media.AudioCapture;
import com.duanqu.qupai.minisdk.RecorderInterface.ReturnCode;
import com.duanqu.qupai.minisdk.record.Recorder9;
import com.duanqu.qupai.minisdk.view.RecordView;
import com.duanqu.qupai.recorder.RecorderTask;
import com.example.wls.demo.PushVideoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import teltaro.ui.LauncherActivity;
import teltaro.ui.RecordActivity;
import testutil.App;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The recorder's licence stand-in always refuses, so the screen test ends at the refusal.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordTest {

    @Before
    public void cameras() {
        // Ids 0 and 1 get a facing equal to the id, which matches CAMERA_FACING_BACK (0) and
        // CAMERA_FACING_FRONT (1).
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            ShadowCamera.addCameraInfo(id, info);
        }
    }

    private static LauncherActivity form() {
        return Robolectric.buildActivity(LauncherActivity.class).setup().get();
    }

    private static RecordActivity record(LauncherActivity form) {
        form.findViewById(R.id.teltaro_mini_record).performClick();
        // Robolectric records a started activity but does not launch it. This call takes the
        // form's latest Intent, and buildActivity turns it into a live RecordActivity. Each call
        // consumes one Intent, so every record(form) needs its own click.
        Intent sent = Shadows.shadowOf(form).getNextStartedActivity();
        return Robolectric.buildActivity(RecordActivity.class, sent).setup().get();
    }

    @Test
    public void settingsFormOpensTheRecorderWhichReportsTheLicenceRefusal() {
        RecordActivity record = record(form());
        long now = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent, with no ACTION_UP; the test expects the refusal toast on the
        // press alone.
        record.findViewById(R.id.start).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals("无法录制（ERROR_LICENSEFAILED）", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutItsClipFolderTheRecorderRefusesToStartAndHoldsNoTime() throws Exception {
        // A plain file named teltaro_clips takes the name the clip folder needs, so the folder
        // cannot be created. assertTrue also fails if the name already exists, because
        // createNewFile returns false in that case.
        assertTrue(new File(RuntimeEnvironment.getApplication().getCacheDir(), "teltaro_clips").createNewFile());
        RecordActivity record = record(form());
        long now = SystemClock.uptimeMillis();
        record.findViewById(R.id.start).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals("无法录制（ERROR_FILECREATEFAILED）", ShadowToast.getTextOfLatestToast());
        // After the refused start, the record view must report a duration of 0.
        assertEquals(0, ((RecordView) record.findViewById(R.id.record_view)).getDuration());
    }

    /** The recorder of the device stand-in, sound alone and then with frames, stopped a second time. */
    @Test
    public void recorderStoppedAgainKeepsTheLengthOfItsClip() {
        // A one-element array lets the anonymous listener increment the count. It is shared by
        // both loop rounds, so the count is expected to be 1 after the first round and 2 after the
        // second.
        final int[] clips = {0};
        Recorder9.OnFeedbackListener listener = new Recorder9.OnFeedbackListener() {
            public void OnRecorderTaskCompletion(Recorder9 recorder, RecorderTask task) { clips[0]++; }
            public void OnCompletion(Recorder9 recorder) { }
            public void onError(Recorder9 recorder, Throwable error) { }
            public void onProgress(Recorder9 recorder, long progress) { }
            public void onLimitReached(Recorder9 recorder, long duration) { }
        };
        // Round 0 records sound only; round 1 adds a video source that is marked ready before it
        // is attached.
        for (int frames = 0; frames < 2; frames++) {
            Recorder9 recorder = new Recorder9();
            recorder.setFeedbackListener(listener);
            recorder.setAudioSource(new AudioCapture(44100, 1));
            if (frames == 1) {
                VideoSource video = new VideoSource(640, 480, 360, 360, 25);
                video.setReady(true);
                recorder.setVideoSource(video);
            }
            recorder.setOutputPath(new File(RuntimeEnvironment.getApplication().getCacheDir(), "part" + frames + ".mov").getPath(), "mp4");
            assertEquals(ReturnCode.SUCCESS, recorder.startRecord(0, 0, 0, 1000, 0));
            App.settle(300);
            recorder.stopRecord();
            // The length is read after the first stop. The second stop must leave it unchanged and
            // must not fire another task completion, so clips[0] stays at frames + 1.
            long length = recorder.getClipDuration();
            recorder.stopRecord();
            App.settle(100);
            assertTrue(length > 0);
            assertEquals(length, recorder.getClipDuration());
            assertEquals(frames + 1, clips[0]);
        }
    }

    @Test
    public void emptyFieldsOfTheSettingsFormTakeTheirDefaults() {
        LauncherActivity form = form();
        ((EditText) form.findViewById(R.id.edit_output_video_width)).setText("");
        ((EditText) form.findViewById(R.id.edit_output_video_height)).setText("");
        form.findViewById(R.id.teltaro_mini_record).performClick();
        Intent sent = Shadows.shadowOf(form).getNextStartedActivity();
        // With width and height blank, the extras fall back to 360 and 640. The paths, bitrate and
        // gop are the form's preset values, joined in the order the expected string lists them.
        assertEquals("/sdcard/out.mp4 /sdcard/out.png 1000 125 360 640",
                sent.getStringExtra("outPath") + " " + sent.getStringExtra("outPng") + " " + sent.getIntExtra("maxBps", 0)
                        + " " + sent.getIntExtra("gop", 0) + " " + sent.getIntExtra("width", 0) + " " + sent.getIntExtra("height", 0));
    }

    @Test
    public void timeBarFollowsTheRecorderAndStopHandsTheFormsPathsToPublishing() {
        LauncherActivity form = form();
        ((EditText) form.findViewById(R.id.output_path)).setText("/sdcard/mine.mp4");
        ((EditText) form.findViewById(R.id.png_path)).setText("/sdcard/mine.png");
        RecordActivity record = record(form);
        TextView time = (TextView) record.findViewById(R.id.time_text);

        // what the recorder reports for a part of 1.5 s, then 3.2 s recorded in all
        record.onPartCompletion(1500);
        assertEquals("1.5秒", time.getText().toString());
        assertEquals(View.VISIBLE, record.findViewById(R.id.delete).getVisibility());
        assertEquals(View.GONE, record.findViewById(R.id.stop_record).getVisibility());
        record.onProgress(3200);
        assertEquals("3.2秒", time.getText().toString());
        // At 3.2 s the stop button has appeared, so it becomes visible somewhere between 1.5 and
        // 3.2 s.
        assertEquals(View.VISIBLE, record.findViewById(R.id.stop_record).getVisibility());

        record.findViewById(R.id.stop_record).performClick();
        Intent next = Shadows.shadowOf(record).getNextStartedActivity();
        assertEquals(PushVideoActivity.class.getName(), next.getComponent().getClassName());
        // Stop opens PushVideoActivity and passes the paths typed into the form on as videoUrl and
        // pngUrl.
        assertEquals("/sdcard/mine.mp4 /sdcard/mine.png",
                next.getStringExtra("videoUrl") + " " + next.getStringExtra("pngUrl"));
    }

    @Test
    public void zoomSwitchOfTheFormDecidesWhetherPinchingZooms() {
        // Zoom support and a max-zoom of 30 are set so that a pinch can zoom. The test reads the
        // zoom back from this same params object.
        Camera.Parameters params = Camera.open(0).getParameters();
        params.set("zoom-supported", "true");
        params.set("max-zoom", "30");
        LauncherActivity form = form();
        pinch(record(form).findViewById(R.id.record_view));
        assertEquals(0, params.getZoom());
        ((Switch) form.findViewById(R.id.zoom)).setChecked(true);
        // A fresh record screen is built after the switch changes, so the second pinch sees the
        // switched-on setting.
        pinch(record(form).findViewById(R.id.record_view));
        assertTrue(params.getZoom() > 0);
    }

    /** Two fingers spread apart from 100 to 400 px. */
    private static void pinch(View view) {
        long t = SystemClock.uptimeMillis();
        // The finger pairs are 100, 200, 300 and 400 px apart, all centred on x = 200.
        int[][] spans = {{150, 250}, {100, 300}, {50, 350}, {0, 400}};
        view.dispatchTouchEvent(touch(t, MotionEvent.ACTION_DOWN, 150));
        // OR-ing 1 << ACTION_POINTER_INDEX_SHIFT marks pointer index 1 as the finger going down,
        // and later as the finger going up.
        view.dispatchTouchEvent(touch(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), spans[0]));
        for (int[] span : spans) view.dispatchTouchEvent(touch(t, MotionEvent.ACTION_MOVE, span));
        view.dispatchTouchEvent(touch(t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), spans[3]));
        view.dispatchTouchEvent(touch(t, MotionEvent.ACTION_UP, 0));
    }

    private static MotionEvent touch(long t, int action, int... xs) {
        // The number of x values sets the pointer count; pointer i gets id i and every pointer
        // sits at y = 200.
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 200;
        }
        // After the coords, the arguments are metaState, buttonState, xPrecision, yPrecision,
        // deviceId, edgeFlags, source and flags.
        return MotionEvent.obtain(t, t, action, xs.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
