/*
 * One follow record; followedUserId drives unfollowing and opening that user's page.
 */
package com.dorlebex.msdx.module.mine.follow

data class ItemFollow(
    val id: Long,
    val userId: Int,
    val followedUserId: Int,
    val status: Int,
    val createTime: String,
    val updateTime: String,
    val headUrl: String,
    val nickname: String,
    val realName: String,
    val whatMyself: String
)
