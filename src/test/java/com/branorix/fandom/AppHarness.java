package com.branorix.fandom;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.branorix.fandom.manager.DataManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import stub.server.ApiServer;
import stub.server.State;

/**
 * What the tests share: the stub API server with its data file's state, the app's preferences,
 * a signed-in user, and running the main looper while the app's requests are answered.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    protected MApp app;

    @Before
    public void setUpHarness() {
        // Reset follows start, so each test begins from the data file's state, not from what
        // earlier tests wrote.
        ApiServer.start();
        ApiServer.reset();
        app = (MApp) RuntimeEnvironment.getApplication();
        // The singletons outlive one test's application; point them at this one.
        DataManager.getInstance().setContext(app);
        // Clears a post left by an earlier test, so it cannot reach this test's screens.
        DataManager.postData = null;
        // The permissions the main screen asks for, as a user who granted them once.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).grantPermissions(android.Manifest.permission.SET_WALLPAPER);
    }

    /** Runs the main looper until the condition holds; the server answers on other threads. */
    public static void waitFor(BooleanSupplier condition) {
        // Gives up after 15 s. Each pass idles the main looper so that callbacks posted there by
        // answered requests run.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                // The short sleep gives the server threads time to answer between idles.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Signs in a user of the server's data the way LoginActivity stores a returning user. */
    protected State.User signIn(long userId) {
        // Writes the same pref keys the app reads; WriteActivity, for one, builds its session key
        // from user_id and access_key.
        State.User user = ApiServer.state().user(userId);
        app.getDataManager().setPrefLong("user_id", user.user_id);
        app.getDataManager().setPrefString("access_key", user.access_key);
        app.getDataManager().setPrefString("nickname", user.nickname);
        app.getDataManager().setPrefString("profile_url", user.profile_url);
        app.getDataManager().setPrefBoolean("login_state", true);
        return user;
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup drives the activity through create, start, postCreate, resume and visible.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A web page on loopback with the given title and description, for link previews; the caller stops it. */
    protected static HttpServer page(String title, String description) throws IOException {
        return page(title, description, new CountDownLatch(0));
    }

    /** The same page, answering only once the gate is open. */
    protected static HttpServer page(String title, String description, CountDownLatch gate) throws IOException {
        // Port 0 lets the system pick a free port, which the caller reads back from the server.
        HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        site.createContext("/", exchange -> {
            try {
                // Blocks until the gate opens, which lets a test hold the page mid-request. A
                // latch of count zero never blocks.
                gate.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            byte[] page = ("<title>" + title + "</title><meta name=\"description\" content=\"" + description + "\">").getBytes(StandardCharsets.UTF_8);
            // The length is sent up front, so the non-empty body is not chunked.
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        site.start();
        return site;
    }

    /** The body of the last request the app sent to the path, or null when none was sent. */
    protected static JsonObject lastRequest(String path) {
        List<ApiServer.Logged> log = ApiServer.requests();
        // Searches from the end, so the newest matching request wins.
        for (int i = log.size() - 1; i >= 0; i--) {
            if (log.get(i).path.equals(path)) {
                return JsonParser.parseString(log.get(i).body).getAsJsonObject();
            }
        }
        return null;
    }

    protected static int requestCount(String path) {
        int count = 0;
        for (ApiServer.Logged logged : ApiServer.requests()) {
            if (logged.path.equals(path)) {
                count++;
            }
        }
        return count;
    }

    /** Waits for the app's request to the path and returns its body. */
    protected static JsonObject awaitRequest(String path) {
        waitFor(() -> lastRequest(path) != null);
        // Reads again because waitFor returns nothing.
        return lastRequest(path);
    }

    /** The class names of the activities started and not yet taken, the latest first. */
    protected static List<String> startedActivities(Activity from) {
        List<String> names = new ArrayList<>();
        // Each call takes one intent off the queue, so this drains it and a later call sees only
        // newer starts.
        for (Intent next; (next = shadowOf(from).getNextStartedActivity()) != null; ) {
            names.add(next.getComponent().getClassName());
        }
        return names;
    }

    /** Hands the finished activity's result back to the one that started it, as the system does. */
    protected static void giveBack(Activity caller, Activity finished) {
        // Only a finishing activity has a result to hand back.
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** The activity the given one started last, created and shown as the system would. */
    protected static <T extends Activity> T follow(Activity from, Class<T> type) {
        // Takes the next started intent off the queue. If an unexpected start is queued first, the
        // check fails.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + next);
        }
        return start(type, next);
    }
}
