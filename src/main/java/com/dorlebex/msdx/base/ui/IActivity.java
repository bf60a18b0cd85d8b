/*
 * Lifecycle and view contract that BaseActivity implements. initPre, setContentViewFilter,
 * initView and initData are called in that order from onCreate, with getLayoutResId supplying the
 * layout. The remaining methods cover the progress dialog, toasts and the normal, network-error
 * and no-data states.
 */
package com.dorlebex.msdx.base.ui;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.LayoutRes;

public interface IActivity {

    /**
     * 预定义设置，子类可重写此方法实现一些操作步骤的预设定
     */
    void initPre();

    /**
     * 获取layoutId
     *
     * @return
     */
    @LayoutRes
    int getLayoutResId();

    /**
     * 初始化View
     *
     * @param savedInstanceState
     */
    void initView(Bundle savedInstanceState);

    /**
     * 初始化数据操作
     */
    void initData();

    /**
     * 设置内容视图
     * @param layoutResID
     */
    View setContentViewFilter(int layoutResID);

    /**
     * 显示加载框
     *
     * @param content
     */
    void showProgress(String content);

    /**
     * 取消加载框显示
     */
    void dismissProgress();

    /**
     * In BaseActivity and BaseFragment, this and showToastError both call SealingToast.showToast
     * in the same way.
     */
    void showToastSuccess(String msg);

    void showToastError(String msg);

    /**
     * 显示正常状态界面
     */
    void showNormalStatus();

    /**
     * 显示网络错误状态界面
     */
    void showNetErrorStatus();

    /**
     * 显示无数据状态界面
     */
    void showNoDataStatus();
}
