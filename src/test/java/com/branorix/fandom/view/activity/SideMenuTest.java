/*
 * Opens the side menu from MainActivity and follows each entry to the intent or screen it starts,
 * checking extras against string resources and the fixture user's nickname. openMenu starts the
 * main screen, taps its menu button and keeps the menu's request intent in a field, so the
 * settings test can hand the menu's result back to MainActivity. The share and mail entries go
 * through a chooser, which chosen unwraps to the inner intent. The last test goes from the menu
 * into settings and through a nickname change, then starts the menu again to see the header
 * updated.
 */
package com.branorix.fandom.view.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.branorix.fandom.AppHarness;
import com.branorix.fandom.BuildConfig;
import com.branorix.fandom.R;
import com.branorix.fandom.view.popup.PopupChangeNickname;
import com.branorix.fandom.view.popup.PopupNotice;
import com.branorix.fandom.view.popup.PopupSideMenu;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stub.server.ApiServer;

/** The side menu from the main screen's menu button, and the nickname change through its settings entry. */
public class SideMenuTest extends AppHarness {

    /**
     * The main screen openMenu started, kept so a test can deliver the menu's result to it.
     */
    private MainActivity main;
    /**
     * The menu's request intent; receiveResult matches the result to the request through this
     * intent.
     */
    private Intent menuIntent;

    private PopupSideMenu openMenu() {
        app.getDataManager().setPrefInteger("lockscreen_guide", 1);
        main = start(MainActivity.class, new Intent());
        startedActivities(main);
        main.findViewById(R.id.btnMenu).performClick();
        ShadowActivity.IntentForResult menu = shadowOf(main).getNextStartedActivityForResult();
        // The menu must be started for a result under request code 1017.
        assertEquals(1017, menu.requestCode);
        menuIntent = menu.intent;
        return start(PopupSideMenu.class, menuIntent);
    }

    /** The inner intent of the chooser the menu started last. */
    private static Intent chosen(Activity from) {
        Intent chooser = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent as EXTRA_INTENT; the action check fails early if the
        // entry started something else.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void inviteSharesTheNicknameWithTheRecommendTextAndLink() {
        signIn(1001);
        PopupSideMenu menu = openMenu();
        // The header shows the signed-in user's nickname, which also opens the shared text.
        assertEquals("HanaFan", ((TextView) menu.findViewById(R.id.textNickname)).getText().toString());

        menu.findViewById(R.id.textFriend).performClick();
        Intent share = chosen(menu);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // The shared text is the nickname, recommend_text and recommend_url joined with no
        // separators.
        assertEquals("HanaFan" + menu.getString(R.string.recommend_text) + menu.getString(R.string.recommend_url),
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void termsShowOnlyInKoreanAndBothTextsOpenInALongNotice() {
        PopupSideMenu menu = openMenu();
        // Signed out the header reads GUEST, and in the default locale the service terms entry is
        // hidden.
        assertEquals("GUEST", ((TextView) menu.findViewById(R.id.textNickname)).getText().toString());
        assertEquals(View.GONE, menu.findViewById(R.id.textServiceAgreement).getVisibility());
        menu.findViewById(R.id.textPrivateAgreement).performClick();
        Intent notice = shadowOf(menu).getNextStartedActivity();
        assertEquals(PopupNotice.class.getName(), notice.getComponent().getClassName());
        assertEquals(menu.getString(R.string.register_agreement_private), notice.getStringExtra("PopupTitle"));
        assertEquals(menu.getString(R.string.agreement_private), notice.getStringExtra("PopupMessage"));
        // The privacy notice is started with PopupSize set to true.
        assertTrue(notice.getBooleanExtra("PopupSize", false));

        // New qualifiers apply to activities created afterwards, so a fresh menu is started to see
        // the service entry appear.
        RuntimeEnvironment.setQualifiers("ko");
        menu = start(PopupSideMenu.class, new Intent());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.textServiceAgreement).getVisibility());
        menu.findViewById(R.id.textServiceAgreement).performClick();
        notice = shadowOf(menu).getNextStartedActivity();
        assertEquals(menu.getString(R.string.register_agreement_service), notice.getStringExtra("PopupTitle"));
        assertEquals(menu.getString(R.string.agreement_service), notice.getStringExtra("PopupMessage"));
    }

    @Test
    public void contactWritesAMailToSupportWithTheAppAndDeviceInfo() {
        signIn(1002);
        PopupSideMenu menu = openMenu();
        menu.findViewById(R.id.textQnA).performClick();
        Intent mail = chosen(menu);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"support@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The subject is an opening bracket, the app name, a space and the QnA label.
        assertEquals("[" + menu.getString(R.string.app_name) + " " + menu.getString(R.string.setting_qna),
                mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // Each body line is a label, " : ", a value and a newline.
        assertTrue(body, body.contains(menu.getString(R.string.setting_qna_nickname) + " : Minho22\n"));
        assertTrue(body, body.contains(menu.getString(R.string.setting_qna_app_version) + " : " + BuildConfig.VERSION_NAME + "\n"));
        // Device model and OS release are matched by value alone, since their labels aren't
        // checked.
        assertTrue(body, body.contains(" : " + Build.MODEL + "\n"));
        assertTrue(body, body.contains(" : " + Build.VERSION.RELEASE + "\n"));
    }

    @Test
    public void settingsFromTheMenuChangeTheNicknameOnTheServerAndInTheHeader() {
        signIn(1001);
        PopupSideMenu menu = openMenu();
        menu.findViewById(R.id.textSetting).performClick();
        // Idling the main looper for a second lets the menu's close run before isFinishing is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(menu.isFinishing());
        // The menu's result is handed to the main screen by hand, and follow then takes the
        // SettingActivity the main screen starts from it.
        shadowOf(main).receiveResult(menuIntent, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
        SettingActivity setting = follow(main, SettingActivity.class);

        setting.findViewById(R.id.textNickname).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(setting).getNextStartedActivityForResult();
        // Signed in, the nickname entry opens the change popup under 1015, not the login prompt's
        // 1005.
        assertEquals(1015, asked.requestCode);
        PopupChangeNickname popup = start(PopupChangeNickname.class, asked.intent);
        ((EditText) popup.findViewById(R.id.editNickname)).setText("Hana2024");
        popup.findViewById(R.id.btnPopupSecond).performClick();
        // The popup finishes on success, so polling isFinishing waits for the server's reply.
        waitFor(popup::isFinishing);

        assertEquals("Hana2024", awaitRequest("/iw_common/change_nickname").get("new_nickname").getAsString());
        assertEquals(popup.getString(R.string.setting_nickname_complete), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(popup).getResultCode());
        assertEquals("Hana2024", ApiServer.state().user(1001).nickname);
        // A fresh menu reads the nickname again and must show the new one.
        menu = start(PopupSideMenu.class, new Intent());
        assertEquals("Hana2024", ((TextView) menu.findViewById(R.id.textNickname)).getText().toString());
    }
}
