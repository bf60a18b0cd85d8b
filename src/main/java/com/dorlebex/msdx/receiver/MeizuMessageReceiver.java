package com.dorlebex.msdx.receiver;

import org.android.agoo.mezu.MeizuPushReceiver;

/**
 * 继承MeizuPushReceiver接收魅族Push消息
 */
public class MeizuMessageReceiver extends MeizuPushReceiver {

}
