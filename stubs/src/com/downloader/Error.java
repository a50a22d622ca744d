// Stand-in for PRDownloader (com.downloader): why a download failed. A connection failure carries
// its exception; a server's error answer (an HTTP status outside 2xx) carries none.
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
