package com.belvenor.wltjl.ui.activity.file

import java.io.File

/** Exports the "file" list under belvenor/Video. */
class VideoCopyActivity : PhotoCopyActivity() {
    override val folder = "Video"

    /**
     * This is left empty, so videos are not inserted into the photo album.
     */
    override fun addToAlbum(file: File) {
    }
}
