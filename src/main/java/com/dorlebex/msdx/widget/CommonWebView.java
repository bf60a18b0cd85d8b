/*
 * WebView subclass in which all three constructors apply the same settings: JavaScript on, a
 * single-column layout that fits the view, and the default cache mode.
 */
package com.dorlebex.msdx.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class CommonWebView extends WebView {
    public CommonWebView(Context context) {
        super(context);
        initWebviewSetting();
    }

    public CommonWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebviewSetting();
    }

    public CommonWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWebviewSetting();
    }

    private void initWebviewSetting() {
        //支持javascript
        this.getSettings().setJavaScriptEnabled(true);
        // 不支持缩放
        this.getSettings().setSupportZoom(false);
        // 设置出现缩放工具
        this.getSettings().setBuiltInZoomControls(true);
        // With wide viewport off, the layout width is the width of the view itself, and any
        // viewport meta tag in the page is not used for it.
        this.getSettings().setUseWideViewPort(false);
        // 自适应屏幕
        this.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        this.getSettings().setLoadWithOverviewMode(true);
        //允许缓存
        this.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
    }
}
