/*
 * One earnings record: id, amount and income time text.
 */
package com.dorlebex.msdx.module.mine.profit.earnings

data class ItemEarningsRecord(
        var id: Long,
        var incomeAmount: Float,
        var incomeTime: String)
