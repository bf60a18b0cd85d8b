/*
 * Runs a home screen that lists courses in a paged two-column grid, with a horizontal channel bar,
 * an image banner and drop-down filter panels above it. Every reload goes through updateData(),
 * which builds two request maps from the shared fields tagIds, contentType, progressLevel,
 * updateSort and pageNum and asks the presenter for courses and banners. Results come back through
 * homeCoursesSuccess(), homeCoursesFail() and homeBannerSuccess(). Label taps, filter picks and
 * EventBus events in eventMain() change those fields first, usually reset pageNum to 1, and then
 * reload. userPlayData() separately fetches the viewing quota for the current tag and drives the
 * reminder bar and VIP card. initData() uses views that initView() looks up, so it depends on
 * initView() having run first.
 */
package com.dorlebex.msdx.module.homepage;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.dorlebex.msdx.R;
import com.dorlebex.msdx.base.baseui.basefragment.AppBaseMVPFragment;
import com.dorlebex.msdx.entity.BannerInfo;
import com.dorlebex.msdx.entity.ChildNode;
import com.dorlebex.msdx.entity.CourseCatalogs;
import com.dorlebex.msdx.entity.HomeBean;
import com.dorlebex.msdx.entity.MyCategoryBean;
import com.dorlebex.msdx.entity.UserPlayBean;
import com.dorlebex.msdx.constant.EventConstant;
import com.dorlebex.msdx.event.MessageEvent;
import com.dorlebex.msdx.helper.network.callback.datacallback.ResultCallback;
import com.dorlebex.msdx.helper.network.callback.datacallback.ResultListCallback;
import com.dorlebex.msdx.manager.GlideManager;
import com.dorlebex.msdx.manager.UserManager;
import com.dorlebex.msdx.module.category.CategoryLevelFourChooseAdapter;
import com.dorlebex.msdx.module.category.CategoryLevelThreeAdapter;
import com.dorlebex.msdx.module.category.CategoryLevelTwoAdapter;
import com.dorlebex.msdx.module.label.LabelRepo;
import com.dorlebex.msdx.utils.ListUtils;
import com.dorlebex.msdx.utils.StartActivityUtils;
import com.dorlebex.msdx.widget.CenterLayoutManager;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as the presenter's HomePageView, so course and banner results arrive in the callbacks
 * below, and it keeps the request state between reloads in its fields.
 */
public class HomePageFragment extends AppBaseMVPFragment<HomePageView, HomePagePresenter> implements HomePageView {


    private Banner mBanner;
    private TextView mTvContentClassification;
    private TextView mTvComprehensiveRanking;
    private TextView mTvWatchProgress;
    private TextView mTvFilter;
    private LinearLayout mLlParentfilter;
    private LinearLayout mllSearchParent;
    private TextView mTvRemind;
    private RelativeLayout mRlRemind;
    private LinearLayout mRlNoData;
    private HomePagePalyAdapter mHomePagePalyAdapter;
    /**
     * Reused for every banner load: homeBannerSuccess() clears it before it adds the new image
     * URLs.
     */
    private final ArrayList<String> mBannerUrl = new ArrayList<>();
    /**
     * JSON array of MyCategoryBean that initData() turns into the channel bar.
     */
    private String labelListStr = "";
    private RecyclerView mRecyclerViewPlay;
    private RecyclerView mRecyclerViewLabel;
    private SmartRefreshLayout mRefreshLayout;
    private final int mUserId = -1;
    /**
     * Handed to HomePagePalyAdapter and changed in place, so every change is followed by
     * notifyDataSetChanged().
     */
    private final ArrayList<CourseCatalogs> mCourseCatalogs = new ArrayList<>();
    /**
     * 1-based page number. Any label or filter change resets it to 1, load-more adds one, and a
     * failed load-more takes one back.
     */
    private int pageNum = 1;
    /**
     * Each returned page is compared with this size. A page shorter than 20 items marks the end of
     * the data.
     */
    private final int pageSize = 20;
    /**
     * Position of the last tapped label, so tapping the same label again does not scroll the bar.
     */
    private int lastLabelIndex;
    private BackgroundDarkPopupWindow popUpWindow;
    private View popView;
    private BackgroundDarkPopupWindow classificationsearchPopUpWindow;
    private View classificationpopView;
    /**
     * Tag filter sent with both course and banner requests. "" stands for the "all" entry, and the
     * field stays null when initData() finds no labels.
     */
    private String tagIds = null;
    /**
     * Tag for the quota request. A level-four pick sets it to that node's parentId; otherwise
     * userPlayData() falls back to tagIds.
     */
    private String filterTagId = null;
    /**
     * Last non-empty quota tag, reused by userPlayData() when both filterTagId and tagIds are
     * empty.
     */
    private String tempId = null;
    /**
     * VIP flag from the last quota response. While it is true, the VIP card and the banner stay
     * hidden.
     */
    private boolean isVip;
    /**
     * Tag id of the last tapped label, handed to the search screen.
     */
    private String secondTagIds = "";
    private CategoryLevelTwoAdapter mCategoryLevelTwoAdapter;
    private CategoryLevelThreeAdapter mCategoryLevelThreeAdapter;
    private CategoryLevelFourChooseAdapter mCategoryLevelFourAdapter;
    private BackgroundDarkPopupWindow contentTypePopUpWindow;
    private View contentTypepopView;
    /**
     * Selected index in the content-type drop-down, sent as the contentType value. 0 is the first
     * option.
     */
    private int contentType = 0;
    /**
     * Selected index in the watch-progress drop-down. 0 is "all", 1 is 0%-20%, and so on up to 5
     * for 80%-100%.
     */
    private int progressLevel = 0;
    /**
     * Sort index as a string. After resetFilter() it is "" until an option is picked.
     */
    private String updateSort = "";
    /**
     * Each *Pos field is the row that is preselected when its drop-down opens again.
     */
    private int contentTypePos = 0;
    private int progressLevelPos = 0;
    private int updateSortPos = 0;
    private BackgroundDarkPopupWindow progressLevelPopUpWindow;
    private View progressLevelpopView;
    private View ivMore;
    private RelativeLayout rlParentMore;
    private ConstraintLayout clVip;
    /**
     * Set once, on the first course response. Any later response arriving less than 1000 ms after
     * that one returns early.
     */
    private long timeFlag;


    /**
     * Id of the selected channel as a string. "" hides the filter bar, and showPopUpWindow()
     * parses it as an int to find the channel in mCategory.
     */
    private String oneLevelId = "";
    /**
     * Full category tree, filled by the request in initData(). It is read only when the content
     * pop-up opens.
     */
    private final ArrayList<ChildNode> mCategory = new ArrayList<>();
    private final ArrayList<ChildNode> levelTwoCategory = new ArrayList<>();
    /**
     * Backing lists of the level-three and level-four adapters in the content pop-up. They are
     * cleared and refilled in place so the adapters see the changes.
     */
    private final ArrayList<ChildNode> levelThreeCategory = new ArrayList<>();
    private final ArrayList<ChildNode> levelFourCategory = new ArrayList<>();
    private MyChannelsAdapter mMyChannelsAdapter;
    /**
     * Channel bar data. Whenever it is filled, index 0 is the "all" entry with tagId -1.
     */
    private final ArrayList<MyCategoryBean> mMyChannelsList = new ArrayList<>();
    /**
     * Last tapped label. While it is null, the VIP screen is opened with -1 for both ids.
     */
    private MyCategoryBean selectCategory;
    /**
     * Label string from the last level-four pick, posted when the pop-up is submitted.
     */
    private String chooseLabel = "";

    public HomePageFragment(String labelListStr) {
        this.labelListStr = labelListStr;
        // kept in the arguments, so a fragment the system recreates by the no-arg constructor has it too
        Bundle args = new Bundle();
        args.putString("labelListStr", labelListStr);
        setArguments(args);
    }

    /**
     * Used when the fragment is recreated. initData() then reads labelListStr from the arguments,
     * and with no arguments it stays "" and the bar stays empty.
     */
    public HomePageFragment() {
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_home_page;
    }


    @Override
    public void initData() {
        // The arguments take priority over the field. A missing key gives null, which the next
        // check treats like an empty string.
        if (getArguments() != null) labelListStr = getArguments().getString("labelListStr");
        if (labelListStr != null && !labelListStr.equals("")) {
            // "all" is inserted before the parsed labels, so two labels in the JSON give three
            // entries, with "all" at position 0.
            mMyChannelsList.add(new MyCategoryBean(-1, -1, "", -1, "全部", -1));
            mMyChannelsList.addAll(new Gson().fromJson(labelListStr, new TypeToken<List<MyCategoryBean>>() {
            }.getType()));
        }

        CenterLayoutManager centerLayoutManager = new CenterLayoutManager(getActivity());
        centerLayoutManager.setOrientation(RecyclerView.HORIZONTAL);

        mMyChannelsAdapter = new MyChannelsAdapter(mMyChannelsList);

        // The first entry here is the "all" item, so tagIds and oneLevelId both become "" and the
        // filter bar starts hidden. With no labels, tagIds stays null and oneLevelId stays "".
        if (mMyChannelsList.size() > 0) {
            tagIds = mMyChannelsList.get(0).getTagId() == -1 ? "" : mMyChannelsList.get(0).getTagId() + "";
            oneLevelId = tagIds;
        }

        if (oneLevelId.equals("")) {
            mLlParentfilter.setVisibility(View.GONE);
        } else {
            mLlParentfilter.setVisibility(View.VISIBLE);
        }

        // Asynchronous. Its result is only stored in mCategory, and a null or empty result leaves
        // the list as it was.
        new LabelRepo().category(TAG, new HashMap<>(), new ResultListCallback<ChildNode>(ChildNode.class) {
            @Override
            public void onSuccess(ArrayList<ChildNode> data) {
                if (data != null && data.size() > 0) {
                    mCategory.addAll(data);
                }
            }
        });

        // First load: page 1 with the default filters.
        updateData();

        mRecyclerViewLabel.setLayoutManager(centerLayoutManager);
        mRecyclerViewLabel.setAdapter(mMyChannelsAdapter);
        mMyChannelsAdapter.setOnLabelClickListener(new MyChannelsAdapter.OnLabelClickListener() {
            @Override
            public void onClick(MyCategoryBean lable, int position) {
                Log.d("TAG", "选中的是：：：：：：：" + lable.getTagId() + ";" + lable.getParentId());
                selectCategory = lable;
                // CenterLayoutManager scrolls the tapped label toward the middle. The scroll is
                // skipped when the same label is tapped again.
                if (position != lastLabelIndex) {
                    centerLayoutManager.smoothScrollToPosition(mRecyclerViewLabel, new RecyclerView.State(), position);
                }
                lastLabelIndex = position;
                // A tagId of -1 ("all") becomes "". For example, a label with tagId 37 sets
                // secondTagIds, tagIds and oneLevelId to "37".
                secondTagIds = lable.getTagId() == -1 ? "" : lable.getTagId() + "";
                tagIds = lable.getTagId() == -1 ? "" : lable.getTagId() + "";
                oneLevelId = tagIds;

                // Clearing the earlier level-four pick makes userPlayData() use the new tagIds
                // instead.
                filterTagId = null;
                pageNum = 1;
                resetFilter();

                // The course and banner reload runs 100 ms after the click. updateData() reads tagIds
                // and the filter fields when it runs, so it sees the label and the reset filters
                // set above.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateData();
                    }
                }, 100);
                // The quota is only fetched for a real channel. "all" hides the VIP card, shows
                // fixed reminder text and clears tempId, so an older quota tag is not reused
                // later.
                if (!tagIds.equals("")) {
                    userPlayData();
                } else {
                    clVip.setVisibility(View.GONE);
                    mRlRemind.setVisibility(View.VISIBLE);
                    mTvRemind.setText("每个岗位下，免费体验五节，购买后全部视听");
                    tempId = null;
                }

                if (oneLevelId.equals("")) {
                    mLlParentfilter.setVisibility(View.GONE);
                } else {
                    mLlParentfilter.setVisibility(View.VISIBLE);
                }
            }
        });

        // Two courses per row.
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 2);
        mRecyclerViewPlay.setLayoutManager(manager);
        mHomePagePalyAdapter = new HomePagePalyAdapter(getActivity(), mCourseCatalogs);
        mRecyclerViewPlay.setAdapter(mHomePagePalyAdapter);
        mHomePagePalyAdapter.setOnItemClickListener(new HomePagePalyAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(View view, CourseCatalogs item) {
                // Opening a course requires a logged-in user. The flag passed is false only for
                // courses of type 2.
                if (UserManager.getInstance().getUser() != null) {
                    StartActivityUtils.gotoMultimediaDetails(getActivity(), item.getId(), item.getType() != 2);
                } else {
                    StartActivityUtils.gotoLogin(getActivity());
                }
            }
        });

    }

    /**
     * Puts all three drop-downs back on index 0 and restores their default captions and grey
     * colour. It does not reload; callers call updateData() themselves.
     */
    private void resetFilter() {
        progressLevelPos = contentTypePos = updateSortPos = 0;
        progressLevel = 0;
        mTvWatchProgress.setText(R.string.home_watch_progress);
        mTvWatchProgress.setTextColor(getResources().getColor(R.color.biank999));
        contentType = 0;
        mTvFilter.setText(R.string.home_filter);
        mTvFilter.setTextColor(getResources().getColor(R.color.biank999));
        updateSort = "";
        mTvComprehensiveRanking.setText(R.string.home_comprehensive_ranking);
        mTvComprehensiveRanking.setTextColor(getResources().getColor(R.color.biank999));
    }

    /**
     * Picks the quota tag in this order: filterTagId, then tagIds, then tempId. With filterTagId
     * null and tagIds "37", it sends "37" and stores it in tempId. With a level-four pick of "12",
     * it sends "12".
     */
    private void userPlayData() {
        HashMap<String, Object> map = new HashMap<>();

        if (TextUtils.isEmpty(filterTagId) || filterTagId.equals("")) {
            filterTagId = tagIds;
        }

        if (!TextUtils.isEmpty(filterTagId)) {
            tempId = filterTagId;
        } else if (!TextUtils.isEmpty(tempId)) {
            filterTagId = tempId;
        }
        map.put("tagId", filterTagId);
        new HomeRepo().userPlayData(TAG, map, new ResultCallback<UserPlayBean>(UserPlayBean.class) {
            @Override
            public void onSuccess(UserPlayBean data) {
                // With currentView 3 and viewMax 5, the reminder shows "3/5" inside its text. A
                // VIP user gets no reminder.
                isVip = data.isVip();
                if (data.isVip()) {
                    mRlRemind.setVisibility(View.GONE);
                } else {
                    mRlRemind.setVisibility(View.VISIBLE);
                    mTvRemind.setText("已体验  " + data.getCurrentView() + "/" + data.getViewMax() + "  购买后视听全部课程");
                }
                // This only hides the card. It is made visible only in homeCoursesSuccess().
                if (isVip || TextUtils.isEmpty(tagIds)) {
                    clVip.setVisibility(View.GONE);
                }
            }
        });
    }


    /**
     * Both requests read the shared fields at call time, so callers set tagIds, the filters and
     * pageNum before calling. The progress dialog opened here is closed by homeCoursesSuccess() or
     * homeCoursesFail(), not by the banner callback.
     */
    private void updateData() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("keyWord", "");
        map.put("contentType", contentType + "");
        map.put("tagIds", tagIds);
        map.put("progressLevel", progressLevel + "");
        map.put("updateSort", updateSort);
        map.put("pageNum", pageNum + "");
        map.put("pageSize", "20");
        showProgress(getString(R.string.wait));
        getPresenter().homeCourses(TAG, HomePageFragment.this, map);
        HashMap<String, Object> map1 = new HashMap<>();
        map1.put("tagId", tagIds);
        // Banner type is 1 for a specific tag and 0 when tagIds is null or "". For example, tagIds
        // "37" gives type 1.
        int type = 0;
        if (tagIds != null && tagIds.length() > 0) {
            type = 1;
        }
        map1.put("type", type);
        getPresenter().bannerList(TAG, HomePageFragment.this, map1);
    }


    /**
     * Looks up every view the other methods use and attaches the refresh header and footer.
     */
    @Override
    public void initView(View rootView, Bundle savedInstanceState) {
        mBanner = rootView.findViewById(R.id.banner);
        mRecyclerViewPlay = rootView.findViewById(R.id.recyclerView);
        mRecyclerViewLabel = rootView.findViewById(R.id.recyclerView_label);
        mTvContentClassification = rootView.findViewById(R.id.tv_content_classification);
        mTvComprehensiveRanking = rootView.findViewById(R.id.tv_comprehensive_ranking);
        mTvWatchProgress = rootView.findViewById(R.id.tv_watch_progress);
        mTvFilter = rootView.findViewById(R.id.tv_filter);
        mLlParentfilter = rootView.findViewById(R.id.ll_parentfilter);
        mllSearchParent = rootView.findViewById(R.id.ll_search_parent);
        mTvRemind = rootView.findViewById(R.id.tv_remind);
        mRlRemind = rootView.findViewById(R.id.rl_remind);
        mRlNoData = rootView.findViewById(R.id.rl_no_data);
        ivMore = rootView.findViewById(R.id.iv_more);
        rlParentMore = rootView.findViewById(R.id.rl_parentmore);
        mRefreshLayout = rootView.findViewById(R.id.refreshLayout);
        mRefreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()));
        mRefreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()));
        clVip = rootView.findViewById(R.id.v_vip_card);
    }

    @Override
    public void initListener() {
        super.initListener();
        mTvContentClassification.setOnClickListener(this);
        mTvComprehensiveRanking.setOnClickListener(this);
        mTvWatchProgress.setOnClickListener(this);
        mTvFilter.setOnClickListener(this);
        rlParentMore.setOnClickListener(this);
        // Pull-to-refresh reloads page 1. Load-more asks for the next page, and homeCoursesFail()
        // takes the number back if that request fails.
        mRefreshLayout.setOnRefreshListener(refreshLayout -> {
            pageNum = 1;
            updateData();
        });
        mRefreshLayout.setOnLoadMoreListener(refreshLayout -> {
            pageNum++;
            updateData();
        });
        // Search gets the last tapped channel, not a label chosen in the content pop-up.
        mllSearchParent.setOnClickListener(v -> {
            StartActivityUtils.gotoHomePageSearch(getActivity(), secondTagIds);
        });
    }

    @Override
    public void homeCoursesSuccess(HomeBean bean) {
        dismissProgress();
        // For example, a first response at 5000 ms sets timeFlag to 5000. A response at 5600 is
        // dropped after the dialog closes, and one at 6200 is shown.
        if (timeFlag <= 0) {
            timeFlag = System.currentTimeMillis();
        } else {
            if (System.currentTimeMillis() - timeFlag < 1 * 1000) {
                return;
            }
        }

        // The card shows only when the response has at least one banner, the user is not VIP and a
        // channel other than "all" is selected.
        clVip.setVisibility(bean.getBannerInfos().size() < 1 || isVip || TextUtils.isEmpty(tagIds) ? View.GONE : View.VISIBLE);
        clVip.setOnClickListener(v -> {
            if (UserManager.getInstance().getUser() != null) {
                StartActivityUtils.gotoVip(getActivity(), selectCategory == null ? -1 : selectCategory.getParentId(), selectCategory == null ? -1 : selectCategory.getTagId());
            } else {
                StartActivityUtils.gotoLogin(getActivity());
            }
        });
        // Both indicators are finished with a 1000 ms delay, whichever of them was running.
        mRefreshLayout.finishRefresh(1000);
        mRefreshLayout.finishLoadMore(1000);
        if (bean.getCourseCatalogs().getList() != null) {
            List<CourseCatalogs> list = bean.getCourseCatalogs().getList();
            // Page 1 replaces the list and re-enables load-more. For example, 12 items (fewer than
            // 20) mark no more data. Later pages append instead.
            if (pageNum == 1) {
                mCourseCatalogs.clear();
                mCourseCatalogs.addAll(bean.getCourseCatalogs().getList());
                mRefreshLayout.setNoMoreData(false);
                if (list == null || list.size() < pageSize) {
                    mRefreshLayout.finishRefreshWithNoMoreData();
                }
            } else {
                if (list != null) {
                    mCourseCatalogs.addAll(bean.getCourseCatalogs().getList());
                }
                if (list == null || list.size() < pageSize) {
                    mRefreshLayout.finishLoadMoreWithNoMoreData();
                }
            }

            // Switches between the grid and the empty view based on the whole accumulated list,
            // not just this page.
            if (mCourseCatalogs.size() > 0) {
                mRlNoData.setVisibility(View.GONE);
                mRecyclerViewPlay.setVisibility(View.VISIBLE);
            } else {
                mRlNoData.setVisibility(View.VISIBLE);
                mRecyclerViewPlay.setVisibility(View.GONE);
            }

            mHomePagePalyAdapter.notifyDataSetChanged();
        } else {
            // A null page shows the empty view, but the items already loaded stay in
            // mCourseCatalogs.
            mRlNoData.setVisibility(View.VISIBLE);
            mRecyclerViewPlay.setVisibility(View.GONE);
        }


    }

    @Override
    public void homeCoursesFail(String msg) {
        // On failure the progress and refresh indicators are closed and the list stays; a failed
        // load-more steps pageNum back, so the next one asks for the same page.
        dismissProgress();
        if (pageNum > 1) pageNum--;
        mRefreshLayout.finishRefresh(1000);
        mRefreshLayout.finishLoadMore(1000);
    }


    /**
     * The view and the window are created once and reused, while the styling is reapplied on every
     * show. A new adapter preselects progressLevelPos each time.
     */
    private void showProgressLevelPopUpWindow(final ArrayList<String> strings) {

        // Any exception while building or showing the pop-up is printed and goes no further.
        try {
            if (progressLevelpopView == null) {
                progressLevelpopView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_homepage_filter, null);
            }
            if (progressLevelPopUpWindow == null) {
                progressLevelPopUpWindow = new BackgroundDarkPopupWindow(progressLevelpopView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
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


            GridView listview = progressLevelpopView.findViewById(R.id.listview);
            ProgressLevelFilterAdapter filterAdapter = new ProgressLevelFilterAdapter(strings, getActivity(), progressLevelPos);
            filterAdapter.setOnCheckListener(new ClassificationFilterAdapter.onItemCheckListener() {
                @Override
                public void onItemClick(View v, int pos) {
                    // The row index is the request value. For example, picking "40%-60%" (row 3)
                    // sends progressLevel 3 on a reload of page 1.
                    progressLevel = pos;
                    mTvWatchProgress.setText(strings.get(pos));
                    mTvWatchProgress.setTextColor(getResources().getColor(R.color.main_color));
                    progressLevelPos = pos;
                    progressLevelPopUpWindow.dismiss();
                    pageNum = 1;
                    updateData();
                }
            });
            listview.setAdapter(filterAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same reuse pattern as the progress pop-up, over its own view and window, with updateSortPos
     * preselected.
     */
    private void showClassificationPopUpWindow(final ArrayList<String> strings) {

        try {
            if (classificationpopView == null) {
                classificationpopView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_homepage_filter, null);
            }
            if (classificationsearchPopUpWindow == null) {
                classificationsearchPopUpWindow = new BackgroundDarkPopupWindow(classificationpopView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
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

            GridView listview = classificationpopView.findViewById(R.id.listview);
            ClassificationFilterAdapter filterAdapter = new ClassificationFilterAdapter(strings, getActivity(), updateSortPos);
            filterAdapter.setOnCheckListener(new ClassificationFilterAdapter.onItemCheckListener() {
                @Override
                public void onItemClick(View v, int pos) {
                    // The sort value is the row index as a string, in the order onClick builds.
                    // For example, the second option sends "1".
                    updateSort = pos + "";
                    updateSortPos = pos;
                    mTvComprehensiveRanking.setText(strings.get(pos));
                    mTvComprehensiveRanking.setTextColor(getResources().getColor(R.color.main_color));
                    classificationsearchPopUpWindow.dismiss();
                    pageNum = 1;
                    updateData();
                }
            });
            listview.setAdapter(filterAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the image URLs in response order. An empty list ends in a hidden banner in
     * useBanner().
     */
    @Override
    public void homeBannerSuccess(List<BannerInfo> list) {
        mBannerUrl.clear();
        for (BannerInfo info : list) {
            mBannerUrl.add(info.getImageUrl());
        }
        useBanner(mBannerUrl);
    }


    @Override
    public HomePagePresenter createPresenter() {
        return new HomePagePresenter();
    }


    /**
     * Shows the banner first, then hides it when no channel is selected, the user is VIP or there
     * are no images. Auto-loop runs only with two or more images, and a new adapter is set on each
     * call.
     */
    public void useBanner(ArrayList<String> list) {

        mBanner.setVisibility(View.VISIBLE);
        mBanner.isAutoLoop(list.size() > 1);
        if (TextUtils.isEmpty(tagIds) || isVip || list.size() == 0) {
            mBanner.setVisibility(View.GONE);
        }
        mBanner.setAdapter(new BannerImageAdapter<String>(list) {
            @Override
            public void onBindView(BannerImageHolder holder, String imageUrl, int position, int size) {
                GlideManager.loadImage(getActivity(), imageUrl, holder.imageView);
            }
        }).addBannerLifecycleObserver(HomePageFragment.this)//添加生命周期观察者
                .setOnBannerListener(new OnBannerListener() {
                    @Override
                    public void OnBannerClick(Object data, int position) {
                        // The tap opens the same screen for every image, passing the current
                        // content type and tags rather than anything from the tapped banner.
                        if (data != null) {
                            Intent intent = new Intent(getActivity(), FreeActivity.class);
                            intent.putExtra("param_content_type", contentType);
                            intent.putExtra("param_tag_ids", tagIds);
                            getActivity().startActivity(intent);
                        }
                    }
                })
                .setIndicator(new CircleIndicator(getActivity()));
    }


    /**
     * Unlike the other pop-ups, this window is configured only once, when it is created. It then
     * fills level three with the children of the channel whose id equals oneLevelId and level four
     * with the first level-three node's children.
     */
    private void showPopUpWindow() {
        try {
            if (popView == null) {
                popView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_homepage_content_filter, null);
            }
            if (popUpWindow == null) {
                popUpWindow = new BackgroundDarkPopupWindow(popView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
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

            // Set again on every show, replacing the previous listener. On dismiss, the level-four
            // adapter is refreshed through upd().
            popUpWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mCategoryLevelFourAdapter.upd();
                    mCategoryLevelFourAdapter.notifyDataSetChanged();
                }
            });

            Button btSub = popView.findViewById(R.id.btn_sub);

            // The adapters are created once over levelThreeCategory and levelFourCategory, and
            // later shows reuse them.
            if (mCategoryLevelThreeAdapter == null) {
                RecyclerView levelThree = popView.findViewById(R.id.level_three);
                levelThree.setLayoutManager(new LinearLayoutManager(getActivity()));
                mCategoryLevelThreeAdapter = new CategoryLevelThreeAdapter(getActivity(), levelThreeCategory);
                levelThree.setAdapter(mCategoryLevelThreeAdapter);
            }

            if (mCategoryLevelFourAdapter == null) {
                RecyclerView levelFour = popView.findViewById(R.id.level_four);
                levelFour.setLayoutManager(new LinearLayoutManager(getActivity()));
                mCategoryLevelFourAdapter = new CategoryLevelFourChooseAdapter(getActivity(), levelFourCategory);
                levelFour.setAdapter(mCategoryLevelFourAdapter);
            }

            // Searches the second level of the tree. For example, with oneLevelId "37" and
            // mCategory[1].childNodes[2].id 37 with children [A, B], level three becomes [A, B]
            // and level four A's children. With no match, both lists keep their previous contents.
            for (int i = 0; i < mCategory.size(); i++) {
                if (ListUtils.isEmpty(mCategory.get(i).getChildNodes())) continue;
                for (int j = 0; j < mCategory.get(i).getChildNodes().size(); j++) {
                    if (mCategory.get(i).getChildNodes().get(j).getId() == Integer.parseInt(oneLevelId) &&
                            mCategory.get(i).getChildNodes().get(j).getChildNodes() != null) { //第一次打开的有三级的
                        levelThreeCategory.clear();
                        levelFourCategory.clear();
                        levelThreeCategory.addAll(mCategory.get(i).getChildNodes().get(j).getChildNodes());
                        if (mCategory.get(i).getChildNodes().get(j).getChildNodes() != null) {
                            // Keys are row indexes, and only row 0 is marked selected.
                            HashMap<Integer, Boolean> levelThreeMap = new HashMap<>();
                            for (int k = 0; k < mCategory.get(i).getChildNodes().get(j).getChildNodes().size(); k++) {
                                levelThreeMap.put(k, k == 0);
                            }
                            mCategoryLevelThreeAdapter.updMap(levelThreeMap);
                            mCategoryLevelThreeAdapter.notifyDataSetChanged();
                            // A first level-three node without children leaves level four empty.
                            if (!ListUtils.isEmpty(mCategory.get(i).getChildNodes().get(j).getChildNodes().get(0).getChildNodes())) {
                                levelFourCategory.addAll(mCategory.get(i).getChildNodes().get(j).getChildNodes().get(0).getChildNodes());
                            }
                            mCategoryLevelFourAdapter.upd();
                            mCategoryLevelFourAdapter.notifyDataSetChanged();
                        }

                        // This leaves only the inner loop; the outer loop goes on to the remaining
                        // groups.
                        break;
                    }
                }
            }

            // Submitting posts UPDATE_CHOOSE_LABEL with the chosen label. eventMain() then sets tagIds to it
            // and reloads. filterTagId was already set by the level-four click listener below.
            btSub.setOnClickListener(v -> {
                // eventMain() does not reset the page for this event, so it is reset here. An
                // empty chooseLabel is ignored there, and nothing reloads.
                pageNum = 1;
                EventBus.getDefault().post(new MessageEvent<>(EventConstant.UPDATE_CHOOSE_LABEL, chooseLabel));
                popUpWindow.dismiss();
            });

            mCategoryLevelThreeAdapter.setOnItemClickListener(new CategoryLevelThreeAdapter.OnItemSelectedListener() {
                @Override
                public void onItemSelected(View view, int position) {
                    // A level-three node without children leaves the previous level-four list in
                    // place.
                    if (!ListUtils.isEmpty(levelThreeCategory.get(position).getChildNodes())) {
                        levelFourCategory.clear();
                        levelFourCategory.addAll(levelThreeCategory.get(position).getChildNodes());
                        mCategoryLevelFourAdapter.notifyDataSetChanged();
                    }
                }
            });

            // The lambda parameter shadows the field of the same name, hence this.chooseLabel.
            mCategoryLevelFourAdapter.setOnItemClickListener((chooseLabel, parentId, position) -> {
                this.chooseLabel = chooseLabel;
                if (!TextUtils.isEmpty(parentId)) {
                    this.filterTagId = parentId;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Same reuse pattern as the other filter pop-ups, with contentTypePos preselected.
     */
    private void showContentTypePopUpWindow(final ArrayList<String> strings) {

        try {
            if (contentTypepopView == null) {
                contentTypepopView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_homepage_filter, null);
            }
            if (contentTypePopUpWindow == null) {
                contentTypePopUpWindow = new BackgroundDarkPopupWindow(contentTypepopView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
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

            GridView listview = contentTypepopView.findViewById(R.id.listview);
            ContentTypeFilterAdapter filterAdapter = new ContentTypeFilterAdapter(strings, getActivity(), contentTypePos);
            filterAdapter.setOnCheckListener((v, pos) -> {
                // The row index is sent as contentType, in the order onClick builds. For example,
                // the third option gives 2.
                contentType = pos;
                contentTypePos = pos;
                mTvFilter.setText(strings.get(pos));
                mTvFilter.setTextColor(getResources().getColor(R.color.main_color));
                contentTypePopUpWindow.dismiss();
                pageNum = 1;
                updateData();
            });
            listview.setAdapter(filterAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void eventMain(MessageEvent event) {
        // UPDATE_HOME_LABEL rebuilds the channel bar from edited labels, with a null or empty
        // payload meaning reload all categories, and reloads "all". UPDATE_CHOOSE_LABEL applies a
        // chosen filter label. LOGIN_AGAIN and UPDATE_HOME refresh quota and courses.
        if (event.requestCode == EventConstant.UPDATE_HOME_LABEL) {
            String data = (String) event.data;
            mMyChannelsList.clear();
            HashMap<Integer, Boolean> myChannelsMap = new HashMap<>();

            // With an empty payload, every second-level node in the tree becomes a label, numbered
            // from 0. For example, groups with 2 and 3 children give "all" plus five labels with
            // ids 0 to 4.
            if (data == null || data.equals("") || data.length() <= 0) {
                new LabelRepo().category(TAG, new HashMap<>(), new ResultListCallback<ChildNode>(ChildNode.class) {

                    @Override
                    public void onSuccess(ArrayList<ChildNode> data) {
                        mMyChannelsList.add(new MyCategoryBean(-1, -1, "", -1, "全部", -1));
                        int id = 0;
                        for (int i = 0; i < data.size(); i++) {
                            // Groups without children add no labels.
                            if (ListUtils.isEmpty(data.get(i).getChildNodes())) continue;
                            for (int j = 0; j < data.get(i).getChildNodes().size(); j++) {
                                mMyChannelsList.add(new MyCategoryBean(id, data.get(i).getChildNodes().get(j).getParentId(), data.get(i).getChildNodes().get(j).getParentName(),
                                        data.get(i).getChildNodes().get(j).getId(), data.get(i).getChildNodes().get(j).getContent(), -1));
                                id++;
                            }
                        }
                        // Only position 0, "all", is marked selected.
                        for (int i = 0; i < mMyChannelsList.size(); i++) {
                            myChannelsMap.put(i, i == 0);
                        }
                        mMyChannelsAdapter.updMap(myChannelsMap);
                        mMyChannelsAdapter.notifyDataSetChanged();
                    }
                });
            } else {
                // Same parsing as initData(): "all" first, then the labels from the JSON.
                mMyChannelsList.add(new MyCategoryBean(-1, -1, "", -1, "全部", -1));
                mMyChannelsList.addAll(new Gson().fromJson(data, new TypeToken<List<MyCategoryBean>>() {
                }.getType()));

                for (int i = 0; i < mMyChannelsList.size(); i++) {
                    myChannelsMap.put(i, i == 0);
                }
                mMyChannelsAdapter.updMap(myChannelsMap);
                mMyChannelsAdapter.notifyDataSetChanged();
            }
            // the list is still empty while the categories are loading; the first entry is "all" then
            tagIds = mMyChannelsList.isEmpty() || mMyChannelsList.get(0).getTagId() == -1 ? "" : mMyChannelsList.get(0).getTagId() + "";
            // the screen starts over on "all", as a tap on it does: channel, filters, quota tag, paging
            oneLevelId = secondTagIds = tagIds;
            selectCategory = null;
            // Position 0 is now current, so tapping "all" again does not scroll.
            lastLabelIndex = 0;
            filterTagId = tempId = null;
            mLlParentfilter.setVisibility(View.GONE);
            resetFilter();
            pageNum = 1;
            updateData();
            // Here filterTagId becomes "" from tagIds and tempId is null, so the quota request is
            // sent with an empty tagId.
            userPlayData();
        } else if (event.requestCode == EventConstant.UPDATE_CHOOSE_LABEL) {
            String labels = (String) event.data;
            // Only a non-empty label is applied. oneLevelId and secondTagIds keep the channel, so
            // the filter bar and search still use it.
            if (labels != null && !labels.equals("") && labels.length() > 0) {
                tagIds = labels;
                updateData();
            }
        } else if (event.requestCode == EventConstant.LOGIN_AGAIN) {
            userPlayData();
            pageNum = 1;
            updateData();
        } else if (event.requestCode == EventConstant.UPDATE_HOME) {
            userPlayData();
            pageNum = 1;
            updateData();
        }
    }

    @Override
    public boolean isUseEventBus() {
        return true;
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The content caption toggles its pop-up. The sort, type and progress captions build their
        // option lists, whose row order fixes the value sent for each pick.
        switch (v.getId()) {
            case R.id.tv_content_classification:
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
            case R.id.tv_comprehensive_ranking:
                ArrayList<String> strings = new ArrayList<>();
                strings.add(getString(R.string.home_default));
                strings.add(getString(R.string.home_new));
                strings.add(getString(R.string.home_earliest));
                showClassificationPopUpWindow(strings);
                break;
            case R.id.tv_filter:
                ArrayList<String> strings3 = new ArrayList<>();
                strings3.add(getString(R.string.home_all));
                strings3.add(getString(R.string.home_annexr));
                strings3.add(getString(R.string.home_whiteboard));
                strings3.add(getString(R.string.home_note));
                showContentTypePopUpWindow(strings3);
                break;
            case R.id.tv_watch_progress:
                ArrayList<String> strings4 = new ArrayList<>();
                strings4.add(getString(R.string.home_all));
                strings4.add("0%-20%");
                strings4.add("20%-40%");
                strings4.add("40%-60%");
                strings4.add("60%-80%");
                strings4.add("80%-100%");
                showProgressLevelPopUpWindow(strings4);
                break;
            // Editing labels requires a logged-in user; otherwise the login screen opens.
            case R.id.rl_parentmore:
                if (UserManager.getInstance().getUser() != null) {
                    StartActivityUtils.gotoEditLabel(getActivity());
                } else {
                    StartActivityUtils.gotoLogin(getActivity());
                }
                break;
        }
    }
}
