/*
 * Lets the user pick and order labels: a three-column grid lists category headers with their child
 * labels, a second draggable grid shows the chosen tags, and a counter plus a save button sit
 * beside them. Two lists must stay in step: myTags holds the chosen tags in display and save
 * order, and selectedSet holds the ticked grid labels sorted the same way. Loading fetches the
 * saved tags first and only then the category tree, so saved tags can be ticked in the grid.
 * Saving sends the selected tags in myTags order, broadcasts them on EventBus and closes the
 * screen.
 */
package com.dorlebex.msdx.module.label

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ToastUtils
import com.drakeet.multitype.MultiTypeAdapter
import com.google.gson.Gson
import com.dorlebex.msdx.R
import com.dorlebex.msdx.base.baseui.baseactivity.AppBaseActivity
import com.dorlebex.msdx.callback.CallbackItemTouch
import com.dorlebex.msdx.callback.MyItemTouchHelperCallback
import com.dorlebex.msdx.entity.ChildNode
import com.dorlebex.msdx.entity.MyCategoryBean
import com.dorlebex.msdx.constant.EventConstant
import com.dorlebex.msdx.event.MessageEvent
import com.dorlebex.msdx.helper.network.callback.datacallback.ResultCallback
import com.dorlebex.msdx.helper.network.callback.datacallback.ResultListCallback
import com.dorlebex.msdx.manager.UserManager
import com.dorlebex.msdx.utils.SpaceItemDecoration

import org.greenrobot.eventbus.EventBus

class EditLabelActivity : AppBaseActivity() {

    /**
     * Flat list of LabelFirst headers, each followed by its LabelSecond children; its indices are
     * adapter positions, which the span lookup relies on.
     */
    var items = mutableListOf<Any>()
    private lateinit var recyclerView: RecyclerView
    private lateinit var tvChoose: TextView
    /**
     * Ticked LabelSecond objects, kept in myTags order; the same instance is handed to the
     * second-level binder.
     */
    private lateinit var selectedSet: MutableList<LabelSecond>
    var adapter = MultiTypeAdapter()
    private lateinit var recyclerViewAlreadyChoose: RecyclerView
    private lateinit var editLabelMyLabelAdapter: EditLabelMyLabelAdapter
    private lateinit var btnNext: Button
    private lateinit var ivClose: ImageView
    /**
     * Stays -1 until initData reads the current user's id.
     */
    var userIdValue = -1
    var tags = arrayListOf<ChildNode>()
    /**
     * Chosen tags in display and save order; the chip adapter and the second-level binder share
     * this instance, so every change here needs a notify on the chip adapter.
     */
    var myTags = arrayListOf<MyCategoryBean>()

    /**
     * Uses the views found in initView, so it relies on initView having run first.
     */
    override fun initData() {
        val gridLayoutManager = GridLayoutManager(this, 3)
        //设置布局，如果当前条目是标题，则占3个位置，如果不是则占一个位置
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // A header fills the whole row of 3 spans, and each label takes one cell, so the
                // labels wrap three per row under their header.
                return if (items[position] is LabelFirst) {
                    3
                } else {
                    1
                }
            }
        }

        userIdValue = UserManager.getInstance().user.id

        recyclerView.layoutManager = gridLayoutManager
        selectedSet = arrayListOf()
        //设置回调
        val mCallback = object : CallbackItemTouch {
            // selectedSet follows myTags' order; it may lack saved tags the grid doesn't have, so
            // it is not moved by the same indices.
            override fun itemTouchOnMove(oldPosition: Int, newPosition: Int) {
                //移动数据位置
                myTags.add(newPosition, myTags.removeAt(oldPosition))
                //刷新位置移动
                editLabelMyLabelAdapter.notifyItemMoved(oldPosition, newPosition)
                //同步移动已选数据的位置
                selectedSet.sortBy { label -> myTags.indexOfFirst { it.tagId == label.childNodesBean.id } }
            }
        }
        //创建ItemTouchHelper
        val mItemTouchHelper = ItemTouchHelper(MyItemTouchHelperCallback(mCallback))
        //关联recyclerView
        mItemTouchHelper.attachToRecyclerView(recyclerViewAlreadyChoose)
        //创建并设置Adapter
        recyclerViewAlreadyChoose.layoutManager = GridLayoutManager(this, 3)
        // The chip adapter gets myTags itself, so the drag callback and showChooseNum mutate what
        // it displays.
        editLabelMyLabelAdapter = EditLabelMyLabelAdapter(this, myTags)
        recyclerViewAlreadyChoose.adapter = editLabelMyLabelAdapter
        // A chip's remove icon unticks its label in the grid as well.
        editLabelMyLabelAdapter.setOnItemClickListener(object : EditLabelMyLabelAdapter.OnItemSelectedListener {
            override fun onItemSelected(view: View, position: Int) {
                // Chips whose tag has no ticked grid label are ignored, so such a saved tag cannot
                // be removed here.
                val label = selectedSet.find { it.childNodesBean.id == myTags[position].tagId } ?: return
                label.isSelected = false
                selectedSet.remove(label)
                adapter.notifyDataSetChanged()
                showChooseNum(label.childNodesBean, false)
            }
        })
        adapter.register(LabelFirst::class.java, EditLabelFirstBinder())
        // The binder gets the same selectedSet and myTags instances, so ticks it records are seen
        // by the chip grid and the save step.
        adapter.register(LabelSecond::class.java, EditLabelSecondBinder(this, selectedSet, myTags))
        loadData()
        recyclerView.adapter = adapter
        val spacing = resources.getDimensionPixelSize(R.dimen.label_choose_space)
        recyclerView.addItemDecoration(SpaceItemDecoration(spacing))
        // Until loading finishes, the counter shows the template text itself.
        tvChoose.text = resources.getString(R.string.label_show_num)
    }


    /**
     * Keeps the chip list and the counter in step with a tick or untick. A null bean only
     * refreshes the counter. On add, the new tag's first field is myTags.size, which is the index
     * it is appended at, so with 3 chips it gets 3. On remove, only the first chip with a matching
     * tagId is dropped, and the loop stops straight after the removal.
     */
    fun showChooseNum(childNodesBean: ChildNode?, isAdd: Boolean) {
        if (childNodesBean != null) {
            if (!isAdd) {
                for (temp in myTags) {
                    if (temp.tagId == childNodesBean.id) {
                        myTags.remove(temp)
                        editLabelMyLabelAdapter.notifyDataSetChanged()
                        break
                    }
                }
            } else {
                myTags.add(
                    MyCategoryBean(
                        myTags.size,
                        childNodesBean.parentId,
                        childNodesBean.parentName,
                        childNodesBean.id,
                        childNodesBean.content,
                        userIdValue
                    )
                )
                editLabelMyLabelAdapter.notifyDataSetChanged()
            }
        }


        // The counter shows selectedSet.size.
        val num = selectedSet.size
        //设置数字选中状态
        val str = resources.getString(R.string.label_show_num).substring(1)
        // The count is put in front of the template with its first character removed.
        val stringSpan = SpannableString("$num$str")
        val colorSpan = ForegroundColorSpan(resources.getColor(R.color.main_color))
        // The colour covers only the digits: a count of 7 colours character 0, and a count of 12
        // colours characters 0 and 1.
        if (selectedSet.size >= 10) {
            stringSpan.setSpan(colorSpan, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        } else {
            stringSpan.setSpan(colorSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        tvChoose.text = stringSpan
    }


    /**
     * The two requests are chained: categories are fetched only after the saved tags arrive, so
     * myTags is full before grid labels are ticked. If the first request fails, the grid stays
     * empty.
     */
    private fun loadData() {
        val map = HashMap<String, Any>()
        map["userId"] = UserManager.getInstance().user.id.toString()

        LabelRepo().getMyTags("", map, object : ResultListCallback<MyCategoryBean>(
            MyCategoryBean::class.java
        ) {
            override fun onSuccess(data: ArrayList<MyCategoryBean>) {
                myTags.addAll(data)
                editLabelMyLabelAdapter.notifyDataSetChanged()
                LabelRepo().category("", HashMap(), object :
                    ResultListCallback<ChildNode>(ChildNode::class.java) {
                    override fun onSuccess(data: ArrayList<ChildNode>) {
                        tags.addAll(data)
                        for (item in data) {
                            items.add(LabelFirst(item.content))
                            // A category with no children adds only its header row.
                            for (child in item.childNodes.orEmpty()) {
                                items.add(LabelSecond(child))
                            }
                        }
                        // The user's tags start selected, in their saved order, whether or not
                        // their rows are ever bound.
                        for (bean in myTags) items.filterIsInstance<LabelSecond>()
                            .find { it.childNodesBean.id == bean.tagId }?.let { it.isSelected = true; selectedSet.add(it) }
                        // The items are handed to the adapter only after the whole list and the
                        // ticks are built.
                        adapter.items = items
                        adapter.notifyDataSetChanged()
                        // Null only refreshes the counter to the number of saved tags that were
                        // found in the grid.
                        showChooseNum(null, false)
                    }
                })
            }
        })
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_edit_label
    }

    override fun initView(savedInstanceState: Bundle?) {
        recyclerView = findViewById(R.id.recyclerView)
        tvChoose = findViewById(R.id.tv_choose)
        recyclerViewAlreadyChoose = findViewById(R.id.recyclerView_already_choose)
        btnNext = findViewById(R.id.btn_next)
        ivClose = findViewById(R.id.iv_close)
    }

    override fun initListener() {
        super.initListener()
        btnNext.setOnClickListener(this)
        ivClose.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.iv_close -> {
                finish()
            }
            R.id.btn_next -> {
                // With nothing selected, a toast is shown and no request is sent.
                if (selectedSet.size == 0) {
                    ToastUtils.showShort("还没用选择频道！")
                } else {
                    val myChannels = arrayListOf<MyCategoryBean>()
                    val map = HashMap<String, Any>()
                    map["userId"] = userIdValue.toString()
                    // Output follows myTags order and keeps only tags that are also ticked. Each
                    // index is the tag's position in myTags, so gaps can remain: with myTags [A,
                    // B, C] and A and C ticked, the result is (0, A) and (2, C).
                    for (i in 0 until myTags.size) {
                        for (j in 0 until selectedSet.size) {
                            if (myTags[i].tagId == selectedSet[j].childNodesBean.id) {
                                myChannels.add(
                                    MyCategoryBean(
                                        i,
                                        selectedSet[j].childNodesBean.parentId,
                                        selectedSet[j].childNodesBean.parentName,
                                        selectedSet[j].childNodesBean.id,
                                        selectedSet[j].childNodesBean.content,
                                        userIdValue
                                    )
                                )
                            }
                        }
                    }
                    map["myChannels"] = myChannels

                    LabelRepo().modifyMyTags(
                        "",
                        map,
                        object : ResultCallback<ChildNode>(ChildNode::class.java) {
                            override fun onSuccess(data: ChildNode) {
                                ToastUtils.showShort(resources.getString(R.string.common_save))
                                // The payload is the JSON of the saved list, or an empty string
                                // when no tag matched.
                                EventBus.getDefault().post(MessageEvent(EventConstant.UPDATE_HOME_LABEL, if (myChannels.size > 0) Gson().toJson(myChannels) else ""))
                                finish()
                            }
                        })


                }
            }
        }
    }
}
