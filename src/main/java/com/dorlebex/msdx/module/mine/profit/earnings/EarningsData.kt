package com.dorlebex.msdx.module.mine.profit.earnings

/**
 * description 收益记录数据
 */
data class EarningsData(
        var endRow: Int,
        var firstPage: Int,
        var hasNextPage: Boolean,
        var hasPreviousPage: Boolean,
        var isFirstPage: Boolean,
        var isLastPage: Boolean,
        var lastPage: Int,
        var list: List<ItemEarningsRecord>,
        val navigateFirstPage: Int,
        val navigateLastPage: Int,
        val navigatePages: Int,
        val nextPage: Int,
        val pageNum: Int,
        val pageSize: Int,
        val pages: Int,
        val prePage: Int,
        val size: Int,
        val startRow: Int,
        val total: Int
)
