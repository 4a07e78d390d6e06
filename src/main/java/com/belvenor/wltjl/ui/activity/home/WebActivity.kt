/*
 * Web screen: asks engurl for the URL of the page named by page, then loads it into the WebView. A
 * subclass changes only page and pageTitle.
 */
package com.belvenor.wltjl.ui.activity.home

import android.webkit.WebViewClient
import com.belvenor.wltjl.R
import com.belvenor.wltjl.base.BaseActivity
import com.belvenor.wltjl.bean.EngineerUrl
import com.belvenor.wltjl.constant.ApiConfig
import com.belvenor.wltjl.utils.Logger
import com.belvenor.wltjl.utils.OkHttpUtils
import com.belvenor.wltjl.utils.toast
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_strategy.*
import org.json.JSONObject

/** 全部功能: asks engurl for the "function" page and shows it. */
open class WebActivity : BaseActivity() {
    /**
     * Sent as "name" to engurl; subclasses override it with the page they need.
     */
    protected open val page = "function"
    protected open val pageTitle = "全部功能"

    override fun layoutId(): Int = R.layout.activity_strategy

    override fun initData() {
    }

    override fun initView() {
        setTop(pageTitle)
        webview.settings.javaScriptEnabled = true
        // A plain WebViewClient keeps link taps inside this WebView instead of handing them to a
        // browser.
        webview.webViewClient = WebViewClient()
    }

    override fun start() {
        // The request carries app_id 188 and the page name.
        val json = JSONObject().put("app_id", 188).put("name", page)
        OkHttpUtils.getInstance().postJson(ApiConfig.engurl, json.toString(), object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                val bean = Gson().fromJson(data.toString(), EngineerUrl::class.java)
                // A status other than 1, or no URL, shows the failure toast and loads nothing.
                if (bean.status == 1 && bean.data != null) webview.loadUrl(bean.data) else toast("页面加载失败")
            }

            override fun onError(meg: String?) {
                Logger.d(TAG, "engurl meg:$meg")
                toast("页面加载失败")
            }
        })
    }
}
