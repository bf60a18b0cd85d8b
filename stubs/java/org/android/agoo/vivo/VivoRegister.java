/*
 * Stand-in for Umeng's vivo push channel VivoRegister (com.umeng.umsdk vendor channel, not served).
 * There is no vivo push service here, so registering does nothing.
 */
package org.android.agoo.vivo;

import android.content.Context;

public class VivoRegister {
    public static void register(Context context) {
    }
}
