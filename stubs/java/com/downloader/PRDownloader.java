/*
 * Stand-in for PRDownloader (com.mindorks.android:prdownloader, not served): downloads a URL to
 * dirPath/fileName over OkHttp, with progress and the end reported on the main thread.
 * Small replacement; only the members the app calls.
 */
package com.downloader;

import android.content.Context;

import okhttp3.OkHttpClient;

public final class PRDownloader {
    static volatile OkHttpClient client;

    private PRDownloader() {
    }

    public static void initialize(Context context) {
        initialize(context, PRDownloaderConfig.newBuilder().build());
    }

    /** Called again and again by the app; the first call makes the client, later ones keep it. */
    public static synchronized void initialize(Context context, PRDownloaderConfig config) {
        // The config is ignored here; PRDownloader takes its timeouts from it.
        if (client == null) {
            client = new OkHttpClient();
        }
    }

    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }
}
