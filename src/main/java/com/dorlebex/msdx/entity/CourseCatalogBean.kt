/*
 * Wraps a read-only list of CataLog values in one holder object.
 */
package com.dorlebex.msdx.entity

data class CourseCatalogBean(
    val cataLogs: List<CataLog>
)
