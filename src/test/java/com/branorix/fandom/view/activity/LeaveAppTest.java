/*
 * Drives the Back key on the main screen and checks which popup opens and what its answer does.
 * back seeds the review counter, starts the main screen and presses Back, then returns the popup
 * intent. answer starts that popup, clicks a button and hands the result to the main screen, so
 * answer must follow back and reads the main field that back sets. The cases are the review prompt
 * on the fifth and tenth press, the exit house ad on the first and second, an ad with an empty
 * name, and a counter already at 40.
 */
package com.branorix.fandom.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.branorix.fandom.AppHarness;
import com.branorix.fandom.R;
import com.branorix.fandom.view.popup.PopupExitAd;
import com.branorix.fandom.view.popup.PopupSelection;

import org.junit.Test;

import stub.server.ApiServer;

/** Back on the main screen asks for a review now and then, else shows the exit house ad. */
public class LeaveAppTest extends AppHarness {

    /**
     * Set by each back call and used by answer and the tests, so a result always goes to the main
     * screen that back started last.
     */
    private MainActivity main;

    /** Presses Back on the main screen after the given number of earlier presses; returns the popup it opens. */
    private Intent back(int earlier) {
        // The stored count stands for earlier presses: back(4) seeds 4, and the test expects the
        // review popup on this press, the fifth.
        app.getDataManager().setPrefInteger("review_count", earlier);
        app.getDataManager().setPrefInteger("lockscreen_guide", 1);
        main = start(MainActivity.class, new Intent(app, MainActivity.class));
        // Takes what the main screen started while opening out of the way, so the started activity
        // read below is the one Back opens.
        startedActivities(main);
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        return shadowOf(main).getNextStartedActivity();
    }

    /** Builds the popup, taps the view, and hands its result to the main screen. */
    private Activity answer(Intent popupIntent, Class<? extends Activity> type, int button) {
        // The popup is built from the intent the main screen sent, so it reads the extras that
        // screen put in.
        Activity popup = start(type, popupIntent);
        // The exit ad fills its title only once its ad has loaded, so the wait ends when the title
        // shows or when the popup has already closed itself, as it does for an ad without a name.
        if (type == PopupExitAd.class) {
            TextView name = popup.findViewById(R.id.textAdTitle);
            waitFor(() -> popup.isFinishing() || name.length() > 0);
        }
        // A button of 0 clicks nothing, and the assertion then only checks that the popup closed
        // on its own.
        if (button != 0) {
            popup.findViewById(button).performClick();
        }
        assertTrue(popup.isFinishing());
        // Robolectric does not route the result back by itself, so it is handed to main, with the
        // popup intent as the request it answers.
        shadowOf(main).receiveResult(popupIntent, shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());
        return popup;
    }

    @Test
    public void theFifthBackAsksForAReviewWhichOpensTheStoreAndExits() {
        // Four earlier presses make this the fifth, which brings up the review choice instead of
        // the ad.
        Intent popup = back(4);
        assertEquals(PopupSelection.class.getName(), popup.getComponent().getClassName());
        assertEquals(main.getString(R.string.popup_review_title), popup.getStringExtra("PopupTitle"));
        // The first button accepts: main opens the store page, finishes, and review_count goes
        // from 4 to 20.
        answer(popup, PopupSelection.class, R.id.btnPopupFirst);
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(main.getString(R.string.app_url), store.getDataString());
        assertTrue(main.isFinishing());
        assertEquals(20, app.getDataManager().getPrefInteger("review_count", 0));

        // Nine earlier presses also bring up the review choice, and its second button finishes
        // main without starting anything.
        answer(back(9), PopupSelection.class, R.id.btnPopupSecond);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(main.isFinishing());
    }

    @Test
    public void otherwiseTheExitHouseAdShowsAndItsTapOpensTheAdAndExits() {
        Intent popup = back(0);
        assertEquals(PopupExitAd.class.getName(), popup.getComponent().getClassName());
        // The first button on the ad closes only the popup and leaves main open, unlike the ad tap
        // below.
        Activity ad = answer(popup, PopupExitAd.class, R.id.btnPopupFirst);
        assertEquals(main.getString(R.string.app_package), lastRequest("/h2m_nonreward/get_self_house_ad").get("app_package").getAsString());
        assertEquals("Fan Quiz", ((TextView) ad.findViewById(R.id.textAdTitle)).getText().toString());
        assertEquals("Test what you know about IU", ((TextView) ad.findViewById(R.id.textAdDescription)).getText().toString());
        assertFalse(main.isFinishing());

        // Tapping the ad body opens its link through the application context, leaves 6 stored
        // under the ad's name, and finishes main.
        answer(back(1), PopupExitAd.class, R.id.layoutAdClicker);
        assertEquals("https://quiz.example/", shadowOf(app).getNextStartedActivity().getDataString());
        assertEquals(6, app.getDataManager().getPrefInteger("Fan Quiz", 0));
        assertTrue(main.isFinishing());
    }

    @Test
    public void anAdWithoutANameExitsAtOnce() {
        // With an empty house name the popup closes by itself, so answer clicks nothing and main
        // still finishes.
        ApiServer.state().house_ads.get(0).house_name = "";
        answer(back(0), PopupExitAd.class, 0);
        assertTrue(main.isFinishing());
    }

    @Test
    public void theReviewCountStopsAt40AndThenOnlyTheAdShows() {
        // With 40 earlier presses the ad shows, and the stored count stays at 40.
        assertEquals(PopupExitAd.class.getName(), back(40).getComponent().getClassName());
        assertEquals(40, app.getDataManager().getPrefInteger("review_count", 0));
    }
}
