/*
 * Response body for the follow list, with one entry per followed user.
 */
package com.dorlebex.msdx.module.mine.follow

data class FollowData(
    val follows: List<ItemFollow>
)
