/*
 * Stand-in for okserver's DownloadTask (com.lzy.net:okserver, not served): downloads one request
 * over OkGo's OkHttpClient to folder/fileName, telling its listeners on the main thread: onStart,
 * onProgress (at most every 200 ms and at the end), then onFinish(file) or onError (with
 * progress.exception). restart() drops any running download and partial file and starts again.
 */
package com.lzy.okserver.download;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.base.Request;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

import okhttp3.Call;
import okhttp3.ResponseBody;

public class DownloadTask {
    private final String tag;
    private Request<?, ?> request;
    private String folder;
    private String fileName;
    private final List<DownloadListener> listeners = new CopyOnWriteArrayList<>();
    private Call call;

    public DownloadTask(String tag, Request<?, ?> request) {
        this.tag = tag;
        this.request = request;
    }

    public void setRequest(Request<?, ?> request) {
        this.request = request;
    }

    public DownloadTask folder(String folder) {
        this.folder = folder;
        return this;
    }

    public DownloadTask fileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    /** Tasks live only in memory here, so there is nothing to write. */
    public DownloadTask save() {
        return this;
    }

    public DownloadTask register(DownloadListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
        return this;
    }

    public synchronized void restart() {
        if (call != null) {
            call.cancel();
        }
        final Handler main = new Handler(Looper.getMainLooper());
        final Progress progress = new Progress();
        progress.tag = tag;
        final Call current;
        try {
            okhttp3.Request raw = request.buildRequest(null);
            // Without fileName(), the name here is the url's last path segment. okserver first
            // looks for a name in the response's Content-Disposition header.
            String name = fileName != null ? fileName : raw.url().pathSegments().get(raw.url().pathSize() - 1);
            // Without folder(), files go to the app's internal files directory here, whereas
            // okserver defaults to a download folder on external storage.
            File dir = folder != null ? new File(folder) : new File(OkGo.getInstance().getContext().getFilesDir(), "download");
            progress.filePath = new File(dir, name).getAbsolutePath();
            current = OkGo.getInstance().getOkHttpClient().newCall(raw);
        } catch (RuntimeException e) {
            progress.exception = e;
            post(main, (l, p) -> l.onError(p), progress);
            return;
        }
        call = current;
        final File file = new File(progress.filePath);
        file.delete();
        post(main, (l, p) -> l.onStart(p), progress);
        // Each restart runs on a new thread of its own here, not on the limited pool that
        // OkDownload uses to queue tasks.
        new Thread(() -> {
            try (okhttp3.Response response = current.execute()) {
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code() + " " + response.message());
                }
                ResponseBody body = response.body();
                progress.totalSize = body.contentLength();
                File parent = file.getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                long start = System.currentTimeMillis();
                long lastReport = 0;
                byte[] buf = new byte[8192];
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                        progress.currentSize += n;
                        long now = System.currentTimeMillis();
                        if (now - lastReport >= 200) {
                            lastReport = now;
                            measure(progress, start, now);
                            post(main, (l, p) -> l.onProgress(p), progress);
                        }
                    }
                }
                if (progress.totalSize < 0) {
                    progress.totalSize = progress.currentSize;
                }
                measure(progress, start, System.currentTimeMillis());
                post(main, (l, p) -> l.onProgress(p), progress);
                post(main, (l, p) -> l.onFinish(file, p), progress);
            } catch (Exception e) {
                if (!current.isCanceled()) {
                    progress.exception = e;
                    post(main, (l, p) -> l.onError(p), progress);
                }
            }
        }, "DownloadTask-" + tag).start();
    }

    private static void measure(Progress progress, long start, long now) {
        progress.speed = progress.currentSize * 1000 / Math.max(1, now - start);
        progress.fraction = progress.totalSize > 0 ? (float) progress.currentSize / progress.totalSize : 0f;
    }

    /** Hands each listener a copy of the progress as it is now, on the main thread. */
    private void post(Handler main, BiConsumer<DownloadListener, Progress> event, Progress progress) {
        final Progress snapshot = progress.copy();
        main.post(() -> {
            for (DownloadListener l : listeners) {
                event.accept(l, snapshot);
            }
        });
    }
}
