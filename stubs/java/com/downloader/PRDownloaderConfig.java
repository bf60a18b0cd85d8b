/*
 * Stand-in for PRDownloaderConfig (com.mindorks.android:prdownloader, not served). The stand-in
 * keeps no resume database, so the setting changes nothing.
 */
package com.downloader;

public class PRDownloaderConfig {
    private PRDownloaderConfig() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        public Builder setDatabaseEnabled(boolean enabled) {
            return this;
        }

        public PRDownloaderConfig build() {
            return new PRDownloaderConfig();
        }
    }
}
