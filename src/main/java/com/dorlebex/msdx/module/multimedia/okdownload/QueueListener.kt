/*
 * Listens to okdownload tasks and mirrors their status text and progress onto queue rows. bind
 * records which row currently shows which task id. Each callback first saves its status and
 * offsets into TagUtil, and only then updates the row if one is bound. resetInfo fills a freshly
 * bound row from those tags or, for a task with no saved status, from okdownload's StatusUtil
 * store.
 */
package com.dorlebex.msdx.module.multimedia.okdownload

import android.util.SparseArray
import com.dorlebex.msdx.manager.GlideManager
import com.dorlebex.msdx.utils.ProgressUtil
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.StatusUtil
import com.liulishuo.okdownload.core.cause.EndCause
import com.liulishuo.okdownload.core.cause.ResumeFailedCause
import com.liulishuo.okdownload.core.listener.DownloadListener1
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist

/**
 * Shows each queue task's state and progress in the row bound to it; the state is also kept in
 * the task's tags (TagUtil), so a row bound later shows it again.
 */
class QueueListener : DownloadListener1() {

    /**
     * Maps each task id to the row now showing it. A row appears under at most one id because bind
     * removes its old entry.
     */
    private val holderMap = SparseArray<QueueRecyclerAdapter.QueueViewHolder>()

    /**
     * A recycled holder leaves the task it showed before.
     */
    fun bind(task: DownloadTask, holder: QueueRecyclerAdapter.QueueViewHolder) {
        // For example, a holder that showed task 3 and is rebound to task 7 is removed from key 3,
        // so task 3's callbacks no longer write into it.
        val index = holderMap.indexOfValue(holder)
        if (index >= 0) holderMap.removeAt(index)
        holderMap.put(task.id, holder)
    }

    fun resetInfo(task: DownloadTask, holder: QueueRecyclerAdapter.QueueViewHolder) {
        holder.nameTv.text = TagUtil.getTaskName(task)
        GlideManager.loadImage(holder.ivCover.context, TagUtil.getImage(task), holder.ivCover)

        val status = TagUtil.getStatus(task)
        if (status != null) {
            // started in this session
            holder.statusTv.text = status
            val total = TagUtil.getTotal(task)
            // Completed rows are filled fully. A zero total means no length is known yet, so the
            // bar stays at 0 instead of being computed from it.
            if (status == STATE_COMPLETED) {
                holder.progressBar.progress = holder.progressBar.max
            } else if (total == 0L) {
                holder.progressBar.progress = 0
            } else {
                ProgressUtil.calcProgressToViewAndMark(holder.progressBar, TagUtil.getOffset(task), total, false)
            }
        } else {
            // not started yet: what the store knows from an earlier download
            val storeStatus = StatusUtil.getStatus(task)
            when (storeStatus) {
                StatusUtil.Status.COMPLETED -> holder.statusTv.text = STATE_COMPLETED
                StatusUtil.Status.PENDING -> holder.statusTv.text = "等待中"
                StatusUtil.Status.RUNNING -> holder.statusTv.text = "下载中"
                else -> holder.statusTv.text = "未开始"
            }
            val info = StatusUtil.getCurrentInfo(task)
            if (storeStatus == StatusUtil.Status.COMPLETED) {
                holder.progressBar.progress = holder.progressBar.max
            } else if (info != null) {
                // The stored lengths are copied into the tags so later reads of offset and total
                // see them.
                TagUtil.saveTotal(task, info.totalLength)
                TagUtil.saveOffset(task, info.totalOffset)
                ProgressUtil.calcProgressToViewAndMark(holder.progressBar, info.totalOffset, info.totalLength, false)
            } else {
                holder.progressBar.progress = 0
            }
        }
    }

    override fun taskStart(task: DownloadTask, model: Listener1Assist.Listener1Model) {
        showStatus(task, "开始下载")
    }

    override fun retry(task: DownloadTask, cause: ResumeFailedCause) {
        showStatus(task, "重试")
    }

    override fun connected(task: DownloadTask, blockCount: Int, currentOffset: Long, totalLength: Long) {
        TagUtil.saveOffset(task, currentOffset)
        TagUtil.saveTotal(task, totalLength)
        // connected is the callback that passes totalLength to the bar; progress below passes only
        // the offset.
        val holder = showStatus(task, "下载中") ?: return
        ProgressUtil.calcProgressToViewAndMark(holder.progressBar, currentOffset, totalLength, false)
    }

    override fun progress(task: DownloadTask, currentOffset: Long, totalLength: Long) {
        TagUtil.saveOffset(task, currentOffset)
        val holder = showStatus(task, "下载中") ?: return
        ProgressUtil.updateProgressToViewWithMark(holder.progressBar, currentOffset, false)
    }

    override fun taskEnd(
        task: DownloadTask,
        cause: EndCause,
        realCause: Exception?,
        model: Listener1Assist.Listener1Model
    ) {
        val status = when (cause) {
            EndCause.COMPLETED -> STATE_COMPLETED
            // A cancel is shown as paused; any other cause that is not completion is shown as
            // failed.
            EndCause.CANCELED -> "已暂停"
            else -> "下载失败"
        }
        val holder = showStatus(task, status) ?: return
        if (cause == EndCause.COMPLETED) {
            holder.progressBar.progress = holder.progressBar.max
        }
    }

    /**
     * Stores the status and shows it in the task's row, if one is bound; returns that row.
     */
    private fun showStatus(task: DownloadTask, status: String): QueueRecyclerAdapter.QueueViewHolder? {
        // Saved before the row lookup, so an unbound task still keeps its status for resetInfo.
        TagUtil.saveStatus(task, status)
        // SparseArray.get returns null for an unknown id, and in that case no view is touched.
        val holder = holderMap.get(task.id) ?: return null
        holder.statusTv.text = status
        return holder
    }

    companion object {
        private const val STATE_COMPLETED = "已完成"
    }
}
