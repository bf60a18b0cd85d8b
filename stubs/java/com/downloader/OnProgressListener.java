/*
 * Stand-in for PRDownloader's OnProgressListener (com.mindorks.android:prdownloader, not served):
 * called with the bytes received so far, on the main thread.
 */
package com.downloader;

public interface OnProgressListener {
    void onProgress(Progress progress);
}
