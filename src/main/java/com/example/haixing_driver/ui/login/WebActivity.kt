/*
 * Shows one fixed web page inside a WebView under a toolbar whose title comes from the
 * "extra_title" intent extra, passed to StringUtil.doEmpty together with a default title. initView
 * sets up the toolbar and stores the page address, then initWebView configures the view, attaches
 * MyWebViewClient and loads the page. The client shows progressBar while a page loads and hides it
 * when the page finishes. The lifecycle methods pause and resume the view and its timers together,
 * and onDestroy detaches and destroys the view before the activity's own teardown.
 */
package com.example.haixing_driver.ui.login

import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import cn.com.syrabex.common.utils.StringUtil
import cn.com.syrabex.common.utils.log.HILog
import cn.com.syrabex.tripbus.base.BaseActivity

import com.example.haixing_driver.R

import kotlinx.android.synthetic.main.activity_web.*

/**
 * 简介：查看服务协议和隐私政策
 */
class WebActivity: BaseActivity() {
    // Assigned in initView before initWebView reads it; a lateinit read before then would throw.
    private lateinit var mUrl: String

    override fun getLayoutId(): Int {
        return R.layout.activity_web
    }

    override fun initView(savedInstanceState: Bundle?) {
        initActionBar(toolbar, R.drawable.icon_back)
        val title = StringUtil.doEmpty(intent.getStringExtra("extra_title"), "用户协议和隐私政策");
        setToolBarTitle(toolbar_title, title)
        // Must be set before initWebView runs, because that method loads mUrl at its end.
        this.mUrl = "https://agreement.example/GGCX/app/personMent.ap"
        HILog.e(mUrl)
        initWebView()
    }

    private fun initWebView() {
        val settings = webView?.settings
        settings?.setDisplayZoomControls(false)
        settings?.setBuiltInZoomControls(false)
        settings?.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
        settings?.javaScriptEnabled = true
        settings?.domStorageEnabled = true//启用或禁用DOM缓存
        settings?.useWideViewPort = true//如果页面包含一个不支持的视图窗口元标记，则用于确定是否应使用宽视图视口。默认为false。
        settings?.loadWithOverviewMode = true//是否应该启用页面加载模式
        settings?.textZoom = 100//字体缩放的百分比，默认值为100
        settings?.allowFileAccess = true//启用或禁用WebView内的文件访问。请注意，这仅启用或禁用文件系统访问
        // mixedContentMode exists only from API 21, so older devices skip this setting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings?.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }
        settings?.loadsImagesAutomatically = true//是否会自动加载或不加载图像资源

        // The client is attached before loadUrl so that the first page's start and finish
        // callbacks already drive progressBar.
        webView?.webViewClient = MyWebViewClient()
        webView?.loadUrl(mUrl)
    }

    override fun onResume() {
        super.onResume()
        webView?.onResume()
        // Undoes the pauseTimers of onPause.
        webView?.resumeTimers()
    }

    override fun onPause() {
        super.onPause()
        webView?.onPause()
        // pauseTimers acts on every WebView in the process, not just this one, so onResume must
        // call resumeTimers.
        webView?.pauseTimers()
    }

    override fun onDestroy() {
        // The view is taken out of act_root before destroy, since a WebView should be detached
        // from the hierarchy before it is destroyed; super.onDestroy runs last.
        if (webView != null) {
            if (act_root != null)
                act_root.removeView(webView)
            webView?.let { webview ->
                // 停止加载webview网页
                webview.stopLoading()
                // 关闭webview中的js解析
                webview.settings.javaScriptEnabled = false
                // 清空webview历史记录
                webview.clearHistory()
                // 移除所有的view
                webview.removeAllViews()
                //销毁webview
                webview.destroy()
            }
        }
        super.onDestroy()
    }


    // An inner class, so the callbacks can reach the activity's progressBar.
    private inner class MyWebViewClient : WebViewClient() {
        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            progressBar.visibility = View.GONE
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            progressBar.visibility = View.VISIBLE
        }
    }
}
