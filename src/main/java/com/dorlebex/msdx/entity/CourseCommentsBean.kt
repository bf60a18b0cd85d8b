/*
 * Holds a PagerListBean of CourseComments as its single field, pageInfo.
 */
package com.dorlebex.msdx.entity

data class CourseCommentsBean(
    val pageInfo: PagerListBean<CourseComments>
)
