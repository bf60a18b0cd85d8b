/*
 * Base activity that fixes the order of setup and teardown for every screen. onCreate runs
 * initPre, builds the content view through setContentViewFilter, and creates the status bar and
 * load-view helpers. It then calls initView, initData, initListener and register, and finally
 * registers with EventBus if isUseEventBus allows. onDestroy undoes each of these. The class also
 * provides a lazily created progress dialog, toasts, typed view lookup, and fragment switching
 * that tracks the current fragment and tells fragments when they are shown or hidden.
 */
package com.dorlebex.msdx.base.ui;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.blankj.utilcode.util.KeyboardUtils;
import com.dorlebex.msdx.event.MessageEvent;
import com.dorlebex.msdx.helper.loadview.LoadViewHelper;
import com.dorlebex.msdx.helper.network.NetRequestHelper;
import com.dorlebex.msdx.helper.statusbar.StatusBarHelper;
import com.dorlebex.msdx.utils.toast.SealingToast;
import com.dorlebex.msdx.widget.CustomProgressDialog;

import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener, IActivity, IRegister {

    /**
     * The random UUID makes the tag unique per instance, so cancelRequest in onDestroy only
     * cancels this screen's requests.
     */
    public final String TAG = getClass().getName() + UUID.randomUUID().toString();
    public StatusBarHelper mStatusBarHelper;
    public LoadViewHelper mLoadViewHelper;
    protected BaseFragment currentFragment;
    /**
     * Null until the first showProgress and reused afterwards; dismissProgress does nothing while
     * it is null.
     */
    private CustomProgressDialog customProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initPre comes before the layout is requested, so subclasses can prepare state first;
        // BaseMVPActivity creates its presenter here.
        initPre();

        int layoutResID = getLayoutResId();

        // A layout id of 0 skips setContentView, leaving the content to the subclass.
        if (layoutResID != 0) {
            setContentView(setContentViewFilter(layoutResID));
        }
        // The helpers are created after the content view is set. LoadViewHelper receives
        // onCreateToolbar, which is null unless overridden.
        mStatusBarHelper = new StatusBarHelper(this);
        mLoadViewHelper = new LoadViewHelper(this, onCreateToolbar());
        initView(savedInstanceState);
        initData();
        initListener();
        register();
        // EventBus registration comes last, after views and listeners exist. isUseEventBus must
        // give the same answer in onDestroy so that the unregister pairs with it.
        if (isUseEventBus()) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * 子类可重写此方法实现一些操作步骤的预设定
     */
    @Override
    public void initPre() {

    }

    @Override
    public void register() {


    }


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
    public Resources getResources() {
        Resources resources = super.getResources();
        // 固定显示大小,不随系统设置适配
        Configuration configuration = new Configuration();
        configuration.setToDefaults();
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());

        return resources;
    }

    public <E extends View> E findView(int id) {
        return findViewById(id);
    }

    public <E extends View> E findView(int id, View view) {
        return view.findViewById(id);
    }

    /**
     * 显示加载框
     *
     * @param content
     */
    @Override
    public void showProgress(String content) {
        if (customProgressDialog == null) {
            customProgressDialog = new CustomProgressDialog(this);
        }

        // The call is skipped while finishing or while the dialog is already showing, so repeated
        // calls show one dialog and later content text is ignored.
        if (!this.isFinishing() && !customProgressDialog.isShowing()) {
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
        SealingToast.showToast(this, msg);
    }

    @Override
    public void showToastError(String msg) {
        SealingToast.showToast(this, msg);
    }

    public void showToast(String msg) {
        SealingToast.showToast(this, msg);
    }

    /**
     * 切换Fragment
     *
     * @param layoutId
     */
    public void changeFragment(int layoutId, BaseFragment mFragment) {
        // Selecting the fragment that is already current returns without starting a transaction.
        if (mFragment.equals(currentFragment)) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (!mFragment.isAdded()) {
            // The tag is the class name, so two instances of one class would share a tag.
            ft.add(layoutId, mFragment, mFragment.getClass().getName());
        }
        // A newly added fragment is not hidden, so onChange fires only on re-showing. For example,
        // going from A to a new B adds B and hides A, calling onHidden. Going back to A shows A
        // with onChange and hides B.
        if (mFragment.isHidden()) {
            ft.show(mFragment);
            mFragment.onChange();
        }
        if (null != currentFragment && currentFragment.isVisible()) {
            ft.hide(currentFragment);
            currentFragment.onHidden();
        }
        currentFragment = mFragment;

        // commit schedules the transaction; currentFragment has already been switched above.
        ft.commit();

    }

    public BaseFragment getCurrentFragment() {
        return currentFragment;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Teardown mirrors onCreate: unRegister, helper destroy, dialog dismissal, cancelling
        // requests tagged with this instance's TAG, then the conditional EventBus unregister.
        unRegister();
        mStatusBarHelper.destroy();
        dismissProgress();
        NetRequestHelper.cancelRequest(TAG);
        if (isUseEventBus()) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void finish() {
        // The soft keyboard is hidden on every finish, including finishes called by subclasses,
        // before the activity closes.
        KeyboardUtils.hideSoftInput(this);
        super.finish();
    }


    /**
     * Default of no toolbar; onCreate passes the result to LoadViewHelper.
     */
    protected Toolbar onCreateToolbar() {
        return null;
    }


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
