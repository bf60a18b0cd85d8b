/*
 * Bundles catalog, course and link ids with mutable start, end and type values.
 */
package com.dorlebex.msdx.entity

data class UploadPlaySaveBean(
        var catalogId: String,
        var courseId: Int,
        var end: Int,
        var linkId: Int,
        var start: Int,
        var type: Int
)
