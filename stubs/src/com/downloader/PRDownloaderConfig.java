// Stand-in for PRDownloader (com.downloader): the settings passed to PRDownloader.initialize.
// The database flag has no effect: the stand-in does not resume across runs.
package com.downloader;

public class PRDownloaderConfig {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        public Builder setDatabaseEnabled(boolean databaseEnabled) {
            return this;
        }

        public PRDownloaderConfig build() {
            return new PRDownloaderConfig();
        }
    }
}
