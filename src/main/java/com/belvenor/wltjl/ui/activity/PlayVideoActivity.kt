/*
 * Player for a single file passed as FileInfo JSON in the "file" extra; non-members are stopped
 * before playback starts.
 */
package com.belvenor.wltjl.ui.activity

import android.widget.MediaController
import com.belvenor.wltjl.R
import com.belvenor.wltjl.base.BaseActivity
import com.belvenor.wltjl.bean.FileInfo
import com.belvenor.wltjl.utils.SaveUtil
import com.belvenor.wltjl.utils.toast
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_play_video.*

/** Plays one video; a non-member may play only the free sample ("type" false). */
class PlayVideoActivity : BaseActivity() {
    override fun layoutId(): Int = R.layout.activity_play_video

    override fun initData() {
    }

    override fun initView() {
        setTop("视频播放")
        // A missing extra makes Gson return null, and the screen stays empty.
        val file = Gson().fromJson(intent.getStringExtra("file"), FileInfo::class.java) ?: return
        // "type" defaults to true, so an intent without it is treated as a full video and needs
        // membership.
        if (intent.getBooleanExtra("type", true) && !SaveUtil.member) {
            toast("开通会员即可播放完整视频")
            return
        }
        // The media controller gives the user play, pause and seek controls.
        videoView.setMediaController(MediaController(this))
        videoView.setVideoPath(file.filePath)
        videoView.start()
    }

    override fun start() {
    }
}
