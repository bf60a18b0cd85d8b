/*
 * Holds one tag's content, its id and a parentId; data-class equality compares all three.
 */
package com.dorlebex.msdx.entity

data class CourseTag(
    val content: String,
    val id: Int,
    val parentId: Int
)
