/*
 * Shows the download list and downloads each listed course item once with PRDownloader, writing
 * progress into whichever row currently shows that item. On success the item leaves the
 * DOWNLOAD_QUEUE list kept in MMKV, gets its absolutePath, goes to the front of the
 * DOWNLOAD_STORAGE list, and UPDATE_LOCAL_FILE is posted on EventBus a second later. On error it
 * only leaves the queue and its row shows the error text. The started set stops a rebind from
 * starting a second download, and holders maps each item id to its current row.
 */
package com.dorlebex.msdx.module.multimedia.download

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.downloader.OnDownloadListener
import com.downloader.PRDownloader
import com.downloader.PRDownloaderConfig
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dorlebex.msdx.R
import com.dorlebex.msdx.constant.EventConstant
import com.dorlebex.msdx.constant.KvConstant
import com.dorlebex.msdx.entity.CourseInfoCatalog
import com.dorlebex.msdx.event.MessageEvent
import com.dorlebex.msdx.manager.GlideManager
import com.dorlebex.msdx.manager.UserManager
import com.tencent.mmkv.MMKV
import org.greenrobot.eventbus.EventBus
import kotlin.math.floor

/**
 * An item's first bound row starts a PRDownloader download of its fileUrl into the app's external
 * files dir under msdx/<telephone>, saved with the item's name.
 */
class DownLoadAdapter(val aty: Activity, val mCourseCatalogs: ArrayList<CourseInfoCatalog>) :
    RecyclerView.Adapter<ViewHolder>() {
    /**
     * Not the displayed list: it is reloaded from DOWNLOAD_STORAGE in each completion, before the
     * finished item is added at the front and the whole list is saved back.
     */
    lateinit var list: ArrayList<CourseInfoCatalog>
    // Ids of the items whose download has started, and the row now showing each item by id.
    private val started = HashSet<Int>()
    private val holders = HashMap<Int, ViewHolder>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = View.inflate(parent.context, R.layout.item_down, null)
        // Database-enabled PRDownloader state; initialization runs for each created row, so it has
        // already happened before the first onBindViewHolder starts a download.
        val config = PRDownloaderConfig.newBuilder()
            .setDatabaseEnabled(true)
            .build()
        PRDownloader.initialize(aty, config)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        // mCourseCatalogs is the caller's own list, read live, so items the caller adds appear
        // once it notifies the adapter.
        return mCourseCatalogs.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val courseInfoCatalog = mCourseCatalogs[position]
        GlideManager.loadImage(aty, courseInfoCatalog.coverUrl, holder.ivBg)
        holder.tvTitle.text = courseInfoCatalog.name
        // A recycled holder may still be mapped to its earlier item. For example, a row showing id
        // 5 rebound to id 9 loses the 5 entry and gains 9, so later progress for 5 finds no row
        // and is dropped instead of overwriting 9's row.
        holders.values.remove(holder)
        holders[courseInfoCatalog.id] = holder
        // A row bound again keeps its item's download; the listeners update the row showing it now.
        if (!started.add(courseInfoCatalog.id)) return
        PRDownloader.download(
            courseInfoCatalog.fileUrl,
            aty.getExternalFilesDir("msdx/${UserManager.getInstance().user.telephone}")
                .toString(),
            courseInfoCatalog.name
        )
            .build()
            .setOnStartOrResumeListener {

            }.setOnPauseListener {

            }.setOnCancelListener {
            }.setOnProgressListener { progress ->
                holders[courseInfoCatalog.id]?.tvStatus?.text =
                    "${floor(((progress.currentBytes.toDouble() / progress.totalBytes) * 100)).toInt()}%"
                // Both status and bar use the floored percentage; for example, 2500 of 10000 bytes
                // gives 0.25 × 100 = 25.0, floored to "25%" and 25f.
                holders[courseInfoCatalog.id]?.progressBar?.percentage =
                    floor(((progress.currentBytes.toDouble() / progress.totalBytes) * 100)).toFloat()
            }
            .start(object : OnDownloadListener {
                override fun onDownloadComplete() {
                    val decodeString =
                        MMKV.defaultMMKV().decodeString(KvConstant.DOWNLOAD_QUEUE)
                    val listType = object : TypeToken<List<CourseInfoCatalog>>() {}.type
                    val courseInfoCatalogList: ArrayList<CourseInfoCatalog> =
                        Gson().fromJson(decodeString, listType)
                    for (it in courseInfoCatalogList) {
                        if (it.id == courseInfoCatalog.id) {
                            // The break right after remove keeps the loop from advancing its
                            // iterator over the changed list, which would throw
                            // ConcurrentModificationException, and only the first entry with this
                            // id is removed.
                            courseInfoCatalogList.remove(it)
                            MMKV.defaultMMKV()
                                .encode(
                                    KvConstant.DOWNLOAD_QUEUE,
                                    Gson().toJson(courseInfoCatalogList)
                                )
                            break
                        }
                    }

                    // When DOWNLOAD_STORAGE has never been written, the decode yields null and
                    // storage starts as an empty list.
                    list =
                        if (MMKV.defaultMMKV().decodeString(KvConstant.DOWNLOAD_STORAGE) != null) {
                            Gson().fromJson(
                                MMKV.defaultMMKV().decodeString(KvConstant.DOWNLOAD_STORAGE),
                                object : TypeToken<List<CourseInfoCatalog>>() {}.type
                            )
                        } else {
                            ArrayList()
                        }

                    // Rebuilt from the same directory and file name the download was started with,
                    // so it points at the saved file.
                    courseInfoCatalog.absolutePath =
                        aty.getExternalFilesDir("msdx/${UserManager.getInstance().user.telephone}")
                            .toString() + "/" + courseInfoCatalog.name
                    // Index 0 keeps the newest finished download first in storage.
                    list.add(0, courseInfoCatalog)
                    MMKV.defaultMMKV().encode(KvConstant.DOWNLOAD_STORAGE, Gson().toJson(list))
                    holders[courseInfoCatalog.id]?.tvStatus?.text = aty.resources.getString(R.string.state_end)
                    // After one second on the main thread UPDATE_LOCAL_FILE is posted on the default
                    // EventBus.
                    Handler(Looper.getMainLooper()).postDelayed({
                        EventBus.getDefault().post(
                            MessageEvent<Any>(
                                EventConstant.UPDATE_LOCAL_FILE
                            )
                        )
                    }, 1000)

                }

                override fun onError(error: com.downloader.Error?) {
                    // The failed item leaves the stored queue, so the download screen takes it again.
                    val queue: ArrayList<CourseInfoCatalog> = Gson().fromJson(
                        MMKV.defaultMMKV().decodeString(KvConstant.DOWNLOAD_QUEUE),
                        object : TypeToken<List<CourseInfoCatalog>>() {}.type
                    )
                    // removeAll drops every entry with this id. The id stays in started, so
                    // binding the item again does not restart its download in this adapter.
                    queue.removeAll { it.id == courseInfoCatalog.id }
                    MMKV.defaultMMKV().encode(KvConstant.DOWNLOAD_QUEUE, Gson().toJson(queue))
                    holders[courseInfoCatalog.id]?.tvStatus?.text = aty.resources.getString(R.string.state_error)
                }
            })
    }
}
