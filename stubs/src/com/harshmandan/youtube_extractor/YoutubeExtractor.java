// Stand-in for the YouTube stream extractor (com.harshmandan.youtube_extractor): instead of
// reading YouTube itself, it asks the school's stand-in server for a video's streams:
// GET {base}youtube/streams?id=<video id>, answered with a JSON array of
// {"qualityLabel": "...", "url": "..."}. The base comes from the system property
// "youtube.extractor.url" (default "https://api.example/").
package com.harshmandan.youtube_extractor;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.harshmandan.youtube_extractor.Interfaces.YoutubeExtractorCallback;
import com.harshmandan.youtube_extractor.Models.VideoStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class YoutubeExtractor {
    public static final String BASE_URL_PROPERTY = "youtube.extractor.url";
    private static final String DEFAULT_BASE_URL = "https://api.example/";
    private static final int TIMEOUT_MS = 15000;
    private static final Pattern ID_IN_URL = Pattern.compile("(?:[?&]v=|youtu\\.be/|/embed/)([A-Za-z0-9_-]{11})");
    private static final Pattern BARE_ID = Pattern.compile("[A-Za-z0-9_-]{11}");

    /**
     * Looks up the streams of the video that url names (a watch?v=, youtu.be/ or embed/ URL, or
     * a bare 11-character id) on a background thread. onSuccess or onError is then posted to the
     * main looper. The name (the caller's label for the extractor) is not used.
     */
    public void Extract(String url, String name, YoutubeExtractorCallback callback) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Thread worker = new Thread(() -> {
            try {
                List<VideoStream> streams = fetchStreams(url);
                mainHandler.post(() -> callback.onSuccess(streams));
            } catch (Exception e) {
                String message = e.getMessage() != null ? e.getMessage() : e.toString();
                mainHandler.post(() -> callback.onError(message));
            }
        }, "YoutubeExtractor");
        worker.setDaemon(true);
        worker.start();
    }

    private static List<VideoStream> fetchStreams(String videoUrl) throws IOException {
        String id = videoId(videoUrl);
        if (id == null) {
            throw new IOException("No YouTube video id in " + videoUrl);
        }
        String base = System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL);
        if (!base.endsWith("/")) {
            base = base + "/";
        }
        URL url = new URL(base + "youtube/streams?id=" + URLEncoder.encode(id, "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for video " + id);
            }
            String body;
            try (InputStream in = connection.getInputStream()) {
                body = readAll(in);
            }
            VideoStream[] streams = new Gson().fromJson(body, VideoStream[].class);
            if (streams == null) {
                throw new IOException("Empty answer for video " + id);
            }
            return new ArrayList<>(Arrays.asList(streams));
        } finally {
            connection.disconnect();
        }
    }

    /** The 11-character id in a watch?v=, youtu.be/ or embed/ URL, the value itself if it is a bare id, else null. */
    private static String videoId(String url) {
        if (url == null) {
            return null;
        }
        String value = url.trim();
        if (BARE_ID.matcher(value).matches()) {
            return value;
        }
        Matcher matcher = ID_IN_URL.matcher(value);
        return matcher.find() ? matcher.group(1) : null;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
