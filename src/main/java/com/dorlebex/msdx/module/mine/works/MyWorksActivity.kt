/*
 * Screen that lists the signed-in user's works in a RecyclerView, split by tabs. The base class is
 * expected to call initView before initData, because initData uses the lateinit views bound there.
 * initData wires the adapter, shows the stored works count, builds the tabs from a string array
 * and requests the works for the current user id. The fetched list is kept in works, and showWorks
 * rebuilds the adapter from it after a successful response and on every tab selection. The empty
 * view is toggled from the adapter count each time.
 */
package com.dorlebex.msdx.module.mine.works

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.dorlebex.msdx.R
import com.dorlebex.msdx.base.baseui.baseactivity.AppBaseActivity
import com.dorlebex.msdx.helper.network.callback.datacallback.ResultCallback
import com.dorlebex.msdx.manager.UserManager
import com.dorlebex.msdx.module.learn.TabEntity
import com.dorlebex.msdx.module.mine.MineRepo
import com.dorlebex.msdx.widget.CommonTitleBar

class MyWorksActivity : AppBaseActivity() {

    private lateinit var mRv: RecyclerView
    private lateinit var mTabs: CommonTabLayout
    lateinit var llEmpty: LinearLayout
    private lateinit var adapter: WorksAdapter

    private val titleList = ArrayList<CustomTabEntity>()
    /**
     * Starts empty, so any tab shown before a response lists nothing and reveals the empty view;
     * tab switches filter this held list rather than requesting again.
     */
    private var works: List<OtherItemWorks> = ArrayList()

    override fun getLayoutResId(): Int {
        return R.layout.activity_my_works
    }

    override fun initView(savedInstanceState: Bundle?) {
        mRv = findViewById(R.id.rv_works)
        mTabs = findViewById(R.id.tabs)
        llEmpty = findViewById(R.id.ll_empty)
    }

    override fun initData() {

        mStatusBarHelper.setBarStyle(android.R.color.white)

        adapter = WorksAdapter(this, R.layout.item_works)
        mRv.run {
            layoutManager = LinearLayoutManager(this@MyWorksActivity)
            // Inside run, a bare adapter means the RecyclerView's own property, so the activity
            // field needs the qualified this.
            adapter = this@MyWorksActivity.adapter
        }

        val user = UserManager.getInstance().user
        findViewById<TextView>(R.id.tv_works_value).run {
             text = user.worksNum.toString()
        }

        // Tab order follows the works_tab array, and showWorks treats index 0 as all and index 2
        // as type 2, so reordering the array changes the filtering.
        resources.getStringArray(R.array.works_tab).run {
            forEach {
                titleList.add(TabEntity(it))
            }
        }

        mTabs.run {
            setTabData(titleList)
            // A tab shows the fetched works of its kind; reselecting does nothing.
            setOnTabSelectListener(object :
                OnTabSelectListener {
                override fun onTabReselect(position: Int) {

                }

                override fun onTabSelect(position: Int) {
                    showWorks(position)
                }

            })
        }

        getWorks(UserManager.getInstance().user.id)
    }

    override fun addCommonTitlebar(root:RelativeLayout):View {
        return CommonTitleBar(this,root).apply {
            initTitleBar(this@MyWorksActivity,this@MyWorksActivity.resources.getString(R.string.works_title),null,null)
        }
    }

    fun getWorks(userId:Int){
        val params = HashMap<String, Any>()
        params["createrId"] = userId

         MineRepo().otherWorks(
            null,
            params,
            object :
                ResultCallback<OtherWorksInfo>(OtherWorksInfo::class.java) {
                override fun onSuccess(data: OtherWorksInfo) {
                    works = data.cataLogs
                    // Reads the tab selected when the response arrives, so a tab picked during the
                    // request keeps its filter.
                    showWorks(mTabs.currentTab)
                }
            },

        )
    }

    /** Shows the fetched works of the tab's kind: 全部 all, 视频 video, 音频 audio (type 2). */
    fun showWorks(tab: Int) {
        // Clearing before adding means each load or tab replaces the list instead of appending to
        // the previous results.
        adapter.clear()
        // With types 1, 2 and 3, tab 0 keeps all three, tab 2 keeps only type 2, and tab 1 keeps
        // types 1 and 3, since both sides of the equality are false.
        adapter.addList(works.filter { tab == 0 || (it.type == 2) == (tab == 2) })

        // The empty view follows the adapter's count, so it shows only when the tab has no works.
        if (adapter.itemCount>0){
            llEmpty.visibility = View.GONE
        }else{
            llEmpty.visibility = View.VISIBLE
        }
    }

}
