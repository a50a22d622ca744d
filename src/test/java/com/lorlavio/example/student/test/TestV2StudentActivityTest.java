/*
 * Exercises the student practice-test list against the Fixtures test server, with the token and
 * selected batch read from preferences. open stores both, builds the screen and waits for its
 * fragment. rows reports the listed test names, or none when the empty text shows, and loading
 * tells the placeholder adapter apart from the real one. chip finds a filter chip and asserts the
 * full chip set. Tests cover tag filtering, reloads after result 105 and after a swipe, and where
 * each row button leads.
 */
package com.lorlavio.example.student.test;

import static com.lorlavio.example.Fixtures.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.lorlavio.example.Fixtures;
import com.lorlavio.example.R;
import com.lorlavio.example.student.adapter.test.LastYearPeprarTestAdapter;
import com.lorlavio.example.student.view.activity.StudentDashboardActivity;
import com.lorlavio.example.student.view.activity.test.TestInstructionsActivity;
import com.lorlavio.example.student.view.activity.test.TestReportStudentActivity;
import com.lorlavio.example.student.view.activity.test.TestV2StudentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Seed batch-1: tests of types 1, 2, 3; practice (type 2) test-2 "Maths" (tried 1 of 3) and test-3 "Physics, Maths". */
@RunWith(RobolectricTestRunner.class)
public class TestV2StudentActivityTest {
    /**
     * Batch-1's two practice tests in list order, joined the way rows() joins them.
     */
    private static final String BOTH = "Algebra Practice|Mechanics and Calculus Practice";
    /**
     * Screen under test, replaced by each open call.
     */
    private TestV2StudentActivity act;

    @Before
    public void server() throws Exception {
        // A fresh server per test; the returned handle is not needed here.
        Fixtures.server();
    }

    /**
     * The screen reads the prefs each time it loads, so select must run before building; the
     * reload test relies on this by switching batch between loads.
     */
    private void open(String token, String batch) throws InterruptedException {
        select(token, batch);
        act = Robolectric.buildActivity(TestV2StudentActivity.class).setup().get();
        // The list lives in a fragment, so its views exist only once it is attached.
        waitFor(() -> act.getSupportFragmentManager().findFragmentById(R.id.test_fragment_container) != null);
    }

    private static void select(String token, String batch) {
        prefs().putString("jwt_token", token).putString("selected_batch_id", batch).commit();
    }

    /**
     * Unlike an asserting wait, this one just gives up after about 5 s (250 × 20 ms) and leaves
     * the check to the caller; the final idle flushes any posted update.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        ShadowLooper.idleMainLooper();
    }

    /** The names of the rows on screen, or "none" when the no-test text shows instead. */
    private String rows() {
        RecyclerView list = act.findViewById(R.id.recycler_view);
        // The no-test text and the list are exclusive, so the list must be hidden whenever the
        // text shows.
        if (act.findViewById(R.id.txtNoLiveClass).getVisibility() == View.VISIBLE) {
            assertEquals(View.GONE, list.getVisibility());
            return "none";
        }
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.txt_subject)).getText().toString());
        }
        return String.join("|", names);
    }

    /** Placeholder rows stand in the list while the tests load. */
    private boolean loading() {
        // Any adapter other than the test adapter counts as placeholders.
        return !(((RecyclerView) act.findViewById(R.id.recycler_view)).getAdapter() instanceof LastYearPeprarTestAdapter);
    }

    private TextView button(int row, int id) {
        return ((RecyclerView) act.findViewById(R.id.recycler_view)).getChildAt(row).findViewById(id);
    }

    /** The chip of that name, checking that the chips are one per tag of the practice tests plus "All". */
    private Chip chip(String name) {
        ChipGroup group = act.findViewById(R.id.chipGroup);
        List<String> all = new ArrayList<>();
        Chip found = null;
        // Keeps the last chip whose text matches, or null if none does.
        for (int i = 0; i < group.getChildCount(); i++) {
            Chip c = (Chip) group.getChildAt(i);
            all.add(c.getText().toString());
            found = name.equals(c.getText().toString()) ? c : found;
        }
        // Sorted so the on-screen chip order doesn't matter.
        Collections.sort(all);
        assertEquals("[All, Maths, Physics]", all.toString());
        return found;
    }

    /** A user's pull starts the spinner; its listener runs at the end of an animation that needs real drawing. */
    private void swipe() {
        SwipeRefreshLayout s = act.findViewById(R.id.swipeRefresh);
        // Builds one gesture: action 0 (down) at y 10, action 2 (move) every 20 px, and action 1
        // (up) at y 450, which is 23 events over a 440 px pull.
        long t = SystemClock.uptimeMillis();
        for (int y = 10; y <= 450; y += 20) {
            s.dispatchTouchEvent(MotionEvent.obtain(t, t + y, y == 10 ? 0 : y == 450 ? 1 : 2, 100, y, 0));
        }
        assertTrue(s.isRefreshing());
        // The private listener is taken by reflection and called directly, standing in for the
        // animation end.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(s, "mListener").onRefresh();
    }

    @Test
    public void showsPracticeTestsFilteredByTagChips() throws Exception {
        open("student-token", "batch-1");
        assertEquals(BOTH, rows());
        assertEquals(View.VISIBLE, act.findViewById(R.id.txtFilter).getVisibility());
        // Physics keeps only test-3, the only test tagged Physics, and unchecks All; All restores
        // both.
        chip("Physics").performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Mechanics and Calculus Practice", rows());
        assertTrue(chip("Physics").isChecked());
        assertFalse(chip("All").isChecked());
        chip("All").performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(BOTH, rows());
        assertTrue(chip("All").isChecked());
        assertFalse(chip("Physics").isChecked());

        // unknown token (401), unknown batch (404), no server: the view model gives null, no tests to show
        open("nobody-token", "batch-1");
        assertEquals("none", rows());
        open("student-token", "batch-9");
        assertEquals("none", rows());
        // A closed local port makes the load fail to connect.
        System.setProperty("api.base.url", "http://127.0.0.1:1/");
        open("student-token", "batch-1");
        // A new server is started before the rows are read, so later tests get a working server.
        Fixtures.server();
        assertEquals("none", rows());
    }

    @Test
    public void result105AndSwipeReloadFromServerKeepingChips() throws Exception {
        open("student-token", "batch-1");
        // Attempt opens the test for a result, which the test sends back with code 105.
        button(0, R.id.mbButton2).performClick();
        Intent attempt = shadowOf(act).getNextStartedActivityForResult().intent;
        // what the server answers now differs: batch-2 has just "Optics Practice" (tag Physics)
        select("student-token", "batch-2");
        // Result 105 reloads at once, showing placeholders first.
        shadowOf(act).receiveResult(attempt, 105, null);
        assertTrue(loading());
        waitFor(() -> rows().equals("Optics Practice"));
        assertEquals("Optics Practice", rows());
        // Batch-2 has only a Physics test, yet chip() still finds All, Maths and Physics, so a
        // reload keeps the existing chips.
        chip("All");

        select("student-token", "batch-1");
        // A swipe also reloads through placeholders and stops the spinner when done.
        swipe();
        assertTrue(loading());
        waitFor(() -> rows().equals(BOTH));
        assertEquals(BOTH, rows());
        chip("All");
        assertFalse(((SwipeRefreshLayout) act.findViewById(R.id.swipeRefresh)).isRefreshing());

        // With no active network a swipe only toasts, keeps the current rows and stops the
        // spinner.
        shadowOf((ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        swipe();
        assertEquals(act.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        assertEquals(BOTH, rows());
        assertFalse(((SwipeRefreshLayout) act.findViewById(R.id.swipeRefresh)).isRefreshing());
    }

    @Test
    public void rowButtonsOpenInstructionsReportOrBatchList() throws Exception {
        open("student-token", "batch-1");
        // Only the previously tried test-2 shows View Results; row 1 hides that button.
        assertEquals("View Results", button(0, R.id.mbButton1).getText().toString());
        assertEquals("Attempt", button(0, R.id.mbButton2).getText().toString());
        assertEquals(View.GONE, button(1, R.id.mbButton1).getVisibility());
        button(0, R.id.mbButton1).performClick();
        Intent report = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals(TestReportStudentActivity.class.getName(), report.getComponent().getClassName());
        assertEquals("test-2", report.getStringExtra("test_id"));
        assertEquals("Algebra Practice", report.getStringExtra("test_name"));
        // For test-2 the attempts extra carries 3.
        assertEquals(3, report.getIntExtra("attempts", 0));
        button(1, R.id.mbButton2).performClick();
        var attempt = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(TestInstructionsActivity.class.getName(), attempt.intent.getComponent().getClassName());
        assertEquals("test-3", attempt.intent.getStringExtra("test_id"));
        // Only the low 16 bits are compared with 105, the code that triggers the reload.
        assertEquals(105, attempt.requestCode & 0xffff);

        // In batch-2 the row button asks the student to join and opens the dashboard instead of a
        // test.
        open("student-token", "batch-2");
        assertEquals("Join the batch to unlock", button(0, R.id.mbButton2).getText().toString());
        button(0, R.id.mbButton2).performClick();
        assertEquals(StudentDashboardActivity.class.getName(),
                shadowOf(act).getNextStartedActivity().getComponent().getClassName());
    }
}
