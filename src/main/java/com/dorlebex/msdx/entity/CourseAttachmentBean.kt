/*
 * Wraps a list of CourseCatalogAttachmentDTOS items in an immutable data class.
 */
package com.dorlebex.msdx.entity

data class CourseAttachmentBean(
    val courseCatalogAttachmentDTOS: List<CourseCatalogAttachmentDTOS>
)
