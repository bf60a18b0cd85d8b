/*
 * Stand-in for OkGo's Request (com.lzy.net:okgo, not served): a request being built (url, tag,
 * params) and its asynchronous execution over the OkHttpClient set in OkGo, with OkGo's common
 * headers. The callback hears onStart, then onSuccess or onError, then onFinish, all on the main
 * thread. A call cancelled through OkGo.cancelTag reports nothing more. A 404 or 5xx status is
 * an error; any other status hands its body to the callback.
 */
package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.RequestBody;

public abstract class Request<T, R extends Request<T, R>> {
    protected final String url;
    protected Object tag;
    protected final LinkedHashMap<String, String> params = new LinkedHashMap<>();

    protected Request(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    /** Each value is sent as String.valueOf(value); null values are left out. */
    @SuppressWarnings("unchecked")
    public R params(Map<String, ?> map) {
        if (map != null) {
            for (Map.Entry<String, ?> e : map.entrySet()) {
                if (e.getKey() != null && e.getValue() != null) {
                    params.put(e.getKey(), String.valueOf(e.getValue()));
                }
            }
        }
        return (R) this;
    }

    /** The body to send, or null for a request without one. */
    protected abstract RequestBody generateBody(Callback<T> progressCallback);

    /** The OkHttp request: url, common headers, tag and body; upload progress goes to the callback if one is given. */
    public okhttp3.Request buildRequest(Callback<T> progressCallback) {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(requestUrl()).tag(tag);
        for (Map.Entry<String, String> e : OkGo.getInstance().getCommonHeaders().snapshot().entrySet()) {
            builder.header(e.getKey(), e.getValue());
        }
        RequestBody body = generateBody(progressCallback);
        builder.method(body == null ? "GET" : "POST", body);
        return builder.build();
    }

    /** The url the request goes to. */
    protected String requestUrl() {
        return url;
    }

    public void execute(final Callback<T> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> callback.onStart(this));
        final Call call;
        try {
            call = OkGo.getInstance().getOkHttpClient().newCall(buildRequest(callback));
        } catch (RuntimeException e) {
            deliver(main, callback, Response.error(e, null), null);
            return;
        }
        OkGo.getInstance().track(call, true);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                // A failure is reported at once here; OkGo first retries a SocketTimeoutException
                // up to its retry count, three by default.
                deliver(main, callback, Response.error(e, null), c);
            }

            @Override
            public void onResponse(Call c, okhttp3.Response raw) {
                Response<T> result;
                try {
                    if (raw.code() == 404 || raw.code() >= 500) {
                        result = Response.error(new IOException("HTTP " + raw.code() + " " + raw.message()), raw);
                    } else {
                        result = Response.success(callback.convertResponse(raw), raw);
                    }
                } catch (Throwable t) {
                    result = Response.error(t, raw);
                } finally {
                    raw.close();
                }
                deliver(main, callback, result, c);
            }
        });
    }

    /** On the main thread; nothing is told once the call has been cancelled. */
    private void deliver(Handler main, final Callback<T> callback, final Response<T> result, final Call call) {
        main.post(() -> {
            if (call != null) {
                OkGo.getInstance().track(call, false);
                if (call.isCanceled()) {
                    return;
                }
            }
            if (result.getException() == null) {
                callback.onSuccess(result);
            } else {
                callback.onError(result);
            }
            callback.onFinish();
        });
    }
}
