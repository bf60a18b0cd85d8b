/*
 * Wrapper parsed from the income request; its list is passed straight to the month adapter.
 */
package com.dorlebex.msdx.module.mine.profit.month

data class MonthWidrawData(
        val list: MutableList<ItemMonthWidraw>)
