/*
 * Turns the download listener's Progress-based callbacks into simpler hooks for start, progress
 * figures, errors and the finished file. The Progress overrides are final, so subclasses override
 * only these hooks, and they must implement onFinish(file).
 */
package com.dorlebex.msdx.helper.network.callback

import com.lzy.okgo.model.Progress
import com.lzy.okserver.download.DownloadListener
import java.io.File

abstract class FileDownCallback(tag: Any) : DownloadListener(tag) {

    open fun onStart(){}

    final override fun onStart(progress: Progress) {
        onStart()
    }

    final override fun onProgress(progress: Progress) {
        onProgress(progress.totalSize, progress.currentSize, progress.fraction, progress.speed);
    }

    open fun onProgress(totalSize: Long, currentSize: Long, fraction: Float, speed: Long){}

    final override fun onError(progress: Progress) {
        // Every failure reaches subclasses as the same fixed message, and the Progress details are
        // dropped.
        onError("下载失败");
    }

    open fun onError(msg: String){}

    abstract fun onFinish(file: File)

    final override fun onFinish(file: File, progress: Progress) {
        onFinish(file)
    }

    final override fun onRemove(progress: Progress) {

    }
}
