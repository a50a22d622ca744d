/*
 * Checks how the splash screen picks its next screen from stored settings and launch extras. Each
 * case writes settings through Fixtures.prefs, builds the splash with Robolectric, advances the
 * main looper past the routing delay and reads the started intent from the activity's shadow. The
 * cases cover plain user types, the boarding-student branches, the timer held while the splash is
 * in the background, and a type extra that routes without waiting.
 */
package com.lorlavio.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.lorlavio.example.Fixtures.prefs;

import android.content.Intent;

import com.lorlavio.example.parent.view.activity.ParentHomeActivity;
import com.lorlavio.example.student.view.activity.StudentDashboardActivity;
import com.lorlavio.example.teacher.views.activity.TeacherDashboardActivity;
import com.lorlavio.example.views.activities.LoginActivityV2;
import com.lorlavio.example.views.activities.NewDeviceAlert;
import com.lorlavio.example.views.activities.RequestAccess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenV2Test {

    /** Launches the splash as the launcher would and returns the screen it started after the delay. */
    private Intent launch(Intent intent) {
        // setup() runs create, start and resume, so a splash that routes at once is already
        // finishing here.
        ActivityController<SplashScreenV2> controller = Robolectric.buildActivity(SplashScreenV2.class, intent).setup();
        SplashScreenV2 splash = controller.get();
        // If it has not finished, nothing may have started yet; two seconds of main-looper time
        // then lets the timed route run.
        if (!splash.isFinishing()) {
            assertNull(shadowOf(splash).getNextStartedActivity());
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        }
        // Either way the splash ends up finishing, and its one started intent is the route.
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    private void assertRoute(Class<?> expected) {
        assertEquals(expected.getName(), launch(new Intent()).getComponent().getClassName());
    }

    @Test
    public void routesByStoredUserType() {
        // With the settings cleared there is no user type, and the splash opens sign-in.
        prefs().commit();
        assertRoute(LoginActivityV2.class);
        prefs().putString("user_type", "T").commit();
        assertRoute(TeacherDashboardActivity.class);
        prefs().putString("user_type", "P").commit();
        assertRoute(ParentHomeActivity.class);
        prefs().putString("user_type", "S").commit();
        assertRoute(StudentDashboardActivity.class);

        // A boarding student in single-device mode with the check on and new_device set goes to
        // the new-device alert; the same settings without new_device go to the dashboard and pass
        // the launch extras along.
        prefs().putString("user_type", "S").putBoolean("is_boarding", true).putBoolean("single_device_mode", true)
                .putBoolean("single_device_mode_check", true).putBoolean("new_device", true).commit();
        assertRoute(NewDeviceAlert.class);
        prefs().putString("user_type", "S").putBoolean("is_boarding", true).putBoolean("single_device_mode", true)
                .putBoolean("single_device_mode_check", true).commit();
        Intent boarding = new Intent().putExtra("notice", "n1");
        Intent started = launch(boarding);
        assertEquals(StudentDashboardActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("n1", started.getStringExtra("notice"));

        // A boarding student whose request_time is now goes to the access request, while one six
        // minutes old (6 * 60 * 1000 = 360000 ms back) falls through to the dashboard.
        prefs().putString("user_type", "S").putBoolean("is_boarding", true)
                .putLong("request_time", System.currentTimeMillis()).commit();
        assertRoute(RequestAccess.class);
        prefs().putString("user_type", "S").putBoolean("is_boarding", true)
                .putLong("request_time", System.currentTimeMillis() - 6 * 60 * 1000).commit();
        assertRoute(StudentDashboardActivity.class);
    }

    @Test
    public void leavingTheSplashHoldsItsTimerUntilTheUserIsBack() {
        prefs().putString("user_type", "T").commit();
        ActivityController<SplashScreenV2> controller = Robolectric.buildActivity(SplashScreenV2.class, new Intent()).setup();
        // Pausing and stopping before the delay, then idling three seconds, must start nothing;
        // only after restart and resume do two more seconds route to the teacher dashboard.
        controller.pause().stop();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        controller.restart().resume();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(TeacherDashboardActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void typeExtraRoutesAtOnceAndHandsTheExtrasOn() {
        // With a type extra the route happens during setup, with no looper idling, and the extra
        // reaches the dashboard unchanged.
        prefs().putString("user_type", "S").putBoolean("is_boarding", true).putBoolean("single_device_mode", true)
                .putBoolean("single_device_mode_check", true).commit();
        SplashScreenV2 splash = Robolectric.buildActivity(SplashScreenV2.class,
                new Intent().putExtra("type", "notice")).setup().get();
        Intent started = shadowOf(splash).getNextStartedActivity();
        assertEquals(StudentDashboardActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("notice", started.getStringExtra("type"));
        assertTrue(splash.isFinishing());
    }
}
