/*
 * Lists the downloaded course items stored in MMKV as JSON, with one key for video and one for
 * audio, chosen by a horizontal tab list. A tab click changes isVideo and reloads. An
 * UPDATE_LOCAL_FILE event on EventBus reloads the current tab as well. Tapping a row opens the
 * detail screen with the row's id and the current isVideo.
 */
package com.dorlebex.msdx.module.learn.labelfrag

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorlebex.msdx.R
import com.dorlebex.msdx.base.baseui.basefragment.AppBaseFragment
import com.dorlebex.msdx.constant.EventConstant
import com.dorlebex.msdx.constant.KvConstant
import com.dorlebex.msdx.entity.CourseInfoCatalog
import com.dorlebex.msdx.event.MessageEvent
import com.dorlebex.msdx.module.learn.labelfrag.adapter.CacheListAdapter
import com.dorlebex.msdx.module.learn.labelfrag.adapter.CacheTypeAdapter
import com.dorlebex.msdx.utils.StartActivityUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.tencent.mmkv.MMKV

/**
 * 我的缓存：DownloadManager 存下的视频/音频列表（最新的在前），点开后详情页播放本地文件
 */
class LearnCacheFragment : AppBaseFragment() {

    private lateinit var rvType: RecyclerView
    private lateinit var recyclerView: RecyclerView
    private lateinit var rlNoData: LinearLayout
    private lateinit var typeAdapter: CacheTypeAdapter
    private lateinit var cacheAdapter: CacheListAdapter
    /**
     * Picks which MMKV key loadCache reads, and is passed on to the detail screen; only a tab
     * click changes it.
     */
    private var isVideo = true

    override fun getLayoutResId(): Int {
        return R.layout.fragment_learn_cache
    }

    /**
     * initData and initListener use these lateinit views and adapters, so this must run before
     * them.
     */
    override fun initView(view: View, savedInstanceState: Bundle?) {
        rvType = findView(R.id.rv_type)
        recyclerView = findView(R.id.recyclerView)
        rlNoData = findView(R.id.rl_no_data)
        typeAdapter = CacheTypeAdapter(requireActivity(), R.layout.list_item)
        rvType.layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        rvType.adapter = typeAdapter
        cacheAdapter = CacheListAdapter(requireActivity(), R.layout.item_learn_cache)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = cacheAdapter
    }

    override fun initData() {
        // Position 0 is video, 1 is audio
        typeAdapter.addList(resources.getStringArray(R.array.learn_cache_type).toList())
        loadCache()
    }

    override fun initListener() {
        super.initListener()
        typeAdapter.setOnItemClickListener { _, position ->
            typeAdapter.updatePosition(position)
            // Any tab other than position 0 counts as audio.
            isVideo = position == 0
            loadCache()
        }
        cacheAdapter.setOnItemClickListener { _, position ->
            StartActivityUtils.gotoMultimediaDetails(requireActivity(), cacheAdapter.getItem(position).id, isVideo)
        }
    }

    private fun loadCache() {
        val str = MMKV.defaultMMKV().decodeString(if (isVideo) KvConstant.DOWNLOAD_STORAGE_VIDEO else KvConstant.DOWNLOAD_STORAGE_AUDIO)
        // Clearing first means a missing or empty key leaves the list empty instead of keeping the
        // other tab's rows.
        cacheAdapter.clear()
        if (!TextUtils.isEmpty(str)) {
            // The TypeToken keeps the element type, which erasure would lose, so Gson builds
            // CourseInfoCatalog objects.
            cacheAdapter.addList(Gson().fromJson<List<CourseInfoCatalog>>(str, object : TypeToken<List<CourseInfoCatalog>>() {}.type))
        }
        // Shown whenever nothing was parsed, for example when the key has never been written.
        rlNoData.visibility = if (cacheAdapter.itemCount == 0) View.VISIBLE else View.GONE
    }

    override fun isUseEventBus(): Boolean {
        return true
    }

    override fun eventMain(event: MessageEvent<*>) {
        super.eventMain(event)
        if (event.requestCode == EventConstant.UPDATE_LOCAL_FILE) {
            loadCache()
        }
    }
}
