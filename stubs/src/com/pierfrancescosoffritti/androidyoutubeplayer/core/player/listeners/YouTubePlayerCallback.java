// Stand-in for android-youtube-player (com.pierfrancescosoffritti.androidyoutubeplayer): work to do
// with the player once it is ready (YouTubePlayerView.getYouTubePlayerWhenReady).
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;

public interface YouTubePlayerCallback {
    void onYouTubePlayer(YouTubePlayer youTubePlayer);
}
