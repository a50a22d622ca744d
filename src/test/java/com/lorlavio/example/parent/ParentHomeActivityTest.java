/*
 * Exercises the parent's children screen: listing the children stored in
 * current_parent_children_data, choosing one as the current student, and adding a child by phone
 * number through the school server. Helpers open the screen and drain the main looper, lay the
 * list out to read its rows, drive the add-child popup, and poll until a background answer arrives
 * as a snackbar. Stored state is read back through Config and Gson, and the server's own record
 * through Fixtures.server().
 */
package com.lorlavio.example.parent;

import static com.lorlavio.example.Fixtures.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.lorlavio.example.Fixtures;
import com.lorlavio.example.R;
import com.lorlavio.example.config.Config;
import com.lorlavio.example.dao.ManageChildren.User;
import com.lorlavio.example.dao.ManageChildren.UserArrayClass;
import com.lorlavio.example.parent.view.activity.ParentHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ParentHomeActivityTest {
    /**
     * Two children in the stored JSON shape: a users array of _id, name and number.
     */
    private static final String TWO = "{\"users\":[{\"_id\":\"u-student-1\",\"name\":\"Aarav Sharma\",\"number\":\"9000000001\"},"
            + "{\"_id\":\"u-student-2\",\"name\":\"Diya Patel\",\"number\":\"9000000002\"}]}";

    /**
     * Idling the main looper lets work posted during setup finish before views are read.
     */
    private static Activity open() {
        Activity a = Robolectric.buildActivity(ParentHomeActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return a;
    }

    private static RecyclerView list(Activity a) {
        return a.findViewById(R.id.recyclerView_manage_parent);
    }

    /** name, number and mark of each shown row, e.g. "Diya Patel 9000000002 true". */
    private static List<String> rows(Activity a) {
        RecyclerView rv = list(a);
        // Measuring and laying out the list at 1080 by 1920 makes its rows exist as children
        // before they are read.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            out.add(((TextView) row.findViewById(R.id.student_name)).getText() + " "
                    + ((TextView) row.findViewById(R.id.student_number)).getText() + " "
                    + ((RadioButton) row.findViewById(R.id.student_selected)).isChecked());
        }
        return out;
    }

    private static List<String> storedIds() {
        List<String> ids = new ArrayList<>();
        // Parses the stored children JSON into its users and keeps each _id in stored order.
        for (User u : new Gson().fromJson(Config.getCurrentParentChildrenData(), UserArrayClass.class).getUsers()) {
            ids.add(u.get_id());
        }
        return ids;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 rounds of 20 ms, about 10 seconds, draining the main looper each round
        // so answers posted from background work run; on timeout it returns quietly and the
        // caller's assertion fails instead.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    private static String snackbar(Activity a) {
        TextView t = a.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        // Null while no snackbar is on screen.
        return t == null ? null : t.getText().toString();
    }

    /** Opens the add-child popup with the screen's control, types the number, taps OK; the popup must close. */
    private static void add(Activity a, String number) {
        a.findViewById(R.id.add_child_button).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ((EditText) popup.getContentView().findViewById(R.id.child_number_edit_text)).setText(number);
        popup.getContentView().findViewById(R.id.ok).performClick();
        assertFalse(popup.isShowing());
    }

    /** Adds with the given token and waits for the snackbar that answers it. */
    private static String addAnswer(String token, String number) throws Exception {
        // Each answer is read on a freshly opened screen, so an earlier snackbar cannot be taken
        // for it.
        prefs().putString("jwt_token", token).commit();
        Activity a = open();
        add(a, number);
        waitFor(() -> snackbar(a) != null);
        return snackbar(a);
    }

    @Test
    public void showsStoredChildrenAndSelectsOne() {
        // With nothing stored, the empty-state view shows and the list is hidden.
        prefs().commit();
        Activity a = open();
        assertEquals(View.VISIBLE, a.findViewById(R.id.noDataAvailable).getVisibility());
        assertEquals(View.GONE, list(a).getVisibility());

        prefs().putString("current_parent_children_data", TWO).commit();
        a = open();
        assertEquals(View.GONE, a.findViewById(R.id.noDataAvailable).getVisibility());
        assertEquals(View.VISIBLE, list(a).getVisibility());
        assertEquals(List.of("Aarav Sharma 9000000001 false", "Diya Patel 9000000002 false"), rows(a));
        // No child is current at first, so both marks start unchecked; tapping the second row
        // stores its _id and moves the mark to it.
        assertEquals("", Config.getCurrentStudentId());
        list(a).getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("u-student-2", Config.getCurrentStudentId());
        assertEquals(List.of("Aarav Sharma 9000000001 false", "Diya Patel 9000000002 true"), rows(a));

        // A stored list of one child whose id is not the current one: opening the screen marks
        // that child and makes it current.
        prefs().putString("current_parent_children_data",
                "{\"users\":[{\"_id\":\"u-student-3\",\"name\":\"Rohan Gupta\",\"number\":\"9000000003\"}]}").commit();
        a = open();
        assertEquals(List.of("Rohan Gupta 9000000003 true"), rows(a));
        assertEquals("u-student-3", Config.getCurrentStudentId());
    }

    @Test
    public void addsChildByNumberThroughTheServer() throws Exception {
        // Points the app at the local server before the screen opens, so the add request goes
        // there.
        Fixtures.server();
        prefs().putString("jwt_token", "parent-token").commit();
        Activity a = open();
        add(a, "9000000001");
        // The first add waits for both the stored list and the confirmation snackbar.
        waitFor(() -> !Config.getCurrentParentChildrenData().isEmpty() && snackbar(a) != null);
        assertEquals(List.of("u-student-1"), storedIds());
        assertEquals("New user added to the children list", snackbar(a));
        add(a, "9000000002");
        waitFor(() -> storedIds().size() == 2);
        assertEquals(List.of("u-student-1", "u-student-2"), storedIds());
        // After the second add the first child, already current, keeps the mark, and the server's
        // record for the token holds both ids.
        assertEquals(List.of("Aarav Sharma 9000000001 true", "Diya Patel 9000000002 false"), rows(a));
        assertEquals(View.VISIBLE, list(a).getVisibility());
        assertTrue(Fixtures.server().children("parent-token").containsAll(List.of("u-student-1", "u-student-2")));

        // Each failure maps a server outcome to its snackbar text: an unknown number, a token the
        // server rejects, and an empty token with an empty number.
        assertEquals("No user found with such number", addAnswer("parent-token", "9999999999"));
        assertEquals("You are not authorised to do that", addAnswer("bad-token", "9000000001"));
        assertEquals("Authentication error, please login again", addAnswer("", ""));

        prefs().putString("jwt_token", "parent-token").commit();
        Activity off = open();
        // With no active network the add ends in a toast and never reaches the server.
        shadowOf((ConnectivityManager) off.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        add(off, "9000000003");
        ShadowLooper.idleMainLooper();
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        assertFalse(Fixtures.server().children("parent-token").contains("u-student-3"));
    }
}
