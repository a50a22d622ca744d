// Stand-in for android-youtube-player (com.pierfrancescosoffritti.androidyoutubeplayer): the
// player's on-screen controls. There are none to draw; the flags are recorded for reading back.
package com.pierfrancescosoffritti.androidyoutubeplayer.core.ui;

/**
 * Each show method stores its flag and returns this for chaining, and every flag starts true;
 * unlike the library's controller, no view is shown or hidden.
 */
public class PlayerUiController {
    private boolean youTubeButtonShown = true;
    private boolean fullscreenButtonShown = true;
    private boolean videoTitleShown = true;
    private boolean bufferingProgressShown = true;
    private boolean uiShown = true;

    public PlayerUiController showYouTubeButton(boolean show) {
        youTubeButtonShown = show;
        return this;
    }

    public PlayerUiController showFullscreenButton(boolean show) {
        fullscreenButtonShown = show;
        return this;
    }

    public PlayerUiController showVideoTitle(boolean show) {
        videoTitleShown = show;
        return this;
    }

    public PlayerUiController showBufferingProgress(boolean show) {
        bufferingProgressShown = show;
        return this;
    }

    public PlayerUiController showUi(boolean show) {
        uiShown = show;
        return this;
    }

    public boolean isYouTubeButtonShown() {
        return youTubeButtonShown;
    }

    public boolean isFullscreenButtonShown() {
        return fullscreenButtonShown;
    }

    public boolean isVideoTitleShown() {
        return videoTitleShown;
    }

    public boolean isBufferingProgressShown() {
        return bufferingProgressShown;
    }

    public boolean isUiShown() {
        return uiShown;
    }
}
