/*
 * Parses the JSON of a successful response into an instance of the given class and passes it to
 * onSuccess. Errors run the parent handling, then show the message in a short toast.
 */
package com.dorlebex.msdx.helper.network.callback.datacallback

import com.blankj.utilcode.util.ToastUtils
import com.dorlebex.msdx.helper.network.GsonUtils
import com.dorlebex.msdx.helper.network.callback.DataCallback

abstract   class BeanCallback<T>(private val mClass: Class<T>) : DataCallback() {

    abstract fun onSuccess(data: T)

    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        ToastUtils.showShort(msg)
    }

    final override fun onSucceed(dataJson: String) {
        onSuccess(GsonUtils.fromJson(dataJson, mClass))
    }

}
