package com.dorlebex.msdx.base.ui;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.LayoutRes;

/**
 * Fragment基类的统一接口
 */
public interface IFragment {

    //forViewsAndEvents

    /**
     * 第一次可见
     */
    void onFirst();

    /**
     * 重复可见时，必走方法
     */
    void onChange();

    /**
     * 不可见时，必走方法
     */
    void onHidden();

    //forInitView

    /**
     * 初始化 View
     */
    void initView(View view, Bundle savedInstanceState);

    /**
     * 获取layout
     *
     * @return layout layoutResId
     */
    @LayoutRes
    int getLayoutResId();

    //forInit
    void initPre();

    /**
     * 生命周期中的第一个方法，且仅执行一次
     */
    void initData();

    //forBaseViewHelper

    /**
     * 自定义页面状态时，即重新setContentView
     *
     * @param layoutResId 替换的layoutResId
     */
    View setContentViewFilter(@LayoutRes int layoutResId);

    /**
     * 加载时
     */
    void showProgress(String msg);

    /**
     * 加载后
     */
    void dismissProgress();

    /**
     * loadView没有网络，且点击屏幕时
     */
    void showNetErrorStatus();

    /**
     * loadView无数据时
     */
    void showNoDataStatus();

    /**
     * 正常显示内容
     */
    void showNormalStatus();

    /**
     * 正常状态，toast信息
     *
     * @param msg 信息字符串
     */
    void showToastSuccess(String msg);

    /**
     * 错误状态toast 信息
     *
     * @param msg 信息字符串
     */
    void showToastError(String msg);
}
