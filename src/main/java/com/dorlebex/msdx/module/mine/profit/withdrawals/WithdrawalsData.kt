/*
 * Carries one page of withdrawal records as received by the record screen's result callback; only
 * list is read there, while the other fields describe paging position and totals.
 */
package com.dorlebex.msdx.module.mine.profit.withdrawals

/**
 * Mixes var and val, so size, startRow and total cannot be reassigned after construction.
 */
data class WithdrawalsData(
    var endRow: Int,
    var firstPage: Int,
    var hasNextPage: Boolean,
    var hasPreviousPage: Boolean,
    var isFirstPage: Boolean,
    var isLastPage: Boolean,
    var lastPage: Int,
    var list: List<ItemWithdraw>,

    var navigateFirstPage: Int,
    var navigateLastPage: Int,
    var navigatePages: Int,
    var nextPage: Int,
    var pageNum: Int,
    var pageSize: Int,
    var pages: Int,
    var prePage: Int,
    val size: Int,
    val startRow: Int,
    val total: Int

)
