/*
 * Drives the settings screen in Robolectric against the stub API server, and checks each change on
 * screen, in the server's state and in stored preferences. Most tests sign a fixture user in,
 * start SettingActivity and click a view. They then poll with waitFor until a toast or a button
 * label shows that the reply was handled, and only then read the results. pickAndCrop feeds the
 * gallery pick and then the cropper their answers in turn, and the two profile-picture tests share
 * it. ApiServer.state() is the record the app's requests change, so assertions on it see what the
 * app sent.
 */
package com.branorix.fandom.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.widget.Button;
import android.widget.EditText;

import com.branorix.fandom.AppHarness;
import com.branorix.fandom.FCMIntentService;
import com.branorix.fandom.R;
import com.branorix.fandom.view.popup.PopupChangeNickname;
import com.branorix.fandom.view.popup.PopupSelection;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import stub.server.ApiServer;
import stub.server.State;

/** From the settings screen: nickname checks, profile picture, push switches and token, lock screen. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingActivityTest extends AppHarness {

    /**
     * Reads a view's label as a Button; the alarm and lock-screen switches show their state as
     * this label, "On" or "Off".
     */
    private static String text(Activity activity, int id) {
        return ((Button) activity.findViewById(id)).getText().toString();
    }

    /**
     * The screens report each server call's outcome as a toast, so the tests compare this text
     * with a string resource.
     */
    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps "profile", picks a 120x80 JPEG in the gallery and hands the cropper's result back. */
    private SettingActivity pickAndCrop() throws IOException {
        SettingActivity setting = start(SettingActivity.class, new Intent());
        // The photo goes in the app's cache directory so that a file URI to it can serve as the
        // gallery's answer.
        File photo = new File(app.getCacheDir(), "pick.jpg");
        // The picture is 120 by 80 and not square, so the 80 by 80 upload checked later shows the
        // crop squared it on the shorter side.
        Bitmap bitmap = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.MAGENTA);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // Quality 90 JPEG; the try-with-resources closes the stream before the app reads the
            // file.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        setting.findViewById(R.id.textProfile).performClick();
        // The profile tap must start the pick for a result under request code 1063, so the answer
        // reaches that handler.
        ShadowActivity.IntentForResult pick = shadowOf(setting).getNextStartedActivityForResult();
        assertEquals(1063, pick.requestCode);
        // A RESULT_OK answer with the file URI makes the screen start the cropper, which is the
        // next started-for-result intent.
        shadowOf(setting).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ShadowActivity.IntentForResult crop = shadowOf(setting).getNextStartedActivityForResult();
        // The cropper is built from the screen's own intent and only created; its result code and
        // intent are then handed back as the crop's answer.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).create().get();
        shadowOf(setting).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        return setting;
    }

    @Test
    public void aPictureFromTheGalleryIsCroppedSquareUploadedAndSetAsTheProfile() throws IOException {
        signIn(1001);
        SettingActivity setting = pickAndCrop();
        // The completion toast marks the end of the whole chain: pick, crop, upload and change.
        waitFor(() -> setting.getString(R.string.setting_profile_url_complete).equals(toast()));

        // awaitRequest gives the JSON body the app sent; the URL named there must be on the
        // server's record and in the profile_url preference.
        String url = awaitRequest("/iw_common/change_profile").get("new_profile_url").getAsString();
        assertEquals(url, ApiServer.state().user(1001).profile_url);
        assertEquals(url, app.getDataManager().getPrefString("profile_url", ""));
        // Stored files are keyed by the URL's last path segment, e.g. a URL ending in /upload1.jpg
        // is looked up as upload1.jpg.
        byte[] stored = ApiServer.state().files.get(url.substring(url.lastIndexOf('/') + 1));
        Bitmap uploaded = BitmapFactory.decodeByteArray(stored, 0, stored.length);
        // Both sides are 80, the height of the 120 by 80 source, so the crop was square.
        assertEquals(80, uploaded.getWidth());
        assertEquals(80, uploaded.getHeight());
    }

    @Test
    public void aRefusedProfileChangeSaysThePictureWasNotChanged() throws IOException {
        signIn(1001);
        String before = ApiServer.state().user(1001).profile_url;
        SettingActivity setting = pickAndCrop();
        // The session ends while the upload is on its way; the change that follows is refused.
        app.getDataManager().setPrefString("access_key", "expired");
        // Waiting for the failure toast, not for a request count, lets the upload and the refused
        // change both finish first.
        waitFor(() -> setting.getString(R.string.setting_profile_url_failed).equals(toast()));
        // Exactly one temporary upload went out, so the refusal came at the change step and the
        // server's URL is the one from before.
        assertEquals(1, requestCount("/iw_common/tmp_upload"));
        assertEquals(before, ApiServer.state().user(1001).profile_url);
    }

    @Test
    public void theSwitchesShowTheServersAlarmsAndChangeThemOneByOne() {
        signIn(1001);
        // The comment alarm starts off on the server, so the first labels show values read from
        // the server and not defaults.
        ApiServer.state().user(1001).comment_alarm = 0;
        SettingActivity setting = start(SettingActivity.class, new Intent());
        // Waiting on the system switch covers the initial load, since the comment label is read
        // right after it.
        waitFor(() -> text(setting, R.id.btnSystemAlarmOnOff).equals("On"));
        assertEquals("Off", text(setting, R.id.btnCommentAlarmOnOff));

        setting.findViewById(R.id.btnCommentAlarmOnOff).performClick();
        waitFor(() -> text(setting, R.id.btnCommentAlarmOnOff).equals("On"));
        // The comment switch's request carries alarm_type 1.
        assertEquals(1, lastRequest("/iw_common/set_alarm").get("alarm_type").getAsInt());
        setting.findViewById(R.id.btnSystemAlarmOnOff).performClick();
        waitFor(() -> text(setting, R.id.btnSystemAlarmOnOff).equals("Off"));
        // Switching the system alarm off sends alarm_enable 0.
        assertEquals(0, lastRequest("/iw_common/set_alarm").get("alarm_enable").getAsInt());

        // The two changes went separately, and the second left the comment alarm's new value in
        // place.
        State.User user = ApiServer.state().user(1001);
        assertEquals(0, user.system_alarm);
        assertEquals(1, user.comment_alarm);
        assertEquals("On", text(setting, R.id.btnCommentAlarmOnOff));
    }

    @Test
    public void aFailedAlarmChangeTurnsBothSwitchesOff() {
        signIn(1001);
        SettingActivity setting = start(SettingActivity.class, new Intent());
        waitFor(() -> text(setting, R.id.btnCommentAlarmOnOff).equals("On"));
        // Blacklisting the user after the screen has loaded makes the next set_alarm call come
        // back refused.
        ApiServer.state().user(1001).blacklisted = true;

        setting.findViewById(R.id.btnCommentAlarmOnOff).performClick();
        // On failure both switches read Off, not their earlier values, while the server's
        // comment_alarm is still 1.
        waitFor(() -> text(setting, R.id.btnSystemAlarmOnOff).equals("Off"));
        assertEquals("Off", text(setting, R.id.btnCommentAlarmOnOff));
        assertEquals(setting.getString(R.string.setting_alarm_failed), toast());
        assertEquals(1, ApiServer.state().user(1001).comment_alarm);
    }

    @Test
    public void alarmSettingRegistersTheRefreshedPushToken() {
        signIn(1002);
        // Calling onNewToken on a built FCMIntentService delivers a refreshed token the way the
        // messaging service would.
        Robolectric.buildService(FCMIntentService.class).create().get().onNewToken("token-1002");
        SettingActivity setting = start(SettingActivity.class, new Intent());
        // The alarm-setting entry sends the stored token to fcm_register.
        setting.findViewById(R.id.textAlarmSetting).performClick();
        waitFor(() -> setting.getString(R.string.setting_alarm_completed).equals(toast()));

        assertEquals("token-1002", ApiServer.state().user(1002).fcm);
        assertEquals(1, lastRequest("/iw_common/fcm_register").get("fandom").getAsInt());
        // The default passed is true, so a key that was never written fails this check.
        assertFalse(app.getDataManager().getPrefBoolean("fcm_registration", true));
    }

    @Test
    public void theLockScreenSwitchesOffAndOnAndItsSourceCyclesThroughEveryMember() {
        // No signIn: the lock-screen controls work signed out and touch only preferences.
        SettingActivity setting = start(SettingActivity.class, new Intent());
        setting.findViewById(R.id.btnLockscreenOnOff).performClick();
        assertEquals("Off", text(setting, R.id.btnLockscreenOnOff));
        // Each check passes the opposite of the expected value as the default, so an unwritten key
        // fails.
        assertFalse(app.getDataManager().getPrefBoolean("lockscreen_3", true));
        setting.findViewById(R.id.btnLockscreenOnOff).performClick();
        assertEquals("On", text(setting, R.id.btnLockscreenOnOff));
        assertTrue(app.getDataManager().getPrefBoolean("lockscreen_3", false));

        // Labels in click order; after click i the stored lock_flag is (i + 1) % 6. The first
        // click shows Latest and stores 1, and the sixth shows Random and wraps to 0.
        String[] labels = {"Latest", "Scrapbook", "Stage", "Daily", "Drama", "Random"};
        for (int i = 0; i < labels.length; i++) {
            setting.findViewById(R.id.btnLockscreenFlag).performClick();
            assertEquals(labels[i], text(setting, R.id.btnLockscreenFlag));
            assertEquals((i + 1) % labels.length, app.getDataManager().getPrefInteger("lock_flag", -1));
        }
        // No get_alarm request shows the screen, opened signed out, never asked the server for
        // alarm state.
        assertNull(lastRequest("/iw_common/get_alarm"));
    }

    @Test
    public void storedLockChoicesShowOnOpenAndAFlagPastTheLastMemberShowsRandom() {
        // Written before the activity starts, so the screen must read both on creation.
        app.getDataManager().setPrefBoolean("lockscreen_3", false);
        app.getDataManager().setPrefInteger("lock_flag", 4);
        SettingActivity setting = start(SettingActivity.class, new Intent());
        assertEquals("Off", text(setting, R.id.btnLockscreenOnOff));
        assertEquals("Daily", text(setting, R.id.btnLockscreenFlag));

        // 6 is past the 0 to 5 range the cycle stores; it still shows Random, and the next click
        // stores 1, as a click from 0 does.
        app.getDataManager().setPrefInteger("lock_flag", 6);
        setting = start(SettingActivity.class, new Intent());
        assertEquals("Random", text(setting, R.id.btnLockscreenFlag));
        setting.findViewById(R.id.btnLockscreenFlag).performClick();
        assertEquals(1, app.getDataManager().getPrefInteger("lock_flag", -1));
    }

    @Test
    public void signedOutChangesAskForLoginAndSendNothing() {
        SettingActivity setting = start(SettingActivity.class, new Intent());
        // Each of the four gated entries, tapped signed out, must open PopupSelection under
        // request code 1005 instead of acting.
        for (int id : new int[]{R.id.textNickname, R.id.textProfile, R.id.btnSystemAlarmOnOff, R.id.textAlarmSetting}) {
            setting.findViewById(id).performClick();
            ShadowActivity.IntentForResult asked = shadowOf(setting).getNextStartedActivityForResult();
            assertEquals(PopupSelection.class.getName(), asked.intent.getComponent().getClassName());
            assertEquals(1005, asked.requestCode);
        }
        // Not one request reached the stub server during the loop.
        assertTrue(ApiServer.requests().isEmpty());
    }

    @Test
    public void theNicknameMustBeNewUniqueAndFourToTwentyLettersOrDigits() {
        signIn(1001);
        SettingActivity setting = start(SettingActivity.class, new Intent());
        setting.findViewById(R.id.textNickname).performClick();
        // The popup starts with the exact intent the settings screen launched, so its extras are
        // the real ones.
        PopupChangeNickname popup = start(PopupChangeNickname.class, shadowOf(setting).getNextStartedActivityForResult().intent);
        EditText field = popup.findViewById(R.id.editNickname);

        // A character that is neither letter nor digit is rejected as typed: the field is cleared
        // and the input-error toast shows.
        field.setText("Hana#1");
        assertEquals("", field.getText().toString());
        assertEquals(popup.getString(R.string.register_err_input), toast());
        // Three characters pass the character filter but fail the length check on submit, and
        // nothing is sent.
        field.setText("Han");
        popup.findViewById(R.id.btnPopupSecond).performClick();
        assertEquals(popup.getString(R.string.register_err_nickname_length), toast());
        assertNull(lastRequest("/iw_common/change_nickname"));

        field.setText("minho22");
        popup.findViewById(R.id.btnPopupSecond).performClick();
        // The server reports this name as a duplicate, and the field is cleared.
        waitFor(() -> popup.getString(R.string.register_err_nickname_duplicate).equals(toast()));
        assertEquals("", field.getText().toString());
        field.setText("HanaFan");
        popup.findViewById(R.id.btnPopupSecond).performClick();
        // Submitting the current nickname gives the not-changed toast; the popup stays open and
        // server and preference keep the name.
        waitFor(() -> popup.getString(R.string.setting_nickname_not_changed).equals(toast()));
        assertFalse(popup.isFinishing());
        assertEquals("HanaFan", ApiServer.state().user(1001).nickname);
        assertEquals("HanaFan", app.getDataManager().getPrefString("nickname", ""));
    }
}
