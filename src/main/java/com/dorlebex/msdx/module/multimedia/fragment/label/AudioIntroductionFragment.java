/*
 * Shows the current catalog entry of an audio course and its author, and lets the user follow or
 * unfollow that author. The course bean travels as JSON in the fragment arguments. The constructor
 * writes it, and initView binds the views and parses it back into courseDescBean. initData paints
 * every view from that field, so it needs initView to have run first. update swaps in a new bean
 * and repaints. A tap on the follow button sends a follow request, and its reply flips the
 * author's follow status in the bean and restyles the button through isAttention.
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

public class AudioIntroductionFragment extends AppBaseFragment {

    private TextView mTvContent;
    private TextView mTvPlayCount;
    private TextView mTvLabel;
    private CircleImageView mIvHead;
    private TextView mTvName;
    private TextView mTvDesc;
    private TextView mTvAttention;
    private TextView mTvWhiteboard;
    /**
     * Parsed from the arguments in initView and replaced by update. After a successful follow
     * request, the author's follow status inside it is changed in place.
     */
    private CourseDescBean courseDescBean;
    /**
     * Set at each tap on the follow button and read back in the reply to tell which way the status
     * changed: "2" when the status was 0, "1" otherwise.
     */
    private String action = "";
    private TextView mTvIntroduction;

    /**
     * For the system, which recreates the fragment with its arguments after a restore.
     */
    public AudioIntroductionFragment() {
    }

    /**
     * Stores the bean as Gson JSON under "bean" instead of keeping the object, so the data is
     * still there when the system recreates the fragment through the empty constructor.
     */
    public AudioIntroductionFragment(CourseDescBean courseDescBean) {
        Bundle bundle = new Bundle();
        bundle.putString("bean", new Gson().toJson(courseDescBean));
        setArguments(bundle);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_audio_introduction;
    }

    /**
     * Needs the views already bound by initView, because it repaints them at once from the new
     * bean.
     */
    public void update(CourseDescBean courseDescBean) {
        this.courseDescBean = courseDescBean;
        initData();
    }

    @Override
    public void initData() {
        // Name, introduction and whiteboard text all come from the catalog entry at
        // getCourseInfoCatalogCurrentIndex.
        mTvContent.setText(courseDescBean.getCourseInfoCatalogs().get(courseDescBean.getCourseInfoCatalogCurrentIndex()).getName());
        mTvIntroduction.setText(courseDescBean.getCourseInfoCatalogs().get(courseDescBean.getCourseInfoCatalogCurrentIndex()).getContent());
        mTvPlayCount.setText(courseDescBean.getPlayNum() + "次播放");
        // Joins tag contents with " | " and then drops the last two characters, the bar and the
        // space after it. With tags A and B the buffer holds "A | B | " and the label gets "A | B
        // ". With no tags the label is set empty.
        StringBuffer buffer = new StringBuffer();
        for (CourseTag tag : courseDescBean.getCourseTags()) {
            buffer.append(tag.getContent()).append(" | ");
        }
        mTvLabel.setText(buffer.length() > 0 ? buffer.substring(0, buffer.length() - 2) : "");
        mTvName.setText(courseDescBean.getCourseInfoUserResponseDTO().getNickname());
        // A non-null real name overwrites the nickname set just above; otherwise the nickname
        // stays.
        if (courseDescBean.getCourseInfoUserResponseDTO().getRealName() != null) {
            mTvName.setText(courseDescBean.getCourseInfoUserResponseDTO().getRealName());
        }
        mTvDesc.setText(courseDescBean.getCourseInfoUserResponseDTO().getWhatMyself());

        // Follow status 0 gives the gray button style; any other value gives the main-colour
        // style.
        if (courseDescBean.getCourseInfoUserResponseDTO().getFollowStatus() == 0) {
            isAttention(true);
        } else {
            isAttention(false);
        }
        mTvWhiteboard.setText(courseDescBean.getCourseInfoCatalogs().get(courseDescBean.getCourseInfoCatalogCurrentIndex()).getWhiteboard());
        GlideManager.loadImage(getActivity(), courseDescBean.getCourseInfoUserResponseDTO().getHeadUrl(), mIvHead);

        // Set again on each repaint. It reads courseDescBean when tapped, so it opens the author
        // of whichever bean is current at that moment.
        mIvHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StartActivityUtils.gotoPersonal(getActivity(), courseDescBean.getCourseInfoUserResponseDTO().getId());
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Picks the action from the status before the request. Status 0 sends "2" and becomes 1 on
        // success; any other status sends "1" and becomes 0. Only onSuccess changes the status and
        // the button style.
        if (view.getId() == R.id.btn_attention) {
            if (courseDescBean.getCourseInfoUserResponseDTO().getFollowStatus() == 0) {
                action = "2";
            } else {
                action = "1";
            }
            HashMap<String, Object> params = new HashMap<>();
            // Both user ids are sent as strings.
            params.put("followedUserId", courseDescBean.getCourseInfoUserResponseDTO().getId() + "");
            params.put("action", action);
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
        // Rebuilds the bean from the JSON written by the one-argument constructor; initData reads
        // this field.
        courseDescBean = new Gson().fromJson(getArguments().getString("bean"), CourseDescBean.class);

    }

    /**
     * true gives the gray button with the multimedia_details_attention_a text, and false the
     * main-colour button with the multimedia_details_attention text. It only restyles the button
     * and leaves the bean untouched.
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
