/*
 * Shows label categories in a three-column grid and passes the user's chosen sub-labels on to the
 * main screen. initView binds the views and greys out the next button. initData builds the grid
 * and adapter, then loadData fills items and tags asynchronously from LabelRepo. selectedSet is
 * given to LabelSecondBinder, and showChooseNum and onClick read that same list. On click, the
 * chosen or default sub-labels become MyCategoryBean lists, which are serialized with Gson, posted
 * through EventBus and handed to the main screen.
 */
package com.dorlebex.msdx.module.label

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.MultiTypeAdapter
import com.google.gson.Gson
import com.dorlebex.msdx.R
import com.dorlebex.msdx.base.baseui.baseactivity.AppBaseActivity
import com.dorlebex.msdx.entity.ChildNode
import com.dorlebex.msdx.entity.MyCategoryBean
import com.dorlebex.msdx.constant.EventConstant
import com.dorlebex.msdx.event.MessageEvent
import com.dorlebex.msdx.helper.network.callback.datacallback.ResultCallback
import com.dorlebex.msdx.helper.network.callback.datacallback.ResultListCallback
import com.dorlebex.msdx.manager.UserManager
import com.dorlebex.msdx.utils.SpaceItemDecoration
import com.dorlebex.msdx.utils.StartActivityUtils
import org.greenrobot.eventbus.EventBus

/**
 * 选择标签
 **/
class ChooseLabelActivity : AppBaseActivity() {

    private lateinit var recyclerView: RecyclerView
    private lateinit var tvChoose: TextView
    private lateinit var tvJump: TextView
    private lateinit var btnNext: Button
    /**
     * Created in initData and passed by reference to LabelSecondBinder, so anything that binder
     * puts in it shows up in showChooseNum and onClick.
     */
    private lateinit var selectedSet: MutableList<LabelSecond>

    /**
     * Holds LabelFirst headers and LabelSecond entries in display order. The span lookup indexes
     * it by adapter position, so it must stay in step with adapter.items.
     */
    var items: MutableList<Any> = ArrayList()
    var adapter = MultiTypeAdapter()
    /**
     * Keeps the raw category tree from loadData so onClick can build default lists when nothing is
     * selected.
     */
    var tags = ArrayList<ChildNode>()

    override fun getLayoutResId(): Int {
        return R.layout.activity_choose_label
    }

    @SuppressLint("StringFormatMatches")
    override fun initData() {
        mStatusBarHelper.setBarStyle(android.R.color.white)
        val manager = GridLayoutManager(this, 3)
        // A header takes all 3 spans, so each category starts its own row. A header with 4
        // sub-labels fills one header row, a row of 3 and a row of 1.
        manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (items[position] is LabelFirst) {
                    3
                } else {
                    1
                }
            }
        }
        // Must be assigned before the binder is registered below, because the binder receives this
        // instance and reading an unassigned lateinit property throws.
        selectedSet = ArrayList()
        recyclerView.layoutManager = manager
        adapter.register(LabelFirst::class.java, LabelFirstBinder())
        adapter.register(
                LabelSecond::class.java,
                LabelSecondBinder(this, selectedSet)
        )
        // Returns before any data arrives. The callback fills the list later and sets
        // adapter.items itself.
        loadData()
        recyclerView.adapter = adapter
        val space = resources.getDimensionPixelSize(R.dimen.label_choose_space)
        recyclerView.addItemDecoration(SpaceItemDecoration(space))
        tvChoose.text = resources.getString(R.string.label_show_num)

    }

    /**
     * Rebuilds the counter text from selectedSet and recolours the next button. With 12 selected,
     * the span covers characters 0 to 2. With 3 selected, it covers only character 0.
     */
    fun showChooseNum(){
        val n = selectedSet.size
        val begin = resources.getString(R.string.label_show_num)
        // Drops the first character of the resource string, and the count takes its place.
        val end = begin.substring(1)
        val str = SpannableString(n.toString() + end)
        val span = ForegroundColorSpan(resources.getColor(R.color.main_color))
        if (selectedSet.size >= 10){
            str.setSpan(span, 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }else{
            str.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        tvChoose.text = str
        // The button looks active only while at least one sub-label is selected.
        if (n > 0){
            btnNext.setBackgroundResource(R.drawable.common_btn_half_circle_main)
            btnNext.setTextColor(resources.getColor(R.color.white))
        }else{
            btnNext.setBackgroundResource(R.drawable.common_btn_half_circle_gray)
            btnNext.setTextColor(resources.getColor(R.color.colorGray))

        }
    }

    private fun loadData() {
        // Each category adds a header followed by its child nodes. A null childNodes list adds a
        // header with no entries.
        LabelRepo().category("", HashMap(), object : ResultListCallback<ChildNode>(ChildNode::class.java) {
            override fun onSuccess(data: ArrayList<ChildNode>) {
                // Appends without clearing, so a second call to loadData would duplicate tags and
                // items.
                tags.addAll(data)
                data.forEach {
                    items.add(LabelFirst(it.content))
                    it.childNodes.orEmpty().forEach { item ->
                        items.add(LabelSecond(item))
                    }
                }
                adapter.items = items
                adapter.notifyDataSetChanged()
            }
        })
    }

    override fun initView(savedInstanceState: Bundle?) {
        recyclerView = findViewById(R.id.recyclerView)
        tvChoose = findViewById(R.id.tv_choose)
        tvJump = findViewById(R.id.tv_jump)
        btnNext = findViewById(R.id.btn_next)

        btnNext.setBackgroundResource(R.drawable.common_btn_half_circle_gray)
        btnNext.setTextColor(resources.getColor(R.color.colorGray))
    }

    override fun initListener() {
        super.initListener()
        btnNext.setOnClickListener(this)
        tvJump.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        val uid = UserManager.getInstance().user.id
        when (v?.id) {
            R.id.btn_next -> {
                val list = ArrayList<MyCategoryBean>()
                val map = HashMap<String, Any>()
                map["userId"] = uid.toString()
                // The loop index becomes the first bean argument, so the beans keep the order in
                // which the labels were selected.
                for (i in selectedSet.indices) {
                    val typeId = selectedSet[i].childNodesBean.parentId
                    val typeName = selectedSet[i].childNodesBean.parentName
                    val subId = selectedSet[i].childNodesBean.id
                    val subName = selectedSet[i].childNodesBean.content

                    list.add(MyCategoryBean(i, typeId, typeName, subId, subName, uid))
                }
                map["myChannels"] = list
                // Only a non-empty selection is sent to the server. Navigation and finish happen
                // only in the success callback, so a failed request leaves the activity open.
                if(list.size!=0){
                    LabelRepo().modifyMyTags("", map, object : ResultCallback<ChildNode>(ChildNode::class.java) {
                        override fun onSuccess(data: ChildNode) {
                            EventBus.getDefault().post(MessageEvent(EventConstant.UPDATE_HOME_LABEL, if (list.size > 0) Gson().toJson(list) else ""))
                            StartActivityUtils.gotoMain(this@ChooseLabelActivity,1, Gson().toJson(list))
                            finish()
                        }
                    })

                }else{
                    // nothing chosen: fall back to at most the first 9 tags
                    val list = ArrayList<MyCategoryBean>()
                    var i = 0
                    // The outer label lets the break leave both loops once 9 beans exist. With
                    // categories of 5 and 6 children, this takes all 5 from the first and 4 from
                    // the second. This branch posts the event but stays on this screen.
                    outer@ for (j in tags.indices){
                        for (k in tags[j].childNodes.orEmpty().indices){
                            val typeId = tags[j].childNodes[k].parentId
                            val typeName = tags[j].childNodes[k].parentName
                            val subId = tags[j].childNodes[k].id
                            val subName = tags[j].childNodes[k].content

                            list.add(MyCategoryBean(i++, typeId, typeName, subId, subName, uid))
                            if (i == 9){
                                break@outer
                            }
                        }
                    }
                    EventBus.getDefault().post(MessageEvent(EventConstant.UPDATE_HOME_LABEL, if (list.size > 0) Gson().toJson(list) else ""))
                }

            }
            // Skipping uses every sub-label of every category with no limit and makes no server
            // call. It then posts, navigates and finishes at once.
            R.id.tv_jump -> {
                val list = ArrayList<MyCategoryBean>()
                var i = 0
                for (j in tags.indices){
                    for (k in tags[j].childNodes.orEmpty().indices){
                            val typeId = tags[j].childNodes[k].parentId
                            val typeName = tags[j].childNodes[k].parentName
                            val subId = tags[j].childNodes[k].id
                            val subName = tags[j].childNodes[k].content

                            list.add(MyCategoryBean(i++, typeId, typeName, subId, subName, uid))
                    }
                }
                // The payload is an empty string when no category had children, for example when
                // loading returned nothing.
                EventBus.getDefault().post(MessageEvent(EventConstant.UPDATE_HOME_LABEL, if (list.size > 0) Gson().toJson(list) else ""))
                StartActivityUtils.gotoMain(this, 1,Gson().toJson(list))
                finish()
            }
        }
    }
}
