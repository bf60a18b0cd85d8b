/*
 * Stand-in for Umeng's WXCallbackActivity (com.umeng.umsdk:share-wx, not served): the activity
 * WeChat returns to after a share. Nothing is shared through WeChat here, so it only closes.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
