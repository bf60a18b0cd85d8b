/*
 * Lets the user pick an application type from a two-level category tree. loadData fetches the
 * top-level ChildNode list through LabelRepo and builds one tab per node from its content, then
 * lists the children of the first tab. Selecting a tab swaps the list to that node's childNodes.
 * Tapping a row returns the row's id and content to the caller as result extras under TYPE and
 * TYPE_NAME, then finishes.
 */
package com.dorlebex.msdx.module.mine.apply

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.dorlebex.msdx.R
import com.dorlebex.msdx.base.baseui.baseactivity.AppBaseActivity
import com.dorlebex.msdx.entity.ChildNode
import com.dorlebex.msdx.helper.network.callback.datacallback.ResultListCallback
import com.dorlebex.msdx.module.label.LabelRepo
import com.dorlebex.msdx.module.learn.TabEntity
import com.dorlebex.msdx.utils.DensityUtils
import com.dorlebex.msdx.widget.CommonTitleBar

class ApplyTypeActivity : AppBaseActivity() {

    lateinit var adapter: ApplyTypeListAdapter
    private  lateinit var mTabs: CommonTabLayout
    private val titleList = ArrayList<CustomTabEntity>()
    /**
     * Stays null until the category request succeeds. Until then getData returns without touching
     * the adapter.
     */
    private var titleListData: ArrayList<ChildNode>? = null
    lateinit var rv: RecyclerView
    override fun getLayoutResId(): Int = R.layout.activity_apply_type

    override fun initData() {
        adapter = ApplyTypeListAdapter(this, R.layout.item_apply_type_name)
        rv.adapter = adapter
        loadData()
        adapter.setOnItemClickListener { _, i ->
            val node = adapter.getItem(i) as ChildNode
            val intent = Intent().apply {
                putExtra(TYPE, node.id)
                putExtra(TYPE_NAME,node.content)
            }
            // RESULT_OK with the extras goes back to whichever activity started this one for a
            // result.
            setResult(Activity.RESULT_OK,intent)
            finish()
        }

        mTabs.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                getData(position)
            }

            // Reselecting the current tab does nothing, because its children are already listed.
            override fun onTabReselect(position: Int) {

            }
        })
    }

    override fun addCommonTitlebar(root: RelativeLayout?): View {
        val titleBar = CommonTitleBar(this,root)
        titleBar.initTitleBar(this, getString(R.string.apply_type_text_title), null, null)
        return titleBar
    }

    /**
     * This runs before initData, so mTabs and rv exist when the adapter is attached and the
     * listeners are set.
     */
    override fun initView(savedInstanceState: Bundle?) {
        mTabs = findViewById(R.id.tabs)
        mTabs.minimumWidth = DensityUtils.dp2px(this,72f)
        rv = findViewById(R.id.rv)
        rv.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
    }

    private fun loadData() {
        //获取类型
        LabelRepo().category(
            TAG,
            HashMap(),
            object : ResultListCallback<ChildNode>(ChildNode::class.java) {
                override fun onSuccess(data: ArrayList<ChildNode>) {
                    titleListData = data
                    for (node: ChildNode in data) {
                        // Tabs are appended in the same order as data, so tab position n always
                        // refers to titleListData[n].
                        titleList.add(TabEntity(node.content))
                    }
                    mTabs.setTabData(titleList)
                    // The first tab is shown as the initial selection, so its children fill the
                    // list right away.
                    getData(0)
                }
            }
        )
    }

    fun getData(position: Int) {
        if (null == titleListData){
            return
        }
        // The position comes straight from the tab index. For example, selecting the third tab
        // lists titleListData[2].childNodes.
        val childNodes = titleListData!![position].childNodes
        // Clearing first makes the new children replace the list instead of being appended to the
        // previous tab's rows.
        adapter.clear()
        adapter.addList(childNodes)
    }

    companion object {
        const val TYPE = "type"
        val TYPE_NAME = "typeName"
    }
}
