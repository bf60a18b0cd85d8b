package com.dorlebex.msdx.module.multimedia.download

/**
 * Download progress of one course catalog item, posted on EventBus.
 */
class DownLoadInfo {
    var courseId: Int = 0
    var currentBytes: Long = 0
    /**
     * Both byte counts start at 0, so anything dividing by totalBytes has to handle 0.
     */
    var totalBytes: Long = 0
}
