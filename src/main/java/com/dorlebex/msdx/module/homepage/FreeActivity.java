/*
 * Shows free courses in a two-column grid, fetched page by page, with pull-to-refresh, load-more
 * and four dropdown filters (sort order, watch progress, content type and category). Each filter's
 * current value lives in a field. A choice updates that field, resets pageNum to 1 and calls
 * initData, which builds the request from all of those fields. The response comes back to
 * homeCoursesSuccess or homeCoursesFail, which update the shared course list and the refresh
 * layout. initView must run first: it reads the intent extras, wires the listeners and the
 * adapter, and starts the category fetch that the category popup later reads.
 */
package com.dorlebex.msdx.module.homepage;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.dorlebex.msdx.R;
import com.dorlebex.msdx.base.baseui.baseactivity.AppBaseActivity;
import com.dorlebex.msdx.entity.BannerInfo;
import com.dorlebex.msdx.entity.ChildNode;
import com.dorlebex.msdx.entity.CourseCatalogs;
import com.dorlebex.msdx.entity.HomeBean;
import com.dorlebex.msdx.helper.network.callback.datacallback.ResultCallback;
import com.dorlebex.msdx.helper.network.callback.datacallback.ResultListCallback;
import com.dorlebex.msdx.manager.UserManager;
import com.dorlebex.msdx.module.category.CategoryLevelFourChooseAdapter;
import com.dorlebex.msdx.module.category.CategoryLevelThreeAdapter;
import com.dorlebex.msdx.module.category.CategoryLevelTwoAdapter;
import com.dorlebex.msdx.module.label.LabelRepo;
import com.dorlebex.msdx.utils.ListUtils;
import com.dorlebex.msdx.utils.StartActivityUtils;
import com.dorlebex.msdx.widget.CommonTitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FreeActivity extends AppBaseActivity implements View.OnClickListener, HomePageView {

    /**
     * Intent extra key for the initial content type. initView copies its value into both
     * contentType and contentTypePos, with 0 as the default.
     */
    public static final String PARAM_CONTENTTYPE = "param_content_type";
    /**
     * Intent extra key for the initial tag ids. initView copies its value into tagIds and
     * oneLevelId, and it is null when the extra is absent.
     */
    public static final String PARAM_TAG_IDS = "param_tag_ids";
    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerViewPlay;
    /**
     * Backing list shared with mHomePagePalyAdapter. Page 1 replaces its contents and later pages
     * append to it, so the adapter only needs notifyDataSetChanged afterwards.
     */
    private final ArrayList<CourseCatalogs> mCourseCatalogs = new ArrayList<>();
    private HomePagePalyAdapter mHomePagePalyAdapter;
    private LinearLayout mRlNoData;
    private TextView mTvComprehensiveRanking;
    private TextView mTvContentClassification;
    private TextView mTvFilter;
    private TextView mTvWatchProgress;
    private LinearLayout mLlParentfilter;
    /**
     * Index chosen in the content-type dropdown, sent as the contentType request value. It starts
     * from the intent extra.
     */
    private int contentType = 0;

    /**
     * One-based page sent with each request. Refresh and every filter choice set it back to 1, and
     * load-more raises it before fetching.
     */
    private int pageNum = 1;
    /**
     * Rows requested per page. A reply shorter than this marks the end of the data.
     */
    private final int pageSize = 20;
    /**
     * Time in milliseconds of the first successful reply. It is 0 until then and is not updated
     * afterwards.
     */
    private long timeFlag;

    /**
     * Tag filter sent as tagIds. It starts from the intent and is replaced by chooseLabel on a
     * non-empty category submit.
     */
    private String tagIds = null;
    /**
     * Watch-progress dropdown position, from 0 for the first entry to 5 for the last.
     */
    private int progressLevel = 0;
    /**
     * Sort dropdown position as a string. It stays empty until a sort is chosen.
     */
    private String updateSort = "";

    /**
     * These three positions are handed to each new dropdown adapter so that it can mark the
     * current choice when the dropdown reopens.
     */
    private int progressLevelPos = 0;
    private int updateSortPos = 0;
    private int contentTypePos = 0;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_free;
    }

    /**
     * Builds the free-course query from the current filter state and fetches one page. It runs on
     * first load, on pull-to-refresh, on load-more and after each filter choice, so pageNum must
     * be set before calling it. The intent, the grid and the category tree are taken once, in
     * initView.
     */
    @Override
    public void initData() {
        HashMap<String, Object> objecthomeCourseParamsMap = new HashMap<>();
        // Most values go in as strings built by concatenation, for example contentType 2 becomes
        // "2".
        objecthomeCourseParamsMap.put("contentType", contentType + "");
        // tagIds comes from the intent (null when the extra is absent) or the category popup.
        objecthomeCourseParamsMap.put("tagIds", tagIds);
        // The free flag is the only value put in as an Integer, and it is fixed at 1 on this
        // screen.
        objecthomeCourseParamsMap.put("free", 1);
        objecthomeCourseParamsMap.put("progressLevel", progressLevel + "");
        objecthomeCourseParamsMap.put("updateSort", updateSort);
        objecthomeCourseParamsMap.put("pageNum", pageNum + "");
        objecthomeCourseParamsMap.put("pageSize", pageSize + "");
        showProgress(getString(R.string.wait));
        // TAG is passed along with the request, and the callback hands the result or the error
        // message to the HomePageView methods below.
        new HomeRepo().homeCourses(TAG, objecthomeCourseParamsMap, new ResultCallback<HomeBean>(HomeBean.class) {
            @Override
            public void onSuccess(HomeBean result) {
                homeCoursesSuccess(result);
            }

            @Override
            public void onError(int code, String msg) {
                homeCoursesFail(msg);
            }
        });
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        //获取intent数据
        contentType = contentTypePos = this.getIntent().getIntExtra(PARAM_CONTENTTYPE, 0);
        // oneLevelId keeps the same intent value as tagIds. showPopUpWindow parses it as an int to
        // find the category node whose children fill the popup's lists.
        tagIds = oneLevelId = this.getIntent().getStringExtra(PARAM_TAG_IDS);
        mLlParentfilter = findViewById(R.id.ll_parentfilter);
        mTvContentClassification = findViewById(R.id.tv_content_classification);
        mTvComprehensiveRanking = findViewById(R.id.tv_comprehensive_ranking);
        mTvWatchProgress = findViewById(R.id.tv_watch_progress);
        mTvFilter = findViewById(R.id.tv_filter);
        mRefreshLayout = findViewById(R.id.refreshLayout);
        mRefreshLayout.setRefreshHeader(new ClassicsHeader(this));
        mRefreshLayout.setRefreshFooter(new ClassicsFooter(this));
        mRecyclerViewPlay = findViewById(R.id.recyclerView);
        mRlNoData = findViewById(R.id.rl_no_data);
        // The shared layout's VIP card is hidden on this screen.
        findViewById(R.id.v_vip_card).setVisibility(View.GONE);
        // The four filter labels route to onClick, which opens the matching dropdown.
        mTvContentClassification.setOnClickListener(this);
        mTvComprehensiveRanking.setOnClickListener(this);
        mTvWatchProgress.setOnClickListener(this);
        mTvFilter.setOnClickListener(this);

        // Refresh restarts at page 1. Load-more advances the page before fetching; a failed
        // load-more steps it back in homeCoursesFail.
        mRefreshLayout.setOnRefreshListener(refreshLayout -> {
            pageNum = 1;
            initData();
        });
        mRefreshLayout.setOnLoadMoreListener(refreshLayout -> {
            pageNum++;
            initData();
        });

        //首页播放列表RV
        mRecyclerViewPlay.setLayoutManager(new GridLayoutManager(this, 2));
        // The adapter holds mCourseCatalogs itself, so homeCoursesSuccess only changes that list
        // and then notifies.
        mHomePagePalyAdapter = new HomePagePalyAdapter(this, mCourseCatalogs);
        mRecyclerViewPlay.setAdapter(mHomePagePalyAdapter);
        mHomePagePalyAdapter.setOnItemClickListener(new HomePagePalyAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(View view, CourseCatalogs courseCatalogs) {
                // Without a logged-in user a tap opens login. Otherwise type 2 opens the audio
                // details and any other type opens the video details, passing 2 when isDownLoad is
                // true and 1 otherwise.
                if (UserManager.getInstance().getUser() != null) {
                    if (courseCatalogs.getType() == 2) {
                        StartActivityUtils.gotoMultimediaAudioDetails(FreeActivity.this, courseCatalogs.getId() + "", courseCatalogs.isDownLoad() ? 2 : 1);
                    } else {
                        StartActivityUtils.gotoMultimediaVideoDetails(FreeActivity.this, courseCatalogs.getId() + "", courseCatalogs.isDownLoad() ? 2 : 1);
                    }
                } else {
                    StartActivityUtils.gotoLogin(FreeActivity.this);
                }
            }
        });
        //获取分类
        new LabelRepo().category(TAG, new HashMap<>(), new ResultListCallback<ChildNode>(ChildNode.class) {
            @Override
            public void onSuccess(ArrayList<ChildNode> result) {
                // Only a non-empty reply is added. Until it arrives mCategory is empty, so a
                // category popup opened earlier finds no node to show.
                if (result != null && result.size() > 0) {
                    mCategory.addAll(result);
                }
            }
        });
    }


    @Override
    public void showNormalStatus() {

    }

    @Override
    public void showNoDataStatus() {

    }

    @Override
    public void showProgress(String msg) {

    }

    @Override
    public void dismissProgress() {

    }

    @Override
    public void showToastSuccess(String msg) {

    }

    @Override
    public void showToastError(String msg) {

    }

    @Override
    public View addCommonTitlebar(RelativeLayout titlebarLayout) {
        // Builds the title bar with the free-course title and passes null for the two remaining
        // arguments.
        CommonTitleBar titleBar = new CommonTitleBar(this, titlebarLayout);
        titleBar.initTitleBar(this, getResources().getString(R.string.free_title), null, null);
        return titleBar;
    }

    @Override
    public void homeBannerSuccess(List<BannerInfo> result) {

    }

    @Override
    public void homeCoursesSuccess(HomeBean result) {
        dismissProgress();
        // The first success records the time. A later success that arrives less than 1000 ms after
        // that first one returns here, before the list or the refresh state is touched.
        if (timeFlag <= 0) {
            timeFlag = System.currentTimeMillis();
        } else if (System.currentTimeMillis() - timeFlag < 1000) {
            return;
        }
        // Both finishers run because this one handler serves refresh and load-more alike, and 1000
        // is a delay in milliseconds before the header or footer closes.
        mRefreshLayout.finishRefresh(1000);
        mRefreshLayout.finishLoadMore(1000);
        // When the reply has no list, nothing in mCourseCatalogs changes and only the empty view
        // is shown.
        if (result.getCourseCatalogs().getList() != null) {
            List<CourseCatalogs> list = result.getCourseCatalogs().getList();
            // Page 1 replaces the list. setNoMoreData(false) re-enables load-more after an earlier
            // page hit the end, and a reply of, say, 12 rows (fewer than 20) marks the end again
            // at once.
            if (pageNum == 1) {
                mCourseCatalogs.clear();
                mCourseCatalogs.addAll(result.getCourseCatalogs().getList());
                mRefreshLayout.setNoMoreData(false);
                if (list == null || list.size() < pageSize) {
                    mRefreshLayout.finishRefreshWithNoMoreData();//完成刷新并标记没有更多数据
                }
            } else {
                if (list != null) {
                    mCourseCatalogs.addAll(result.getCourseCatalogs().getList());
                }
                if (list == null || list.size() < pageSize) {
                    mRefreshLayout.finishLoadMoreWithNoMoreData();//完成加载并标记没有更多数据
                }
            }
            // The grid and the empty view are toggled on the size of the whole accumulated list,
            // not on the size of this page.
            if (mCourseCatalogs.size() > 0) {
                mRlNoData.setVisibility(View.GONE);
                mRecyclerViewPlay.setVisibility(View.VISIBLE);
            } else {
                mRlNoData.setVisibility(View.VISIBLE);
                mRecyclerViewPlay.setVisibility(View.GONE);
            }
            mHomePagePalyAdapter.notifyDataSetChanged();
        } else {
            mRlNoData.setVisibility(View.VISIBLE);
            mRecyclerViewPlay.setVisibility(View.GONE);
        }
    }

    @Override
    public void homeCoursesFail(String msg) {
        dismissProgress();
        // a failed load-more asks for the same page next time
        if (pageNum > 1) pageNum--;
        // Both finishers are called because the same failure path follows either gesture.
        mRefreshLayout.finishRefresh(1000);
        mRefreshLayout.finishLoadMore(1000);
    }


    /**
     * Backing lists for the category popup's two RecyclerViews. They are rebuilt from mCategory
     * each time the popup opens.
     */
    private final ArrayList<ChildNode> levelThreeCategory = new ArrayList<>();
    private final ArrayList<ChildNode> levelFourCategory = new ArrayList<>();
    /**
     * Full category tree from LabelRepo.category, filled once in initView.
     */
    private final ArrayList<ChildNode> mCategory = new ArrayList<>();
    private CategoryLevelThreeAdapter mCategoryLevelThreeAdapter;
    private CategoryLevelTwoAdapter mCategoryLevelTwoAdapter;
    private CategoryLevelFourChooseAdapter mCategoryLevelFourAdapter;
    /**
     * Label string last reported by the level-four adapter. The submit button copies it into
     * tagIds when it is not empty.
     */
    private String chooseLabel = "";
    /**
     * Holds the last non-empty tag reported by the level-four adapter.
     */
    private String filterTagId = null;
    private String oneLevelId = "";
    /**
     * Popup windows and their views are created on first use and reused on every later open.
     */
    private BackgroundDarkPopupWindow popUpWindow;
    private View popView;
    private BackgroundDarkPopupWindow classificationsearchPopUpWindow;
    private BackgroundDarkPopupWindow progressLevelPopUpWindow;
    private BackgroundDarkPopupWindow contentTypePopUpWindow;
    private View classificationpopView;
    private View progressLevelpopView;
    private View contentTypepopView;

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_content_classification:
                // The category label toggles its popup: it shows the popup when none exists or the
                // popup is hidden, and dismisses it when it is showing.
                if (popUpWindow == null) {
                    showPopUpWindow();
                } else {
                    if (!popUpWindow.isShowing()) {
                        showPopUpWindow();
                    } else {
                        popUpWindow.dismiss();
                    }
                }
                break;
            // Six entries, so the chosen position gives progressLevel 0 to 5, with 0 meaning the
            // first ("all") entry.
            case R.id.tv_watch_progress://观看进度
                ArrayList<String> mStringsWatchProgressList = new ArrayList<>();
                mStringsWatchProgressList.add(getString(R.string.home_all));
                mStringsWatchProgressList.add("0%-20%");
                mStringsWatchProgressList.add("20%-40%");
                mStringsWatchProgressList.add("40%-60%");
                mStringsWatchProgressList.add("60%-80%");
                mStringsWatchProgressList.add("80%-100%");
                showProgressLevelPopUpWindow(mStringsWatchProgressList);
                break;
            // Three sort entries, and the chosen position 0 to 2 becomes updateSort as a string.
            case R.id.tv_comprehensive_ranking://综合排名
                ArrayList<String> mStringsList = new ArrayList<>();
                mStringsList.add(getString(R.string.home_default));
                mStringsList.add(getString(R.string.home_new));
                mStringsList.add(getString(R.string.home_earliest));
                showClassificationPopUpWindow(mStringsList);
                break;
            // Four entries, and the chosen position 0 to 3 becomes contentType.
            case R.id.tv_filter://筛选
                ArrayList<String> mStringsFilterList = new ArrayList<>();
                mStringsFilterList.add(getString(R.string.home_all));
                mStringsFilterList.add(getString(R.string.home_annexr));
                mStringsFilterList.add(getString(R.string.home_whiteboard));
                mStringsFilterList.add(getString(R.string.home_note));
                showContentTypePopUpWindow(mStringsFilterList);
                break;
            case R.id.rl_parentmore://标签更多
                // Editing labels requires a logged-in user and otherwise opens login.
                if (UserManager.getInstance().getUser() != null) {
                    StartActivityUtils.gotoEditLabel(FreeActivity.this);
                } else {
                    StartActivityUtils.gotoLogin(FreeActivity.this);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 综合排名弹窗
     */
    private void showClassificationPopUpWindow(ArrayList<String> mStrings) {
        try {
            // The view and the window are built once. The settings that follow are applied again
            // on every open, before the window is shown.
            if (classificationpopView == null) {
                classificationpopView = LayoutInflater.from(this).inflate(R.layout.pop_homepage_filter, null);
            }
            if (classificationsearchPopUpWindow == null) {
                //内容显示window
                classificationsearchPopUpWindow = new BackgroundDarkPopupWindow(classificationpopView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            classificationsearchPopUpWindow.setFocusable(true);
            classificationsearchPopUpWindow.setBackgroundDrawable(new ColorDrawable(0));
            classificationsearchPopUpWindow.setOutsideTouchable(false);
            classificationsearchPopUpWindow.setTouchable(true);
            classificationsearchPopUpWindow.setDarkStyle(-1);
            classificationsearchPopUpWindow.setDarkColor(Color.parseColor("#a0000000"));
            classificationsearchPopUpWindow.resetDarkPosition();
            classificationsearchPopUpWindow.darkBelow(mLlParentfilter);
            classificationsearchPopUpWindow.showAsDropDown(mLlParentfilter, 0, 0);
            GridView listView = classificationpopView.findViewById(R.id.listview);
            // A fresh adapter is created on each open, seeded with updateSortPos so the current
            // choice appears marked.
            ClassificationFilterAdapter mClassificationFilterAdapter = new ClassificationFilterAdapter(mStrings, FreeActivity.this, updateSortPos);
            mClassificationFilterAdapter.setOnCheckListener(new ClassificationFilterAdapter.onItemCheckListener() {
                @Override
                public void onItemClick(View pView, int position) {
                    // Picking position 1, for example, sends updateSort "1" and stores 1 for the
                    // next open.
                    updateSort = position + "";
                    updateSortPos = position;
                    mTvComprehensiveRanking.setText(mStrings.get(position));
                    mTvComprehensiveRanking.setTextColor(getResources().getColor(R.color.main_color));
                    classificationsearchPopUpWindow.dismiss();
                    // Resetting to page 1 makes the reply replace the list, so results under the
                    // old sort are not mixed in.
                    pageNum = 1;
                    initData();
                }
            });
            listView.setAdapter(mClassificationFilterAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 进度弹窗
     */
    private void showProgressLevelPopUpWindow(ArrayList<String> mStrings) {
        try {
            if (progressLevelpopView == null) {
                progressLevelpopView = LayoutInflater.from(this).inflate(R.layout.pop_homepage_filter, null);
            }
            if (progressLevelPopUpWindow == null) {
                //内容显示window
                progressLevelPopUpWindow = new BackgroundDarkPopupWindow(progressLevelpopView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            progressLevelPopUpWindow.setFocusable(true);
            progressLevelPopUpWindow.setBackgroundDrawable(new ColorDrawable(0));
            progressLevelPopUpWindow.setOutsideTouchable(false);
            progressLevelPopUpWindow.setTouchable(true);
            progressLevelPopUpWindow.setDarkStyle(-1);
            progressLevelPopUpWindow.setDarkColor(Color.parseColor("#a0000000"));
            progressLevelPopUpWindow.resetDarkPosition();
            progressLevelPopUpWindow.darkBelow(mLlParentfilter);
            progressLevelPopUpWindow.showAsDropDown(mLlParentfilter, 0, 0);
            GridView listView = progressLevelpopView.findViewById(R.id.listview);
            ProgressLevelFilterAdapter mProgressLevelFilterAdapter = new ProgressLevelFilterAdapter(mStrings, FreeActivity.this, progressLevelPos);
            // Reuses ClassificationFilterAdapter's listener interface for the progress adapter.
            mProgressLevelFilterAdapter.setOnCheckListener(new ClassificationFilterAdapter.onItemCheckListener() {
                @Override
                public void onItemClick(View pView, int position) {
                    // progressLevel stays an int here and initData turns it into a string for the
                    // request.
                    progressLevel = position;
                    mTvWatchProgress.setText(mStrings.get(position));
                    mTvWatchProgress.setTextColor(getResources().getColor(R.color.main_color));
                    progressLevelPos = position;
                    progressLevelPopUpWindow.dismiss();
                    // Starting again from page 1 makes the new progress filter replace the current
                    // list.
                    pageNum = 1;
                    initData();
                }
            });
            listView.setAdapter(mProgressLevelFilterAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 筛选弹窗
     */
    private void showContentTypePopUpWindow(ArrayList<String> mStrings) {
        try {
            if (contentTypepopView == null) {
                contentTypepopView = LayoutInflater.from(this).inflate(R.layout.pop_homepage_filter, null);
            }
            if (contentTypePopUpWindow == null) {
                //内容显示window
                contentTypePopUpWindow = new BackgroundDarkPopupWindow(contentTypepopView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            contentTypePopUpWindow.setFocusable(true);
            contentTypePopUpWindow.setBackgroundDrawable(new ColorDrawable(0));
            contentTypePopUpWindow.setOutsideTouchable(false);
            contentTypePopUpWindow.setTouchable(true);
            contentTypePopUpWindow.setDarkStyle(-1);
            contentTypePopUpWindow.setDarkColor(Color.parseColor("#a0000000"));
            contentTypePopUpWindow.resetDarkPosition();
            contentTypePopUpWindow.darkBelow(mLlParentfilter);
            contentTypePopUpWindow.showAsDropDown(mLlParentfilter, 0, 0);
            GridView listView = contentTypepopView.findViewById(R.id.listview);
            ContentTypeFilterAdapter mContentTypeFilterAdapter = new ContentTypeFilterAdapter(mStrings, FreeActivity.this, contentTypePos);
            mContentTypeFilterAdapter.setOnCheckListener(new ClassificationFilterAdapter.onItemCheckListener() {
                @Override
                public void onItemClick(View pView, int position) {
                    // Picking the third entry, for example, sets contentType and contentTypePos to
                    // 2.
                    contentType = position;
                    contentTypePos = position;
                    mTvFilter.setText(mStrings.get(position));
                    mTvFilter.setTextColor(getResources().getColor(R.color.main_color));
                    contentTypePopUpWindow.dismiss();
                    // As with the other dropdowns, the new filter refetches from page 1.
                    pageNum = 1;
                    initData();
                }
            });
            listView.setAdapter(mContentTypeFilterAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Category popup with two linked lists. Choosing a third-level item fills the fourth-level
     * list. The submit button narrows this screen's list to the chosen labels.
     */
    private void showPopUpWindow() {
        try {
            if (popView == null) {
                popView = LayoutInflater.from(this).inflate(R.layout.pop_homepage_content_filter, null);
            }
            // Unlike the other three dropdowns, this window's settings are applied only when it is
            // first created.
            if (popUpWindow == null) {
                //内容显示window
                popUpWindow = new BackgroundDarkPopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                popUpWindow.setFocusable(true);
                popUpWindow.setBackgroundDrawable(new ColorDrawable(0));
                popUpWindow.setOutsideTouchable(false);
                popUpWindow.setTouchable(true);
                popUpWindow.setDarkStyle(-1);
                popUpWindow.setDarkColor(Color.parseColor("#a0000000"));
                popUpWindow.resetDarkPosition();
                popUpWindow.darkBelow(mLlParentfilter);
            }
            popUpWindow.showAsDropDown(mLlParentfilter, 0, 0);
            // The dismiss listener is set again on each open. It calls upd on the level-four
            // adapter and redraws it.
            popUpWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mCategoryLevelFourAdapter.upd();
                    mCategoryLevelFourAdapter.notifyDataSetChanged();
                }
            });
            Button sub = popView.findViewById(R.id.btn_sub);

            // Both adapters are created once and bound to levelThreeCategory and
            // levelFourCategory, so later changes to those lists only need a notify.
            if (mCategoryLevelThreeAdapter == null) {
                RecyclerView recyclerView = popView.findViewById(R.id.level_three);
                recyclerView.setLayoutManager(new LinearLayoutManager(this));
                mCategoryLevelThreeAdapter = new CategoryLevelThreeAdapter(this, levelThreeCategory);
                recyclerView.setAdapter(mCategoryLevelThreeAdapter);
            }
            if (mCategoryLevelFourAdapter == null) {
                RecyclerView recyclerView = popView.findViewById(R.id.level_four);
                recyclerView.setLayoutManager(new LinearLayoutManager(this));
                mCategoryLevelFourAdapter = new CategoryLevelFourChooseAdapter(this, levelFourCategory);
                recyclerView.setAdapter(mCategoryLevelFourAdapter);
            }
            // Scans each top-level node's children for the node whose id equals oneLevelId. Only a
            // match with non-null children rebuilds the lists, and break ends only the inner loop.
            for (int i = 0; i < mCategory.size(); i++) {
                if (ListUtils.isEmpty(mCategory.get(i).getChildNodes())) continue;
                for (int j = 0; j < mCategory.get(i).getChildNodes().size(); j++) {
                    if (mCategory.get(i).getChildNodes().get(j).getId() == Integer.parseInt(oneLevelId) && mCategory.get(i).getChildNodes().get(j).getChildNodes() != null) {
                        levelThreeCategory.clear();
                        levelFourCategory.clear();
                        levelThreeCategory.addAll(mCategory.get(i).getChildNodes().get(j).getChildNodes());
                        if (mCategory.get(i).getChildNodes().get(j).getChildNodes() != null) {
                            // Marks only index 0 as selected. For a node with children A, B and C
                            // the map is {0: true, 1: false, 2: false}, and level four shows A's
                            // children.
                            HashMap<Integer, Boolean> map = new HashMap<>();
                            for (int k = 0; k < mCategory.get(i).getChildNodes().get(j).getChildNodes().size(); k++) {
                                map.put(k, k == 0);
                            }
                            mCategoryLevelThreeAdapter.updMap(map);
                            mCategoryLevelThreeAdapter.notifyDataSetChanged();
                            if (!ListUtils.isEmpty(mCategory.get(i).getChildNodes().get(j).getChildNodes().get(0).getChildNodes())) {
                                levelFourCategory.addAll(mCategory.get(i).getChildNodes().get(j).getChildNodes().get(0).getChildNodes());
                            }
                            // The level-four adapter's upd runs after level four is refilled from
                            // the first level-three item, followed by a redraw.
                            mCategoryLevelFourAdapter.upd();
                            mCategoryLevelFourAdapter.notifyDataSetChanged();
                        }
                        break;
                    }
                }
            }
            // Submit refetches from page 1 with the current filters and then closes the popup.
            sub.setOnClickListener(v -> {
                pageNum = 1;
                // An empty choice keeps the list's tags.
                if (!TextUtils.isEmpty(chooseLabel)) {
                    tagIds = chooseLabel;
                }
                initData();
                popUpWindow.dismiss();
            });
            mCategoryLevelThreeAdapter.setOnItemClickListener(new CategoryLevelThreeAdapter.OnItemSelectedListener() {
                @Override
                public void onItemSelected(View view, int position) {
                    // A level-three item with no children leaves level four showing its previous
                    // items.
                    if (!ListUtils.isEmpty(levelThreeCategory.get(position).getChildNodes())) {
                        levelFourCategory.clear();
                        levelFourCategory.addAll(levelThreeCategory.get(position).getChildNodes());
                        mCategoryLevelFourAdapter.notifyDataSetChanged();
                    }
                }
            });
            // The callback reports the level-four choice as a label string, a tag and a position,
            // and the position is not used here.
            mCategoryLevelFourAdapter.setOnItemClickListener((mChooseLabel, filterTag, position) -> {
                chooseLabel = mChooseLabel;
                // An empty tag keeps the previous filterTagId, while chooseLabel is always
                // overwritten.
                if (!TextUtils.isEmpty(filterTag)) {
                    filterTagId = filterTag;
                }
            });
        } catch (Exception e) {
            // Exceptions while building the category popup are printed, and the popup may then
            // show without lists.
            e.printStackTrace();
        }
    }


}
