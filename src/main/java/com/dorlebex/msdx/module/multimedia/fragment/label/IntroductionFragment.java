/*
 * Shows the current catalog entry of a course and its author, with a button to follow or unfollow
 * that author. The bean is passed as JSON in the arguments. initView binds the views and parses
 * the bean into courseDescBean, and initData then fills every view from it, so the two must run in
 * that order. update replaces the bean and repaints. The follow button sends a request whose reply
 * flips the stored follow status and restyles the button through isAttention.
 */
package com.dorlebex.msdx.module.multimedia.fragment.label;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.dorlebex.msdx.R;
import com.dorlebex.msdx.base.baseui.basefragment.AppBaseFragment;
import com.dorlebex.msdx.entity.CourseDescBean;
import com.dorlebex.msdx.entity.CourseTag;
import com.dorlebex.msdx.entity.NoDataBean;
import com.dorlebex.msdx.helper.network.callback.datacallback.ResultCallback;
import com.dorlebex.msdx.manager.GlideManager;
import com.dorlebex.msdx.manager.UserManager;
import com.dorlebex.msdx.module.account.AccountRepo;
import com.dorlebex.msdx.task.Task;
import com.dorlebex.msdx.utils.StartActivityUtils;
import com.dorlebex.msdx.view.CircleImageView;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class IntroductionFragment extends AppBaseFragment {

    private TextView mTvContent;
    private TextView mTvPlayCount;
    private TextView mTvLabel;
    private CircleImageView mIvHead;
    private TextView mTvName;
    private TextView mTvDesc;
    private TextView mTvAttention;
    private TextView mTvWhiteboard;
    /**
     * Comes from the arguments in initView or from update. Its author's follow status is rewritten
     * in place when a follow request succeeds.
     */
    private CourseDescBean courseDescBean;
    /**
     * Written at each follow tap and read in the reply to know the direction: "2" when the status
     * was 0, "1" for any other status.
     */
    private String action = "";
    private TextView mTvIntroduction;

    /**
     * For the system, which recreates the fragment with its arguments after a restore.
     */
    public IntroductionFragment() {
    }

    /**
     * Keeps only a Gson JSON copy of the bean in the arguments, so a fragment the system recreates
     * with the empty constructor can rebuild it.
     */
    public IntroductionFragment(CourseDescBean courseDescBean) {
        Bundle bundle = new Bundle();
        bundle.putString("bean", new Gson().toJson(courseDescBean));
        setArguments(bundle);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_introduction;
    }

    /**
     * Every value shown is read from courseDescBean, so the views and the bean must both be set
     * before this runs.
     */
    @Override
    public void initData() {
        // The name, introduction and whiteboard come from the catalog entry chosen by
        // getCourseInfoCatalogCurrentIndex.
        mTvContent.setText(courseDescBean.getCourseInfoCatalogs().get(courseDescBean.getCourseInfoCatalogCurrentIndex()).getName());
        mTvIntroduction.setText(courseDescBean.getCourseInfoCatalogs().get(courseDescBean.getCourseInfoCatalogCurrentIndex()).getContent());
        mTvPlayCount.setText(courseDescBean.getPlayNum() + "次播放");
        // Each tag is followed by " | ", and the last two characters are cut off. Tags X, Y and Z
        // give "X | Y | Z ", and no tags give an empty label.
        StringBuffer buffer = new StringBuffer();
        for (CourseTag tag : courseDescBean.getCourseTags()) {
            buffer.append(tag.getContent()).append(" | ");
        }
        mTvLabel.setText(buffer.length() > 0 ? buffer.substring(0, buffer.length() - 2) : "");
        mTvName.setText(courseDescBean.getCourseInfoUserResponseDTO().getNickname());
        // The real name replaces the nickname only when it is neither null nor empty; an empty
        // real name keeps the nickname.
        if (courseDescBean.getCourseInfoUserResponseDTO().getRealName() != null
                && !courseDescBean.getCourseInfoUserResponseDTO().getRealName().isEmpty()) {
            mTvName.setText(courseDescBean.getCourseInfoUserResponseDTO().getRealName());
        }
        mTvDesc.setText(courseDescBean.getCourseInfoUserResponseDTO().getWhatMyself());

        // Status 0 shows the gray button, and any other status the main-colour one.
        if (courseDescBean.getCourseInfoUserResponseDTO().getFollowStatus() == 0) {
            isAttention(true);
        } else {
            isAttention(false);
        }
        mTvWhiteboard.setText(courseDescBean.getCourseInfoCatalogs().get(courseDescBean.getCourseInfoCatalogCurrentIndex()).getWhiteboard());
        GlideManager.loadImage(getActivity(), courseDescBean.getCourseInfoUserResponseDTO().getHeadUrl(), mIvHead);

        // Reinstalled on each repaint. It looks up courseDescBean at tap time, so after update it
        // opens the new author.
        mIvHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StartActivityUtils.gotoPersonal(getActivity(), courseDescBean.getCourseInfoUserResponseDTO().getId());
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The action follows the status before the request. From status 0 it sends "2" and sets 1
        // on success; from any other status it sends "1" and sets 0. Status and button change only
        // in onSuccess.
        if (view.getId() == R.id.btn_attention) {
            if (courseDescBean.getCourseInfoUserResponseDTO().getFollowStatus() == 0) {
                action = "2";
            } else {
                action = "1";
            }
            HashMap<String, Object> params = new HashMap<>();
            params.put("followedUserId", courseDescBean.getCourseInfoUserResponseDTO().getId() + "");
            params.put("action", action);
            // The current user's id and the followed author's id are both sent as strings.
            params.put("userId", UserManager.getInstance().getUser().getId() + "");
            new AccountRepo().dofollow(TAG, params, new ResultCallback<NoDataBean>(NoDataBean.class) {
                @Override
                public void onSuccess(NoDataBean bean) {
                    if (action.equals("2")) {
                        courseDescBean.getCourseInfoUserResponseDTO().setFollowStatus(1);
                        ToastUtils.showShort(getString(R.string.multimedia_details_attention_a_success));
                        isAttention(false);
                    } else {
                        courseDescBean.getCourseInfoUserResponseDTO().setFollowStatus(0);
                        ToastUtils.showShort(getString(R.string.multimedia_details_attention_success));
                        isAttention(true);
                    }
                    // 更新个人空间信息
                    Task.getUserSpace(UserManager.getInstance().getUser().getId());
                }
            });
        }
    }

    @Override
    public void initListener() {
        mTvAttention.setOnClickListener(this);
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        mTvContent = findView(R.id.tv_content);
        mTvPlayCount = findView(R.id.tv_play_count);
        mTvLabel = findView(R.id.tv_label);
        mIvHead = findView(R.id.iv_head);
        mTvName = findView(R.id.tv_name);
        mTvDesc = findView(R.id.tv_desc);
        mTvAttention = findView(R.id.btn_attention);
        mTvWhiteboard = findView(R.id.tv_whiteboard);
        mTvIntroduction= findView(R.id.tv_introduction);
        // Turns the "bean" argument back into the bean object that initData and the follow button
        // read.
        courseDescBean = new Gson().fromJson(getArguments().getString("bean"), CourseDescBean.class);

    }

    /**
     * Restyles the button only. true sets the multimedia_details_attention_a text on the gray
     * background, and false sets the multimedia_details_attention text on the main background with
     * white text.
     */
    private void isAttention(boolean is) {
        if (is) {
            mTvAttention.setText(getActivity().getResources().getString(R.string.multimedia_details_attention_a));
            mTvAttention.setBackgroundResource(R.drawable.common_btn_half_circle_gray);
            mTvAttention.setTextColor(getResources().getColor(R.color.biank666));

        } else {
            mTvAttention.setText(getActivity().getResources().getString(R.string.multimedia_details_attention));
            mTvAttention.setBackground(getResources().getDrawable(R.drawable.common_btn_half_circle_main));
            mTvAttention.setTextColor(getResources().getColor(R.color.white));

        }
    }

}
