/*
 * Models one course catalog entry with media URL, expiry, counters and status; coverUrl is Any, so
 * readers must check its type.
 */
package com.dorlebex.msdx.entity

data class CataLog(
    val content: String,
    val name: String,
    val courseId: Int,
    val coverUrl: Any,
    val duration: Int,
    val fileExpireTime: String,
    val fileUrl: String,
    val forwardNum: Int,
    val id: Int,
    val likeNum: Int,
    val playNum: Int,
    val publishStatus: Int,
    val sorts: Int,
    val studyCount: Int,
    val type: Int,
    val whiteboard: String
)
