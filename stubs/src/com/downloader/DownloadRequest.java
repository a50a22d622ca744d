// Stand-in for PRDownloader (com.downloader): one download. start() fetches the URL with
// HttpURLConnection on its own thread, writing fileName + ".part" and renaming it to fileName when
// complete, so the final file only exists once it is whole. Every listener runs on the main thread.
package com.downloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadRequest {
    private static final int TIMEOUT_MS = 20000;

    private final String url;
    private final String dirPath;
    private final String fileName;
    private OnStartOrResumeListener onStartOrResumeListener;
    private OnPauseListener onPauseListener;
    private OnCancelListener onCancelListener;
    private OnProgressListener onProgressListener;
    private OnDownloadListener onDownloadListener;
    private Handler mainHandler;
    private int downloadId;
    // Guarded by this: once either is set, no further outcome is reported.
    private boolean cancelled;
    private boolean finished;

    DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener listener) {
        onStartOrResumeListener = listener;
        return this;
    }

    /** Kept for the caller's sake; the stand-in never pauses. */
    public DownloadRequest setOnPauseListener(OnPauseListener listener) {
        onPauseListener = listener;
        return this;
    }

    public DownloadRequest setOnCancelListener(OnCancelListener listener) {
        onCancelListener = listener;
        return this;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        onProgressListener = listener;
        return this;
    }

    /** Starts the download on a background thread and returns the id that cancel(id) takes. */
    public int start(OnDownloadListener listener) {
        onDownloadListener = listener;
        mainHandler = new Handler(Looper.getMainLooper());
        downloadId = PRDownloader.register(this);
        Thread worker = new Thread(this::run, "PRDownloader-" + downloadId);
        worker.setDaemon(true);
        worker.start();
        return downloadId;
    }

    /** Called by PRDownloader.cancel: onCancel is posted at once; the worker drops the partial file. */
    void cancel() {
        synchronized (this) {
            if (finished || cancelled) {
                return;
            }
            cancelled = true;
        }
        mainHandler.post(() -> {
            if (onCancelListener != null) {
                onCancelListener.onCancel();
            }
        });
    }

    private synchronized boolean isCancelled() {
        return cancelled;
    }

    private void run() {
        File dir = new File(dirPath);
        File target = new File(dir, fileName);
        File partial = new File(dir, fileName + ".part");
        HttpURLConnection connection = null;
        boolean serverError = false;
        try {
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("Cannot create folder " + dirPath);
            }
            mainHandler.post(() -> {
                if (onStartOrResumeListener != null) {
                    onStartOrResumeListener.onStartOrResume();
                }
            });
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            int code = connection.getResponseCode();
            if (code < 200 || code > 299) {
                serverError = true;
                throw new IOException("HTTP " + code);
            }
            long total = connection.getContentLengthLong();
            long current = 0;
            long lastPercent = -1;
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(partial)) {
                byte[] buffer = new byte[8192];
                int count;
                while (!isCancelled() && (count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    current += count;
                    // Progress needs a known size (callers divide by it); one report per whole percent.
                    if (total > 0) {
                        long percent = current * 100 / total;
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            postProgress(current, total);
                        }
                    }
                }
            }
            synchronized (this) {
                if (cancelled) {
                    partial.delete();
                    return;
                }
                finished = true;
            }
            if (total <= 0 && current > 0) {
                // The size was not announced: report it once, as complete.
                postProgress(current, current);
            }
            if (target.exists() && !target.delete() || !partial.renameTo(target)) {
                throw new IOException("Cannot write " + target.getAbsolutePath());
            }
            mainHandler.post(() -> {
                if (onDownloadListener != null) {
                    onDownloadListener.onDownloadComplete();
                }
            });
        } catch (Exception e) {
            partial.delete();
            boolean report;
            synchronized (this) {
                report = !cancelled;
                finished = true;
            }
            if (report) {
                // A server's error answer is no connection failure, so it carries no connection exception.
                Exception reason = serverError ? null : e.getMessage() != null ? e : new IOException(e.toString(), e);
                mainHandler.post(() -> {
                    if (onDownloadListener != null) {
                        onDownloadListener.onError(new Error(reason));
                    }
                });
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            PRDownloader.unregister(downloadId);
        }
    }

    private void postProgress(long current, long total) {
        Progress progress = new Progress(current, total);
        mainHandler.post(() -> {
            if (onProgressListener != null) {
                onProgressListener.onProgress(progress);
            }
        });
    }
}
