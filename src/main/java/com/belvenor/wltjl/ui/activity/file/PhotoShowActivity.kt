/*
 * Shows one image from the FileInfo JSON in "file"; non-members get a blurred copy when "type" is
 * true or missing.
 */
package com.belvenor.wltjl.ui.activity.file

import com.belvenor.wltjl.R
import com.belvenor.wltjl.base.BaseActivity
import com.belvenor.wltjl.bean.FileInfo
import com.belvenor.wltjl.utils.SaveUtil
import com.belvenor.wltjl.utils.toast
import com.bumptech.glide.Glide
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_photo_show.*

/** One photo, full size; blurred for a non-member unless "type" is false (the free sample). */
class PhotoShowActivity : BaseActivity() {
    override fun layoutId(): Int = R.layout.activity_photo_show

    override fun initData() {
    }

    override fun initView() {
        setTop("图片预览")
        // A missing extra makes Gson return null and leaves the screen empty.
        val file = Gson().fromJson(intent.getStringExtra("file"), FileInfo::class.java) ?: return
        val request = Glide.with(this).load(file.filePath)
        if (intent.getBooleanExtra("type", true) && !SaveUtil.member) {
            // Glide decodes the image at 8×8 pixels and stretches it, which makes it blurred.
            request.override(8, 8).into(ivPhoto)
            toast("开通会员即可查看高清原图")
        } else {
            request.into(ivPhoto)
        }
    }

    override fun start() {
    }
}
