/*
 * Lists a course's attachments for the audio screen. The constructor packs the tags as Gson JSON
 * and the id into the arguments, and initView unpacks them and builds the adapter over
 * mAttachments. initData then fetches attachments for that id through MultimediaDetailsRepo and
 * adds them. initData relies on the id and adapter from initView, so initView has to run first.
 */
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
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * “附件”标签页
 */

public class AudioAttachmentFragment extends AppBaseFragment {
    /**
     * Overwritten in initView by the list decoded from the arguments.
     */
    List<CourseTag> list = new ArrayList<>();
    private int id;
    /**
     * Shared with the adapter, so rows added here appear once notifyDataSetChanged is called.
     */
    private final ArrayList<CourseCatalogAttachmentDTOS> mAttachments = new ArrayList<>();

    private CourseAttachmentAdapter mCourseAttachmentAdapter;

    /**
     * For the system, which recreates the fragment with its arguments after a restore.
     */
    public AudioAttachmentFragment() {
    }

    public AudioAttachmentFragment(List<CourseTag> list, int id) {
        Bundle bundle = new Bundle();
        // Stored as a JSON string so the tags travel in the arguments and come back when the
        // fragment is recreated.
        bundle.putString("list", new Gson().toJson(list));
        bundle.putInt("id", id);
        setArguments(bundle);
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
                // Nothing changes when the attachment list is null. Otherwise the results are
                // added to the existing rows rather than replacing them.
                if (bean.getCourseCatalogAttachmentDTOS() != null) {
                    mAttachments.addAll(bean.getCourseCatalogAttachmentDTOS());
                    mCourseAttachmentAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void initView(View mView, Bundle savedInstanceState) {
        RecyclerView attachData = findView(R.id.recyclerView);
        // The TypeToken gives Gson the generic type, so each element becomes a CourseTag.
        list = new Gson().fromJson(getArguments().getString("list"), new TypeToken<List<CourseTag>>() {}.getType());
        id = getArguments().getInt("id");
        mCourseAttachmentAdapter = new CourseAttachmentAdapter(getActivity(), mAttachments, list);
        attachData.setLayoutManager(new LinearLayoutManager(getActivity()));
        attachData.setAdapter(mCourseAttachmentAdapter);
    }

}
