/*
 * Stateless helpers shared across the app, each standing alone.
 */
package com.caldefen.zphf.utils

import android.content.Context
import android.util.Log
import android.view.View
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

/**
 * A null view is skipped instead of throwing.
 */
fun View?.click(action: (View) -> Unit) {
    this?.setOnClickListener(action)
}

fun isNotNull(text: String?): Boolean = !text.isNullOrEmpty()

object Logger {
    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }
}

object APKVersionCodeUtils {
    fun getVerName(context: Context?): String =
        context!!.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""

    // The build has a single flavour, the app's own channel.
    fun getFlavor(): String = "official"
}

object DateUtil {
    /**
     * millis is epoch milliseconds as text, formatted in the default time zone: "0" gives
     * 1970-01-01 00:00 in UTC, and non-digits throw NumberFormatException.
     */
    fun TimeYMDHM(millis: String): String = SimpleDateFormat("yyyy-MM-dd HH:mm").format(Date(millis.toLong()))
}

object BooleanUtil {
    fun getFilesAllName(path: String): List<String> =
        File(path).listFiles()?.filter { it.isFile }?.map { it.path } ?: emptyList()

    fun isFileExitFile(path: String): Boolean = File(path).exists()
}
