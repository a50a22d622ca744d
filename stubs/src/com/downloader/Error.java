// Stand-in for PRDownloader (com.downloader): why a download failed. The exception is never null,
// so callers can read its message (an HTTP failure carries "HTTP <code>").
package com.downloader;

public class Error {
    private final Exception connectionException;

    public Error(Exception connectionException) {
        this.connectionException = connectionException;
    }

    public Exception getConnectionException() {
        return connectionException;
    }
}
