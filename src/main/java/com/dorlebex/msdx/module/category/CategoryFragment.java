/*
 * Four-level category browser: a horizontal row of top-level tabs above three vertical columns for
 * levels two, three and four. initData sets up the tab list and calls setData, which builds the
 * column adapters around the shared levelTwo/Three/FourCategory lists and fetches the category
 * tree through LabelRepo. Selecting a node at one level refills the next level with its children,
 * empties any deeper levels and notifies the adapters. Tapping a level-four node opens the
 * category result screen with that node's id. initListener uses the adapters created in setData,
 * so initData has to run before it.
 */
package com.dorlebex.msdx.module.category;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorlebex.msdx.R;
import com.dorlebex.msdx.base.baseui.basefragment.AppBaseFragment;
import com.dorlebex.msdx.entity.ChildNode;
import com.dorlebex.msdx.entity.MyCategoryBean;
import com.dorlebex.msdx.helper.network.callback.datacallback.ResultListCallback;
import com.dorlebex.msdx.module.homepage.MyChannelsAdapter;
import com.dorlebex.msdx.module.label.LabelRepo;
import com.dorlebex.msdx.utils.ListUtils;
import com.dorlebex.msdx.utils.StartActivityUtils;
import com.dorlebex.msdx.widget.CenterLayoutManager;

import java.util.ArrayList;
import java.util.HashMap;

public class CategoryFragment extends AppBaseFragment {
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private ArrayList<MyCategoryBean> mMyChannelsList = new ArrayList<>();
    private MyChannelsAdapter mMyChannelsAdapter;

    private CategoryLevelTwoAdapter mCategoryLevelTwoAdapter;
    private CategoryLevelThreeAdapter mCategoryLevelThreeAdapter;
    private CategoryLevelFourAdapter mCategoryLevelFourAdapter;
    /**
     * Position of the last tapped tab; it starts at 0, so a first tap on tab 0 does not scroll.
     */
    private int lastLabelIndex;
    private CenterLayoutManager mCenterLayoutManager;
    /**
     * Passed unchanged as the last MyCategoryBean argument for every tab.
     */
    private int mUserId = -1;
    /**
     * Top-level nodes from the server; the tab at position k is built from
     * levelOneCategory.get(k), so both lists share indexes.
     */
    private ArrayList<ChildNode> levelOneCategory = new ArrayList<>();
    /**
     * These lists are handed to the column adapters, and the listeners change them in place with
     * clear/addAll before notifying.
     */
    private ArrayList<ChildNode> levelTwoCategory = new ArrayList<>();
    private ArrayList<ChildNode> levelThreeCategory = new ArrayList<>();
    private ArrayList<ChildNode> levelFourCategory = new ArrayList<>();
    private RecyclerView mLabelRecyclerview;
    private LinearLayout mLlSearchParent;

    @Override
    public void initData() {
        // Uses mRecyclerView assigned in initView, so initView must run before initData.
        mCenterLayoutManager = new CenterLayoutManager(getActivity());
        mCenterLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        mMyChannelsAdapter = new MyChannelsAdapter(mMyChannelsList);
        mRecyclerView.setLayoutManager(mCenterLayoutManager);
        mRecyclerView.setAdapter(mMyChannelsAdapter);
        setData();
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        mRecyclerView = findView(R.id.lv);
    }

    @Override
    public void initListener() {
        super.initListener();
        mMyChannelsAdapter.setOnLabelClickListener(new MyChannelsAdapter.OnLabelClickListener() {
            @Override
            public void onClick(MyCategoryBean myCategoryBean, int position) {
                // Smooth-scrolls the tab row only when a different tab is chosen;
                // CenterLayoutManager does the positioning.
                if (position != lastLabelIndex) {
                    mCenterLayoutManager.smoothScrollToPosition(mRecyclerView, new RecyclerView.State(), position);
                }
                lastLabelIndex = position;
                // If the chosen top-level node has no children, the lower columns keep whatever
                // they showed before.
                if (!ListUtils.isEmpty(levelOneCategory.get(position).getChildNodes())) {
                    levelTwoCategory.clear();
                    levelThreeCategory.clear();
                    levelFourCategory.clear();
                    levelTwoCategory.addAll(levelOneCategory.get(position).getChildNodes());
                    // A fresh map with every level-two row set to false clears the previous
                    // highlight; keys 0..n-1 match the new positions, e.g. three children give
                    // {0:false,1:false,2:false}.
                    HashMap<Integer, Boolean> map = new HashMap<>();
                    for (int j = 0; j < levelOneCategory.get(position).getChildNodes().size(); j++) {
                        map.put(j, false);
                    }
                    mCategoryLevelTwoAdapter.updMap(map);
                    mCategoryLevelTwoAdapter.notifyDataSetChanged();
                    // Levels three and four were emptied above, so notifying them clears those
                    // columns.
                    mCategoryLevelThreeAdapter.notifyDataSetChanged();
                    mCategoryLevelFourAdapter.notifyDataSetChanged();
                }
            }
        });
        mCategoryLevelTwoAdapter.setOnItemClickListener(new CategoryLevelTwoAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(View view, int position) {
                // Same rule one level down: level three is refilled, level four emptied, and level
                // two is left as it is.
                if (!ListUtils.isEmpty(levelTwoCategory.get(position).getChildNodes())) {
                    levelThreeCategory.clear();
                    levelFourCategory.clear();
                    levelThreeCategory.addAll(levelTwoCategory.get(position).getChildNodes());
                    HashMap<Integer, Boolean> map = new HashMap<>();
                    for (int j = 0; j < levelTwoCategory.get(position).getChildNodes().size(); j++) {
                        map.put(j, false);
                    }
                    mCategoryLevelThreeAdapter.updMap(map);
                    mCategoryLevelThreeAdapter.notifyDataSetChanged();
                    mCategoryLevelFourAdapter.notifyDataSetChanged();
                }
            }
        });
        mCategoryLevelThreeAdapter.setOnItemClickListener(new CategoryLevelThreeAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(View view, int position) {
                // Only level four is rebuilt here; a node with no children leaves level four
                // unchanged.
                if (!ListUtils.isEmpty(levelThreeCategory.get(position).getChildNodes())) {
                    levelFourCategory.clear();
                    levelFourCategory.addAll(levelThreeCategory.get(position).getChildNodes());
                    mCategoryLevelFourAdapter.notifyDataSetChanged();
                }
            }
        });
        mCategoryLevelFourAdapter.setOnItemClickListener(new CategoryLevelFourAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(View view, int position) {
                // The node id is converted to a String for the result screen.
                StartActivityUtils.gotoCategoryResult(getActivity(), levelFourCategory.get(position).getId() + "");
            }
        });
    }

    private void setData() {
        LabelRepo labelRepo = new LabelRepo();
        HashMap<String, Object> map = new HashMap<>();
        labelRepo.category(TAG, map, new ResultListCallback<ChildNode>(ChildNode.class) {
            @Override
            public void onSuccess(ArrayList<ChildNode> data) {
                // A null or empty result leaves every level list and the tab row empty.
                if (data != null && data.size() > 0) {
                    levelOneCategory.addAll(data);


                    // Preloads level two from the first top-level node and resets its highlight
                    // map, matching tab 0, which is marked selected below.
                    if (!ListUtils.isEmpty(levelOneCategory.get(0).getChildNodes())) {
                        levelTwoCategory.addAll(levelOneCategory.get(0).getChildNodes());
                        HashMap<Integer, Boolean> map = new HashMap<>();
                        for (int j = 0; j < levelOneCategory.get(0).getChildNodes().size(); j++) {
                            map.put(j, false);
                        }
                        mCategoryLevelTwoAdapter.updMap(map);
                    }


                    for (int k = 0; k < data.size(); k++) {
                        // Each tab keeps its index k together with the node's parent id, parent
                        // name, id and content.
                        mMyChannelsList.add(new MyCategoryBean(k, data.get(k).getParentId(), data.get(k).getParentName(), data.get(k).getId(), data.get(k).getContent(), mUserId));
                    }
                    HashMap<Integer, Boolean> hashMap = new HashMap<>();
                    for (int i = 0; i < mMyChannelsList.size(); i++) {
                        // Only tab 0 starts selected, e.g. three tabs give
                        // {0:true,1:false,2:false}.
                        hashMap.put(i, i == 0);
                    }
                    mMyChannelsAdapter.updMap(hashMap);
                    mMyChannelsAdapter.notifyDataSetChanged();
                    // After 100 ms on the main thread, clicks the first child view of the tab row;
                    // getChildAt returns null when no row is laid out yet, and then nothing
                    // happens.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            View firstChild = mRecyclerView.getChildAt(0);
                            if (firstChild != null) {
                                firstChild.performClick();
                            }
                        }
                    }, 100);

                }
            }

        });
        // These views are looked up and the column adapters created in the same setData call,
        // right after the request is started, not in initView or initData.
        mLlSearchParent = findView(R.id.ll_search_parent);
        mLlSearchParent.setOnClickListener(v -> StartActivityUtils.gotoHomePageSearch(getActivity(), ""));
        RecyclerView levelTwo = findView(R.id.level_two);
        RecyclerView levelThree = findView(R.id.level_three);
        RecyclerView levelFour = findView(R.id.level_four);
        //创建默认的线性LayoutManager
        levelTwo.setLayoutManager(new LinearLayoutManager(getActivity()));
        levelThree.setLayoutManager(new LinearLayoutManager(getActivity()));
        levelFour.setLayoutManager(new LinearLayoutManager(getActivity()));
        mCategoryLevelTwoAdapter = new CategoryLevelTwoAdapter(getActivity(), levelTwoCategory);
        levelTwo.setAdapter(mCategoryLevelTwoAdapter);
        mCategoryLevelThreeAdapter = new CategoryLevelThreeAdapter(getActivity(), levelThreeCategory);
        levelThree.setAdapter(mCategoryLevelThreeAdapter);
        mCategoryLevelFourAdapter = new CategoryLevelFourAdapter(getActivity(), levelFourCategory);
        levelFour.setAdapter(mCategoryLevelFourAdapter);

    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_category;
    }
}
