/*
 * Decodes a list-shaped response envelope and routes it by its code. Code 200 passes the elements,
 * converted to the given class, to onSuccess. Code 40130 closes every activity and opens the login
 * screen, and any other code goes to onError.
 */
package com.dorlebex.msdx.helper.network.callback.datacallback

import com.blankj.utilcode.util.ActivityUtils
import com.dorlebex.msdx.helper.network.GsonUtils
import com.dorlebex.msdx.helper.network.callback.DataCallback
import com.dorlebex.msdx.helper.network.data.ResultList
import com.dorlebex.msdx.module.account.LoginActivity

abstract class ResultListCallback<C : Any>(val mClazz: Class<C>) : DataCallback() {

    abstract fun onSuccess(data: ArrayList<C>)

    final override fun onSucceed(json: String) {
        val resultListBase = GsonUtils.fromJson(json, ResultList::class.java)
        resultListBase?.let {
            if (resultListBase.code == 200) {
                val jsonData = GsonUtils.toJson(resultListBase)
                val dataList = GsonUtils.jsonToList(jsonData, mClazz)
                if (dataList != null) {
                    onSuccess(dataList)
                } else {
                    // If the list conversion returns null, it is reported with the envelope's own
                    // code and message.
                    onError(resultListBase.code, resultListBase.message)
                }
                return
            }

            // Session expired: back to the login screen
            if (resultListBase.code == 40130) {
                ActivityUtils.finishAllActivities()
                ActivityUtils.startActivity(LoginActivity::class.java)
                return
            }

            onError(resultListBase.code, resultListBase.message)
        }
        // The let block skips a null parse, so a parse failure is reported here with code -2.
        if (resultListBase == null) {
            onError(-2, "Gson转换异常")
        }
    }

}
