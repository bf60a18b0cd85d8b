/*
 * Names the keys for key-value storage of the user, device ids, channel, config, downloads,
 * permissions, disclaimer consent and playback state. Each key is a @JvmField var, so Java code
 * reads it as a static field and any code can reassign it at runtime. A writer and a reader of one
 * entry must use the same constant, since lookups match only the exact string.
 */
package com.dorlebex.msdx.constant

/**
 * 键值存储的 key
 */
class KvConstant {
    companion object {
        @JvmField
        var USER = "user"
        @JvmField
        var UDID = "udid"
        @JvmField
        var OAID = "oaid"
        @JvmField
        var CHANNEL = "channel"
        @JvmField
        var IMEI = "imei"
        @JvmField
        var FIRST_START = "first_start"
        @JvmField
        var CONFIG = "config"
        @JvmField
        var APP_VERSION = "app_version"
        @JvmField
        var DOWNLOAD_QUEUE = "download_queue"
        /**
         * The general download storage key sits beside separate audio and video keys, so there are
         * three distinct entries.
         */
        @JvmField
        var DOWNLOAD_STORAGE = "download_storage"
        @JvmField
        var DOWNLOAD_STORAGE_AUDIO = "download_storage_audio"
        @JvmField
        var DOWNLOAD_STORAGE_VIDEO = "download_storage_video"

        // 已购已看
        @JvmField
        var ALREADY_WATCHED = "already_watched "

        // 当前登录的账户
        @JvmField
        var CURRENT_ACCOUNT = "current_account"

        // 申请表状态
        @JvmField
        var APPLY_STATUS = "apply_status"

        // 用户是否同意了免责条款
        @JvmField
        var CONFIRM = "confirm"

        // 是否允许了权限
        @JvmField
        var ALLOW_PERMISSION = "allow_permission"

        // 权限弹窗标记
        @JvmField
        var PERMISSION_DIALOG_TAG = "permission_dialog_tag"

        // 上次播放的信息
        @JvmField
        var PLAY_INFO_POSITION = "PLAY_info_position"

        // 全局播放列表
        @JvmField
        var PLAY_LIST_ITEM = "play_list_item"
        /**
         * This key differs from PLAY_LIST_ITEM's key by its text and its letter case, so the two
         * entries are stored separately.
         */
        @JvmField
        var PLAY_LIST_All = "PLAY_LIST_All"

        // 播放速度
        @JvmField
        var SPEED_VALUE = "speed_value"

        // 第一次安装启动
        @JvmField
        var FIRST_LAUNCH: String = "first_launch"

        /**
         * Unlike most keys here, this one is camelCase, so any code that types the text by hand
         * must match it exactly.
         */
        @JvmField
        var DEVICE_TOKEN = "deviceToken"

        @JvmField
        var COURSE_INFO_CATALOG_ID = "course_info_catalog_id"

        //循环播放的音频列表
        @JvmField
        var LOOPER_COURSE = "looper_course"
    }
}
