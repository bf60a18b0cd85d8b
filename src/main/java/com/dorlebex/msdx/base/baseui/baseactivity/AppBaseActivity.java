/*
 * Adds an optional common title bar to BaseActivity's screens. BaseActivity.onCreate asks
 * setContentViewFilter for the content view, and that method calls addCommonTitlebar. If a
 * subclass returns a bar, it is stacked above the inflated layout inside a new RelativeLayout.
 * With the default null, the layout is used on its own. The other overrides only defer to the
 * parent, and goLoginUI and the two-argument onSaveInstanceState do nothing here.
 */
package com.dorlebex.msdx.base.baseui.baseactivity;

import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.dorlebex.msdx.R;
import com.dorlebex.msdx.base.baseui.AppBaseView;
import com.dorlebex.msdx.base.ui.BaseActivity;

public abstract class AppBaseActivity extends BaseActivity implements AppBaseView {

    public View mTitleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    @Override
    public void initPre() {
        super.initPre();

    }

    @Override
    public View setContentViewFilter(int layoutResID) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View contentView;
        // The wrapper is built before the title bar is requested, because addCommonTitlebar
        // receives it as its argument.
        RelativeLayout layout = new RelativeLayout(this);
        layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        mTitleView = addCommonTitlebar(layout);
        if (null == mTitleView) {
            // With no title bar, the layout is inflated without a parent and returned directly, so
            // the wrapper is discarded.
            contentView = inflater.inflate(layoutResID, null, false);
        } else {
            // Inflating against the wrapper without attaching gives the root
            // RelativeLayout.LayoutParams, which the cast below depends on.
            contentView = inflater.inflate(layoutResID, layout,
                    false);
            layout.addView(mTitleView);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentView
                    .getLayoutParams();
            // The content is anchored below the view whose id is titlebar, so a returned bar must
            // carry that id for the rule to find it.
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
     * Default of no bar; subclasses return their own view to switch on the wrapped layout.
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
