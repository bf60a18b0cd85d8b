/*
 * Switches a screen between loading, content, network-error and empty states by driving one
 * StatusView that the status library attaches to an activity or fragment, optionally together with
 * its toolbar. Each constructor builds that view once. The show methods then replace its error
 * child or set its loading text, and set its status. The refresh listener and the empty layout are
 * stored in fields and only read the next time the matching show method runs, so they must be set
 * before that call.
 */
package com.dorlebex.msdx.helper.loadview;

import android.app.Activity;
import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.Utils;
import com.lewis.widget.ui.Status;
import com.lewis.widget.ui.StatusManager;
import com.lewis.widget.ui.view.StatusView;
import com.dorlebex.msdx.R;

/**
 * LoadViewHelper 类
 */

public class LoadViewHelper {

    private StatusView mStatusView;
    private Toolbar mToolbar;
    private View mNoNetView;
    private View mNoDataView;
    /**
     * When null, the no-network page is inflated from the layout without a refresh button.
     */
    private View.OnClickListener mRefreshOnClickListener;
    //没数据的页面
    private int mNoDataLayout;

    /**
     * The toolbar is added to the status layout only when it is non-null. The activity variant
     * also swaps in a loading layout without text.
     */
    public LoadViewHelper(final Activity activity, Toolbar toolbar) {
        StatusManager manager = new StatusManager.Builder(activity)
                .setToolbar(toolbar).isAddStatusView(true).isAddToolbar(toolbar != null).launch();

        if (toolbar != null) {
            mToolbar = toolbar;
        }
        // Must be assigned before the setLoadingView call below, which writes into this view.
        mStatusView = manager.getStatusView();
        //loading加载动画
        setLoadingView(R.layout.progressbar_layout_no_text);
    }

    /**
     * Unlike the activity constructor, the fragment variants keep the library's default loading
     * view.
     */
    public LoadViewHelper(Fragment fragment, Toolbar toolbar) {
        StatusManager manager = new StatusManager.Builder(fragment)
                .setToolbar(toolbar).isAddStatusView(true).isAddToolbar(toolbar != null).launch();
        if (toolbar != null) {
            mToolbar = toolbar;
        }
        mStatusView = manager.getStatusView();
    }

    /**
     * Builds the status view without any toolbar.
     */
    public LoadViewHelper(Fragment fragment) {
        StatusManager manager = new StatusManager.Builder(fragment)
                .isAddStatusView(true).isAddToolbar(false).launch();
        mStatusView = manager.getStatusView();
    }

    /**
     * 展示加载
     */
    public void showLoadingStatus(String loadingText) {
        // A null text becomes an empty string, so callers may pass null for no caption.
        mStatusView.setLoadingText(loadingText == null ? "" : loadingText);
        mStatusView.setStatus(Status.LOADING);
    }

    /**
     * 展示正常
     */
    public void showNormalStatus() {
        mStatusView.setStatus(Status.NORMAL);
    }

    /**
     * 展示断网状态
     */
    public void showNetErrorStatus() {
        // Re-inflated on every call with the application context. The layout with a refresh button
        // is chosen only if a listener was set beforehand.
        mNoNetView = View.inflate(Utils.getApp(), mRefreshOnClickListener == null ?
                R.layout.common_no_net_layout_without_refresh : R.layout.common_no_net_layout, null);
        mStatusView.setErrorView(mNoNetView);
        mStatusView.setStatus(Status.ERROR);
        // refresh_again is looked up only on the branch that inflated the layout with a refresh
        // button.
        if (mRefreshOnClickListener != null) {
            mNoNetView.findViewById(R.id.refresh_again).setOnClickListener(mRefreshOnClickListener);
        }
    }

    /**
     * 展示空数据状态
     */
    public void showNoDataStatus() {
        // Zero means no custom layout was set, so the no-network layout is reused. The result is
        // installed as the error view while the status is EMPTY.
        mNoDataView = View.inflate(Utils.getApp(),
                mNoDataLayout == 0 ? R.layout.common_no_net_layout : mNoDataLayout, null);
        mStatusView.setErrorView(mNoDataView);
        mStatusView.setStatus(Status.EMPTY);
    }

    /**
     * 设置断网点击刷新
     */
    public void setOnRefreshClick(View.OnClickListener refreshOnClickListener) {
        mRefreshOnClickListener = refreshOnClickListener;
    }

    /**
     * Inflates with the application context and no parent, and can be called any time after
     * construction.
     */
    public void setLoadingView(@LayoutRes int layoutResId) {
        mStatusView.setLoadingView(View.inflate(Utils.getApp(), layoutResId, null));
    }

    /**
     * 设置无数据的 statusView
     */
    public void setNoDataLayout(@LayoutRes int noDataLayoutResId) {
        mNoDataLayout = noDataLayoutResId;
    }
}
