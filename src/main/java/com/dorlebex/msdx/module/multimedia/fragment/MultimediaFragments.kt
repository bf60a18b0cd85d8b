/*
 * Builds the detail screen's four tab fragments from one CourseDescBean, in the order the tabs
 * expect.
 */
package com.dorlebex.msdx.module.multimedia.fragment

import android.app.Activity
import androidx.fragment.app.Fragment
import com.dorlebex.msdx.entity.CourseDescBean
import com.dorlebex.msdx.module.multimedia.fragment.label.AttachmentFragment
import com.dorlebex.msdx.module.multimedia.fragment.label.CommentsFragment
import com.dorlebex.msdx.module.multimedia.fragment.label.CourseCatalogFragment
import com.dorlebex.msdx.module.multimedia.fragment.label.IntroductionFragment

/**
 * 视频详情的标签页：简介、目录、评论、附件，顺序与 R.array.multimedia_details_title_bar 一一对应
 */
class MultimediaFragments(data: CourseDescBean, activity: Activity) : ArrayList<Fragment>() {
    init {
        // The current index must lie within courseInfoCatalogs, or this throws. That item supplies
        // the ids used by the catalog, comments and attachment tabs.
        val courseInfoCatalog = data.courseInfoCatalogs[data.courseInfoCatalogCurrentIndex]
        add(IntroductionFragment(data))
        add(CourseCatalogFragment(courseInfoCatalog.courseId, data.courseInfoCatalogCurrentIndex))
        add(CommentsFragment(courseInfoCatalog.id.toString()))
        add(AttachmentFragment(data.courseTags, courseInfoCatalog.id))
    }
}
