/*
 * Drives the app's post-writing screens end to end under Robolectric against ApiServer. Each test
 * signs in, opens a writer from the main screen's add button, and fills it through the same clicks
 * and activity results a user would cause. It then saves and checks the request body the server
 * received and the state it stored. Screens opened for a result are taken one at a time from the
 * caller's queue of started activities, built by hand, and their results handed back, so each one
 * must be consumed in the order the code starts it. Helpers lay the editor list out by hand so
 * block rows exist to be clicked, and waitFor calls hold until uploads, saves and link previews
 * have been handled.
 */
package com.branorix.fandom.view.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.branorix.fandom.AppHarness;
import com.branorix.fandom.R;
import com.branorix.fandom.container.list.EditorPhotoAdapter;
import com.branorix.fandom.manager.DataManager;
import com.branorix.fandom.model.Common.MediaData;
import com.branorix.fandom.model.Common.PostData;
import com.branorix.fandom.view.popup.PopupMenu;
import com.branorix.fandom.view.popup.PopupNotice;
import com.branorix.fandom.view.popup.PopupSelection;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.leocardz.link.preview.library.TextCrawler;
import com.sun.net.httpserver.HttpServer;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import stub.server.ApiServer;
import stub.server.State;

/** Photo, GIF and community posts written from the main screen, a post edited, the text and link editors. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WriteTest extends AppHarness {
    /**
     * Set by writer() and by tests that start the main screen themselves; listed() and the edit
     * test hand finished screens back to it, so it must be set before either is called.
     */
    private MainActivity main;

    /** Signed in, the main screen on the given board (and community sub-tab), then its add button. */
    private <T extends Activity> T writer(Class<T> type, int... tabs) {
        signIn(1001);
        main = start(MainActivity.class, new Intent());
        for (int tab : tabs) {
            // Each id is clicked in turn, so a board tab must come before its sub-tab, as
            // R.id.layoutCommunity before R.id.layoutCommunityMenu2.
            main.findViewById(tab).performClick();
        }
        main.findViewById(R.id.btnAdd).performClick();
        // open() takes the first screen the main screen started for a result, so the writer must
        // be the first one queued after the add click; the loop below then empties the rest, so
        // later reads of the main screen's queue start clean.
        T writer = open(main, type);
        // The main screen's own guide popups are not the writer's.
        while (shadowOf(main).getNextStartedActivityForResult() != null) {
        }
        return writer;
    }

    /** The screen the caller opened for a result, created, shown and focused as the system would. */
    private static <T extends Activity> T open(Activity caller, Class<T> type) {
        // Takes the next queued start, so screens must be consumed in the order they were started;
        // with nothing queued, next is null and the line below throws.
        ShadowActivity.IntentForResult next = shadowOf(caller).getNextStartedActivityForResult();
        // Compared by class name, so a screen of the wrong type fails here rather than as a cast
        // error later.
        assertEquals(type.getName(), next.intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume and makes it visible, which
        // lets findViewById and clicks work on it directly.
        return Robolectric.buildActivity(type, next.intent).setup().windowFocusChanged(true).get();
    }

    /** Answers the popup the screen opened with its first (yes) or second (no) button. */
    private static void answer(Activity screen, boolean yes) {
        PopupSelection popup = open(screen, PopupSelection.class);
        // giveBack is given both screens after the click, so the asking screen can see the popup's
        // outcome.
        popup.findViewById(yes ? R.id.btnPopupFirst : R.id.btnPopupSecond).performClick();
        giveBack(screen, popup);
    }

    /**
     * Forces the block list visible and lays it out at 480 by 4000 pixels so its rows get view
     * holders; findViewHolderForAdapterPosition returns null for a row that was not laid out. It
     * is called again after each change so that rows added or moved since the last call exist.
     */
    private static RecyclerView editor(Activity writer) {
        RecyclerView list = writer.findViewById(R.id.editList);
        list.setVisibility(View.VISIBLE);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    /**
     * Counts blocks through the adapter after a fresh layout; the tests compare this count with
     * the value taken before a step.
     */
    private static int count(Activity writer) {
        return editor(writer).getAdapter().getItemCount();
    }

    /**
     * Throws NullPointerException if the position has no laid-out row, for example when it is past
     * the end of the list.
     */
    private static View block(Activity writer, int position) {
        return editor(writer).findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Null when no toast has been shown since the last ShadowToast.reset(); the waits in addPhoto
     * and save test for this.
     */
    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Resets the toast record first, so toast() afterwards reflects only what this click caused,
     * and an older message cannot satisfy an assertion or end a wait early.
     */
    private static void tap(Activity screen, int id) {
        ShadowToast.reset();
        screen.findViewById(id).performClick();
    }

    /**
     * Writes a solid cyan JPEG of the given size at quality 90 into the app's cache directory;
     * reusing a name overwrites the earlier file.
     */
    private File picture(String name, int width, int height) throws IOException {
        File file = new File(app.getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.CYAN);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** The photo button, the gallery's pick, then the cropper's result; waits for the upload to be listed. */
    private static void addPhoto(Activity writer, File picture) {
        // Counted before the tap so the wait below can tell when the upload's block has been
        // added.
        int before = count(writer);
        tap(writer, R.id.btnWriteImage);
        ShadowActivity.IntentForResult pick = shadowOf(writer).getNextStartedActivityForResult();
        // The gallery must be started with request code 1063; if the screen used another code,
        // this check fails.
        assertEquals(1063, pick.requestCode);
        // The gallery's answer carries the picture as a file URI in the result data, after which
        // the writer has queued the cropper read on the next line.
        shadowOf(writer).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ShadowActivity.IntentForResult crop = shadowOf(writer).getNextStartedActivityForResult();
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).create().get();
        giveBack(writer, cropper);
        // Ends on either outcome: one more block once the upload succeeds, or any toast when it
        // fails, as the expired-session case expects; tap() above cleared older toasts.
        waitFor(() -> count(writer) == before + 1 || toast() != null);
    }

    /** The GIF button and the gallery's pick of the server's animation; GIFs go up as they are. */
    private void addGif(Activity writer) throws IOException {
        tap(writer, R.id.btnWriteGif);
        ShadowActivity.IntentForResult pick = shadowOf(writer).getNextStartedActivityForResult();
        // The GIF picker uses request code 1021 and limits its type to image/gif.
        assertEquals(1021, pick.requestCode);
        assertEquals("image/gif", pick.intent.getType());
        File gif = new File(app.getCacheDir(), "pick.gif");
        // Files.copy refuses an existing target, so this helper can only run while pick.gif is
        // absent; a second call would throw FileAlreadyExistsException.
        Files.copy(Path.of("stubs/server/img/anim.gif"), gif.toPath());
        // Counted after the tap and the copy, just before the result that starts the upload.
        int before = count(writer);
        shadowOf(writer).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gif)));
        // Unlike addPhoto, no toast ends this wait, so it only ends once the GIF's block is
        // listed.
        waitFor(() -> count(writer) == before + 1);
    }

    /** A text block written in the text editor with the options chosen by its buttons. */
    private static void addText(Activity writer, String text, int... buttons) {
        int before = count(writer);
        tap(writer, R.id.btnWriteText);
        EditorTextActivity editorText = open(writer, EditorTextActivity.class);
        ((EditText) editorText.findViewById(R.id.editText)).setText(text);
        // Option buttons are clicked in the order passed, after the text has been set.
        for (int button : buttons) {
            editorText.findViewById(button).performClick();
        }
        editorText.findViewById(R.id.btnConfirm).performClick();
        giveBack(writer, editorText);
        // Exactly one block must be added per confirmed text, checked right after giveBack.
        assertEquals(before + 1, count(writer));
    }

    /** Saves with the confirmation answered yes, and waits for the server's answer to be handled. */
    private static JsonObject save(Activity writer, String path) {
        // The request count is read first so the wait cannot end on an earlier save to the same
        // path.
        int before = requestCount(path);
        tap(writer, R.id.btnSave);
        // Save opens a yes/no confirmation; answering yes lets the request go out.
        answer(writer, true);
        // A new request alone is not enough: the reply must also be handled, which shows as the
        // screen finishing, a toast, or another screen queued, such as the error notice in
        // anEditTheServerRefusesShowsTheSaveError.
        waitFor(() -> requestCount(path) > before && (writer.isFinishing() || toast() != null
                || shadowOf(writer).peekNextStartedActivityForResult() != null));
        // Returns the body of the latest request to the path, which is the one this save made.
        return lastRequest(path);
    }

    private static JsonArray blocks(JsonObject request) {
        // media_data arrives as a string that holds a JSON array, so it is parsed a second time;
        // each element is one block with fields such as type, contents, options and order.
        return JsonParser.parseString(request.get("media_data").getAsString()).getAsJsonArray();
    }

    /** The writer closed with RESULT_OK and the main screen's list shows the new post first. */
    private void listed(Activity writer, RecyclerView list) {
        assertEquals(Activity.RESULT_OK, shadowOf(writer).getResultCode());
        // The post the server stored last is taken as the one just written.
        int newest = ApiServer.state().posts.get(ApiServer.state().posts.size() - 1).post_id;
        giveBack(main, writer);
        // The main list refreshes after the hand-back, so the wait needs both a non-empty list and
        // the newest post's id at position 0, where the item id is the post id.
        waitFor(() -> list.getAdapter().getItemCount() > 0 && list.getAdapter().getItemId(0) == newest);
    }

    /** A link block for the given loopback page. */
    private static MediaData link(HttpServer site) {
        MediaData link = new MediaData();
        // Type 2 marks a link block here, against type 1 for the photo block in the first test;
        // contents is the root address on the loopback port the page server bound.
        link.type = 2;
        link.contents = "http://127.0.0.1:" + site.getAddress().getPort() + "/";
        return link;
    }

    /** No link preview is being fetched any more: each one has posted its answer to the main looper. */
    private static boolean previewsFetched() {
        // Scans every thread's stack for a frame whose class name starts with TextCrawler's, which
        // also matches its nested classes, so it turns true once no thread is running crawler
        // code.
        return Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .noneMatch(frame -> frame.getClassName().startsWith(TextCrawler.class.getName()));
    }

    @Test
    public void aPhotoPostIsCroppedResizedUploadedAndListedUnderTheChosenMember() throws IOException {
        WritePhotoActivity writer = writer(WritePhotoActivity.class);
        RecyclerView tags = writer.findViewById(R.id.listTag);
        // measure(0, 0) passes UNSPECIFIED specs; the 2000-pixel-wide layout then makes the tag
        // rows exist, and the row at position 1 picks the tag the request later carries as IU
        // Stage.
        tags.measure(0, 0);
        tags.layout(0, 0, 2000, 100);
        tags.findViewHolderForAdapterPosition(1).itemView.performClick();

        // A 1600 by 3200 picture goes through crop and upload; the server stores it as
        // upload1.jpg, which decodes below at 1024 pixels wide, so the photo is scaled down on the
        // way.
        addPhoto(writer, picture("wide.jpg", 1600, 3200));
        // The URL the block must carry: the server's base URL from the fandom.server.url property
        // plus the stored file's path.
        String url = System.getProperty("fandom.server.url") + "wallpaper/media_img/upload1.jpg";
        byte[] stored = ApiServer.state().files.get("upload1.jpg");
        Bitmap uploaded = BitmapFactory.decodeByteArray(stored, 0, stored.length);
        assertEquals(1024, uploaded.getWidth());
        View guide = writer.findViewById(R.id.textGuide);
        // The guide text is hidden once a photo is listed.
        assertEquals(View.GONE, guide.getVisibility());

        JsonObject sent = save(writer, "/iw_posting/add_post");
        // The photo board sends menu 0, against 2 for GIFs and 1 for the community board in the
        // tests below.
        assertEquals(0, sent.get("menu").getAsInt());
        assertEquals("IU Stage", sent.get("post_tag").getAsString());
        // The title is built from the chosen tag followed by the write_photo_title string.
        assertEquals("IU Stage" + writer.getString(R.string.write_photo_title), sent.get("title").getAsString());
        JsonObject photo = blocks(sent).get(0).getAsJsonObject();
        assertEquals(1, photo.get("type").getAsInt());
        assertEquals(url, photo.get("contents").getAsString());
        assertEquals(writer.getString(R.string.save_complete_message), toast());
        listed(writer, main.findViewById(R.id.listPhoto));
    }

    @Test
    public void aGifPostUploadsTheAnimationAsItIs() throws IOException {
        // The GIF writer is reached through the layoutGif board tab.
        WriteGifActivity writer = writer(WriteGifActivity.class, R.id.layoutGif);
        addGif(writer);
        // Byte-for-byte equality shows the animation was neither cropped nor recompressed.
        assertArrayEquals(Files.readAllBytes(Path.of("stubs/server/img/anim.gif")), ApiServer.state().files.get("upload1.gif"));

        JsonObject sent = save(writer, "/iw_posting/add_post");
        assertEquals(2, sent.get("menu").getAsInt());
        assertTrue(blocks(sent).get(0).getAsJsonObject().get("contents").getAsString().endsWith(".gif"));
        listed(writer, main.findViewById(R.id.listPhoto));
    }

    @Test
    public void aCommunityPostGoesToTheSelectedBoardWithItsStyledText() {
        WriteActivity writer = writer(WriteActivity.class, R.id.layoutCommunity, R.id.layoutCommunityMenu2);
        // The sub-tab's value 2 reaches the writer as the SubMenu extra and is sent back as
        // sub_menu.
        assertEquals(2, writer.getIntent().getIntExtra("SubMenu", -1));
        ((EditText) writer.findViewById(R.id.editTitle)).setText("Tour dates");
        // Size 14 to 18, blue, centred, bold.
        addText(writer, "The tour starts in May.", R.id.btnSize, R.id.btnColor, R.id.btnSelectBlue, R.id.btnSort, R.id.btnFont);
        TextView shown = block(writer, 0).findViewById(R.id.textContents);
        assertEquals("The tour starts in May.", shown.getText().toString());
        // The blue chosen in the editor is already applied to the listed block before saving.
        assertEquals(writer.getColor(R.color.color_blue), shown.getCurrentTextColor());

        JsonObject sent = save(writer, "/iw_posting/add_post");
        assertEquals(1, sent.get("menu").getAsInt());
        assertEquals(2, sent.get("sub_menu").getAsInt());
        assertEquals("Tour dates", sent.get("title").getAsString());
        JsonObject text = blocks(sent).get(0).getAsJsonObject();
        // The options string goes out as chosen, beginning with the stepped size 18; order is the
        // block's 0-based position.
        assertEquals("18_2000_1_1", text.get("options").getAsString());
        assertEquals(0, text.get("order").getAsInt());
        // The stored post, the last in the server's list, keeps the sub-board.
        State.Post post = ApiServer.state().posts.get(ApiServer.state().posts.size() - 1);
        assertEquals(2, post.sub_menu);
        listed(writer, main.findViewById(R.id.listPost));
    }

    @Test
    public void oneEditsOnesOwnPostFromItsMenu() {
        signIn(1001);
        main = start(MainActivity.class, new Intent());
        main.findViewById(R.id.layoutCommunity).performClick();
        main.findViewById(R.id.layoutCommunityMenu2).performClick();
        RecyclerView board = main.findViewById(R.id.listPost);
        // The board must show exactly one row, post 12, before it is opened; the row's item id is
        // the post id.
        waitFor(() -> board.getChildCount() == 1 && board.getChildItemId(board.getChildAt(0)) == 12);
        board.getChildAt(0).performClick();
        PostActivity post = open(main, PostActivity.class);
        // Waits for the post's media list to reach 3 items before its menu is used.
        waitFor(() -> ((RecyclerView) post.findViewById(R.id.mediaList)).getAdapter().getItemCount() == 3);
        post.findViewById(R.id.btnMenu).performClick();
        PopupMenu menu = open(post, PopupMenu.class);
        menu.findViewById(R.id.btnModify).performClick();
        giveBack(post, menu);
        giveBack(main, post);
        // Only after the menu goes back to the post and the post goes back to the main screen is
        // the edit screen found, on the main screen's queue.
        EditPostActivity edit = open(main, EditPostActivity.class);
        // As in writer(), the main screen's guide popups are drained so later reads of its queue
        // start clean.
        while (shadowOf(main).getNextStartedActivityForResult() != null) {
        }
        assertEquals(2, edit.getIntent().getIntExtra("SubMenu", -1));
        // Two blocks, the text and the link, are listed once the post has loaded.
        waitFor(() -> count(edit) == 2);
        assertEquals("Drama review", ((EditText) edit.findViewById(R.id.editTitle)).getText().toString());

        // The text block opens in the text editor with its words and options; the link is deleted.
        block(edit, 0).findViewById(R.id.layoutContents).performClick();
        EditorTextActivity editorText = open(edit, EditorTextActivity.class);
        EditText field = editorText.findViewById(R.id.editText);
        assertEquals("Episode 3 was the best so far.", field.getText().toString());
        // The stored size 14 is restored; one press of the size button below makes it 18, as the
        // saved options show.
        assertEquals("14", ((TextView) editorText.findViewById(R.id.textSize)).getText().toString());
        field.setText("Episode 4 was even better.");
        editorText.findViewById(R.id.btnSize).performClick();
        editorText.findViewById(R.id.btnConfirm).performClick();
        giveBack(edit, editorText);
        // Deleting the link, now at position 1, leaves one block, and the deletion is reported in
        // deleted_media_data.
        block(edit, 1).findViewById(R.id.btnDelete).performClick();
        ((EditText) edit.findViewById(R.id.editTitle)).setText("Drama review, part 2");

        JsonObject sent = save(edit, "/iw_posting/edit_post");
        assertEquals(12, sent.get("post_id").getAsInt());
        // The deleted block travels as a JSON array inside a string, here holding one entry.
        assertEquals("[17]", sent.get("deleted_media_data").getAsString());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        State.Post saved = ApiServer.state().post(12);
        assertEquals("Drama review, part 2", saved.title);
        assertEquals(1, saved.media.size());
        assertEquals("Episode 4 was even better.", saved.media.get(0).contents);
        // The saved options begin with 18, the size after the single press.
        assertEquals("18_1000_3_0", saved.media.get(0).options);
        // Counted before giveBack so the wait sees the main screen load its board list again once
        // the edit is handed back.
        int loads = requestCount("/iw_posting/get_post_list_menu");
        giveBack(main, edit);
        waitFor(() -> requestCount("/iw_posting/get_post_list_menu") > loads);
    }

    @Test
    public void aLinkIsCheckedPreviewedAddedAndEditedAgain() throws IOException {
        // The page's two texts come back below as the preview's title and description.
        HttpServer site = page("Tour news", "All the dates");
        try {
            WritePhotoActivity writer = writer(WritePhotoActivity.class);
            tap(writer, R.id.btnWriteLink);
            EditorLinkActivity link = open(writer, EditorLinkActivity.class);
            EditText field = link.findViewById(R.id.editLink);
            String address = "127.0.0.1:" + site.getAddress().getPort() + "/tour";
            field.setText(address);
            link.findViewById(R.id.btnCheck).performClick();
            assertEquals("http://" + address, field.getText().toString());
            // The preview arrives later than the click, so the title is waited for.
            waitFor(() -> "Tour news".equals(((TextView) link.findViewById(R.id.linkURLTitle)).getText().toString()));
            assertEquals("All the dates", ((TextView) link.findViewById(R.id.linkURL)).getText().toString());
            link.findViewById(R.id.btnConfirm).performClick();
            giveBack(writer, link);
            assertEquals(1, count(writer));

            block(writer, 0).findViewById(R.id.layoutContents).performClick();
            EditorLinkActivity again = open(writer, EditorLinkActivity.class);
            // Opening an existing block passes EditFlag 1 and the saved address, and the preview
            // is fetched again.
            assertEquals(1, again.getIntent().getIntExtra("EditFlag", -1));
            assertEquals("http://" + address, ((EditText) again.findViewById(R.id.editLink)).getText().toString());
            waitFor(() -> "Tour news".equals(((TextView) again.findViewById(R.id.linkURLTitle)).getText().toString()));
        } finally {
            // Stopped in finally so a failed assertion does not leave the port bound.
            site.stop(0);
        }
    }

    @Test
    public void aLinkRowReboundBeforeItsPreviewCameShowsTheNewLinksPreview() throws IOException {
        // The latch holds back the old page's answer until it is counted down.
        CountDownLatch slow = new CountDownLatch(1);
        HttpServer old = page("Old news", "From before", slow);
        HttpServer site = page("Tour news", "All the dates");
        try {
            WritePhotoActivity writer = writer(WritePhotoActivity.class);
            EditorPhotoAdapter adapter = (EditorPhotoAdapter) editor(writer).getAdapter();
            // The link block is put straight into the adapter, skipping the editor, so the row
            // starts fetching the slow page at once.
            adapter.addData(link(old));
            adapter.notifyDataSetChanged();
            RecyclerView.ViewHolder row = editor(writer).findViewHolderForAdapterPosition(0);
            // Scrolled away and back: the row is bound to another link while the first page still loads.
            adapter.getList().set(0, link(site));
            // Binding the same holder again with the new link is what a recycled row goes through.
            adapter.bindViewHolder(row, 0);
            TextView title = row.itemView.findViewById(R.id.linkURLTitle);
            waitFor(() -> "Tour news".equals(title.getText().toString()));
            // The old page may answer only now, after the new preview is shown, so its answer
            // lands on a row that already holds another link.
            slow.countDown();
            // Waits until no crawler code is running, so both fetches have posted their answers
            // before the check.
            waitFor(WriteTest::previewsFetched);
            // Runs the answers they posted.
            waitFor(() -> true);
            // The old page's late answer must not replace the title of the link the row now holds.
            assertEquals("Tour news", title.getText().toString());
        } finally {
            // Counted down again so the old page's thread is released even if a wait above failed.
            slow.countDown();
            old.stop(0);
            site.stop(0);
        }
    }

    @Test
    public void theBlocksAreSavedInTheOrderTheyAreDraggedTo() {
        WriteActivity writer = writer(WriteActivity.class, R.id.layoutCommunity);
        ((EditText) writer.findViewById(R.id.editTitle)).setText("Setlist");
        addText(writer, "First song");
        addText(writer, "Second song");
        // Before the drag, rows are listed in the order they were added.
        assertEquals("Second song", ((TextView) block(writer, 1).findViewById(R.id.textContents)).getText().toString());

        // A finger on the first block's handle drags it below the second.
        RecyclerView list = editor(writer);
        View handle = block(writer, 0).findViewById(R.id.btnSort);
        Rect at = new Rect();
        handle.getDrawingRect(at);
        // The handle's own rectangle is moved into the list's coordinates so the touch lands on
        // its centre.
        list.offsetDescendantRectToMyCoords(handle, at);
        int height = block(writer, 0).getHeight();
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at.centerX(), at.centerY(), 0));
        // Twenty moves of a tenth of a row each carry the finger two rows down; the list is laid
        // out again after each move so the dragged row's position is current before the next
        // event.
        for (int k = 1; k <= 20; k++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 20, MotionEvent.ACTION_MOVE, at.centerX(), at.centerY() + k * height / 10f, 0));
            editor(writer);
        }
        // The finger lifts two row heights below where it went down, past the second block.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, at.centerX(), at.centerY() + 2 * height, 0));

        JsonArray sent = blocks(save(writer, "/iw_posting/add_post"));
        assertEquals("Second song", sent.get(0).getAsJsonObject().get("contents").getAsString());
        assertEquals("First song", sent.get(1).getAsJsonObject().get("contents").getAsString());
        // Order is renumbered from the new positions, so the moved block now sends 1.
        assertEquals(1, sent.get(1).getAsJsonObject().get("order").getAsInt());
    }

    @Test
    public void thePhotoWriterNeedsAPhotoAtMostElevenAndAWorkingUpload() throws IOException {
        WritePhotoActivity writer = writer(WritePhotoActivity.class);
        tap(writer, R.id.btnSave);
        // Saving with no blocks is refused with the photo warning.
        assertEquals(writer.getString(R.string.write_warn_photo_contents), toast());

        tap(writer, R.id.btnWriteImage);
        ShadowActivity.IntentForResult pick = shadowOf(writer).getNextStartedActivityForResult();
        // A gallery result with no data is reported as a failed upload.
        shadowOf(writer).receiveResult(pick.intent, Activity.RESULT_OK, new Intent());
        assertEquals(writer.getString(R.string.write_fail_upload_photo), toast());

        File small = picture("small.jpg", 60, 60);
        // Eleven pictures are added one by one; addPhoto waits for each upload to be listed.
        for (int i = 0; i < 11; i++) {
            addPhoto(writer, small);
        }
        assertEquals(11, count(writer));
        tap(writer, R.id.btnWriteImage);
        // The twelfth tap only shows the limit warning; nothing is queued, so the gallery never
        // opens.
        assertEquals(writer.getString(R.string.write_warn_contents_num), toast());
        assertEquals(null, shadowOf(writer).getNextStartedActivityForResult());

        // The session ends; the next upload is refused and nothing is listed.
        block(writer, 0).findViewById(R.id.btnDelete).performClick();
        // Removing one block frees a slot, and replacing the stored access key makes the server
        // refuse the next upload.
        app.getDataManager().setPrefString("access_key", "expired");
        addPhoto(writer, small);
        assertEquals(writer.getString(R.string.write_fail_upload_photo), toast());
        // Still 10: the deletion brought 11 down to 10, and the refused upload adds no block.
        assertEquals(10, count(writer));
    }

    @Test
    public void theGifWriterNeedsOneGifAndNoMore() throws IOException {
        WriteGifActivity writer = writer(WriteGifActivity.class, R.id.layoutGif);
        addPhoto(writer, picture("still.jpg", 60, 60));
        tap(writer, R.id.btnSave);
        // A still photo added through the photo button does not satisfy the GIF writer, so saving
        // asks for a GIF.
        assertEquals(writer.getString(R.string.write_warn_gif_contents), toast());

        addGif(writer);
        tap(writer, R.id.btnWriteGif);
        // With one GIF listed, another tap only warns and starts no picker.
        assertEquals(writer.getString(R.string.write_warn_contents_num_gif), toast());
        assertEquals(null, shadowOf(writer).getNextStartedActivityForResult());
    }

    @Test
    public void aCommunityPostNeedsATitleEnoughTextAndNoAbuse() {
        WriteActivity writer = writer(WriteActivity.class, R.id.layoutCommunity);
        tap(writer, R.id.btnSave);
        // With no title, saving stops at the title warning.
        assertEquals(writer.getString(R.string.write_title), toast());

        ((EditText) writer.findViewById(R.id.editTitle)).setText("Hi");
        addText(writer, "Hi");
        addText(writer, "yo");
        tap(writer, R.id.btnSave);
        // Blocks Hi and yo are too little text, so saving is refused with write_warn_contents2.
        assertEquals(writer.getString(R.string.write_warn_contents2), toast());

        addText(writer, "you idiot");
        save(writer, "/iw_posting/add_post");
        // The save is confirmed and sent, but the server's refusal of the wording shows as a toast
        // and the writer stays open.
        assertEquals(writer.getString(R.string.post_text_abuse), toast());
        assertFalse(writer.isFinishing());
        assertEquals(14, ApiServer.state().posts.size());
    }

    @Test
    public void theTextAndLinkEditorsRefuseWhatIsNotThere() {
        WriteActivity writer = writer(WriteActivity.class, R.id.layoutCommunity);
        tap(writer, R.id.btnWriteText);
        EditorTextActivity editorText = open(writer, EditorTextActivity.class);
        tap(editorText, R.id.btnConfirm);
        // Confirming an empty text shows the warning and keeps the editor open.
        assertEquals(writer.getString(R.string.write_warn_contents_text), toast());
        assertFalse(editorText.isFinishing());

        tap(writer, R.id.btnWriteLink);
        EditorLinkActivity link = open(writer, EditorLinkActivity.class);
        EditText field = link.findViewById(R.id.editLink);
        // Long enough but not checked, then checked but shorter than 10 characters.
        field.setText("http://fan.example/news");
        tap(link, R.id.btnConfirm);
        assertEquals(writer.getString(R.string.write_link_guide), toast());
        field.setText("ab");
        link.findViewById(R.id.btnCheck).performClick();
        assertEquals("http://ab", field.getText().toString());
        tap(link, R.id.btnConfirm);
        assertEquals(writer.getString(R.string.write_link_guide), toast());
        field.setText("");
        ShadowToast.reset();
        // The keyboard's Done action on an empty field gives the same guide as Confirm.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(writer.getString(R.string.write_link_guide), toast());
        assertFalse(link.isFinishing());
    }

    @Test
    public void backWithContentAsksBeforeDiscarding() {
        WriteActivity writer = writer(WriteActivity.class, R.id.layoutCommunity);
        tap(writer, R.id.btnBack);
        // With no blocks, back finishes the writer at once without asking.
        assertTrue(writer.isFinishing());

        writer = writer(WriteActivity.class, R.id.layoutCommunity);
        addText(writer, "draft");
        tap(writer, R.id.btnBack);
        answer(writer, false);
        // Answering no keeps the draft and the screen.
        assertFalse(writer.isFinishing());
        tap(writer, R.id.btnBack);
        answer(writer, true);
        assertTrue(writer.isFinishing());
        // Discarding sets RESULT_CANCELED, and no add_post request was ever sent.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(writer).getResultCode());
        assertEquals(0, requestCount("/iw_posting/add_post"));
    }

    @Test
    public void anEditTheServerRefusesShowsTheSaveError() {
        signIn(1001);
        PostData data = new PostData();
        data.post_id = 9;
        data.title = "Concert tonight";
        // The post to edit is handed over through the static DataManager.postData, set before the
        // screen is built, while the intent stays empty.
        DataManager.postData = data;
        EditPostActivity edit = Robolectric.buildActivity(EditPostActivity.class, new Intent()).setup().get();
        // One block is listed once the post's media have loaded.
        waitFor(() -> count(edit) == 1);
        // The post is deleted elsewhere while it is being edited.
        ApiServer.state().posts.removeIf(p -> p.post_id == 9);
        save(edit, "/iw_posting/edit_post");
        PopupNotice notice = open(edit, PopupNotice.class);
        // The refusal arrives in a PopupNotice carrying err_save_contents as its PopupMessage
        // extra, and the edit screen stays open.
        assertEquals(edit.getString(R.string.err_save_contents), notice.getIntent().getStringExtra("PopupMessage"));
        assertFalse(edit.isFinishing());
    }
}
