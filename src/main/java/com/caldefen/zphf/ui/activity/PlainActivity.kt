package com.caldefen.zphf.ui.activity

import com.caldefen.zphf.R
import com.caldefen.zphf.base.BaseActivity

// A titled screen on the shared plain layout, for the screens whose content this app does not hold.
open class PlainActivity(private val title: String) : BaseActivity() {
    /**
     * The system builds activities through a no-argument constructor, so only subclasses that pass
     * a fixed title can be launched.
     */
    override fun layoutId() = R.layout.activity_plain

    override fun initView() {
        setTop(title)
    }
}

// The VIP purchase screen: no payment is made here, so membership stays as the server and SaveUtil hold it.
class VipActivity : PlainActivity("会员中心")

class FeedbackActivity : PlainActivity("意见反馈")

class CustomerServiceActivity : PlainActivity("联系客服")
