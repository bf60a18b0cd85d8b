package com.dorlebex.msdx.helper.network.callback;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

/**
 * OkGo callback that hands the raw body to onSucceed and turns an HTTP or network failure into
 * onError(code, msg). The default onError shows nothing.
 */
public abstract class DataCallback extends StringCallback {

    public abstract void onSucceed(String json);

    public void onError(int code, String msg) {

    }

    @Override
    public void onSuccess(Response<String> response) {
        String body = response.body();
        // A reply with no body counts as a failure and goes through onError(Response) to
        // onError(code, msg).
        if (body == null) {
            onError(response);
            return;
        }
        onSucceed(body);
    }

    @Override
    public void onError(Response<String> response) {
        // -1 when no HTTP answer came (timeout, refused connection and so on).
        int code = response.code() > 0 ? response.code() : -1;
        // The exception's message comes first. The fallback text is used only when neither the
        // exception nor the response gives a message.
        String msg = response.getException() != null ? response.getException().getMessage() : response.message();
        onError(code, msg != null ? msg : "网络请求失败");
    }
}
