package com.dorlebex.msdx.module.multimedia.okdownload

import com.liulishuo.okdownload.DownloadTask

/**
 * Keeps the display name, cover and last reported state of a queue task in the task's own tags.
 */
object TagUtil {
    /**
     * Each piece of state has its own int key in the task's tags. A new key must not reuse one of
     * these.
     */
    private const val KEY_STATUS = 0
    private const val KEY_OFFSET = 1
    private const val KEY_TOTAL = 2
    private const val KEY_TASK_NAME = 3
    private const val KEY_IMAGE = 4

    fun saveStatus(task: DownloadTask, status: String) {
        task.addTag(KEY_STATUS, status)
    }

    /**
     * null until a status is saved in this session, which QueueListener uses to choose its display
     * branch.
     */
    fun getStatus(task: DownloadTask): String? = task.getTag(KEY_STATUS) as String?

    fun saveOffset(task: DownloadTask, offset: Long) {
        task.addTag(KEY_OFFSET, offset)
    }

    /**
     * Reads as 0 when nothing was saved.
     */
    fun getOffset(task: DownloadTask): Long = task.getTag(KEY_OFFSET) as Long? ?: 0L

    fun saveTotal(task: DownloadTask, total: Long) {
        task.addTag(KEY_TOTAL, total)
    }

    /**
     * Reads as 0 when no length is known. Callers check for this before dividing.
     */
    fun getTotal(task: DownloadTask): Long = task.getTag(KEY_TOTAL) as Long? ?: 0L

    fun saveTaskName(task: DownloadTask, name: String) {
        task.addTag(KEY_TASK_NAME, name)
    }

    fun getTaskName(task: DownloadTask): String? = task.getTag(KEY_TASK_NAME) as String?

    fun saveImage(task: DownloadTask, url: String) {
        task.addTag(KEY_IMAGE, url)
    }

    fun getImage(task: DownloadTask): String? = task.getTag(KEY_IMAGE) as String?

    /**
     * Forgets the progress state (status, offset, total); name and cover stay.
     */
    fun clearProceedTask(task: DownloadTask) {
        task.removeTag(KEY_STATUS)
        task.removeTag(KEY_OFFSET)
        task.removeTag(KEY_TOTAL)
    }
}
