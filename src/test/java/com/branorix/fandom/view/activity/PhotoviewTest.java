/*
 * Drives the photo viewer and web view screens end to end against the stub API server. tapBlock
 * opens a post's media list the way its list hands it on, then taps one block; openPhoto follows
 * that tap into the viewer and waits for the picture to load. The tests then check the full-screen
 * image, saving it to the gallery, setting it as wallpaper, the login prompt for a signed-out
 * user, link blocks, and a download cut off midway by a local HTTP server.
 */
package com.branorix.fandom.view.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.branorix.fandom.AppHarness;
import com.branorix.fandom.R;
import com.branorix.fandom.manager.DataManager;
import com.branorix.fandom.model.Common.PostData;
import com.branorix.fandom.view.popup.PopupSelection;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

import stub.server.ApiServer;
import stub.server.State;

/** An image block full screen, saved and set as wallpaper; a link block in a web view. */
public class PhotoviewTest extends AppHarness {

    /**
     * The post screen opened by the latest tapBlock; the next screen is followed from it.
     */
    private PhotoActivity post;

    /** Opens the post as its list hands it on and taps its block. */
    private void tapBlock(int postId, int position) {
        // The post must already exist on the stub server, or p is null and the field copies below
        // throw.
        State.Post p = ApiServer.state().post(postId);
        PostData data = new PostData();
        data.post_id = p.post_id;
        data.user_id = p.user_id;
        // The activity is started with an empty intent, so DataManager.postData, a shared static,
        // is the only place this post id and user id are set.
        DataManager.postData = data;
        post = start(PhotoActivity.class, new Intent());
        RecyclerView list = post.findViewById(R.id.mediaList);
        // Waits until the adapter holds one row per server block, or the tapped position may not
        // exist yet.
        waitFor(() -> list.getAdapter().getItemCount() == p.media.size());
        list.measure(0, 0);
        // A RecyclerView creates no view holders until it is measured and laid out. The 4000 px
        // height lays out enough rows for findViewHolderForAdapterPosition to return a holder
        // rather than null.
        list.layout(0, 0, 480, 4000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private PhotoviewActivity openPhoto(int postId) {
        tapBlock(postId, 0);
        PhotoviewActivity view = follow(post, PhotoviewActivity.class);
        ImageView photo = view.findViewById(R.id.photoView);
        waitFor(() -> photo.getDrawable() != null);
        return view;
    }

    @Test
    public void anImageBlockOpensFullScreenAndAGifPlaysAsOne() {
        PhotoviewActivity view = openPhoto(7);
        // The server's block contents hold a "{server}" placeholder. The viewer must get the URL
        // with it replaced by the fandom.server.url system property.
        assertEquals(ApiServer.state().post(7).media.get(0).contents.replace("{server}", System.getProperty("fandom.server.url")),
                view.getIntent().getStringExtra("PhotoviewImage"));
        Drawable shown = ((ImageView) view.findViewById(R.id.photoView)).getDrawable();
        // Glide's cross-fade shows a TransitionDrawable whose layer 1 is the newly loaded
        // drawable, so the GIF check looks inside it.
        if (shown instanceof TransitionDrawable) {
            shown = ((TransitionDrawable) shown).getDrawable(1);
        }
        assertTrue(shown instanceof GifDrawable);
    }

    @Test
    public void saveStoresTheDownloadedPictureInTheGallery() throws IOException {
        signIn(1001);
        PhotoviewActivity view = openPhoto(1);
        view.findViewById(R.id.btnSave).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(view.getString(R.string.write_image_save_complete), ShadowToast.getTextOfLatestToast());
        // A single save increments the stored save_count from 0 to 1.
        assertEquals(1, app.getDataManager().getPrefInteger("save_count", 0));

        try (Cursor saved = view.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.DATA}, null, null, null)) {
            assertEquals(1, saved.getCount());
            saved.moveToFirst();
            // The display name must be eight digits, underscore, six digits, underscore, word
            // characters, then ".jpg"; the message shows the actual name if it does not match.
            assertTrue(saved.getString(0), saved.getString(0).matches("\\d{8}_\\d{6}_\\w+\\.jpg"));
            assertEquals("image/jpeg", saved.getString(1));
            // The file on disk, found through the DATA column, must hold the server's "photo1.png"
            // bytes unchanged, even though its MIME type is image/jpeg.
            assertArrayEquals(ApiServer.state().files.get("photo1.png"), Files.readAllBytes(Paths.get(saved.getString(2))));
        }
    }

    @Test
    public void theShownPictureBecomesTheWallpaper() {
        signIn(1001);
        PhotoviewActivity view = openPhoto(1);
        view.findViewById(R.id.btnBackground).performClick();
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(view)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        // The wallpaper bitmap is expected at the photo view's width, not at the source image's
        // width.
        assertEquals(view.findViewById(R.id.photoView).getWidth(), wallpaper.getWidth());
        assertEquals(view.getString(R.string.profile_set_bg), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLinkBlockOpensItsPageInTheWebView() {
        // Block 1 of post 5 is a link, so the tap should open the web view rather than the photo
        // viewer.
        tapBlock(5, 1);
        WebviewActivity web = follow(post, WebviewActivity.class);
        assertEquals("https://news.example/iu", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void saveAndWallpaperAskALoggedOutUserToLogIn() {
        PhotoviewActivity view = openPhoto(1);
        Intent popup = null;
        // Each button in turn must open a PopupSelection for result. popup keeps the last one so
        // its result can be fed back below.
        for (int button : new int[] {R.id.btnSave, R.id.btnBackground}) {
            view.findViewById(button).performClick();
            popup = shadowOf(view).getNextStartedActivityForResult().intent;
            assertEquals(PopupSelection.class.getName(), popup.getComponent().getClassName());
            assertEquals(view.getString(R.string.popup_login), popup.getStringExtra("PopupTitle"));
        }
        // Neither button may act while signed out: no save count, no wallpaper and no toast.
        assertEquals(0, app.getDataManager().getPrefInteger("save_count", 0));
        assertNull(shadowOf(WallpaperManager.getInstance(view)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        assertNull(ShadowToast.getLatestToast());

        // Answering the prompt with PopupSelectResult true is what sends the user on to the login
        // screen.
        shadowOf(view).receiveResult(popup, Activity.RESULT_OK, new Intent().putExtra("PopupSelectResult", true));
        assertEquals(LoginActivity.class.getName(), shadowOf(view).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSaveCutOffMidwayIsReportedAndLeavesNothingInTheGallery() throws IOException {
        signIn(1001);
        byte[] picture = ApiServer.state().files.get("photo1.png");
        // Port 0 lets the system choose a free port, which is read back through getAddress when
        // building the URL.
        HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        site.createContext("/", exchange -> {
            // Half the picture, then the connection drops.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(picture, 0, picture.length / 2);
            exchange.getResponseBody().flush();
            // Throwing from the handler ends the exchange after half the bytes, so the client sees
            // a broken stream rather than an error status.
            throw new IOException("connection lost");
        });
        site.start();
        try {
            // The viewer is started directly with the image URL extra, bypassing the post list, so
            // it downloads from the local server.
            PhotoviewActivity view = start(PhotoviewActivity.class, new Intent().putExtra(PhotoviewActivity.PHOTOVIEW_IMAGE_URL,
                    "http://127.0.0.1:" + site.getAddress().getPort() + "/photo1.jpg"));
            view.findViewById(R.id.btnSave).performClick();
            waitFor(() -> ShadowToast.getLatestToast() != null);
            assertEquals(view.getString(R.string.write_image_save_failed), ShadowToast.getTextOfLatestToast());
            // The gallery must stay empty; a half-written file must not be left registered.
            try (Cursor saved = view.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
                assertEquals(0, saved.getCount());
            }
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            site.stop(0);
        }
    }
}
