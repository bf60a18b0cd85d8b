/*
 * Hosts four sub-pages in learn_frameLayout and switches between them with a CommonTabLayout whose
 * titles come from the learn_title_bar array. Tab index and fragment index are the same: 0
 * history, 1 collection, 2 notes, 3 cache. All four fragments are added in one transaction with
 * every page but one hidden. Later switches only show and hide, so each sub-page keeps its state.
 */
package com.dorlebex.msdx.module.learn

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.dorlebex.msdx.R
import com.dorlebex.msdx.base.baseui.basefragment.AppBaseFragment
import com.dorlebex.msdx.module.learn.labelfrag.CollectAndHistoryFragment
import com.dorlebex.msdx.module.learn.labelfrag.LearnCacheFragment
import com.dorlebex.msdx.module.learn.labelfrag.LearnNoteFragment
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener

/**
 * 学习：学习记录、收藏、笔记、缓存四个子页，标签切换时在 learn_frameLayout 里显示对应子页
 */
class LearnFragment : AppBaseFragment() {

    private lateinit var mTabs: CommonTabLayout
    private val mFragments = ArrayList<Fragment>()
    private val titleList = ArrayList<CustomTabEntity>()
    /**
     * Index of the page shown first; selectTab may set it before initData runs.
     */
    private var startTab = 0

    override fun getLayoutResId(): Int {
        return R.layout.fragment_learn
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        mTabs = findView(R.id.tl_learn)
    }

    override fun initData() {
        mFragments.add(CollectAndHistoryFragment(CollectAndHistoryFragment.TYPE_HISTORY))
        mFragments.add(CollectAndHistoryFragment(CollectAndHistoryFragment.TYPE_COLLECTION))
        mFragments.add(LearnNoteFragment())
        mFragments.add(LearnCacheFragment())
        for (title in resources.getStringArray(R.array.learn_title_bar)) {
            titleList.add(TabEntity(title))
        }
        mTabs.setTabData(titleList)
        // All sub-pages are added at once, only the chosen one (the first unless selectTab said) shown
        val ft = childFragmentManager.beginTransaction()
        for (i in mFragments.indices) {
            ft.add(R.id.learn_frameLayout, mFragments[i])
            // For example, with startTab 3 after selectTab(2), fragments 0 to 2 are hidden and
            // only the cache page stays visible.
            if (i != startTab) ft.hide(mFragments[i])
        }
        ft.commit()
        mTabs.currentTab = startTab
    }

    /** Shows the sub-page the mine tab asks for: code 1 the collection, 2 the cache. */
    fun selectTab(code: Int) {
        // Code 2 maps to index 3; any other code is used as the index itself, so 1 gives the
        // collection page.
        startTab = if (code == 2) 3 else code
        // Before initData has filled mFragments, only startTab is stored, and initData then shows
        // that page.
        if (mFragments.isNotEmpty()) {
            mTabs.currentTab = startTab
            showTab(startTab)
        }
    }

    private fun showTab(position: Int) {
        val ft = childFragmentManager.beginTransaction()
        for (i in mFragments.indices) {
            if (i == position) ft.show(mFragments[i]) else ft.hide(mFragments[i])
        }
        ft.commit()
    }

    override fun initListener() {
        super.initListener()
        mTabs.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                showTab(position)
            }

            override fun onTabReselect(position: Int) {}
        })
    }
}
