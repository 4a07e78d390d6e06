/*
 * Scan and export screen. Once the storage permission is fully granted, scan runs on the IO
 * dispatcher and fills fileData, and the adapter then shows it with tick boxes. Export requires a
 * token and membership, then copies the ticked files from the adapter into belvenor/File under the
 * storage root off the main thread. The "file" extra picks the folders and extensions scanned.
 */
package com.belvenor.wltjl.ui.activity.file

import android.content.Intent
import android.os.Environment
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import com.belvenor.wltjl.R
import com.belvenor.wltjl.base.BaseActivity
import com.belvenor.wltjl.bean.FileInfo
import com.belvenor.wltjl.ui.activity.VipActivity
import com.belvenor.wltjl.ui.activity.login.LoginActivity
import com.belvenor.wltjl.ui.adapter.ImgAdapter
import com.belvenor.wltjl.utils.FileUtil
import com.belvenor.wltjl.utils.SaveUtil
import com.belvenor.wltjl.utils.click
import com.belvenor.wltjl.utils.isNotNull
import com.belvenor.wltjl.utils.toast
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import kotlinx.android.synthetic.main.activity_photo.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

/**
 * Document scan for the "file" key: qqFile (the QQ receive folders), allFile (the whole storage),
 * pdf, ppt and word (by extension over the storage). A member exports the ticked files to belvenor/File.
 */
class DocumentActivity : BaseActivity() {
    /**
     * Null or an unknown key leaves the scan empty.
     */
    private var fileType: String? = null
    /**
     * Filled by walk and handed to the adapter as this same list.
     */
    private val fileData = ArrayList<FileInfo>()
    private val imgAdapter = ImgAdapter()
    /**
     * Root of the scans and of the export folder.
     */
    private val sdpath = Environment.getExternalStorageDirectory().path

    override fun layoutId(): Int = R.layout.activity_photo

    override fun initData() {
        fileType = intent.getStringExtra("file")
    }

    override fun initView() {
        setTop("文件选择")
        allTV.visibility = View.GONE
        imgList.layoutManager = GridLayoutManager(this, 3)
        imgList.adapter = imgAdapter
        // With member set, every thumbnail loads at full size.
        imgAdapter.setMember(true)
        // Checks run in order: token, membership, then a non-empty selection; each failure stops
        // the export.
        download.click {
            if (!isNotNull(SaveUtil.token)) {
                startActivity(Intent(this, LoginActivity::class.java))
                return@click
            }
            if (!SaveUtil.member) {
                startActivity(Intent(this, VipActivity::class.java))
                return@click
            }
            val picked = imgAdapter.getList()
            if (picked.isEmpty()) {
                toast("请选择文件")
                return@click
            }
            val dir = File(sdpath, "belvenor/File")
            lifecycleScope.launch {
                // Copying runs off the main thread; the result is the number of files that failed.
                val failed = withContext(Dispatchers.IO) {
                    picked.count { f ->
                        val out = File(dir, f.fileName)
                        // A file already at the destination is skipped and counts as success.
                        // runCatching keeps one failed copy from stopping the others.
                        runCatching { if (!out.exists()) File(f.filePath).copyTo(out) }.isFailure
                    }
                }
                // E.g. 3 ticked and 1 failed shows the failure count 1; 0 failed reports all 3 as
                // exported.
                toast(if (failed == 0) "已导出${picked.size}个文件到 ${dir.path}" else "${failed}个文件导出失败")
            }
        }
        XXPermissions.with(this)
            .permission(Permission.MANAGE_EXTERNAL_STORAGE)
            .request(object : OnPermissionCallback {
                override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                    // A partial grant does nothing; only a full grant starts the scan.
                    if (!all) return
                    showLoading("正在加载中")
                    lifecycleScope.launch {
                        // The scan runs on IO, and the adapter and views are updated after it on
                        // the main thread.
                        withContext(Dispatchers.IO) { scan() }
                        hideLoading()
                        imgAdapter.setList(fileData)
                        imgAdapter.setBoolean(true)
                        titleTV.text = "扫描完成"
                        content.text = "已扫描到${fileData.size}个文件"
                        // An empty result hides the bottom bar and shows the no-results view.
                        if (fileData.isEmpty()) {
                            bottomLin.visibility = View.GONE
                            no_more.visibility = View.VISIBLE
                        }
                    }
                }

                override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                    toast("请打开存储权限")
                    // When the user chose never to be asked again, the app's permission settings
                    // page is opened.
                    if (never) XXPermissions.startPermissionActivity(this@DocumentActivity, permissions)
                }
            })
    }

    /**
     * Each key adds to fileData; keys not listed here scan nothing.
     */
    private fun scan() {
        when (fileType) {
            "qqFile" -> {
                // Both QQ receive folders are walked. A folder that does not exist adds no files,
                // because the isFile filter drops it.
                walk(File("$sdpath/Android/data/com.tencent.mobileqq/Tencent/QQfile_recv"), null)
                walk(File("$sdpath/tencent/QQfile_recv"), null)
            }
            "allFile" -> walk(File(sdpath), null)
            "pdf" -> walk(File(sdpath), listOf(".pdf"))
            "ppt" -> walk(File(sdpath), listOf(".ppt", ".pptx"))
            "word" -> walk(File(sdpath), listOf(".doc", ".docx"))
        }
    }

    /** Every file under dir, or only those ending in one of the extensions. */
    private fun walk(dir: File, extensions: List<String>?) {
        // Extensions are compared against the lower-cased name, e.g. "Report.PDF" matches ".pdf".
        dir.walkTopDown().filter { it.isFile }
            .filter { f -> extensions == null || extensions.any { f.name.lowercase().endsWith(it) } }
            .forEach { fileData.add(FileUtil.getFileInfoFromFile(it)) }
    }

    override fun start() {
    }
}
