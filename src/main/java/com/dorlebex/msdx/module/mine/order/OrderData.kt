/*
 * Wraps the order-list response; OrderActivity loads its subscriptions into the adapter.
 */
package com.dorlebex.msdx.module.mine.order

data class OrderData(
    var subscriptions: MutableList<ItemOrder>
)
