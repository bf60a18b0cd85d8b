/*
 * Binds course catalog entries to cards showing the title, like and play counts, duration, media
 * type icon, watch progress and cover image. The constructor loads the saved video and audio
 * download records from MMKV once. Each bind then checks the entry's id against those records to
 * show the downloaded state. A click hands the bound entry to the listener set through
 * setOnItemClickListener.
 */
package com.dorlebex.msdx.module.homepage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorlebex.msdx.R;
import com.dorlebex.msdx.constant.KvConstant;
import com.dorlebex.msdx.entity.CourseCatalogs;
import com.dorlebex.msdx.entity.CourseInfoCatalog;
import com.dorlebex.msdx.manager.GlideManager;
import com.dorlebex.msdx.utils.DateUtil;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.List;

class HomePagePalyAdapter extends RecyclerView.Adapter<HomePagePalyAdapter.MyViewHolder> {
    private final Context context;
    private final ArrayList<CourseCatalogs> mCourseCatalog;
    /**
     * Holds the download records from both stores merged together; binding matches against them by
     * id.
     */
    ArrayList<CourseInfoCatalog> courses=new ArrayList<>();


    public HomePagePalyAdapter(Context context, ArrayList<CourseCatalogs> mCourseCatalog) {
        this.context = context;
        this.mCourseCatalog=mCourseCatalog;
        // The download lists are read once, as JSON under the keys DownloadManager writes (video,
        // audio); downloads saved later are not seen until a new adapter is made.
        for (String key : new String[]{KvConstant.DOWNLOAD_STORAGE_VIDEO, KvConstant.DOWNLOAD_STORAGE_AUDIO}) {
            // A key with no stored value returns null and is skipped, so an empty store adds
            // nothing.
            String s = MMKV.defaultMMKV().decodeString(key);
            if (s != null) {
                courses.addAll(new Gson().fromJson(s, new TypeToken<List<CourseInfoCatalog>>() {}.getType()));
            }
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.item_homepage_play, parent, false);
        return new MyViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // The list is the caller's own reference, and getItemCount reads its current size.
        final CourseCatalogs courseCatalog = mCourseCatalog.get(position);
        holder.tvTitle.setText(courseCatalog.getName());
        holder.tvLikeNum.setText(courseCatalog.getLikeNum()+"人喜欢");
        holder.tvLearnNum.setText(courseCatalog.getPlayNum()+"人已学");
        // Multiplies by 1000L in long arithmetic before formatting, so large values don't overflow
        // int. For example, 90 becomes 90000.
        holder.tvTime.setText(""+ DateUtil.time(courseCatalog.getDuration() *1000L));
        // Type 2 gets one icon, and every other type value gets the other.
        if (courseCatalog.getType()==2){
            holder.ivType.setImageDrawable(context.getResources().getDrawable(R.drawable.yinpin));
        }else {
            holder.ivType.setImageDrawable( context.getResources().getDrawable(R.drawable.shipin));
        }
        // Progress text is set first and is overwritten below if the id is found among the
        // downloads.
        holder.tvSchedule.setText("已观看"+courseCatalog.getProgress()+"%");
        if (courses != null) {
            for (int i = 0; i < courses.size(); i++) {
                // The loop doesn't stop at a match; duplicate records just set the same text
                // again.
                if (courses.get(i).getId()==courseCatalog.getId()){
                    holder.tvSchedule.setText("已下载");
                    // The flag is written into the bound entry itself, so it stays true on later
                    // binds of that entry.
                    courseCatalog.setDownLoad(true);
                }

            }
        }
        // Shows the progress row when there is any progress or a download. For example, progress 0
        // with no download hides it.
        if (courseCatalog.getProgress()!=0||courseCatalog.isDownLoad()){
            holder.rlSchedule.setVisibility(View.VISIBLE);
        }else {
            holder.rlSchedule.setVisibility(View.GONE);
        }

        GlideManager.loadImage(context, courseCatalog.getCoverUrl(), holder.ivBg);
        holder.rlParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after binding still receives
                // clicks.
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemSelected(v, courseCatalog);
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return mCourseCatalog.size();
    }


    class MyViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvTitle;
        private final TextView tvLearnNum;
        private final TextView tvLikeNum;
        private final TextView tvTime;
        private final TextView tvSchedule;
        private final ImageView ivBg;
        private final LinearLayout rlParent;
        private final RelativeLayout rlSchedule;
        private final ImageView ivType;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvLearnNum = itemView.findViewById(R.id.tv_learn_num);
            tvLikeNum = itemView.findViewById(R.id.tv_like_num);
            tvTime = itemView.findViewById(R.id.tv_time);
            tvSchedule = itemView.findViewById(R.id.tv_schedule);
            ivBg = itemView.findViewById(R.id.iv_bg);
            rlParent = itemView.findViewById(R.id.rl_parent);
            rlSchedule = itemView.findViewById(R.id.rl_schedule);
            ivType = itemView.findViewById(R.id.iv_type);

        }
    }

    private HomePagePalyAdapter.OnItemSelectedListener mOnItemClickListener;
    public void setOnItemClickListener(HomePagePalyAdapter.OnItemSelectedListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }
    public interface OnItemSelectedListener {
        void onItemSelected(View view, CourseCatalogs courseCatalogs);
    }
}
