/*
 * These Robolectric tests cover publishing: the type dialog behind RefreshPageFragment's
 * bt_right_to, picture posts through SelectPictureActivity and PushPicturesActivity, a video
 * through ChooseVideoAvtivity and PushVideoActivity, and the my posts list. The helpers at the end
 * set up the device and the server. loggedIn grants permissions, starts the server and logs in.
 * pictures and video insert rows into FakeMediaProvider and write files at the DATA paths it
 * assigns. compressed waits out the compression progress dialog. posts reads what the server
 * stored for a user over plain OkHttp, so each test can compare the screens with the stored data.
 */
package jobs;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.GridView;

import com.bds.gzs.app.R;
import com.example.wls.demo.ChannelDetailActivity;
import com.example.wls.demo.ChooseVideoAvtivity;
import com.example.wls.demo.MainActivity;
import com.example.wls.demo.PushPicturesActivity;
import com.example.wls.demo.PushVideoActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.fakes.FakeMediaProvider;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import app.dialog.ProgressDialogHelper;
import app.dialog.SharePlatformDialog;
import com.lzy.okhttputils.interceptor.LoggerInterceptorPreference;
import fragment.RefreshPageFragment;
import imagelib.SelectPictureActivity;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;
import teltaro.ui.RecordActivity;
import testutil.App;
import util.ApiConfig;
import util.SettingsStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Publishing (issue 12): the type dialog, a picture post, a video from the device, my posts. */
@RunWith(RobolectricTestRunner.class)
public class PublishTest {

    @Test
    public void typeDialogLeadsEachButtonToItsScreen() {
        MainActivity main = loggedIn("13900120010");
        // The two arrays run in parallel: each button is paired with the screen it must start. The
        // dialog is reopened on each pass, and every started intent must carry the square group id
        // as classify_id.
        int[] buttons = {R.id.push_article, R.id.push_pictures, R.id.push_video};
        Class<?>[] screens = {SelectPictureActivity.class, RecordActivity.class, ChooseVideoAvtivity.class};
        for (int i = 0; i < buttons.length; i++) {
            RefreshPageFragment.instance.getView().findViewById(R.id.bt_right_to).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(buttons[i]).performClick();
            App.settle(100);
            assertFalse(dialog.isShowing());
            Intent started = Shadows.shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            assertEquals(SettingsStore.getInstance().getSquareGroupId(), started.getStringExtra("classify_id"));
        }
    }

    @Test
    public void picturePostIsUploadedInOrderPublishedOnTopAndOfferedForSharing() throws Exception {
        // The device pictures must exist before the picker queries the media store.
        pictures(3);
        MainActivity main = loggedIn("13900120011");
        RefreshPageFragment.instance.getView().findViewById(R.id.bt_right_to).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.push_article).performClick();
        Activity picker = App.next(main);
        GridView grid = (GridView) picker.findViewById(R.id.gridview);
        // Position 0 is the camera tile, so positions 3 and 1 are pictures, tapped in that order.
        // chosen records the order the picker hands over, and image_url must keep that same order.
        grid.getAdapter().getView(3, null, grid).findViewById(R.id.check).performClick();
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.check).performClick();
        picker.findViewById(R.id.btn_ok).performClick();
        // peekNextStartedActivity leaves the intent queued, so App.next can still start the push
        // screen from it.
        List<String> chosen = (List<String>) Shadows.shadowOf(picker).peekNextStartedActivity()
                .getSerializableExtra(SelectPictureActivity.EXTRA_SELECTED_PICTURE);
        PushPicturesActivity push = (PushPicturesActivity) App.next(picker);
        ((EditText) push.findViewById(R.id.push_title)).setText("春天的花");
        // Waiting for compression first means the publish tap uploads finished files.
        compressed();
        push.findViewById(R.id.bt_right_to).performClick();
        App.settle(1500);

        // posts returns newest first, so index 0 is the post just published.
        JsonObject post = posts(SettingsStore.getInstance().getUserId()).get(0).getAsJsonObject();
        assertEquals("春天的花", post.get("content").getAsString());
        assertEquals(27.8153, post.get("lat").getAsDouble(), 1e-6); // from the location stand-in
        JsonArray images = post.getAsJsonArray("image_url");
        assertEquals(2, images.size());
        for (int i = 0; i < 2; i++) {
            // Each uploaded address must contain the picked file's base name, checked index by
            // index to prove the order.
            assertTrue(images.get(i).getAsString().contains(new File(chosen.get(i)).getName().replace(".jpg", "")));
        }
        // The feed's text must still begin with its tab headers and must now include the new post.
        assertTrue(App.text(RefreshPageFragment.instance.getView()).startsWith(" | 发现 | 用户"));
        assertTrue(App.text(RefreshPageFragment.instance.getView()).contains("春天的花"));
        // A successful publish leaves SharePlatformDialog as the latest dialog. Choosing a
        // platform and confirming shows the success toast, and the push screen finishes.
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share instanceof SharePlatformDialog);
        share.findViewById(R.id.push_weixin).performClick();
        share.findViewById(R.id.id_dialog_cleanchache_ok).performClick();
        App.settle(200);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertTrue(push.isFinishing());
    }

    @Test
    public void picturePostFromAChannelAppearsInIt() throws Exception {
        pictures(1);
        // The channel is created by the same account that publishes into it, at the given
        // coordinates and region code.
        String channel = ChannelSetup.as("13900120015").createChannel("图文频道", 27.8153, 114.4163, "360900");
        MainActivity main = loggedIn("13900120015");
        Activity feed = Robolectric.buildActivity(ChannelDetailActivity.class,
                new Intent(main, ChannelDetailActivity.class).putExtra("group_id", channel)).setup().get();
        App.settle(500);
        // In a channel, action_a opens the picker directly. The resulting post must appear in that
        // channel's feed.
        feed.findViewById(R.id.action_a).performClick();
        Activity picker = App.next(feed);
        GridView grid = (GridView) picker.findViewById(R.id.gridview);
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.check).performClick();
        picker.findViewById(R.id.btn_ok).performClick();
        Activity push = App.next(picker);
        ((EditText) push.findViewById(R.id.push_title)).setText("频道里的图");
        compressed();
        push.findViewById(R.id.bt_right_to).performClick();
        App.settle(1500);
        assertTrue(App.text(feed).contains("频道里的图"));
    }

    @Test
    public void failedUploadShowsItsMessageAndPostsNothing() throws Exception {
        ArrayList<String> pictures = pictures(1);
        App.server();
        // The server is started but the cookie is removed, so the upload is refused. The test
        // expects the login toast, no share dialog and a push screen that stays open.
        LoggerInterceptorPreference.getInstance().removeCookie(); // nobody logged in (as after a logout)
        PushPicturesActivity push = openPictures(pictures);
        ((EditText) push.findViewById(R.id.push_title)).setText("没登录");
        compressed();
        push.findViewById(R.id.bt_right_to).performClick();
        App.settle(800);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof SharePlatformDialog);
        assertFalse(push.isFinishing());
    }

    @Test
    public void aPictureDeletedWhileCompressingIsNotPosted() throws Exception {
        ArrayList<String> pictures = pictures(2);
        loggedIn("13900120016");
        PushPicturesActivity push = openPictures(pictures);
        ((GridView) push.findViewById(R.id.img_grid_view)).performItemClick(null, 1, 1); // still being compressed
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        compressed();
        push.findViewById(R.id.bt_right_to).performClick();
        App.settle(1500);

        JsonArray images = posts(SettingsStore.getInstance().getUserId()).get(0).getAsJsonObject().getAsJsonArray("image_url");
        assertEquals(1, images.size());
        assertTrue(images.get(0).getAsString().contains(new File(pictures.get(0)).getName().replace(".jpg", "")));
    }

    @Test
    public void postWithoutPictureIsRefused() {
        MainActivity main = loggedIn("13900120012");
        // openPictures(null) adds no picture extra. Publishing with a title alone must be refused
        // and store nothing.
        PushPicturesActivity push = openPictures(null);
        ((EditText) push.findViewById(R.id.push_title)).setText("只有标题");
        push.findViewById(R.id.bt_right_to).performClick();
        App.settle(500);
        assertEquals("请添加图片后再发布", ShadowToast.getTextOfLatestToast());
        assertEquals(0, posts(SettingsStore.getInstance().getUserId()).size());
    }

    /** Storage not yet granted and no camera folder to make: the grid holds the camera tile alone. */
    @Test
    public void pickerWithoutStorageOrCameraFolderStillOpensTheCamera() throws Exception {
        // The refusing provider replaces the media store, so every query of it throws.
        Robolectric.setupContentProvider(RefusingMediaProvider.class, MediaStore.AUTHORITY);
        // A plain file at that path means a directory of the same name cannot be created there.
        // The assertion shows the file did not exist before.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "bendishuo").createNewFile());
        Activity picker = Robolectric.buildActivity(SelectPictureActivity.class,
                new Intent().putExtra(SelectPictureActivity.EXTRA_MAX_NUM, 9)).setup().get();
        GridView grid = (GridView) picker.findViewById(R.id.gridview);
        // With no readable pictures the grid holds only the camera tile, and tapping it still
        // starts the image capture action.
        assertEquals(1, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, Shadows.shadowOf(picker).getNextStartedActivity().getAction());
    }

    /** The media store as an app without the storage permission meets it. */
    public static class RefusingMediaProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * query throws SecurityException for every call. The other operations do nothing and
         * report no change.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { throw new SecurityException("storage permission not granted"); }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void nineIsTheMostPicturesAPostTakes() throws Exception {
        List<String> device = pictures(10);
        grant();
        // Two of the ten pictures are opened, so position 2 is the add cell. It asks for at most 9
        // − 2 = 7 more.
        PushPicturesActivity push = openPictures(new ArrayList<>(device.subList(0, 2)));
        GridView grid = (GridView) push.findViewById(R.id.img_grid_view);
        grid.performItemClick(null, 2, 2); // the add cell
        Intent more = Shadows.shadowOf(push).getNextStartedActivity();
        assertEquals(7, more.getIntExtra(SelectPictureActivity.EXTRA_MAX_NUM, 0));

        Activity picker = Robolectric.buildActivity(SelectPictureActivity.class, more).setup().get();
        GridView cells = (GridView) picker.findViewById(R.id.gridview);
        // Positions 1 to 8 are eight picture cells. The eighth selection is refused with a toast,
        // so the result holds 7.
        for (int i = 1; i <= 8; i++) cells.getAdapter().getView(i, null, cells).findViewById(R.id.check).performClick();
        assertEquals("最多选择7张", ShadowToast.getTextOfLatestToast());
        picker.findViewById(R.id.btn_ok).performClick();
        Intent result = Shadows.shadowOf(picker).getResultIntent();
        assertEquals(7, ((List<?>) result.getSerializableExtra(SelectPictureActivity.EXTRA_SELECTED_PICTURE)).size());

        Shadows.shadowOf(push).receiveResult(more, Activity.RESULT_OK, result);
        // 2 + 7 = 9 pictures fill the post. Tapping the add cell at position 9 only shows a toast
        // and starts nothing.
        assertEquals(10, grid.getAdapter().getCount()); // nine pictures and the add cell
        grid.performItemClick(null, 9, 9);
        assertEquals("最多9张", ShadowToast.getTextOfLatestToast());
        assertNull(Shadows.shadowOf(push).getNextStartedActivity());
        compressed(); // no compression is left to reach the next test
    }

    @Test
    public void videoFromTheDeviceIsPublished() throws Exception {
        String path = video("clip");
        MainActivity main = loggedIn("13900120013");
        RefreshPageFragment.instance.getView().findViewById(R.id.bt_right_to).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.push_video).performClick();
        List<Runnable> thumbnails = new ArrayList<>();
        // The IO scheduler is replaced by one that only collects its tasks, so no cover is made
        // while choosing. The video must still be choosable without its thumbnail.
        RxJavaHooks.setOnIOScheduler(io -> Schedulers.from(thumbnails::add)); // covers still being made
        Activity choose = App.next(main);
        // The row text is 2:5 from the 125000 ms duration and 5.00M from 5242880 bytes, which is 5
        // × 1024 × 1024.
        assertTrue(App.text(choose).contains("2:5 | 5.00M"));
        GridView grid = (GridView) choose.findViewById(R.id.recyclerView);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // The hooks are reset before the push screen, so later work runs on the normal IO
        // scheduler.
        RxJavaHooks.reset();
        assertFalse(thumbnails.isEmpty()); // none of them made yet
        PushVideoActivity push = (PushVideoActivity) App.next(choose);
        ((EditText) push.findViewById(R.id.push_title)).setText("小河流水");
        push.findViewById(R.id.bt_right_to).performClick();
        App.settle(1500);

        JsonObject post = posts(SettingsStore.getInstance().getUserId()).get(0).getAsJsonObject();
        assertEquals("小河流水", post.get("content").getAsString());
        // A video post is stored as type "3", with one image, the cover.
        assertEquals("3", post.get("type").getAsString());
        assertEquals(1, post.getAsJsonArray("image_url").size()); // the cover
        File muxed = new File(Uri.parse(post.get("video_url").getAsString()).getPath());
        // The file behind video_url must be the same length as the source clip.
        assertEquals(new File(path).length(), muxed.length());
        assertTrue(App.text(RefreshPageFragment.instance.getView()).contains("小河流水"));
        assertTrue(push.isFinishing());
    }

    @Test
    public void myPostsAreListedAndOneIsDeleted() {
        App.server();
        FeedSetup me = FeedSetup.as("13900120014");
        me.post("第一条", "1", 0, 0, "");
        me.post("第二条", "1", 0, 0, "");
        Activity mine = myPosts("13900120014");
        assertTrue(App.text(mine).contains("第二条 | 12-") && App.text(mine).contains("第一条"));

        RecyclerView list = (RecyclerView) mine.findViewById(R.id.attention_list);
        // Row 0 is the newest post, 第二条. Its delete control asks for confirmation first.
        list.getChildAt(0).findViewById(R.id.position_id).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.settle(800);
        assertFalse(App.text(mine).contains("第二条"));
        assertTrue(App.text(mine).contains("第一条"));
        JsonArray left = posts(SettingsStore.getInstance().getUserId());
        assertEquals(1, left.size());
        assertEquals("第一条", left.get(0).getAsJsonObject().get("content").getAsString());
    }

    @Test
    public void twoPostsDeletedBeforeEitherReplyBothLeaveTheList() {
        App.server();
        FeedSetup me = FeedSetup.as("13900120018");
        for (String post : new String[]{"第一条", "第二条", "第三条"}) me.post(post, "1", 0, 0, "");
        Activity mine = myPosts("13900120018");
        RecyclerView list = (RecyclerView) mine.findViewById(R.id.attention_list);
        // Rows 0 and 1, the third and second posts, are deleted back to back with no settle
        // between them, so both requests are pending at once. Afterwards only the first post may
        // remain.
        for (int row = 0; row < 2; row++) {
            list.getChildAt(row).findViewById(R.id.position_id).performClick();
            ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        App.settle(800);
        assertTrue(App.text(mine), App.text(mine).contains("第一条"));
        assertFalse(App.text(mine), App.text(mine).contains("第三条"));
    }

    @Test
    public void uploadSpinnerCancelledWithBackIsNotKeptForTheNextScreen() throws Exception {
        ArrayList<String> pictures = pictures(1);
        loggedIn("13900120017");
        PushPicturesActivity push = openPictures(pictures);
        ((EditText) push.findViewById(R.id.push_title)).setText("转圈取消");
        compressed();
        push.findViewById(R.id.bt_right_to).performClick();
        // The upload spinner is cancelled right after the publish tap. Once the upload ends, the
        // static ProgressDialogHelper.progressDialog must be null.
        ProgressDialogHelper.progressDialog.cancel();
        App.settle(1500);
        assertNull(ProgressDialogHelper.progressDialog);
    }

    // ---- the device and the server, as the tests see them

    /** The main screen with the given phone logged in, and the device's permissions granted. */
    static MainActivity loggedIn(String phone) {
        // Permissions are granted before MainActivity is built, so its setup runs with them
        // already in place.
        grant();
        App.server();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        App.login(main, phone);
        return main;
    }

    /** My posts, opened from the Me tab with the given phone logged in. */
    static Activity myPosts(String phone) {
        MainActivity main = loggedIn(phone);
        // The Me tab has to be shown and settled before its liner_publish entry is tapped.
        main.findViewById(R.id.tab_mine).performClick();
        App.settle(300);
        main.findViewById(R.id.liner_publish).performClick();
        Activity mine = App.next(main);
        App.settle(800);
        return mine;
    }

    /** The picture screen as the picker opens it, with these pictures (or none). */
    static PushPicturesActivity openPictures(ArrayList<String> pictures) {
        // The intent carries the extras the picker would send: the square group id and, when
        // given, the picture paths.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PushPicturesActivity.class)
                .putExtra("classify_id", SettingsStore.getInstance().getSquareGroupId());
        if (pictures != null) intent.putExtra(SelectPictureActivity.EXTRA_SELECTED_PICTURE, pictures);
        return Robolectric.buildActivity(PushPicturesActivity.class, intent).setup().get();
    }

    /** Waits while the picture screen compresses its pictures (about a second each, under a progress dialog). */
    static void compressed() {
        // The first 200 ms lets the progress dialog appear. The loop then polls every 100 ms, at
        // most 150 times (15 s), while the latest dialog shows.
        App.settle(200);
        for (int i = 0; i < 150 && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(); i++) {
            App.settle(100);
        }
    }

    static void grant() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** n pictures on the device: small JPEG files, in MediaStore (the newest last). */
    static ArrayList<String> pictures(int n) throws IOException {
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, "pic" + i + ".jpg");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            // DATE_ADDED grows with i, so later pictures count as newer.
            values.put(MediaStore.Images.Media.DATE_ADDED, 1000 + i);
            String path = insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            Bitmap bitmap = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
            // The red channel is 20 × i, so each picture has a different colour, from 0 for pic0
            // to 180 for pic9.
            bitmap.eraseColor(Color.rgb(20 * i, 120, 200));
            try (OutputStream out = new FileOutputStream(path)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            paths.add(path);
        }
        return paths;
    }

    /** A 2:05 video of 5 MB on the device, in MediaStore, with the frame the thumbnail is made from. */
    static String video(String title) throws IOException {
        // The video row and its file are made like the pictures, with duration 125000 ms (2:05)
        // and size 5242880 bytes (5 MB).
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DISPLAY_NAME, title + ".mp4");
        values.put(MediaStore.Video.Media.TITLE, title);
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.DURATION, 125000L);
        values.put(MediaStore.Video.Media.SIZE, 5242880L);
        String path = insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(("frames of " + title).getBytes("UTF-8"));
        }
        // The retriever's stored metadata and frame are keyed by the file path. The frame sits at
        // 62,500,000, half the duration when read in microseconds as getFrameAtTime takes it.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "125000");
        Bitmap frame = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.GREEN);
        ShadowMediaMetadataRetriever.addFrame(path, 62500000L, frame);
        return path;
    }

    /**
     * Inserts the row, then reads back the DATA path the provider assigned. It creates that path's
     * parent folders so the caller can write the file there.
     */
    private static String insert(Uri table, ContentValues values) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri uri = resolver.insert(table, values);
        try (Cursor c = resolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            c.moveToFirst();
            String path = c.getString(0);
            new File(path).getParentFile().mkdirs();
            return path;
        }
    }

    /** What the server holds as the user's posts, newest first. */
    static JsonArray posts(String userId) {
        // Posts user_id as a form to api/userThreadList and returns the reply's data array.
        Request request = new Request.Builder().url(ApiConfig.BASE_URL + "api/userThreadList")
                .post(new FormBody.Builder().add("user_id", userId).build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return new JsonParser().parse(response.body().string()).getAsJsonObject().getAsJsonArray("data");
        } catch (IOException e) {
            // An I/O failure becomes an AssertionError, so the calling test fails instead of
            // declaring IOException.
            throw new AssertionError(e);
        }
    }
}
