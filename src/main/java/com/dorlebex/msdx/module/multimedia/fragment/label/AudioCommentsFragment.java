/*
 * Shows a paged list of comments for the id stored in the arguments, with pull-to-refresh and
 * load-more. initView builds the list and loads page 1, a refresh goes back to page 1, and
 * load-more moves one page on. A result for page 1 replaces the list, a later page is appended,
 * and a page shorter than pageSize marks the end. With the event bus on, an UPDATE_COMMENTS event
 * clears the list and reloads from page 1. initListener uses the refresh layout set in initView,
 * so initView must run first.
 */
package com.dorlebex.msdx.module.multimedia.fragment.label;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ToastUtils;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.dorlebex.msdx.R;
import com.dorlebex.msdx.base.baseui.basefragment.AppBaseFragment;
import com.dorlebex.msdx.entity.CourseComments;
import com.dorlebex.msdx.entity.CourseCommentsBean;
import com.dorlebex.msdx.constant.EventConstant;
import com.dorlebex.msdx.event.MessageEvent;
import com.dorlebex.msdx.helper.network.callback.datacallback.ResultCallback;
import com.dorlebex.msdx.module.multimedia.MultimediaDetailsRepo;
import com.dorlebex.msdx.module.multimedia.fragment.label.adapter.CommentsAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * “评论”标签页
 */

public class AudioCommentsFragment extends AppBaseFragment {
    private final ArrayList<CourseComments> mCataComments = new ArrayList<>();
    /**
     * Sent as the page size and also used as the full-page test: fewer rows than this means there
     * is no more data.
     */
    private final int pageSize = 10;
    /**
     * One-based page number sent with each request.
     */
    private int pageNum = 1;
    private String id;
    private SmartRefreshLayout mRefreshLayout;
    private CommentsAdapter mCommentsAdapter;

    /**
     * For the system, which recreates the fragment with its arguments after a restore.
     */
    public AudioCommentsFragment() {
    }

    public AudioCommentsFragment(String id) {
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        setArguments(bundle);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_review;
    }

    @Override
    public boolean isUseEventBus() {
        return true;
    }

    @Override
    public void initData() {
    }

    @Override
    public void initListener() {
        mRefreshLayout.setOnRefreshListener(refreshLayout -> {
            // A refresh always starts over from the first page.
            pageNum = 1;
            updateData();
        });
        mRefreshLayout.setOnLoadMoreListener(refreshLayout -> {
            // The page is advanced before the request; onError takes it back, so a failed
            // load-more asks for the same page on the next try.
            pageNum++;
            updateData();
        });
    }

    @Override
    public void initView(View mView, Bundle savedInstanceState) {
        RecyclerView mRecyclerView = findView(R.id.recyclerView);
        mRefreshLayout = findView(R.id.refreshLayout);
        mRefreshLayout.setRefreshHeader(new ClassicsHeader((getActivity())));
        mRefreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()));
        mCommentsAdapter = new CommentsAdapter(getActivity(), mCataComments);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(mCommentsAdapter);
        id = getArguments().getString("id");
        // The first load happens here, because initData is empty.
        updateData();
    }

    //刷新recyvlerview的数据
    private void updateData() {
        // Asks for the comments of the entry given to the constructor, one page at a time.
        HashMap map = new HashMap();
        map.put("id", id);
        // The page number and size go in the request as strings.
        map.put("pageNum", pageNum + "");
        map.put("pageSize", pageSize + "");
        new MultimediaDetailsRepo().courseComments(TAG, map, new ResultCallback<CourseCommentsBean>(CourseCommentsBean.class) {
            @Override
            public void onSuccess(CourseCommentsBean bean) {
                // Both are finished because the response does not say whether a refresh or a
                // load-more asked for it. Each ends after a 1000 ms delay.
                mRefreshLayout.finishRefresh(1000);
                mRefreshLayout.finishLoadMore(1000);
                // A null page list clears every comment, even when it answers a later page.
                if (null != bean.getPageInfo().getList()) {
                    List<CourseComments> list = bean.getPageInfo().getList();
                    if (pageNum == 1) {
                        mCataComments.clear();
                        mCataComments.addAll(bean.getPageInfo().getList());
                        // Turns load-more back on after an earlier end. Example: page 1 with 7
                        // comments then marks the end at once, because 7 < 10.
                        mRefreshLayout.setNoMoreData(false);
                        if (null == list || list.size() < pageSize) {
                            mRefreshLayout.finishRefreshWithNoMoreData();
                        }
                    } else {
                        if (null != list) {
                            mCataComments.addAll(bean.getPageInfo().getList());
                        }
                        // Example: page 3 with 10 comments keeps load-more open. Page 4 with 3
                        // comments ends it.
                        if (null == list || list.size() < pageSize) {
                            mRefreshLayout.finishLoadMoreWithNoMoreData();
                        }

                    }
                } else {
                    mCataComments.clear();
                }
                mCommentsAdapter.notifyDataSetChanged();

            }

            @Override
            public void onError(int errCode, String msg) {
                // Never goes below 1. A failed refresh stays on page 1 and keeps the comments
                // already shown.
                if (pageNum > 1) pageNum--;
                mRefreshLayout.finishRefresh(1000);
                mRefreshLayout.finishLoadMore(1000);
                ToastUtils.showShort(msg);
            }
        });
    }

    @Override
    public void eventMain(MessageEvent mEvent) {
        //requestCode 为 2 时从第一页重新加载评论
        if (mEvent.requestCode == EventConstant.UPDATE_COMMENTS) {
            // The old comments are cleared from the screen at once, before the new first page
            // arrives.
            mCataComments.clear();
            mCommentsAdapter.notifyDataSetChanged();
            pageNum = 1;
            updateData();
        }
    }

}
