// Stand-in for android-youtube-player (com.pierfrancescosoffritti.androidyoutubeplayer): a plain
// FrameLayout in place of the web player. Its player becomes ready once the view is attached to a
// window; ready work is posted to the main looper. The player records its commands (getPlayer()),
// and enterFullScreen / exitFullScreen / toggleFullScreen act like the fullscreen button.
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.RecordingYouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerCallback;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerFullScreenListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.ui.PlayerUiController;

import java.util.ArrayList;
import java.util.List;

public class YouTubePlayerView extends FrameLayout implements LifecycleObserver {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final RecordingYouTubePlayer player = new RecordingYouTubePlayer();
    private final PlayerUiController uiController = new PlayerUiController();
    private final List<YouTubePlayerListener> playerListeners = new ArrayList<>();
    private final List<YouTubePlayerFullScreenListener> fullScreenListeners = new ArrayList<>();
    private final List<YouTubePlayerCallback> whenReady = new ArrayList<>();
    private final Runnable becomeReady = this::becomeReady;
    private boolean readyPosted;
    private boolean ready;
    private boolean fullScreen;
    private boolean released;

    public YouTubePlayerView(Context context) {
        super(context);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerUiController getPlayerUiController() {
        return uiController;
    }

    /** The stand-in readies itself on attachment either way. */
    public void setEnableAutomaticInitialization(boolean enable) {
    }

    /** Adds a listener; if the player is already ready, its onReady is posted to the main looper. */
    public boolean addYouTubePlayerListener(YouTubePlayerListener listener) {
        if (released || playerListeners.contains(listener)) {
            return false;
        }
        playerListeners.add(listener);
        if (ready) {
            mainHandler.post(() -> {
                if (!released) {
                    listener.onReady(player);
                }
            });
        } else if (isAttachedToWindow()) {
            postReady();
        }
        return true;
    }

    /** Runs the callback now if the player is ready, else when it becomes ready. */
    public void getYouTubePlayerWhenReady(YouTubePlayerCallback callback) {
        if (released) {
            return;
        }
        if (ready) {
            callback.onYouTubePlayer(player);
        } else {
            whenReady.add(callback);
        }
    }

    public boolean addFullScreenListener(YouTubePlayerFullScreenListener listener) {
        if (fullScreenListeners.contains(listener)) {
            return false;
        }
        return fullScreenListeners.add(listener);
    }

    public void enterFullScreen() {
        if (fullScreen) {
            return;
        }
        fullScreen = true;
        for (YouTubePlayerFullScreenListener listener : new ArrayList<>(fullScreenListeners)) {
            listener.onYouTubePlayerEnterFullScreen();
        }
    }

    public void exitFullScreen() {
        if (!fullScreen) {
            return;
        }
        fullScreen = false;
        for (YouTubePlayerFullScreenListener listener : new ArrayList<>(fullScreenListeners)) {
            listener.onYouTubePlayerExitFullScreen();
        }
    }

    public void toggleFullScreen() {
        if (fullScreen) {
            exitFullScreen();
        } else {
            enterFullScreen();
        }
    }

    /** Drops every listener and pending callback; the player is never ready again. */
    public void release() {
        released = true;
        ready = false;
        mainHandler.removeCallbacks(becomeReady);
        playerListeners.clear();
        whenReady.clear();
        fullScreenListeners.clear();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onLifecycleOwnerDestroyed() {
        release();
    }

    /** The stand-in player, for reading back what it was asked (getCalls). */
    public RecordingYouTubePlayer getPlayer() {
        return player;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        postReady();
    }

    private void postReady() {
        if (!released && !ready && !readyPosted) {
            readyPosted = true;
            mainHandler.post(becomeReady);
        }
    }

    private void becomeReady() {
        if (released || ready) {
            return;
        }
        ready = true;
        for (YouTubePlayerListener listener : new ArrayList<>(playerListeners)) {
            listener.onReady(player);
        }
        List<YouTubePlayerCallback> callbacks = new ArrayList<>(whenReady);
        whenReady.clear();
        for (YouTubePlayerCallback callback : callbacks) {
            callback.onYouTubePlayer(player);
        }
    }
}
