/*
 * Stand-in for OkGo's Callback (com.lzy.net:okgo, not served): what a request reports to. All
 * methods but convertResponse run on the main thread; convertResponse runs on OkHttp's thread.
 */
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

public interface Callback<T> {
    void onStart(Request<T, ?> request);

    void onSuccess(Response<T> response);

    void onError(Response<T> response);

    void onFinish();

    void uploadProgress(Progress progress);

    /** Turns the HTTP response into the body handed to onSuccess. */
    T convertResponse(okhttp3.Response response) throws Throwable;
}
