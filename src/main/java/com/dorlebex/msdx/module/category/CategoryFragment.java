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
    private int lastLabelIndex;
    private CenterLayoutManager mCenterLayoutManager;
    private int mUserId = -1;
    private ArrayList<ChildNode> levelOneCategory = new ArrayList<>();
    private ArrayList<ChildNode> levelTwoCategory = new ArrayList<>();
    private ArrayList<ChildNode> levelThreeCategory = new ArrayList<>();
    private ArrayList<ChildNode> levelFourCategory = new ArrayList<>();
    private RecyclerView mLabelRecyclerview;
    private LinearLayout mLlSearchParent;

    @Override
    public void initData() {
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
                if (position != lastLabelIndex) {
                    mCenterLayoutManager.smoothScrollToPosition(mRecyclerView, new RecyclerView.State(), position);
                }
                lastLabelIndex = position;
                if (!ListUtils.isEmpty(levelOneCategory.get(position).getChildNodes())) {
                    levelTwoCategory.clear();
                    levelThreeCategory.clear();
                    levelFourCategory.clear();
                    levelTwoCategory.addAll(levelOneCategory.get(position).getChildNodes());
                    HashMap<Integer, Boolean> map = new HashMap<>();
                    for (int j = 0; j < levelOneCategory.get(position).getChildNodes().size(); j++) {
                        map.put(j, false);
                    }
                    mCategoryLevelTwoAdapter.updMap(map);
                    mCategoryLevelTwoAdapter.notifyDataSetChanged();
                    mCategoryLevelThreeAdapter.notifyDataSetChanged();
                    mCategoryLevelFourAdapter.notifyDataSetChanged();
                }
            }
        });
        mCategoryLevelTwoAdapter.setOnItemClickListener(new CategoryLevelTwoAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(View view, int position) {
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
                StartActivityUtils.gotoCategoryResult(getActivity(), levelFourCategory.get(position).getId() + "");
            }
        });
    }

    private void setData() {
        LabelRepo labelRepo = new LabelRepo();
        HashMap<String, Object> map = new HashMap<>();
        labelRepo.category(TAG, map, new ResultListCallback<ChildNode>(ChildNode.class) {
            @Override
            public void onSuccess(ArrayList<ChildNode> item) {
                if (item != null && item.size() > 0) {
                    levelOneCategory.addAll(item);


                    if (!ListUtils.isEmpty(levelOneCategory.get(0).getChildNodes())) {
                        levelTwoCategory.addAll(levelOneCategory.get(0).getChildNodes());
                        HashMap<Integer, Boolean> map = new HashMap<>();
                        for (int j = 0; j < levelOneCategory.get(0).getChildNodes().size(); j++) {
                            map.put(j, false);
                        }
                        mCategoryLevelTwoAdapter.updMap(map);
                    }


                    for (int k = 0; k < item.size(); k++) {
                        mMyChannelsList.add(new MyCategoryBean(k, item.get(k).getParentId(), item.get(k).getParentName(), item.get(k).getId(), item.get(k).getContent(), mUserId));
                    }
                    HashMap<Integer, Boolean> hashMap = new HashMap<>();
                    for (int i = 0; i < mMyChannelsList.size(); i++) {
                        hashMap.put(i, i == 0 ? true : false);
                    }
                    mMyChannelsAdapter.updMap(hashMap);
                    mMyChannelsAdapter.notifyDataSetChanged();
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            View inflate = mRecyclerView.getChildAt(0);
                            if (inflate != null) {
                                inflate.performClick();
                            }
                        }
                    }, 100);

                }
            }

        });
        mLlSearchParent = (LinearLayout) findView(R.id.ll_search_parent);
        mLlSearchParent.setOnClickListener(v -> StartActivityUtils.gotoHomePageSearch(getActivity(), ""));
        RecyclerView levelTwo = findView(R.id.level_two);
        RecyclerView levelThree = findView(R.id.level_three);
        RecyclerView levelFour = findView(R.id.level_four);
        //创建默认的线性LayoutManager
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        levelTwo.setLayoutManager(layoutManager);
        LinearLayoutManager layoutManager1 = new LinearLayoutManager(getActivity());
        levelThree.setLayoutManager(layoutManager1);
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(getActivity());
        levelFour.setLayoutManager(layoutManager2);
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
