// Stand-in for PRDownloader (com.downloader): pause callback. The stand-in never pauses, so it is never called.
package com.downloader;

public interface OnPauseListener {
    void onPause();
}
