/*
 * Stand-in for Umeng's Meizu push channel MeizuRegister (com.umeng.umsdk vendor channel, not served).
 * There is no Meizu push service here, so registering does nothing.
 */
package org.android.agoo.mezu;

import android.content.Context;

public class MeizuRegister {
    public static void register(Context context, String appId, String appKey) {
    }
}
