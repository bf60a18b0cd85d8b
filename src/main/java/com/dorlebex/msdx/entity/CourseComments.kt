/*
 * Data for one comment. Only likeNum and isDoLike are var, so they can change after construction.
 */
package com.dorlebex.msdx.entity

data class CourseComments(
    val content: String,
    val contenterId: Int,
    val courseCatalogId: Int,
    val fileExpireTime: String,
    val headUrl: String,
    val id: Int,
    var likeNum: Int,
    val nickname: String,
    val timeStr: String,
    var isDoLike: Int
)
