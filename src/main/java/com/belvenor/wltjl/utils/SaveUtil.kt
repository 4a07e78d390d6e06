package com.belvenor.wltjl.utils

import android.content.Context
import android.content.SharedPreferences
import com.belvenor.wltjl.base.BaseApplication

/** The app's stored state, in one SharedPreferences file. */
object SaveUtil {
    /**
     * Looked up on each access; the platform caches the file by name.
     */
    private val sp: SharedPreferences
        get() = BaseApplication.mContext.getSharedPreferences("wltjl", Context.MODE_PRIVATE)

    /**
     * Setting null removes the key, so the getter returns null again.
     */
    var token: String?
        get() = sp.getString("token", null)
        set(value) = sp.edit().putString("token", value).apply()

    /**
     * apply writes to disk in the background, but a read right after already sees the new value.
     */
    var member: Boolean
        get() = sp.getBoolean("member", false)
        set(value) = sp.edit().putBoolean("member", value).apply()

    var remainNum: Int
        get() = sp.getInt("remainNum", 0)
        set(value) = sp.edit().putInt("remainNum", value).apply()

    /** The user JSON of the last login or user-detail reply. */
    var userBean: String?
        get() = sp.getString("userBean", null)
        set(value) = sp.edit().putString("userBean", value).apply()

    /** The channel's audit flag: true opens the entries directly. */
    fun getExamine(): Boolean = sp.getBoolean("examine", false)
    fun setExamine(b: Boolean) = sp.edit().putBoolean("examine", b).apply()

    /** True while the privacy consent is still to be asked. */
    fun getPrivate(): Boolean = sp.getBoolean("private", true)
    /**
     * The default is true, so a fresh install or cleared data asks for consent again.
     */
    fun setPrivate(b: Boolean) = sp.edit().putBoolean("private", b).apply()
}
