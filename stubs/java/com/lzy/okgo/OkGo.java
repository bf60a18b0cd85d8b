/*
 * Stand-in for OkGo 3 (com.lzy.net:okgo, not served): the entry point. Holds the OkHttpClient and
 * the common headers every request sends, makes GET/POST requests and cancels calls by tag.
 * Small replacement over OkHttp 4; only the members the app calls.
 */
package com.lzy.okgo;

import android.app.Application;
import android.content.Context;

import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public class OkGo {
    private static final OkGo INSTANCE = new OkGo();

    private Application context;
    private volatile OkHttpClient okHttpClient;
    private final HttpHeaders commonHeaders = new HttpHeaders();
    private final Set<Call> calls = ConcurrentHashMap.newKeySet();

    private OkGo() {
    }

    public static OkGo getInstance() {
        return INSTANCE;
    }

    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<>(url);
    }

    public static <T> PostRequest<T> post(String url) {
        return new PostRequest<>(url);
    }

    public OkGo init(Application app) {
        context = app;
        return this;
    }

    public Context getContext() {
        return context;
    }

    public OkGo setOkHttpClient(OkHttpClient client) {
        okHttpClient = client;
        return this;
    }

    public OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            synchronized (this) {
                if (okHttpClient == null) {
                    // A plain OkHttpClient here, with OkHttp's 10 s timeouts; OkGo's own default
                    // client uses 60 s timeouts.
                    okHttpClient = new OkHttpClient();
                }
            }
        }
        return okHttpClient;
    }

    /** Added to the headers already held: a name given again replaces its earlier value. */
    public OkGo addCommonHeaders(HttpHeaders headers) {
        commonHeaders.put(headers);
        return this;
    }

    public HttpHeaders getCommonHeaders() {
        return commonHeaders;
    }

    /**
     * Cancels every unfinished request call whose request carries this tag, also those made on
     * an OkHttpClient that a later setOkHttpClient replaced.
     */
    public void cancelTag(Object tag) {
        if (tag == null) {
            return;
        }
        for (Call call : calls) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    /** Request.execute reports each call here while it runs, for cancelTag. */
    public void track(Call call, boolean running) {
        if (running) {
            calls.add(call);
        } else {
            calls.remove(call);
        }
    }
}
