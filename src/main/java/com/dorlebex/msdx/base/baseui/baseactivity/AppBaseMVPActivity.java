/*
 * Gives presenter-backed activities the same optional title-bar wrapping as AppBaseActivity.
 * BaseMVPActivity creates the presenter in initPre, and BaseActivity.onCreate then asks
 * setContentViewFilter for the view. That method calls addCommonTitlebar. A non-null bar and the
 * inflated layout are placed in a full-size RelativeLayout with the content below the bar; a null
 * bar leaves the layout alone. The remaining overrides defer to the parent, and goLoginUI and the
 * two-argument onSaveInstanceState are empty.
 */
package com.dorlebex.msdx.base.baseui.baseactivity;

import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.dorlebex.msdx.R;
import com.dorlebex.msdx.base.baseui.AppBaseView;
import com.dorlebex.msdx.base.mvp.BasePresenter;
import com.dorlebex.msdx.base.mvp.BaseView;
import com.dorlebex.msdx.base.ui.BaseMVPActivity;

public abstract class AppBaseMVPActivity<V extends BaseView, P extends BasePresenter<V>> extends BaseMVPActivity<V, P> implements AppBaseView {

    public View mTitleView;

    @Override
    public void initPre() {
        super.initPre();

    }

    @Override
    public View setContentViewFilter(int layoutResID) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View contentView;
        // Created first so it can be handed to addCommonTitlebar, which may inflate the bar into
        // it.
        RelativeLayout layout = new RelativeLayout(this);
        layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        mTitleView = addCommonTitlebar(layout);
        if (null == mTitleView) {
            // No bar: the plain inflated layout is returned and the wrapper goes unused.
            contentView = inflater.inflate(layoutResID, null, false);
        } else {
            // A parent without attaching yields RelativeLayout.LayoutParams on the root, so the
            // cast and addRule below work.
            contentView = inflater.inflate(layoutResID, layout,
                    false);
            layout.addView(mTitleView);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentView
                    .getLayoutParams();
            // The BELOW rule points at the id titlebar; a bar with another id leaves the content
            // without an anchor.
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
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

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
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Null here means screens get no bar unless a subclass overrides this.
     */
    @Override
    public View addCommonTitlebar(RelativeLayout rl) {
        return null;
    }

    @Override
    public void goLoginUI(int requestCode) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {

    }

}
