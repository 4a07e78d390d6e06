/*
 * Shows a strategy article in a WebView. initView copies the url, yurl and title extras into
 * fields and styles the toolbar with a white background, black text and a visible back button. It
 * also sets up the WebView for page-fitting, zoom, DOM storage and JavaScript. start then loads
 * the stored url into the same WebView.
 */
package com.belvenor.wltjl.ui.activity.strategy

import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toolbar

import androidx.core.content.ContextCompat

import com.belvenor.wltjl.R
import com.belvenor.wltjl.base.BaseActivity
import com.belvenor.wltjl.utils.click

class StrategyActivity :BaseActivity()  {
    /**
     * Each field starts as an empty string and keeps that value when its extra is missing.
     */
    private var url = ""
    private var yurl = ""
    private var title = ""
    override fun layoutId(): Int = R.layout.activity_strategy

    override fun initView() {
        // The loading toast appears before any page request is made.
        showToastSuccess("正在加载...")
        if (intent.getStringExtra("url") != null) {
            url = intent.getStringExtra("url")!!
        }
        if (intent.getStringExtra("yurl") != null) {
            yurl = intent.getStringExtra("yurl")!!
        }
        if (intent.getStringExtra("title") != null) {
            title = intent.getStringExtra("title")!!
        }
        findViewById<ImageButton>(R.id.toolbar_left_image_back)?.setImageDrawable(
            ContextCompat.getDrawable(
                this,
                R.drawable.black_back
            )
        )
        findViewById<Toolbar>(R.id.toolbar)?.setBackgroundColor(
            ContextCompat.getColor(
                this,
                R.color.white
            )
        )
        // The toolbar text is title plus a fixed suffix; without a title extra it is the suffix
        // alone.
        findViewById<TextView>(R.id.toolbar_title)?.text = title + "攻略详情"
        findViewById<TextView>(R.id.toolbar_title)?.setTextColor(
            ContextCompat.getColor(
                this,
                R.color.black
            )
        )
        findViewById<ImageButton>(R.id.toolbar_left_image_back)?.visibility = View.VISIBLE
        // The back button uses the normal back handling, which closes this screen.
        findViewById<ImageButton>(R.id.toolbar_left_image_back).click {
            onBackPressed()
        }
        val webSettings = findViewById<WebView>(R.id.webview).settings
        webSettings.setDomStorageEnabled(true)
        // Together with loadWithOverviewMode, the wide viewport makes pages zoom out to fit the
        // screen width.
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
        webSettings.setSupportZoom(true)
        webSettings.builtInZoomControls = true
        // Pinch zoom works, but the on-screen zoom buttons are hidden.
        webSettings.displayZoomControls = false
        // A cached copy is used even when it is stale, and the network is used only when nothing
        // is cached.
        webSettings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        webSettings.allowFileAccess = true
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.loadsImagesAutomatically = true
        webSettings.defaultTextEncodingName = "utf-8"
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true)
        webSettings.setJavaScriptEnabled(true)
        webSettings.setAppCacheEnabled(true)
        // Media on the page does not autoplay and starts only after a user gesture.
        webSettings.setMediaPlaybackRequiresUserGesture(true)
    }

    override fun start() {
        findViewById<WebView>(R.id.webview).loadUrl(url)
    }

    override fun initData() {

    }

}
