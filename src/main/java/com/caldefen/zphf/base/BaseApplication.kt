/*
 * Stores the application as a static context once onCreate runs; reading it earlier throws, as it
 * is lateinit.
 */
package com.caldefen.zphf.base

import android.app.Application
import android.content.Context

class BaseApplication : Application() {
    companion object {
        lateinit var mContext: Context
    }

    override fun onCreate() {
        super.onCreate()
        mContext = this
    }
}
