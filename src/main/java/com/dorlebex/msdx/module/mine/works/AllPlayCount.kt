/*
 * Data holder pairing course and play counts with a Long play time.
 */
package com.dorlebex.msdx.module.mine.works

data class AllPlayCount (
    var courseNum: Int,
    var playNum: Int,
    var playTime: Long
)
