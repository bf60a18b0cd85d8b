/*
 * Shows membership price plans by category and lets the user start payment for the chosen plan.
 * initView finds the views and wires the deal button, and initData reads the requested type and
 * course ids from the intent, sets up both lists and calls loadData. initData uses the lists found
 * in initView, so initView has to run first. loadData fetches the categories, adds an "all" entry,
 * picks the matching menu position and calls getData, which loads that category's prices and
 * subscriptions. selectId and amount are set by price loading and row clicks, and the pay dialog
 * reads them.
 */
package com.dorlebex.msdx.module.mine.vip

import android.graphics.Paint
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorlebex.msdx.R
import com.dorlebex.msdx.base.baseui.baseactivity.AppBaseActivity
import com.dorlebex.msdx.entity.ChildNode
import com.dorlebex.msdx.entity.UserBean
import com.dorlebex.msdx.helper.network.callback.datacallback.ResultCallback
import com.dorlebex.msdx.helper.network.callback.datacallback.ResultListCallback
import com.dorlebex.msdx.manager.GlideManager
import com.dorlebex.msdx.manager.UserManager
import com.dorlebex.msdx.module.label.LabelRepo
import com.dorlebex.msdx.module.mine.MineRepo
import com.dorlebex.msdx.utils.StartActivityUtils
import com.dorlebex.msdx.widget.CommonTitleBar

class VipActivity : AppBaseActivity() {

    /**
     * Holds the same list object the menu shows, including the added "all" node at index 0; it is
     * null until loadData succeeds, and getData returns early while it is null.
     */
    private var titleListData: ArrayList<ChildNode>? = null
    private lateinit var rvMenu: RecyclerView
    private lateinit var menuAdapter: VipMenuAdapter

    private lateinit var rvInfo: RecyclerView
    private lateinit var infoAdapter: VipAdapter
    private lateinit var vipCard: ConstraintLayout

    /**
     * Course tag id of the chosen price; 0 means nothing is chosen, and the deal button then does
     * nothing.
     */
    var selectId: Int? = 0
    /**
     * Current price of the chosen entry, in the server's units (the adapter divides it by 100 only
     * for display), passed to the pay screen together with selectId.
     */
    var amount: Float? = 0f;

    companion object {
        const val TYPE_ID = "type_id"
        const val COURSE_ID = "course_id"
    }

    /**
     * Marks an intent extra that was not passed; the added "all" node also gets id -1, so without
     * a type id the menu starts on "all" at position 0.
     */
    val INVALID_ID = -1
    var defaultTypeId = INVALID_ID
    var defaultCourseId = INVALID_ID
    override fun initData() {
        // The type id picks the starting menu position in loadData, and the course id picks the
        // preselected price in getData.
        defaultTypeId = intent.getIntExtra(TYPE_ID, INVALID_ID)
        defaultCourseId = intent.getIntExtra(COURSE_ID, INVALID_ID)
        Log.d("传入的数据是：：：：：：：：：：", "defaultTypeId:${defaultTypeId} ; defaultCourseId:${defaultCourseId}")

        mStatusBarHelper.setBarStyle(R.color.white)
        infoAdapter = VipAdapter(this, R.layout.item_vip)
        menuAdapter = VipMenuAdapter(this, R.layout.item_category)
        rvInfo.layoutManager = GridLayoutManager(this, 2)
        rvMenu.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        // Marks only the tapped row as selected and copies its price and tag id; e.g. tapping
        // index 1 of three rows clears rows 0 and 2.
        infoAdapter.setOnItemClickListener { view, i ->
            var index = 0
            infoAdapter.list.forEach {
                it.isSelect = (i == index)
                if (i == index) {
                    amount = it.currentPrice;
                    selectId = it.courseTagId
                }
                index++
            }
            infoAdapter.notifyDataSetChanged()
        }
        rvInfo.adapter = infoAdapter
        // Highlights the tapped category and reloads the prices for that position.
        menuAdapter.setOnItemClickListener { view, i ->
            menuAdapter.updatePosition(i)
            getData(i)
        }
        rvMenu.adapter = menuAdapter

        loadData()
    }

    override fun initView(savedInstanceState: Bundle?) {
        rvMenu = findViewById(R.id.rv_menu)
        rvInfo = findViewById(R.id.rv_info)
        vipCard = findViewById(R.id.cl_vip_card)
        findViewById<TextView>(R.id.tv_vip_deal).setOnClickListener { v: View ->
            if (selectId == 0) {
                return@setOnClickListener
            }
            // Declared before the builder so that both click listeners can dismiss the dialog
            // created below.
            var dialog: AlertDialog? =null
            val builder = AlertDialog.Builder(this)
            val rootView: View = View.inflate(this, R.layout.dialog_pay_tip, null)
            val btnOk = rootView.findViewById<Button>(R.id.bt_ok)
            val ivClose = rootView.findViewById<ImageView>(R.id.iv_close)
            btnOk.setOnClickListener {
                dialog?.dismiss()
                StartActivityUtils.gotoPayActivity(this, selectId!!, amount!!)
            }
            ivClose.setOnClickListener {
                dialog?.dismiss()
            }
            builder.setView(rootView)
            dialog = builder.create()
            dialog.show()


        }
        val tvMore = findViewById<TextView>(R.id.tv_more)
        // Assigning flags replaces any existing paint flags, leaving only underline.
        tvMore.paint.flags = Paint.UNDERLINE_TEXT_FLAG
        tvMore.setOnClickListener {
            StartActivityUtils.gotoVipList(this)
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_vip
    }

    override fun addCommonTitlebar(rootView: RelativeLayout): View {
        val titleBar = CommonTitleBar(this, rootView)
        titleBar.initTitleBar(this, resources.getString(R.string.vip_title), null, null)
        return titleBar
    }

    fun getData(position: Int) {
        //传入分类数据每次点击
        if (titleListData == null) return
        val data: HashMap<String, Any> = HashMap()
        // Position 0 is the added "all" node, so an empty tagId is sent instead of its id -1.
        if (position == 0) {
            data["tagId"] = ""
        } else {
            // Menu positions line up with titleListData because the menu shows that same list.
            data["tagId"] = titleListData!![position].id.toString()
        }
        MineRepo().vipInfo(TAG,data,object :ResultCallback<VipInfo>(VipInfo::class.java){
            override fun onSuccess(data: VipInfo) {
                data.apply {
                    val categoryPricesList = data.categoryPrices
                    // With no prices the list empties and nothing stays selected for the pay button.
                    if (categoryPricesList == null || categoryPricesList.size == 0) {
                        selectId = 0
                    } else {
                        // the last entry matching the requested course wins, otherwise the first one
                        var b = categoryPricesList.lastOrNull {
                            it.courseTagId == defaultCourseId
                        } ?: categoryPricesList[0]
                        // E.g. tag ids 3, 7, 7 with defaultCourseId 7 select the third entry; with
                        // no 7 the first entry is selected.
                        b.isSelect = true;
                        selectId = b.courseTagId;
                        amount = b.currentPrice
                    }
                    // Old rows are removed first, so switching category replaces the prices rather
                    // than appending them.
                    infoAdapter.clear()
                    infoAdapter.addList(categoryPricesList)

                    val mySubscriptions = data.mySubscriptions
                    if (mySubscriptions == null || mySubscriptions.size == 0) {
                        vipCard.visibility = View.GONE
                    } else {
                        val userList: List<MySubscriptions> = mySubscriptions
                        // Stores the full subscription list on the shared UserManager instance.
                        UserManager.getInstance().vipList = userList
                        vipCard.visibility = View.VISIBLE
                        // Only the first subscription is shown on the card, together with the
                        // current user's nickname and portrait.
                        val mySubscription = mySubscriptions[0]
                        val data1: UserBean = UserManager.getInstance().user
                        val ivHead = findViewById<ImageView>(R.id.iv_user_portrait)
                        findViewById<TextView>(R.id.tv_name).text = data1.nickname
                        // The vip_date format receives the subscription content and then its
                        // expiry date.
                        findViewById<TextView>(R.id.tv_text).text = String.format(getString(R.string.vip_date), mySubscription.content, mySubscription.expredDate)
                        GlideManager.loadCircleImage(
                            this@VipActivity,
                            data1.headUrl, R.drawable.img_touxiang2, R.drawable.img_touxiang2, ivHead
                        )
                    }
                }
            }

        })
    }

    private fun loadData() {
        LabelRepo().category(
            TAG,
            HashMap(),
            object : ResultListCallback<ChildNode>(ChildNode::class.java) {
                override fun onSuccess(data: ArrayList<ChildNode>) {
                    //后台没有返回全部，前端自己处理一下
                    var selectPosition = 0;
                    titleListData = data
                    // The backend list has no "all" entry, so one is cloned from the first node
                    // and put at the front. An empty list leaves the menu and the prices empty.
                    val vipNode = data.firstOrNull()?.copy() ?: return
                    vipNode.content = "全部"
                    vipNode.id = -1
                    // data and titleListData are the same list, so this insert shifts every server
                    // node up one position.
                    data.add(0, vipNode)
                    data.forEachIndexed { index, childNode ->
                        if (childNode.id == defaultTypeId) {
                            selectPosition = index
                        }
                    }
                    menuAdapter.addList(titleListData)
                    menuAdapter.updatePosition(selectPosition)
                    // Loads the prices for the starting position without waiting for a click.
                    getData(selectPosition)
                }
            })


    }
}
