/*
 * Hides the plain layout's toolbar and commits a Home4Fragment into its container; the commit runs
 * later, so the fragment's views don't exist yet when initView returns.
 */
package com.caldefen.zphf.ui.activity

import android.view.View
import com.caldefen.zphf.R
import com.caldefen.zphf.base.BaseActivity
import com.caldefen.zphf.ui.activity.home.Home4Fragment

// The launcher: shows the "mine" tab.
class MainActivity : BaseActivity() {
    override fun layoutId() = R.layout.activity_plain

    override fun initView() {
        findViewById<View>(R.id.toolbar).visibility = View.GONE
        supportFragmentManager.beginTransaction().replace(R.id.container, Home4Fragment.newInstance()).commit()
    }
}
