package com.dorlebex.msdx.helper.network.callback

import com.lzy.okgo.callback.StringCallback

/**
 * OkGo callback for file uploads (NetRequestHelper.doUpRequest); the subclass handles the
 * answer.
 */
abstract class FileUpCallback : StringCallback()
