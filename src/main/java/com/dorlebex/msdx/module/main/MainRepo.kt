/*
 * Sends the app upgrade check to the server by handing the caller's tag, parameters and callback
 * unchanged to NetRequestHelper, with the endpoint taken from the UrlManager entry named
 * "upgrade".
 */
package com.dorlebex.msdx.module.main

import com.dorlebex.msdx.entity.VersionBean
import com.dorlebex.msdx.helper.network.NetRequestHelper
import com.dorlebex.msdx.helper.network.callback.datacallback.ResultCallback
import com.dorlebex.msdx.helper.urlmanager.UrlManager

class MainRepo {
    /**
     * 检测版本
     * @param tag String?
     * @param params HashMap<String, Any>?
     */
    fun checkAppVersion(
        tag: String?,
        params: HashMap<String, Any>?,
        callback: ResultCallback<VersionBean>
    ) {
        // Nothing is returned here, so the result reaches the caller only through the callback it
        // passed in.
        NetRequestHelper.doCommonRequest(
            tag,
            UrlManager.getUrlBean("upgrade"),
            params,
            callback
        )
    }
}
