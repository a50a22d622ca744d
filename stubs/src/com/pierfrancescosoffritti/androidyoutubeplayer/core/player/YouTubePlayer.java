// Stand-in for android-youtube-player (com.pierfrancescosoffritti.androidyoutubeplayer): the
// commands the app gives a ready player.
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player;

public interface YouTubePlayer {
    void loadVideo(String videoId, float startSeconds);

    void play();

    void pause();
}
