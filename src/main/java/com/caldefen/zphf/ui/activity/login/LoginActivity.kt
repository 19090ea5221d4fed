package com.caldefen.zphf.ui.activity.login

import com.caldefen.zphf.ui.activity.PlainActivity

// Stands in for the sign-in screen: no sign-in is made here.
class LoginActivity : PlainActivity("登录")
