package com.dorlebex.msdx.module.play

/**
 * Playback state posted by PlayerService on EventBus and kept in MMKV as JSON. state: 0 progress
 * tick, 1 paused, 2 list finished, 3 started, 4 cancelled, 7 ready. duration is set only with
 * progress ticks.
 */
class PlayInfo {
    var state: Int = 0
    var playId: Int = 0
    var name: String? = null
    var position: Long = 0
    /**
     * Nullable so that ticks without a duration leave it null. Readers must check it.
     */
    var duration: Long? = null
    var isVideo: Boolean = false
}
