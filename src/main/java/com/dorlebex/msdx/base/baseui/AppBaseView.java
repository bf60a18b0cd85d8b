/*
 * Extends the presenter-facing view contract with an optional shared title bar and a hook to open
 * login with a request code.
 */
package com.dorlebex.msdx.base.baseui;

import android.view.View;
import android.widget.RelativeLayout;

import com.dorlebex.msdx.base.mvp.BaseView;

public interface AppBaseView extends BaseView {

    /**
     * 添加各自界面的通用导航栏
     */
    public View addCommonTitlebar(RelativeLayout rl);

    public void goLoginUI(int requestCode);

}
