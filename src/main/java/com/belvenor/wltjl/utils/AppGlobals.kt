/*
 * Wraps a Umeng MobclickAgent call so any code can send a click event through the application
 * context, without an activity.
 */
package com.belvenor.wltjl.utils

import com.belvenor.wltjl.base.BaseApplication
import com.umeng.analytics.MobclickAgent

class AppGlobals {
    companion object {
        /** Analytics event "<type>_click" with the entry's name. */
        fun setStatistics(type: String, name: String) {
            MobclickAgent.onEvent(BaseApplication.mContext, "${type}_click", hashMapOf("name" to name))
        }
    }
}
