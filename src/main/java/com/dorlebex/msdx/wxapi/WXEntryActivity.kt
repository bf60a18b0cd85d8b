/*
 * Subclasses the Umeng WeChat callback activity and adds no behavior of its own.
 */
package com.dorlebex.msdx.wxapi

import com.umeng.socialize.weixin.view.WXCallbackActivity

class WXEntryActivity : WXCallbackActivity()
