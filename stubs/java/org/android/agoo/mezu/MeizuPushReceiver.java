/*
 * Stand-in for Umeng's Meizu push channel MeizuPushReceiver (com.umeng.umsdk vendor channel, not
 * served): the receiver for Meizu push broadcasts. No Meizu push service runs here, so it
 * ignores what it receives.
 */
package org.android.agoo.mezu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MeizuPushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
