package com.belvenor.wltjl.ui.activity.home

import android.annotation.SuppressLint
import android.text.TextUtils
import com.belvenor.wltjl.R
import com.belvenor.wltjl.base.BaseActivity
import com.belvenor.wltjl.bean.EngineerUrl
import com.belvenor.wltjl.bean.UserDetailBean
import com.belvenor.wltjl.bean.ValidationResponse
import com.belvenor.wltjl.chat.MyChatActivity
import com.belvenor.wltjl.constant.ApiConfig
import com.belvenor.wltjl.utils.Logger
import com.belvenor.wltjl.utils.OkHttpUtils
import com.belvenor.wltjl.utils.SaveUtil
import com.belvenor.wltjl.utils.click
import com.belvenor.wltjl.utils.isNotNull
import com.belvenor.wltjl.utils.toast
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.hyphenate.chat.ChatClient
import com.hyphenate.chat.Message
import com.hyphenate.chat.OfficialAccount
import com.hyphenate.helpdesk.easeui.UIProvider
import com.hyphenate.helpdesk.easeui.util.IntentBuilder
import com.hyphenate.helpdesk.model.AgentInfo
import com.hyphenate.helpdesk.model.MessageHelper
import kotlinx.android.synthetic.main.activity_examine.*
import org.json.JSONObject

/**
 * Booking screen for an engineer appointment: it shows a fixed explanation text, sends the entered
 * phone number to the booking endpoint, and reloads the user's avatar URL each time it resumes.
 * goUser opens a customer-service chat that shows that avatar on outgoing messages.
 */
class ExamineActivity : BaseActivity() {

    private var msg_id = ""
    /**
     * Avatar URL of the current user, written only by requestUserDetail. It stays empty until that
     * request returns data, so chat rows drawn before then fall back to the placeholder.
     */
    var imgStr = ""
    /**
     * Taken from the "name" intent extra in initView and placed into the chat text built by
     * goUser. When the extra is absent, getStringExtra gives null and toString() turns it into the
     * literal text "null".
     */
    var name = ""
    /**
     * Posts app_id 188 and name "function" as JSON to engurl. The reply is parsed into
     * EngineerUrl, and no field of this activity is changed by it.
     */
    override fun initData() {
        val json: JSONObject = JSONObject()
        json.put("app_id", 188)
        json.put("name", "function")
        OkHttpUtils.getInstance()
            .postJson(ApiConfig.engurl, json.toString(), object : OkHttpUtils.HttpCallBack {
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "用户信息+++++++ data:$data")
                    val gson: Gson = Gson()
                    val userInfo: EngineerUrl = gson.fromJson(data.toString(), EngineerUrl::class.java)

                    if (userInfo.status == 1) {
                    }

                }

                // Network or server failures here are only logged; the screen shows nothing to the
                // user.
                override fun onError(meg: String?) {
                    Logger.d("test", "用户信息 meg:$meg")
                }
            })

    }

    /**
     * Fills the title and the long rules text, then wires the submit button, whose only check is
     * on input length.
     */
    @SuppressLint("SetJavaScriptEnabled", "SetTextI18n")
    override fun initView() {
        // Inside the block the activity's intent property is read directly instead of the lambda
        // argument; both refer to the same Intent.
        intent?.let {
            name = intent.getStringExtra("name").toString()
        }

        setTop("预约工程师恢复")
        tvExplain.text = "无法恢复场景：\n" +
                "1.手机格式化/手机恢复出场设置无法恢复；\n" +
                "2.手机本地/云端备份删除无法恢复；\n" +
                "3.微信/QQ/钉钉等语音无法恢复；\n" +
                "4.手机彻底损坏无法恢复；\n" +
                "5.微信/QQ/钉钉等app内选择删除应用缓存后无法恢复；\n" +
                "6.相册照片/视频点击备份彻底删除无法恢复；\n" +
                "可恢复场景：\n" +
                "1.微信/QQ/钉钉等app内点击图片删除找回概率60%；\n" +
                "2.微信/QQ/钉钉等app内点击视频删除找回概率50%；\n" +
                "3.微信/QQ/钉钉等app内点击文件删除找回概率50%；\n" +
                "4.微信/QQ/钉钉等app内点击具体聊天记录找回删除后，需要预约工程师，恢复概率50%；\n" +
                "5.其他恢复内容需要具体根据删除的时间和深度来具体评估；\n" +
                "特殊申明备注：\n" +
                "1.软件恢复图片/视频/文件均不收取任何费用，因恢复产品功能本身局限性，不保证100%恢复成功，请谅解！\n" +
                "2.全部功能页面的恢复需要预约工程师，接单后会有短信通知您，工程师在接单时间内会电话联系您，需要用户提前准备好电脑远程操作。\n" +
                "3.本软件不会获取任何用户信息和隐私，请放心使用！\n\n" +
                "其他备注：\n" +
                "1.预约工程师会在1小时内接单；\n" +
                "2.接单成功后会有短信通知您；\n" +
                "3.工程师会致电您预留手机号码；\n" +
                "4.您对服务不满意可随时退单；\n" +
                "5.请与工程师确认好恢复内容和概率在开始操作；\n" +
                "6.工程师工作时间：工作日内9：00-18：00。"

        // Only the length of the trimmed input is checked, not its characters. For example, "
        // 13800000000 " trims to 11 characters and is sent, while a 10-character entry only shows
        // the invalid-number toast.
        bt.click {
            val trim = etContent.text.toString().trim()
            if (trim.length == 11) {
                requestValidation()

            } else {
                toast("请输入正确的手机号")
            }
        }
    }

    /**
     * Sends the trimmed mobile and app_id "188" as query parameters to setshsms. A status of -1
     * shows the invalid-number toast and a status of 1 shows the booking-success toast. Any other
     * status, or a failed request, gives the user no feedback.
     */
    private fun requestValidation() {
        val map = HashMap<String, String>()
        map["mobile"] = etContent.text.toString().trim()
        map["app_id"] = "188"
        OkHttpUtils.getInstance()
            .getJson(ApiConfig.setshsms, map, object : OkHttpUtils.HttpCallBack {
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "请求获取验证码  ++++++++data:$data")
                    val gson = Gson()
                    val basisBack = gson.fromJson(data.toString(), ValidationResponse::class.java)
                    // The null check on the parsed object comes first in each condition, so the
                    // status field is never read from a null result.
                    if (basisBack != null && basisBack.status == -1) {
                        toast("请输入正确的手机号")
                    }
                    if (basisBack != null && basisBack.status == 1) {
                        toast("已预约成功")
                    }

                }

                override fun onError(meg: String?) {
                    Logger.d("test", "请求获取验证码meg ++++++++:$meg")
                }
            })
    }

    /**
     * Does nothing unless the chat client reports an earlier login. Otherwise it installs a
     * profile provider on the shared UIProvider, so every chat row drawn after this call uses
     * these rules. It then sends the booking text and opens MyChatActivity.
     */
    fun goUser(str: String) {
        val isLogined: Boolean = ChatClient.getInstance().isLoggedInBefore()
        if (isLogined) {
            UIProvider.getInstance().setUserProfileProvider { context, message, avatarView, nameTextview ->
                if (message.direct() == Message.Direct.RECEIVE) {
                    val agentInfo: AgentInfo? = MessageHelper.getAgentInfo(message)
                    val officialAccount: OfficialAccount? = message.officialAccount
                    if (nameTextview != null) {
                        nameTextview.text = message.from()
                        if (agentInfo != null) {
                            if (!TextUtils.isEmpty(agentInfo.nickname)) {
                                nameTextview.text = agentInfo.nickname
                            }
                        }
                    }
                    if (avatarView != null) {
                        // The default avatar is set first. Then the official-account image is
                        // loaded, then the agent avatar into the same view. When both exist, the
                        // later Glide request into the same target replaces the earlier one, so
                        // the agent avatar is shown, circle-cropped.
                        avatarView.setImageResource(R.drawable.hd_default_avatar)
                        if (officialAccount != null) {
                            if (!TextUtils.isEmpty(officialAccount.getImg())) {
                                var img = officialAccount.getImg()
                                if (!TextUtils.isEmpty(img)) {
                                    if (!img.startsWith("http")) {
                                        img = "http:$img"
                                    }
                                    Glide.with(context).load(img).apply(
                                        RequestOptions().placeholder(R.drawable.hd_default_avatar)
                                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    )
                                        .into(avatarView)
                                }
                            }
                        }

                        if (agentInfo != null) {
                            if (!TextUtils.isEmpty(agentInfo.avatar)) {
                                var avatar = agentInfo.avatar
                                if (!TextUtils.isEmpty(avatar)) {
                                    if (!avatar.startsWith("http")) {
                                        avatar = "http:$avatar"
                                    }
                                    Glide.with(context).load(avatar).apply(
                                        RequestOptions().placeholder(R.drawable.hd_default_avatar)
                                            .diskCacheStrategy(DiskCacheStrategy.ALL).circleCrop()
                                    )
                                        .into(avatarView)
                                }
                            }
                        }
                    }
                } else {
                    // Outgoing messages use the current imgStr. While it is still empty, the
                    // placeholder set just below is what appears.
                    Glide.with(context).load(imgStr)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.hd_default_avatar)
                        .into(avatarView)
                }
            }

            val intent = IntentBuilder(this@ExamineActivity).setTargetClass(MyChatActivity::class.java)
                .setServiceIMNumber("YOUR_KEFU_IM_NUMBER")
                .setTitleName("客服")
                .setShowUserNick(true)
                .build()
            // The text is "预约" followed by name and then str with no separators. With name "照片"
            // and str "X", the text is "预约照片X".
            val textSendMessage = Message.createTxtSendMessage(
                "预约$name$str",
                "YOUR_KEFU_IM_NUMBER"
            )
            // The message is handed to the chat manager before the chat screen starts, so it is
            // already queued when the screen opens.
            ChatClient.getInstance().chatManager().sendMessage(textSendMessage)
            startActivity(intent)
            // Closing this activity means that pressing back from the chat does not return to the
            // booking form.
            finish()
        }

    }

    /**
     * Only refreshes the user detail. Because onResume calls this, imgStr is reloaded every time
     * the screen comes back to the foreground.
     */
    override fun start() {
        requestUserDetail()

    }

    override fun onResume() {
        super.onResume()
        start()
    }

    private fun requestUserDetail() {
        // No request is made unless isNotNull accepts the saved token. In that case imgStr keeps
        // whatever value it had before.
        if (isNotNull(SaveUtil.token)) {
            val json: JSONObject = JSONObject()
            json.put("token", SaveUtil.token)

            Logger.d("test", "用户详情 json:$json")

            OkHttpUtils.getInstance()
                .postJson(ApiConfig.requestUserDetail, json.toString(), object : OkHttpUtils.HttpCallBack {
                    override fun onSuccess(data: JSONObject) {
                        Logger.d("test", "用户详情 data:$data")
                        val gson: Gson = Gson()
                        val userInfo: UserDetailBean = gson.fromJson(data.toString(), UserDetailBean::class.java)

                        // A reply without data returns early, so the previous imgStr is kept
                        // rather than cleared.
                        if (userInfo.data == null) {
                            return

                        }

                        imgStr = userInfo.data.avatar

                    }

                    override fun onError(meg: String?) {
                        Logger.d("test", "用户详情 meg:$meg")
                    }
                })

        }

    }

    /**
     * BaseActivity inflates this layout; the synthetic view references used above (tvExplain, bt,
     * etContent) come from it.
     */
    override fun layoutId(): Int {
        return R.layout.activity_examine
    }

}
