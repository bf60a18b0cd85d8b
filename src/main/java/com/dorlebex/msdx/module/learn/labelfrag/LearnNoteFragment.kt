/*
 * Shows the user's note tags in a horizontal list and, below it, a paged list of the notes under
 * the selected tag, loaded from NoteRepo. loadTags runs first and then calls loadNotes for the
 * first tag. Tag clicks, pull-to-refresh and load-more each change tagId or pageNum before calling
 * one of these two. Tapping a note opens the course item screen with the note's courseCatalogId.
 */
package com.dorlebex.msdx.module.learn.labelfrag

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorlebex.msdx.R
import com.dorlebex.msdx.base.baseui.basefragment.AppBaseFragment
import com.dorlebex.msdx.helper.network.callback.datacallback.ResultCallback
import com.dorlebex.msdx.helper.network.callback.datacallback.ResultListCallback
import com.dorlebex.msdx.manager.UserManager
import com.dorlebex.msdx.module.learn.labelfrag.adapter.NoteListAdapter
import com.dorlebex.msdx.module.learn.labelfrag.adapter.NoteTagAdapter
import com.dorlebex.msdx.module.multimedia.MultimediaDetailsActivity
import com.dorlebex.msdx.repo.NoteBean
import com.dorlebex.msdx.repo.NotePagerListBean
import com.dorlebex.msdx.repo.NoteRepo
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * 我的笔记：上方是笔记标签，下方是所选标签下的笔记分页列表
 */
class LearnNoteFragment : AppBaseFragment() {

    private lateinit var rvTag: RecyclerView
    private lateinit var recyclerView: RecyclerView
    private lateinit var mRefreshLayout: SmartRefreshLayout
    private lateinit var rlNoData: LinearLayout
    private lateinit var tagAdapter: NoteTagAdapter
    private lateinit var noteAdapter: NoteListAdapter
    /**
     * Stays -1 until a tag list arrives; it is set from the first tag on load and from the clicked
     * tag afterwards.
     */
    private var tagId = -1
    /**
     * The 1-based page sent with each note request; it is reset to 1 whenever the tag or the tag
     * list changes.
     */
    private var pageNum = 1
    private val pageSize = 10

    override fun getLayoutResId(): Int {
        return R.layout.fragment_learn_note
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        rvTag = findView(R.id.rv_tag)
        recyclerView = findView(R.id.recyclerView)
        rlNoData = findView(R.id.rl_no_data)
        mRefreshLayout = findView(R.id.refreshLayout)
        mRefreshLayout.setRefreshHeader(ClassicsHeader(activity))
        mRefreshLayout.setRefreshFooter(ClassicsFooter(activity))
        tagAdapter = NoteTagAdapter(requireActivity(), R.layout.list_item)
        rvTag.layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        rvTag.adapter = tagAdapter
        noteAdapter = NoteListAdapter(requireActivity(), R.layout.item_learn_note)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = noteAdapter
    }

    override fun initData() {
        loadTags()
    }

    override fun initListener() {
        super.initListener()
        tagAdapter.setOnItemClickListener { _, position ->
            tagAdapter.updatePosition(position)
            tagId = tagAdapter.getItem(position).tagId
            // A new tag starts from its first page, so loadNotes replaces the list rather than
            // appending to it.
            pageNum = 1
            loadNotes()
        }
        noteAdapter.setOnItemClickListener { _, position ->
            // Opens the course item on its note page
            val intent = Intent(activity, MultimediaDetailsActivity::class.java)
            intent.putExtra(MultimediaDetailsActivity.PARAM_ID, noteAdapter.getItem(position).courseCatalogId)
            intent.putExtra(MultimediaDetailsActivity.PARAM_FROM_NOTE, true)
            startActivity(intent)
        }
        mRefreshLayout.setOnRefreshListener {
            // Refresh reloads the tags, which reselects the first tag and reloads its first page.
            loadTags()
        }
        mRefreshLayout.setOnLoadMoreListener {
            // Incremented before the request, so once page 1 has loaded the next pull asks for
            // page 2.
            pageNum++
            loadNotes()
        }
    }

    private fun loadTags() {
        val map = HashMap<String, Any>()
        map["userId"] = UserManager.getInstance().user.id.toString()
        NoteRepo().noteTagList(TAG, map, object : ResultListCallback<NoteBean>(NoteBean::class.java) {
            override fun onSuccess(data: ArrayList<NoteBean>) {
                tagAdapter.clear()
                tagAdapter.addList(data)
                // The first tag is marked as selected, matching the tagId set below.
                tagAdapter.updatePosition(0)
                pageNum = 1
                if (data.isEmpty()) {
                    // With no tags loadNotes is not called, so the refresh must be ended here;
                    // finishRefresh(1000) ends it after a 1000 ms delay.
                    mRefreshLayout.finishRefresh(1000)
                    noteAdapter.clear()
                    rlNoData.visibility = View.VISIBLE
                } else {
                    tagId = data[0].tagId
                    loadNotes()
                }
            }

            override fun onError(code: Int, msg: String) {
                mRefreshLayout.finishRefresh(1000)
            }
        })
    }

    private fun loadNotes() {
        val map = HashMap<String, Any>()
        map["userId"] = UserManager.getInstance().user.id.toString()
        map["tagId"] = tagId.toString()
        map["pageNum"] = pageNum.toString()
        map["pageSize"] = pageSize.toString()
        NoteRepo().noteList(TAG, map, object : ResultCallback<NotePagerListBean>(NotePagerListBean::class.java) {
            override fun onSuccess(data: NotePagerListBean) {
                // Both indicators are ended because either a refresh or a load-more may have
                // started this request.
                mRefreshLayout.finishRefresh(1000)
                mRefreshLayout.finishLoadMore(1000)
                val list = data.list
                // Page 1 replaces the list; a page shorter than pageSize is the last one
                if (pageNum == 1) {
                    noteAdapter.clear()
                    noteAdapter.addList(list)
                    // Re-enables loading more after an earlier page ended the list.
                    mRefreshLayout.setNoMoreData(false)
                    if (list.size < pageSize) {
                        mRefreshLayout.finishRefreshWithNoMoreData()
                    }
                } else {
                    noteAdapter.addList(list)
                    // Example: with 23 notes, pages 1 and 2 return 10 each and page 3 returns 3,
                    // and 3 < 10 marks the end. With exactly 20 notes, page 3 returns 0 and ends
                    // the list.
                    if (list.size < pageSize) {
                        mRefreshLayout.finishLoadMoreWithNoMoreData()
                    }
                }
                rlNoData.visibility = if (noteAdapter.itemCount == 0) View.VISIBLE else View.GONE
            }

            override fun onError(code: Int, msg: String) {
                // On failure the list keeps its rows; only the refresh and load-more indicators
                // are stopped.
                mRefreshLayout.finishRefresh(1000)
                mRefreshLayout.finishLoadMore(1000)
            }
        })
    }
}
