/*
 * A single note: its content linked to a course catalog, tag and user, with times kept as strings.
 */
package com.dorlebex.msdx.repo

data class NoteListItem(
        var id: Int,
        var courseName: String,
        var courseCatalogId: Int,
        var tagId: Int,
        var userId: Int,
        var content: String,
        var createTime: String,
        var updateTime: String
)
