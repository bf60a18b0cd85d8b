/*
 * Adds a presenter to BaseFragment. The presenter is created and attached at the start of
 * onCreateView, before BaseFragment runs initPre, initView and initData, and it is detached in
 * onDestroy. The view-callback overrides only forward to the parent.
 */
package com.dorlebex.msdx.base.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorlebex.msdx.base.mvp.BasePresenter;
import com.dorlebex.msdx.base.mvp.BaseView;

public abstract class BaseMVPFragment<V extends BaseView, P extends BasePresenter<V>> extends BaseFragment implements BaseView {

    P mPresenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This runs before super.onCreateView so that initView and initData can already reach the
        // presenter; a new presenter is created each time the view is built.
        mPresenter = createPresenter();
        if (mPresenter != null) {
            // Unchecked cast: the subclass must implement V.
            mPresenter.attachView((V) this);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void showProgress(String content) {
        super.showProgress(content);
    }

    @Override
    public void dismissProgress() {
        super.dismissProgress();
    }

    @Override
    public void showToastSuccess(String msg) {
        super.showToastSuccess(msg);
    }

    @Override
    public void showToastError(String msg) {
        super.showToastError(msg);
    }

    public P getPresenter() {
        return mPresenter;
    }

    public abstract P createPresenter();


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Detached only in onDestroy rather than onDestroyView, so the presenter keeps its view
        // reference across view teardowns.
        if (mPresenter != null) {
            mPresenter.detachView();
        }

    }
}
