package com.dorlebex.msdx.helper.network.callback.datacallback;

import com.blankj.utilcode.util.ActivityUtils;
import com.dorlebex.msdx.helper.network.callback.DataCallback;
import com.dorlebex.msdx.module.account.LoginActivity;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Single-object twin of ResultListCallback: parses {code, message, data}. Code 200 delivers data
 * as mClazz and never null (a reply without data gets an empty instance), 40130 restarts at the
 * login screen, any other code goes to onError and from there to onFailure.
 */
public abstract class ResultCallback<C> extends DataCallback {

    private final Class<C> mClazz;

    public ResultCallback(Class<C> clazz) {
        this.mClazz = clazz;
    }

    public abstract void onSuccess(C data);

    /**
     * Every error, from the server or the network, ends here unless onError is overridden.
     */
    public void onFailure(int code, String msg) {

    }

    @Override
    public void onError(int code, String msg) {
        onFailure(code, msg);
    }

    @Override
    public final void onSucceed(String json) {
        int code;
        String message;
        C data;
        try {
            JsonObject result = JsonParser.parseString(json).getAsJsonObject();
            // A reply without code makes get return null, so this throws NullPointerException. The
            // catch reports that as -2, like any parse error.
            code = result.get("code").getAsInt();
            message = result.has("message") && !result.get("message").isJsonNull() ? result.get("message").getAsString() : "";
            if (code != 200) {
                data = null;
            } else {
                JsonElement element = result.get("data");
                Gson gson = new Gson();
                if (element == null || element.isJsonNull()) {
                    // NoDataBean, Any and beans get an empty instance; arrays an empty array.
                    element = JsonParser.parseString(mClazz.isArray() ? "[]" : "{}");
                }
                // A data value that does not fit mClazz also ends in the catch, so onSuccess is
                // never called with a reply that failed to parse.
                data = gson.fromJson(element, mClazz);
            }
        } catch (RuntimeException e) {
            // -2 marks a parse failure; DataCallback uses -1 when no HTTP answer came.
            onError(-2, "Gson转换异常");
            return;
        }

        if (code == 200) {
            onSuccess(data);
            return;
        }

        // Session expired: back to the login screen
        if (code == 40130) {
            // On 40130 neither onSuccess nor onError runs. Every activity is closed before the
            // login screen starts.
            ActivityUtils.finishAllActivities();
            ActivityUtils.startActivity(LoginActivity.class);
            return;
        }

        onError(code, message);
    }
}
