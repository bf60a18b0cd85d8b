/*
 * Stand-in for Umeng's Xiaomi push channel MiPushRegistar (com.umeng.umsdk vendor channel, not served).
 * There is no Xiaomi push service here, so registering does nothing.
 */
package org.android.agoo.xiaomi;

import android.content.Context;

public class MiPushRegistar {
    public static void register(Context context, String appId, String appKey, boolean isEurope) {
    }
}
