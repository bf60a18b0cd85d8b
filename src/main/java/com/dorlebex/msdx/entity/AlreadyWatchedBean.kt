/*
 * Wraps a single course catalog id in an immutable data class.
 */
package com.dorlebex.msdx.entity

data class AlreadyWatchedBean(
    val courseCatalogId: Int
)
