/*
 * Reports whether anything, file or directory, exists at a path.
 */
package com.belvenor.wltjl.utils

import java.io.File

object BooleanUtil {
    fun isFileExitFile(path: String): Boolean = File(path).exists()
}
