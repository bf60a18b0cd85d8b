/*
 * Pairs a banner image's title with its URL, both non-null strings.
 */
package com.dorlebex.msdx.entity

data class BannerInfo(
    val imageTitle: String,
    val imageUrl: String
)
