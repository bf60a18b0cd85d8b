/*
 * Lets the user drill down a four-level category tree fetched from LabelRepo and posts the chosen
 * level-four label over EventBus. initView finds the top label strip and the submit button.
 * initData attaches the strip and calls setData, which sends the category request and builds the
 * level two to four lists. initListener then wires clicks on all four adapters, so it needs the
 * adapters that initData created. Picking a node replaces every lower list with that node's
 * children and resets the next level's selection, and submit appears only once a level-four list
 * is filled.
 */
package com.dorlebex.msdx.module.homepage;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorlebex.msdx.R;
import com.dorlebex.msdx.base.baseui.baseactivity.AppBaseActivity;
import com.dorlebex.msdx.entity.ChildNode;
import com.dorlebex.msdx.entity.MyCategoryBean;
import com.dorlebex.msdx.constant.EventConstant;
import com.dorlebex.msdx.event.MessageEvent;
import com.dorlebex.msdx.helper.network.callback.datacallback.ResultListCallback;
import com.dorlebex.msdx.manager.UserManager;
import com.dorlebex.msdx.module.category.CategoryLevelFourChooseAdapter;
import com.dorlebex.msdx.module.category.CategoryLevelThreeAdapter;
import com.dorlebex.msdx.module.category.CategoryLevelTwoAdapter;
import com.dorlebex.msdx.module.label.LabelRepo;
import com.dorlebex.msdx.utils.ListUtils;
import com.dorlebex.msdx.widget.CenterLayoutManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class HomePageFilterActivity extends AppBaseActivity {

    private RecyclerView mRecyclerViewLabel;
    private CenterLayoutManager mCenterLayoutManager;
    private MyChannelsAdapter mMyChannelsAdapter;
    /**
     * Strip item i is built from the same result entry as levelOneCategory item i, so a clicked
     * label position also indexes levelOneCategory.
     */
    private ArrayList<MyCategoryBean> mMyChannelsList = new ArrayList<>();
    private ArrayList<ChildNode> levelOneCategory = new ArrayList<>();
    /**
     * These lists are handed to the level adapters and are cleared and refilled in place, so a
     * notify shows new contents without rebuilding the adapters.
     */
    private ArrayList<ChildNode> levelTwoCategory = new ArrayList<>();
    private ArrayList<ChildNode> levelThreeCategory = new ArrayList<>();
    private ArrayList<ChildNode> levelFourCategory = new ArrayList<>();

    private int mUserId;
    /**
     * Starts at 0, matching the label that is selected first after loading.
     */
    private int lastLabelIndex;
    private Button btnSub;
    private CategoryLevelTwoAdapter mCategoryLevelTwoAdapter;
    private CategoryLevelThreeAdapter mCategoryLevelThreeAdapter;
    private CategoryLevelFourChooseAdapter mCategoryLevelFourAdapter;
    /**
     * Set by the level-four adapter. It stays empty until a level-four item is picked, and submit
     * posts whatever it holds.
     */
    private String chooseLabel="";

    @Override
    public void initData() {
        mCenterLayoutManager = new CenterLayoutManager(this);
        mCenterLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        mMyChannelsAdapter = new MyChannelsAdapter(mMyChannelsList);

        mRecyclerViewLabel.setLayoutManager(mCenterLayoutManager);
        mRecyclerViewLabel.setAdapter(mMyChannelsAdapter);
        // a guest reaches this screen from search too
        mUserId = UserManager.getInstance().getUser() == null ? -1 : UserManager.getInstance().getUser().getId();
        setData();

    }

    @Override
    public void initView(Bundle savedInstanceState) {
        mRecyclerViewLabel = findView(R.id.recyclerView_label);
        btnSub = findView(R.id.btn_sub);

    }

    @Override
    public void initListener() {
        super.initListener();
        mMyChannelsAdapter.setOnLabelClickListener((myCategoryBean, position) -> {
            // Scrolls only when a different label is clicked than last time.
            if (position != lastLabelIndex) {
                mCenterLayoutManager.smoothScrollToPosition(mRecyclerViewLabel, new RecyclerView.State(), position);
            }
            lastLabelIndex = position;
            // A top node with no children leaves the lower lists unchanged, although the strip
            // highlight has already moved.
            if (!ListUtils.isEmpty(levelOneCategory.get(position).getChildNodes())) {
                btnSub.setVisibility(View.GONE);
                levelTwoCategory.clear();
                levelThreeCategory.clear();
                levelFourCategory.clear();

                levelTwoCategory.addAll(levelOneCategory.get(position).getChildNodes());
                // Adds one false entry per child, so no level-two row starts selected. For
                // example, three children give {0:false,1:false,2:false}.
                HashMap<Integer, Boolean> map = new HashMap<>();
                for (int i = 0; i < levelOneCategory.get(position).getChildNodes().size(); i++) {
                    map.put(i, false);
                }
                mCategoryLevelTwoAdapter.updMap(map);
                mCategoryLevelTwoAdapter.notifyDataSetChanged();
                mCategoryLevelThreeAdapter.notifyDataSetChanged();
                mCategoryLevelFourAdapter.notifyDataSetChanged();
            }


        });
        mCategoryLevelTwoAdapter.setOnItemClickListener(new CategoryLevelTwoAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(View view, int position) {

                // Same steps one level down. Level three gets this node's children, level four is
                // emptied, and submit hides until a level-three pick fills level four again.
                if (!ListUtils.isEmpty(levelTwoCategory.get(position).getChildNodes())) {
                    levelThreeCategory.clear();
                    levelFourCategory.clear();
                    btnSub.setVisibility(View.GONE);
                    levelThreeCategory.addAll(levelTwoCategory.get(position).getChildNodes());
                    HashMap<Integer, Boolean> map = new HashMap<>();
                    for (int i = 0; i < levelTwoCategory.get(position).getChildNodes().size(); i++) {
                        map.put(i, false);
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
                    // Submit is offered only when a level-four list exists to choose from.
                    btnSub.setVisibility(View.VISIBLE);

                    mCategoryLevelFourAdapter.notifyDataSetChanged();

                }


            }
        });
        mCategoryLevelFourAdapter.setOnItemClickListener((chooseLabel, parentId, position) -> {
            this.chooseLabel=chooseLabel;
        });
    }

    private void setData() {
        LabelRepo labelRepo = new LabelRepo();
        HashMap<String, Object> labelParams = new HashMap<>();
        // onSuccess uses mCategoryLevelTwoAdapter and mMyChannelsAdapter, so it needs setData to
        // have built them below first. A null or empty result changes nothing.
        labelRepo.category(TAG, labelParams, new ResultListCallback<ChildNode>(ChildNode.class) {
            @Override
            public void onSuccess(ArrayList<ChildNode> arrayList) {
                if (arrayList != null && arrayList.size() > 0) {

                    levelOneCategory.addAll(arrayList);

                    // The first top node counts as preselected, so its children fill level two
                    // straight away.
                    if (!ListUtils.isEmpty(levelOneCategory.get(0).getChildNodes())) {
                        levelTwoCategory.addAll(levelOneCategory.get(0).getChildNodes());
                        HashMap<Integer, Boolean> map = new HashMap<>();
                        for (int i = 0; i < levelOneCategory.get(0).getChildNodes().size(); i++) {
                            map.put(i, false);
                        }
                        mCategoryLevelTwoAdapter.updMap(map);
                    }
                    mCategoryLevelTwoAdapter.notifyDataSetChanged();
                    for (int i = 0; i < arrayList.size(); i++) {
                        mMyChannelsList.add(new MyCategoryBean(i, arrayList.get(i).getParentId(), arrayList.get(i).getParentName(), arrayList.get(i).getId(), arrayList.get(i).getContent(), mUserId));


                    }

                    // Marks label 0 as selected, matching lastLabelIndex, and gives every label a
                    // key, as MyChannelsAdapter's binding requires.
                    HashMap<Integer, Boolean> map1 = new HashMap<>();
                    for (int i = 0; i < mMyChannelsList.size(); i++) {
                        if (i == 0) {
                            map1.put(i, true);
                        } else {
                            map1.put(i, false);
                        }
                    }
                    mMyChannelsAdapter.updMap(map1);
                    mMyChannelsAdapter.notifyDataSetChanged();


                }
            }

        });
        btnSub.setOnClickListener(v -> {
            // UPDATE_CHOOSE_LABEL carries the chosen label to whoever subscribes on the default EventBus, then
            // the screen closes.
            EventBus.getDefault().post(new MessageEvent<String>(EventConstant.UPDATE_CHOOSE_LABEL,chooseLabel));
            this.finish();
        });
        RecyclerView levelTwo = findView(R.id.level_two);
        levelTwo.setLayoutManager(new LinearLayoutManager(this));
        RecyclerView levelThree = findView(R.id.level_three);
        levelThree.setLayoutManager(new LinearLayoutManager(this));
        RecyclerView levelFour = findView(R.id.level_four);
        levelFour.setLayoutManager(new LinearLayoutManager(this));

        mCategoryLevelTwoAdapter = new CategoryLevelTwoAdapter(this, levelTwoCategory);
        mCategoryLevelThreeAdapter = new CategoryLevelThreeAdapter(this, levelThreeCategory);
        mCategoryLevelFourAdapter = new CategoryLevelFourChooseAdapter(this, levelFourCategory);
        levelTwo.setAdapter(mCategoryLevelTwoAdapter);
        levelThree.setAdapter(mCategoryLevelThreeAdapter);
        levelFour.setAdapter(mCategoryLevelFourAdapter);

    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_home_page_filter;
    }
}
