/*
 * Stand-in for Aliyun number auth's TokenResultListener (Aliyun console AAR, not served): results
 * as TokenRet JSON.
 */
package com.mobile.auth.gatewayauth;

public interface TokenResultListener {
    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}
