/*
 * Stand-in for PRDownloader's Error (com.mindorks.android:prdownloader, not served): why a
 * download failed. The app reads none of it; it carries the cause for logs.
 */
package com.downloader;

public class Error {
    private final Throwable cause;

    Error(Throwable cause) {
        this.cause = cause;
    }

    @Override
    public String toString() {
        return "Error{" + cause + "}";
    }
}
