/*
 * Shows an agreement page in a WebView and only lets the user move on once the agreement checkbox
 * is ticked. initView finds the views, configures the WebView and loads the page. It then wires
 * the "next" button so that it checks the checkbox and calls the host's listener. Every navigation
 * inside the page is intercepted and sent back to the same agreement URL, so the WebView never
 * leaves that page.
 */
package com.dorlebex.msdx.module.mine.apply

import android.os.Bundle
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.CheckBox
import android.widget.TextView

import com.blankj.utilcode.util.ToastUtils
import com.dorlebex.msdx.R
import com.dorlebex.msdx.base.baseui.basefragment.AppBaseFragment

class ApplyAgreementFragment : AppBaseFragment() {

    companion object {
        @JvmStatic
        fun newInstance(): ApplyAgreementFragment {
            return ApplyAgreementFragment()
        }
    }

    /**
     * Both are assigned in initView; touching them before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var wv: WebView
    lateinit var cb: CheckBox
    /**
     * Set by the host; while it is null, a click with the box checked does nothing.
     */
    var listener: OnCallListener? = null

    private val webUrl = "https://h5.agreement.example/protocol?type=creator"

    override fun initView(parentView: View, savedInstanceState: Bundle?) {
        wv = parentView.findViewById(R.id.wv)
        cb = parentView.findViewById(R.id.cb_agreement)
        // Settings and the client are applied before loadUrl, so the first load already uses them.
        setting(wv)
        wv.loadUrl(webUrl)

        val next = parentView.findViewById<TextView>(R.id.tv_next)
        // Acceptance is read from the checkbox at click time: unchecked shows a toast and stops,
        // checked notifies the listener.
        next.setOnClickListener {
            if (!cb.isChecked) {
                ToastUtils.showShort(R.string.empty_agreement)
                return@setOnClickListener
            }
            listener?.onCall()
        }
    }

    interface OnCallListener {
        fun onCall()
    }

    private fun setting(dWebView: WebView) {
        // 所有跳转都重新加载协议页
        dWebView.webViewClient = object : WebViewClient() {
            // Reloading webUrl and returning true means the WebView never follows the clicked link
            // itself, so tapping a link just reloads the agreement.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                view?.loadUrl(webUrl)
                return true
            }

            // The String-based overload is handled the same way, so the redirect holds whichever
            // of the two callbacks the system invokes.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                view?.loadUrl(webUrl)
                return true
            }

        }

        // These settings are applied before the page loads and are not changed afterwards.
        val settings = dWebView.settings
        settings.javaScriptEnabled = true//如果访问的页面中要与Javascript交互，则WebView必须设置支持Javascript
        settings.javaScriptCanOpenWindowsAutomatically = true//支持通过JS打开新窗口
        settings.allowFileAccess = true//设置可以访问文件
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS)//支持内容重新布局
        settings.setSupportZoom(true)//设置支持缩放
        settings.builtInZoomControls = true//设置可以使用内置缩放机制
        settings.displayZoomControls = false//不显示webview缩放按钮
        settings.useWideViewPort = true//扩大比例的缩放
        settings.setSupportMultipleWindows(true)//多窗口
        settings.loadWithOverviewMode = true//自适应屏幕
        settings.databaseEnabled = true
        settings.domStorageEnabled = true//启用DOMstorageAPIs
        settings.setGeolocationEnabled(true)//启用地理定位
        settings.pluginState = WebSettings.PluginState.ON_DEMAND
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH)
        settings.cacheMode = WebSettings.LOAD_DEFAULT
        dWebView.setBackgroundResource(R.color.white)
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_apply_agreement
    }

    /**
     * Nothing to load; all setup happens in initView.
     */
    override fun initData() {
    }

}
