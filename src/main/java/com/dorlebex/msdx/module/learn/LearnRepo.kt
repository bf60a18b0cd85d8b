/*
 * Requests collection and play-history data. Each method looks up a URL entry by a fixed key and
 * hands the caller's tag, params and callback to NetRequestHelper.doCommonRequest, so both results
 * arrive through a CollectAndHistoryBean callback.
 */
package com.dorlebex.msdx.module.learn

import com.dorlebex.msdx.entity.CollectAndHistoryBean
import com.dorlebex.msdx.helper.network.NetRequestHelper
import com.dorlebex.msdx.helper.network.callback.datacallback.ResultCallback
import com.dorlebex.msdx.helper.urlmanager.UrlManager
import java.util.HashMap

class LearnRepo {

    fun collection(tag: String?, params: HashMap<String, Any?>?, callback: ResultCallback<CollectAndHistoryBean>) {
        NetRequestHelper.doCommonRequest(
            tag,
            UrlManager.getUrlBean("collection"),
            params,
            callback
        )
    }

    /**
     * This is the same request shape as collection, and only the URL key differs, so callers can
     * handle both lists with one callback type.
     */
    fun myPlayLogs(tag: String?, params: HashMap<String, Any?>?, callback: ResultCallback<CollectAndHistoryBean>) {
        NetRequestHelper.doCommonRequest(
            tag,
            UrlManager.getUrlBean("myPlayLogs"),
            params,
            callback
        )
    }
}
