/*
 * Holds one row that pairs a tag with its parent, along with userId and an orders value.
 */
package com.dorlebex.msdx.entity

data class MyCategoryBean(
    val orders: Int,
    val parentId: Int,
    val parentName: String,
    val tagId: Int,
    val tagName: String,
    val userId: Int
)
