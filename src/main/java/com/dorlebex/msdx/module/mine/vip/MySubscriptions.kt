/*
 * Pairs subscription content text with its expiry date, kept as a string.
 */
package com.dorlebex.msdx.module.mine.vip

data class MySubscriptions(
    var content: String,
    var expredDate: String
)
