/*
 * Holds one collected item; createTime and updateTime are typed Any, so any value fits and callers
 * must check its type before using it.
 */
package com.dorlebex.msdx.entity

data class MyCollection(
    val content: String,
    val courseCatalogId: Int,
    val coverUrl: String,
    val createTime: Any,
    val duration: Int,
    val name: String,
    val progress: Int,
    val updateTime: Any,
    val userId: Int,
    val type: Int,
    val courseId: String
)
