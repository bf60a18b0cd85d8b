/*
 * Wraps the course-detail, comment, like, play-record, share, permission and note requests. Each
 * method passes its tag, its params and a callback typed to the expected result to
 * NetRequestHelper.doCommonRequest, together with the UrlManager entry fetched by a string key
 * equal to the method's own name. The class holds no state, so calls may come in any order, and
 * since every method returns Unit, results reach the caller only through the callback.
 */
package com.dorlebex.msdx.module.multimedia

import com.dorlebex.msdx.entity.CourseAttachmentBean
import com.dorlebex.msdx.entity.CourseCatalogBean
import com.dorlebex.msdx.entity.CourseCommentsBean
import com.dorlebex.msdx.entity.CourseDescBean
import com.dorlebex.msdx.entity.NoDataBean
import com.dorlebex.msdx.entity.NoteDetail
import com.dorlebex.msdx.entity.SaveBean
import com.dorlebex.msdx.helper.network.NetRequestHelper
import com.dorlebex.msdx.helper.network.callback.datacallback.ResultCallback
import com.dorlebex.msdx.helper.urlmanager.UrlManager

class MultimediaDetailsRepo {

    /***
     * 详情
     */
    fun courseDesc(tag: String?, params: Map<String, Any?>?, callback: ResultCallback<CourseDescBean>) {
        // Only the key string and the callback's type argument change from one method to the next,
        // so a new endpoint follows this same line with its own key and result type.
        NetRequestHelper.doCommonRequest(tag, UrlManager.getUrlBean("courseDesc"), params, callback)
    }

    /***
     * 目录列表
     */
    fun courseCatalog(tag: String?, params: Map<String, Any?>?, callback: ResultCallback<CourseCatalogBean>) {
        NetRequestHelper.doCommonRequest(tag, UrlManager.getUrlBean("courseCatalog"), params, callback)
    }

    /***
     * 课件列表
     */
    fun courseAttachment(tag: String?, params: Map<String, Any?>?, callback: ResultCallback<CourseAttachmentBean>) {
        NetRequestHelper.doCommonRequest(tag, UrlManager.getUrlBean("courseAttachment"), params, callback)
    }

    /***
     * 收藏
     */
    fun courseCollection(tag: String?, params: Map<String, Any?>?, callback: ResultCallback<NoDataBean>) {
        // Collection, adding a comment, liking and note saving all declare NoDataBean as their
        // result type, unlike the list and detail calls that carry a typed bean.
        NetRequestHelper.doCommonRequest(tag, UrlManager.getUrlBean("courseCollection"), params, callback)
    }

    /***
     * 评论
     */
    fun courseAddComments(tag: String?, params: Map<String, Any?>?, callback: ResultCallback<NoDataBean>) {
        NetRequestHelper.doCommonRequest(tag, UrlManager.getUrlBean("courseAddComments"), params, callback)
    }

    /***
     * 评论列表
     */
    fun courseComments(tag: String?, params: Map<String, Any?>?, callback: ResultCallback<CourseCommentsBean>) {
        NetRequestHelper.doCommonRequest(tag, UrlManager.getUrlBean("courseComments"), params, callback)
    }

    /***
     * 点赞
     */
    fun doLike(tag: String?, params: Map<String, Any?>?, callback: ResultCallback<NoDataBean>) {
        NetRequestHelper.doCommonRequest(tag, UrlManager.getUrlBean("doLike"), params, callback)
    }

    /***
     * 播放记录
     */
    fun playSave(tag: String?, params: Map<String, Any?>?, callback: ResultCallback<SaveBean>) {
        // The play record reports back a SaveBean rather than NoDataBean, so its callback receives
        // a parsed body.
        NetRequestHelper.doCommonRequest(tag, UrlManager.getUrlBean("playSave"), params, callback)
    }

    /***
     * 分享封面
     */
    fun shareImg(tag: String?, params: Map<String, Any?>?, callback: ResultCallback<String>) {
        // The share cover result is typed as a plain String, not a bean, so the callback gets the
        // value directly.
        NetRequestHelper.doCommonRequest(tag, UrlManager.getUrlBean("shareImg"), params, callback)
    }

    /***
     * 目录
     */
    fun catalogDescription(tag: String?, params: Map<String, Any?>?, callback: ResultCallback<CourseDescBean>) {
        // Reuses CourseDescBean, the same result type as courseDesc, so one handler type can serve
        // both the course and the catalog description.
        NetRequestHelper.doCommonRequest(tag, UrlManager.getUrlBean("catalogDescription"), params, callback)
    }

    /***
     * 权限控制
     */
    fun permissions(tag: String?, params: Map<String, Any?>?, callback: ResultCallback<Boolean>) {
        // The permission check is typed to deliver a Boolean to its callback.
        NetRequestHelper.doCommonRequest(tag, UrlManager.getUrlBean("permissions"), params, callback)
    }

    /***
     * 笔记详情
     */
    fun noteDetail(tag: String?, params: Map<String, Any?>?, callback: ResultCallback<NoteDetail>) {
        NetRequestHelper.doCommonRequest(tag, UrlManager.getUrlBean("noteDetail"), params, callback)
    }

    /***
     * 笔记保存
     */
    fun noteEdit(tag: String?, params: Map<String, Any?>?, callback: ResultCallback<NoDataBean>) {
        NetRequestHelper.doCommonRequest(tag, UrlManager.getUrlBean("noteEdit"), params, callback)
    }
}
