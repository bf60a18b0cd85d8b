/*
 * Lists course attachments with a type icon and a download button; a tap either shares a local
 * copy or downloads the file and then shares it. The tap first asks
 * MultimediaDetailsRepo.permissions about the attachment's courseCatalogId. On true it looks for a
 * file with the attachment's name in the per-user external folder under msdx/ plus the user's
 * telephone and shares it, or else downloads it there with PRDownloader and shares it on
 * completion. On false it shows a GuideVipDialog built from the first two CourseTag ids. The
 * attachment name is also the file name on disk, which links the lookup, download and share steps.
 */
package com.dorlebex.msdx.module.multimedia.fragment.label.adapter

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.downloader.OnDownloadListener
import com.downloader.PRDownloader
import com.downloader.PRDownloaderConfig
import com.dorlebex.msdx.R
import com.dorlebex.msdx.entity.CourseCatalogAttachmentDTOS
import com.dorlebex.msdx.entity.CourseTag
import com.dorlebex.msdx.helper.network.callback.datacallback.ResultCallback
import com.dorlebex.msdx.manager.UserManager
import com.dorlebex.msdx.module.homepage.GuideVipDialog
import com.dorlebex.msdx.module.multimedia.MultimediaDetailsRepo
import com.dorlebex.msdx.utils.ShareFile

import java.io.File

/**
 * When permission is denied, list must hold at least two CourseTag entries with non-null ids, or
 * building the dialog throws.
 */
class CourseAttachmentAdapter (
    val aty: Activity,
    val mCourseAttachments: List<CourseCatalogAttachmentDTOS>,
    val list: List<CourseTag>
) :
    RecyclerView.Adapter<CourseAttachmentAdapter.Holder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = View.inflate(parent.context, R.layout.item_annex_video_multimedia, null)
        // With the database enabled, PRDownloader keeps download progress so an interrupted
        // transfer can resume; initializing here means it has run before any bound row's click
        // starts a download.
        val config = PRDownloaderConfig.newBuilder()
            .setDatabaseEnabled(true) //设置是否开启断点下载。
            .build()
        PRDownloader.initialize(aty, config)
        return Holder(view)
    }

    /**
     * Created on the first denied tap and kept for the adapter's lifetime, so later denials show
     * the same dialog.
     */
    var guideVipDialog: GuideVipDialog? = null

    override fun onBindViewHolder(holder: Holder, position: Int) {

        holder.mTv_title.text = mCourseAttachments[position].name
        var fileType = mCourseAttachments[position].fileType


        // Matching is exact on the fileType string: "zip" reuses the rar icon, docx, pptx and xlsx
        // reuse the doc, ppt and xls icons, and an unmatched type leaves whatever icon the
        // recycled view showed last.
        when (fileType) {
            "doc" -> {
                holder.iv_type.setImageDrawable(aty.resources.getDrawable(R.drawable.doc))

            }
            "jpg" -> {
                holder.iv_type.setImageDrawable(aty.resources.getDrawable(R.drawable.wenjiangeshi_jpg))

            }
            "mp3" -> {

                holder.iv_type.setImageDrawable(aty.resources.getDrawable(R.drawable.mp3))
            }
            "mp4" -> {
                holder.iv_type.setImageDrawable(aty.resources.getDrawable(R.drawable.mp4))

            }
            "pdf" -> {
                holder.iv_type.setImageDrawable(aty.resources.getDrawable(R.drawable.pdf))
            }
            "png" -> {
                holder.iv_type.setImageDrawable(aty.resources.getDrawable(R.drawable.wenjiangeshi_png))

            }
            "ppt" -> {
                holder.iv_type.setImageDrawable(aty.resources.getDrawable(R.drawable.wenjiangeshi_ppt))

            }
            "rar" -> {
                holder.iv_type.setImageDrawable(aty.resources.getDrawable(R.drawable.rar))

            }
            "txt" -> {
                holder.iv_type.setImageDrawable(aty.resources.getDrawable(R.drawable.txt))

            }
            "xls" -> {
                holder.iv_type.setImageDrawable(aty.resources.getDrawable(R.drawable.xls))
            }
            "zip" -> {
                holder.iv_type.setImageDrawable(aty.resources.getDrawable(R.drawable.rar))

            }
            "docx" -> {
                holder.iv_type.setImageDrawable(aty.resources.getDrawable(R.drawable.doc))

            }
            "pptx" -> {
                holder.iv_type.setImageDrawable(aty.resources.getDrawable(R.drawable.wenjiangeshi_ppt))

            }
            "xlsx" -> {
                holder.iv_type.setImageDrawable(aty.resources.getDrawable(R.drawable.xls))

            }
            else -> {

            }
        }

        holder.iv_download.setOnClickListener {

            var param = HashMap<String, Any?>().apply {
                // The permission check is keyed by the attachment's courseCatalogId.
                put("id", mCourseAttachments[position].courseCatalogId)
            }
            MultimediaDetailsRepo().permissions("", param,
                object : ResultCallback<Boolean>(Boolean::class.java) {
                    override fun onSuccess(data: Boolean) {

                        if (data) {
                            var path =
                                aty.getExternalFilesDir("msdx/${UserManager.getInstance().user.telephone}")
                            if (path != null) {
                                // Entries are matched by plain file name against the attachment
                                // name, so an earlier download such as "notes.pdf" is shared with
                                // no new transfer; subdirectories are skipped.
                                var files = path.listFiles()!!
                                for (i in 0 until files.size) {
                                    //是文件
                                    if (files.get(i).isFile()) {
                                        var fileName = files.get(i).toString()
                                        var name = files.get(i).name
                                        if (mCourseAttachments[position].name == name) {
                                            ShareFile.shareWechatFriend(aty, File(fileName))
                                            // Returns from onSuccess, so no download starts for a
                                            // file already on disk.
                                            return
                                        }
                                    }
                                }

                            }
                            // Saves into the same per-user folder under the attachment name, so
                            // the scan above finds the file on the next tap.
                            val downloadRequest =
                                PRDownloader.download(
                                    mCourseAttachments[position].fileUrl,
                                    "${aty.getExternalFilesDir("msdx/${UserManager.getInstance().user.telephone}")}",
                                    mCourseAttachments[position].name
                                )
                                    .build()
                                    .setOnStartOrResumeListener {

                                    }
                                    .setOnPauseListener {

                                    }
                                    .setOnCancelListener {

                                    }
                                    .setOnProgressListener { progress ->

                                    }
                            downloadRequest.start(object : OnDownloadListener {
                                override fun onDownloadComplete() {
                                    // Rebuilt from the same folder and name given to the download,
                                    // so the path points at the finished file.
                                    var filePath =
                                        "${aty.getExternalFilesDir("msdx/${UserManager.getInstance().user.telephone}")}" + "/" + mCourseAttachments[position].name
                                    ShareFile.shareWechatFriend(aty, File(filePath))


                                }

                                // Download errors are ignored: nothing is shared and no message is
                                // shown.
                                override fun onError(error: com.downloader.Error?) {

                                }
                            })
                        } else {
                            if (guideVipDialog == null) {
                                guideVipDialog =
                                    GuideVipDialog(aty, list[0].id!!, list[1].id!!)
                            }
                            guideVipDialog?.show()

                        }
                    }

                })


        }


    }

    override fun getItemCount(): Int {
        return mCourseAttachments.size
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val mTv_title: TextView = itemView.findViewById(R.id.tv_title)
        val rl_parent: RelativeLayout = itemView.findViewById(R.id.rl_parent)
        val iv_download: ImageView = itemView.findViewById(R.id.iv_download)
        val iv_type: ImageView = itemView.findViewById(R.id.iv_type)

    }

}
