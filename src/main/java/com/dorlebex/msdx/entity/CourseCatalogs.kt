/*
 * Data record for one catalog entry. Only progress and isDownLoad are var, and isDownLoad defaults
 * to false when a caller omits it.
 */
package com.dorlebex.msdx.entity

data class CourseCatalogs(
    val content: String,
    val name: String,
    val courseContent: String,
    val courseId: Int,
    val coverUrl: String,
    val duration: Int,
    val fileUrl: String,
    val forwardNum: Int,
    val id: Int,
    val likeNum: Int,
    val playNum: Int,
    var progress: Int,
    val sorts: Int,
    val tagId: Int,
    val type: Int,
    val labels: ArrayList<String>,
    val userId: Any,
    val whiteboard: String,
    var isDownLoad:Boolean = false
)
