/*
 * Defines the integer codes for app-wide events such as refreshes, login, logout, recharge and
 * playback changes. Being const val, each value is inlined at every use site, so changing a number
 * means recompiling every caller. Unlike the @JvmField vars in the other constant classes, these
 * cannot be reassigned at runtime.
 */
package com.dorlebex.msdx.constant

/**
 * 事件常量类
 */
class EventConstant {
    /**
     * Values are the event codes only by number, so each must stay unique; 12 through 14 are
     * unused.
     */
    companion object {
        const val UPDATE_HOME_LABEL = 1
        const val UPDATE_COMMENTS = 2
        const val UPDATE_CATALOGID = 3
        const val UPDATE_CHOOSE_LABEL = 4
        const val UPDATE_USERINFO = 5
        const val UPDATE_LOCAL_FILE = 6
        const val RECHARGE_SUCCESS = 7
        const val LOGIN_AGAIN = 8
        const val UPDATE_HOME = 9
        const val APPLY_FINISH = 10
        const val LOGOUT = 11
        const val UPDATE_COLLECT = 15
        const val UPDATE_RECORD = 16
        const val UPDATE_PLAY_ITEM = 17
        const val UPDATE_PLAY_DOWNLOAD = 18
        const val UPDATE_SHOW_VIP_DIALOG = 19
        const val UPDATE_SEEKBAR_PROGRESS = 20
        const val UPDATE_CHANGE_LOOPER = 21
        const val EMPTY_SURFACE = 22
    }
}
