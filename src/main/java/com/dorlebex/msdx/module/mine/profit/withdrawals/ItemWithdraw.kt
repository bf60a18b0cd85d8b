/*
 * One income record: its id, amount and time text, shown as one row.
 */
package com.dorlebex.msdx.module.mine.profit.withdrawals

data class ItemWithdraw(
        val id: Long,
        var incomeAmount: Float,
        var incomeTime: String)
