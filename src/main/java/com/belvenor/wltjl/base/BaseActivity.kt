/*
 * Base for every screen: onCreate sets the layout and then calls the subclass hooks, and helpers
 * set the toolbar, show one loading dialog, dim the window and refresh membership. The loading
 * dialog is the only state kept here. showLoading replaces any open dialog, and onDestroy
 * dismisses it. requestMember sends SaveUtil's token and writes back the member flag and remaining
 * uses, which VipActivity and other screens read.
 */
package com.belvenor.wltjl.base

import android.app.ProgressDialog
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.belvenor.wltjl.R
import com.belvenor.wltjl.bean.UserDetailBean
import com.belvenor.wltjl.constant.ApiConfig
import com.belvenor.wltjl.utils.Logger
import com.belvenor.wltjl.utils.OkHttpUtils
import com.belvenor.wltjl.utils.SaveUtil
import com.belvenor.wltjl.utils.click
import com.belvenor.wltjl.utils.isNotNull
import com.belvenor.wltjl.utils.toast
import com.google.gson.Gson
import com.hyphenate.chat.ChatClient
import org.json.JSONObject

/**
 * Every screen: setContentView(layoutId()), then initData(), initView() and start(), in that order.
 */
abstract class BaseActivity : AppCompatActivity() {
    @JvmField
    val TAG: String = javaClass.simpleName
    /**
     * Null whenever no dialog is showing; hideLoading resets it.
     */
    private var loading: ProgressDialog? = null

    abstract fun layoutId(): Int
    abstract fun initView()
    abstract fun initData()
    abstract fun start()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId())
        // Subclasses rely on this order: initData reads intent extras before initView uses them,
        // and start runs once the views are wired.
        initData()
        initView()
        start()
    }

    fun getTAG(): String = TAG

    /** Toolbar title, and a back button that closes the screen. */
    fun setTop(title: String) {
        findViewById<TextView>(R.id.toolbar_title)?.text = title
        findViewById<ImageButton>(R.id.toolbar_left_image_back)?.apply {
            visibility = View.VISIBLE
            click { finish() }
        }
    }

    fun showLoading(msg: String) {
        // Closes any open dialog first, so a second call replaces it instead of leaving an
        // unreachable dialog on screen.
        hideLoading()
        loading = ProgressDialog(this).apply {
            setMessage(msg)
            setCancelable(false)
            show()
        }
    }

    fun hideLoading() {
        loading?.dismiss()
        loading = null
    }

    fun hideLoadings() = hideLoading()

    /** Window alpha: dims the screen behind a popup (1f restores it). */
    fun bgAlpha(f: Float) {
        // Assigning the attributes back is what applies the change; changing the returned object
        // alone does not update the window.
        window.attributes = window.attributes.apply { alpha = f }
    }

    fun showToastSuccess(msg: String) = toast(msg)

    /** Refreshes the stored membership and remaining uses; a token the server no longer knows is cleared. */
    fun requestMember() {
        // Without a stored token there is nothing to refresh, and no request is made.
        if (!isNotNull(SaveUtil.token)) return
        val json = JSONObject().put("token", SaveUtil.token)
        OkHttpUtils.getInstance().postJson(ApiConfig.requestUser, json.toString(), object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                val bean = Gson().fromJson(data.toString(), UserDetailBean::class.java)
                // Status -99 means the server rejected the token: the chat client is logged out
                // and the token cleared, so later token checks send the user to login.
                if (bean.status == -99) {
                    ChatClient.getInstance().logout(false, null)
                    SaveUtil.token = null
                } else if (bean.data != null) {
                    // Any non-zero member_type counts as a member, e.g. 7 gives true.
                    SaveUtil.member = bean.data.member_type != 0
                    SaveUtil.remainNum = bean.data.remain_num
                }
            }

            override fun onError(meg: String?) {
                Logger.d(TAG, "requestMember meg:$meg")
            }
        })
    }

    override fun onDestroy() {
        // Dismissing here keeps the dialog from staying attached to a window that is being
        // destroyed.
        hideLoading()
        super.onDestroy()
    }
}
