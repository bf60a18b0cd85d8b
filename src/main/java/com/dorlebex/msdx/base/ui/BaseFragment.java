/*
 * Base fragment that builds and tears down its view in a fixed order. onCreateView runs initPre
 * and the content view filter, then a once-per-class first-run check backed by preferences. After
 * that it creates the status bar helper and calls initView, initData and initListener, registering
 * with EventBus if enabled. onViewCreated then calls register. onDestroyView reverses the
 * view-scoped steps. The class also offers a lazy progress dialog, toasts, view lookup within
 * parentView, and loading several child fragments into one container. BaseActivity.changeFragment
 * calls the onChange and onHidden hooks.
 */
package com.dorlebex.msdx.base.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.SPUtils;
import com.dorlebex.msdx.event.MessageEvent;
import com.dorlebex.msdx.helper.loadview.LoadViewHelper;
import com.dorlebex.msdx.helper.statusbar.StatusBarHelper;
import com.dorlebex.msdx.utils.toast.SealingToast;
import com.dorlebex.msdx.widget.CustomProgressDialog;

import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseFragment extends Fragment implements IFragment, IRegister, View.OnClickListener {
    /**
     * Preferences file that holds one first-run flag per fragment class.
     */
    private static final String SP_NAME = "firstConfig";
    /**
     * Class name plus a random UUID, so each instance gets its own tag.
     */
    public final String TAG = getClass().getName() + UUID.randomUUID().toString();
    protected BaseActivity mActivity;
    public View parentView;
    /**
     * Becomes true in onViewCreated, after onCreateView has built and initialised the view.
     */
    public boolean isViewCreated;
    public StatusBarHelper mStatusBarHelper;
    public LoadViewHelper mLoadViewHelper;
    private CustomProgressDialog customProgressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initPre();
        parentView = setContentViewFilter(getLayoutResId());
        String token = getClass().getName();
        // The key is the class name with a default of true, so onFirst runs only on the first view
        // of that class across app runs. The stored false then skips it for every later instance.
        if (SPUtils.getInstance(SP_NAME).getBoolean(token, true)) {
            onFirst();
            SPUtils.getInstance(SP_NAME).put(token, false);
        }
        mStatusBarHelper = new StatusBarHelper(getActivity());
        initView(parentView, savedInstanceState);
        initData();
        initListener();
        // Registered here and unregistered in onDestroyView, so registration follows the view's
        // lifetime and repeats each time the view is recreated.
        if (isUseEventBus()) {
            EventBus.getDefault().register(this);
        }
        return parentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isViewCreated = true;
        // register runs once the view exists, unlike BaseActivity, which calls it in onCreate;
        // onDestroyView calls unRegister to mirror it.
        register();
    }

    /**
     * 子类可重写此方法实现一些操作步骤的预设定
     */
    @Override
    public void initPre() {

    }

    /**
     * 用于注册事件等操作
     */
    @Override
    public void register() {


    }

    /**
     * 用于取消注册事件等操作
     */
    @Override
    public void unRegister() {


    }

    @Override
    public void showNormalStatus() {
        mLoadViewHelper.showNormalStatus();
    }

    @Override
    public void showNetErrorStatus() {
        mLoadViewHelper.showNetErrorStatus();
    }

    @Override
    public void showNoDataStatus() {
        mLoadViewHelper.showNoDataStatus();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        dismissProgress();
        unRegister();
        // This stays null if onCreateView never ran, hence the check.
        if (mStatusBarHelper != null) {
            mStatusBarHelper.destroy();
        }
        if (isUseEventBus()) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * 显示加载框
     *
     * @param content
     */
    @Override
    public void showProgress(String content) {
        if (customProgressDialog == null) {
            customProgressDialog = new CustomProgressDialog(getActivity());
        }

        // The dialog also requires getUserVisibleHint, so a fragment not marked visible does not
        // show it. getActivity must be non-null at this point.
        if (!getActivity().isFinishing() && !customProgressDialog.isShowing() && getUserVisibleHint()) {
            customProgressDialog.show(content);
        }
    }

    /**
     * 取消加载框显示
     */
    @Override
    public void dismissProgress() {
        if (customProgressDialog != null && customProgressDialog.isShowing()) {
            customProgressDialog.dismiss();
        }
    }

    @Override
    public void showToastSuccess(String msg) {
        SealingToast.showToast(getActivity(), msg);
    }

    @Override
    public void showToastError(String msg) {
        SealingToast.showToast(getActivity(), msg);
    }

    public <E extends View> E findView(int id) {
        // Returns null before onCreateView has assigned parentView.
        if (parentView != null) {
            return parentView.findViewById(id);
        }
        return null;
    }

    public <E extends View> E findView(int id, View view) {
        return view.findViewById(id);
    }

    /**
     * All fragments go into one container of the child manager in a single commit, and only the
     * one at showPosition stays visible. For example, with three fragments and showPosition 1,
     * indexes 0 and 2 are hidden; a position out of range hides all of them.
     */
    public void loadMultipleRootFragment(int containerId, int showPosition, BaseFragment... toFragments) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        for (int i = 0; i < toFragments.length; i++) {
            ft.add(containerId, toFragments[i], toFragments[i].getClass().getName());
            if (i != showPosition) {
                ft.hide(toFragments[i]);
            }
        }
        ft.commit();
    }

    protected void hideSoftInput() {
        KeyboardUtils.hideSoftInput(getActivity());
    }

    protected void showSoftInput(final View view) {
        KeyboardUtils.showSoftInput(view);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 添加各自界面的通用导航栏
     */
    protected Toolbar onCreateToolbar() {
        return null;
    }

    /**
     * Called from onCreateView only for the first view of this class, as recorded in firstConfig.
     */
    @Override
    public void onFirst() {

    }

    /**
     * BaseActivity.changeFragment calls this when the fragment goes from hidden to shown.
     */
    @Override
    public void onChange() {

    }

    /**
     * BaseActivity.changeFragment calls this when the fragment is hidden in favour of another.
     */
    @Override
    public void onHidden() {

    }

    /**
     * Empty subscribers that let EventBus register this class. Subclasses override the thread mode
     * and stickiness they need, and the sticky ones receive the last sticky MessageEvent on
     * registration.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void eventBackground(MessageEvent event) {

    }

    @Subscribe(sticky = true, threadMode = ThreadMode.BACKGROUND)
    public void eventStickyBackground(MessageEvent event) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventMain(MessageEvent event) {

    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void eventStickyMain(MessageEvent event) {

    }

    /**
     * 默认不使用EventBus
     * 子类重写此方法，确定是否使用EventBus
     *
     * @return
     */
    public boolean isUseEventBus() {
        return false;
    }

    /**
     * 初始化监听器
     */
    public void initListener() {

    }

}
