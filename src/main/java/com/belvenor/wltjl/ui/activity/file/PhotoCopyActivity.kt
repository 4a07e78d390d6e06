/*
 * Export screen. start reads a FileInfo list from the "file" extra and copies each file into
 * belvenor/<folder> on the IO dispatcher. Each copy goes through addToAlbum, and then the media
 * scanner is told about it. The adapter lists the copies that succeeded. Subclasses change the
 * folder and album step.
 */
package com.belvenor.wltjl.ui.activity.file

import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import com.belvenor.wltjl.R
import com.belvenor.wltjl.base.BaseActivity
import com.belvenor.wltjl.bean.FileInfo
import com.belvenor.wltjl.ui.adapter.ImgAdapter
import com.belvenor.wltjl.utils.FileUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.android.synthetic.main.activity_copy.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

/** Exports the "file" list under belvenor/Photo (also into the album) and lists what was exported. */
open class PhotoCopyActivity : BaseActivity() {
    /**
     * Subfolder name under belvenor; a subclass can override it.
     */
    protected open val folder = "Photo"
    private val adapter = ImgAdapter()

    override fun layoutId(): Int = R.layout.activity_copy

    override fun initData() {
    }

    override fun initView() {
        setTop("导出文件")
        rvFiles.layoutManager = GridLayoutManager(this, 3)
        rvFiles.adapter = adapter
        adapter.setMember(true)
    }

    override fun start() {
        // The extra is a JSON array; a missing extra gives null.
        val files: ArrayList<FileInfo>? = intent.getStringExtra("file")?.let {
            Gson().fromJson(it, object : TypeToken<ArrayList<FileInfo>>() {}.type)
        }
        // Null or empty input shows the prompt and copies nothing.
        if (files.isNullOrEmpty()) {
            tvCount.text = "请选择"
            return
        }
        val dir = File(Environment.getExternalStorageDirectory(), "belvenor/$folder")
        showLoading("正在导出")
        lifecycleScope.launch {
            // A file that fails to copy is left out of the list and the count.
            val copied = withContext(Dispatchers.IO) {
                // A file already at the destination is not copied again but is still added to the
                // album and listed. Any exception drops that file, so it is missing from both list
                // and count.
                files.mapNotNull { f ->
                    runCatching {
                        val out = File(dir, f.fileName)
                        if (!out.exists()) File(f.filePath).copyTo(out)
                        addToAlbum(out)
                        FileUtil.getFileInfoFromFile(out)
                    }.getOrNull()
                }
            }
            // Runs on the main thread after the copies, once per exported file.
            copied.forEach { sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(File(it.filePath)))) }
            hideLoading()
            // Copied into a new ArrayList because setList takes an ArrayList.
            adapter.setList(ArrayList(copied))
            tvCount.text = "已导出${copied.size}个文件到 ${dir.path}"
        }
    }

    /**
     * Inserts the image into the media store. Errors are caught and printed here, so they do not
     * drop the file from the list.
     */
    protected open fun addToAlbum(file: File) {
        try {
            MediaStore.Images.Media.insertImage(contentResolver, file.path, file.name, null)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
