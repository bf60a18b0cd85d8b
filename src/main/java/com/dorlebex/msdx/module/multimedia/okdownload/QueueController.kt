/*
 * Turns the course items stored under DOWNLOAD_QUEUE into an okdownload DownloadContext that saves
 * into a per-user external folder. initTasks must run first; it keeps the tasks in stored list
 * order, which is also the adapter's position order. start runs them with the shared
 * QueueListener, which bind links to each row holder.
 */
package com.dorlebex.msdx.module.multimedia.okdownload

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.liulishuo.okdownload.DownloadContext
import com.liulishuo.okdownload.DownloadContextListener
import com.liulishuo.okdownload.DownloadTask
import com.dorlebex.msdx.constant.KvConstant
import com.dorlebex.msdx.entity.CourseInfoCatalog
import com.dorlebex.msdx.manager.UserManager
import com.tencent.mmkv.MMKV
import java.io.File

/**
 * Controller to manage downloading tasks.
 */
class QueueController {

    /**
     * Uninitialized until initTasks; reading it earlier throws.
     */
    lateinit var builder: DownloadContext.Builder

    /**
     * Index matches adapter position; each initTasks call appends more tasks.
     */
    private val taskList = ArrayList<DownloadTask>()
    private val listener = QueueListener()

    /**
     * Null before initTasks, so start and stop then do nothing.
     */
    private var context: DownloadContext? = null
    private var queueDir: File? = null
    fun initTasks(context: Context,listener:DownloadContextListener) {
        val set = DownloadContext.QueueSet().apply {
            // getExternalFilesDir may return null, in which case the !! below throws.
            val parent = context.getExternalFilesDir("msdx/"+ UserManager.getInstance().user.telephone)
            queueDir = parent
            setParentPathFile(parent!!)
            // 200ms callback on progress once.
            minIntervalMillisCallbackProcess = 200
        }

        // Expects the JSON list to be written under DOWNLOAD_QUEUE before this call.
        val list = Gson().fromJson<ArrayList<CourseInfoCatalog>>(
            MMKV.defaultMMKV().decodeString(KvConstant.DOWNLOAD_QUEUE),
            CourseInfoCatalogListToken().type
        )


        builder = set.commit()
        for (courseInfoCatalog in list) {
            val task = builder.bind(courseInfoCatalog.fileUrl)
            TagUtil.saveTaskName(task, courseInfoCatalog.name)
            courseInfoCatalog.coverUrl?.let { TagUtil.saveImage(task, it) }
        }

        // Queue-level listener from the caller; per-task progress goes to the QueueListener given
        // in start.
        builder.setListener(listener)
        val context = builder.build()
        val tasks = context.tasks
        taskList.addAll(tasks)
        this.context = context
    }

    fun deleteFiles(pos:Int) {
        queueDir?.let {
            // The file of the task at pos; its name is known once the download has begun.
            val name = taskList[pos].filename
            // A null filename means there is no file to delete yet.
            if (name != null) {
                val isDeleted = File(it, name).delete()
                if (!isDeleted) {
                    Log.w(TAG, "delete $name failed!")
                }
            }
        }
        // Clears stored progress for every task, not only the one at pos.
        for (task in taskList) {
            TagUtil.clearProceedTask(task)
        }
    }

    fun start(isSerial: Boolean) {
        context?.start(listener, isSerial)
    }

    fun stop() {
        if (context?.isStarted == true) {
            context?.stop()
        }
    }

    fun size(): Int {
        return taskList.size
    }

    internal fun bind(
      holder: QueueRecyclerAdapter.QueueViewHolder, position: Int) {
        val task = taskList[position]
        Log.d(TAG, "bind $position for ${task.url}")
        // Links the holder to the task, then redraws it from the task's saved info.
        listener.bind(task, holder)
        listener.resetInfo(task, holder)
        // Rows showing the completed status text get a full progress bar.
        if (holder.statusTv.text == "已完成") {
            holder.progressBar.progress = holder.progressBar.max
        }
    }

    companion object {
        private const val TAG = "QueueController"
    }
}
