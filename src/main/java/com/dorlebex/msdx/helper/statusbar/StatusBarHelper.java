package com.dorlebex.msdx.helper.statusbar;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

/**
 * Status bar colour and icon style of one activity.
 */
public class StatusBarHelper {

    private Activity mActivity;

    public StatusBarHelper(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * Colours the status bar with the given colour resource and draws its icons dark.
     */
    public void setBarStyle(@ColorRes int colorRes) {
        Window window = mActivity.getWindow();
        // The translucent flag has to be cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set, or
        // setStatusBarColor has no effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(mActivity, colorRes));
        View decorView = window.getDecorView();
        // ORs in the light-bar flag and keeps flags already set. SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        // takes effect from API 23 on.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /**
     * Lays the content out under a transparent status bar, which stays visible; isDarkFont draws
     * its icons dark.
     */
    public void setBarStyleFullScreenWithStatus(boolean isDarkFont) {
        Window window = mActivity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (isDarkFont) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        // This replaces all earlier system UI flags, unlike setBarStyle, which keeps them.
        window.getDecorView().setSystemUiVisibility(flags);
    }

    public void destroy() {
        // After this, any set call throws NullPointerException.
        mActivity = null;
    }
}
