package com.belvenor.wltjl.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Formats in the device's time zone; text that isn't a number throws NumberFormatException.
 */
object DateUtil {
    /** Epoch milliseconds (as text) to "yyyy-MM-dd HH:mm". */
    fun TimeYMDHM(time: String): String =
        SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(time.toLong()))
}
