package jobs;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.bds.gzs.app.R;
import com.duanqu.qupai.minisdk.RecorderInterface.ReturnCode;
import com.duanqu.qupai.minisdk.record.MiniClipManager;
import com.duanqu.qupai.minisdk.record.Recorder9;
import com.duanqu.qupai.minisdk.record.VideoParam;
import com.duanqu.qupai.minisdk.view.CameraSurfaceView;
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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import teltaro.ui.LauncherActivity;
import teltaro.ui.RecordActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The recorder's licence stand-in always refuses, so the screen test ends at the refusal; the rules
 * of segmented recording are driven below the check (camera view, Recorder9, clip list).
 */
@RunWith(RobolectricTestRunner.class)
public class RecordTest {

    @Before
    public void cameras() {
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
        Intent sent = Shadows.shadowOf(form).getNextStartedActivity();
        return Robolectric.buildActivity(RecordActivity.class, sent).setup().get();
    }

    @Test
    public void settingsFormOpensTheRecorderWhichReportsTheLicenceRefusal() {
        RecordActivity record = record(form());
        long now = SystemClock.uptimeMillis();
        record.findViewById(R.id.start).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals("无法录制（ERROR_LICENSEFAILED）", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyFieldsOfTheSettingsFormTakeTheirDefaults() {
        LauncherActivity form = form();
        ((EditText) form.findViewById(R.id.edit_output_video_width)).setText("");
        ((EditText) form.findViewById(R.id.edit_output_video_height)).setText("");
        form.findViewById(R.id.teltaro_mini_record).performClick();
        Intent sent = Shadows.shadowOf(form).getNextStartedActivity();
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
        assertEquals(View.VISIBLE, record.findViewById(R.id.stop_record).getVisibility());

        record.findViewById(R.id.stop_record).performClick();
        Intent next = Shadows.shadowOf(record).getNextStartedActivity();
        assertEquals(PushVideoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("/sdcard/mine.mp4 /sdcard/mine.png",
                next.getStringExtra("videoUrl") + " " + next.getStringExtra("pngUrl"));
    }

    @Test
    public void zoomSwitchOfTheFormDecidesWhetherPinchingZooms() {
        Camera.Parameters params = Camera.open(0).getParameters();
        params.set("zoom-supported", "true");
        params.set("max-zoom", "30");
        LauncherActivity form = form();
        pinch(record(form).findViewById(R.id.record_view));
        assertEquals(0, params.getZoom());
        ((Switch) form.findViewById(R.id.zoom)).setChecked(true);
        pinch(record(form).findViewById(R.id.record_view));
        assertTrue(params.getZoom() > 0);
    }

    /** Two fingers spread apart from 100 to 400 px. */
    private static void pinch(View view) {
        long t = SystemClock.uptimeMillis();
        int[][] spans = {{150, 250}, {100, 300}, {50, 350}, {0, 400}};
        view.dispatchTouchEvent(touch(t, MotionEvent.ACTION_DOWN, 150));
        view.dispatchTouchEvent(touch(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), spans[0]));
        for (int[] span : spans) view.dispatchTouchEvent(touch(t, MotionEvent.ACTION_MOVE, span));
        view.dispatchTouchEvent(touch(t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), spans[3]));
        view.dispatchTouchEvent(touch(t, MotionEvent.ACTION_UP, 0));
    }

    private static MotionEvent touch(long t, int action, int... xs) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 200;
        }
        return MotionEvent.obtain(t, t, action, xs.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    // ---- below the licence check: the camera view, Recorder9 and the clip list, as RecordView joins them

    private MiniClipManager clips;
    private CameraSurfaceView camera;
    private final List<String> names = new ArrayList<>();

    private void recorder() {
        Context context = RuntimeEnvironment.getApplication();
        clips = new MiniClipManager(context);
        assertEquals(0, clips.checkPath());
        camera = new CameraSurfaceView(context, new VideoParam());
        camera.setCallback(new Recorder9.OnFeedbackListener() {
            @Override
            public void OnRecorderTaskCompletion(Recorder9 recorder, RecorderTask task) {
                clips.stopCurClip(recorder.getClipDuration());
            }

            @Override
            public void OnCompletion(Recorder9 recorder) {
            }

            @Override
            public void onError(Recorder9 recorder, Throwable error) {
            }

            @Override
            public void onProgress(Recorder9 recorder, long progress) {
            }

            @Override
            public void onLimitReached(Recorder9 recorder, long duration) {
            }
        });
        assertEquals(ReturnCode.SUCCESS, camera.show());
    }

    /** Holds the button for millis: one part. */
    private void part(long millis) {
        MiniClipManager.Clip clip = clips.getClip();
        assertEquals(ReturnCode.SUCCESS, camera.startRecord(clip.getPath()));
        clips.pushClip(clip);
        names.add(new File(clip.getPath()).getName());
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        assertEquals(ReturnCode.SUCCESS, camera.stopRecord());
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deletingTheLastPartKeepsTheOthersAndTheirDurations() {
        recorder();
        part(1000);
        part(1500);
        part(2000);
        assertEquals(3, clips.getClipCount());
        assertEquals(4500, clips.getCountTime());
        assertEquals(0, clips.deletePart(clips.getClipCount() - 1));
        assertEquals(2, clips.getClipCount());
        assertEquals(2500, clips.getCountTime());
    }

    @Test
    public void stopJoinsThePartsInRecordingOrder() throws Exception {
        recorder();
        part(1000);
        part(500);
        part(700);
        assertEquals(0, clips.deletePart(1));
        File out = new File(RuntimeEnvironment.getApplication().getFilesDir(), "joined.mp4");
        assertEquals(0, clips.joinMp4(out.getPath()));
        List<String> heads = new ArrayList<>();
        for (String line : Files.readAllLines(out.toPath(), StandardCharsets.US_ASCII)) {
            if (line.startsWith("CLIP ")) heads.add(line.substring(line.lastIndexOf(' ') + 1));
        }
        assertEquals("[" + names.get(0) + ", " + names.get(2) + "]", heads.toString());
    }
}
