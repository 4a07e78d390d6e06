/*
 * Login screen. A tap checks the number's length and posts it with app_id 188 to the login
 * endpoint. On status 1 it stores the token and the user JSON in SaveUtil, logs in the chat
 * client, and finishes, so the calling screen sees the new token.
 */
package com.belvenor.wltjl.ui.activity.login

import com.belvenor.wltjl.R
import com.belvenor.wltjl.base.BaseActivity
import com.belvenor.wltjl.bean.LoginResponse
import com.belvenor.wltjl.constant.ApiConfig
import com.belvenor.wltjl.utils.Logger
import com.belvenor.wltjl.utils.OkHttpUtils
import com.belvenor.wltjl.utils.SaveUtil
import com.belvenor.wltjl.utils.click
import com.belvenor.wltjl.utils.toast
import com.google.gson.Gson
import com.hyphenate.chat.ChatClient
import kotlinx.android.synthetic.main.activity_login.*
import org.json.JSONObject

/** Phone login: stores the token and the user, logs the chat client in, and closes. */
class LoginActivity : BaseActivity() {
    override fun layoutId(): Int = R.layout.activity_login

    override fun initData() {
    }

    override fun initView() {
        setTop("登录")
        btLogin.click {
            val mobile = etPhone.text.toString().trim()
            // Only the length is checked: exactly 11 characters.
            if (mobile.length != 11) {
                toast("请输入正确的手机号")
                return@click
            }
            val json = JSONObject().put("mobile", mobile).put("app_id", 188)
            OkHttpUtils.getInstance().postJson(ApiConfig.requestLogin, json.toString(), object : OkHttpUtils.HttpCallBack {
                override fun onSuccess(data: JSONObject) {
                    val bean = Gson().fromJson(data.toString(), LoginResponse::class.java)
                    // Missing data is treated as a failure like a bad status; the server's msg is
                    // shown when it has one.
                    if (bean.status != 1 || bean.data == null) {
                        toast(bean.msg ?: "登录失败")
                        return
                    }
                    // The token is stored before the chat login and before the screen closes, so a
                    // screen that reads it on resume finds it.
                    SaveUtil.token = bean.data.token
                    SaveUtil.userBean = Gson().toJson(bean.data.user)
                    // The chat login uses the mobile number and the login token.
                    ChatClient.getInstance().login(mobile, bean.data.token, null)
                    toast("登录成功")
                    finish()
                }

                override fun onError(meg: String?) {
                    Logger.d(TAG, "login meg:$meg")
                    toast("登录失败，请稍后再试")
                }
            })
        }
    }

    override fun start() {
    }
}
