/*
 * Runs the home screen: it shows storage usage, a scrolling notice bar and a grid of entries that
 * open photo, video, document, engineer, web and customer-service screens. A channel request
 * stores a first-entry isAudit value through SaveUtil.setExamine, and initList then hides some
 * entries when that flag is false. Most entry clicks read the same flag: when it is true they
 * launch the target directly, and otherwise they go through getDialog, whose confirm button
 * launches the same screen with the same "file" extra. start() fetches the user's avatar into
 * imgStr, which the chat profile provider later uses for messages that were not received.
 */
package com.belvenor.wltjl.ui.activity.home

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.util.Log
import android.view.View

import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat

import com.belvenor.wltjl.R
import com.belvenor.wltjl.base.BaseActivity
import com.belvenor.wltjl.bean.ChannelBean
import com.belvenor.wltjl.bean.ScrollBean
import com.belvenor.wltjl.bean.UserDetailBean
import com.belvenor.wltjl.chat.MyChatActivity
import com.belvenor.wltjl.constant.ApiConfig
import com.belvenor.wltjl.ui.activity.engineer.EngineerListActivity
import com.belvenor.wltjl.ui.activity.file.DocumentActivity
import com.belvenor.wltjl.ui.activity.file.PhotoActivity
import com.belvenor.wltjl.ui.activity.file.VideoActivity
import com.belvenor.wltjl.ui.activity.login.LoginActivity
import com.belvenor.wltjl.ui.adapter.MineAdapter
import com.belvenor.wltjl.ui.view.ActionDialog
import com.belvenor.wltjl.utils.APKVersionCodeUtils
import com.belvenor.wltjl.utils.AppGlobals.Companion.setStatistics
import com.belvenor.wltjl.utils.FileUtil
import com.belvenor.wltjl.utils.Logger
import com.belvenor.wltjl.utils.OkHttpUtils
import com.belvenor.wltjl.utils.SaveUtil
import com.belvenor.wltjl.utils.isNotNull
import com.belvenor.wltjl.utils.click
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.hyphenate.chat.ChatClient
import com.hyphenate.chat.Message
import com.hyphenate.helpdesk.easeui.UIProvider
import com.hyphenate.helpdesk.easeui.util.IntentBuilder
import com.hyphenate.helpdesk.model.AgentInfo
import com.hyphenate.helpdesk.model.MessageHelper
import com.umeng.analytics.MobclickAgent

import java.math.BigDecimal
import java.util.ArrayList
import java.util.HashMap

import kotlinx.android.synthetic.main.activity_homes.*

import org.json.JSONObject

/**
 * Home activity built on BaseActivity, which supplies the layout through layoutId() and the
 * initData, initView and start hooks that this class overrides.
 */
class HomesActivity : BaseActivity() {

    private var mAdapter = MineAdapter()
    /**
     * Avatar URL for the current user, written only by the user-detail callback in start(); until
     * that request succeeds it keeps its initial value, which the chat provider still passes to
     * Glide for outgoing messages.
     */
    var imgStr: String = ""
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Posts token, app_id and the build flavor to the channel endpoint. On success it stores the
     * audit flag from the first ChannelBean entry and reapplies initList. onError is empty, so a
     * failed request leaves whatever flag SaveUtil already held. The toolbar setup, member
     * request, notice text and second channel request below run right away, without waiting for
     * this response.
     */
    override fun initData() {
        val json = JSONObject()
        json.put("token", SaveUtil.token)
        json.put("app_id", 188)
        json.put("code", APKVersionCodeUtils.getFlavor())
        Logger.d("test", "判断会员+++++ json:${json}")
        OkHttpUtils.getInstance().postJson(ApiConfig.requestChannel, json.toString(), object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "判断会员+++++ data:${data}")
                val res = Gson().fromJson<ChannelBean>(data.toString(), ChannelBean::class.java)
                res.data?.let {
                    // Only the first entry is read; a present but empty data list reaches it[0]
                    // and throws inside the callback.
                    SaveUtil.setExamine(it[0].isAudit)
                    initList()
                }
            }

            override fun onError(meg: String?) {
            }
        })
        // The title is cleared so that the home toolbar shows only its background colour.
        toolbar_title.text = ""
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.toolbars_color))
        requestMember()
        initText()
        getChannel()

    }

    /**
     * Sends the same channel request as initData, with the same success handling, so each response
     * that arrives rewrites the audit flag and reruns initList.
     */
    private fun getChannel() {
        val json = JSONObject()
        json.put("token", SaveUtil.token)
        json.put("app_id", 188)
        json.put("code", APKVersionCodeUtils.getFlavor())
        Logger.d("test", "判断会员+++++ json:${json}")
        OkHttpUtils.getInstance().postJson(ApiConfig.requestChannel, json.toString(), object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "判断会员+++++ data:${data}")
                val res = Gson().fromJson<ChannelBean>(data.toString(), ChannelBean::class.java)
                res.data?.let {
                    SaveUtil.setExamine(it[0].isAudit)
                    initList()
                }
            }

            override fun onError(meg: String?) {
            }
        })
    }

    /**
     * Only hides views and never makes them visible again, so once lin1 and buttons 7 and 8 are
     * gone they stay gone for this activity instance, even if a later response sets the flag to
     * true.
     */
    fun initList() {
        if (!SaveUtil.getExamine()) {
            lin1.visibility = View.GONE
            home_bt7.visibility = View.GONE
            home_bt8.visibility = View.GONE
        }
    }


    /**
     * Holds the lines for the scrolling notice bar; each successful initText call appends to it
     * and never clears it.
     */
    var textList: ArrayList<String> = ArrayList()

    /**
     * Fetches the notice lines with the token, copies them into textList and starts the
     * auto-scrolling text view with 12f text size, a 5000 ms still time and a 300 ms animation
     * time.
     */
    private fun initText() {
        val json = JSONObject()
        json.put("token", SaveUtil.token)
        OkHttpUtils.getInstance().postJson(ApiConfig.scrollBar, json.toString(), object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "用户信息 data:${data}")
                val bean = Gson().fromJson(data.toString(), ScrollBean::class.java)
                // A response without data returns early and leaves the notice view unconfigured
                // and not scrolling.
                bean.data ?: return
                for (s in bean.data.indices) {
                    textList.add(bean.data[s])
                }
                //文字列表
                noticeTV.setTextList(textList)
                //设置文字大小和颜色
                noticeTV.setText(12f, 2, ContextCompat.getColor(this@HomesActivity, R.color.tx_color))
                //设置停留时长间隔
                noticeTV.setTextStillTime(5000)
                //设置进入和退出的动画时间
                noticeTV.setAnimTime(300)
                //开启自动滚动
                noticeTV.startAutoScroll()
            }

            override fun onError(meg: String?) {
                Logger.d("test", "用户信息 meg:${meg}")
            }
        })
    }

    /**
     * Member status is requested again on every return to this screen, not just at first load.
     */
    override fun onResume() {
        super.onResume()
        requestMember()
    }

    /**
     * Works out used storage as total minus the value from getMemoryInfo, then the used fraction
     * of the total. For example, total "64.00 GB" and other "20.50 GB" give 43.5, shown as
     * "43.50GB", and 43.5 / 64 = 0.6796875, which rounds to 0.68 for both progress views. Both
     * strings must contain "GB", or lastIndexOf returns -1 and substring throws.
     */
    override fun initView() {
        welcome.text = "欢迎 ${APKVersionCodeUtils.getFlavor()} 用户"
        val file = Environment.getDataDirectory()
        val s = FileUtil.getMemoryInfo(this, file)
        val totalRom = FileUtil.getTotalRom()
        memoryTV.text = totalRom
        val x = s.substring(0, s.lastIndexOf("GB")).trim().toDouble()
        // Parses the total back out of memoryTV's text, so it depends on memoryTV.text being set
        // on the line above first.
        val y = memoryTV.text.substring(0, memoryTV.text.lastIndexOf("GB")).trim().toDouble()
        val value = y - x
        val bigDecimal = BigDecimal(value)
        // Rounding to two places half-up affects only the displayed amount; value2 below divides
        // the unrounded difference.
        val newValue = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP)
        // A zero total makes this division non-finite, and constructing a BigDecimal from NaN or
        // infinity throws NumberFormatException.
        val value2 = value / y
        val bigDecimal2 = BigDecimal(value2)
        val roundProgress: Double = bigDecimal2.setScale(2, BigDecimal.ROUND_HALF_UP).toDouble()

        Log.d(TAG, "initData: +++++++++value2: $roundProgress")
        Log.d(TAG, "initData: +++++++++手机内部: $s")
        Log.d(TAG, "memoryTV: +++++++++${FileUtil.getTotalRom()}")
        Log.d(TAG, "initData: +++++++++手机内部: $newValue")
        useTV.text = "$newValue" + "GB"

        // The same rounded fraction drives both progress widgets; the second call passes true as
        // an extra argument.
        progress.setProgress(roundProgress.toFloat())
        socProgress.setProgress(roundProgress.toFloat(), true)

        /**
         * QQ视频
         */
        home_bt1.click {
            // Each file button follows one pattern: record a statistics category and label, then
            // launch the screen directly when the audit flag is true, or otherwise show getDialog
            // with the same key, whose confirm launches the same screen with that key as the
            // "file" extra.
            setStatistics("img", "QQ视频")
            if (SaveUtil.getExamine()) {
                startActivity<VideoActivity>() {
                    putExtra("file", "qqVideo")
                }
            } else {
                getDialog("qqVideo")
            }
        }
        /**
         * QQ图片
         */
        home_bt2.click {
            setStatistics("img", "QQ照片")
            if (SaveUtil.getExamine()) {
                startActivity<PhotoActivity>() {
                    putExtra("file", "qqimg")
                }
            } else {
                getDialog("qqimg")
            }
        }
        /**
         * 钉钉视频
         */
        home_bt3.click {
            setStatistics("video", "钉钉视频")
            if (SaveUtil.getExamine()) {
                startActivity<VideoActivity>() {
                    putExtra("file", "ddVideo")
                }
            } else {
                getDialog("ddVideo")
            }
        }
        /**
         * 其他图片
         */
        home_bt4.click {
            setStatistics("img", "其他照片")
            if (SaveUtil.getExamine()) {
                startActivity<PhotoActivity>() {
                    putExtra("file", "allimg")
                }
            } else {
                getDialog("allimg")
            }
        }
        /**
         * 相册图片
         */
        home_bt5.click {
            setStatistics("img", "相册照片")
            if (SaveUtil.getExamine()) {
                startActivity<PhotoActivity>() {
                    putExtra("file", "img")
                }
            } else {
                getDialog("img")
            }
        }
        //6
        home_bt6.click {
            setStatistics("video", "其他视频")
            if (SaveUtil.getExamine()) {
                startActivity<VideoActivity>() {
                    putExtra("file", "video")
                }
            } else {
                getDialog("video")
            }

        }
        //7
        home_bt7.click {
            // Buttons 7 and 8 are also hidden by initList when the flag is false, so their dialog
            // branch runs only if they are still visible.
            setStatistics("file", "QQ文件")
            if (SaveUtil.getExamine()) {
                startActivity<DocumentActivity>() {
                    putExtra("file", "qqFile")
                }
            } else {
                getDialog("qqFile")
            }
        }
        //8
        home_bt8.click {
            setStatistics("file", "所有文件")
            if (SaveUtil.getExamine()) {
                startActivity<DocumentActivity>() {
                    putExtra("file", "allFile")
                }
            } else {
                getDialog("allFile")
            }

        }
        //微信朋友圈1
        home_wx1.click {
            // The engineer entries show no dialog; the flag only chooses between
            // EngineerH5Activity and EngineerListActivity. home_wx1, 2, 3, 5 and 7 share this
            // behaviour.
            setStatistics("engineer", "工程师")
            if (SaveUtil.getExamine()) {
                startActivity<EngineerH5Activity>()
            } else {
                startActivity<EngineerListActivity>()
            }

        }
        //微信朋友圈2
        home_wx2.click {
            setStatistics("engineer", "工程师")
            if (SaveUtil.getExamine()) {
                startActivity<EngineerH5Activity>()
            } else {
                startActivity<EngineerListActivity>()
            }

        }
        //微信朋友圈3
        home_wx3.click {
            setStatistics("engineer", "工程师")
            if (SaveUtil.getExamine()) {
                startActivity<EngineerH5Activity>()
            } else {
                startActivity<EngineerListActivity>()
            }
        }
        //    微信视频
        home_wx4.click {
            // The WeChat video and photo entries ignore the audit flag and always open their
            // screen directly.
            setStatistics("video", "微信视频")
            startActivity<VideoActivity>() {
                putExtra("file", "wxVideo")
            }
        }

        //微信朋友圈
        home_wx5.click {
            setStatistics("engineer", "工程师")
            if (SaveUtil.getExamine()) {
                startActivity<EngineerH5Activity>()
            } else {
                startActivity<EngineerListActivity>()
            }
        }
        //微信照片
        home_wx6.click {
            setStatistics("img", "微信照片")
            startActivity<PhotoActivity>() {
                putExtra("file", "wximg")
            }
        }

        //微信朋友圈
        home_wx7.click {
            setStatistics("engineer", "工程师")
            if (SaveUtil.getExamine()) {
                startActivity<EngineerH5Activity>()
            } else {
                startActivity<EngineerListActivity>()
            }
        }

        home_top.click {
            // Besides the shared statistics call, this entry also sends a Umeng "home_click" event
            // whose name attribute is the same label before opening WebActivity.
            setStatistics("engineer", "全部功能")
            val map = HashMap<String, String>()
            map.put("name", "全部功能")
            MobclickAgent.onEvent(this, "home_click", map)
            startActivity<WebActivity>()
        }

        set_up.click {
            startActivity<UserActivity>()
        }

        go_service.click {
            // With no token the user is sent to login. With a token but no earlier ChatClient
            // login, the click does nothing. Otherwise it installs the profile provider and then
            // opens the chat screen.
            if (isNotNull(SaveUtil.token)) {
                if (ChatClient.getInstance().isLoggedInBefore()) {
                    //设置客服消息的昵称和头像
                    UIProvider.getInstance().setUserProfileProvider { context, message, imageView, nicknameText ->
                        if (message.direct() == Message.Direct.RECEIVE) {
                            // Received messages get the agent's nickname and avatar when
                            // MessageHelper finds agent info, and fall back to the sender id and
                            // the default drawable when it does not.
                            val info: AgentInfo? = MessageHelper.getAgentInfo(message)
                            var official = message.getOfficialAccount()
                            //客服昵称
                            if (nicknameText != null) {
                                nicknameText.text = message.from()
                                if (info != null && !TextUtils.isEmpty(info.getNickname())) {
                                    nicknameText.text = info.getNickname()
                                }
                            }
                            //客服头像
                            if (imageView != null) {
                                // The default avatar is set first. Then the official-account image
                                // loads, and then the agent avatar, which is circle-cropped. When
                                // both exist, the later Glide request on the same ImageView
                                // replaces the earlier one.
                                imageView.setImageResource(R.drawable.hd_default_avatar) //默认头像
                                if (official != null && !TextUtils.isEmpty(official.getImg())) {
                                    var imgUrl = official.getImg()
                                    if (!TextUtils.isEmpty(imgUrl)) {
                                        if (!imgUrl.startsWith("http")) {
                                            imgUrl = "http:$imgUrl"
                                        }
                                        Glide.with(context).load(imgUrl)
                                            .apply(RequestOptions.placeholderOf(R.drawable.hd_default_avatar)
                                                .diskCacheStrategy(DiskCacheStrategy.ALL))
                                            .into(imageView)
                                    }
                                }


                                if (info != null && !TextUtils.isEmpty(info.getAvatar())) {
                                    var imgUrl = info.getAvatar()
                                    if (!TextUtils.isEmpty(imgUrl)) {
                                        if (!imgUrl.startsWith("http")) {
                                            imgUrl = "http:$imgUrl"
                                        }
                                        Glide.with(context).load(imgUrl)
                                            .apply(RequestOptions
                                                .placeholderOf(R.drawable.hd_default_avatar)
                                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                .circleCrop()
                                            ).into(imageView)
                                    }
                                }
                            }
                        } else {
                            // Messages that are not received use imgStr from start(). Unlike the
                            // branch above, this one calls into without checking imageView for
                            // null.
                            Glide.with(context).load(imgStr).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.hd_default_avatar)
                                .into(imageView)
                        }
                    }
                    // Builds the chat intent for MyChatActivity with the given service IM number,
                    // the title "客服" and sender nicknames shown.
                    val intent: Intent = IntentBuilder(this@HomesActivity)
                        .setTargetClass(MyChatActivity::class.java)
                        .setServiceIMNumber("YOUR_KEFU_IM_NUMBER")
                        .setTitleName("客服")
                        .setShowUserNick(true)
                        .build()
                    startActivity(intent)
                }
            } else {
                startActivity<LoginActivity>()
            }
        }
    }

    /**
     * Shows the usage notice dialog with cancel and continue buttons. On continue, the when block
     * maps fileType to a screen and passes the same string back as the "file" extra, sending video
     * keys to VideoActivity, image keys to PhotoActivity and file keys to DocumentActivity. A key
     * not listed launches nothing.
     */
    fun getDialog(fileType: String) {
        ActionDialog(this).build()
                .setTitleText("使用须知")
            .setContentText("无法恢复场景：\n1.手机格式化/手机恢复出场设置无法恢复；\n2.手机本地/云端备份删除无法恢复；\n3.微信/QQ/钉钉等语音无法恢复；\n4.手机彻底损坏无法恢复；\n5.微信/QQ/钉钉等app内选择删除应用缓存后无法恢复；\n6.相册照片/视频点击备份彻底删除无法恢复；\n可恢复场景：\n1.微信/QQ/钉钉等app内点击图片删除找回概率60%；\n2.微信/QQ/钉钉等app内点击视频删除找回概率50%；\n3.微信/QQ/钉钉等app内点击文件删除找回概率50%；\n4.微信/QQ/钉钉等app内点击具体聊天记录找回删除后，需要预约工程师，恢复概率50%；\n5.其他恢复内容需要具体根据删除的时间和深度来具体评估；\n特殊申明备注：\n1.软件恢复图片/视频/文件均不收取任何费用，因恢复产品功能本身局限性，不保证100%恢复成功，请谅解！\n2.全部功能页面的恢复需要预约工程师，接单后会有短信通知您，工程师在接单时间内会电话联系您，需要用户提前准备好电脑远程操作。\n3.本软件不会获取任何用户信息和隐私，请放心使用！\n\n其他备注：\n1.预约工程师会在1小时内接单；\n2.接单成功后会有短信通知您；\n3.工程师会致电您预留手机号码；\n4.您对服务不满意可随时退单；\n5.请与工程师确认好恢复内容和概率在开始操作；\n6.工程师工作时间：工作日内9：00-18：00。")
                .setBtCancelText("退出使用").setBtSusText("继续使用")
                    .setOnClickListener(object : ActionDialog.OnClickListener {
                        override fun onClick() {
                            when (fileType) {
                                "qqVideo" -> {
                                    startActivity<VideoActivity>() {
                                        putExtra("file", "qqVideo")
                                    }
                                }
                                "ddVideo" -> {
                                    startActivity<VideoActivity>() {
                                        putExtra("file", "ddVideo")
                                    }
                                }
                                "video" -> {
                                    startActivity<VideoActivity>() {
                                        putExtra("file", "video")
                                    }
                                }
                                "img" -> {
                                    startActivity<PhotoActivity>() {
                                        putExtra("file", "img")
                                    }
                                }
                                "qqimg" -> {
                                    startActivity<PhotoActivity>() {
                                        putExtra("file", "qqimg")
                                    }
                                }
                                "allimg" -> {
                                    startActivity<PhotoActivity>() {
                                        putExtra("file", "allimg")
                                    }
                                }
                                "qqFile" -> {
                                    startActivity<DocumentActivity>() {
                                        putExtra("file", "qqFile")
                                    }
                                }
                                "allFile" -> {
                                    startActivity<DocumentActivity>() {
                                        putExtra("file", "allFile")
                                    }
                                }
                                "wxVideo" -> {
                                    startActivity<VideoActivity>() {
                                        putExtra("file", "wxVideo")
                                    }
                                }
                                "wximg" -> {
                                    startActivity<PhotoActivity>() {
                                        putExtra("file", "wximg")
                                    }
                                }
                                "pdf" -> {
                                    startActivity<DocumentActivity>() {
                                        putExtra("file", "pdf")
                                    }
                                }
                                "ppt" -> {
                                    startActivity<DocumentActivity>() {
                                        putExtra("file", "ppt")
                                    }
                                }
                                "word" -> {
                                    startActivity<DocumentActivity>() {
                                        putExtra("file", "word")
                                    }
                                }
                            }
                        }
                    }).show()
    }

    /**
     * Requests the user's details with the token and keeps only the avatar in imgStr. A response
     * without data returns early, and an error is only logged, so in both cases imgStr keeps its
     * previous value.
     */
    override fun start() {
        val json: JSONObject = JSONObject()
        json.put("token", SaveUtil.token)
        Logger.d("test", "用户详情 json:$json")
        OkHttpUtils.getInstance().postJson(ApiConfig.requestUserDetail, json.toString(), object : OkHttpUtils.HttpCallBack {
            @SuppressLint("SetTextI18n")
            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "用户详情 data:$data")
                val bean: UserDetailBean = Gson().fromJson<UserDetailBean>(data.toString(), UserDetailBean::class.java)
                bean.data ?: return
                imgStr = bean.data.avatar
            }

            override fun onError(meg: String?) {
                Logger.d("test", "用户详情 meg:$meg")
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

    }

    /**
     * Layout whose view ids the synthetic imports above bind, such as home_bt1, noticeTV and
     * memoryTV.
     */
    override fun layoutId(): Int {
        return R.layout.activity_homes
    }

    // 打开指定页面，可在 block 中给 Intent 添加参数
    private inline fun <reified T : Activity> startActivity(block: Intent.() -> Unit = {}) {
        // Because the function is inline with a reified T, T::class.java can build the explicit
        // Intent, and apply runs the caller's block on it, such as adding a "file" extra, before
        // launch.
        startActivity(Intent(this, T::class.java).apply(block))
    }
}
