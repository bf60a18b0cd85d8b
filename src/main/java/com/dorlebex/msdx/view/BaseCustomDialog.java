/*
 * Dialog whose content view, gravity, screen-fraction size and cancel rules are collected by a
 * Builder and copied into final fields by the private constructor. The cancel flags are applied at
 * construction, while the view is attached and the window sized only in onCreate, which Dialog
 * runs on first show. getView reads straight from the held view, so it works before the dialog is
 * shown.
 */
package com.dorlebex.msdx.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * 自定义弹窗：内容、位置、大小（屏幕高宽占比）、返回键及点击外部是否关闭都由 Builder 设定
 */
public class BaseCustomDialog extends Dialog {
    private final View view;
    private final double heightScale;
    private final double widthScale;
    private final int location;

    private BaseCustomDialog(Builder builder) {
        // A style of 0, the Builder default, lets Dialog fall back to the context's dialog theme.
        super(builder.context, builder.style);
        view = builder.view;
        heightScale = builder.heightScale;
        widthScale = builder.widthScale;
        location = builder.location;
        setCancelable(builder.cancelBackPress);
        setCanceledOnTouchOutside(builder.canTouchout);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 同一个内容 view 可能被多次建弹窗复用，先从上一个弹窗中取下
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        // A view must have been given to the Builder; onCreate and getView use it without a null
        // check.
        setContentView(view);
        Window window = getWindow();
        if (window != null) {
            DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = location;
            // A scale above 0 is a fraction of the screen, e.g. 0.5 on a 1920px-tall display gives
            // 960px; 0, the default, means wrap content.
            lp.height = heightScale > 0 ? (int) (dm.heightPixels * heightScale) : WindowManager.LayoutParams.WRAP_CONTENT;
            lp.width = widthScale > 0 ? (int) (dm.widthPixels * widthScale) : WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
    }

    /**
     * 取内容中的控件，弹窗显示前也可调用
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int id) {
        return (T) view.findViewById(id);
    }

    public static class Builder {
        private final Context context;
        private int style;
        /**
         * Back press closes by default; touching outside does not, since canTouchout starts false.
         */
        private boolean cancelBackPress = true;
        private boolean canTouchout;
        private int location = Gravity.CENTER;
        private double heightScale;
        private double widthScale;
        private View view;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder style(int style) {
            this.style = style;
            return this;
        }

        /**
         * 返回键是否关闭弹窗
         */
        public Builder cancelBackPress(boolean cancelBackPress) {
            this.cancelBackPress = cancelBackPress;
            return this;
        }

        /**
         * 点击弹窗外部是否关闭弹窗
         */
        public Builder canTouchout(boolean canTouchout) {
            this.canTouchout = canTouchout;
            return this;
        }

        /**
         * 显示位置，Gravity 取值
         */
        public Builder location(int location) {
            this.location = location;
            return this;
        }

        /**
         * 弹窗大小：1.高度的屏占比 2.宽度的屏占比
         */
        public Builder size(double heightScale, double widthScale) {
            this.heightScale = heightScale;
            this.widthScale = widthScale;
            return this;
        }

        public Builder view(int layoutId) {
            // Inflated with no parent, so the layout root's own layout params are dropped and the
            // window size comes from size().
            this.view = LayoutInflater.from(context).inflate(layoutId, null);
            return this;
        }

        public Builder view(View view) {
            this.view = view;
            return this;
        }

        /**
         * Each call makes a new dialog sharing this Builder's view, which onCreate detaches from
         * any earlier dialog.
         */
        public BaseCustomDialog build() {
            return new BaseCustomDialog(this);
        }
    }
}
