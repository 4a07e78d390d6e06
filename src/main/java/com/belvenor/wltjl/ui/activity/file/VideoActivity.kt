/*
 * Finds video files on external storage, lists them in a three-column grid, and lets the user play
 * one or export a selection. The "file" extra picks which folders are walked. Once storage access
 * is granted, getData walks those folders on the IO dispatcher and appends to imageData. Handler
 * message 2 then binds the list and starts a timed progress popup, driven by messages 4 and 3
 * through the shared fields maxSize and nums. Export depends on the login token, SaveUtil.member
 * and the allowance in size, which start() refreshes on every resume and restart: members copy
 * files directly, others within the allowance go through upNum, and the rest are sent to chat or
 * to VipActivity.
 */
package com.belvenor.wltjl.ui.activity.file

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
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
import android.widget.PopupWindow
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager

import com.belvenor.wltjl.R
import com.belvenor.wltjl.base.BaseActivity
import com.belvenor.wltjl.bean.FileInfo
import com.belvenor.wltjl.bean.LoginResponse
import com.belvenor.wltjl.bean.UploadVideoResponse
import com.belvenor.wltjl.bean.UserDetailBean
import com.belvenor.wltjl.chat.MyChatActivity
import com.belvenor.wltjl.constant.ApiConfig
import com.belvenor.wltjl.ui.activity.PlayVideoActivity
import com.belvenor.wltjl.ui.activity.VipActivity
import com.belvenor.wltjl.ui.activity.login.LoginActivity
import com.belvenor.wltjl.ui.adapter.ImgAdapter
import com.belvenor.wltjl.utils.APKVersionCodeUtils
import com.belvenor.wltjl.utils.BooleanUtil
import com.belvenor.wltjl.utils.FileUtil
import com.belvenor.wltjl.utils.Logger
import com.belvenor.wltjl.utils.OkHttpUtils
import com.belvenor.wltjl.utils.SaveUtil
import com.belvenor.wltjl.utils.toast
import com.belvenor.wltjl.utils.isNotNull
import com.belvenor.wltjl.utils.click
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.hyphenate.chat.ChatClient
import com.hyphenate.helpdesk.easeui.UIProvider
import com.hyphenate.helpdesk.easeui.util.IntentBuilder
import com.hyphenate.helpdesk.model.MessageHelper
import com.mumu.dialog.MMAlertDialog
import com.umeng.analytics.MobclickAgent
import com.white.progressview.HorizontalProgressView

import java.io.File
import java.io.IOException


import kotlinx.android.synthetic.main.activity_photo.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

/**
 * In the shown code, results only accumulate in imageData. The grid, the progress texts and the
 * final dialog all read from it, and the export works on the adapter's current selection.
 */
@SuppressLint("CheckResult")
class VideoActivity : BaseActivity() {
    /**
     * One Intent field is reused by every navigation. Each branch assigns it just before it reads
     * it, so the lateinit value is never read unset.
     */
    private lateinit var intents: Intent
    /**
     * Every scan method (DirAll, DirAndroid, dirOther, getImages) appends here. setData hands this
     * list to the adapter.
     */
    private val imageData = ArrayList<FileInfo>()
    private val imageTypeData = ArrayList<FileInfo>()
    private val FileList = ArrayList<FileInfo>()
    var wxOldPath = Environment.getExternalStorageDirectory().getPath() + "/tencent/micromsg/download/"
    var wxPath = Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.tencent.mm/MicroMsg/Download"
    var qqOldPath = Environment.getExternalStorageDirectory().getPath() + "/tencent/QQfile_recv"
    var qqPath = Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.tencent.mobileqq/Tencent/QQfile_recv"
    val sdpath = Environment.getExternalStorageDirectory().absolutePath
    private var imgAdapter = ImgAdapter()
    /**
     * Request code that onRequestPermissionsResult compares against; it is 0.
     */
    private var PERMISSION_STATUS = 0
    private var permissionFlag = true
    private var fileType: String? = null
    /**
     * Export destination: each copied file is written as path, a separator, then the item's
     * fileName.
     */
    private var path = Environment.getExternalStorageDirectory()
        .getPath() + "/belvenor/Video"
    /**
     * Set from imageData.size by setData and by DirAndroid. The handler uses it for the step count
     * and for the "scanned" numbers.
     */
    private var maxSize: Int = 0 //手机中文件的总个数
    /**
     * Remaining export allowance, taken from upvideo_num in start(). It stays 0 until the first
     * user-detail response arrives.
     */
    private var size = 0
    /**
     * Progress steps left. Message 2 sets it and decrements it once, and each message 4 that is
     * not final decrements it again.
     */
    private var nums: Int = 0


    /**
     * Both fields are assigned in setPopWindow, called from initView. That must happen before
     * message 2 arrives or onDestroy runs, otherwise the lateinit access throws.
     */
    private lateinit var mPopupWindow: PopupWindow
    private lateinit var popview: View
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, which is
     * the main thread. That lets every case here touch views directly. The expected order is 2,
     * then a chain of 4s, then 3 only when files were found.
     */
    var handler: Handler = object : Handler() {
        @SuppressLint("HandlerLeak")
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                1 -> setData()

                // Posted once, after getData finishes on the IO dispatcher. It fills the list,
                // then plays a timed progress animation over results that are already collected.
                2 -> {
                    hideLoading()

                    setData()

                    bgAlpha(0.5f)
                    mPopupWindow.showAtLocation(popview, Gravity.CENTER, 0, 0)
                    // Steps per progress run: one per 500 files, plus one, at most 10. With
                    // maxSize 1200 that gives nums 3, so the bar opens at 100 - 3*10 = 70%; from
                    // 4500 files on it opens at 0%.
                    nums = minOf(maxSize / 500 + 1, 10)

                    var percent = 100 - nums * 10
                    // Integer division runs first: maxSize / 100 * percent with maxSize 1200 and
                    // percent 70 is 12 * 70 = 840. With fewer than 100 files the shown count is 0
                    // until the final step.
                    var scanned = maxSize / 100 * percent
                    nums--
                    titleTV.text = "正在扫描视频"
                    numTV.text = "$percent%"
                    content.text = "已扫描到${scanned}个视频"
                    popview.findViewById<TextView>(R.id.numTV).text = "$percent%"
                    popview.findViewById<HorizontalProgressView>(R.id.progress_circular)
                        .setProgress(percent)
                    popview.findViewById<TextView>(R.id.content).text = "已扫描到${scanned}个视频"
                    // Starts the "4" chain. Each "4" adds 10% and posts itself again after 1500 ms
                    // until percent reaches 100.
                    Message().apply {
                        what = 4
                    }.also {
                        sendMessageDelayed(it, 1500)
                    }
                }

                4 -> {
                    // The same formula as in "2", driven by nums, which counts down toward zero.
                    // The chain only ends when nums reaches 0 and percent is exactly 100.
                    var percent = 100 - nums * 10
                    var scanned = maxSize / 100 * percent
                    numTV.text = "$percent%"
                    popview.findViewById<TextView>(R.id.numTV).text = "$percent%"
                    popview.findViewById<HorizontalProgressView>(R.id.progress_circular)
                        .setProgress(percent)
                    // This is reached once nums has counted down to 0.
                    if (percent == 100) {
                        //动画执行完成
                        if (maxSize != 0) {
                            content.text = "已扫描到${maxSize}个视频"
                            popview.findViewById<TextView>(R.id.content).text =
                                "已扫描到${maxSize}个视频"
                            // The closing dialog in message 3 follows 2000 ms after the bar
                            // reaches 100%.
                            Message().apply { what = 3 }.also { sendMessageDelayed(it, 2000) }
                        } else {
                            bgAlpha(1.0f)
                            mPopupWindow.dismiss()
                            // An empty result hides the bottom bar and shows the no_more view, and
                            // no dialog is shown.
                            bottomLin.visibility = View.GONE
                            no_more.visibility = View.VISIBLE
                        }
                    } else {
                        nums--
                        content.text = "已扫描到${scanned}个视频"
                        popview.findViewById<TextView>(R.id.content).text = "已扫描到${scanned}个视频"
                        Message().apply { what = 4 }.also { sendMessageDelayed(it, 1500) }
                    }

                }

                // Final step of the chain. The dialog reports imageData.size, the same value as
                // maxSize after setData.
                3 -> {
                    bgAlpha(1.0f)
                    mPopupWindow.dismiss()
                    MMAlertDialog.showDialog(this@VideoActivity,
                        "提示",
                        "已为你扫描到${imageData.size}个视频",
                        null,
                        "确定",
                        false,
                        null,
                        { dialog: DialogInterface, which: Int ->
                            dialog.dismiss()
                        })
                }
            }
        }
    }


    /**
     * Removing all callbacks and messages stops a pending 4 or 3 from reaching views after
     * destruction. dismiss needs the popup built in initView.
     */
    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
        mPopupWindow.dismiss()
    }

    /**
     * Refreshes the allowance in size each time the screen returns to the foreground, so the
     * export check uses a recent value.
     */
    override fun onResume() {
        super.onResume()
        start()
    }


    override fun layoutId(): Int {
        return R.layout.activity_photo
    }

    /**
     * fileType stays null when the extra is missing. Then getData walks nothing and setData binds
     * nothing, and the progress chain still runs and ends in the empty state.
     */
    override fun initData() {
        if (intent != null) {
            fileType = intent.getStringExtra("file")
        }
    }

    /**
     * setPopWindow runs before the permission request. This ensures the popup exists by the time
     * the scan posts message 2.
     */
    override fun initView() {
        setTop("视频选择")
        allTV.click {
            if (SaveUtil.token.isNotNull()) {
                val map1 = HashMap<String?, String?>()
                map1["name"] = "全部文件"
                MobclickAgent.onEvent(this@VideoActivity, "img_click", map1)
                intents = Intent(this@VideoActivity, VideoCopyActivity::class.java)
                startActivity(intents)
            } else {

                startActivity(Intent(this, LoginActivity::class.java))

            }
        }
        // The view is hidden right after its click listener is attached.
        allTV.visibility = View.GONE
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.toolbar_color))

        imgList.layoutManager = GridLayoutManager(this, 3)
        imgList.adapter = imgAdapter
        imgAdapter.setMember(SaveUtil.member)
        setPopWindow()
        //click事件
        imgAdapter.setOnItemClickListener(object : ImgAdapter.OnItemClickListener {
            // Logged-out users go to LoginActivity. Otherwise the item goes to PlayVideoActivity
            // as JSON under "file", and only position 0 also gets "type" = false.
            override fun onItemClick(pos: Int, item: FileInfo, data: Boolean) {
                if (SaveUtil.token.isNotNull()) {
                    intents = Intent(this@VideoActivity, PlayVideoActivity::class.java)
                    if (pos==0) intents.putExtra("type",false)
                    intents.putExtra("file", Gson().toJson(item))
                    startActivity(intents)
                } else {
                    startActivity(Intent(this@VideoActivity, LoginActivity::class.java))
                }
            }
        })

        imgAdapter.setLongItemClickListener(object : ImgAdapter.LongItemClickListener {
            override fun onItemLongClick(pos: Int, item: FileInfo) {
            }

        })
        download.click {
            if (SaveUtil.token.isNotNull()) {
                // The check compares the allowance with the number selected. With size 5 and 3
                // selected, 5 - 3 = 2 >= 0 and it passes. With 6 selected it gives -1 and fails,
                // unless SaveUtil.member is true.
                if (size - imgAdapter.getList().size >= 0 || SaveUtil.member) {
                    // An empty selection only shows a toast, both for members and for users within
                    // the allowance.
                    if (imgAdapter.getList().size > 0) {
                        if (SaveUtil.member) {

                            var maps = HashMap<String?, String?>()
                            // fileType is the "file" extra read in initData. The same four keys
                            // pick both the scan folders and the analytics label; any other value
                            // gets an empty map.
                            when (fileType) {
                                "video" -> {
                                    maps["name"] = "所有视频—立即导出"
                                }
                                "qqVideo" -> {
                                    maps["name"] = "QQ视频—立即导出"
                                }
                                "ddVideo" -> {
                                    maps["name"] = "钉钉视频—立即导出"
                                }
                                "wxVideo" -> {
                                    maps["name"] = "微信视频—立即导出"
                                }
                            }

                            MobclickAgent.onEvent(this@VideoActivity, "video_click", maps)
                            // The selection is fetched on the main thread, before the coroutine
                            // moves work to the IO dispatcher.
                            val picked = imgAdapter.getList()
                            // The copies run on the IO dispatcher; a file that fails to copy is
                            // counted and skipped, and one toast reports the export.
                            lifecycleScope.launch {
                                var failed = 0
                                withContext(Dispatchers.IO) {
                                    for (i in 0 until picked.size) {

                                        val destPath =
                                            path + File.separator + "/" + picked[i].fileName

                                        var outfile: File? = null
                                        // When BooleanUtil.isFileExitFile returns true for
                                        // destPath, outfile stays null. That file is then not
                                        // copied, inserted or broadcast, and is not counted in
                                        // failed.
                                        if (!BooleanUtil.isFileExitFile(destPath)) {
                                            val sourceFile = File(picked[i].filePath)
                                            // copyTo makes the missing folders; an I/O error skips the file.
                                            try {
                                                outfile = sourceFile.copyTo(File(destPath))
                                            } catch (e: IOException) {
                                                e.printStackTrace()
                                                failed++
                                                continue
                                            }
                                        }

                                        try {
                                            // Exceptions from insertImage are caught and printed.
                                            // The file still counts as exported and is still
                                            // broadcast for scanning.
                                            outfile?.let { it1 ->
                                                MediaStore.Images.Media.insertImage(
                                                    this@VideoActivity.contentResolver,
                                                    it1.path, it1.name, null
                                                )
                                            }
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                        }

                                        // only a newly copied file needs a media scan
                                        if (outfile != null) {
                                            sendBroadcast(
                                                Intent(
                                                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                                    Uri.fromFile(outfile)
                                                )
                                            )
                                        }
                                    }
                                }
                                // This runs back on the main dispatcher that lifecycleScope uses,
                                // after the whole loop. For example, 4 picked with 1 copy error
                                // shows "1个视频导出失败".
                                toast(if (failed == 0) "已导出到相册" else "${failed}个视频导出失败")
                            }
                        } else upNum(imgAdapter.getList().size)

                    } else toast("请选择视频")
                } else {

                    // Over the allowance, the build flavor decides the next screen. On "huawei",
                    // the chat opens only if ChatClient reports an earlier login, and otherwise
                    // the click does nothing. Every other flavor opens VipActivity.
                    val flavor = APKVersionCodeUtils.getFlavor()
                    if (flavor == "huawei") {
                        if (ChatClient.getInstance().isLoggedInBefore) {
                            // For received messages, the nickname starts as the sender id and is
                            // replaced by the agent nickname when one is present. The avatar
                            // starts as the default drawable, then loads the official account
                            // image, then the agent avatar with a circle crop. A later Glide load
                            // into the same view replaces the earlier request.
                            UIProvider.getInstance()
                                .setUserProfileProvider { context, message, userAvatarView, userNickNameView ->
                                    if (message.direct() === com.hyphenate.chat.Message.Direct.RECEIVE) {
                                        val agentInfo = MessageHelper.getAgentInfo(message)
                                        val officialAccount = message.officialAccount
                                        if (userNickNameView != null) {
                                            userNickNameView.text = message.from()
                                            if (agentInfo != null && !TextUtils.isEmpty(agentInfo.nickname)) {
                                                userNickNameView.text = agentInfo.nickname
                                            }
                                        }
                                        if (userAvatarView != null) {
                                            userAvatarView.setImageResource(R.drawable.hd_default_avatar)
                                            if (officialAccount != null && !TextUtils.isEmpty(
                                                    officialAccount.img
                                                )
                                            ) {
                                                val avatarUrl: String = officialAccount.img
                                                if (!TextUtils.isEmpty(avatarUrl)) {
                                                    val url =
                                                        if (avatarUrl.startsWith("http")) avatarUrl else "http:$avatarUrl"
                                                    Glide.with(context).load(url)
                                                        .apply(
                                                            RequestOptions.placeholderOf(R.drawable.hd_default_avatar)
                                                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                        )
                                                        .into(userAvatarView)
                                                }
                                            }
                                            if (agentInfo != null && !TextUtils.isEmpty(agentInfo.avatar)) {
                                                val avatarUrl: String = agentInfo.avatar
                                                if (!TextUtils.isEmpty(avatarUrl)) {
                                                    val url =
                                                        if (avatarUrl.startsWith("http")) avatarUrl else "http:$avatarUrl"
                                                    Glide.with(context).load(url)
                                                        .apply(
                                                            RequestOptions.placeholderOf(R.drawable.hd_default_avatar)
                                                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                                .circleCrop()
                                                        )
                                                        .into(userAvatarView)
                                                }
                                            }
                                        }
                                    } else {
                                        // For the user's own messages, the avatar comes from the
                                        // saved user JSON. When that JSON is null or empty, the
                                        // avatar view is left as the provider received it.
                                        if (SaveUtil.userBean.isNullOrEmpty()) {
                                        } else {
                                            val bean = Gson()
                                                .fromJson(SaveUtil.userBean, LoginResponse.UserBean::class.java)
                                            Glide.with(context).load(bean.avatar)
                                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                .placeholder(R.drawable.hd_default_avatar)
                                                .into(userAvatarView)
                                        }
                                    }
                                }
                            val intent = IntentBuilder(this)
                                .setTargetClass(MyChatActivity::class.java)
                                .setServiceIMNumber("SERVICE_IM_NUMBER_PLACEHOLDER")
                                .setTitleName("客服")
                                .setShowUserNick(true)
                                .build()
                            // The text "视频导出" is handed to the chat manager before the chat screen
                            // starts, so that screen opens on a conversation that already has that
                            // request queued.
                            val message1 = com.hyphenate.chat.Message.createTxtSendMessage(
                                "视频导出",
                                "SERVICE_IM_NUMBER_PLACEHOLDER"
                            )
                            ChatClient.getInstance().chatManager().sendMessage(message1)
                            startActivity(intent)
                        }

                    } else if (flavor == "vivo") startActivity(Intent(this, VipActivity::class.java))
                    else startActivity(Intent(this, VipActivity::class.java))
                }

            } else {

                startActivity(Intent(this, LoginActivity::class.java))

            }
        }
        // Only MANAGE_EXTERNAL_STORAGE is requested through XXPermissions. The scan starts only
        // when the callback reports every requested permission granted.
        XXPermissions.with(this)
            .permission(android.Manifest.permission.MANAGE_EXTERNAL_STORAGE)
            .request(object : OnPermissionCallback {

                override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                    if (all) {
                        showLoading("正在加载中")
                        // getData runs on the IO dispatcher, and the coroutine resumes on the main
                        // thread afterwards. So message 2 is sent only after the folder walk has
                        // finished and imageData is complete.
                        lifecycleScope.launch {
                            withContext(Dispatchers.IO) {
                                getData()
                            }
                            Message().apply {
                                what = 2
                            }.also {
                                handler.sendMessage(it)
                            }

                        }
                    }
                }

                // When the denial is permanent, the app settings page opens so the user can grant
                // access there. Otherwise only the toast appears, and no scan runs until the
                // screen is created again.
                override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                    if (never) {
                        toast("请打开存储权限")
                        XXPermissions.startPermissionActivity(this@VideoActivity, permissions)
                    } else {
                        toast("请打开存储权限")
                    }
                }
            })
    }

    var dirAllStrArr = ArrayList<String>()
    /**
     * Each known fileType maps to a fixed set of folders under external storage, and any other
     * value walks nothing. A folder that does not exist makes its walk return at once, so each
     * missing folder adds nothing.
     */
    suspend fun getData(){
        when (fileType) {
            "video" -> {

                dirOther(File(Environment.getExternalStorageDirectory().absolutePath))
            }
            "qqVideo" -> {
                val qqTencentPath = Environment.getExternalStorageDirectory()
                    .getPath() + "/Android/data/com.tencent.mobileqq/Tencent"
                val qqPicturesPath = Environment.getExternalStorageDirectory()
                    .getPath() + "/Pictures/QQ"
                val qqMobilePath = Environment.getExternalStorageDirectory()
                    .getPath() + "/tencent/MobileQQ"
                val qqImagesPath = Environment.getExternalStorageDirectory()
                    .getPath() + "/tencent/QQ_Images"
                DirAndroid(File(qqTencentPath))
                DirAndroid(File(qqPicturesPath))
                DirAndroid(File(qqMobilePath))
                DirAndroid(File(qqImagesPath))
            }
            "ddVideo" -> {
                val ddPath = Environment.getExternalStorageDirectory()
                    .getPath() + "/DingTalk"
                DirAndroid(File(ddPath));
            }
            "wxVideo" -> {
                val wxVideo = Environment.getExternalStorageDirectory()
                    .getPath() + "/Android/data/com.tencent.mm/MicroMsg"
                val wxPicturesPath = Environment.getExternalStorageDirectory()
                    .getPath() + "/Pictures/WeiXin"
                val imgPathWxVideo = Environment.getExternalStorageDirectory()
                    .getPath() + "/tencent/MicroMsg"
                val imgPathWxVideo2 = Environment.getExternalStorageDirectory()
                    .getPath() + "/Tencent/MicroMsg"
                DirAndroid(File(wxVideo))
                DirAndroid(File(wxPicturesPath))
                DirAndroid(File(imgPathWxVideo))
                DirAndroid(File(imgPathWxVideo2))
            }
        }
    }

    /**
     * All four known keys bind the same list with the same flag. An unknown key leaves the adapter
     * untouched, but maxSize is still updated below.
     */
    fun setData() {
        when (fileType) {
            "video" -> {
                imgAdapter.setList(imageData)
                imgAdapter.setBoolean(true)
            }
            "qqVideo" -> {
                imgAdapter.setList(imageData)
                imgAdapter.setBoolean(true)
            }
            "ddVideo" -> {
                imgAdapter.setList(imageData)
                imgAdapter.setBoolean(true)
            }
            "wxVideo" -> {
                imgAdapter.setList(imageData)
                imgAdapter.setBoolean(true)
            }
        }
        // This is the value message 2 reads, so the progress steps are based on the full result
        // count.
        maxSize = imageData.size

    }

    override fun onRestart() {
        super.onRestart()
        start()
    }

    /**
     * Reports the number being exported to ApiConfig.upNum along with the token. Inside
     * SaveUtil.apply, token resolves to SaveUtil's property, so a logged-out user sends nothing.
     */
    fun upNum(i: Int) {
        SaveUtil.apply {
            if (token.isNotNull()) {
                val json = JSONObject()
                json.put("token", SaveUtil.token)
                json.put("upvideo_num", i)
                Logger.d("test", "upvideo_num json:$json")
                OkHttpUtils.getInstance()
                    .postJson(
                        ApiConfig.upNum,
                        json.toString(),
                        object : OkHttpUtils.HttpCallBack {

                            @SuppressLint("SetTextI18n")
                            override fun onSuccess(data: JSONObject) {
                                Logger.d("test", "upvideo_num data:$data")
                                val bean =
                                    Gson().fromJson(data.toString(), UploadVideoResponse::class.java)
                                // Any status other than 1 ends the callback quietly: no analytics
                                // event, no navigation and no message to the user.
                                if (bean.status != 1) return
                                val map1 = HashMap<String?, String?>()
                                when (fileType) {
                                    "video" -> {
                                        map1["name"] = "所有视频—立即导出"
                                    }
                                    "qqVideo" -> {
                                        map1["name"] = "QQ视频—立即导出"
                                    }
                                    "ddVideo" -> {
                                        map1["name"] = "钉钉视频—立即导出"
                                    }
                                    "wxVideo" -> {
                                        map1["name"] = "微信视频—立即导出"
                                    }
                                }
                                MobclickAgent.onEvent(this@VideoActivity, "video_click", map1)
                                intents = Intent(this@VideoActivity, VideoCopyActivity::class.java)
                                // The copy screen gets the selection as JSON under "file" and the
                                // fileType key under "map".
                                intents.putExtra("file", Gson().toJson(imgAdapter.getList()))
                                intents.putExtra("map", fileType)
                                startActivity(intents)
                            }

                            override fun onError(meg: String?) {
                                Logger.d("test", "upvideo_num meg:$meg")
                            }
                        })
            }

        }
    }

    /**
     * Fetches the user detail for the saved token and caches it. Its only effect on this screen is
     * updating size, which the export check reads.
     */
    override fun start() {
        SaveUtil.apply {
            if (token.isNotNull()) {
                val json = JSONObject()
                json.put("token", SaveUtil.token)
                Logger.d("test", "用户详情 json:$json")
                OkHttpUtils.getInstance().postJson(ApiConfig.requestUserDetail, json.toString(),
                    object : OkHttpUtils.HttpCallBack {

                        @SuppressLint("SetTextI18n")
                        override fun onSuccess(data: JSONObject) {
                            Logger.d("test", "用户详情 data:$data")
                            val bean =
                                Gson().fromJson(data.toString(), UserDetailBean::class.java)
                            // A response without data leaves both userBean and size unchanged.
                            bean.data ?: return
                            userBean = Gson().toJson(bean)
                            size = bean.data.upvideo_num
                        }

                        override fun onError(meg: String?) {
                            Logger.d("test", "用户详情 meg:$meg")
                        }
                    })
            }

        }
    }

    /**
     * Reads the DATA column of every row from the external images table, newest first by
     * DATE_MODIFIED, for both cursors in turn. Each path is turned into a FileInfo through
     * FileUtil.getFileInfoFromFile and appended to imageData.
     */
    fun getImages() {
        //查询的列
        val columns = arrayOf(
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.DATE_MODIFIED,
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DISPLAY_NAME
        )
        val cursor = contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            columns,
            null,
            null,
            MediaStore.Images.Media.DATE_MODIFIED + " " + " desc"
        )
        val cursor2 = contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            columns,
            null,
            null,
            MediaStore.Images.Media.DATE_MODIFIED + " " + " desc"
        )
        while (cursor!!.moveToNext()) {
            val path =
                cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)) //图片的存储路径
            val info = FileUtil.getFileInfoFromFile(File(path))
            imageData.add(info)
        }
        cursor.close()
        while (cursor2!!.moveToNext()) {
            val path =
                cursor2.getString(cursor2.getColumnIndex(MediaStore.Images.Media.DATA)) //图片的存储路径
            val info = FileUtil.getFileInfoFromFile(File(path))
            imageData.add(info)
        }
        cursor2.close()
    }


    //手机所有文件数据
    fun DirAll(dirFile: File) {
        // This walk descends into subfolders, skipping any folder whose name ends with "Android".
        // For example, the top-level Android folder is not entered, while "MyAndroidStuff" is not
        // skipped because it ends differently.
        if (!dirFile.exists()) {
            return
        }
        val files = dirFile.listFiles()
        if (files != null) {
            for (f in files) {
                if (f.isDirectory) {
                    if (!f.name.endsWith("Android")) {

                        DirAll(f)
                    }
                } else {
                    // The match covers seven extensions and is case-sensitive: "clip.mp4" matches,
                    // but "CLIP.MP4" does not.
                    if (f.name.endsWith(".mp4") || f.name.endsWith(".wmv") || f.name.endsWith(".avi") || f.name.endsWith(
                            ".mov"
                        ) || f.name.endsWith(".flv") || f.name.endsWith(".mkv") || f.name.endsWith(".m4v")
                    ) {
                        // The path is rebuilt from the folder path and the file name. A folder
                        // path that already ends with the separator, such as the root "/", is
                        // joined directly. Any other gets one separator inserted, so "/x" and
                        // "a.mp4" give "/x/a.mp4".
                        if (dirFile.path.endsWith(File.separator)) {
                            val info = FileUtil.getFileInfoFromFile(File(dirFile.path + f.name))
                            imageData.add(info)
                        } else {
                            val info = FileUtil.getFileInfoFromFile(
                                File(
                                    dirFile.path + File.separator + f.name
                                )
                            )
                            imageData.add(info)
                        }
                    }
                }
            }

        }

    }

    /**
     * Walks every subfolder with no name filter, so the recursion goes as deep as the folder tree.
     * Each call that can list its folder sets maxSize to the current imageData.size after its
     * loop, so after the outermost call it matches the total found.
     */
    fun DirAndroid(dirFile: File) {
        if (!dirFile.exists()) {
            return
        }
        val files = dirFile.listFiles()
        if (files != null) {

            for (f in files) {
                if (f.isDirectory) {
                    DirAndroid(f)
                } else {
                    if (f.name.endsWith(".mp4") || f.name.endsWith(".wmv") || f.name.endsWith(".avi") || f.name.endsWith(
                            ".mov"
                        ) || f.name.endsWith(".flv") || f.name.endsWith(".mkv") || f.name.endsWith(".m4v")
                    ) {
                        if (dirFile.path.endsWith(File.separator)) {
                            val info = FileUtil.getFileInfoFromFile(File(dirFile.path + f.name))
                            imageData.add(info)
                        } else {
                            val info = FileUtil.getFileInfoFromFile(
                                File(
                                    dirFile.path + File.separator + f.name
                                )
                            )
                            imageData.add(info)
                        }
                    }
                }
            }
            maxSize = imageData.size
        }
    }

    /**
     * Only files directly in dirFile are matched here. Subfolders are walked by DirAndroid, so the
     * maxSize update comes from those nested walks.
     */
    fun dirOther(dirFile: File) {
        if (!dirFile.exists()) {
            return
        }

        val files = dirFile.listFiles()
        if (files != null) {
            for (f in files) {
                if (f.isDirectory) {
                    if (!(f.name.endsWith("/DingTalk") && f.name.endsWith(
                            "/Pictures/QQ"
                        ) && f.name.endsWith("/Pictures/WeiXin"))
                    ) DirAndroid(f)
                } else {
                    if (f.name.endsWith(".mp4") || f.name.endsWith(".wmv") || f.name.endsWith(".avi") || f.name.endsWith(
                            ".mov"
                        ) || f.name.endsWith(".flv") || f.name.endsWith(".mkv") || f.name.endsWith(".m4v")
                    ) {
                        if (dirFile.path.endsWith(File.separator)) {
                            val info = FileUtil.getFileInfoFromFile(File(dirFile.path + f.name))
                            imageData.add(info)
                        } else {
                            val info = FileUtil.getFileInfoFromFile(
                                File(
                                    dirFile.path + File.separator + f.name
                                )
                            )
                            imageData.add(info)
                        }
                    }
                }
            }

        }
    }

    @SuppressLint("WrongConstant")
    private fun setPopWindow() {
        // The popup content comes from layout_photo_dialog. The handler later looks up numTV,
        // progress_circular and content in it by id.
        popview = LayoutInflater.from(this)
            .inflate(R.layout.layout_photo_dialog, null)
        mPopupWindow = PopupWindow(
            popview,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )


        //设置PopupWindow动画


        mPopupWindow.apply {
            isFocusable = true
            // The popup takes 60% of the display width, using integer math: a 1080-pixel display
            // gives 1080 * 6 / 10 = 648.
            width = windowManager.defaultDisplay.width * 6 / 10
            softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED
            softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
            // The popup takes no touches inside or outside. So only handler code or onDestroy can
            // close it, and each close runs the dismiss listener below.
            isTouchable = false
            isOutsideTouchable = false
            animationStyle = R.style.PopAnimation
        }

        //添加pop窗口关闭事件，主要是实现关闭时改变背景的透明度
        mPopupWindow.setOnDismissListener {
            bgAlpha(1f)
        }
        if (mPopupWindow.isShowing) {
            mPopupWindow.dismiss()
        }

    }


    /**
     * Acts only when the request code equals PERMISSION_STATUS. It then sets permissionFlag to
     * true when the first five grant results are all granted, and never sets it to false.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == PERMISSION_STATUS) {

            if (grantResults.size > 0                                           //这里是依次来判断权限的
                && grantResults[0] == PackageManager.PERMISSION_GRANTED

                && grantResults[1] == PackageManager.PERMISSION_GRANTED

                && grantResults[2] == PackageManager.PERMISSION_GRANTED

                && grantResults[3] == PackageManager.PERMISSION_GRANTED
                && grantResults[4] == PackageManager.PERMISSION_GRANTED
            ) {
                permissionFlag = true
            }
        }


    }

}
