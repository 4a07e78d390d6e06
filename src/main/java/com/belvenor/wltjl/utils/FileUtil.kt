/*
 * Turns a File into a FileInfo of name, path and size, and reads StatFs block counts to report
 * free or total space as GB text.
 */
package com.belvenor.wltjl.utils

import android.content.Context
import android.os.Environment
import android.os.StatFs
import com.belvenor.wltjl.bean.FileInfo
import java.io.File
import java.util.Locale

object FileUtil {
    fun getFileInfoFromFile(file: File): FileInfo {
        val info = FileInfo()
        info.fileName = file.name
        info.filePath = file.path
        // Gives 0 for a missing file, so no exception arises here.
        info.fileSize = file.length()
        return info
    }

    /** Free space of dir, as "12.34 GB". */
    fun getMemoryInfo(context: Context, dir: File): String {
        val stat = StatFs(dir.path)
        return gb(stat.availableBlocksLong * stat.blockSizeLong)
    }

    /** Total size of the data partition, as "12.34 GB". */
    fun getTotalRom(): String {
        val stat = StatFs(Environment.getDataDirectory().path)
        return gb(stat.blockCountLong * stat.blockSizeLong)
    }

    /**
     * Uses binary units: 40.5 × 1024³ bytes prints "40.50 GB"; Locale.US keeps the dot as the
     * decimal mark.
     */
    private fun gb(bytes: Long) = String.format(Locale.US, "%.2f GB", bytes / 1024.0 / 1024.0 / 1024.0)
}
