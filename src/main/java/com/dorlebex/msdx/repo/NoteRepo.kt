/*
 * Wraps two note requests, a tag list and a paged note list; each forwards the caller's tag,
 * optional params and callback to NetRequestHelper.doCommonRequest with a UrlManager entry looked
 * up by string key.
 */
package com.dorlebex.msdx.repo

import com.dorlebex.msdx.helper.network.NetRequestHelper
import com.dorlebex.msdx.helper.network.callback.datacallback.ResultCallback
import com.dorlebex.msdx.helper.network.callback.datacallback.ResultListCallback
import com.dorlebex.msdx.helper.urlmanager.UrlManager

class NoteRepo {
    //笔记标签
    fun noteTagList(tag: String, params: HashMap<String, Any>?, callback: ResultListCallback<NoteBean>) {
        // The "noteTagList" key picks the endpoint from UrlManager.
        NetRequestHelper.doCommonRequest(
            tag,
            UrlManager.getUrlBean("noteTagList"),
            params,
            callback
        )
    }

    //笔记列表
    fun noteList(tag: String, params: HashMap<String, Any>?, callback: ResultCallback<NotePagerListBean>) {
        // Same flow as noteTagList; only the UrlManager key differs, and the callback takes a
        // single NotePagerListBean rather than a list.
        NetRequestHelper.doCommonRequest(
            tag,
            UrlManager.getUrlBean("noteList"),
            params,
            callback
        )
    }

}
