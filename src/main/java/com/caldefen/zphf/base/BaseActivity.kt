/*
 * Base for the app's activities: onCreate sets the layout from layoutId, then calls initView,
 * initData and start in that order, so views found in initView are there for the later hooks.
 * setTop needs a layout holding toolbar_title and toolbar_left_image_back; it sets the title and
 * makes the back image finish the screen. upRemainNum posts the stored token to requestRemainNum
 * and stores the remain_num of the answer through SaveUtil; a failure is only logged under the
 * class's simple name.
 */
package com.caldefen.zphf.base

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.google.gson.Gson
import com.caldefen.zphf.R
import com.caldefen.zphf.bean.UserDetailBean
import com.caldefen.zphf.constant.ApiConfig
import com.caldefen.zphf.utils.Logger
import com.caldefen.zphf.utils.OkHttpUtils
import com.caldefen.zphf.utils.SaveUtil
import com.caldefen.zphf.utils.click
import org.json.JSONObject

abstract class BaseActivity : FragmentActivity() {
    abstract fun layoutId(): Int
    open fun initView() {}
    open fun initData() {}
    open fun start() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId())
        initView()
        initData()
        start()
    }

    fun setTop(title: String) {
        findViewById<TextView>(R.id.toolbar_title).text = title
        findViewById<View>(R.id.toolbar_left_image_back).click { finish() }
    }

    fun getTAG(): String = javaClass.simpleName

    // Tells the server that one use was spent and keeps the remaining count that it answers.
    fun upRemainNum() {
        val json = JSONObject()
        json.put("token", SaveUtil.token)
        OkHttpUtils.instance.postJson(ApiConfig.requestRemainNum, json.toString(), object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                val bean = Gson().fromJson(data.toString(), UserDetailBean::class.java)
                // An answer without a data object, such as a bare status, leaves the stored count
                // unchanged.
                if (bean.data != null) {
                    SaveUtil.remainNum = bean.data!!.remain_num
                }
            }
            override fun onError(meg: String?) {
                Logger.d(getTAG(), "upRemainNum meg:" + meg)
            }
        })
    }
}
