/*
 * Stand-in for Aliyun number auth's AuthUIControlClickListener (Aliyun console AAR, not served):
 * taps on the sign-in page's own controls.
 */
package com.mobile.auth.gatewayauth;

import android.content.Context;

public interface AuthUIControlClickListener {
    void onClick(String code, Context context, String jsonObj);
}
