/*
 * Tests the student's study-material screen for one chapter: its cards, filter chips, the opening
 * rule for each material type, view limits reported to the server, bookmarks, offline video saving
 * and the guards shown on resume. Each test builds a Category from JSON, passes it with a batch
 * name in the launch intent and reads the recycler view's cards, which the tall screen qualifier
 * lets lay out together. Server effects such as reports and bookmarks are read from the
 * SchoolServer that Fixtures starts. setUp logs in as a student with a token, and the cache
 * directory is emptied after each test so offline videos do not carry over.
 */
package com.lorlavio.example.student.batch;

import static com.lorlavio.example.Fixtures.encodeLink;
import static com.lorlavio.example.Fixtures.prefs;
import static org.junit.Assert.*;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.view.*;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.lorlavio.example.Fixtures;
import com.lorlavio.example.R;
import com.lorlavio.example.config.Config;
import com.lorlavio.example.server.SchoolServer;
import com.lorlavio.example.student.adapter.study_material.StudyMaterialCardStudentAdapter;
import com.lorlavio.example.student.dao.study_material.Category;
import com.lorlavio.example.student.view.activity.batch.StudyMaterialDocumentsStudentActivity;
import com.lorlavio.example.teacher.views.activity.batch.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.*;
import java.util.*;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w400dp-h3000dp") // every card laid out at once
public class StudyMaterialDocumentsStudentActivityTest {
    /**
     * The server from Fixtures, kept to read the reports and bookmarks it recorded.
     */
    private SchoolServer server;
    /**
     * The screen under test, replaced on each call to open.
     */
    private StudyMaterialDocumentsStudentActivity act;

    /** A material named as its id, by Anil Verma, created at noon UTC on the date. */
    private static String m(String id, int type, String link, int attempts, String date, String extra) {
        // An empty link stays an empty string while any other is wrapped by encodeLink; extra is
        // appended raw, so it must start with a comma.
        return "{\"_id\":\"" + id + "\",\"name\":\"" + id + "\",\"type\":" + type + ",\"attempts\":" + attempts
                + ",\"link\":\"" + (link.isEmpty() ? "" : encodeLink(link)) + "\",\"createdAt\":\"" + date
                + "T12:00:00.000Z\",\"teacherId\":{\"name\":\"Anil Verma\"}" + extra + "}";
    }

    /**
     * Ten materials covering types 0, 1, 2, 4 and 5, a saved one, a locked one, one without a
     * link, and allowDl true, false and absent, listed newest first.
     */
    private static final String ALL = "[" + String.join(",",
            m("pdf", 0, "docs/notes.pdf", 0, "2024-03-20", ",\"saved\":true"),
            m("doc", 0, "docs/sheet.docx", 2, "2024-03-05", ""),
            m("img", 1, "img/cell.png", 2, "2024-02-14", ""),
            m("vid", 2, "abcDEF12345", 3, "2024-02-10", ",\"allowDl\":true"),
            m("vid2", 2, "https://youtu.be/XyZ_9-kLmNo", 0, "2024-01-15", ""),
            m("vid3", 2, "https://www.youtube.com/watch?v=QQQQQQQQQQQ", 0, "2024-01-12", ",\"allowDl\":false"),
            m("aud", 4, "audio/song.mp3", 0, "2024-01-10", ""),
            m("vim", 5, "https://vimeo.com/76979871", 0, "2024-01-08", ""),
            m("lock", 2, "LLLLLLLLLLL", 0, "2024-01-05", ",\"locked\":true"),
            m("empty", 0, "", 0, "2024-01-02", "")) + "]";

    @Before
    public void setUp() throws Exception {
        server = Fixtures.server();
        prefs().putString("user_type", "S").putString("jwt_token", "student-token").commit();
    }

    @After
    public void cleanCache() {
        // Removes every cached file so a video saved offline in one test is not seen by the next.
        for (File f : getApplication().getCacheDir().listFiles()) f.delete();
    }

    private static File cached(String name) {
        return new File(getApplication().getCacheDir(), name);
    }

    /**
     * Wraps the materials array in a chapter named Cells, so passing "[]" opens a chapter with no
     * materials.
     */
    private void open(String materials) {
        Category c = new Gson().fromJson("{\"name\":\"Cells\",\"materials\":" + materials + "}", Category.class);
        Intent i = new Intent().putExtra("chapter", c).putExtra("batch_name", "Class 11 Science");
        act = Robolectric.buildActivity(StudyMaterialDocumentsStudentActivity.class, i).setup().get();
        ShadowLooper.idleMainLooper();
    }

    private List<View> cards() {
        RecyclerView rv = act.findViewById(R.id.download_data_recycler_view);
        List<View> out = new ArrayList<>();
        // A hidden list counts as having no cards, which is how the empty state is told apart.
        for (int i = 0; rv.isShown() && i < rv.getChildCount(); i++) out.add(rv.getChildAt(i));
        return out;
    }

    private List<String> names() {
        List<String> out = new ArrayList<>();
        for (View c : cards()) out.add(text(c, R.id.tvFileHeading));
        return out;
    }

    private View in(String id, int viewId) {
        // Finds a card by its heading, which m sets to the material id; an absent id gives index
        // -1 and get then throws.
        return cards().get(names().indexOf(id)).findViewById(viewId);
    }

    private static String text(View parent, int id) {
        TextView t = parent.findViewById(id);
        return t == null ? null : t.getText().toString();
    }

    /** The entry name of the resource an ImageView's drawable came from. */
    private String icon(View v) {
        android.graphics.drawable.Drawable d = ((ImageView) v).getDrawable();
        // Robolectric records the resource a drawable was created from, giving entry names such as
        // ic_pdf; "none" means no drawable at all.
        return d == null ? "none" : act.getResources().getResourceEntryName(shadowOf(d).getCreatedFromResId());
    }

    private void click(View v) {
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    private void tap(String id) {
        // Taps the whole card through its root view.
        click(in(id, R.id.root));
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // Unlike the parent test's helper, this one fails when the condition is still false after
        // about 10 seconds (500 × 20 ms).
        assertTrue(done.getAsBoolean());
    }

    private static String title(Dialog d) {
        return text(d.getWindow().getDecorView(), R.id.alertTitle);
    }

    private String snackbar() {
        return text(act.getWindow().getDecorView(), com.google.android.material.R.id.snackbar_text);
    }

    /** The snackbar shows the text, and is gone after its time. */
    private void assertSnackbar(String text) {
        assertEquals(text, snackbar());
        // After ten seconds of looper time the snackbar must have dismissed itself.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertNull(snackbar());
    }

    private Intent started(Class<?> screen) {
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * Taps a filter chip and checks the listed card ids in order; the no-data text shows exactly
     * when none are listed.
     */
    private void assertShown(int chip, String... ids) {
        click(act.findViewById(chip));
        assertEquals(List.of(ids), names());
        assertEquals(ids.length == 0, act.findViewById(R.id.txtNoData).isShown());
    }

    @Test
    public void listsACardPerMaterial() {
        open(ALL);
        List<String> rows = new ArrayList<>();
        for (View c : cards())
            rows.add(text(c, R.id.tvFileHeading) + "|" + (c.findViewById(R.id.txtDateMonth).isShown() ? text(c, R.id.txtDateMonth) : "")
                    + "|" + icon(c.findViewById(R.id.iv_indicator)) + "|" + (c.findViewById(R.id.tvView).isShown() ? text(c, R.id.tvView) : "")
                    + (c.findViewById(R.id.txtLock).isShown() && c.findViewById(R.id.tvLock).isShown() ? "|locked" : "")
                    + (c.findViewById(R.id.ibdownload).isShown() ? "|" + icon(c.findViewById(R.id.ibdownload)) : ""));
        // Each row reads heading|month|indicator|views, then |locked and the download icon where
        // shown. The month header shows only on the first card of each month (pdf, img, vid2);
        // attempts 0 reads Unlimited and any other count is shown as is; allowDl false gives
        // ic_tv_off while true or absent gives ic_video_white; the locked card hides its view
        // count.
        assertEquals(List.of("pdf|March 2024|ic_pdf|Views Remaining: Unlimited",
                "doc||ic_file_white|Views Remaining: 2",
                "img|February 2024|ic_photo_white|Views Remaining: 2",
                "vid||ic_play_white|Views Remaining: 3|ic_video_white",
                "vid2|January 2024|ic_play_white|Views Remaining: Unlimited|ic_video_white",
                "vid3||ic_play_white|Views Remaining: Unlimited|ic_tv_off",
                "aud||ic_music|Views Remaining: Unlimited",
                "vim||none|Views Remaining: Unlimited",
                "lock||ic_play_white||locked",
                "empty||ic_file_white|Views Remaining: Unlimited"), rows);
        assertEquals("By Anil Verma", text(cards().get(0), R.id.tvTeacherName));
        assertFalse(act.findViewById(R.id.txtNoData).isShown());
        // An empty materials array leaves no cards and shows the no-data text.
        open("[]");
        assertEquals(List.of(), cards());
        assertTrue(act.findViewById(R.id.txtNoData).isShown());
    }

    @Test
    public void chipsShowExactlyTheirMaterials() throws Exception {
        open(ALL);
        // Video is type 2 including the locked card, Document is type 0 including the linkless
        // one, Bookmark holds the saved material, and Offline lists only videos whose
        // <videoId>.mp4 exists in the cache.
        assertShown(R.id.chipVideo, "vid", "vid2", "vid3", "lock");
        assertShown(R.id.chipDocument, "pdf", "doc", "empty");
        assertShown(R.id.chipPhoto, "img");
        assertShown(R.id.chipBookMark, "pdf");
        assertShown(R.id.chipOffline);
        cached("abcDEF12345.mp4").createNewFile();
        cached("XyZ_9-kLmNo.mp4").createNewFile();
        assertShown(R.id.chipOffline, "vid", "vid2");
        assertShown(R.id.chipAll, "pdf", "doc", "img", "vid", "vid2", "vid3", "aud", "vim", "lock", "empty");
    }

    private int reportsOf(String id) {
        // Counts the view reports the server has received for one material id.
        return (int) server.reports().stream().filter(r -> r.materialId().equals(id)).count();
    }

    @Test
    public void opensEachTypeUnderTheAccessRule() throws Exception {
        open(ALL);
        // The server outlives each test, so counts are checked against this starting value.
        int reports = reportsOf("img");
        tap("img");
        // Held open 17 seconds the preview leaves img's access count at 0, while 18 seconds below
        // raises it to 1; each viewing still adds one report.
        ShadowLooper.idleMainLooper(17, TimeUnit.SECONDS);
        Dialog preview = ShadowDialog.getLatestDialog();
        click(preview.findViewById(R.id.btnIvClose));
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertFalse(preview.isShowing());
        assertEquals(0, Config.getMaterialAccess("img"));
        waitFor(() -> reportsOf("img") == reports + 1);
        SchoolServer.Report r = server.reports().get(server.reports().size() - 1);
        // The report carries user type S, report type 2 and the user id.
        assertEquals(List.of("S", 2, "u-student-1"), List.of(r.userType(), r.type(), r.userId()));
        tap("img");
        ShadowLooper.idleMainLooper(18, TimeUnit.SECONDS);
        assertEquals(1, Config.getMaterialAccess("img"));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btnIvClose));
        waitFor(() -> reportsOf("img") == reports + 2);
        // With the count at img's attempts (2), a tap shows the limit dialog instead of the
        // preview.
        Config.setMaterialAccess(2, "img");
        tap("img");
        assertEquals("Limit Reached...", title(ShadowDialog.getLatestDialog()));

        // vid has 3 attempts: a count of 3 starts nothing, while a count of 2 opens the online
        // player with the video id, material id and attempts.
        Config.setMaterialAccess(3, "vid");
        tap("vid");
        assertNull(shadowOf(act).getNextStartedActivity());
        Config.setMaterialAccess(2, "vid");
        tap("vid");
        Intent yt = started(WatchYouTubeVideoActivity.class);
        assertEquals(List.of("abcDEF12345", "vid", 3), List.of(yt.getStringExtra("videoId"), yt.getStringExtra("id"), yt.getIntExtra("attempts", 0)));
        // Once the video is cached and Offline is chosen, the same tap starts the offline player
        // for result with request code 1 and the cache path.
        cached("abcDEF12345.mp4").createNewFile();
        click(act.findViewById(R.id.chipOffline));
        tap("vid");
        assertEquals(1, shadowOf(act).getNextStartedActivityForResult().requestCode);
        assertTrue(started(WatchOfflineVideoActivity.class).getStringExtra("videoId").endsWith("/cache/abcDEF12345.mp4"));
        // Back to All so every card is present for the remaining taps.
        click(act.findViewById(R.id.chipAll));

        tap("aud");
        assertEquals("aud", started(PlayAudioActivity.class).getStringExtra("id"));
        tap("vim");
        assertEquals("https://vimeo.com/76979871", started(VimeoVideosActivity.class).getStringExtra("videoUrl"));
        tap("pdf");
        Intent pdf = started(ViewPdfTeacherActivity.class);
        // A pdf opens in the viewer with its decoded link joined to the API base, its id and
        // attempt 0; another document type goes to DownloadManager with a destination ending in
        // its file name.
        assertEquals(List.of("https://api.example/docs/notes.pdf", "pdf", 0), List.of(pdf.getStringExtra("url"), pdf.getStringExtra("id"), pdf.getIntExtra("attempt", -1)));
        tap("doc");
        ShadowDownloadManager dm = shadowOf((DownloadManager) act.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals("https://api.example/docs/sheet.docx", shadowOf(dm.getRequest(0)).getUri().toString());
        assertTrue(shadowOf(dm.getRequest(0)).getDestination().toString().endsWith("/sheet.docx"));
        // A material without a link shows a snackbar and starts nothing.
        tap("empty");
        assertEquals("Material link not found", snackbar());
        assertNull(shadowOf(act).getNextStartedActivity());
    }

    /** Taps a card's bookmark: its icon flips at once; after the answer it stays flipped only if stored. */
    private void bookmark(String id, boolean stored) throws Exception {
        // Reads the icon before the click, right after it to prove the flip comes before the
        // answer, and once more after the answer.
        View icon = in(id, R.id.ibBookMark);
        String before = icon(icon);
        icon.performClick();
        String flipped = icon(icon);
        assertNotEquals(before, flipped);
        waitFor(() -> snackbar() != null);
        assertEquals(stored ? flipped : before, icon(icon));
    }

    @Test
    public void bookmarksOnTheServer() throws Exception {
        open(ALL);
        // Going back with no change sets RESULT_CANCELED; after the bookmark changes below, back
        // sets RESULT_OK.
        act.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(act).getResultCode());

        open(ALL);
        bookmark("doc", true);
        assertEquals("ic_round_bookmark", icon(in("doc", R.id.ibBookMark)));
        assertEquals(Boolean.TRUE, server.bookmark("student-token", "doc"));
        assertSnackbar("Material has been saved");
        // A token the server does not know rolls the flip back and shows the server error.
        prefs().putString("jwt_token", "unknown-token").commit();
        bookmark("img", false);
        assertSnackbar("Server error, please try again");
        String base = System.getProperty("api.base.url");
        // Binds a free loopback port and closes it at once, so requests to it are refused; the
        // base URL is restored in finally so later steps and tests reach the Fixtures server.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("api.base.url", "http://127.0.0.1:" + closed.getLocalPort() + "/");
        }
        try {
            bookmark("img", false);
            // A refused connection also rolls back and leaves no dialog showing.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            System.setProperty("api.base.url", base);
        }
        assertSnackbar("Server error, please try again");
        // Neither failure stored a bookmark for img on the server.
        assertNull(server.bookmark("student-token", "img"));

        prefs().putString("jwt_token", "student-token").commit();
        // With Bookmark chosen, unsaving doc takes its card out of the filtered list at once.
        assertShown(R.id.chipBookMark, "pdf", "doc");
        bookmark("doc", true);
        assertEquals(Boolean.FALSE, server.bookmark("student-token", "doc"));
        assertEquals(List.of("pdf"), names());
        assertSnackbar("Material has been removed from saved");
        act.onBackPressed();
        assertTrue(act.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
    }

    @Test
    public void savesAVideoOffline() throws Exception {
        open(ALL);
        // vid3 has allowDl false, so its button only toasts; vid2 is already cached, so it only
        // shows a snackbar.
        click(in("vid3", R.id.ibdownload));
        assertEquals("This video is not available to download...", ShadowToast.getTextOfLatestToast());
        cached("XyZ_9-kLmNo.mp4").createNewFile();
        click(in("vid2", R.id.ibdownload));
        assertSnackbar("This video is already saved offline");

        // An allowed, uncached video asks first; confirming fetches it through the extractor into
        // <videoId>.mp4 in the cache.
        click(in("vid", R.id.ibdownload));
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you want to save this video offline?", text(ask.getWindow().getDecorView(), android.R.id.message));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        File video = cached("abcDEF12345.mp4");
        // The download's own dialog ends at 100% and closes once the file is in place.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog p && p.getProgress() == 100
                && !p.isShowing() && video.exists());
        // 102400 bytes is the length the server serves for this id, so the whole body was written.
        assertEquals(102400, video.length());
        assertEquals("File downloaded successfully", ShadowToast.getTextOfLatestToast());
        // The saved video now appears under Offline beside vid2.
        assertShown(R.id.chipOffline, "vid", "vid2");
    }

    @Test
    public void aFailedSaveClosesItsDialogs() throws Exception {
        // unknown to the extractor, no 360p stream, a 360p stream the server no longer serves
        open("[" + m("unknown", 2, "QQQQQQQQQQQ", 0, "2024-01-03", "") + "," + m("low", 2, "Vectors_144", 0, "2024-01-02", "")
                + "," + m("gone", 2, "Gone_stream", 0, "2024-01-01", "") + "]");
        // Each failed save must close the dialog it opened, and the last toast is the server
        // error.
        for (String id : List.of("unknown", "low", "gone")) {
            click(in(id, R.id.ibdownload));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        }
        assertEquals("Server error, please try again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLinkThatDoesNotDecodeCountsAsNone() {
        // Three documents whose links cannot be used: the link key removed, a four-character
        // value, and a value with characters outside URL-safe Base64 between the five-character
        // prefix and four-character suffix.
        String none = m("none", 0, "", 0, "2024-01-02", "");
        open("[" + none.replace("\"link\":\"\",", "") + "," + none.replace("none", "short").replace("\"link\":\"\"", "\"link\":\"ab12\"")
                + "," + none.replace("none", "bad").replace("\"link\":\"\"", "\"link\":\"ab12C%%%%z9Yx\"") + "]");
        // All three still get cards, and tapping the undecodable one behaves as having no link.
        assertEquals(List.of("none", "short", "bad"), names());
        tap("bad");
        assertEquals("Material link not found", snackbar());
    }

    @Test
    public void aRecycledCardTakesTheTickAndPictureOfItsNewMaterial() {
        open(ALL);
        RecyclerView rv = act.findViewById(R.id.download_data_recycler_view);
        var adapter = (StudyMaterialCardStudentAdapter) rv.getAdapter();
        // Binds one holder to img (position 2), gives it a picture and a tick, then rebinds it to
        // doc (position 1), which must clear both.
        StudyMaterialCardStudentAdapter.MyViewHolder holder = adapter.onCreateViewHolder(rv, 0);
        adapter.onBindViewHolder(holder, 2);
        ImageView photo = holder.itemView.findViewById(R.id.iv_photo);
        CheckBox tick = holder.itemView.findViewById(R.id.mbCheckBox);
        photo.setImageDrawable(new android.graphics.drawable.ColorDrawable(0xFF00897B)); // the image, once loaded
        tick.setChecked(true);
        adapter.onBindViewHolder(holder, 1);
        assertNull(photo.getDrawable());
        assertFalse(tick.isChecked());
    }

    @Test
    public void screenshotModeSecuresTheImagePreview() {
        // With screen_shot_mode on, the image preview's window carries FLAG_SECURE.
        prefs().putString("user_type", "S").putBoolean("screen_shot_mode", true).commit();
        open(ALL);
        tap("img");
        assertNotEquals(0, ShadowDialog.getLatestDialog().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Test
    public void pullToRefreshReturnsOk() {
        open(ALL);
        View swipe = act.findViewById(R.id.swipeRefresh);
        long t = android.os.SystemClock.uptimeMillis();
        // Each pair is an action and an offset used both as event time and y: down at 0, moves to
        // 100 and 1000, up at 1000.
        int[][] pull = {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_MOVE, 1000}, {MotionEvent.ACTION_UP, 1000}};
        for (int[] e : pull) swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + e[1], e[0], 200, e[1], 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Robolectric does not draw, so the spinner's View.onAnimationEnd (where the layout calls its
        // refresh listener if a pull started the refresh) is called for the settle animation that ran.
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(swipe, "mCircleView"), "onAnimationEnd");
        assertTrue(act.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
    }

    /** Opens the screen and gives the title of the dialog it shows, null when none. */
    private String guard() {
        // Each call opens a fresh screen, so the guard runs again on that screen's resume.
        open(ALL);
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? null : title(d);
    }

    @Test
    public void guardsShowTheirDialogOnResume() {
        // With developer settings off and nothing installed no dialog shows; turning them on gives
        // Permission denied, whose positive button finishes the screen.
        assertNull(guard());
        Settings.Global.putInt(getApplication().getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 1);
        assertEquals("Permission denied", guard());
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(act.isFinishing());
        Settings.Global.putInt(getApplication().getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0);
        // Installing a package of this name brings up the recorder dialog; it is removed
        // afterwards so the next check does not see it.
        PackageInfo recorder = new PackageInfo();
        recorder.packageName = "com.hecorat.screenrecorder.free";
        shadowOf(getApplication().getPackageManager()).installPackage(recorder);
        assertEquals("Screen recorder found", guard());
        shadowOf(getApplication().getPackageManager()).deletePackage(recorder.packageName);
        String fingerprint = Build.FINGERPRINT;
        // Replacing Build.FINGERPRINT with this value brings back Permission denied; the field is
        // static, so finally restores it for later tests.
        ReflectionHelpers.setStaticField(Build.class, "FINGERPRINT", "generic/sdk_gphone_x86/generic:11/RSR1/1:userdebug/dev-keys");
        try {
            assertEquals("Permission denied", guard());
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "FINGERPRINT", fingerprint);
        }
    }
}
