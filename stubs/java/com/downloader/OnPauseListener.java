/*
 * Stand-in for PRDownloader's OnPauseListener (com.mindorks.android:prdownloader, not served):
 * called when the download is paused (downloads here are never paused), on the main thread.
 */
package com.downloader;

public interface OnPauseListener {
    void onPause();
}
