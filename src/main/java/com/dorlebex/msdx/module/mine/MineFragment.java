/*
 * Shows the signed-in user's profile and sends taps on its rows to other screens. initView looks
 * up the widgets and makes this fragment the click listener for every one of them. initData then
 * fills those widgets from the UserManager user, so initView must run first or the writes hit null
 * fields. onClick picks an action by view id: most open a screen through StartActivityUtils, while
 * the collection and cache taps go to a host-supplied OnCallListener. Event-bus delivery is
 * enabled, so an UPDATE_USERINFO event runs initData again to refresh the shown fields.
 */
package com.dorlebex.msdx.module.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.dorlebex.msdx.R;
import com.dorlebex.msdx.base.baseui.basefragment.AppBaseFragment;
import com.dorlebex.msdx.entity.UserBean;
import com.dorlebex.msdx.constant.EventConstant;
import com.dorlebex.msdx.event.MessageEvent;
import com.dorlebex.msdx.manager.ConfigManager;
import com.dorlebex.msdx.manager.GlideManager;
import com.dorlebex.msdx.manager.UserManager;
import com.dorlebex.msdx.module.mine.config.ConfigInfo;
import com.dorlebex.msdx.task.Task;
import com.dorlebex.msdx.utils.StartActivityUtils;
import com.dorlebex.msdx.view.CircleImageView;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class MineFragment extends AppBaseFragment {

    private CircleImageView mUserPortrait;
    private TextView mNickName, mDesc, mCollection, mFollow, mFans;
    private Button mApplyTeacher;

    /**
     * Replaced on each initData run; onClick reads its id when opening the personal page.
     */
    private UserBean userBean;
    /**
     * Stays null until setOnCallListener is called; onClick checks it before each use.
     */
    private OnCallListener mListener;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_mine;
    }

    @Override
    public boolean isUseEventBus() {
        return true;
    }

    @Override
    public void initData() {
        // Fields of the returned user are read with no null check, so a user must already be
        // stored in UserManager.
        userBean = UserManager.getInstance().getUser();
        String name;
        // The ID-card name wins; the nickname is used only when the ID-card name is null or empty.
        if (TextUtils.isEmpty(userBean.getIdcardName())) {
            name = userBean.getNickname();
        } else {
            name = userBean.getIdcardName();
        }
        // An 11-character name with no '*' keeps its first 3 and last 4 characters, and its middle
        // four become "****". For example, "abcdefghijk" becomes "abc****hijk". Names of any other
        // length, or names already holding '*', are shown unchanged.
        if (!TextUtils.isEmpty(name) && name.length() == 11 && !name.contains("*")) {
            name = name.substring(0, 3) + "****" + name.substring(7, name.length());
        }
        mNickName.setText(name);
        mDesc.setText(userBean.getWhatMyself());
        // A non-empty head URL loads as a circle image, with the default avatar used for both
        // placeholder and error. An empty or null URL shows the default drawable directly.
        if (!TextUtils.isEmpty(userBean.getHeadUrl()))
            GlideManager.loadCircleImage(getActivity(), userBean.getHeadUrl(), R.drawable.icon_avatar_default, R.drawable.icon_avatar_default, mUserPortrait);
        else GlideManager.loadImage(getActivity(), R.drawable.icon_avatar_default, mUserPortrait);
        mCollection.setText(String.valueOf(userBean.getCollectionNum()));
        mFans.setText(String.valueOf(userBean.getFansNum()));
        mFollow.setText(String.valueOf(userBean.getFollowNum()));
        // Called with null, so no callback is passed from here; the creative row reads the status
        // separately from UserManager.
        Task.getApplyStatus(null);
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        mUserPortrait = view.findViewById(R.id.iv_user_portrait);
        mNickName = view.findViewById(R.id.tv_nick_name);
        mDesc = view.findViewById(R.id.tv_desc);
        mCollection = view.findViewById(R.id.tv_collection_value);
        mFollow = view.findViewById(R.id.tv_follow_value);
        mFans = view.findViewById(R.id.tv_fans_value);
        mApplyTeacher = view.findViewById(R.id.bt_apply);
        // Registering this fragment routes every tap below into onClick, which picks the action by
        // view id.
        mUserPortrait.setOnClickListener(this);
        mNickName.setOnClickListener(this);
        mDesc.setOnClickListener(this);
        mCollection.setOnClickListener(this);
        mFollow.setOnClickListener(this);
        mFans.setOnClickListener(this);
        mApplyTeacher.setOnClickListener(this);
        findView(R.id.iv_more).setOnClickListener(this);
        findView(R.id.tv_mine_works).setOnClickListener(this);
        findView(R.id.tv_mine_creative).setOnClickListener(this);
        findView(R.id.tv_mine_profit).setOnClickListener(this);
        findView(R.id.cl_service).setOnClickListener(this);
        findView(R.id.cl_problem).setOnClickListener(this);
        findView(R.id.tv_setting).setOnClickListener(this);
        findView(R.id.ll_fans).setOnClickListener(this);
        findView(R.id.ll_follow).setOnClickListener(this);
        findView(R.id.ll_collection).setOnClickListener(this);
        findView(R.id.tv_order).setOnClickListener(this);
        findView(R.id.tv_receipt).setOnClickListener(this);
        findView(R.id.cl_vip).setOnClickListener(this);
        findView(R.id.bt_vip).setOnClickListener(this);
        findView(R.id.tv_cache).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base handler runs before this fragment's own dispatch.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.cl_vip:
            case R.id.bt_vip:
                StartActivityUtils.gotoVip(getActivity(), -1, -1);
                break;
            case R.id.iv_user_portrait:
            case R.id.tv_nick_name:
            case R.id.tv_desc:
                // Uses the id of the user loaded by the last initData call.
                StartActivityUtils.gotoPersonal(getActivity(), userBean.getId());
                break;
            case R.id.tv_mine_works:
                StartActivityUtils.gotoWorks(getActivity());
                break;
            case R.id.tv_mine_creative:
                // 22: applied as teacher
                if (UserManager.getInstance().getApplyStatus() == 22) {
                    StartActivityUtils.gotoCreative(getActivity());
                } else ToastUtils.showShort(getString(R.string.not_is_teacher));
                break;
            case R.id.tv_mine_profit:
                StartActivityUtils.gotoProfit(getActivity());
                break;
            case R.id.ll_follow:
            case R.id.tv_follow_value:
                StartActivityUtils.gotoFollow(getActivity());
                break;
            case R.id.ll_fans:
            case R.id.tv_fans_value:
                StartActivityUtils.gotoFans(getActivity());
                break;
            case R.id.ll_collection:
            case R.id.tv_collection_value:
                // Collection taps go to the host as code 1 and do nothing when no listener is set.
                if (mListener != null) {
                    mListener.onCall(1);
                }
                break;
            case R.id.bt_apply:
            // The apply button and the more icon both open the same apply-type screen.
            case R.id.iv_more:
                StartActivityUtils.gotoApplyType(getActivity());
                break;
            case R.id.tv_setting:
                StartActivityUtils.gotoSetting(getActivity());
                break;
            case R.id.cl_service:
                // The API object is created fresh on each tap rather than kept between taps.
                IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WX_APP_ID");
                int wxSdkVersion = api.getWXAppSupportAPI();
                // The customer-service chat request is sent only when the installed WeChat reports
                // a support level of at least this fixed minimum. Below it, the tap does nothing
                // and no message is shown.
                if (wxSdkVersion >= 671090490) {
                    WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
                    req.corpId = "YOUR_CORP_ID"; // 企业ID
                    req.url = "https://work.weixin.qq.com/kfid/YOUR_KF_ID"; // 客服URL
                    api.sendReq(req);
                }
                break;
            case R.id.cl_problem:
                // The FAQ address comes from the cached config and opens in a web view titled with
                // the mine_question string.
                ConfigInfo configInfo = ConfigManager.getInstance().getConfigInfo();
                StartActivityUtils.gotoWebViewActivity(getActivity(), configInfo.getFaqUrl(), getString(R.string.mine_question));
                break;
            case R.id.tv_order:
                StartActivityUtils.gotoMyOrder(getActivity());
                break;
            case R.id.tv_receipt:
                StartActivityUtils.gotoReceipt(getActivity());
                break;
            case R.id.tv_cache:
                if (mListener != null) {
                    // Cache taps go to the host as code 2.
                    mListener.onCall(2);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Replaces any earlier listener; passing null turns off the collection and cache callbacks.
     */
    public void setOnCallListener(OnCallListener listener) {
        this.mListener = listener;
    }

    @Override
    public void eventMain(MessageEvent event) {
        // The base class handles the event first, for every request code.
        super.eventMain(event);
        // UPDATE_USERINFO reloads every profile field from UserManager; other codes only reach the
        // base handler.
        if (event.requestCode == EventConstant.UPDATE_USERINFO) {
            initData();
        }
    }

    /**
     * Receives the codes that onClick sends: 1 for collection and 2 for cache.
     */
    public interface OnCallListener {
        void onCall(int code);
    }
}
