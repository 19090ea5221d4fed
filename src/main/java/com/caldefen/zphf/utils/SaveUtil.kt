/*
 * Keeps the token, the examine flag, the member level and the remaining uses in the private "save"
 * preferences, fetched anew through the application context on each access, so it works only after
 * BaseApplication.onCreate. Setters use apply: later reads see the value at once, while the disk
 * write happens in the background.
 */
package com.caldefen.zphf.utils

import android.content.Context
import com.caldefen.zphf.base.BaseApplication

object SaveUtil {
    private val sp get() = BaseApplication.mContext.getSharedPreferences("save", Context.MODE_PRIVATE)

    var token: String?
        get() = sp.getString("token", null)
        set(value) = sp.edit().putString("token", value).apply()
    var examine: Boolean
        get() = sp.getBoolean("examine", false)
        set(value) = sp.edit().putBoolean("examine", value).apply()
    var memberNum: Int
        get() = sp.getInt("memberNum", 0)
        set(value) = sp.edit().putInt("memberNum", value).apply()
    var remainNum: Int
        get() = sp.getInt("remainNum", 0)
        set(value) = sp.edit().putInt("remainNum", value).apply()

    // A stored member level makes a member; level 7 counts uses and holds only while some remain.
    fun getMember(): Boolean = if (memberNum == 7) remainNum > 0 else memberNum > 0
}
