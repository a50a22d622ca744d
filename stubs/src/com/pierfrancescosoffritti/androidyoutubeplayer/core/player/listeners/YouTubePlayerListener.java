// Stand-in for android-youtube-player (com.pierfrancescosoffritti.androidyoutubeplayer): told when
// the player can take commands.
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;

public interface YouTubePlayerListener {
    void onReady(YouTubePlayer youTubePlayer);
}
