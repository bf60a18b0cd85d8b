/*
 * One month's amount and status; status 0 lets its row start a withdrawal.
 */
package com.dorlebex.msdx.module.mine.profit.month

data class ItemMonthWidraw(
        val yearMonth: String,
        val amount: Float,
        val status: Int)
