/*
 * Wraps the home page endpoints: each method looks up a named URL entry in UrlManager and passes
 * it, with the caller's tag, parameters and callback, to NetRequestHelper.doCommonRequest.
 * HomeRepo holds no state, so a caller such as the search activity can create a new one for each
 * request.
 */
package com.dorlebex.msdx.module.homepage

import com.dorlebex.msdx.entity.BannerInfo
import com.dorlebex.msdx.entity.HomeBean
import com.dorlebex.msdx.entity.UserPlayBean
import com.dorlebex.msdx.helper.network.NetRequestHelper
import com.dorlebex.msdx.helper.network.callback.datacallback.ResultCallback
import com.dorlebex.msdx.helper.network.callback.datacallback.ResultListCallback
import com.dorlebex.msdx.helper.urlmanager.UrlManager

class HomeRepo{

    //首页课程分类查询
   fun homeCourses(tag: String, params: HashMap<String, Any>?, callback: ResultCallback<HomeBean>) {
        NetRequestHelper.doCommonRequest(tag, UrlManager.getUrlBean("homeCourses"),params,callback)
    }

    //用户最近学习
    fun userPlayData(tag: String, params: HashMap<String, Any>?, callback: ResultCallback<UserPlayBean>) {
        NetRequestHelper.doCommonRequest(tag, UrlManager.getUrlBean("userPlayData"),params,callback)
    }

    /**
     * Unlike the other two methods, the banner result arrives through a list callback.
     */
    fun bannerList(tag: String, params: HashMap<String, Any>?, callback: ResultListCallback<BannerInfo>) {
        NetRequestHelper.doCommonRequest(tag, UrlManager.getUrlBean("banner"),params,callback)
    }
}
