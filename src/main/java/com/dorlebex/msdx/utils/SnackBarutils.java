/*
 * Shows a custom title-and-tip view as a Material Snackbar pinned at the top centre of the
 * activity's window, below the status bar. The latest Snackbar is kept in one static field, so
 * dismiss acts only on the most recent show. show does not dismiss an earlier Snackbar before
 * replacing the reference.
 */
package com.dorlebex.msdx.utils;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.dorlebex.msdx.R;

public class SnackBarutils {
    /**
     * Only one reference is kept; a second show overwrites it without dismissing the first.
     */
    private static com.google.android.material.snackbar.Snackbar currentSnackbar;

    /**
     * 获取状态栏高度
     */
    private static int getStatusBarHeight(Context context) {
        // Looks up the platform status-bar dimension by name; returns 0 when that resource is
        // absent.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    public static void show(Activity context, String title, String tip) {
        try {
            // LENGTH_INDEFINITE keeps it visible until dismiss is called.
            currentSnackbar = com.google.android.material.snackbar.Snackbar.make(context.getWindow().getDecorView().getRootView(), "", com.google.android.material.snackbar.Snackbar.LENGTH_INDEFINITE);


            View snackBarView = currentSnackbar.getView();
            // 设置阴影
            snackBarView.setElevation(8f);
            // The cast relies on the Snackbar's root view being a SnackbarLayout; if it fails, the
            // catch below logs it and nothing is shown.
            com.google.android.material.snackbar.Snackbar.SnackbarLayout snackbarLayout = (com.google.android.material.snackbar.Snackbar.SnackbarLayout) snackBarView;

            int statusBarHeight = getStatusBarHeight(context);
            // 顶部居中，显示在状态栏下方
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
            );
            params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            // The 16 is added to a pixel size, so the gap is in pixels, not dp.
            params.topMargin = statusBarHeight + 16;

            View custom = LayoutInflater.from(context).inflate(R.layout.snack_bar_layout, null);
            TextView tvTitle = custom.findViewById(R.id.snacl_bar_title);
            tvTitle.setText(title);
            TextView tvTip = custom.findViewById(R.id.snacl_bar_tip);
            tvTip.setText(tip);

            // Removing the default message and action views leaves only the custom layout inside.
            snackbarLayout.removeAllViews();
            snackbarLayout.addView(custom, 0);
            snackbarLayout.setLayoutParams(params);
            // 设置背景透明，让阴影效果显示
            snackbarLayout.setBackgroundColor(
                    ContextCompat.getColor(context, android.R.color.transparent)
            );
            currentSnackbar.show();
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    public static void dismiss(){
        if(currentSnackbar != null && currentSnackbar.isShown()){
            currentSnackbar.dismiss();
        }
    }

}
