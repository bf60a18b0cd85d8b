/*
 * Holds one order record; as a data class, its equality, hashing, copy and toString cover every
 * constructor property.
 */
package com.dorlebex.msdx.module.mine.order

/**
 * All properties are mutable except invoiceOpenStatus, and times stay unparsed Strings.
 */
data class ItemOrder(
        var commissionPercent: Float,
        var courseMainId: Int,
        var courseMainName: String,
        var createTime: String,
        var discountType: Int,
        var escrowTradeNo: String,
        var invoiceId: Long,
        val invoiceOpenStatus: Int,
        var orderAmountTotal: Float,
        var orderId: Long,
        var outTradeNo: String,
        var payChannel: Int,
        var payTime: String,
        var productAmountTotal: Float,
        var updateTime: String,
        var userId: Long,
        var expiredTime: String,
        var isSelect: Boolean,
        var validDateStart: String,
        var validDateEnd: String
) {

}
