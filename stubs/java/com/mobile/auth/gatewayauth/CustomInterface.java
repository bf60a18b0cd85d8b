/*
 * Stand-in for Aliyun number auth's CustomInterface (Aliyun console AAR, not served): a tap on a
 * view the app added to the sign-in page.
 */
package com.mobile.auth.gatewayauth;

import android.content.Context;

public interface CustomInterface {
    void onClick(Context context);
}
