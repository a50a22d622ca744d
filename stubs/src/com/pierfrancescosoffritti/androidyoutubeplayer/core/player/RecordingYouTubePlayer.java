// Stand-in for android-youtube-player (com.pierfrancescosoffritti.androidyoutubeplayer): the player
// that YouTubePlayerView hands out. It plays nothing; it records what it was asked, in order, as
// "loadVideo:<id>", "play" and "pause".
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player;

import java.util.ArrayList;
import java.util.List;

public class RecordingYouTubePlayer implements YouTubePlayer {
    private final List<String> calls = new ArrayList<>();
    @Override
    public void loadVideo(String videoId, float startSeconds) {
        calls.add("loadVideo:" + videoId);
    }

    @Override
    public void play() {
        calls.add("play");
    }

    @Override
    public void pause() {
        calls.add("pause");
    }

    /** A copy of the calls so far, oldest first. */
    public List<String> getCalls() {
        return new ArrayList<>(calls);
    }
}
