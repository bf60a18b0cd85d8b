/*
 * Sends the label-screen requests. Each method looks up its endpoint by key in UrlManager, which
 * must have been initialised and returns null for a key missing from url_config.json. It then
 * passes that endpoint, with the caller's tag, params and callback, to
 * NetRequestHelper.doCommonRequest. The tag tree and the user's tags come back as lists, and a tag
 * change as one ChildNode.
 */
package com.dorlebex.msdx.module.label

import com.dorlebex.msdx.entity.ChildNode
import com.dorlebex.msdx.entity.MyCategoryBean
import com.dorlebex.msdx.helper.network.NetRequestHelper
import com.dorlebex.msdx.helper.network.callback.datacallback.ResultCallback
import com.dorlebex.msdx.helper.network.callback.datacallback.ResultListCallback
import com.dorlebex.msdx.helper.urlmanager.UrlManager

class LabelRepo {

    //分类（四级标签树）
    fun category(tag: String?, params: MutableMap<String, Any>?, callback: ResultListCallback<ChildNode>) {
        NetRequestHelper.doCommonRequest(tag, UrlManager.getUrlBean("category"), params, callback)
    }

    //我的标签
    fun getMyTags(tag: String?, params: MutableMap<String, Any>?, callback: ResultListCallback<MyCategoryBean>) {
        NetRequestHelper.doCommonRequest(tag, UrlManager.getUrlBean("getMyTags"), params, callback)
    }

    //修改我的标签
    fun modifyMyTags(tag: String?, params: MutableMap<String, Any>?, callback: ResultCallback<ChildNode>) {
        NetRequestHelper.doCommonRequest(tag, UrlManager.getUrlBean("modifyMyTags"), params, callback)
    }
}
