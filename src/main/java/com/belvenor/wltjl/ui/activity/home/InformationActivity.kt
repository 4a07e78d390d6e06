/*
 * Details screen. start posts the stored token to the user-detail endpoint and fills the name, the
 * membership line and the export quota from the reply. A reply without data leaves the views as
 * they are.
 */
package com.belvenor.wltjl.ui.activity.home

import com.belvenor.wltjl.R
import com.belvenor.wltjl.base.BaseActivity
import com.belvenor.wltjl.bean.UserDetailBean
import com.belvenor.wltjl.constant.ApiConfig
import com.belvenor.wltjl.utils.DateUtil
import com.belvenor.wltjl.utils.Logger
import com.belvenor.wltjl.utils.OkHttpUtils
import com.belvenor.wltjl.utils.SaveUtil
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_information.*
import org.json.JSONObject

/** The user's details: name, membership or remaining uses, and the photo and video export quota. */
class InformationActivity : BaseActivity() {
    override fun layoutId(): Int = R.layout.activity_information

    override fun initData() {
    }

    override fun initView() {
        setTop("专属权益")
    }

    /**
     * Runs on every launch, so the screen shows the server's current values.
     */
    override fun start() {
        val json = JSONObject().put("token", SaveUtil.token)
        OkHttpUtils.getInstance().postJson(ApiConfig.requestUserDetail, json.toString(), object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                // Without data nothing is shown; nothing is logged either.
                val user = Gson().fromJson(data.toString(), UserDetailBean::class.java).data ?: return
                tvInfoName.text = "昵称：${user.name}"
                // Checked in order: member_type 7 shows remaining uses even if member_time is also
                // set; otherwise a member_time shows the end date; otherwise the user is plain.
                tvInfoMember.text = when {
                    user.member_type == 7 -> "还剩${user.remain_num}次使用次数"
                    // Seconds are multiplied by 1000 and passed as text, e.g. "1700000000" becomes
                    // "1700000000000".
                    user.member_time != null -> "会员到期：" + DateUtil.TimeYMDHM((user.member_time.toLong() * 1000).toString())
                    else -> "普通用户"
                }
                tvInfoQuota.text = "可导出照片${user.upimg_num}张，视频${user.upvideo_num}个"
            }

            override fun onError(meg: String?) {
                Logger.d(TAG, "user detail meg:$meg")
            }
        })
    }
}
