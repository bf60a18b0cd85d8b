/*
 * Server reply for getData: the price entries and the user's subscriptions.
 */
package com.dorlebex.msdx.module.mine.vip

data class VipInfo (
    var categoryPrices:List<CategoryPrices>,
    var mySubscriptions:List<MySubscriptions>
)
