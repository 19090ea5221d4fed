/*
 * Two plain screens that differ only in their toolbar title.
 */
package com.caldefen.zphf.ui.activity.agreement

import com.caldefen.zphf.ui.activity.PlainActivity

class ClauseActivity : PlainActivity("用户协议")

class PrivateActivity : PlainActivity("隐私协议")
