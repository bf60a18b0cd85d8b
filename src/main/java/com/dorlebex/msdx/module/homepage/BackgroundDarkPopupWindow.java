package com.dorlebex.msdx.module.homepage;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * A PopupWindow that dims the screen while it is shown: the whole window, or after darkBelow(view)
 * only the part below that view. The dim layer is removed on dismiss.
 */
public class BackgroundDarkPopupWindow extends PopupWindow {

    private final WindowManager mWindowManager;
    private int mDarkStyle = -1;
    /**
     * Alpha a0 is 160 of 255, about 63% opaque black.
     */
    private int mDarkColor = Color.parseColor("#a0000000");
    private View mDarkBelowView;
    private View mDarkView;

    public BackgroundDarkPopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
        mWindowManager = (WindowManager) contentView.getContext().getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Window animation style of the dim layer; -1 for none.
     */
    public void setDarkStyle(int style) {
        mDarkStyle = style;
    }

    public void setDarkColor(int color) {
        mDarkColor = color;
    }

    /**
     * Dims the whole window again, dropping an earlier darkBelow anchor.
     */
    public void resetDarkPosition() {
        mDarkBelowView = null;
    }

    /**
     * Dims only the area below the given view.
     */
    public void darkBelow(View view) {
        mDarkBelowView = view;
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        // Only the first show adds a dim layer; a call while the popup is showing leaves the layer
        // as it is.
        if (!isShowing()) {
            showDark(anchor);
        }
        super.showAsDropDown(anchor, xoff, yoff);
    }

    @Override
    public void dismiss() {
        // The popup closes first, then the dim layer is removed at once. Setting it to null lets
        // the next show add a new layer.
        super.dismiss();
        if (mDarkView != null) {
            mWindowManager.removeViewImmediate(mDarkView);
            mDarkView = null;
        }
    }

    private void showDark(View anchor) {
        // Without a window token the anchor is not attached, and WindowManager.addView would throw
        // BadTokenException.
        if (mDarkView != null || anchor.getWindowToken() == null) {
            return;
        }
        mDarkView = new View(anchor.getContext());
        mDarkView.setBackgroundColor(mDarkColor);
        WindowManager.LayoutParams p = new WindowManager.LayoutParams();
        // A panel on the anchor's token that takes neither focus nor touches. It is added before
        // super.showAsDropDown, so the popup sits above it.
        p.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        p.token = anchor.getWindowToken();
        p.format = PixelFormat.TRANSLUCENT;
        p.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        p.gravity = Gravity.TOP | Gravity.START;
        p.width = ViewGroup.LayoutParams.MATCH_PARENT;
        p.height = ViewGroup.LayoutParams.MATCH_PARENT;
        if (mDarkStyle != -1) {
            p.windowAnimations = mDarkStyle;
        }
        if (mDarkBelowView != null) {
            int[] location = new int[2];
            mDarkBelowView.getLocationInWindow(location);
            // Example: an anchor at y 200 that is 100 tall starts the layer at 300 and runs to the
            // root view's bottom. Math.max keeps the height from going negative.
            p.y = location[1] + mDarkBelowView.getHeight();
            p.height = Math.max(0, mDarkBelowView.getRootView().getHeight() - p.y);
        }
        mWindowManager.addView(mDarkView, p);
    }
}
