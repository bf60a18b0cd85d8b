/*
 * One selectable price option, with current and original price, per course tag.
 */
package com.dorlebex.msdx.module.mine.vip

data class CategoryPrices(
    var content: String,
    var courseTagId: Int,
    var currentPrice: Float,
    var originalPrice: Float,
    var isSelect: Boolean
)
