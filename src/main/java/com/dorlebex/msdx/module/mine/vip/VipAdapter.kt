/*
 * Binds each price entry to a row showing its name, struck-through original price, current price,
 * savings, and a background that shows whether it is selected. VipActivity toggles isSelect and
 * then refreshes the list, and this adapter redraws each row from that flag.
 */
package com.dorlebex.msdx.module.mine.vip

import android.app.Activity
import android.graphics.Paint
import android.widget.LinearLayout
import android.widget.TextView
import com.dorlebex.msdx.R
import com.dorlebex.msdx.base.adapter.BaseRecycleAdapter
import com.dorlebex.msdx.base.adapter.RecycleViewHolder

class VipAdapter(activity: Activity?, layoutId: Int) : BaseRecycleAdapter<CategoryPrices>(activity, layoutId) {
    override fun convert(position: Int, holder: RecycleViewHolder, item: CategoryPrices) {

        val tvName = holder.getView<TextView>(R.id.tv_name)
        val tvOriginalPrice = holder.getView<TextView>(R.id.tv_original_price)
        val tvCurrentPrice = holder.getView<TextView>(R.id.tv_current_price)
        val tvSave = holder.getView<TextView>(R.id.tv_save)

        tvName.text = item.content
        // Prices arrive in hundredths: e.g. 19900 and 9900 show as 199.0 and 99.0, with savings of
        // 100.0.
        val originalPrice: Float = item.originalPrice / 100f
        val currentPrice: Float = item.currentPrice / 100f
        tvOriginalPrice.text = originalPrice.toString() + "/年"
        // This assignment replaces the other paint flags, leaving only strike-through.
        tvOriginalPrice.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
        tvCurrentPrice.text = currentPrice.toString() + "/年"
        tvSave.text = String.format(activity.resources.getString(R.string.vip_save),
                originalPrice - currentPrice)
        val llRoot = holder.getView<LinearLayout>(R.id.ll_root)
        // Both branches set a background, so a recycled row never keeps the previous item's
        // highlight.
        if (item.isSelect){
            llRoot.setBackgroundResource(R.drawable.shape_vip_bg_selected)
        }else{
            llRoot.setBackgroundResource(R.drawable.shape_vip_bg_default)
        }
    }
}
