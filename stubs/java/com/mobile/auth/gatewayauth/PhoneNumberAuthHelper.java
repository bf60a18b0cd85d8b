/*
 * Stand-in for Aliyun number auth's PhoneNumberAuthHelper (Aliyun console AAR, not served): the
 * carrier one-key sign-in. There is no carrier service here: the environment check and any
 * token request answer onTokenFailed with code 600013 (not 600024, the "available" code), so
 * the app signs in by SMS code or password instead. The page settings are accepted and unused.
 */
package com.mobile.auth.gatewayauth;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneNumberAuthHelper {
    // The code and message every request here answers with.
    private static final String UNAVAILABLE_CODE = "600013";
    private static final String UNAVAILABLE_MSG = "一键登录服务不可用，请使用验证码或密码登录";

    private static final PhoneNumberAuthHelper INSTANCE = new PhoneNumberAuthHelper();
    private final PnsReporter reporter = new PnsReporter();
    private TokenResultListener checkListener;
    private TokenResultListener authListener;

    /** The one helper; the listener given here hears the environment check. */
    public static PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        INSTANCE.checkListener = listener;
        return INSTANCE;
    }

    public PnsReporter getReporter() {
        return reporter;
    }

    /**
     * The secret is ignored here; the real helper needs it before its environment checks and token
     * requests can succeed.
     */
    public void setAuthSDKInfo(String secret) {
    }

    public void checkEnvAvailable(int type) {
        if (checkListener != null) {
            checkListener.onTokenFailed(unavailable());
        }
    }

    public void accelerateLoginPage(int timeout, PreLoginResultListener listener) {
        if (listener != null) {
            listener.onTokenFailed("", unavailable());
        }
    }

    public void setAuthListener(TokenResultListener listener) {
        authListener = listener;
    }

    public void getLoginToken(Context context, int timeout) {
        if (authListener != null) {
            authListener.onTokenFailed(unavailable());
        }
    }

    public void hideLoginLoading() {
    }

    public void quitLoginPage() {
    }

    public void setUIClickListener(AuthUIControlClickListener listener) {
    }

    public void removeAuthRegisterXmlConfig() {
    }

    public void removeAuthRegisterViewConfig() {
    }

    public void setAuthPageUseDayLight(boolean useDayLight) {
    }

    public void addAuthRegistViewConfig(String id, AuthRegisterViewConfig config) {
    }

    public void setAuthUIConfig(AuthUIConfig config) {
    }

    private static String unavailable() {
        try {
            return new JSONObject().put("code", UNAVAILABLE_CODE).put("msg", UNAVAILABLE_MSG).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
