/*
 * Shows a download queue for one course item passed in as a JSON intent extra. initData parses the
 * item, stores it as a one-element list under DOWNLOAD_QUEUE, then creates a QueueController,
 * which reads that list back, and starts it serially before the RecyclerView gets its adapter.
 * Without the extra nothing is set up.
 */
package com.dorlebex.msdx.module.multimedia.okdownload

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.LogUtils
import com.google.gson.Gson
import com.liulishuo.okdownload.kotlin.listener.createDownloadContextListener
import com.dorlebex.msdx.R
import com.dorlebex.msdx.base.baseui.baseactivity.AppBaseActivity
import com.dorlebex.msdx.constant.KvConstant
import com.dorlebex.msdx.entity.CourseInfoCatalog
import com.tencent.mmkv.MMKV

class QueueActivity:AppBaseActivity() {

    lateinit var recyclerView: RecyclerView
    private var controller:QueueController?=null
    private var adapter:QueueRecyclerAdapter?=null
    /**
     * Set only when the intent carries the extra; reading it otherwise throws.
     */
    lateinit var courseInfoCatalog:CourseInfoCatalog

    override fun initView(savedInstanceState: Bundle?) {
        recyclerView = findView(R.id.recyclerView)
    }

    override fun initData() {
        if (intent.getStringExtra("courseInfoCatalog")!=null){
            courseInfoCatalog = Gson().fromJson(intent.getStringExtra("courseInfoCatalog"),
                CourseInfoCatalog::class.java
            )
            LogUtils.e("ffage3f",courseInfoCatalog.toString())
            val list = arrayListOf<CourseInfoCatalog>()
            list.add(courseInfoCatalog)
            // Must precede initController, because the controller builds its tasks from this
            // stored list; encoding replaces any earlier queue.
            MMKV.defaultMMKV().encode(KvConstant.DOWNLOAD_QUEUE, Gson().toJson(list))
            initController()
            initRecyclerView()
        }
    }

    override fun getLayoutResId(): Int  = R.layout.activity_queue

    override fun onDestroy() {
        super.onDestroy()
    }

    private fun initController(){
        controller = QueueController()
        // refresh the list when the queue ends
        controller?.initTasks(this, createDownloadContextListener {
            // adapter stays null until initRecyclerView runs, so a queue ending before then
            // refreshes nothing.
            adapter?.notifyDataSetChanged()
        })
        // true runs the tasks one after another rather than in parallel.
        controller?.start(true)
    }

    private fun initRecyclerView(){
        recyclerView.layoutManager = LinearLayoutManager(this)
        controller?.let {
            adapter = QueueRecyclerAdapter(it)
            recyclerView.adapter = adapter
        }
    }
}
