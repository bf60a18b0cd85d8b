package com.dorlebex.msdx.entity

/**
 * Reply of userPlayData: VIP flag and the free-trial count, currentView of viewMax.
 */
data class UserPlayBean(
    val isVip: Boolean,
    val currentView: Int,
    val viewMax: Int
)
