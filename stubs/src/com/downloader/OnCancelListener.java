// Stand-in for PRDownloader (com.downloader): called on the main thread after PRDownloader.cancel(id).
package com.downloader;

public interface OnCancelListener {
    void onCancel();
}
