/*
 * Runs the launch screen and starts two network calls: an open-time request that leads into the
 * service-agreement check, and, only when a token is stored, a membership request that refreshes
 * the SaveUtil member flag and remaining count or clears the token. The open-time reply is parsed,
 * but navigation does not depend on it. Success runs checkServicePrivate at once, and an error
 * runs it one second later through intentTime. checkServicePrivate either shows ServiceDialog or
 * opens HomesActivity and finishes. requestChannel and requestUserDetail form a separate chain
 * that uses the first channel entry's statusNum as a login limit when choosing VipActivity or
 * HomesActivity.
 */
package com.belvenor.wltjl.ui.activity.login

import android.content.Intent
import android.os.Bundle
import android.os.Handler

import androidx.appcompat.app.AppCompatActivity

import com.belvenor.wltjl.R
import com.belvenor.wltjl.bean.ChannelBean
import com.belvenor.wltjl.bean.UserDetailBean
import com.belvenor.wltjl.bean.VipSetBean
import com.belvenor.wltjl.constant.ApiConfig
import com.belvenor.wltjl.ui.activity.VipActivity
import com.belvenor.wltjl.ui.activity.home.HomesActivity
import com.belvenor.wltjl.ui.view.ServiceDialog
import com.belvenor.wltjl.utils.APKVersionCodeUtils
import com.belvenor.wltjl.utils.Logger
import com.belvenor.wltjl.utils.OkHttpUtils
import com.belvenor.wltjl.utils.SaveUtil
import com.belvenor.wltjl.utils.isNotNull
import com.google.gson.Gson
import com.hyphenate.chat.ChatClient

import org.json.JSONObject

class SplashActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        // Neither request waits for the other, so the membership reply can be handled before or
        // after navigation starts.
        getTime()
        requestMember()
    }

    fun requestMember(){
        // Without a stored token, no request is sent and member and remainNum keep their earlier
        // values.
        if(isNotNull(SaveUtil.token)) {
            val json = JSONObject().apply {
                put("token", SaveUtil.token)
            }
            OkHttpUtils.getInstance().postJson(ApiConfig.requestUser, json.toString(), object : OkHttpUtils.HttpCallBack {
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test","用户信息 requestMemberdata:"+data)
                    val bean = Gson().fromJson(data.toString(), UserDetailBean::class.java)
                    // status -99: log out and clear the stored token
                    if (bean.status==-99){
                        ChatClient.getInstance().logout(false,null)
                        SaveUtil.token = null
                    } else if (bean.data != null) {
                        // Any other status with data is read as success; one without data keeps
                        // the stored values.
                        SaveUtil.member = bean.data.member_type != 0
                        SaveUtil.remainNum = bean.data.remain_num
                    }
                }

                // Failures are only logged; the stored token and membership values stay as they
                // were.
                override fun onError(meg: String?) {
                    Logger.d("test","用户信息 requestMembermeg:"+meg)
                }
            })
        }
    }

    private fun getTime(){
        val json = JSONObject().apply {
            put("app_id", 188)
        }
        OkHttpUtils.getInstance().postJson(ApiConfig.requestOpenTime, json.toString(), object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                // Navigation below runs for any parsed reply, whether or not data is present.
                val bean = Gson().fromJson(data.toString(), VipSetBean.DataBeanX::class.java)
                if (bean.data!=null){
                    val openTime = bean.data.open_time
                }


                checkServicePrivate()

            }
            override fun onError(meg: String?) {
                // On failure the splash stays up for an extra second before the same agreement
                // check runs.
                intentTime()
            }
        })
    }




    private fun intentTime(){
        // The no-argument Handler posts to the current thread's looper, and checkServicePrivate
        // runs there after 1000 ms.
        Handler().postDelayed({
            checkServicePrivate()
        }, 1000)
    }

    private fun checkServicePrivate(){
        // A true value here shows the dialog; accepting it stores false, so later launches go
        // straight home.
        if (SaveUtil.getPrivate()){
            // Cancelling only finishes the activity and leaves the flag true, so the dialog comes
            // back on the next launch.
            ServiceDialog(this).builder()
                .setOnClickItemListener(object : ServiceDialog.OnClickItemListener {
                    override fun onItemClick() {
                        SaveUtil.setPrivate(false)
                        startActivity(Intent(this@SplashActivity,HomesActivity::class.java))
                        finish()
                    }
                }).setOnCancelListener(object : ServiceDialog.OnCancelClickListener{
                    override fun onCancelClick() {
                        finish()
                    }
                }).show()
        }else{
            startActivity(Intent(this@SplashActivity,HomesActivity::class.java))
            finish()
        }
    }

    /**
     * Opens HomesActivity and finishes, the same as the else branch of checkServicePrivate.
     */
    private fun gotoHome() {
        startActivity(Intent(this, HomesActivity::class.java))
        finish()
    }


    /**
     * Sends VipActivity with the extra "login" only for a user with no member_time, login_num at
     * or below loginLimit and is_tourist other than 1. For example, with loginLimit 3, a
     * non-tourist with login_num 2 goes to VipActivity, while login_num 4 goes home. A null data
     * block or a request error also goes home.
     */
    private fun requestUserDetail(loginLimit: Int) {
        val json = JSONObject().apply {
            put("token", SaveUtil.token)
        }
        Logger.d("test","用户详情 json:"+json)
        OkHttpUtils.getInstance().postJson(ApiConfig.requestUserDetail, json.toString(), object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                Logger.d("test","用户详情+++++++++++++++ data:"+data)
                val bean = Gson().fromJson(data.toString(), UserDetailBean::class.java)
                if(bean.data==null){
                    val intent=Intent(this@SplashActivity,HomesActivity::class.java)
                    startActivity(intent)
                    finish()
                    return
                }
                if (bean.data.member_time == null && bean.data.login_num <= loginLimit &&
                    bean.data.is_tourist != 1
                ) {
                    val intent = Intent(this@SplashActivity, VipActivity::class.java)
                    intent.putExtra("login","login")
                    startActivity(intent)
                    finish()
                } else {
                    val intent = Intent(this@SplashActivity, HomesActivity::class.java)
                    startActivity(intent)
                    finish()
                }
            }

            override fun onError(meg: String?) {
                val intent = Intent(this@SplashActivity, HomesActivity::class.java)
                startActivity(intent)
                finish()
            }
        })
    }

    /**
     * Posts the token, the same app_id as getTime and the build flavor code, then reads only the
     * first channel entry. Status -1 or a null data list goes home, status 1 hands statusNum to
     * requestUserDetail, and any other status starts nothing, so the splash stays open.
     */
    private fun requestChannel() {
        val json = JSONObject().apply {
            put("token", SaveUtil.token)
            put("app_id", 188)
            put("code", APKVersionCodeUtils.getFlavor())
        }
        Logger.d("test","获取支付信息+++++ json:"+json)
        OkHttpUtils.getInstance().postJson(ApiConfig.requestChannel, json.toString(), object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                Logger.d("test","获取支付信息+++++ data:"+data)
                val bean = Gson().fromJson(data.toString(), ChannelBean::class.java)
                if (bean.data!=null){
                    when (bean.data[0].status) {
                        -1 -> {
                            val intent=Intent(this@SplashActivity,HomesActivity::class.java)
                            startActivity(intent)
                            finish()
                        }
                        1 -> {
                            requestUserDetail(bean.data[0].statusNum)
                        }
                    }
                }else{
                    val intent=Intent(this@SplashActivity,HomesActivity::class.java)
                    startActivity(intent)
                    finish()
                }
            }

            override fun onError(meg: String?) {
                val intent = Intent(this@SplashActivity, HomesActivity::class.java)
                startActivity(intent)
                finish()
            }
        })
    }


}
