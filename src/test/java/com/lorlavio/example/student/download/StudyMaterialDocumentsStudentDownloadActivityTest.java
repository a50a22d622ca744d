/*
 * Drives the student download screen against the Fixtures test server. Each test writes small .mp4
 * files into the app cache, named by video id, and builds a chapter from JSON materials. It then
 * starts the activity with that chapter and checks the list, dialogs, snackbars, toasts, started
 * intents and server records. Cached files are shared state between tests, so tearDown deletes
 * every .mp4 after each test, and some tests call it mid-test to empty the cache. Helpers idle the
 * main looper after each action so posted UI work has run, and waitFor polls for the results of
 * background calls.
 */
package com.lorlavio.example.student.download;

import static com.lorlavio.example.Fixtures.encodeLink;
import static com.lorlavio.example.Fixtures.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.lorlavio.example.Fixtures;
import com.lorlavio.example.R;
import com.lorlavio.example.server.SchoolServer;
import com.lorlavio.example.student.dao.study_material.Category;
import com.lorlavio.example.student.dao.study_material.Material;
import com.lorlavio.example.student.view.activity.download.StudyMaterialDocumentsStudentDownloadActivity;
import com.lorlavio.example.teacher.views.activity.batch.PlayAudioActivity;
import com.lorlavio.example.teacher.views.activity.batch.ViewPdfTeacherActivity;
import com.lorlavio.example.teacher.views.activity.batch.WatchOfflineVideoActivity;
import com.lorlavio.example.teacher.views.activity.batch.WatchYouTubeVideoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class StudyMaterialDocumentsStudentDownloadActivityTest {
    /**
     * Video ids used both as material links and as cache file names, so writing file(A) makes any
     * video linked by A count as saved offline.
     */
    private static final String A = "abcDEF12345", B = "XyZ_9-kLmNo", C = "Thrd_vid-01";
    /**
     * Handle from Fixtures.server(), read back for view reports and bookmarks.
     */
    private SchoolServer server;
    /**
     * Directory the screen searches for saved videos; file() writes into it and tearDown clears
     * it.
     */
    private File cache;

    @Before
    public void setUp() throws IOException {
        server = Fixtures.server();
        // Signs in as a student whose token the server accepts; the bookmark test swaps it for a
        // rejected one.
        prefs().putString("user_type", "S").putString("jwt_token", "student-token").commit();
        cache = RuntimeEnvironment.getApplication().getCacheDir();
    }

    @After
    public void tearDown() {
        // Only .mp4 files are removed, so other cache contents survive; tests also call this to
        // empty the cache while a screen is open.
        for (File f : cache.listFiles((d, n) -> n.endsWith(".mp4"))) f.delete();
    }

    /**
     * Name equals id, so card headings show the id. An empty link is written as an empty string
     * instead of being passed to encodeLink, giving a material with no link. Per the tests, type 0
     * is a document, 1 an image, 2 a video and 4 audio.
     */
    private static String mat(String id, int type, String link) {
        return "{\"_id\":\"" + id + "\",\"name\":\"" + id + "\",\"type\":" + type + ",\"link\":\""
                + (link.isEmpty() ? "" : encodeLink(link)) + "\",\"createdAt\":\"2024-03-05T10:15:30.000Z\"}";
    }

    /**
     * Parses through Gson into the app's own Category type; no arguments give an empty materials
     * array.
     */
    private static Category chapter(String... materials) {
        return new Gson().fromJson("{\"name\":\"Motion\",\"materials\":[" + String.join(",", materials) + "]}", Category.class);
    }

    /**
     * Three bytes are enough, since the screen only checks that the file exists; the download test
     * later expects 102400 bytes, which tells a real download apart from this stub.
     */
    private File file(String id) throws IOException {
        File f = new File(cache, id + ".mp4");
        Files.write(f.toPath(), new byte[] {1, 2, 3});
        return f;
    }

    /**
     * setup() runs create, start and resume; idling afterwards lets the list the screen posts be
     * bound before assertions.
     */
    private static StudyMaterialDocumentsStudentDownloadActivity start(Category chapter) {
        Intent intent = new Intent().putExtra("chapter", chapter).putExtra("batch_name", "Class 11");
        var a = Robolectric.buildActivity(StudyMaterialDocumentsStudentDownloadActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return a;
    }

    private static RecyclerView list(Activity a) {
        return a.findViewById(R.id.download_data_recycler_view);
    }

    /**
     * Reads a laid-out child row, so only rows that fit on screen are reachable;
     * aFailedSaveClosesItsDialogs raises the screen height for that reason.
     */
    private static View card(Activity a, int i, int id) {
        return list(a).getChildAt(i).findViewById(id);
    }

    /**
     * Up to 500 polls 20 ms apart, about 10 s, idling the main looper each time so callbacks
     * posted from network threads run; fails the test if the condition never holds.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Idles first so a just-shown snackbar is attached, then gathers the text of every snackbar
     * still in the window's view tree.
     */
    private static List<String> snacks(Activity a) {
        ShadowLooper.idleMainLooper();
        List<String> out = new ArrayList<>();
        collect(a.getWindow().getDecorView(), out);
        return out;
    }

    /**
     * Depth-first walk; for a view that is not a ViewGroup the loop condition fails at once.
     */
    private static void collect(View v, List<String> out) {
        if (v.getId() == com.google.android.material.R.id.snackbar_text) out.add(((TextView) v).getText().toString());
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    /** The screen's own click handler, given a card carrying this material. */
    private static void open(StudyMaterialDocumentsStudentDownloadActivity a, Material m) {
        // Only videos are listed, so other kinds can't be opened through a row; a bare view with
        // the root id and the material tagged under R.id.root reaches the same handler.
        View card = new View(a);
        card.setId(R.id.root);
        card.setTag(R.id.root, m);
        a.onClick(card);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Taps the delete icon, then presses the given button of the newest alert dialog; idling
     * applies the outcome.
     */
    private static void answerDelete(Activity a, int button) {
        a.findViewById(R.id.imbDelete1).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void listsOnlyCachedVideosWithCheckboxes() throws IOException {
        // A and B are cached, C is not.
        file(A);
        file(B);
        // Expected rows are v1 (bare id A) and v2 (B inside a watch URL). v3's id C has no file,
        // audio a1 is left out despite sharing A's link, and the document and image are never
        // listed.
        Category ch = chapter(mat("v1", 2, A), mat("v2", 2, "https://www.youtube.com/watch?v=" + B),
                mat("v3", 2, "https://youtu.be/" + C), mat("a1", 4, A), mat("d1", 0, "notes.pdf"), mat("i1", 1, "p.png"));
        var a = start(ch);
        assertEquals(2, list(a).getAdapter().getItemCount());
        for (int i = 0; i < 2; i++) {
            assertEquals("v" + (i + 1), ((TextView) card(a, i, R.id.tvFileHeading)).getText().toString());
            assertEquals(View.VISIBLE, card(a, i, R.id.mbCheckBox).getVisibility());
        }
        assertEquals(View.GONE, a.findViewById(R.id.txtNoData).getVisibility());

        // Same chapter with an empty cache shows the no-data text and hides the list.
        tearDown();
        a = start(ch);
        assertEquals(View.VISIBLE, a.findViewById(R.id.txtNoData).getVisibility());
        assertEquals(View.GONE, list(a).getVisibility());
    }

    @Test
    public void deletesTheTickedFilesAfterYes() throws IOException {
        File fa = file(A), fb = file(B), fc = file(C);
        var a = start(chapter(mat("v1", 2, A), mat("v2", 2, B), mat("v3", 2, C)));
        // Yes with nothing ticked only warns; no file is deleted.
        answerDelete(a, DialogInterface.BUTTON_POSITIVE);
        assertTrue(snacks(a).contains("Please select at least one material"));

        card(a, 0, R.id.mbCheckBox).performClick();
        card(a, 1, R.id.mbCheckBox).performClick();
        // No keeps all three files and the screen open.
        answerDelete(a, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(fa.exists() && fb.exists() && fc.exists());
        assertFalse(a.isFinishing());

        // Yes removes just the two ticked files, the unticked C survives, and the screen finishes.
        answerDelete(a, DialogInterface.BUTTON_POSITIVE);
        assertFalse(fa.exists() || fb.exists());
        assertTrue(fc.exists());
        assertEquals("Deleted Successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void opensEachKindOfMaterial() throws Exception {
        File fa = file(A);
        Category ch = chapter(mat("v1", 2, A), mat("v3", 2, "https://youtu.be/" + C), mat("a1", 4, "talk.mp3"),
                mat("i1", 1, "img/p.png"), mat("p1", 0, "docs/notes.pdf"), mat("d1", 0, "docs/sheet.xlsx"), mat("e1", 0, ""));
        var a = start(ch);
        ShadowActivity sa = shadowOf(a);
        // A listed video row opens the offline player for a result, passing the material id as
        // mId.
        list(a).getChildAt(0).performClick();
        ShadowActivity.IntentForResult offline = sa.getNextStartedActivityForResult();
        assertEquals(WatchOfflineVideoActivity.class.getName(), offline.intent.getComponent().getClassName());
        assertEquals("v1", offline.intent.getStringExtra("mId"));
        // The file is removed before the result returns; after even a cancelled result the screen
        // reloads from the cache, now empty, so the no-data text shows.
        fa.delete();
        sa.receiveResult(offline.intent, Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, a.findViewById(R.id.txtNoData).getVisibility());

        List<Material> m = ch.getMaterials();
        // A YouTube material passes its whole link as videoId, not just the id.
        open(a, m.get(1));
        Intent yt = sa.getNextStartedActivity();
        assertEquals(WatchYouTubeVideoActivity.class.getName(), yt.getComponent().getClassName());
        assertEquals("https://youtu.be/" + C, yt.getStringExtra("videoId"));
        assertEquals("v3", yt.getStringExtra("id"));

        open(a, m.get(2));
        Intent audio = sa.getNextStartedActivity();
        assertEquals(PlayAudioActivity.class.getName(), audio.getComponent().getClassName());
        assertEquals("talk.mp3", audio.getStringExtra("audioId"));

        // Closing the image dialog sends a view report off the main thread, hence the wait for the
        // server to record material i1 for the student.
        open(a, m.get(3));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnIvClose).performClick();
        waitFor(() -> server.reports().stream().anyMatch(r -> r.materialId().equals("i1") && r.userId().equals("u-student-1")));

        // The relative PDF link is resolved against the files.example base before reaching the
        // viewer.
        open(a, m.get(4));
        Intent pdf = sa.getNextStartedActivity();
        assertEquals(ViewPdfTeacherActivity.class.getName(), pdf.getComponent().getClassName());
        assertEquals("https://files.example/docs/notes.pdf", pdf.getStringExtra("url"));

        // Other documents go to DownloadManager as a single request whose destination ends in the
        // link's last path segment.
        open(a, m.get(5));
        DownloadManager dm = a.getSystemService(DownloadManager.class);
        assertEquals(1, shadowOf(dm).getRequestCount());
        assertEquals("https://files.example/docs/sheet.xlsx", shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());
        assertTrue(shadowOf(shadowOf(dm).getRequest(0)).getDestination().toString().endsWith("/sheet.xlsx"));

        open(a, m.get(6));
        assertTrue(snacks(a).contains("Material link not found"));
    }

    @Test
    public void bookmarksThroughTheServerAndFlipsBackOnFailure() throws Exception {
        file(A);
        // A token the server rejects makes the bookmark call fail.
        prefs().putString("user_type", "S").putString("jwt_token", "nobody-token").commit();
        var a = start(chapter(mat("v1", 2, A)));
        View mark = card(a, 0, R.id.ibBookMark);
        // The bookmark button carries its material as a tag under its own id, giving the test the
        // object whose saved flag the screen changes.
        Material m = (Material) mark.getTag(R.id.ibBookMark);
        mark.performClick();
        waitFor(() -> snacks(a).contains("Server error, please try again"));
        // On failure the flag and the icon are flipped back to unsaved.
        assertFalse(m.getSaved());
        assertEquals(R.drawable.ic_round_unbookmark, shadowOf(((ImageView) mark).getDrawable()).getCreatedFromResId());
        // Back returns RESULT_OK and finishes.
        a.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());

        // With the accepted token the server records the bookmark as true.
        prefs().putString("user_type", "S").putString("jwt_token", "student-token").commit();
        var b = start(chapter(mat("v1", 2, A)));
        card(b, 0, R.id.ibBookMark).performClick();
        waitFor(() -> snacks(b).contains("Material has been saved"));
        assertEquals(Boolean.TRUE, server.bookmark("student-token", "v1"));

        // Points the app at a closed local port so the call fails to connect; the progress dialog
        // must still be dismissed.
        System.setProperty("api.base.url", "http://127.0.0.1:1/");
        var c = start(chapter(mat("v1", 2, A)));
        card(c, 0, R.id.ibBookMark).performClick();
        waitFor(() -> snacks(c).contains("Server error, please try again"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "h2000dp") // every card laid out at once
    public void aFailedSaveClosesItsDialogs() throws Exception {
        // unknown to the extractor, no 360p stream, a 360p stream the server no longer serves
        String[] ids = {"QQQQQQQQQQQ", "Vectors_144", "Gone_stream"};
        // The files are written only so the cards get listed, then removed so the download button
        // proceeds to its confirmation instead of reporting the video as saved.
        for (String id : ids) file(id);
        var a = start(chapter(mat("v1", 2, ids[0]), mat("v2", 2, ids[1]), mat("v3", 2, ids[2])));
        tearDown();
        for (int i = 0; i < ids.length; i++) {
            // Each card's save is confirmed and the test waits until its dialog closes; the final
            // toast reports the server error.
            card(a, i, R.id.ibdownload).performClick();
            ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        }
        assertEquals("Server error, please try again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadButtonSavesTheVideoUnlessCached() throws Exception {
        File fa = file(A);
        var a = start(chapter(mat("v1", 2, A)));
        View download = card(a, 0, R.id.ibdownload);
        // While the file exists the button only shows a snackbar.
        download.performClick();
        assertTrue(snacks(a).contains("This video is already saved offline"));

        // Once the file is gone the same button asks for confirmation; Yes downloads the server's
        // 102400-byte video to the same cache path.
        fa.delete();
        download.performClick();
        ShadowLooper.idleMainLooper();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "File downloaded successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(102400, fa.length());
    }
}
