/*
 * Binds each CourseCatalogs row of a playlist: it colours the selected item, shows its watched
 * percent and shows whether it is downloaded or still downloading. The three update methods each
 * replace one piece of shared state (selectId, downloadIdList, downloadInfo) and redraw every row,
 * and convert reads that state per row. Taps on the download icon go to downloadListener with the
 * row position.
 */
package com.dorlebex.msdx.module.multimedia.fragment.label.adapter

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dorlebex.msdx.R
import com.dorlebex.msdx.base.adapter.BaseRecycleAdapter
import com.dorlebex.msdx.base.adapter.RecycleViewHolder
import com.dorlebex.msdx.entity.CourseCatalogs
import com.dorlebex.msdx.module.multimedia.download.DownLoadInfo
import com.dorlebex.msdx.utils.Calculation

class PlayListAdapter(activity: Activity, layoutId: Int) :
        BaseRecycleAdapter<CourseCatalogs>(activity, layoutId) {

    /**
     * Compared with item.id rather than with a position; it starts at 0, so a row whose id is 0 is
     * highlighted until update is called.
     */
    var selectId = 0
    /**
     * Ids of finished downloads; a row counts as downloaded when its id appears here, so
     * duplicates are harmless.
     */
    var downloadIdList: List<Int> = ArrayList()
    /**
     * Tracks one in-progress download; only the row whose id equals its courseId shows a percent.
     */
    var downloadInfo: DownLoadInfo? = null

    interface onDownloadListener {
        fun onSelect(position: Int)
    }

    var downloadListener: onDownloadListener? = null


    fun update(selectId: Int) {
        this.selectId = selectId
        notifyDataSetChanged()
    }

    fun updateDownloadIds(ids: List<Int>) {
        downloadIdList = ids
        notifyDataSetChanged()
    }

    fun downloadInfo(info: DownLoadInfo) {
        this.downloadInfo = info
        notifyDataSetChanged()
    }

    fun setOnDownLoadListener(listener: onDownloadListener?) {
        downloadListener = listener
    }

    override fun convert(position: Int, holder: RecycleViewHolder, item: CourseCatalogs) {
        val title = holder.getView<TextView>(R.id.tv_title)
        val duration = holder.getView<TextView>(R.id.tv_play_duration_value)
        val downloadButton = holder.getView<ImageView>(R.id.iv_download)
        val tvDownload = holder.getView<TextView>(R.id.tv_download)

        // The selected row gets the accent colour and every other row gets dark grey, so both
        // branches must set a colour.
        if (item.id == selectId) {
            title.setTextColor(Color.parseColor("#00d9cd"))
        } else {
            title.setTextColor(Color.parseColor("#333333"))
        }
        title.text = item.name
        duration.text = item.progress.toString() + "%"
        // Hidden when progress is 0 or less, so unplayed items show no percent.
        if (item.progress > 0) {
            duration.visibility = View.VISIBLE
        } else {
            duration.visibility = View.GONE
        }

        // The position is captured when the row is bound; with no listener set, taps do nothing.
        downloadButton.setOnClickListener {
            downloadListener?.onSelect(position)
        }

        // A finished download hides the icon and shows the downloaded label instead.
        val isCompleted = downloadIdList.indexOf(item.id) >= 0
        downloadButton.visibility = if (isCompleted) View.INVISIBLE else View.VISIBLE
        tvDownload.visibility = if (isCompleted) View.VISIBLE else View.GONE
        tvDownload.text = "已下载"

        // While this course is downloading, show its progress in place of the download button
        downloadInfo?.let {
            if (it.courseId == item.id) {
                // A percent replaces the icon only while the byte counts differ and the id is not
                // already in downloadIdList. The ratio of currentBytes to totalBytes is scaled by
                // 100f.
                if (downloadInfo?.currentBytes != downloadInfo?.totalBytes && !isCompleted) {
                    val progress = Calculation.multiplyToInt(Calculation.divToFloat(
                            downloadInfo!!.currentBytes.toFloat(),
                            downloadInfo!!.totalBytes.toFloat()
                    ), 100f)
                    downloadButton.visibility = View.INVISIBLE
                    tvDownload.visibility = View.VISIBLE
                    tvDownload.text = "${progress}%"
                }
            }
        }

    }

}
