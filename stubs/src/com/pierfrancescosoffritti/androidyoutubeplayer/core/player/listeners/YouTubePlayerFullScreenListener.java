// Stand-in for android-youtube-player (com.pierfrancescosoffritti.androidyoutubeplayer): told when
// the player view enters or leaves fullscreen.
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners;

public interface YouTubePlayerFullScreenListener {
    void onYouTubePlayerEnterFullScreen();

    void onYouTubePlayerExitFullScreen();
}
