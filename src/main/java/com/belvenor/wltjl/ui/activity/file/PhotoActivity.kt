/*
 * Lists the image files found on external storage for one source type, chosen by the "file" extra,
 * and exports them for logged-in users. Once storage permission is granted, getData() walks a
 * fixed set of folders on the IO dispatcher and appends to imageData. It then posts message 2 to
 * handler, which calls setData() to bind imageData to ImgAdapter and plays a timed scan-progress
 * sequence in a popup. start() fetches the user's remaining export quota into size on create,
 * resume and restart. The download button compares that quota with the adapter's list and then
 * opens an upgrade or chat screen, exports through upNum(), or opens PhotoCopyActivity for
 * members.
 */
package com.belvenor.wltjl.ui.activity.file

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.provider.MediaStore
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toolbar

import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.belvenor.wltjl.R
import com.belvenor.wltjl.base.BaseActivity
import com.belvenor.wltjl.bean.FileInfo
import com.belvenor.wltjl.bean.LoginResponse
import com.belvenor.wltjl.bean.UploadVideoResponse
import com.belvenor.wltjl.bean.UserDetailBean
import com.belvenor.wltjl.chat.MyChatActivity
import com.belvenor.wltjl.constant.ApiConfig
import com.belvenor.wltjl.ui.activity.VipActivity
import com.belvenor.wltjl.ui.activity.login.LoginActivity
import com.belvenor.wltjl.ui.adapter.ImgAdapter
import com.belvenor.wltjl.utils.APKVersionCodeUtils
import com.belvenor.wltjl.utils.FileUtil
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
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.hyphenate.chat.ChatClient
import com.hyphenate.helpdesk.easeui.UIProvider
import com.hyphenate.helpdesk.easeui.util.IntentBuilder
import com.hyphenate.helpdesk.model.AgentInfo
import com.hyphenate.helpdesk.model.MessageHelper
import com.mumu.dialog.MMAlertDialog
import com.umeng.analytics.MobclickAgent
import com.white.progressview.HorizontalProgressView

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

class PhotoActivity : BaseActivity() {

    private lateinit var mPopupWindow: PopupWindow
    private lateinit var popview: View
    private lateinit var intents: Intent
    private var state = 0
    /**
     * Number of 10% progress steps still to show in the scan popup; message 2 sets it from maxSize
     * and each message 4 lowers it by one until the shown percentage reaches 100.
     */
    private var nums: Int = 0
    /**
     * Source type from the "file" extra: "allimg", "img", "wximg" or "qqimg" pick the folders in
     * getData(), the branch in setData() and the analytics label; any other value, or null,
     * matches no branch, so nothing is scanned or bound.
     */
    private var fileType: String?=null
    /**
     * Filled by the folder walkers while getData() runs on the IO dispatcher, and read on the main
     * thread only after message 2 arrives; nothing here clears it, so every walk appends to it.
     */
    private val imageData = ArrayList<FileInfo>()    // 图片数据
    /**
     * Set to the adapter's list just before an export; this is the list serialized into the intent
     * for PhotoCopyActivity.
     */
    private var imageTypeData = ArrayList<FileInfo>()    // 每个分类的图片数据
    private val FileList = ArrayList<FileInfo>()
    var wxOldPath: String = Environment.getExternalStorageDirectory().path + "/tencent/micromsg/download/"
    var wxPath: String = Environment.getExternalStorageDirectory().path + "/Android/data/com.tencent.mm/MicroMsg/Download"
    var qqOldPath: String =
        Environment.getExternalStorageDirectory().path + "/tencent/QQfile_recv"
    var qqPath: String =
        Environment.getExternalStorageDirectory().path + "/Android/data/com.tencent.mobileqq/Tencent/QQfile_recv"
    val sdpath = Environment.getExternalStorageDirectory().absolutePath
    /**
     * Created with the activity; initView() attaches it to the grid and setData() later gives it
     * imageData as its list.
     */
    private var imgAdapter = ImgAdapter()
    /**
     * Remaining export quota, taken from upimg_num in the user detail response. It starts at -1,
     * so until start() succeeds, size minus any list size is below zero and a non-member is always
     * sent down the upgrade path.
     */
    private var size = -1
    /**
     * Count of images found. DirAndroid() updates it after each folder and setData() sets it from
     * the final list; the progress popup derives all its numbers from it.
     */
    private var maxSize = 0
    /**
     * Request code checked in onRequestPermissionsResult().
     */
    private var PERMISSION_STATUS = 0
    private var num = -1
    private var qqNum = -1
    private var wxNum = -1
    private var imgNum = -1
    private var permissionFlag = true
    private var imgStr= ""

    private var list =  mutableListOf("1.工程师1对1远程协助服务",
        "2.数据越早恢复，效率越好",
        "3.若未能成功恢复且通过其他渠道成 功恢复，可凭相关凭证双倍赔付。")

    override fun onStart() {
        super.onStart()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops any pending message 3 or 4 so the delayed progress steps never touch views or the
        // popup after the activity is gone.
        handler.removeCallbacksAndMessages(null)
        mPopupWindow.dismiss()
    }

    /**
     * fileType must be set before the permission callback starts the folder walk, because
     * getData(), setData() and the analytics labels all branch on it.
     */
    override fun initData() {
        intent?.let {
            fileType = it.getStringExtra("file")
        }
        start()
    }

    override fun onResume() {
        super.onResume()
        // start() also runs from initData() and onRestart(), so the quota in size is fetched again
        // each time the screen returns to the front.
        start()
    }

    override fun layoutId(): Int {
        return R.layout.activity_photo
    }

    override fun initView() {
        setTop("图片选择")

        // Checks login first and then opens PhotoCopyActivity with no file list; the view is set
        // to GONE right below, so this handler only runs if that view is shown again.
        findViewById<TextView>(R.id.allTV).click {
            if (!isNotNull(SaveUtil.token)) {
                startActivity(Intent(this@PhotoActivity, LoginActivity::class.java))
                return@click
            }
            val eventMap: MutableMap<String, String> = HashMap()
            eventMap["name"] = "全部文件"
            MobclickAgent.onEvent(this@PhotoActivity, "img_click", eventMap)
            intents = Intent(this@PhotoActivity, PhotoCopyActivity::class.java)
            startActivity(intents)
        }
        findViewById<TextView>(R.id.allTV).visibility = View.GONE
        findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(
            ContextCompat.getColor(
            this,
            R.color.toolbar_color
        ))
        // Three-column grid; setMember receives the member flag as it stands at this moment.
        findViewById<RecyclerView>(R.id.imgList).layoutManager = GridLayoutManager(this, 3)
        findViewById<RecyclerView>(R.id.imgList).adapter = imgAdapter
        imgAdapter.setMember(SaveUtil.member)
        imgAdapter.setOnItemClickListener(object : ImgAdapter.OnItemClickListener {
            override fun onItemClick(
                pos: Int,
                item: FileInfo,
                data: Boolean
            ) {
                // Opening a single image needs a login; the clicked item goes to PhotoShowActivity
                // as JSON under "file", and position 0 also carries "type" set to false.
                if (!isNotNull(SaveUtil.token)) {
                    startActivity(Intent(this@PhotoActivity, LoginActivity::class.java))
                    return
                }
                intents = Intent(this@PhotoActivity, PhotoShowActivity::class.java)
                if (pos==0){
                    intents.putExtra("type", false)
                }
                intents.putExtra("file", Gson().toJson(item))
                startActivity(intents)
            }
        })
        // The more-button and long-press listeners are registered with empty bodies, so those
        // gestures do nothing on this screen.
        imgAdapter.setOnMoreClickListener(object : ImgAdapter.OnMoreClickListener {
            override fun onItemClick(
                pos: Int,
                item: FileInfo,
                data: Boolean
            ) {

            }
        })
        imgAdapter.setLongItemClickListener(object : ImgAdapter.LongItemClickListener {
            override fun onItemLongClick(pos: Int, item: FileInfo) {
            }
        })


        // Export button. The checks run in order: login, then quota, then the empty-list check,
        // then the split between members and non-members.
        findViewById<ImageView>(R.id.download).click {
            if (!isNotNull(SaveUtil.token)) {
                startActivity(Intent(this@PhotoActivity, LoginActivity::class.java))
                return@click
            }
            // Quota check for non-members: with size 5 and 8 images in the adapter list, 5 - 8 =
            // -3, so the flavor-specific route below runs and the export stops; with size 8 and 8
            // images the difference is 0 and the export goes on. Members never take this branch.
            if (size-imgAdapter.list.size<0&&!SaveUtil.member){
                // The build flavor picks the route: the first branch opens the customer chat, and
                // every other flavor opens VipActivity.
                when (APKVersionCodeUtils.getFlavor()) {
                    "huawei" -> {
                        // The chat route needs a chat session that has logged in before; without
                        // one this branch does nothing and the click ends with no screen opened.
                        if (ChatClient.getInstance().isLoggedInBefore) {
                            // Sets how chat messages show a name and an avatar: received messages
                            // use agent and account data from the message, and sent messages use
                            // the avatar from the cached user JSON.
                            UIProvider.getInstance().setUserProfileProvider {
                                    context,
                                    message,
                                    avatarView,
                                    nameView ->
                                if (message.direct() == com.hyphenate.chat.Message.Direct.RECEIVE) {
                                    val agentInfo: AgentInfo? = MessageHelper.getAgentInfo(message)
                                    val officialAccount = message.officialAccount
                                    if (nameView != null) {
                                        // The sender id is the fallback name; an agent nickname
                                        // replaces it when present.
                                        nameView.text = message.from()
                                        if (agentInfo != null && !TextUtils.isEmpty(agentInfo.nickname)) {
                                            nameView.text = agentInfo.nickname
                                        }
                                    }
                                    if (avatarView != null) {
                                        // The default avatar is set first, then the account image,
                                        // then the agent avatar; a later Glide load into the same
                                        // view replaces the earlier request, so the agent avatar
                                        // wins when both exist.
                                        avatarView.setImageResource(R.drawable.hd_default_avatar)
                                        if (officialAccount != null && !TextUtils.isEmpty(officialAccount.img)) {
                                            var image: String = officialAccount.img
                                            if (!TextUtils.isEmpty(image)) {
                                                if (!image.startsWith("http")) {
                                                    image = "http:$image"
                                                }
                                                Glide.with(context)
                                                    .load(image)
                                                    .apply(
                                                        RequestOptions.placeholderOf(R.drawable.hd_default_avatar)
                                                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                    )
                                                    .into(avatarView)
                                            }
                                        }
                                        if (agentInfo != null && !TextUtils.isEmpty(agentInfo.avatar)) {
                                            var image = agentInfo.avatar
                                            if (!TextUtils.isEmpty(image)) {
                                                if (!image.startsWith("http")) {
                                                    image = "http:$image"
                                                }
                                                Glide.with(context)
                                                    .load(image)
                                                    .apply(
                                                        RequestOptions.placeholderOf(R.drawable.hd_default_avatar)
                                                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                            .circleCrop()
                                                    )
                                                    .into(avatarView)
                                            }
                                        }
                                    }
                                } else {
                                    // Sent messages take the avatar from SaveUtil.userBean, which
                                    // start() writes; with no cached JSON the view keeps what it
                                    // already shows.
                                    if (!SaveUtil.userBean.isNullOrEmpty()){
                                        val userInfo = Gson().fromJson(SaveUtil.userBean, LoginResponse.UserBean::class.java)
                                        Glide.with(context).load(userInfo.avatar).diskCacheStrategy(DiskCacheStrategy.ALL)
                                            .placeholder(R.drawable.hd_default_avatar).into(avatarView)
                                    }
                                }
                            }
                            // Service number that both the chat intent and the opening text
                            // message are addressed to.
                            val KEFU = "KEFU_IM_NUMBER_PLACEHOLDER" // 客服 id
                            val intent = IntentBuilder(this@PhotoActivity)
                                .setTargetClass(MyChatActivity::class.java)
                                .setServiceIMNumber(KEFU) // 客服号
                                .setTitleName("客服")
                                .setShowUserNick(true) // 显示用户昵称
                                .build()

                            //发送文本消息
                            val message = com.hyphenate.chat.Message.createTxtSendMessage("照片导出", KEFU)
                            // A text message is sent to the service number first, and the chat
                            // screen is opened after it.
                            ChatClient.getInstance().chatManager().sendMessage(message)
                            startActivity(intent)


                        }

                    }
                    "vivo" -> {
                        startActivity(Intent(this@PhotoActivity, VipActivity::class.java))
                    }
                    else -> {
                        startActivity(Intent(this@PhotoActivity, VipActivity::class.java))
                    }
                }
                // Whatever route ran above, a non-member over quota never reaches the export
                // below.
                return@click
            }
            if (imgAdapter.list.size > 0) {
                // Non-members go through upNum(), which reports the count to the server and
                // exports only when the reply has status 1; members skip the server and open
                // PhotoCopyActivity with the list as JSON and the source type under "map".
                if (!SaveUtil.member) upNum(imgAdapter.list.size)
                else {
                    val eventMap: MutableMap<String, String> = HashMap()
                    // Analytics label per source type; an unknown type sends the event with an
                    // empty map.
                    when (fileType) {
                        "wximg" -> {
                            eventMap["name"] = "微信照片—立即导出"
                        }
                        "qqimg" -> {
                            eventMap["name"] = "QQ照片—立即导出"
                        }
                        "allimg" -> {
                            eventMap["name"] = "所有照片—立即导出"
                        }
                        "img" -> {
                            eventMap["name"] = "相册照片—立即导出"
                        }
                    }

                    MobclickAgent.onEvent(this@PhotoActivity, "img_click", eventMap)
                    imageTypeData = imgAdapter.list
                    intents = Intent(this@PhotoActivity, PhotoCopyActivity::class.java)
                    intents.putExtra("file", Gson().toJson(imageTypeData))
                    intents.putExtra("map", fileType)
                    startActivity(intents)
                }
            } else {
                toast(this@PhotoActivity, "请选择图片")
            }

        }
        // The popup must exist before message 2 can show it, so it is built before the permission
        // request below.
        setPopWindow()

        // All-files access is requested on every initView(); the folder walk starts only when all
        // requested permissions are granted.
        XXPermissions.with(this)
            .permission(Permission.MANAGE_EXTERNAL_STORAGE)
            .request(object : OnPermissionCallback {
                override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                    if (all) {
                        showLoading("正在加载中")
                        // The folder walk runs on the IO dispatcher. The handler message is posted
                        // only after getData() returns, so setData() sees the finished imageData
                        // on the main thread.
                        lifecycleScope.launch {
                            withContext(Dispatchers.IO) {
                                getData()
                            }
                            val message = Message()
                            message.what = 2
                            handler.sendMessage(message)
                        }
                    }
                }

                // A permanent denial opens the permission settings page, and any other denial only
                // shows a toast; the scan does not run in either case.
                override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                    if (never) {
                        toast(this@PhotoActivity, "请打开存储权限")
                        XXPermissions.startPermissionActivity(
                            this@PhotoActivity,
                            permissions
                        )
                    } else {
                        toast(this@PhotoActivity, "请打开存储权限")
                    }
                }
            })
    }


    /**
     * Walks the fixed folders for the current fileType through DirAndroid(), appending to
     * imageData; it is called from initView() inside the IO dispatcher, so the blocking file
     * listing stays off the main thread.
     */
    suspend fun getData(){
        when (fileType) {
            "allimg" -> {
                var path = Environment.getExternalStorageDirectory().absolutePath
                var rootfile = File(path)
                // The whole external storage root is walked with DirAndroid(), which descends into
                // every folder; DirAll() would skip folders whose name ends in "Android".
                DirAndroid(rootfile)
            }
            "img" -> {
                // Five fixed roots, each walked in turn; a root that does not exist makes
                // DirAndroid() return at once, so missing folders cost nothing.
                val photoPath: String =
                    Environment.getExternalStorageDirectory().path + "/DCIM/Camera" // 手机自带camera照片路径
                val PicturesPath: String = Environment.getExternalStorageDirectory().path + "/Pictures" // 部分手机
                val FilePath: String = Environment.getExternalStorageDirectory().path + "/Photo"
                val fileImgpath: String = Environment.getExternalStorageDirectory().path + "/image" // 部分手机
                val bjdzPath =
                    Environment.getExternalStorageDirectory().path + "/Android/data/com.afa.recovery"
                var file: File = File(photoPath)
                DirAndroid(file)
                file = File(PicturesPath)
                DirAndroid(file)
                file = File(FilePath)
                DirAndroid(file)
                file = File(fileImgpath)
                DirAndroid(file)
                file = File(bjdzPath)
                DirAndroid(file)
            }
            "wximg" -> {
                // Three roots for this type, each walked in turn; any that are absent are skipped
                // by the existence check in DirAndroid().
                val wximgPath: String =
                    Environment.getExternalStorageDirectory().path + "/Android/data/com.tencent.mm/MicroMsg"
                val wxFilePath = Environment.getExternalStorageDirectory().path + "/Pictures/WeiXin" // 部分手机

                // 原来微信照片保存路径
                val wxStarPath: String = Environment.getExternalStorageDirectory().path + "/tencent/MicroMsg"
                var file: File = File(wximgPath)
                DirAndroid(file)
                file = File(wxFilePath)
                DirAndroid(file)
                file = File(wxStarPath)
                DirAndroid(file)
            }
            "qqimg" -> {
                // Four roots for this type, walked in the order listed; absent ones are skipped
                // the same way.
                val qqimgPath: String =
                    Environment.getExternalStorageDirectory().path + "/Android/data/com.tencent.mobileqq/Tencent" // 最新QQ照片存放路径
                val qqFilePath = Environment.getExternalStorageDirectory().path + "/Pictures/QQ" // 部分手机
                val qqStarPath = Environment.getExternalStorageDirectory().path + "/tencent/MobileQQ" // 原来QQ照片存放路径
                val qqStarFilsPath = Environment.getExternalStorageDirectory().path + "/tencent/QQ_Images" // 部分手机
                var file: File = File(qqimgPath)
                DirAndroid(file)
                file = File(qqFilePath)
                DirAndroid(file)
                file = File(qqStarPath)
                DirAndroid(file)
                file = File(qqStarFilsPath)
                DirAndroid(file)
            }
        }
    }
    // =======================================界面数据===============================
    val handler: Handler = object : Handler() {
        // The handler is built on the main thread's looper, so its view updates are allowed.
        // Message 2 starts the scan display, each message 4 advances it by 10%, and message 3
        // closes it with a summary dialog; message 1 only rebinds the list.
        @SuppressLint("HandlerLeak")
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 1) {
                setData()
            } else if (msg.what == 2) {
                // The loading indicator shown in initView() is hidden and the list is bound before
                // the popup opens; setData() also sets maxSize, which the step count below needs.
                hideLoading()
                setData()
                bgAlpha(0.5f);
                //弹出的PopupWindow的布局文件所在的父控件
                mPopupWindow.showAtLocation(popview, Gravity.CENTER,
                    0, 0)
                // Progress is simulated rather than measured. nums is the number of 10% steps
                // still to show, at most 10, e.g. maxSize 1200 gives nums 3, bfh 70% and smScsl
                // (1200/100)*70 = 840 images.
                nums = minOf((maxSize / 500) + 1, 10)
                val bfh = 100 - (nums * 10)
                val smScsl = (maxSize / 100) * bfh
                // The first step is shown right here, so it is used up now; each message 4 then
                // shows 10% more.
                nums--
                findViewById<TextView>(R.id.titleTV).text = "正在扫描图片"
                findViewById<TextView>(R.id.numTV).text = bfh.toString() + "%"
                findViewById<TextView>(R.id.content).text = "已扫描到" + smScsl + "张图片"

                popview.findViewById<TextView>(R.id.numTV).text = bfh.toString() + "%"
                popview.findViewById<HorizontalProgressView>(R.id.progress_circular)
                    .setProgress(bfh)
                popview.findViewById<TextView>(R.id.content).text = "已扫描到" + smScsl + "张图片"
                val message = Message()
                message.what = 4
                // Steps come 1.5 s apart: with maxSize 1200 the popup shows 70%, 80%, 90% and
                // 100%, and message 3 closes it about 6.5 s after it opened.
                sendMessageDelayed(message, 1500)
            } else if (msg.what == 3) {
                // Final step: the background is restored and the dialog reports imageData.size,
                // which equals maxSize after setData().
                bgAlpha(1f);
                mPopupWindow.dismiss()
                MMAlertDialog.showDialog(this@PhotoActivity, "提示", "已为你扫描到" + imageData.size + "张图片", null,
                "确定", false, null) { dialog: DialogInterface, which: Int -> dialog.dismiss() }
            } else if (msg.what == 4) {
                // bfh is computed from nums as the previous step left it; nums reaches 0 exactly
                // when bfh reaches 100.
                val bfh = 100 - (nums * 10)
                val smScsl = (maxSize / 100) * bfh
                findViewById<TextView>(R.id.numTV).text = bfh.toString() + "%"
                popview.findViewById<TextView>(R.id.numTV).text = bfh.toString() + "%"
                popview.findViewById<HorizontalProgressView>(R.id.progress_circular)
                    .progress = bfh
                if (bfh == 100) {
                    // With no image found, maxSize 0 gives nums 1, so the popup shows 90% and then
                    // 100%. It then closes at once, the bottom bar is swapped for the empty view,
                    // and no dialog appears.
                    if (maxSize != 0) {
                        findViewById<TextView>(R.id.content).text = "已扫描到" + maxSize + "张图片"
                        popview.findViewById<TextView>(R.id.content).text =
                            "已扫描到" + maxSize + "张图片"
                        val message = Message()
                        message.what = 3
                        sendMessageDelayed(message, 2000)
                    } else {
                        bgAlpha(1f)
                        mPopupWindow.dismiss()
                        findViewById<LinearLayout>(R.id.bottomLin).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.no_more).visibility =
                            View.VISIBLE
                    }
                } else {
                    findViewById<TextView>(R.id.content).text = "已扫描到" + smScsl + "张图片"
                    // nums is lowered only after bfh is computed, so the next message shows the
                    // next 10%.
                    nums--
                    popview.findViewById<TextView>(R.id.content).text =
                        "已扫描到" + smScsl + "张图片"
                    val message = Message()
                    message.what = 4
                    sendMessageDelayed(message, 1500)
                }
            }
        }
    }
    var dirAllStrArr = ArrayList<String>()
    /**
     * For each of the four known types, the adapter receives imageData and the second loading
     * indicator is hidden; maxSize is set for every fileType, whether or not it matched a branch.
     */
    fun setData(){
        when (fileType) {
            "allimg" -> {
                imgAdapter.list = imageData
                imgAdapter.setBoolean(true)
                hideLoadings()
            }
            "img" -> {
                imgAdapter.list = imageData
                imgAdapter.setBoolean(true)
                hideLoadings()
            }
            "qqimg" -> {
                imgAdapter.list = imageData
                imgAdapter.setBoolean(true)
                hideLoadings()
            }
            "wximg" -> {
                imgAdapter.list = imageData
                imgAdapter.setBoolean(true)
                hideLoadings()

            }
        }
        maxSize = imageData.size
    }
    @SuppressLint("WrongConstant")
    private fun setPopWindow() {
        // Inflated with no parent because the popup window hosts it.
        popview = LayoutInflater.from(this).inflate(R.layout.layout_photo_dialog, null);
        mPopupWindow = PopupWindow(popview,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置PopupWindow可获取焦点
        mPopupWindow.isFocusable =  true;
        // The width is 80% of the display width, e.g. a 1080 px display gives 864 px.
        mPopupWindow.width = windowManager.defaultDisplay.width *8/10

        mPopupWindow.softInputMode = PopupWindow.INPUT_METHOD_NEEDED;
        mPopupWindow.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
        // The popup takes no touches and ignores touches outside it, so it closes only through the
        // handler steps or onDestroy().
        mPopupWindow.isTouchable = false; // 设置popupwindow不可点击
        mPopupWindow.isOutsideTouchable = false; // 设置popupwindow外部不可点击


        //PopupWindow退出动画设置
        mPopupWindow.animationStyle = R.style.PopAnimation;
        // Every dismissal restores the background, including the one in onDestroy().
        mPopupWindow.setOnDismissListener {
            bgAlpha(1f);
        }
        if (mPopupWindow.isShowing) mPopupWindow.dismiss()
    }


    /**
     * Runs only when a token is stored. On success it caches the response JSON in
     * SaveUtil.userBean and takes the avatar and the remaining quota; a response without data
     * leaves size unchanged, and errors are only logged.
     */
    override fun start() {
        if (isNotNull(SaveUtil.token)) {
            val json = JSONObject()
            json.put("token", SaveUtil.token)
            Logger.d("test","用户详情 json")
            OkHttpUtils.getInstance().postJson(ApiConfig.requestUserDetail,json.toString(),object: OkHttpUtils.HttpCallBack{
                @SuppressLint("SetTextI18n")
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test","用户详情 data:${data}")
                    val userInfo = Gson().fromJson(data.toString(), UserDetailBean::class.java)
                    if (userInfo.data==null) return
                    SaveUtil.userBean = Gson().toJson(userInfo)
                    imgStr = userInfo.data!!.avatar
                    size = userInfo.data!!.upimg_num
                }

                override fun onError(meg: String?) {
                    Logger.d("test","用户详情 meg:${meg}")
                }
            })
        }
    }

    override fun onRestart() {
        super.onRestart()
        start()
    }

    /**
     * Sends the token and num to the server so it can count this export. Only a reply with status
     * 1 goes on: the analytics event is logged, and then every image in the adapter list is copied
     * into the system image store.
     */
    fun upNum(num: Int) {
        if (isNotNull(SaveUtil.token)) {
            val json = JSONObject()
            json.put("token", SaveUtil.token)
            json.put("upimg_num", num)
            Logger.d("test","upvideo_num json: upimg_num=${num}")
            OkHttpUtils.getInstance().postJson(ApiConfig.upNum,json.toString(),object: OkHttpUtils.HttpCallBack{
                @SuppressLint("SetTextI18n")
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test","upvideo_num data:${data}")
                    val userInfo = Gson().fromJson(data.toString(), UploadVideoResponse::class.java)
                   if (userInfo.status!=1) return

                    val eventMap: MutableMap<String, String> = HashMap()
                    when (fileType) {
                        "wximg" -> {
                            eventMap["name"] = "微信照片—立即导出"
                        }
                        "qqimg" -> {
                            eventMap["name"] = "QQ照片—立即导出"
                        }
                        "allimg" -> {
                            eventMap["name"] = "所有照片—立即导出"
                        }
                        "img" -> {
                            eventMap["name"] = "相册照片—立即导出"
                        }
                    }

                    MobclickAgent.onEvent(this@PhotoActivity, "img_click", eventMap)
                    imageTypeData = imgAdapter.list
                    // Each image is inserted into MediaStore and a scan broadcast is sent. A
                    // failing insert is logged and counted, and the loop still moves on to the
                    // next file; one toast reports the export.
                    var failed = 0
                    for (item in imgAdapter.list){
                        try {
                            // insertImage copies the file at filePath into MediaStore with
                            // fileName as its title.
                            MediaStore.Images.Media.insertImage(contentResolver, item.filePath, item.fileName, null)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            failed++
                        }
                        sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.fromFile(File(item.filePath))))
                    }
                    // With 3 images and one insert throwing, the toast reports 1 failure; when
                    // none throws it reports success.
                    toast(this@PhotoActivity, if (failed == 0) "已导出到相册" else "${failed}张图片导出失败")
                }
                override fun onError(meg: String?) {
                    Logger.d("test","用户详情 meg:${meg}")
                }
            })
        }
    }

    /**
     * Fills imageData from the MediaStore image table instead of walking folders. Each row's DATA
     * path becomes a FileInfo, rows come newest first by DATE_MODIFIED, and entries whose
     * getFileSize() is 1024 or less are left out.
     */
    fun getImages() {
        // 扫描图片
        val mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI

        val projection = arrayOf(
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.SIZE,
            MediaStore.MediaColumns.DATE_MODIFIED,
            MediaStore.Images.ImageColumns._ID,
            MediaStore.Images.ImageColumns.DATA,              //图片的真实路径
            MediaStore.Images.ImageColumns.DISPLAY_NAME
        )
        val cursor = contentResolver.query(
            mImageUri, projection, null, null,
            MediaStore.MediaColumns.DATE_MODIFIED + "  desc"
        );

        var cursor1: Cursor? = contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
            MediaStore.MediaColumns.DATE_MODIFIED+ "  desc"
        );

        // Each cursor is read to the end and closed before the next one is read.
        while (cursor!!.moveToNext()) {
            //获取图片的路径
            val column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA)
            val item = cursor.getString(column_index)

            var file = File(item)

            val fileInfo: FileInfo = FileUtil.getFileInfoFromFile(file)

            if (fileInfo.getFileSize() > 1024) imageData.add(fileInfo)
        }
        cursor.close();
        while (cursor1!!.moveToNext()) {
            //获取图片的路径
            val column_index = cursor1.getColumnIndex(MediaStore.Images.Media.DATA)
            val item = cursor1.getString(column_index)

            var file = File(item)

            val fileInfo: FileInfo = FileUtil.getFileInfoFromFile(file)

            if (fileInfo.getFileSize() > 1024) imageData.add(fileInfo)
        }
        cursor1.close();
    }

    // 扫描根目录
    fun DirAll(dirFile: File) {
        // 如果dir对应的文件不存在，或者不是一个目录，则退出
        if (!dirFile.exists()) return
        // 获取该文件夹下所有文件
        val files = dirFile.listFiles()
        // listFiles() gives null for a path that is not a folder or cannot be read, so a plain
        // file passed in ends here.
        if (files == null) return
        for (file in files) {
            // Subfolders are walked depth first; any folder whose name ends in "Android" is
            // skipped along with its whole subtree.
            if (file.isDirectory) {
                // 如果是文件夹，递归查询
                if (file.name.endsWith("Android")) continue
                DirAll(file)
            } else {
                // The extension match is case-sensitive and covers nine endings, so a name such as
                // a.JPG is not matched.
                if (file.name.endsWith(".jpg") || file.name
                        .endsWith(".jpeg") || file.name.endsWith(
                        ".bmp"
                    ) || file.name
                        .endsWith(".gif") || file.name
                        .endsWith(".png") || file.name.endsWith(".icon") || file.name
                        .endsWith(
                            ".emf"
                        ) ||
                    file.name.endsWith(".tif") || file.name
                        .endsWith(".wmf")
                ) {
                    // The child path is rebuilt from the parent: a parent already ending in the
                    // separator is joined directly, otherwise one separator is added, so
                    // "/sdcard/DCIM" and "a.jpg" give "/sdcard/DCIM/a.jpg".
                    if (dirFile.getPath().endsWith( File.separator)) {
                        val fileInfo: FileInfo = FileUtil.getFileInfoFromFile(
                            File(dirFile.path + file.name)
                        )
                        // Only images whose getFileSize() is above 1024 are kept, in both
                        // branches.
                        if (fileInfo.getFileSize() > 1024) imageData.add(fileInfo)
                        // 本地图片
                    } else {
                        val fileInfo: FileInfo = FileUtil.getFileInfoFromFile(
                            File(dirFile.path +  File.separator + file.name)
                        )

                        if (fileInfo.getFileSize() > 1024) imageData.add(fileInfo)
                    }
                }
            }
        }
        return
    }

    // 扫描安卓目录
    fun DirAndroid(dirFile: File) {
        // 如果dir对应的文件不存在，或者不是一个目录，则退出
        if (!dirFile.exists()) return
        // 获取该文件夹下所有文件

        val files = dirFile.listFiles()
        // Same walk as DirAll(), but it descends into every subfolder with no name exclusion,
        // making one recursive call per folder.
        if (files == null) return
        for (file in files) {
            if (file.isDirectory) {
                // 如果是文件夹，递归查询
                DirAndroid(file)
            } else {
                // Matches the same nine case-sensitive extensions as DirAll().
                if (file.name.endsWith(".jpg") || file.name
                        .endsWith(".jpeg") || file.name.endsWith(
                        ".bmp"
                    ) || file.name
                        .endsWith(".gif") || file.name
                        .endsWith(".png") || file.name.endsWith(".icon") || file.name
                        .endsWith(
                            ".emf"
                        ) ||
                    file.name.endsWith(".tif") || file.name
                        .endsWith(".wmf")
                ) {
                    // The path is joined the same way as in DirAll(), so the separator appears
                    // exactly once between parent and name.
                    if (dirFile.getPath().endsWith( File.separator)) {
                        val fileInfo: FileInfo = FileUtil.getFileInfoFromFile(
                            File(dirFile.path + file.name)
                        )
                        if (fileInfo.getFileSize() > 1024) imageData.add(fileInfo)
                        // 本地图片
                    } else {
                        val fileInfo: FileInfo = FileUtil.getFileInfoFromFile(
                            File(dirFile.path +  File.separator + file.name)
                        )

                        if (fileInfo.getFileSize() > 1024) imageData.add(fileInfo)
                    }
                }
            }
        }
        // maxSize is refreshed after each directory finishes. setData() sets it again from the
        // final list.
        maxSize = imageData.size
        return
    }
    // 扫描除安卓目录
    fun dirOther(dirFile: File) {
        // 如果dir对应的文件不存在，或者不是一个目录，则退出
        if (!dirFile.exists()) return
        // 获取该文件夹下所有文件
        val files = dirFile.listFiles()
        // Image files directly inside dirFile are matched here, while subfolders are handed to
        // DirAndroid(), which walks them with no exclusions.
        if (files == null) return
        for (file in files) {
            if (file.isDirectory) {
                // 如果是文件夹，递归查询
                if (file.name.endsWith("/DCIM/Camera")&&
                    file.name.endsWith("/Pictures")&&
                    file.name.endsWith("Photo")&&
                    file.name.endsWith("/image")){
                    continue
                } else DirAndroid(file)
            } else {
                if (file.name.endsWith(".jpg") || file.name
                        .endsWith(".jpeg") || file.name.endsWith(
                        ".bmp"
                    ) || file.name
                        .endsWith(".gif") || file.name
                        .endsWith(".png") || file.name.endsWith(".icon") || file.name
                        .endsWith(
                            ".emf"
                        ) ||
                    file.name.endsWith(".tif") || file.name
                        .endsWith(".wmf")
                ) {
                    // Files directly in dirFile use the same path joining and the same size rule
                    // as the other two walkers.
                    if (dirFile.getPath().endsWith( File.separator)) {
                        val fileInfo: FileInfo = FileUtil.getFileInfoFromFile(
                            File(dirFile.path + file.name)
                        )
                        if (fileInfo.getFileSize() > 1024) imageData.add(fileInfo)
                        // 本地图片
                    } else {
                        val fileInfo: FileInfo = FileUtil.getFileInfoFromFile(
                            File(dirFile.path +  File.separator + file.name)
                        )
                        if (fileInfo.getFileSize() > 1024) imageData.add(fileInfo)
                    }
                }
            }
        }
        return
    }
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only results for request code PERMISSION_STATUS are handled; permissionFlag becomes true
        // when the first five results are granted and is left unchanged otherwise.
        if (requestCode == PERMISSION_STATUS) {
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[1] == PackageManager.PERMISSION_GRANTED
                && grantResults[2] == PackageManager.PERMISSION_GRANTED
                && grantResults[3] == PackageManager.PERMISSION_GRANTED
                && grantResults[4] == PackageManager.PERMISSION_GRANTED
            ) {
                permissionFlag = true;
            }
        }
    }


}
