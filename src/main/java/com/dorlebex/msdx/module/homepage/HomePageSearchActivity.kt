/*
 * Searches courses by a typed keyword and filter labels and shows the results as a paged,
 * pull-to-refresh list. initView binds the views, initData attaches the adapter over the shared
 * mCourseCatalogs list, and initListener wires search, filter, refresh and load-more. Each of
 * these paths, and the label event from the filter picker, sets pageNum and then calls updateData.
 * updateData sends one request through HomeRepo, and its callback replaces or extends
 * mCourseCatalogs before redrawing the adapter.
 */
package com.dorlebex.msdx.module.homepage

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.dorlebex.msdx.R
import com.dorlebex.msdx.base.baseui.baseactivity.AppBaseActivity
import com.dorlebex.msdx.entity.CourseCatalogs
import com.dorlebex.msdx.entity.HomeBean
import com.dorlebex.msdx.constant.EventConstant
import com.dorlebex.msdx.event.MessageEvent
import com.dorlebex.msdx.helper.network.callback.datacallback.ResultCallback
import com.dorlebex.msdx.module.category.CategoryResultAdapter
import com.dorlebex.msdx.utils.StartActivityUtils

class HomePageSearchActivity : AppBaseActivity() {
    private var mRecyclerView: RecyclerView? = null
    private var mAdapter: CategoryResultAdapter? = null
    private var mTvFilter: TextView? = null
    private var mTvContentClassification //内容分类
            : TextView? = null
    private var mTvWatchProgress //学习进度
            : TextView? = null
    lateinit var mRefreshLayout: SmartRefreshLayout
    lateinit var tvSearch: TextView
    private var progressLevel = 0

    private var contentType = 0
    private var updateSort = 0
    /**
     * The adapter is given this same instance, so updateData edits it in place and calls
     * notifyDataSetChanged rather than building a new adapter.
     */
    private val mCourseCatalogs = ArrayList<CourseCatalogs>()
    private var pageNum = 1
    /**
     * Rows asked for per page; a page that comes back shorter than this, such as 30 of 50, marks
     * the end of the results.
     */
    private val pageSize = 50
    /**
     * Filter labels from the picker event; it holds at most one entry, since eventMain clears it
     * before adding.
     */
    private val tagIds = ArrayList<String>()
    lateinit var rlNoData: LinearLayout
    /**
     * Read from etInput only when the search button is pressed, so refresh and load-more reuse the
     * last searched text even if the field was edited since.
     */
    var keyWord = ""
    lateinit var etInput: EditText

    override fun getLayoutResId(): Int {
        return R.layout.activity_home_page_search
    }

    override fun initData() {
        // Dereferences mRecyclerView, so initView must already have assigned it or the !! throws.
        mRecyclerView!!.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        mAdapter = CategoryResultAdapter(this, mCourseCatalogs)
        mRecyclerView!!.adapter = mAdapter
    }

    override fun initListener() {
        super.initListener()
        tvSearch.setOnClickListener(this)
        mTvFilter!!.setOnClickListener(this)
        mRefreshLayout.setOnRefreshListener { refreshLayout: RefreshLayout ->
            pageNum = 1
            updateData()
        }
        // Load-more advances pageNum before the request, so onSuccess sees a page above 1 and
        // appends.
        mRefreshLayout.setOnLoadMoreListener { refreshLayout: RefreshLayout ->
            pageNum++
            updateData()
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        mRecyclerView = findViewById(R.id.recyclerView)
        mRefreshLayout = findViewById(R.id.refreshLayout)
        rlNoData = findViewById(R.id.rl_no_search)
        tvSearch = findViewById(R.id.tv_search)
        etInput = findViewById(R.id.et_input)
        mTvFilter = findViewById(R.id.tv_filter)

        //下拉刷新样式
        mRefreshLayout.setRefreshHeader(ClassicsHeader(this))
        mRefreshLayout.setRefreshFooter(ClassicsFooter(this))
    }

    /**
     * Builds the query from keyWord, the labels and the page counters, shows a wait dialog, and
     * sends it through a new HomeRepo; the callback checks pageNum to choose between replacing and
     * appending.
     */
    private fun updateData() {
        val params: MutableMap<String, Any> = HashMap()
        params["keyWord"] = keyWord
        // The labels chosen in the filter picker, else the "tagId" extra. Throws if the activity
        // was started without that extra, so every caller must supply it.
        params["tagIds"] = if (tagIds.isEmpty()) intent.getStringExtra("tagId")!! else tagIds.joinToString(",")
        params["pageNum"] = pageNum.toString() + ""
        params["pageSize"] = pageSize.toString() + ""
        showProgress(getString(R.string.wait))
        HomeRepo().homeCourses(
            TAG,
            params as HashMap<String, Any>,
            object : ResultCallback<HomeBean>(HomeBean::class.java) {
                override fun onSuccess(data: HomeBean) {
                    dismissProgress()
                    // Both finish calls run whichever action started the request, ending the
                    // header or footer animation after a 1000 ms delay.
                    mRefreshLayout.finishRefresh(1000)
                    mRefreshLayout.finishLoadMore(1000)
                    // An empty or null first page hides the results and shows the empty-state
                    // view; an empty later page keeps the rows already shown.
                    if (data.courseCatalogs.list != null && !data.courseCatalogs.list!!.isEmpty()) {
                        rlNoData.visibility = View.GONE
                        mRecyclerView!!.visibility = View.VISIBLE
                        val list = data.courseCatalogs.list
                        if (pageNum == 1) {
                            mCourseCatalogs.clear()
                            mCourseCatalogs.addAll(data.courseCatalogs.list!!)
                            // Clears a no-more-data state left by an earlier exhausted search, so
                            // load-more works again for the new results.
                            mRefreshLayout.setNoMoreData(false)
                            // For example, a first page of 50 rows keeps load-more on, while 12
                            // rows stop it at once.
                            if (list == null || list.size < pageSize) {
                                mRefreshLayout.finishRefreshWithNoMoreData()
                            }
                        } else {
                            if (list != null) {
                                mCourseCatalogs.addAll(data.courseCatalogs.list!!)
                            }
                            if (list == null || list.size < pageSize) {
                                mRefreshLayout.finishLoadMoreWithNoMoreData()
                            }
                        }
                    } else if (pageNum == 1) {
                        rlNoData.visibility = View.VISIBLE
                        mRecyclerView!!.visibility = View.GONE
                    }
                    mAdapter!!.notifyDataSetChanged()
                }

                // On failure pageNum steps back, so the next load-more asks for the failed page again.
                override fun onError(code: Int, msg: String) {
                    if (pageNum > 1) pageNum--
                    mRefreshLayout.finishRefresh(1000)
                    mRefreshLayout.finishLoadMore(1000)
                    dismissProgress()
                }
            })
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.tv_search -> {
                keyWord = etInput.text.toString()
                // A new search always starts again at page 1.
                pageNum = 1
                updateData()
            }
            // Opens the filter picker, whose choice comes back through eventMain.
            R.id.tv_filter -> StartActivityUtils.gotoHomePageFilterActivity(this)

            else -> {}
        }
    }

    override fun isUseEventBus(): Boolean = true

    // The filter picker posts UPDATE_CHOOSE_LABEL with the chosen labels; the search runs again within them.
    override fun eventMain(event: MessageEvent<*>) {
        super.eventMain(event)
        // A null or empty payload is ignored, leaving the current labels and results unchanged.
        if (event.requestCode == EventConstant.UPDATE_CHOOSE_LABEL && !TextUtils.isEmpty(event.data as String?)) {
            tagIds.clear()
            // The payload string is stored as one entry and sent as it is, since joinToString of a
            // single item adds no commas.
            tagIds.add(event.data as String)
            pageNum = 1
            updateData()
        }
    }
}
