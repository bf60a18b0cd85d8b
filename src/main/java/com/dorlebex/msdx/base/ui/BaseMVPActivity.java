/*
 * Adds a presenter to BaseActivity. createPresenter is called from initPre, which
 * BaseActivity.onCreate runs before the layout, initView and initData, so the presenter is
 * attached before any view setup. The presenter is detached in onDestroy, and the view-callback
 * overrides only forward to BaseActivity.
 */
package com.dorlebex.msdx.base.ui;

import com.dorlebex.msdx.base.mvp.BasePresenter;
import com.dorlebex.msdx.base.mvp.BaseView;

public abstract class BaseMVPActivity<V extends BaseView, P extends BasePresenter<V>> extends BaseActivity implements BaseView {

    private P mPresenter;

    public P getPresenter() {
        return mPresenter;
    }

    @Override
    public void initPre() {
        super.initPre();
        mPresenter = createPresenter();
        if (mPresenter != null) {
            // The cast is unchecked, so the subclass must itself implement V or a
            // ClassCastException surfaces where the presenter uses its view.
            mPresenter.attachView((V) this);
        }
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

    public abstract P createPresenter();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detached after BaseActivity's cleanup; a null result from createPresenter is tolerated
        // throughout.
        if (mPresenter != null) {
            mPresenter.detachView();
        }

    }

}
