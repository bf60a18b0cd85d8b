/*
 * Stand-in for OkGo's StringCallback (com.lzy.net:okgo, not served): delivers the response body
 * as a String (empty when there is none).
 */
package com.lzy.okgo.callback;

import okhttp3.ResponseBody;

public abstract class StringCallback extends AbsCallback<String> {
    @Override
    public String convertResponse(okhttp3.Response response) throws Throwable {
        ResponseBody body = response.body();
        return body == null ? "" : body.string();
    }
}
