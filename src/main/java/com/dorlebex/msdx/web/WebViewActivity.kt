/*
 * Shows one web page inside a WebView, taking its address and title from the extras of the
 * launching intent. The base activity's hooks split the work: initPre reads the two extras,
 * initView binds the WebView, and initData applies the settings and starts the load. Because wv is
 * lateinit, initView must run before initData. The title bar is built from the stored title, so it
 * shows that title only if initPre has already read it.
 */
package com.dorlebex.msdx.web

import android.os.Bundle
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RelativeLayout
import com.dorlebex.msdx.R
import com.dorlebex.msdx.base.baseui.baseactivity.AppBaseActivity
import com.dorlebex.msdx.widget.CommonTitleBar

class WebViewActivity : AppBaseActivity() {
    /**
     * Extra keys a caller puts on the intent to pass the page address and title.
     */
    companion object {
        const val PARAM_WEB_URL = "web_url"
        const val PARAM_TITLE = "title"
    }

    lateinit var wv: WebView
    var webUrl: String? = null
    var webTitle:String? = null

    override fun initPre() {
        super.initPre()

        webUrl = intent.getStringExtra(PARAM_WEB_URL)
        webTitle = intent.getStringExtra(PARAM_TITLE)
    }

    override fun initData() {

        // The client and settings are applied before loadUrl so that the first page already uses
        // them.
        setting(wv)
        wv.loadUrl(webUrl.toString())
    }

    override fun initView(savedInstanceState: Bundle?) {

        wv = findViewById(R.id.wv)
    }

    //添加标题
    override fun addCommonTitlebar(root: RelativeLayout): View {
        val titleBar = CommonTitleBar(this, root)
        titleBar.initTitleBar(this@WebViewActivity, webTitle, null, null)
        return titleBar
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_web_view
    }

    private fun setting(webView: WebView) {
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                // Returning true marks the navigation as handled here, so the WebView skips its
                // own default handling.
                view?.loadUrl(url.toString())//在当前的webview中跳转到新的url
                return true
            }
        }
        val webSettings = webView.settings

        //允许使用webView渲染页面需要的javaScript
        webSettings.javaScriptEnabled = true
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        //允许webView读取文件
        webSettings.allowFileAccess = true
        webSettings.setSupportZoom(true)
        //初始设置显示缩放按钮
        webSettings.builtInZoomControls = true
        //隐藏webView缩放按钮
        webSettings.displayZoomControls = false
        webSettings.useWideViewPort = true
        //支持新窗口
        webSettings.setSupportMultipleWindows(true)
        webSettings.loadWithOverviewMode = true
        // 支持数据库
        webSettings.databaseEnabled = true

        // 支持localStorage
        webSettings.domStorageEnabled = true

        // 允许地理定位
        webSettings.setGeolocationEnabled(true)

        //不使用缓存，只从网络获取数据
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
//        LOAD_CACHE_ELSE_NETWORK，只要本地有，无论是否过期，或者no-cache，都使用缓存中的数据。
//        LOAD_DEFAULT：根据cache-control决定是否从网络上取数据。
//        LOAD_NO_CACHE：不使用缓存，只从网络获取数据。
//        LOAD_CACHE_ONLY：不使用网络，只读取本地缓存数据。

        //设置webView背景透明
        webView.setBackgroundColor(resources.getColor(android.R.color.transparent))
        // This later call replaces the transparent background set just above, so the view ends up
        // white.
        webView.setBackgroundResource(R.color.white)
    }

}
