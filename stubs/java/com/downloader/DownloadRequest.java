/*
 * Stand-in for PRDownloader's DownloadRequest (com.mindorks.android:prdownloader, not served):
 * one download of url to dirPath/fileName on its own thread. Listeners hear, on the main thread:
 * onStartOrResume, onProgress (at most every 200 ms and once at the end), then
 * onDownloadComplete or onError.
 */
package com.downloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadRequest {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final String url;
    private final String dirPath;
    private final String fileName;
    private OnStartOrResumeListener onStartOrResumeListener;
    private OnProgressListener onProgressListener;

    DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener listener) {
        onStartOrResumeListener = listener;
        return this;
    }

    /** A download here is never paused, so the listener is not kept. */
    public DownloadRequest setOnPauseListener(OnPauseListener listener) {
        return this;
    }

    /** A download here is never cancelled, so the listener is not kept. */
    public DownloadRequest setOnCancelListener(OnCancelListener listener) {
        return this;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        onProgressListener = listener;
        return this;
    }

    /** Starts the download and returns its id. */
    public int start(final OnDownloadListener listener) {
        // Ids here come from a counter starting at 1, so the same url, dirPath and fileName get a
        // new id on each start. PRDownloader instead derives the id from those three values, which
        // gives the same id for the same download.
        final int id = NEXT_ID.getAndIncrement();
        final Handler main = new Handler(Looper.getMainLooper());
        final OkHttpClient client = PRDownloader.client != null ? PRDownloader.client : new OkHttpClient();
        new Thread(() -> {
            try {
                Request request = new Request.Builder().url(url).build();
                if (onStartOrResumeListener != null) {
                    main.post(onStartOrResumeListener::onStartOrResume);
                }
                try (Response response = client.newCall(request).execute()) {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " " + response.message());
                    }
                    ResponseBody body = response.body();
                    long total = body.contentLength();
                    File file = new File(dirPath, fileName);
                    File parent = file.getParentFile();
                    if (parent != null) {
                        parent.mkdirs();
                    }
                    long current = 0;
                    long lastReport = 0;
                    byte[] buf = new byte[8192];
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                        int n;
                        while ((n = in.read(buf)) != -1) {
                            out.write(buf, 0, n);
                            current += n;
                            long now = System.currentTimeMillis();
                            if (now - lastReport >= 200) {
                                lastReport = now;
                                report(main, current, total);
                            }
                        }
                    }
                    report(main, current, total < 0 ? current : total);
                }
                main.post(listener::onDownloadComplete);
            } catch (Exception e) {
                final Error error = new Error(e);
                main.post(() -> listener.onError(error));
            }
        }, "PRDownloader-" + id).start();
        return id;
    }

    private void report(Handler main, long current, long total) {
        if (onProgressListener != null) {
            final Progress progress = new Progress(current, total);
            main.post(() -> onProgressListener.onProgress(progress));
        }
    }
}
