/*
 * Presenter-backed fragments get the same optional title-bar wrapping as AppBaseFragment.
 * BaseMVPFragment attaches the presenter and then runs BaseFragment.onCreateView, which calls
 * setContentViewFilter. If addCommonTitlebar returns a view, the bar and the layout share a
 * full-size RelativeLayout with the content positioned below the bar. Otherwise the layout is
 * returned unwrapped. The other overrides only forward to the parent.
 */
package com.dorlebex.msdx.base.baseui.basefragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.dorlebex.msdx.R;
import com.dorlebex.msdx.base.baseui.AppBaseView;
import com.dorlebex.msdx.base.mvp.BasePresenter;
import com.dorlebex.msdx.base.mvp.BaseView;
import com.dorlebex.msdx.base.ui.BaseMVPFragment;

public abstract class AppBaseMVPFragment<V extends BaseView, P extends BasePresenter<V>> extends BaseMVPFragment<V, P> implements AppBaseView {

    public View mTitleView;

    @Override
    public void initPre() {
        super.initPre();

    }

    @Override
    public View setContentViewFilter(int layoutResID) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View contentView;
        // Built from the host activity, so the fragment must be attached when the view is created.
        RelativeLayout layout = new RelativeLayout(getActivity());
        layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        mTitleView = addCommonTitlebar(layout);
        if (null == mTitleView) {
            // Null bar: the bare layout is returned and the new wrapper is dropped.
            contentView = inflater.inflate(layoutResID, null, false);
        } else {
            // Using the wrapper as inflation parent without attaching gives the root
            // RelativeLayout.LayoutParams for the cast.
            contentView = inflater.inflate(layoutResID, layout,
                    false);
            layout.addView(mTitleView);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentView
                    .getLayoutParams();
            // Requires the bar to have id titlebar so the content can sit beneath it.
            params.addRule(RelativeLayout.BELOW, R.id.titlebar);
            layout.addView(contentView);
            contentView = layout;
        }
        return contentView;
    }

    @Override
    public void register() {
        super.register();
    }

    @Override
    public void unRegister() {
        super.unRegister();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public View addCommonTitlebar(RelativeLayout rl) {
        return null;
    }

    @Override
    public void goLoginUI(int requestCode) {

    }

}
