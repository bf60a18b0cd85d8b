/*
 * An immutable page of NoteListItem results with its paging data: page numbers, size, row range
 * and next or previous flags. navigatepageNums is typed Any, so its shape is not fixed here.
 */
package com.dorlebex.msdx.repo

data class NotePagerListBean(
        val endRow: Int,
        val firstPage: Int,
        val hasNextPage: Boolean,
        val hasPreviousPage: Boolean,
        val isFirstPage: Boolean,
        val isLastPage: Boolean,
        val lastPage: Int,
        val list: List<NoteListItem>,
        val navigateFirstPage: Int,
        val navigateLastPage: Int,
        val navigatePages: Int,
        val navigatepageNums: Any,
        val nextPage: Int,
        val pageNum: Int,
        val pageSize: Int,
        val pages: Int,
        val prePage: Int,
        val size: Int,
        val startRow: Int,
        val total: Int
)
