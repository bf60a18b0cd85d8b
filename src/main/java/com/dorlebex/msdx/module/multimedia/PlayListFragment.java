/*
 * Shows the shared play list from PlayListManager as a full-width bottom dialog, marks the item
 * whose id the host set through updateId, and lets the user select an item, toggle the loop mode
 * or start a download. It posts MessageEvents on the default EventBus for selection, loop-mode
 * changes and the VIP prompt, and it receives DownLoadInfo events only between onCreateView and
 * onDestroyView, where it registers and unregisters. A download first asks MultimediaDetailsRepo
 * for permission, then fetches the catalog description and hands the chosen entry to
 * DownloadManager. Each onResume rebuilds the rows, the count and the downloaded markers read from
 * MMKV.
 */
package com.dorlebex.msdx.module.multimedia;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorlebex.msdx.R;
import com.dorlebex.msdx.constant.EventConstant;
import com.dorlebex.msdx.constant.KvConstant;
import com.dorlebex.msdx.entity.CourseCatalogs;
import com.dorlebex.msdx.entity.CourseDescBean;
import com.dorlebex.msdx.entity.CourseInfoCatalog;
import com.dorlebex.msdx.event.MessageEvent;
import com.dorlebex.msdx.helper.network.callback.datacallback.ResultCallback;
import com.dorlebex.msdx.manager.DownloadManager;
import com.dorlebex.msdx.manager.KvManager;
import com.dorlebex.msdx.manager.PlayListManager;
import com.dorlebex.msdx.module.multimedia.download.DownLoadInfo;
import com.dorlebex.msdx.module.multimedia.fragment.label.adapter.PlayListAdapter;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PlayListFragment extends DialogFragment {

    private static final String PARAM_NAME = "param_name";
    private static final String PARAM_LOG_ID = "PARAM_LOG_ID";
    /**
     * Null until onCreate; updateDownload does nothing while it is still null.
     */
    MMKV defaultMMKV = null;
    private String tagName;
    private RecyclerView recyclerView;
    private TextView tvTitle;
    private ImageView ivLooperState;
    private LinearLayout llLooperState;
    private TextView tvLooperState;
    private TextView tvNumber;
    private PlayListAdapter playListAdapter;
    /**
     * Snapshot from PlayListManager taken on each onResume; updatePlayProgress matches catalog ids
     * against it by index.
     */
    private List<CourseCatalogs> list;
    /**
     * Chooses both which downloaded-list key updateDownload parses and whether gotoDownload asks
     * for a video download; false until setVideo is called.
     */
    private boolean isVideo = false;
    /**
     * Local copy of the stored KvConstant.LOOPER_COURSE flag; changeLooperState overwrites it from
     * storage each time it runs.
     */
    private boolean isLooperCourse;
    /**
     * Id of the current item, set by updateId; onResume uses it to highlight the row and to pick
     * the scroll position.
     */
    private int courseId;

    /**
     * The name goes into the argument bundle, so it comes back with the fragment when the system
     * re-creates it.
     */
    public static PlayListFragment newInstance(String param) {
        PlayListFragment fragment = new PlayListFragment();
        Bundle bundle = new Bundle();
        bundle.putString(PARAM_NAME, param);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            tagName = getArguments().getString(PARAM_NAME);
        }
        defaultMMKV = MMKV.defaultMMKV();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Paired with unregister in onDestroyView, so each created view registers once; EventBus
        // throws if the same subscriber registers twice.
        EventBus.getDefault().register(this);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.fragment_play_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.rv_play_list);
        tvTitle = view.findViewById(R.id.tv_title);
        tvTitle.setText(String.format(getResources().getString(R.string.play_list_title), tagName));

        tvNumber = view.findViewById(R.id.tv_play_list_num);
        llLooperState = view.findViewById(R.id.ll_looper);
        tvLooperState = view.findViewById(R.id.tv_looper_state);
        ivLooperState = view.findViewById(R.id.iv_looper_state);

        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Created empty; rows are filled in onResume, which runs after this method, so the first
        // resume already finds an adapter.
        playListAdapter = new PlayListAdapter(getActivity(), R.layout.item_play_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Marks the tapped row as current, then posts UPDATE_PLAY_ITEM with its id so the player can
        // switch.
        playListAdapter.setOnItemClickListener((view1, position) -> {
            CourseCatalogs courseCatalogs = playListAdapter.getItem(position);
            playListAdapter.update(courseCatalogs.getId());
            EventBus.getDefault().post(new MessageEvent(EventConstant.UPDATE_PLAY_ITEM, courseCatalogs.getId()));
        });

        // Only the tapped row's catalog id is passed on; the permission check and the download
        // happen in download.
        playListAdapter.setOnDownLoadListener(position -> download(playListAdapter.getItem(position).getId()));
        recyclerView.setAdapter(playListAdapter);

        llLooperState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flipped value is stored first and changeLooperState then reads it back, so
                // the label shows what was persisted.
                isLooperCourse = !isLooperCourse;
                KvManager.getInstance().encode(KvConstant.LOOPER_COURSE, isLooperCourse);
                changeLooperState();
            }
        });

        // Sets the label from the stored value when the view opens, and also posts
        // UPDATE_CHANGE_LOOPER.
        changeLooperState();
    }

    /**
     * Reloads the flag from KvManager, sets the label and icon to match, and posts
     * UPDATE_CHANGE_LOOPER with a constant true, so the event itself does not say which mode is
     * active.
     */
    private void changeLooperState() {
        isLooperCourse = KvManager.getInstance().decodeBool(KvConstant.LOOPER_COURSE);
        tvLooperState.setText(isLooperCourse ? "课程循环" : "列表循环");
        ivLooperState.setImageResource(isLooperCourse ? R.drawable.looper_course : R.drawable.looper_list);
        EventBus.getDefault().post(new MessageEvent(EventConstant.UPDATE_CHANGE_LOOPER, true));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DownLoadInfo downLoadInfo) {
        playListAdapter.downloadInfo(downLoadInfo);
    }

    /**
     * Permission false posts UPDATE_SHOW_VIP_DIALOG and closes the dialog instead of downloading.
     */
    private void download(int catalogId) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("id", catalogId);
        new MultimediaDetailsRepo().permissions(
                "", map,
                new ResultCallback<Boolean>(Boolean.class) {
                    @Override
                    public void onSuccess(Boolean isAllowed) {
                        if (isAllowed) {
                            gotoDownload(catalogId);
                        } else {
                            EventBus.getDefault().post(new MessageEvent(EventConstant.UPDATE_SHOW_VIP_DIALOG));
                            dismiss();
                        }
                    }
                });
    }

    /**
     * Fetches the catalog description and downloads the entry at getCourseInfoCatalogCurrentIndex
     * in its catalog list. A video download is requested only when isVideo is set and that entry
     * has a video URL; for example, isVideo true with an empty videoUrl falls back to a download
     * with the video flag false.
     */
    private void gotoDownload(int catalogId) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("id", catalogId);
        new MultimediaDetailsRepo().catalogDescription("",
                map, new ResultCallback<CourseDescBean>(CourseDescBean.class) {

                    @Override
                    public void onSuccess(CourseDescBean courseDescBean) {
                        CourseInfoCatalog catalog =
                                courseDescBean.getCourseInfoCatalogs().
                                        get(courseDescBean.getCourseInfoCatalogCurrentIndex());
                        boolean isVideoDownload = isVideo;
                        if (isVideo && TextUtils.isEmpty(catalog.getVideoUrl())) {
                            isVideoDownload = false;
                        }
                        DownloadManager.getInstance().download(catalog, isVideoDownload);
                    }
                });
    }

    @Override
    public void onStart() {
        // Styling is applied on every start: a transparent background, the bottomDialog animation
        // style, bottom gravity and the full display width in pixels.
        super.onStart();
        Window window = getDialog().getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setWindowAnimations(R.style.bottomDialog);

        WindowManager.LayoutParams params = window.getAttributes(); //获取属性
        params.gravity = Gravity.BOTTOM;//显示在底部
        params.width = getResources().getDisplayMetrics().widthPixels;//屏幕宽度
        window.setAttributes(params);
    }

    /**
     * True between onResume and onPause, so the host can ask through isShow whether the list is on
     * screen.
     */
    private boolean isShow;

    @Override
    public void onResume() {
        super.onResume();
        isShow = true;
        if (playListAdapter == null) {
            return;
        }
        list = PlayListManager.getInstance().getPlayList();
        // The rows are replaced on each resume rather than merged, so they match PlayListManager's
        // list as it stands at this resume.
        playListAdapter.clear();
        playListAdapter.update(courseId);
        playListAdapter.addList(list);
        tvNumber.setText(String.format(getResources().getString(R.string.play_list_num), playListAdapter.getItemCount()));
        updateDownload();

        // The last index whose id equals courseId wins, and 0 is kept when none match: with ids
        // [5, 8, 9], courseId 8 scrolls to 1 and courseId 7 scrolls to the top.
        int position = 0;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getId() == courseId) {
                position = i;
            }
        }
        recyclerView.scrollToPosition(position);
    }

    /**
     * Builds the ids of downloaded catalogs from the JSON list stored under the audio or video key
     * chosen by isVideo and passes them to the adapter. It returns early before onCreate or before
     * the view exists. A missing, empty or empty-array value yields an empty id list, which is
     * still passed on.
     */
    public void updateDownload() {
        if (playListAdapter == null || defaultMMKV == null) {
            return;
        }
        String audioListJson = defaultMMKV.decodeString(KvConstant.DOWNLOAD_STORAGE_AUDIO);
        String videoListJson = defaultMMKV.decodeString(KvConstant.DOWNLOAD_STORAGE_VIDEO);
        List<Integer> idIntegers = new ArrayList<>();
        if (isVideo) {
            if (!TextUtils.isEmpty(videoListJson)) {
                List<CourseInfoCatalog> mCatalog = new Gson().fromJson(videoListJson,
                        new TypeToken<List<CourseInfoCatalog>>() {
                        }.getType());
                if (mCatalog != null && !mCatalog.isEmpty()) {
                    for (CourseInfoCatalog courseInfoCatalog : mCatalog) {
                        idIntegers.add(courseInfoCatalog.getId());
                    }
                }
            }
        } else {
            if (!TextUtils.isEmpty(audioListJson)) {
                List<CourseInfoCatalog> mCatalog = new Gson().fromJson(audioListJson,
                        new TypeToken<List<CourseInfoCatalog>>() {
                        }.getType());
                if (mCatalog != null && !mCatalog.isEmpty()) {
                    for (CourseInfoCatalog courseInfoCatalog : mCatalog) {
                        idIntegers.add(courseInfoCatalog.getId());
                    }
                }
            }
        }

        Log.d("已下载列表-3", ".................."+new Gson().toJson(idIntegers));
        playListAdapter.updateDownloadIds(idIntegers);
    }

    @Override
    public void onPause() {
        super.onPause();
        isShow = false;
    }

    public void updateList(List<CourseCatalogs> list) {

    }

    /**
     * Stores the id for the next onResume and, when the view already exists, marks it at once.
     */
    public void updateId(int id) {
        this.courseId = id;
        if (playListAdapter != null) {
            playListAdapter.update(id);
        }
    }

    public void updatePlayProgress(int catalogId, int progress) {
        // Only 99 is raised to 100; 98 stays 98 and 100 stays 100.
        progress = progress == 99 ? progress + 1 : progress;
        // The index found in list is reused on the adapter, which relies on onResume having loaded
        // that same list into it.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getId() == catalogId) {
                CourseCatalogs courseCatalogs = playListAdapter.getItem(i);
                // Progress only rises: a stored 40 ignores an incoming 30, and only a row that
                // changed is redrawn.
                if (courseCatalogs.getProgress() < progress) {
                    courseCatalogs.setProgress(progress);
                    playListAdapter.notifyItemChanged(i);
                }
            }
        }
    }

    public boolean isShow() {
        return isShow;
    }

    /**
     * Takes effect on the next updateDownload or gotoDownload; nothing is refreshed here.
     */
    public void setVideo(boolean video) {
        isVideo = video;
    }
}
