/*
 * Callbacks a presenter uses to drive its screen: progress dialog, success or error toasts, and
 * normal or no-data states.
 */
package com.dorlebex.msdx.base.mvp;

public interface BaseView {

    void showProgress(String content);

    void dismissProgress();

    void showToastSuccess(String msg);

    void showToastError(String msg);

    /**
     * 显示正常状态界面
     */
    void showNormalStatus();

    /**
     * 显示无数据状态界面
     */
    void showNoDataStatus();

}
