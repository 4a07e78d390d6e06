package com.belvenor.wltjl.utils

import android.content.pm.PackageManager
import com.belvenor.wltjl.base.BaseApplication

object APKVersionCodeUtils {
    /** The channel named by the manifest's meta-data CHANNEL, e.g. "official". */
    fun getFlavor(): String {
        val context = BaseApplication.mContext
        val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        // Empty when the manifest has no meta-data or no CHANNEL string.
        return info.metaData?.getString("CHANNEL") ?: ""
    }
}
