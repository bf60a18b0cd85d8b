/*
 * Stand-in for OkGo's PostRequest (com.lzy.net:okgo, not served): a POST. Its body is the body
 * given to upRequestBody, or the params as a form. With files (or isMultipart(true)) it is a
 * multipart form: the params as fields, the files under their key, and the given body as one
 * more part. Upload progress goes to the callback's uploadProgress on the main thread.
 */
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.base.Request;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public class PostRequest<T> extends Request<T, PostRequest<T>> {
    private RequestBody requestBody;
    private boolean multipart;
    private final LinkedHashMap<String, List<File>> fileParams = new LinkedHashMap<>();

    public PostRequest(String url) {
        super(url);
    }

    public PostRequest<T> upRequestBody(RequestBody body) {
        this.requestBody = body;
        return this;
    }

    public PostRequest<T> addFileParams(String key, List<File> files) {
        if (key != null && files != null && !files.isEmpty()) {
            List<File> list = fileParams.get(key);
            if (list == null) {
                list = new ArrayList<>();
                fileParams.put(key, list);
            }
            list.addAll(files);
        }
        return this;
    }

    public PostRequest<T> isMultipart(boolean isMultipart) {
        this.multipart = isMultipart;
        return this;
    }

    @Override
    protected RequestBody generateBody(Callback<T> progressCallback) {
        RequestBody body;
        if (multipart || !fileParams.isEmpty()) {
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> e : params.entrySet()) {
                builder.addFormDataPart(e.getKey(), e.getValue());
            }
            // Every file part is sent as application/octet-stream here, whereas OkGo guesses each
            // file's type from its name.
            MediaType octet = MediaType.parse("application/octet-stream");
            for (Map.Entry<String, List<File>> e : fileParams.entrySet()) {
                for (File file : e.getValue()) {
                    builder.addFormDataPart(e.getKey(), file.getName(), RequestBody.create(file, octet));
                }
            }
            // When files or isMultipart(true) make this a multipart form, the body given to
            // upRequestBody becomes one more part here. OkGo sends that body as it is and ignores
            // the params and files.
            if (requestBody != null) {
                builder.addPart(requestBody);
            }
            body = builder.build();
        } else if (requestBody != null) {
            body = requestBody;
        } else {
            FormBody.Builder builder = new FormBody.Builder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                builder.add(e.getKey(), e.getValue());
            }
            body = builder.build();
        }
        return progressCallback == null ? body : new ProgressBody(body, progressCallback);
    }

    /** Counts the bytes written and reports them at most every 200 ms, and once at the end. */
    private static final class ProgressBody extends RequestBody {
        private final RequestBody delegate;
        private final Callback<?> callback;

        ProgressBody(RequestBody delegate, Callback<?> callback) {
            this.delegate = delegate;
            this.callback = callback;
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return delegate.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final Progress progress = new Progress();
            progress.totalSize = contentLength();
            final long start = System.currentTimeMillis();
            final Handler main = new Handler(Looper.getMainLooper());
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                long lastReport;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    progress.currentSize += byteCount;
                    long now = System.currentTimeMillis();
                    if (now - lastReport >= 200 || progress.currentSize == progress.totalSize) {
                        lastReport = now;
                        long elapsed = Math.max(1, now - start);
                        progress.speed = progress.currentSize * 1000 / elapsed;
                        progress.fraction = progress.totalSize > 0 ? (float) progress.currentSize / progress.totalSize : 0f;
                        final Progress snapshot = progress.copy();
                        main.post(() -> callback.uploadProgress(snapshot));
                    }
                }
            });
            delegate.writeTo(counting);
            counting.flush();
        }
    }
}
