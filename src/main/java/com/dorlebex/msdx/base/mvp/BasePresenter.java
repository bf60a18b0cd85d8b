/*
 * Holds the presenter's view in a weak reference, so the presenter does not keep a screen in
 * memory. getView returns null once detached or collected, and a second detachView does nothing.
 */
package com.dorlebex.msdx.base.mvp;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public abstract class BasePresenter<V extends BaseView> {

    protected Reference<V> mViewRef;

    public void attachView(V view) {
        mViewRef = new WeakReference<>(view);
    }

    protected V getView() {
        return mViewRef == null ? null : mViewRef.get();

    }

    public boolean isViewAttached() {

        return mViewRef != null && mViewRef.get() != null;

    }

    public void detachView() {
        if (mViewRef != null) {
            mViewRef.clear();
            mViewRef = null;
        }

    }
}
