/*
 * Loads a course's comments page by page into a list the adapter shows, driven by pull-to-refresh,
 * load-more and an event. Every load goes through updateData, which sends the id from the
 * arguments with the current pageNum. Refresh and the event set pageNum back to 1, and load-more
 * raises it. The reply either replaces the list (page 1) or appends to it. A page shorter than
 * pageSize puts the layout in its no-more-data state.
 */
package com.dorlebex.msdx.module.multimedia.fragment.label;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ToastUtils;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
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
import java.util.Map;

/**
 * Paged comment list with pull-to-refresh and load-more, 10 items per page. It reloads from page 1
 * when UPDATE_COMMENTS arrives.
 */
public class CommentsFragment extends AppBaseFragment {
    /**
     * Backs the adapter. It is changed in place, and the adapter is notified after each change.
     */
    private final ArrayList<CourseComments> mCataComments = new ArrayList<>();
    private SmartRefreshLayout mRefreshLayout;
    private CommentsAdapter mCommentsAdapter;
    /**
     * Course id read from the arguments and sent unchanged with every page request.
     */
    private String id;
    /**
     * 1-based page to request next. Load-more raises it before sending, and onError lowers it
     * again on pages above 1.
     */
    private int pageNum = 1;
    private final int pageSize = 10;

    /**
     * For the system, which recreates the fragment with its arguments after a restore.
     */
    public CommentsFragment() {
    }

    /**
     * The id goes in the arguments so it survives recreation through the empty constructor.
     */
    public CommentsFragment(String id) {
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        setArguments(bundle);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_review;
    }

    @Override
    public void initData() {

    }

    /**
     * Opts the fragment in to event delivery, which eventMain below depends on.
     */
    @Override
    public boolean isUseEventBus() {
        return true;
    }

    @Override
    public void initListener() {
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // A refresh always asks for page 1, whose reply replaces the whole list.
                pageNum = 1;
                updateData();
            }
        });
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The page number is bumped before the request; a failed request takes it back.
                pageNum = pageNum + 1;
                updateData();
            }
        });
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        RecyclerView mRecyclerView = findView(R.id.recyclerView);
        mRefreshLayout = findView(R.id.refreshLayout);
        mRefreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()));
        mRefreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()));
        mCommentsAdapter = new CommentsAdapter(getActivity(), mCataComments);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(mCommentsAdapter);
        // The id must be read before the first updateData call below, which sends it.
        id = getArguments().getString("id");
        updateData();

    }

    private void updateData() {
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        params.put("pageNum", pageNum + "");
        params.put("pageSize", pageSize + "");
        new MultimediaDetailsRepo().courseComments(TAG, params, new ResultCallback<CourseCommentsBean>(CourseCommentsBean.class) {
            @Override
            public void onSuccess(CourseCommentsBean bean) {
                // Both are finished on every reply, whichever gesture started the load, each after
                // a 1000 ms delay.
                mRefreshLayout.finishRefresh(1000);
                mRefreshLayout.finishLoadMore(1000);
                // A null list clears every comment, whatever page was asked for.
                if (bean.getPageInfo().getList() != null) {
                    List<CourseComments> list = bean.getPageInfo().getList();
                    // Page 1 replaces the list and lifts any earlier no-more-data state. With
                    // pageSize 10, a first page of 7 comments ends loading at once, while a page
                    // of exactly 10 keeps load-more on.
                    if (pageNum == 1) {
                        mCataComments.clear();
                        mCataComments.addAll(bean.getPageInfo().getList());
                        // 以前结束过“没有更多数据”，重置
                        mRefreshLayout.setNoMoreData(false);
                        // <期望每页请求数量
                        if (list == null || list.size() < pageSize) {
                            // 完成并标记“没有更多数据”
                            mRefreshLayout.finishRefreshWithNoMoreData();
                        }

                    } else {
                        // Later pages append. If page 3 returns 4 comments, they go after the
                        // first 20 and load-more stops.
                        if (list != null) {
                            mCataComments.addAll(bean.getPageInfo().getList());
                        }
                        // <期望每页请求数量
                        if (list == null || list.size() < pageSize) {
                            // 完成并标记“没有更多数据”
                            mRefreshLayout.finishLoadMoreWithNoMoreData();
                        }
                    }
                } else {
                    mCataComments.clear();
                }
                mCommentsAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(int code, String message) {
                // Never goes below 1, so a failed first page still asks for page 1 next time.
                if (pageNum > 1) pageNum--;
                mRefreshLayout.finishRefresh(1000);
                mRefreshLayout.finishLoadMore(1000);
                ToastUtils.showShort(message);
            }
        });
    }

    @Override
    public void eventMain(MessageEvent event) {
        // UPDATE_COMMENTS resets to the first page. The list is cleared right away, so it shows empty until
        // the reply comes back.
        if (event.requestCode == EventConstant.UPDATE_COMMENTS) {
            mCataComments.clear();
            mCommentsAdapter.notifyDataSetChanged();
            pageNum = 1;
            updateData();
        }
    }
}
