/*
 * Holds one course's details for reading, with no logic of its own, including its catalog list,
 * tags and user info.
 */
package com.dorlebex.msdx.entity

/**
 * The two Any fields take a value of any type, so callers must check the type before use. The
 * catalog ArrayList can still be changed in place even though the property is val.
 */
data class CourseDescBean(
    val collectionCount: Int,
    val collectionStatus: Int,
    val content: String,
    val name: String,
    val courseInfoCatalogCurrentIndex: Int,
    val courseInfoCatalogs: ArrayList<CourseInfoCatalog>,
    val courseInfoUserResponseDTO: CourseInfoUserResponseDTO,
    val courseTags: List<CourseTag>,
    val coverUrl: String,
    val downLoadUrl: Any,
    val id: Int,
    val tagId: Int,
    val tagParentId: Int,
    val playNum: Int,
    val shareUrl: Any
)
