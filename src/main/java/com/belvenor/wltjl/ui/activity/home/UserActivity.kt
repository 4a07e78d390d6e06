/*
 * Shows the user's profile header (avatar, nickname and a membership line) above a three-column
 * grid of menu entries, and routes taps to the agreement pages, the VIP screen, profile details, a
 * helpdesk chat or account removal. Each onResume calls start. With a token, start posts to the
 * user-detail endpoint, fills the header, stores userId and imgStr, and rebuilds the grid through
 * initList; without one, it resets the header to its signed-out state. initList refills mList from
 * scratch, and the grid click handler reads mList by position, so the two must stay in step.
 * Nickname edits and account removal post JSON carrying the token and change the header only when
 * the response status is 1.
 */
package com.belvenor.wltjl.ui.activity.home

import android.annotation.SuppressLint
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import com.belvenor.wltjl.R
import com.belvenor.wltjl.base.BaseActivity
import com.belvenor.wltjl.base.BaseApplication
import com.belvenor.wltjl.bean.PublicBean
import com.belvenor.wltjl.bean.UserDetailBean
import com.belvenor.wltjl.bean.UserEdit
import com.belvenor.wltjl.chat.MyChatActivity
import com.belvenor.wltjl.constant.ApiConfig
import com.belvenor.wltjl.ui.activity.VipActivity
import com.belvenor.wltjl.ui.activity.agreement.ClauseActivity
import com.belvenor.wltjl.ui.activity.agreement.PrivateActivity
import com.belvenor.wltjl.ui.activity.login.LoginActivity
import com.belvenor.wltjl.ui.adapter.MineAdapter
import com.belvenor.wltjl.ui.view.ActionConfirmEditTextDialog
import com.belvenor.wltjl.ui.view.BaseDialog
import com.belvenor.wltjl.ui.view.CircleImageView
import com.belvenor.wltjl.utils.APKVersionCodeUtils
import com.belvenor.wltjl.utils.DateUtil
import com.belvenor.wltjl.utils.Logger
import com.belvenor.wltjl.utils.OkHttpUtils
import com.belvenor.wltjl.utils.SaveUtil
import com.belvenor.wltjl.utils.click
import com.belvenor.wltjl.utils.isNotNull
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
import kotlinx.android.synthetic.main.layout_home_4.*
import org.json.JSONObject

class UserActivity : BaseActivity() {

    /**
     * Backs the menu grid. initList clears and refills it, and the click handler looks entries up
     * here by adapter position.
     */
    private val mList: MutableList<PublicBean> = ArrayList()
    /**
     * Avatar URL from the last successful detail response, set in start. The chat profile provider
     * loads it for messages the visitor sent.
     */
    var imgStr = ""
    private var mAdapter: MineAdapter = MineAdapter()

    @SuppressLint("SetTextI18n")
    override fun initView() {
        setTop("")

        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.toolbar_color))

        // Opens the VIP screen only when a token is stored; otherwise sends the user to login.
        go_vip.click {
            if (SaveUtil.token.isNotNull()) {
                startActivity(Intent(this, VipActivity::class.java))
            } else {
                startActivity(Intent(this, LoginActivity::class.java))
            }
        }

        lvInformation.click {
            if (SaveUtil.token.isNotNull()) {
                startActivity(Intent(this, InformationActivity::class.java))
            } else {
                startActivity(Intent(this, LoginActivity::class.java))
            }
        }

        // Tapping the nickname without a token does nothing. With a token, the dialog's confirm
        // passes the trimmed text to editName, so "  Tom " is sent as "Tom" and an all-blank entry
        // is sent as an empty name.
        tvName.click {
            if (SaveUtil.token.isNotNull()) ActionConfirmEditTextDialog(this).setTitle("修改昵称")
                .setOnClickListener(object : ActionConfirmEditTextDialog.OnClickListener {
                    override fun onClick(etContent: EditText) = editName(etContent.text.toString().trim())
                }).show()
        }

        // Three columns: a signed-in user's six entries fill two rows, and a signed-out user's two
        // entries fill part of one row.
        rvMine.layoutManager = GridLayoutManager(this, 3)
        rvMine.adapter = mAdapter

        // Dispatch uses the tapped entry's label text, not its position, so these labels must
        // match the ones initList adds exactly. A label with no branch here does nothing.
        mAdapter.setOnItemClickListener { adapter, _, position ->
            when (mList[position].content) {
                "用户协议" -> startActivity(Intent(this, ClauseActivity::class.java))
                "隐私协议" -> startActivity(Intent(this, PrivateActivity::class.java))
                "申诉退款" ->
                    // 判断登录后是否可以使用
                    if (SaveUtil.token.isNotNull()) {
                        // The chat opens only if the Hyphenate client reports an earlier login;
                        // otherwise the tap has no visible effect.
                        if (ChatClient.getInstance().isLoggedInBefore()) { //判断是否登录过Hyphenate
                            // Registers a profile provider on the shared UIProvider instance,
                            // which the chat UI calls for each message row to fill its avatar and
                            // name. Each tap registers it again, replacing the earlier one.
                            UIProvider.getInstance()
                                .setUserProfileProvider { context, message, view, textView ->
                                    if (message.direct() == Message.Direct.RECEIVE) {
                                        //显示来自坐席、机器人或者第三方的头像和名字
                                        val agentInfo: AgentInfo? =
                                            MessageHelper.getAgentInfo(message) //获取来自坐席、机器人或者第三方消息的用户信息
                                        val officialAccount: OfficialAccount? =
                                            message.officialAccount //获取来自公众号消息的用户信息
                                        // The name starts as the sender id and is replaced by the
                                        // agent nickname only when that nickname is non-empty.
                                        if (textView != null) {
                                            textView.text = message.from()
                                            if (agentInfo != null && !TextUtils.isEmpty(agentInfo.getNickname())) {
                                                textView.text = agentInfo.getNickname()
                                            }
                                        }
                                        if (view != null) {
                                            // The default avatar is set first, so a row with no
                                            // official-account image and no agent avatar still
                                            // shows the placeholder.
                                            view.setImageResource(R.drawable.hd_default_avatar)
                                            if (officialAccount != null && !TextUtils.isEmpty(
                                                    officialAccount.getImg()
                                                )
                                            ) {
                                                var img = officialAccount.getImg()
                                                if (!TextUtils.isEmpty(img)) {
                                                    if (!img.startsWith("http")) {
                                                        img = "http:$img"
                                                    }
                                                    Glide.with(context).load(img)
                                                        .apply(
                                                            RequestOptions.placeholderOf(R.drawable.hd_default_avatar)
                                                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                        )
                                                        .into(view)
                                                }
                                            }
                                            // Loaded after the official-account image into the
                                            // same view. When both exist, the later Glide request
                                            // on that target replaces the earlier one, so the
                                            // circle-cropped agent avatar wins.
                                            if (agentInfo != null && !TextUtils.isEmpty(agentInfo.getAvatar())) {
                                                var avatar = agentInfo.getAvatar()
                                                if (!TextUtils.isEmpty(avatar)) {
                                                    if (!avatar.startsWith("http")) {
                                                        avatar = "http:$avatar"
                                                    }
                                                    Glide.with(context).load(avatar)
                                                        .apply(
                                                            RequestOptions.placeholderOf(R.drawable.hd_default_avatar)
                                                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                                .circleCrop()
                                                        )
                                                        .into(view)
                                                }
                                            }
                                        }
                                    } else {
                                        //显示访客头像
                                        Glide.with(context).load(imgStr)
                                            .diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(
                                                R.drawable.hd_default_avatar
                                            ).into(
                                                view
                                            )
                                    }
                                }

                            // Opens MyChatActivity through the helpdesk IntentBuilder with the
                            // service IM number, the title and user nicknames shown. This runs
                            // only inside the logged-in Hyphenate branch.
                            startActivity(
                                IntentBuilder(this)
                                    .setTargetClass(MyChatActivity::class.java)
                                    .setServiceIMNumber("YOUR_SERVICE_IM_NUMBER")
                                    .setTitleName("客服")
                                    .setShowUserNick(true)
                                    .build()
                            )
                        }
                    } else {
                        // No token means the refund-appeal entry goes to login instead of the
                        // chat.
                        startActivity(Intent(this, LoginActivity::class.java))
                    }

                "专属权益" ->
                    // 判断登录后是否可以使用
                    if (SaveUtil.token.isNotNull()) {
                        // Opens the same InformationActivity as tapping lvInformation.
                        startActivity(Intent(this, InformationActivity::class.java))
                    } else {
                        startActivity(Intent(this, LoginActivity::class.java))
                    }

                "在线客服" ->
                    // 判断登录后是否可以使用
                    if (SaveUtil.token.isNotNull()) {
                        // Runs the same provider setup and chat launch as the refund-appeal entry,
                        // so both labels lead to the same chat.
                        if (ChatClient.getInstance().isLoggedInBefore()) { //判断是否登录过Hyphenate
                            UIProvider.getInstance()
                                .setUserProfileProvider { context, message, view, textView ->
                                    if (message.direct() == Message.Direct.RECEIVE) {
                                        //显示来自坐席、机器人或者第三方的头像和名字
                                        val agentInfo: AgentInfo? =
                                            MessageHelper.getAgentInfo(message) //获取来自坐席、机器人或者第三方消息的用户信息
                                        val officialAccount: OfficialAccount? =
                                            message.officialAccount //获取来自公众号消息的用户信息
                                        if (textView != null) {
                                            textView.text = message.from()
                                            if (agentInfo != null && !TextUtils.isEmpty(agentInfo.getNickname())) {
                                                textView.text = agentInfo.getNickname()
                                            }
                                        }
                                        if (view != null) {
                                            view.setImageResource(R.drawable.hd_default_avatar)
                                            if (officialAccount != null && !TextUtils.isEmpty(
                                                    officialAccount.getImg()
                                                )
                                            ) {
                                                var img = officialAccount.getImg()
                                                if (!TextUtils.isEmpty(img)) {
                                                    if (!img.startsWith("http")) {
                                                        img = "http:$img"
                                                    }
                                                    Glide.with(context).load(img)
                                                        .apply(
                                                            RequestOptions.placeholderOf(R.drawable.hd_default_avatar)
                                                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                        )
                                                        .into(view)
                                                }
                                            }
                                            if (agentInfo != null && !TextUtils.isEmpty(agentInfo.getAvatar())) {
                                                var avatar = agentInfo.getAvatar()
                                                if (!TextUtils.isEmpty(avatar)) {
                                                    if (!avatar.startsWith("http")) {
                                                        avatar = "http:$avatar"
                                                    }
                                                    Glide.with(context).load(avatar)
                                                        .apply(
                                                            RequestOptions.placeholderOf(R.drawable.hd_default_avatar)
                                                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                                .circleCrop()
                                                        )
                                                        .into(view)
                                                }
                                            }
                                        }
                                    } else {
                                        //显示访客头像
                                        Glide.with(context).load(imgStr)
                                            .diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(
                                                R.drawable.hd_default_avatar
                                            ).into(
                                                view
                                            )
                                    }
                                }

                            startActivity(
                                IntentBuilder(this)
                                    .setTargetClass(MyChatActivity::class.java)
                                    .setServiceIMNumber("YOUR_SERVICE_IM_NUMBER")
                                    .setTitleName("客服")
                                    .setShowUserNick(true)
                                    .build()
                            )
                        }
                    } else {
                        startActivity(Intent(this, LoginActivity::class.java))
                    }

                "注销账户" ->
                    // 判断登录后是否可以使用
                    if (SaveUtil.token.isNotNull()) {
                        // Confirming calls requestLogout; cancelling closes the dialog with no
                        // request. Without a token the entry is ignored, although initList only
                        // adds it when a token exists.
                        BaseDialog.create(
                            this, "是否删除当前帐户",
                            "",
                            "确定",
                            { requestLogout() }, "取消", null, true, true,false
                        ).show()
                    }
            }
        }


        // Signs out locally only, with no server call: it clears the token, resets the avatar and
        // header texts, and opens login with FLAG_ACTIVITY_CLEAR_TOP. The grid is not rebuilt
        // here; that happens when onResume runs start again.
        logout.click {
            if (SaveUtil.token.isNotNull()) {
                BaseDialog.create(this, "是否退出当前帐户",
                    "",
                    "确定",
                    {
                        SaveUtil.token = null
                        Glide.with(BaseApplication.mContext).load(R.drawable.img_headview_default)
                            .into(findViewById<CircleImageView>(R.id.head_view))
                        tvName?.text = "用户名称：暂未登录"
                        tvTime?.text = "升级VIP，享受更多专属特权"
                        startActivity(Intent(this, LoginActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
                    }, "取消", null, true, true,false
                ).show()
            }
        }
    }

    private fun requestLogout() {
        // userId is 0 until a detail response arrives; no request is sent for that id.
        if (arrayOf<String?>(SaveUtil.token).isNotNull() && userId != 0) {
            // The body carries the token and the id that start saved, for example {"token":
            // <token>, "id": 42}.
            val json = JSONObject()
            json.put("token", SaveUtil.token)
            json.put("id", userId)

            Logger.d("test", "注销账户 id:$userId")
            OkHttpUtils.getInstance().postJson(
                ApiConfig.requestLogout,
                json.toString(),
                object : OkHttpUtils.HttpCallBack {
                    override fun onSuccess(data: JSONObject) {
                        Logger.d("test", "注销账户 data:$data")
                        val bean = Gson().fromJson(data.toString(), UserEdit::class.java)

                        // Any status other than 1 ends silently and leaves the token and header as
                        // they were. Only status 1 opens login, clears the token and resets the
                        // header.
                        if (bean.status != 1) return
                        startActivity(Intent(this@UserActivity, LoginActivity::class.java))

                        SaveUtil.token = null
                        Glide.with(BaseApplication.mContext)
                            .load(R.drawable.img_headview_default)
                            .into(findViewById<CircleImageView>(R.id.head_view))
                        tvName?.text = "昵称：暂未登录"
                        tvTime?.text = "升级VIP，享受更多专属特权"
                    }

                    // Network or server errors are only logged; the account and header stay
                    // unchanged.
                    override fun onError(meg: String?) {
                        Logger.d("test", "注销账户 meg:$meg")
                    }
                })
        }
    }

    /**
     * Written only in start's detail callback and read only by requestLogout.
     */
    private var userId = 0

    /**
     * Posts the new nickname with the stored token. With org.json, putting a null value removes
     * that key, so "avatar" is left out and the body carries only token and name.
     */
    private fun editName(content: String) {
        if (arrayOf<String?>(SaveUtil.token).isNotNull()) {
            val json = JSONObject()
            json.put("token", SaveUtil.token)
            json.put("name", content)
            json.put("avatar", null)

            Logger.d("test", "用户详情 name:$content")
            OkHttpUtils.getInstance().postJson(
                ApiConfig.requestUserEdit,
                json.toString(),
                object : OkHttpUtils.HttpCallBack {
                    @SuppressLint("SetTextI18n")
                    override fun onSuccess(data: JSONObject) {
                        Logger.d("test", "用户详情 data:$data")
                        val bean = Gson().fromJson(data.toString(), UserEdit::class.java)

                        // A status other than 1 leaves the displayed nickname unchanged.
                        if (bean.status != 1) return

                        // The token is checked again because the user may have signed out while
                        // the request was running. In that case the signed-out header text is
                        // kept.
                        if (SaveUtil.token.isNotNull()) {
                            tvName?.text = "昵称：$content"
                        }
                    }

                    override fun onError(meg: String?) {
                        Logger.d("test", "用户详情 meg:$meg")
                    }
                })
        }
    }

    /**
     * Called on every onResume. It picks between the remote profile load and the signed-out reset,
     * and each path ends by rebuilding the grid.
     */
    override fun start() {
        if (arrayOf<String?>(SaveUtil.token).isNotNull()) {
            val json = JSONObject()
            json.put("token", SaveUtil.token)

            Logger.d("test", "用户详情 json")
            // Only the token is sent; the response's data object supplies avatar, name, id,
            // member_type, remain_num and member_time.
            OkHttpUtils.getInstance().postJson(
                ApiConfig.requestUserDetail,
                json.toString(),
                object : OkHttpUtils.HttpCallBack {
                    @SuppressLint("SetTextI18n")
                    override fun onSuccess(data: JSONObject) {
                        Logger.d("test", "用户详情 data:$data")
                        val bean = Gson().fromJson(data.toString(), UserDetailBean::class.java)
                        // A response without data returns here, which leaves the header, the grid
                        // and the logout button as they were.
                        if (bean.data == null) return
                        // 加载网络图片
                        Glide.with(BaseApplication.mContext)
                            .load(bean.data.avatar) // 图片的 URL 地址
                            .into(findViewById<CircleImageView>(R.id.head_view)) // 设置到 ImageView 上

                        tvName?.text = "昵称：" + bean.data.name
                        // userId stays 0 until a detail response arrives, and requestLogout sends
                        // nothing before then.
                        userId = bean.data.id
                        imgStr = bean.data.avatar

                        // member_type 7 shows a remaining-use count: remain_num 5 gives
                        // "还剩5次使用次数". Otherwise a non-null member_time is treated as seconds, so
                        // 90 becomes 90 * 1000L = 90000 ms, passed as a string to
                        // DateUtil.TimeYMDHM. Because of the Long literal, the multiplication
                        // cannot overflow Int.
                        if (bean.data.member_type == 7) {
                            tvTime?.text = "还剩" + bean.data.remain_num + "次使用次数"
                        } else if (bean.data.member_time != null) {
                            tvTime?.text = DateUtil.TimeYMDHM((bean.data.member_time.toInt() * 1000L).toString())
                        } else {
                            tvTime?.text = "升级VIP，享受更多专属特权"
                        }

                        // Rebuilt after the response because the token is known to be set and the
                        // signed-in entries belong in the grid.
                        initList()

                        // The logout button becomes visible only after a successful detail load;
                        // the signed-out branch hides it.
                        logout.visibility = View.VISIBLE
                    }

                    override fun onError(meg: String?) {
                        Logger.d("test", "用户详情 meg:$meg")
                    }
                })
        } else {
            // No token: the header shows the default avatar, a prompt to log in and the VIP pitch,
            // and the grid gets only the two agreement entries.
            Glide.with(BaseApplication.mContext).load(R.drawable.img_headview_default)
                .into(findViewById<CircleImageView>(R.id.head_view))
            tvName?.text = "请先登录"
            logout.visibility = View.GONE

            tvTime?.text = "升级VIP，享受更多专属特权"

            initList()
        }
    }

    /**
     * Fills the grid from the current token state before any detail response arrives.
     */
    override fun initData() {
        initList()
    }

    /**
     * Rebuilds mList and hands it to the adapter. It runs at setup, after a detail response and in
     * the signed-out branch of start.
     */
    fun initList() {
        mList.clear()
        //华为渠道
        if (APKVersionCodeUtils.getFlavor() == "huawei") {
            go_vip.visibility = View.INVISIBLE
            tvTime.visibility = View.INVISIBLE
        }else{
            go_vip.visibility = View.VISIBLE
        }
        // The two agreement entries always come first. With a token, four more follow, so a
        // signed-in grid has positions 0 to 5 and a signed-out grid has 0 and 1.
        mList.add(PublicBean(R.drawable.img_mine_private, "隐私协议"))
        mList.add(PublicBean(R.drawable.img_mine_register, "用户协议"))

        if (SaveUtil.token.isNotNull()) {
            mList.add(PublicBean(R.drawable.img_mine_phone, "申诉退款"))
            mList.add(PublicBean(R.drawable.img_mine_exit, "专属权益"))
            mList.add(PublicBean(R.drawable.img_mine_phone, "在线客服"))
            mList.add(PublicBean(R.drawable.img_mine_selete, "注销账户"))
        }

        // Hands the refilled list to the adapter, so the grid shows what mList now holds.
        mAdapter.setList(mList)
    }

    /**
     * The synthetic view references used throughout (toolbar, rvMine, tvName, tvTime, go_vip,
     * logout) come from this layout.
     */
    override fun layoutId(): Int {
        return R.layout.layout_home_4
    }

    /**
     * Refreshes on every return to the foreground, so the header and grid reflect any login, VIP
     * purchase or sign-out done on other screens.
     */
    override fun onResume() {
        super.onResume()
        start()
    }

}
