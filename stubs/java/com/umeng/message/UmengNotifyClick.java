/*
 * Stand-in for Umeng's UmengNotifyClick (com.umeng.umsdk:push, not served): hands the push
 * message an activity was opened with to onMessage. No push service runs here, so no intent
 * carries one and onMessage is never called.
 */
package com.umeng.message;

import android.app.Activity;
import android.content.Intent;

import com.umeng.message.entity.UMessage;

public abstract class UmengNotifyClick {
    /**
     * The intent is ignored here; Umeng's hands its push message to onMessage.
     */
    public void onCreate(Activity activity, Intent intent) {
    }

    public void onNewIntent(Intent intent) {
    }

    protected abstract void onMessage(UMessage msg);
}
