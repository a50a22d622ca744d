/*
 * Plays a YouTube video with fullscreen support, keeps the screen awake, and reports how long the
 * screen was open. onCreate reads the video id and item id from the intent, takes a ten-minute
 * wake lock and calls init. init starts the player, handles fullscreen changes and schedules a
 * small overlay with the user's name and number that moves between eight positions. onStop cancels
 * the overlay timers, releases the wake lock and pauses playback, and onRestart takes the lock
 * again and restarts the flashes. onDestroy sends the seconds since init to Util.updateReport when
 * online.
 */
package com.lorlavio.example.teacher.views.activity.batch;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerFullScreenListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.lorlavio.example.R;
import com.lorlavio.example.config.Config;
import com.lorlavio.example.utils.Util;
import com.lorlavio.example.views.BaseView.BaseActivity;
import com.lorlavio.example.views.BaseView.Env;

public class WatchYouTubeVideoActivity extends BaseActivity {


    private YouTubePlayerView playerView;
    private String videoId = "";
    private FirebaseAnalytics analytics;
    private ImageView backIcon;
    /**
     * Read in onDestroy: while it is true, the player is not released there.
     */
    private boolean keepPlayer = true;
    protected PowerManager.WakeLock mWakeLock;
    private CoordinatorLayout coordinatorLayout;
    private BottomAppBar bottomAppBar;
    private LinearLayout rootLayout;
    private FrameLayout mediaFrame;
    /**
     * Set at the start of init. onDestroy reports the whole seconds elapsed since then.
     */
    private long startTime = 0L;
    /**
     * Intent extra "id", sent with the watch report. It is empty when the extra is absent.
     */
    private String id = "";
    private LinearLayout flashLine;
    private TextView nameText;
    private TextView mobileText;
    /**
     * flashHandler shows and moves the overlay, and hideHandler hides it. The runnables are kept
     * so onStop can cancel them and onRestart can post the flash again.
     */
    private Handler flashHandler, hideHandler;
    private Runnable flashRunnable, hideRunnable;
    /**
     * Milliseconds before the first flash and between later flashes.
     */
    private long flashDelay = 5000L;
    /**
     * flashStep cycles through 0 to 7 to pick the overlay gravity, which gravity then holds.
     */
    private int flashStep = 0, gravity;

    /**
     * Binds views, starts the overlay cycle, logs the screen name and sets up the player. Any
     * exception is printed and the remaining setup is skipped.
     */
    private void init() {
        try {
            startTime = System.currentTimeMillis();
            analytics = FirebaseAnalytics.getInstance(this);
            backIcon = findViewById(R.id.ic_back);
            backIcon.setOnClickListener(this);
            coordinatorLayout = findViewById(R.id.coordinatorLayout);
            bottomAppBar = findViewById(R.id.bottom_app_bar_batches);
            rootLayout = findViewById(R.id.llMainRoot);
            mediaFrame = findViewById(R.id.main_media_frameUtube);
            flashLine = findViewById(R.id.flash_line);
            nameText = findViewById(R.id.name);
            mobileText = findViewById(R.id.mobile);
            flashHandler = new Handler();
            hideHandler = new Handler();
            // The overlay shows the signed-in user's name and number taken from Config.
            nameText.setText(Config.getUserName());
            mobileText.setText(Config.getUserNo());
            gravity = Gravity.TOP;
            // The first flash comes after 5000 ms. Each run reschedules itself every flashDelay ms
            // until onStop removes the callbacks; onRestart posts it again.
            flashHandler.postDelayed(flashRunnable = new Runnable() {
                @Override
                public void run() {
                    // Step 8 wraps to 0, so the eight positions repeat every eight flashes, which
                    // is 40 seconds with the 5000 ms delay. Example: flash 9 sees step 8, resets
                    // to 0 and uses TOP again.
                    if(flashStep == 8){
                        flashStep = 0;
                    }
                    if (flashStep == 0) {
                        gravity = Gravity.TOP;
                    } else if (flashStep == 1) {
                        gravity = Gravity.TOP | Gravity.CENTER;
                    } else if (flashStep == 2) {
                        gravity = Gravity.BOTTOM | Gravity.CENTER;
                    } else if (flashStep == 3) {
                        gravity = Gravity.BOTTOM | Gravity.START;
                    } else if (flashStep == 4) {
                        gravity = Gravity.TOP | Gravity.END;
                    } else if (flashStep == 5) {
                        gravity = Gravity.BOTTOM | Gravity.END;
                    } else if (flashStep == 6) {
                        gravity = Gravity.TOP | Gravity.START;
                    } else if (flashStep == 7) {
                        gravity = Gravity.CENTER;
                    }
                    if(flashLine.getVisibility() == View.GONE){
                        flashLine.setVisibility(View.VISIBLE);
                    }
                    // Hides the overlay 1300 ms later, so it is visible for about 1.3 s of each 5
                    // s cycle.
                    hideHandler.postDelayed(hideRunnable = new Runnable() {
                        @Override
                        public void run() {
                            if(flashLine.getVisibility() == View.VISIBLE){
                                flashLine.setVisibility(View.GONE);
                            }
                        }
                    }, 1300);
                    flashStep++;
                    // Posts the next flash, then applies this flash's position within the same
                    // run.
                    flashHandler.postDelayed(flashRunnable, flashDelay);
                    // A 400 by 400 pixel box placed by gravity, using FrameLayout params for the
                    // overlay's parent.
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(400, 400);
                    params.gravity = gravity;
                    flashLine.setLayoutParams(params);
                }
            }, flashDelay);

            // User type "s", compared ignoring case, logs the student screen name; any other type
            // logs the teacher one.
            if (Config.getUserType().equalsIgnoreCase("s")) {
                analytics.setCurrentScreen(this, "Student Material Video", null);
            } else {
                analytics.setCurrentScreen(this, "Teacher Material Video", null);
            }
            playerView = findViewById(R.id.youtube_player_view);
            // Registered as a lifecycle observer, so the player view follows the activity's
            // lifecycle.
            getLifecycle().addObserver(playerView);
            playerView.getPlayerUiController().showYouTubeButton(false);
            playerView.getPlayerUiController().showFullscreenButton(true);
            playerView.getPlayerUiController().showVideoTitle(false);
            playerView.getPlayerUiController().showBufferingProgress(true);
            playerView.getPlayerUiController().showUi(true);
            playerView.setEnableAutomaticInitialization(true);
            // Entering fullscreen hides the system bars, forces landscape, clears the root margins
            // and hides the bottom bar. Leaving it forces portrait, sets the player controls
            // again, restores a 50 px bottom margin and shows the bar.
            playerView.addFullScreenListener(new YouTubePlayerFullScreenListener() {
                @Override
                public void onYouTubePlayerEnterFullScreen() {
                    hideSystemUI();
                    WatchYouTubeVideoActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
                    CoordinatorLayout.MarginLayoutParams rootParams = new CoordinatorLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
                    rootParams.setMargins(0, 0, 0, 0);
                    rootLayout.setLayoutParams(rootParams);
                    bottomAppBar.setVisibility(View.GONE);
                }

                @Override
                public void onYouTubePlayerExitFullScreen() {
                    WatchYouTubeVideoActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    // Both directions set FLAG_SECURE, so after one fullscreen the window stays
                    // secure even when screenshot mode is off.
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
                    playerView.getPlayerUiController().showYouTubeButton(false);
                    playerView.getPlayerUiController().showFullscreenButton(true);
                    playerView.getPlayerUiController().showVideoTitle(false);
                    CoordinatorLayout.MarginLayoutParams rootParams = new CoordinatorLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
                    rootParams.setMargins(0, 0, 0, 50);
                    rootLayout.setLayoutParams(rootParams);
                    bottomAppBar.setVisibility(View.VISIBLE);
                }
            });
            // A value of exactly 11 characters is used as it is. Anything else, including the
            // empty default, goes through Util.getYouTubeId first.
            if (videoId.length() != 11) {
                videoId = Util.getYouTubeId(videoId);
            }
            // Copied to a local that never changes, so the anonymous listener can capture it.
            String videoIdValue = videoId;
            playerView.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {
                @Override
                public void onReady(@NonNull YouTubePlayer youTubePlayer) {
                    // Once the player is ready, it loads the video from second 0 and starts
                    // playback.
                    youTubePlayer.loadVideo(videoIdValue, 0);
                    youTubePlayer.play();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called when the player enters fullscreen.
     */
    public void hideSystemUI() {
        getWindow().getDecorView().setSystemUiVisibility(
                // Set the content to appear under the system bars so that the
                // content doesn't resize when the system bars hide and show.
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        // Hide the nav bar and status bar
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Closes the screen, then hands the current activity to Util.endAct.
            case R.id.ic_back:
                finish();
                Util.endAct(Env.currentActivity);
                break;
        }
    }

    @SuppressLint("InvalidWakeLockTag")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Blocks screen capture from the start only in screenshot mode. Entering fullscreen sets
        // the flag regardless.
        if (Config.getScreenShotMode()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A timed acquire: the lock releases itself after 600000 ms unless it is released first.
        // FLAG_KEEP_SCREEN_ON below keeps the screen on while the window is visible.
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
        mWakeLock.acquire(10 * 60 * 1000L /*10 minutes*/);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // A missing extra leaves the empty string, which init then passes to Util.getYouTubeId.
        if (getIntent().hasExtra("videoId")) {
            videoId = getIntent().getStringExtra("videoId");
        } else {
            videoId = "";
        }
        if (getIntent().hasExtra("id")) {
            id = getIntent().getStringExtra("id");
        } else {
            id = "";
        }
        setContentView(R.layout.activity__youtubewatch_video);
        // onCreate runs on the main thread, so init runs at once, after setContentView has created
        // the views.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Reported only when online. The duration is cut to whole seconds: 125400 ms after init
        // gives 125.
        if (Util.hasInternet(getApplicationContext())) {
            long endTime = System.currentTimeMillis();
            long duration = (endTime - startTime) / 1000;
            Util.updateReport(Config.getUserType(), 2, duration, id);
        }
        // the timed wake lock may already have been released by its timeout or by onStop
        if (mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        // On API N or later, or where the device reports picture-in-picture, the player is not
        // released here. Otherwise it is released only when keepPlayer is false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N || getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)) {
            // picture in picture mode
        } else {
            if (!keepPlayer) {
                if (playerView != null) {
                    playerView.release();
                    playerView = null;
                }
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every time the screen resumes while developer options are on, Util.showPermissionDenied
        // is called.
        if (Util.isDeveloperOption()) {
            Util.showPermissionDenied();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // What onStop stopped starts again: the wake lock and the overlay's flashes.
        mWakeLock.acquire(10 * 60 * 1000L /*10 minutes*/);
        if (flashHandler != null && flashRunnable != null) {
            flashHandler.postDelayed(flashRunnable, flashDelay);
        }
    }

    @Override
    protected void onStop() {
        // Cancels the pending flash, so the overlay stops moving while the screen is not visible.
        if(flashHandler != null && flashRunnable != null){
            flashHandler.removeCallbacks(flashRunnable);
        }
        if(hideHandler != null && hideRunnable != null){
            hideHandler.removeCallbacks(hideRunnable);
            // The pending hide runs now, so the overlay is not left on screen.
            hideRunnable.run();
        }
        if (mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        super.onStop();
        // super.onStop runs first. The pause is then requested through getYouTubePlayerWhenReady,
        // which hands over the player once it is ready.
        playerView.getYouTubePlayerWhenReady(YouTubePlayer::pause);
    }
}
