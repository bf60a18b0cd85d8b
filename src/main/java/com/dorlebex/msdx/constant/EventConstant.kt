package com.dorlebex.msdx.constant

/**
 * 事件常量类
 */
class EventConstant {
    /**
     * Values are the event codes only by number, so each must stay unique; 12 through 14 are
     * unused, and renaming a misspelled name would break every caller.
     */
    companion object {
        const val UPADTE_HOME_LANEL = 1
        const val UPADTE_COMMENTS = 2
        const val UPADTE_CATALOGID = 3
        const val UPADTE_CHOOSELABLE = 4
        const val UPDATE_USERINFO = 5
        const val UPDATE_LOCAL_FILE = 6
        const val RECHARGE_SUCCESS = 7
        const val LOGIN_AGAIN = 8
        const val UPADTE_HOME = 9
        const val APPLY_FINISH = 10
        const val LOGOUT = 11
        const val UPADTE_COLLECT = 15
        const val UPADTE_RECORD = 16
        const val UPADTE_PLAY_ITEM = 17
        const val UPDATE_PLAY_DOWNLOAD = 18
        const val UPDATE_SHOW_VIP_DIALOG = 19
        const val UPDATE_SEEKBAR_PROGRESS = 20
        const val UPDATE_CHANGE_LOOPER = 21
        const val EMPTY_SURFACE = 22
    }
}
