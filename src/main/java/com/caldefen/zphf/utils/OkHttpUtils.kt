/*
 * A single OkHttp client, built on first use of instance, posts JSON strings and parses each
 * answer into a JSONObject. OkHttp runs the call off the main thread; a main-looper Handler then
 * hands the result to HttpCallBack, so callbacks can touch views.
 */
package com.caldefen.zphf.utils

import android.os.Handler
import android.os.Looper
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException

class OkHttpUtils private constructor() {
    companion object {
        val instance by lazy { OkHttpUtils() }
    }

    interface HttpCallBack {
        fun onSuccess(data: JSONObject)
        fun onError(meg: String?)
    }

    private val client = OkHttpClient()
    private val handler = Handler(Looper.getMainLooper())

    // Posts the JSON without blocking; the answer, or the error, comes back on the main thread.
    fun postJson(url: String, json: String, callBack: HttpCallBack) {
        val request = Request.Builder().url(url).post(json.toRequestBody("application/json; charset=utf-8".toMediaType())).build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                handler.post { callBack.onError(e.message) }
            }

            override fun onResponse(call: Call, response: Response) {
                // use closes the response even if reading throws. A missing body becomes "", which
                // JSONObject rejects, so it ends in onError; the HTTP status is not looked at.
                val body = response.use { it.body?.string() }
                val data = try {
                    JSONObject(body ?: "")
                } catch (e: Exception) {
                    handler.post { callBack.onError(e.message) }
                    // return keeps a failed parse from also posting onSuccess.
                    return
                }
                handler.post { callBack.onSuccess(data) }
            }
        })
    }
}
