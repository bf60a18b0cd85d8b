package com.dorlebex.msdx.module.multimedia.download

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dorlebex.msdx.R
import com.dorlebex.msdx.base.baseui.baseactivity.AppBaseActivity
import com.dorlebex.msdx.constant.KvConstant
import com.dorlebex.msdx.entity.CourseInfoCatalog
import com.tencent.mmkv.MMKV

/**
 * Adds the catalog item passed in the intent to the front of the download list and of the queue
 * stored under DOWNLOAD_QUEUE.
 */
class DownLoadActiviry : AppBaseActivity() {
    lateinit var recyclerView: RecyclerView
    private var adapter: DownLoadAdapter? = null
    val list: ArrayList<CourseInfoCatalog> = ArrayList()
    lateinit var courseInfoCatalog: CourseInfoCatalog

    override fun getLayoutResId(): Int {
        return R.layout.activity_download
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the duplicate check below stops the same item being queued
        // again each time the screen returns.
        if (intent.getStringExtra("courseInfoCatalog") != null) {
            courseInfoCatalog =
                Gson().fromJson(intent.getStringExtra("courseInfoCatalog"), CourseInfoCatalog::class.java)
            val decodeString = MMKV.defaultMMKV().decodeString(KvConstant.DOWNLOAD_QUEUE)
            val listType = object : TypeToken<List<CourseInfoCatalog>>() {}.type
            // Gson returns null when nothing is stored yet, which skips the duplicate check.
            val arrayList: ArrayList<CourseInfoCatalog>? = Gson().fromJson(decodeString, listType)
            if (arrayList != null) {
                arrayList.forEach {
                    // An item already in the stored queue by id is not added again; the method
                    // returns before saving.
                    if (it.id == courseInfoCatalog.id) {
                        adapter?.notifyDataSetChanged()
                        return
                    }
                }
            }
            // Already on this screen (its download finished and left the stored queue): not again.
            if (list.any { it.id == courseInfoCatalog.id }) return
            list.add(0, courseInfoCatalog)
            // The item goes to the front of the stored queue, which keeps the entries stored earlier.
            val queue = arrayList ?: ArrayList()
            queue.add(0, courseInfoCatalog)
            MMKV.defaultMMKV().encode(KvConstant.DOWNLOAD_QUEUE, Gson().toJson(queue))
            adapter?.notifyDataSetChanged()
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        recyclerView = findViewById(R.id.recyclerView)
    }

    override fun initData() {
        recyclerView.layoutManager = LinearLayoutManager(this)
        // Shares the same list instance, so later adds in onResume show after
        // notifyDataSetChanged.
        adapter = DownLoadAdapter(this@DownLoadActiviry, list)
        recyclerView.adapter = adapter

    }
}
