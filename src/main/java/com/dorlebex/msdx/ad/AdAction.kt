/*
 * Holds the integer codes for ad callback events as @JvmField statics, so Java reads them as plain
 * fields; the codes skip numbers.
 */
package com.dorlebex.msdx.ad

/**
 * 广告回调事件
 */
class AdAction {
    companion object {

        // 激活
        @JvmField
        var ACTIVATED = 1

        // 注册
        @JvmField
        var REGISTERED = 2

        // 次日留存
        @JvmField
        var RETENTION_2 = 4

        // vip支付
        @JvmField
        var VIP_PAY = 7

        // 三日留存
        @JvmField
        var RETENTION_3 = 9

        // 七日留存
        @JvmField
        var RETENTION_7 = 13
    }
}
