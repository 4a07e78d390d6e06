package com.belvenor.wltjl.base

import android.app.Application
import android.content.Context

/**
 * Keeps the application context in mContext; reading it before onCreate runs throws, because the
 * field is lateinit.
 */
class BaseApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        mContext = this
    }

    companion object {
        const val TAG = "BaseApplication"
        lateinit var mContext: Context
    }
}
