/*
 * Stand-in for Umeng's Huawei push channel HuaWeiRegister (com.umeng.umsdk vendor channel, not served).
 * There is no Huawei push service here, so registering does nothing.
 */
package org.android.agoo.huawei;

import android.app.Application;

public class HuaWeiRegister {
    public static void register(Application application) {
    }
}
