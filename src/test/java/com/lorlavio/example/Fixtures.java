package com.lorlavio.example;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.lorlavio.example.config.Config;
import com.lorlavio.example.server.SchoolServer;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Shared by the tests: the stand-in school server on a free loopback port, the stored settings, and
 * material links encoded as the server sends them.
 */
public final class Fixtures {
    private static SchoolServer server;

    private Fixtures() {
    }

    /** Starts the stand-in server once and points the app and the extractor at it. */
    public static SchoolServer server() throws IOException {
        if (server == null) {
            server = SchoolServer.start(0);
        }
        System.setProperty("api.base.url", server.baseUrl());
        System.setProperty("youtube.extractor.url", server.baseUrl());
        return server;
    }

    /** A cleared editor of the app's settings. */
    public static SharedPreferences.Editor prefs() {
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences(Config.PREFS_NAME, Context.MODE_PRIVATE).edit().clear();
    }

    /** 5 characters, URL-safe Base64 of the link, 4 characters. */
    public static String encodeLink(String link) {
        return "ab12C" + Base64.encodeToString(link.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP) + "z9Yx";
    }
}
