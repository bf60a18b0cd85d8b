/*
 * Describes one catalog entry of a course as Serializable, so it can be written out whole through
 * Java serialization.
 */
package com.dorlebex.msdx.entity

import java.io.Serializable

/**
 * Progress, the URLs, isEdit, isCheck and absolutePath are var, so they can change after creation,
 * and they are part of equals and hashCode.
 */
data class CourseInfoCatalog(
    val content: String,
    val name: String,
    val courseId: Int,
    val coverUrl: String,
    val duration: Int,
    var progress: Float,
    val fileExpireTime: String,
    var fileUrl: String,
    var videoUrl: String,
    var audioUrl: String,
    val forwardNum: Int,
    val id: Int,
    val likeNum: Int,
    val playNum: Int,
    val publishStatus: Int,
    val sorts: Int,
    val studyCount: Int,
    val type: Int,
    val whiteboard: String ,
    var isEdit: Boolean,
    var isCheck: Boolean ,
    var absolutePath: String
) : Serializable
