// Stand-in for android-youtube-player (com.pierfrancescosoffritti.androidyoutubeplayer): the player
// that YouTubePlayerView hands out. It plays nothing; it records what it was asked, in order, as
// "loadVideo:<id>", "play" and "pause", and keeps the resulting state.
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player;

import java.util.ArrayList;
import java.util.List;

public class RecordingYouTubePlayer implements YouTubePlayer {
    private final List<String> calls = new ArrayList<>();
    private String videoId;
    private float startSeconds;
    private boolean playing;

    /** Loading a video starts it, as the real player does. */
    @Override
    public void loadVideo(String videoId, float startSeconds) {
        calls.add("loadVideo:" + videoId);
        this.videoId = videoId;
        this.startSeconds = startSeconds;
        playing = true;
    }

    @Override
    public void play() {
        calls.add("play");
        playing = true;
    }

    @Override
    public void pause() {
        calls.add("pause");
        playing = false;
    }

    /** A copy of the calls so far, oldest first. */
    public List<String> getCalls() {
        return new ArrayList<>(calls);
    }

    /** The id of the last loadVideo, or null. */
    public String getVideoId() {
        return videoId;
    }

    public float getStartSeconds() {
        return startSeconds;
    }

    public boolean isPlaying() {
        return playing;
    }
}
