/*
 * Decides which screen opens at launch from the stored user type and, for students, the boarding
 * and device settings in Config. onCreate either routes at once, when the launching extras carry a
 * "type" key, or shows the splash layout and posts a delayed runnable that calls routeUser. The
 * handler, runnable and delay are kept in fields so that onStop can cancel the pending route and
 * onRestart can post it again with the full delay. routeUser starts the chosen activity and
 * finishes the splash.
 */
package com.lorlavio.example;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.FirebaseMessaging;
import com.lorlavio.example.config.Config;
import com.lorlavio.example.parent.view.activity.ParentHomeActivity;
import com.lorlavio.example.student.view.activity.StudentDashboardActivity;
import com.lorlavio.example.teacher.views.activity.TeacherDashboardActivity;
import com.lorlavio.example.utils.Util;
import com.lorlavio.example.views.BaseView.BaseActivity;
import com.lorlavio.example.views.BaseView.Env;
import com.lorlavio.example.views.activities.LoginActivityV2;
import com.lorlavio.example.views.activities.NewDeviceAlert;
import com.lorlavio.example.views.activities.RequestAccess;

public class SplashScreenV2 extends BaseActivity {
    private String userType = "";
    private Bundle intentExtras = null;
    private FirebaseAuth firebaseAuth;
    private Handler splashHandler;
    private Runnable splashRunnable;
    private int splashDelay;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate; the string resource must hold a decimal integer of
        // milliseconds, or parseInt throws a NumberFormatException that nothing here catches.
        int SPLASH_DISPLAY_LENGTH = Integer.parseInt(getResources().getString(R.string.splashScreenTimeoutMs));
        super.onCreate(savedInstanceState);


        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);


        intentExtras = getIntent().getExtras();

        // When the app already has a task and is opened again from the launcher icon, this splash
        // is not the task root; finishing it returns the user to the existing screens instead of
        // routing a second time.
        if (!isTaskRoot()
                && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
                && getIntent().getAction() != null
                && getIntent().getAction().equals(Intent.ACTION_MAIN)) {
            finish();
            return;
        }
        // Extras with a "type" key skip the layout and the timer, and routeUser forwards this same
        // bundle to some student dashboard intents.
        if (intentExtras != null && intentExtras.containsKey("type")) {
            routeUser(intentExtras);
        } else {
            setContentView(R.layout.activity_splash_screen_v2);
            splashDelay = SPLASH_DISPLAY_LENGTH;
            splashHandler = new Handler();
            // The Handler binds to the main thread's looper here, so the runnable already runs on
            // the UI thread; it is kept in a field so onStop and onRestart can remove and repost
            // it.
            splashHandler.postDelayed(splashRunnable = new Runnable() {

                /**
                 * Showing splash screen with a timer
                 */
                @Override
                public void run() {
                    // This method will be executed once the timer is over
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            routeUser(intentExtras);
                        }
                    });

                }
            }, SPLASH_DISPLAY_LENGTH);
        }
    }


    /**
     * Also sets the userType field and fetches the FirebaseAuth instance; any exception yields an
     * empty string, which routeUser sends to the login screen.
     */
    private String loadUserType() {
        try {

            userType = Config.getUserType();
            firebaseAuth = FirebaseAuth.getInstance();
            return userType;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The timer stopped in onStop starts again when the user comes back to the splash.
        if (splashHandler != null) {
            splashHandler.postDelayed(splashRunnable, splashDelay);
        }
    }

    @Override
    protected void onStop() {
        // A splash the user has left starts no screen while it is away.
        if (splashHandler != null) {
            splashHandler.removeCallbacks(splashRunnable);
        }
        super.onStop();
    }

    @Override
    public void onClick(View view) {

    }

    private void routeUser(Bundle bundle) {
        try {
            // Turns on automatic Firebase Cloud Messaging token generation before any screen is
            // chosen, on both the immediate and the timed path.
            FirebaseMessaging.getInstance().setAutoInitEnabled(true);
            userType = loadUserType();
            // "T", "P" and "S" open the teacher, parent and student screens; any other non-empty
            // value matches no branch, so nothing starts and the splash stays open.
            if (!TextUtils.isEmpty(userType)) {
                if (userType.equals("T")) {
                    startActivity(new Intent(SplashScreenV2.this, TeacherDashboardActivity.class));
                    Util.startAct(Env.currentActivity);
                    finish();
                } else if (userType.equals("P")) {
                    startActivity(new Intent(getApplicationContext(), ParentHomeActivity.class));
                    Util.startAct(Env.currentActivity);
                    finish();
                } else if (userType.equals("S")) {
                    // Non-boarding students go straight to the dashboard without extras; boarding
                    // students are checked in order: single-device mode with its check and a new
                    // device opens NewDeviceAlert, mode and check alone open the dashboard with
                    // extras, and otherwise the request time decides.
                    if (!Config.getIsBoarding()) {

                        startActivity(new Intent(getApplication(), StudentDashboardActivity.class));
                        Util.startAct(Env.currentActivity);
                    } else if (Config.getSingleDeviceMode() && Config.getSingleDeviceModeCheck() && Config.getNewDevice()) {
                        startActivity(new Intent(SplashScreenV2.this, NewDeviceAlert.class));
                        Util.startAct(Env.currentActivity);
                    } else if (Config.getSingleDeviceMode() && Config.getSingleDeviceModeCheck()) {
                        Intent homeIntent = new Intent(SplashScreenV2.this, StudentDashboardActivity.class);
                        if (bundle != null) {
                            homeIntent.putExtras(bundle);
                        }
                        startActivity(homeIntent);
                        Util.startAct(Env.currentActivity);
                    } else if (System.currentTimeMillis() - Config.getRequestTime() > (5 * 60 * 1000)) {
                        Intent homeIntent = new Intent(SplashScreenV2.this, StudentDashboardActivity.class);
                        if (bundle != null) {
                            homeIntent.putExtras(bundle);
                        }
                        startActivity(homeIntent);
                        Util.startAct(Env.currentActivity);
                    } else {
                        startActivity(new Intent(SplashScreenV2.this, RequestAccess.class));
                        Util.startAct(Env.currentActivity);
                    }

                    finish();
                }
            } else {
                startActivity(new Intent(SplashScreenV2.this, LoginActivityV2.class));
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
