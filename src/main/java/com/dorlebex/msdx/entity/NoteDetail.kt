/*
 * Holds one note's content, linked to course, catalog, tag and user ids, with both timestamps kept
 * as plain strings.
 */
package com.dorlebex.msdx.entity

data class NoteDetail(
    val id: Int,
    val courseName: String,
    val courseCatalogId: Int,
    val tagId: Int,
    val userId: Int,
    val content: String,
    val createTime: String,
    val updateTime: String
)
