/*
 * Read-only record of one file attached to a catalog entry, with its URL and expiry time.
 */
package com.dorlebex.msdx.entity

data class CourseCatalogAttachmentDTOS(
    val courseCatalogId: Int,
    val fileExpireTime: String,
    val fileUrl: String,
    val id: Int,
    val name: String,
    val fileType: String
)
