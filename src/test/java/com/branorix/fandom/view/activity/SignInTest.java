/*
 * Covers sign-in and registration end to end. A login-gated tap on the main screen leads through
 * PopupSelection to LoginActivity, the Google picker is answered with a crafted ID token, and the
 * app's check and register calls to the stub server decide whether RegisterActivity opens.
 * freshInstall clears the Firebase user by reflection before each test. open waits for, checks and
 * starts the next activity launched for a result, and giveBack is called from the innermost screen
 * outward. ownAccount moves a fixture account to the uid Firebase assigned, so the server finds an
 * existing account for that sign-in.
 */
package com.branorix.fandom.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.branorix.fandom.AppHarness;
import com.branorix.fandom.R;
import com.branorix.fandom.view.popup.PopupNotice;
import com.branorix.fandom.view.popup.PopupSelection;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.JsonObject;
import com.gun0912.tedpermission.TedPermissionActivity;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import stub.server.ApiServer;
import stub.server.State;

/** Signing in with Google from a login-gated tap, and registering a nickname. */
public class SignInTest extends AppHarness {

    @Before
    public void freshInstall() throws Exception {
        // The Firebase Auth stand-in keeps its user for the JVM; a fresh install has none.
        Field instance = FirebaseAuth.class.getDeclaredField("instance");
        // The field is private and static, so it is opened and set on no instance; with it null,
        // no test starts with a signed-in user.
        instance.setAccessible(true);
        instance.set(null, null);
        // Set before any screen starts, as the side menu tests also do.
        app.getDataManager().setPrefInteger("lockscreen_guide", 1);
    }

    /** A Google ID token of its own for each test: a JWT whose sub gives the Firebase uid. */
    private static String token(String sub, String picture) {
        // URL-safe base64 without padding, as JWT segments use; the header names RS256 but the
        // third segment is the literal "sig".
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        // The claims are sub and an email built from it, with picture left out when it is null.
        String claims = "{\"sub\":\"" + sub + "\",\"email\":\"" + sub + "@mail.example\""
                + (picture == null ? "" : ",\"picture\":\"" + picture + "\"") + "}";
        return b64.encodeToString("{\"alg\":\"RS256\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(claims.getBytes(StandardCharsets.UTF_8)) + ".sig";
    }

    /** Stands in for Google's account picker: an account with the token, or a cancel. */
    private static void answerGoogle(LoginActivity login, String token) throws Exception {
        ShadowActivity.IntentForResult picker = shadowOf(login).getNextStartedActivityForResult();
        // The login screen starts the picker under request code 9001.
        assertEquals(9001, picker.requestCode);
        Intent data = new Intent();
        // A null token answers as a cancel: RESULT_CANCELED with a status carrying 12501 and no
        // account.
        if (token == null) {
            data.putExtra("googleSignInStatus", new Status(12501));
            shadowOf(login).receiveResult(picker.intent, Activity.RESULT_CANCELED, data);
            return;
        }
        // Expiry is an hour from now, in seconds since the epoch, so the account is not expired.
        long expires = System.currentTimeMillis() / 1000 + 3600;
        // The token is the only field the tests vary; the other account fields are fixed.
        data.putExtra("googleSignInAccount", GoogleSignInAccount.zaa("{\"id\":\"1\",\"tokenId\":\"" + token
                + "\",\"email\":\"a@b.c\",\"expirationTime\":\"" + expires
                + "\",\"obfuscatedIdentifier\":\"o\",\"grantedScopes\":[\"email\"]}"));
        data.putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
        shadowOf(login).receiveResult(picker.intent, Activity.RESULT_OK, data);
    }

    /** The activity the caller started for a result, checked and shown. */
    private static <T extends Activity> T open(Activity caller, Class<T> type, int requestCode) {
        // peek leaves the intent queued, so the get that follows takes the same one.
        waitFor(() -> shadowOf(caller).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult next = shadowOf(caller).getNextStartedActivityForResult();
        // Class and request code are both checked before the same intent is used to start the
        // screen.
        assertEquals(type.getName(), next.intent.getComponent().getClassName());
        assertEquals(requestCode, next.requestCode);
        return start(type, next.intent);
    }


    /** A login-gated tap on the main screen, and "yes" to the login prompt. */
    private LoginActivity openLogin(MainActivity main) {
        main.findViewById(R.id.btnProfile).performClick();
        PopupSelection prompt = open(main, PopupSelection.class, 1005);
        // The first button answers yes; once its result is handed back, the main screen starts
        // LoginActivity under 1000.
        prompt.findViewById(R.id.btnPopupFirst).performClick();
        giveBack(main, prompt);
        return open(main, LoginActivity.class, 1000);
    }

    private MainActivity main() {
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
        startedActivities(main);
        return main;
    }

    /** Gives an account of the data file the uid Firebase signed in with, before the app's check goes out. */
    private static void ownAccount(String uid) {
        // The uid must name an existing fixture, and the call must come after Google sign-in,
        // since the current Firebase user is read here.
        State.User user = ApiServer.state().users.remove(uid);
        user.uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // The record is keyed again under its new uid, so a lookup by the Firebase uid finds it.
        ApiServer.state().users.put(user.uid, user);
    }

    /** Ticks the privacy box (the only one outside Korean), taps login and answers Google. */
    private static LoginActivity signInWithGoogle(LoginActivity login, String token) throws Exception {
        login.findViewById(R.id.btnPrivateAgreement).performClick();
        login.findViewById(R.id.btnLogin).performClick();
        answerGoogle(login, token);
        return login;
    }

    private LoginActivity loginScreen() {
        return start(LoginActivity.class, new Intent(app, LoginActivity.class));
    }

    @Test
    public void aNewUserSignsInRegistersAndThenOpensTheGatedScreen() throws Exception {
        MainActivity main = main();
        // A file: URL to a local image serves as the Google profile photo.
        String photo = "file:" + new File("stubs/server/img/profile1.png").getAbsolutePath();
        LoginActivity login = signInWithGoogle(openLogin(main), token("new-fan", photo));
        JsonObject check = awaitRequest("/iw_login_n/check");
        // The check sends the Firebase uid as unique_id, and google_token must start with that uid
        // and a dot.
        assertEquals(FirebaseAuth.getInstance().getCurrentUser().getUid(), check.get("unique_id").getAsString());
        assertTrue(check.get("google_token").getAsString().startsWith(check.get("unique_id").getAsString() + "."));

        // The Google photo is re-uploaded; its upload URL becomes the profile picture.
        RegisterActivity register = open(login, RegisterActivity.class, 1003);
        // The re-upload sends the photo as tmp_img; its progress dialog must close before the
        // nickname is typed.
        assertTrue(awaitRequest("/iw_common/tmp_upload").has("tmp_img"));
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        ((EditText) register.findViewById(R.id.editNickname)).setText("NewFan7");
        register.findViewById(R.id.btnRegisterComplete).performClick();
        JsonObject sent = awaitRequest("/iw_login_n/register");
        // The profile_url registered is the upload's URL, not the original file URL.
        assertTrue(sent.get("profile_url").getAsString().contains("/wallpaper/media_img/upload"));
        // The app_version sent is also kept in preferences.
        assertEquals(sent.get("app_version").getAsString(), app.getDataManager().getPrefString("app_version", null));
        // The user_id sent in the body finds the new server record.
        State.User user = ApiServer.state().user(sent.get("user_id").getAsLong());
        assertTrue(user.registered);
        assertEquals("NewFan7", user.nickname);

        // The completion notice opens under 1051 and shows the new nickname followed by the
        // message.
        PopupNotice done = open(register, PopupNotice.class, 1051);
        assertEquals("NewFan7" + app.getString(R.string.register_complete_message),
                ((TextView) done.findViewById(R.id.textNoticeMessage)).getText().toString());
        done.findViewById(R.id.btnNoticeConfirm).performClick();
        // Results go back innermost first: notice to register, register to login, login to main.
        giveBack(register, done);
        giveBack(login, register);
        giveBack(main, login);
        assertTrue(login.isFinishing());
        // After the chain, the stored profile_url matches the server record's.
        assertEquals(user.profile_url, app.getDataManager().getPrefString("profile_url", ""));

        // The same gated tap now opens ProfileActivity directly with the new user_id, with no
        // prompt.
        main.findViewById(R.id.btnProfile).performClick();
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(user.user_id, profile.getIntExtra("ProfileID", -1));
    }

    @Test
    public void aReturningUserIsLoggedInWithoutRegistering() throws Exception {
        MainActivity main = main();
        LoginActivity login = signInWithGoogle(openLogin(main), token("hana", null));
        // Called after Google answers, so the check finds an existing registered account.
        ownAccount("uid-hana");
        waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // The login screen finishes with RESULT_OK and "Registered" as LoginActivityResult, having
        // started no register screen.
        assertEquals("Registered", shadowOf(login).getResultIntent().getStringExtra("LoginActivityResult"));
        assertNull(shadowOf(login).getNextStartedActivityForResult());
        assertEquals("HanaFan", app.getDataManager().getPrefString("nickname", ""));
        giveBack(main, login);

        main.findViewById(R.id.btnProfile).performClick();
        // The profile opens for the fixture's user id, 1001.
        assertEquals(1001, shadowOf(main).getNextStartedActivity().getIntExtra("ProfileID", -1));
    }

    @Test
    @Config(qualifiers = "ko")
    public void koreanTermsNeedBothBoxesAndAgreeAllTogglesThem() {
        LoginActivity login = loginScreen();
        login.findViewById(R.id.btnServiceAgreementMore).performClick();
        // The terms notice opens under request code 0 and shows the full service text.
        PopupNotice terms = open(login, PopupNotice.class, 0);
        assertEquals(app.getString(R.string.agreement_service),
                ((TextView) terms.findViewById(R.id.textNoticeMessage)).getText().toString());

        // With only the service box ticked, login is refused with the agreement error.
        login.findViewById(R.id.btnServiceAgreement).performClick();
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals(app.getString(R.string.register_agreement_err), ShadowToast.getTextOfLatestToast());
        // Agree-all twice ticks and then unticks every box, so login is refused again: two toasts
        // in all and no picker.
        login.findViewById(R.id.btnAllAgreement).performClick();
        login.findViewById(R.id.btnAllAgreement).performClick();
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(shadowOf(login).peekNextStartedActivityForResult());

        // A third press ticks all, and login now starts the picker under 9001.
        login.findViewById(R.id.btnAllAgreement).performClick();
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals(9001, shadowOf(login).getNextStartedActivityForResult().requestCode);
    }

    /** Refuses the overlay permission if the screen asks for it; says whether it asked. */
    private static boolean refuseOverlay(Activity screen) {
        // getNextStartedActivity consumes the ask, so each call sees only a new one; null means
        // the screen stopped asking.
        Intent ask = shadowOf(screen).getNextStartedActivity();
        if (ask == null) {
            return false;
        }
        assertEquals(TedPermissionActivity.class.getName(), ask.getComponent().getClassName());
        TedPermissionActivity permission = start(TedPermissionActivity.class, ask);
        // The permission screen's own started intent is answered with RESULT_CANCELED and no data.
        shadowOf(permission).receiveResult(shadowOf(permission).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        return true;
    }

    @Test
    public void aRefusedPermissionIsAskedForOnceMoreThenLeft() {
        // Overlay drawing reads as not allowed for the whole test.
        ShadowSettings.setCanDrawOverlays(false);
        LoginActivity login = loginScreen();
        // Two asks, each refused, then no third.
        assertTrue(refuseOverlay(login));
        assertTrue(refuseOverlay(login));
        assertFalse(refuseOverlay(login));
    }

    @Test
    public void aBlacklistedAccountIsRefused() throws Exception {
        LoginActivity login = signInWithGoogle(loginScreen(), token("banned", null));
        // The fixture with this uid moves to the Firebase uid, so the check finds the blacklisted
        // account.
        ownAccount("uid-banned");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.login_err_blacklist), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivityForResult());
        // login_state stays false and no register screen is started.
        assertFalse(app.getDataManager().getPrefBoolean("login_state", false));
    }

    @Test
    public void aCancelledGoogleSignInStaysOnTheScreenToTryAgain() throws Exception {
        LoginActivity login = signInWithGoogle(loginScreen(), null);
        waitFor(() -> true);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(lastRequest("/iw_login_n/check"));
        assertFalse(login.isFinishing());
        // The privacy box is still ticked from the first try, so a tap on login alone starts the
        // picker again.
        login.findViewById(R.id.btnLogin).performClick();
        answerGoogle(login, token("second-try", null));
        // This time a check request goes out.
        awaitRequest("/iw_login_n/check");
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPicturePickedWhileTheStoredPhotoIsStillUploadingIsTheOneKept() throws Exception {
        signIn(1001);
        // A stored file: profile URL makes RegisterActivity upload it on start; hold keeps that
        // path's replies back until release.
        app.getDataManager().setPrefString("profile_url", "file:" + new File("stubs/server/img/profile1.png").getAbsolutePath());
        ApiServer.hold("/iw_common/tmp_upload");
        RegisterActivity register = start(RegisterActivity.class, new Intent(app, RegisterActivity.class));
        waitFor(() -> requestCount("/iw_common/tmp_upload") == 1);

        register.findViewById(R.id.btnSelectImage).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(register).getNextStartedActivityForResult();
        shadowOf(register).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("stubs/server/img/photo1.png"))));
        ShadowActivity.IntentForResult crop = shadowOf(register).getNextStartedActivityForResult();
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).create().get();
        shadowOf(register).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // The cropped pick starts a second tmp_upload while the first is still held.
        waitFor(() -> requestCount("/iw_common/tmp_upload") == 2);

        ApiServer.release("/iw_common/tmp_upload");
        // After release the screen must keep the second upload's URL, upload2.jpg, whichever reply
        // lands first.
        waitFor(() -> register.profile_url.endsWith("/upload2.jpg") && !ShadowDialog.getLatestDialog().isShowing());
        // Whichever reply came first, the other has come by now.
        Thread.sleep(500);
        // Checked again after the pause, so a late first reply that overwrote profile_url fails
        // here.
        waitFor(() -> register.profile_url.endsWith("/upload2.jpg"));
    }

    /**
     * Colour at the centre pixel of the shown bitmap, e.g. (50, 50) for a 100 by 100 image;
     * integer division rounds down for odd sizes.
     */
    private static int centre(BitmapDrawable shown) {
        return shown.getBitmap().getPixel(shown.getBitmap().getWidth() / 2, shown.getBitmap().getHeight() / 2);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void registrationChecksTheNicknameAndThePicture() throws Exception {
        RegisterActivity register = open(signInWithGoogle(loginScreen(), token("nick-tester", null)), RegisterActivity.class, 1003);
        EditText nickname = register.findViewById(R.id.editNickname);
        // "!" is filtered as typed: the field is emptied and the input-error toast shows.
        nickname.setText("ab!c");
        assertEquals("", nickname.getText().toString());
        assertEquals(app.getString(R.string.register_err_input), ShadowToast.getTextOfLatestToast());
        // Three characters fail the length check on submit.
        nickname.setText("abc");
        register.findViewById(R.id.btnRegisterComplete).performClick();
        assertEquals(app.getString(R.string.register_err_nickname_length), ShadowToast.getTextOfLatestToast());
        // A valid name still fails with no picture chosen, and none of the three submits sends a
        // register request.
        nickname.setText("HanaFan");
        register.findViewById(R.id.btnRegisterComplete).performClick();
        assertEquals(app.getString(R.string.register_err_profile), ShadowToast.getTextOfLatestToast());
        assertNull(lastRequest("/iw_login_n/register"));

        // The sample comes from the server's image host: the picture shown is the server's sample_girl.
        register.findViewById(R.id.btnSelectGirl).performClick();
        byte[] sample = ApiServer.state().files.get("sample_girl");
        // Pixel (16, 16) of the server's sample is the colour expected at the centre of the
        // picture shown.
        int girl = BitmapFactory.decodeByteArray(sample, 0, sample.length).getPixel(16, 16);
        ImageView picture = register.findViewById(R.id.imgProfile);
        waitFor(() -> picture.getDrawable() instanceof BitmapDrawable && centre((BitmapDrawable) picture.getDrawable()) == girl);
        register.findViewById(R.id.btnRegisterComplete).performClick();
        // The fixture user's nickname is a duplicate on the server.
        waitFor(() -> app.getString(R.string.register_err_nickname_duplicate).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("HanaFan", lastRequest("/iw_login_n/register").get("nickname").getAsString());
        // The registered URL is the server base from ApiServer.start() followed by
        // wallpaper/profile_img/sample_girl.
        assertEquals(ApiServer.start() + "wallpaper/profile_img/sample_girl", lastRequest("/iw_login_n/register").get("profile_url").getAsString());
        // After the refusal the user is not logged in and the register screen stays open.
        assertFalse(app.getDataManager().getPrefBoolean("login_state", false));
        assertFalse(register.isFinishing());
    }
}
