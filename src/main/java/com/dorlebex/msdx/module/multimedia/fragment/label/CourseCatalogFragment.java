/*
 * Loads a course's catalog, shows it as a list with one entry highlighted, and broadcasts which
 * entry the user taps. initView reads the course id and start index from the arguments and calls
 * update. update fetches the catalog and refills the adapter with that index marked. A tap moves
 * the highlight inside the adapter and posts the tapped entry's id, as a string, on the default
 * event bus.
 */
package com.dorlebex.msdx.module.multimedia.fragment.label;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorlebex.msdx.R;
import com.dorlebex.msdx.base.adapter.BaseRecycleAdapter;
import com.dorlebex.msdx.base.baseui.basefragment.AppBaseFragment;
import com.dorlebex.msdx.entity.CataLog;
import com.dorlebex.msdx.entity.CourseCatalogBean;
import com.dorlebex.msdx.constant.EventConstant;
import com.dorlebex.msdx.event.MessageEvent;
import com.dorlebex.msdx.helper.network.callback.datacallback.ResultCallback;
import com.dorlebex.msdx.module.multimedia.MultimediaDetailsRepo;
import com.dorlebex.msdx.module.multimedia.fragment.label.adapter.CourseCatalogAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

/**
 * Shows the course catalog and highlights the entry at the given index. Tapping an entry posts
 * UPDATE_CATALOGID with that entry's id.
 */
public class CourseCatalogFragment extends AppBaseFragment {
    /**
     * Holds the latest fetched catalog. It is cleared and refilled on each successful fetch, then
     * copied into the adapter.
     */
    private final ArrayList<CataLog> mCataLogs = new ArrayList<>();
    private CourseCatalogAdapter mCourseCatalogAdapter;
    private int id;
    private int index;

    /**
     * For the system, which recreates the fragment with its arguments after a restore.
     */
    public CourseCatalogFragment() {
    }

    /**
     * Both values go in the arguments so the instance built by the empty constructor gets them
     * after recreation.
     */
    public CourseCatalogFragment(int id, int index) {
        Bundle bundle = new Bundle();
        bundle.putInt("id", id);
        bundle.putInt("index", index);
        setArguments(bundle);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_directory;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        RecyclerView mRecyclerView = findView(R.id.recyclerView);
        mCourseCatalogAdapter = new CourseCatalogAdapter(getActivity(), R.layout.item_directory_video_multimedia);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mCourseCatalogAdapter.setOnItemClickListener(new BaseRecycleAdapter.onItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The highlight moves locally before the event goes out; nothing is reloaded here.
                mCourseCatalogAdapter.update(position);
                CataLog item = mCourseCatalogAdapter.getItem(position);
                // 更新
                EventBus.getDefault().post(new MessageEvent(EventConstant.UPDATE_CATALOGID, String.valueOf(item.getId())));

            }
        });
        mRecyclerView.setAdapter(mCourseCatalogAdapter);
        id = getArguments().getInt("id");
        index = getArguments().getInt("index");
        update(id,index);
    }

    /**
     * Public, so the course and highlighted index can change after creation. The reply uses the
     * index passed here, not the field.
     */
    public void update(int id, int index) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", id);
        new MultimediaDetailsRepo().courseCatalog(TAG, params, new ResultCallback<CourseCatalogBean>(CourseCatalogBean.class) {
            @Override
            public void onSuccess(CourseCatalogBean bean) {
                mCataLogs.clear();
                mCataLogs.addAll(bean.getCataLogs());
                // The index is set on the adapter before its list is cleared and refilled.
                mCourseCatalogAdapter.update(index);
                mCourseCatalogAdapter.clear();
                mCourseCatalogAdapter.addList(mCataLogs);
            }
        });
    }
}
