/*
 * Wraps a fragment's layout with an optional common title bar, as AppBaseActivity does for
 * activities. BaseFragment.onCreateView calls setContentViewFilter. That method asks
 * addCommonTitlebar for a bar and, if one is returned, stacks the bar above the layout in a new
 * RelativeLayout. The other overrides only call the parent.
 */
package com.dorlebex.msdx.base.baseui.basefragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.dorlebex.msdx.R;
import com.dorlebex.msdx.base.baseui.AppBaseView;
import com.dorlebex.msdx.base.ui.BaseFragment;

public abstract class AppBaseFragment extends BaseFragment implements AppBaseView {

    public View mTitleView;

    @Override
    public void initPre() {
        super.initPre();

    }

    @Override
    public View setContentViewFilter(int layoutResID) {
        // Inflater and wrapper use getActivity(), so this must run while the fragment is attached.
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View contentView;
        RelativeLayout layout = new RelativeLayout(getActivity());
        layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        mTitleView = addCommonTitlebar(layout);
        if (null == mTitleView) {
            // Without a bar, the inflated root becomes the fragment's parentView as is.
            contentView = inflater.inflate(layoutResID, null, false);
        } else {
            // Inflating with the wrapper as parent, but not attached, produces the
            // RelativeLayout.LayoutParams cast below.
            contentView = inflater.inflate(layoutResID, layout,
                    false);
            layout.addView(mTitleView);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentView
                    .getLayoutParams();
            // Places content under the view with id titlebar; the bar needs that id.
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
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View addCommonTitlebar(RelativeLayout rl) {
        return null;
    }

    @Override
    public void goLoginUI(int requestCode) {

    }

}
