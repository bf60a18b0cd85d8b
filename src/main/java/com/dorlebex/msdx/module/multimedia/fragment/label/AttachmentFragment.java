package com.dorlebex.msdx.module.multimedia.fragment.label;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorlebex.msdx.R;
import com.dorlebex.msdx.base.baseui.basefragment.AppBaseFragment;
import com.dorlebex.msdx.entity.CourseAttachmentBean;
import com.dorlebex.msdx.entity.CourseCatalogAttachmentDTOS;
import com.dorlebex.msdx.entity.CourseTag;
import com.dorlebex.msdx.helper.network.callback.datacallback.ResultCallback;
import com.dorlebex.msdx.module.multimedia.MultimediaDetailsRepo;
import com.dorlebex.msdx.module.multimedia.fragment.label.adapter.CourseAttachmentAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * “附件”标签页
 */

public class AttachmentFragment extends AppBaseFragment {
    private List<CourseTag> list = new ArrayList<>();
    private final int id;
    /**
     * The adapter holds this same list instance, so it is only ever changed in place and never
     * replaced.
     */
    private final ArrayList<CourseCatalogAttachmentDTOS> mAttachments = new ArrayList<>();

    private CourseAttachmentAdapter mCourseAttachmentAdapter;

    public AttachmentFragment(List<CourseTag> list, int id) {

        this.list = list;
        this.id = id;
    }


    @Override
    public int getLayoutResId() {
        return R.layout.fragment_annex;
    }

    @Override
    public void initData() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("id", id);
        new MultimediaDetailsRepo().courseAttachment(TAG, map, new ResultCallback<CourseAttachmentBean>(CourseAttachmentBean.class) {
            @Override
            public void onSuccess(CourseAttachmentBean bean) {
                // A null attachment list leaves the tab unchanged. Each success appends, so
                // reloading without clearing would duplicate entries.
                if (bean.getCourseCatalogAttachmentDTOS() != null) {
                    mAttachments.addAll(bean.getCourseCatalogAttachmentDTOS());
                    // Assumes initView() has already created the adapter before this response
                    // arrives.
                    mCourseAttachmentAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void initView(View mView, Bundle savedInstanceState) {
        RecyclerView attachData = findView(R.id.recyclerView);
        mCourseAttachmentAdapter = new CourseAttachmentAdapter(getActivity(), mAttachments, list);
        attachData.setLayoutManager(new LinearLayoutManager(getActivity()));
        attachData.setAdapter(mCourseAttachmentAdapter);
    }

}
