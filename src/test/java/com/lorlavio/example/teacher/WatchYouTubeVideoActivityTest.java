/*
 * Tests the YouTube viewing screen against the Fixtures server, with a signed-in student in
 * preferences. The player view exposes the calls the screen makes on its player, so tests read
 * them through getCalls(). Virtual looper time checks the flashing overlay's schedule, and the
 * activity controller drives lifecycle steps. The last test checks the watch-time report the
 * screen sends on destroy.
 */
package com.lorlavio.example.teacher;

import static com.lorlavio.example.Fixtures.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorlavio.example.Fixtures;
import com.lorlavio.example.R;
import com.lorlavio.example.server.SchoolServer;
import com.lorlavio.example.teacher.views.activity.batch.WatchYouTubeVideoActivity;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WatchYouTubeVideoActivityTest {
    private SchoolServer server;

    @Before
    public void setUp() throws Exception {
        server = Fixtures.server();
        // The name and number are shown on the overlay text; the token identifies the student in
        // reports.
        prefs().putString("user_type", "S").putString("jwt_token", "student-token")
                .putString("user_name", "Aarav Sharma").putString("user_no", "9000000001").commit();
    }

    /**
     * videoId is the link or id to play, and id is the material that reports are filed under.
     */
    private static ActivityController<WatchYouTubeVideoActivity> start(String videoId, String id) {
        ActivityController<WatchYouTubeVideoActivity> c = Robolectric.buildActivity(WatchYouTubeVideoActivity.class,
                new Intent().putExtra("videoId", videoId).putExtra("id", id)).setup();
        ShadowLooper.idleMainLooper();
        return c;
    }

    private static YouTubePlayerView player(WatchYouTubeVideoActivity a) {
        return a.findViewById(R.id.youtube_player_view);
    }

    @Test
    public void loadsTheIdOfAUrlOrABareIdAndShowsNameAndNumber() {
        // A full watch URL with extra parameters and a bare id both end in loading the same id,
        // then play.
        for (String given : new String[]{"https://www.youtube.com/watch?v=abcDEF12345&t=7", "abcDEF12345"}) {
            WatchYouTubeVideoActivity a = start(given, "mat-1").get();
            assertEquals(List.of("loadVideo:abcDEF12345", "play"), player(a).getPlayer().getCalls());
            assertEquals("Aarav Sharma", ((TextView) a.findViewById(R.id.name)).getText().toString());
            assertEquals("9000000001", ((TextView) a.findViewById(R.id.mobile)).getText().toString());
        }
    }

    @Test
    public void overlayFlashesThroughEightPositionsUntilStoppedAndAgainOnReturn() {
        ActivityController<WatchYouTubeVideoActivity> c = start("abcDEF12345", "mat-1");
        View flash = c.get().findViewById(R.id.flash_line);
        // 4.9 s of virtual time leaves the overlay hidden; 100 ms more, at 5 s, shows it at the
        // first position.
        ShadowLooper.idleMainLooper(4900, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, flash.getVisibility());
        // Nine expected gravities; the ninth repeats the first, so the cycle has eight positions
        // and wraps.
        int[] positions = {Gravity.TOP, Gravity.TOP | Gravity.CENTER, Gravity.BOTTOM | Gravity.CENTER,
                Gravity.BOTTOM | Gravity.START, Gravity.TOP | Gravity.END, Gravity.BOTTOM | Gravity.END,
                Gravity.TOP | Gravity.START, Gravity.CENTER, Gravity.TOP};
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // Each turn is still visible 1250 ms after appearing, hidden 50 ms later, and shows at the
        // next position after 3700 ms more, a 5 s period with about 1.3 s shown.
        for (int expected : positions) {
            assertEquals(View.VISIBLE, flash.getVisibility());
            assertEquals(expected, ((FrameLayout.LayoutParams) flash.getLayoutParams()).gravity);
            ShadowLooper.idleMainLooper(1250, TimeUnit.MILLISECONDS);
            assertEquals(View.VISIBLE, flash.getVisibility());
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            assertEquals(View.GONE, flash.getVisibility());
            ShadowLooper.idleMainLooper(3700, TimeUnit.MILLISECONDS);
        }
        // After advancing partway into the next period, a pause and stop keep the overlay hidden
        // through 4 s and pause the player.
        ShadowLooper.idleMainLooper(1300, TimeUnit.MILLISECONDS);
        c.pause().stop();
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals(View.GONE, flash.getVisibility());
        assertEquals(List.of("loadVideo:abcDEF12345", "play", "pause"), player(c.get()).getPlayer().getCalls());
        // Restarting and resuming brings the flash back within 5 s.
        c.restart().resume();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, flash.getVisibility());
    }

    @Test
    public void fullscreenHidesTheBarInLandscapeAndBackShowsItInPortrait() {
        WatchYouTubeVideoActivity a = start("abcDEF12345", "mat-1").get();
        View bar = a.findViewById(R.id.bottom_app_bar_batches);
        // Each toggle flips between landscape with the bar hidden and portrait with the bar shown.
        player(a).toggleFullScreen();
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        player(a).toggleFullScreen();
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
    }

    @Test
    public void backClosesAndDestroyReportsTheSecondsOnlyWhenOnline() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved so the network can be restored after the offline run.
        NetworkInfo online = cm.getActiveNetworkInfo();
        ActivityController<WatchYouTubeVideoActivity> off = start("abcDEF12345", "yt-watch-report");
        // This screen is destroyed while offline, so it must not report; the single report
        // asserted below confirms this.
        shadowOf(cm).setActiveNetworkInfo(null);
        off.pause().stop().destroy();
        shadowOf(cm).setActiveNetworkInfo(online);

        // Taken before the start, so the elapsed whole seconds bound the reported seconds from
        // above.
        long t0 = System.currentTimeMillis();
        ActivityController<WatchYouTubeVideoActivity> on = start("abcDEF12345", "yt-watch-report");
        Thread.sleep(1100); // the screen times the viewing by the wall clock
        on.get().findViewById(R.id.ic_back).performClick();
        assertTrue(on.get().isFinishing());
        on.pause().stop().destroy();
        long watched = (System.currentTimeMillis() - t0) / 1000;
        // The report arrives from a background call; polling waits up to about 5 s, then 300 ms
        // more lets any extra report arrive before counting.
        for (int i = 0; i < 250 && reports().isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        Thread.sleep(300);
        List<SchoolServer.Report> reports = reports();
        assertEquals(1, reports.size()); // none from the offline screen
        SchoolServer.Report r = reports.get(0);
        assertTrue(r.seconds() >= 1 && r.seconds() <= watched);
        // Record equality checks user type, the fixed value 2, material id and the student's id;
        // seconds were range-checked above.
        assertEquals(new SchoolServer.Report("S", 2, r.seconds(), "yt-watch-report", "u-student-1"), r);
    }

    /**
     * Filters by the material id used only by this screen's reporting test.
     */
    private List<SchoolServer.Report> reports() {
        return server.reports().stream().filter(r -> r.materialId().equals("yt-watch-report")).toList();
    }
}
