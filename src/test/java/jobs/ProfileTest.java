/*
 * These Robolectric tests cover profile flows reached from the me tab: changing the password,
 * editing nickname, sex, birthday and avatar, and the identity form. myProfile logs in by SMS
 * through LoginTest and follows the edit control to MyInformationActivity. Photo steps run the
 * real SelectPictureActivity. takePhoto taps its camera tile, writes a JPEG where the camera
 * intent asked and returns RESULT_OK. returnPick then copies the picker's finished result back to
 * the host. grantPhotoPermissions must run before these flows. Assertions check the screens, the
 * server's login reply and the PersonBeen held by AppContext.
 */
package jobs;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.bds.gzs.app.R;
import com.example.wls.demo.AppContext;
import com.example.wls.demo.AuthenticationActivity;
import com.example.wls.demo.EditActivity;
import com.example.wls.demo.MainActivity;
import com.example.wls.demo.MyInformationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import apistub.ApiServer;
import bean.PersonBeen;
import fragment.MineFragment;
import imagelib.SelectPictureActivity;
import testutil.App;
import util.ApiConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Profile jobs: change password, edit my profile, identity verification form. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /** Logs in from the "me" tab and opens my profile through its "编辑资料" control. */
    static MyInformationActivity myProfile(MainActivity main, String phone) {
        // The SMS login has to complete before MineFragment.instance has a view whose edit control
        // can be tapped.
        LoginTest.smsLogin(main, phone);
        MineFragment.instance.getView().findViewById(R.id.bt_right_to).performClick();
        return (MyInformationActivity) App.next(main);
    }

    /**
     * Creates missing parent folders, then writes a 60×40 solid-colour bitmap as a decodable JPEG
     * at quality 90.
     */
    static void writeJpeg(File file, int color) throws IOException {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /**
     * Takes a photo in the picture picker the host has just opened: its camera tile, then the
     * camera app's answer. Returns the picker (still open when it goes on to crop).
     */
    static SelectPictureActivity takePhoto(ShadowActivity.IntentForResult pickRequest, int color) throws IOException {
        // The picker is built from the host's own request intent, so it sees the extras the host
        // sent.
        SelectPictureActivity pick = Robolectric.buildActivity(SelectPictureActivity.class, pickRequest.intent).setup().get();
        ((GridView) pick.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult camera = shadowOf(pick).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The photo is written at the path given in EXTRA_OUTPUT, which is where the picker reads
        // the camera's image from. The returned intent can therefore be empty.
        writeJpeg(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), color);
        shadowOf(pick).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        return pick;
    }

    /** Hands the picker's result back to the screen that asked for it. */
    static void returnPick(Activity host, ShadowActivity.IntentForResult pickRequest, SelectPictureActivity pick) {
        assertTrue(pick.isFinishing());
        // The picker's recorded result code and intent are delivered to the host under its
        // original request.
        shadowOf(host).receiveResult(pickRequest.intent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
    }

    static void grantPhotoPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void changePasswordFromMyProfile() throws Exception {
        MainActivity main = LoginTest.meTab();
        MyInformationActivity info = myProfile(main, "13900000501");
        info.findViewById(R.id.text_alterpassword).performClick();
        // Confirming the prompt opens the change dialog, which asks the server to send a code.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.settle(500); // the dialog opens and sends the code
        Dialog change = ShadowDialog.getLatestDialog();
        ((EditText) change.findViewById(R.id.edit_getvrft)).setText(ApiServer.lastCode("13900000501"));
        ((EditText) change.findViewById(R.id.edit_password)).setText("pw501");
        change.findViewById(R.id.btn_logon_report).performClick();
        App.settle(800);
        assertEquals(info.getString(R.string.password_ok), ShadowToast.getTextOfLatestToast());
        assertTrue(!change.isShowing());
        // The server now takes the new password.
        String reply = LoginTest.post(ApiConfig.Urls.loginUrl, "login_type", "1", "mobile", "13900000501",
                "password", LoginTest.encoded("pw501"));
        assertTrue(reply, reply.contains("\"code\":200"));
    }

    @Test
    public void editMyProfileShowsTheNewValuesOnTheMeTab() throws Exception {
        grantPhotoPermissions();
        MainActivity main = LoginTest.meTab();
        MyInformationActivity info = myProfile(main, "13900000601");

        // nickname
        info.findViewById(R.id.text_nickname).performClick();
        ShadowActivity.IntentForResult editRequest = shadowOf(info).getNextStartedActivityForResult();
        // EditActivity is built from the request intent. Its bt_right_to saves and finishes, and
        // its result is then delivered back by hand.
        EditActivity edit = Robolectric.buildActivity(EditActivity.class, editRequest.intent).setup().get();
        ((EditText) edit.findViewById(R.id.set_edit)).setText("小明0601");
        edit.findViewById(R.id.bt_right_to).performClick();
        App.settle(600);
        assertTrue(edit.isFinishing());
        shadowOf(info).receiveResult(editRequest.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());

        // sex
        info.findViewById(R.id.text_sex).performClick();
        // Item 1 of the sex list is chosen. Later checks expect the screen to show 女 and getSex to
        // return "1".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        App.settle(400);

        // birthday
        info.findViewById(R.id.text_date).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at zero, so month 4 with day 6 is shown and stored as
        // 1990-05-06.
        date.updateDate(1990, 4, 6);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.settle(400);

        // avatar: camera, then the square crop
        info.findViewById(R.id.image_icon).performClick();
        ShadowActivity.IntentForResult pickRequest = shadowOf(info).getNextStartedActivityForResult();
        SelectPictureActivity pick = takePhoto(pickRequest, Color.BLUE);
        // After the photo the picker starts a crop intent and stays open. The crop's output file
        // is written at SelectPictureActivity.cropOutputPath before the crop returns OK.
        ShadowActivity.IntentForResult crop = shadowOf(pick).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        writeJpeg(new File(SelectPictureActivity.cropOutputPath), Color.BLUE);
        shadowOf(pick).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        returnPick(info, pickRequest, pick);
        App.settle(800);

        assertTrue(App.text(info).contains("小明0601"));
        assertTrue(App.text(info).contains("女"));
        assertTrue(App.text(info).contains("1990-05-06"));
        // Going back to the main screen must show the new nickname there.
        info.findViewById(R.id.bt_left_back).performClick();
        App.settle(800);
        assertTrue(App.text(main).contains("小明0601"));
        PersonBeen me = AppContext.getInstance().getPersonBeen();
        assertEquals("1", me.getSex());
        assertEquals("1990-05-06", me.getBirthday());
        // The avatar address containing /uploads/ shows the cropped picture reached the server.
        assertTrue(me.getAvatar(), me.getAvatar().contains("/uploads/"));
    }

    @Test
    public void identityFormRefusesWrongFieldsThenSubmits() throws Exception {
        grantPhotoPermissions();
        MainActivity main = LoginTest.meTab();
        MyInformationActivity info = myProfile(main, "13900000801");
        info.findViewById(R.id.text_authentication).performClick();
        AuthenticationActivity auth = (AuthenticationActivity) App.next(info);
        auth.findViewById(R.id.open_ok).performClick();

        // The checks run in order: name first, then the front of the ID card. A 14-digit ID number
        // passes these early checks.
        auth.findViewById(R.id.submit).performClick();
        assertEquals("请填写真实姓名", ShadowToast.getTextOfLatestToast());
        ((EditText) auth.findViewById(R.id.auth_f_name)).setText("张三");
        ((EditText) auth.findViewById(R.id.auth_f_idc)).setText("36070219900506");
        ((EditText) auth.findViewById(R.id.auth_f_phone)).setText("13900000801");
        auth.findViewById(R.id.submit).performClick();
        assertEquals("请上传证件正面", ShadowToast.getTextOfLatestToast());

        int[] sides = {R.id.auth_f_id_top_linear, R.id.auth_f_id_bot_linear};
        // Each side of the card gets its own pick, using the same camera path as the avatar but
        // with a grey photo.
        for (int side : sides) {
            auth.findViewById(side).performClick();
            ShadowActivity.IntentForResult pickRequest = shadowOf(auth).getNextStartedActivityForResult();
            returnPick(auth, pickRequest, takePhoto(pickRequest, Color.GRAY));
            App.settle(1500); // compression, then the spinner's second
        }

        assertNotNull(((ImageView) auth.findViewById(R.id.auth_headImg)).getDrawable()); // no avatar yet
        auth.findViewById(R.id.submit).performClick();
        App.settle(1000);
        assertEquals("身份证号格式不正确", ShadowToast.getTextOfLatestToast());
        ((EditText) auth.findViewById(R.id.auth_f_idc)).setText("360702199005060011");
        auth.findViewById(R.id.submit).performClick();
        App.settle(1000);
        assertEquals("提交成功，请等待审核！", ShadowToast.getTextOfLatestToast());
        assertTrue(auth.isFinishing());
    }
}
