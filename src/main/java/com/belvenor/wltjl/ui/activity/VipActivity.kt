/*
 * Purchase screen. The buy button sends a logged-out user to login; otherwise it starts a
 * "vip_month" purchase and, only when the callback reports payment, calls requestVip. requestVip
 * tells the server, and on status 1 it calls requestMember to refresh SaveUtil. onResume shows the
 * status from SaveUtil each time the screen comes back.
 */
package com.belvenor.wltjl.ui.activity

import android.content.Intent
import billing.BillingClient
import com.belvenor.wltjl.R
import com.belvenor.wltjl.base.BaseActivity
import com.belvenor.wltjl.constant.ApiConfig
import com.belvenor.wltjl.ui.activity.login.LoginActivity
import com.belvenor.wltjl.utils.Logger
import com.belvenor.wltjl.utils.OkHttpUtils
import com.belvenor.wltjl.utils.SaveUtil
import com.belvenor.wltjl.utils.click
import com.belvenor.wltjl.utils.isNotNull
import com.belvenor.wltjl.utils.toast
import kotlinx.android.synthetic.main.activity_vip.*
import org.json.JSONObject

/** Membership: the user's status and the purchase; only a paid purchase makes the user a member. */
class VipActivity : BaseActivity() {
    override fun layoutId(): Int = R.layout.activity_vip

    override fun initData() {
    }

    override fun initView() {
        setTop("开通会员")
        btBuy.click {
            // Without a token the purchase is not started.
            if (!isNotNull(SaveUtil.token)) {
                startActivity(Intent(this, LoginActivity::class.java))
                return@click
            }
            // The callback's flag decides everything: false only shows a toast and never contacts
            // the server.
            BillingClient.purchase(this, "vip_month") { paid ->
                if (paid) requestVip() else toast("支付未完成，会员未开通")
            }
        }
    }

    override fun start() {
        // Opening the screen logged out goes straight to login; the screen stays underneath and is
        // refreshed in onResume on return.
        if (!isNotNull(SaveUtil.token)) startActivity(Intent(this, LoginActivity::class.java))
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return, e.g. after login, so the text follows the latest SaveUtil values.
        tvVipStatus.text = if (SaveUtil.member) "您已是会员" else "您还不是会员，剩余使用次数：${SaveUtil.remainNum}"
    }

    private fun requestVip() {
        val json = JSONObject().put("token", SaveUtil.token)
        OkHttpUtils.getInstance().postJson(ApiConfig.requestVip, json.toString(), object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                // Any status other than 1 shows the server's msg and changes nothing.
                if (data.optInt("status") != 1) {
                    toast(data.optString("msg"))
                    return
                }
                // Shown at once; requestMember then updates the stored member flag in the
                // background.
                tvVipStatus.text = "您已是会员"
                requestMember()
            }

            override fun onError(meg: String?) {
                Logger.d(TAG, "requestVip meg:$meg")
            }
        })
    }
}
