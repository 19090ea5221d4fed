/*
 * Robolectric helpers for the UI tests. Work posted to the main looper, such as server answers and
 * layout passes, runs only when the looper is idled, so the reading helpers idle it first, and
 * settle also waits for answers still on OkHttp's threads.
 */
package com.caldefen.zphf

import android.app.Activity
import android.app.AlertDialog
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

// Runs the main looper until the condition holds, or for about two seconds, so that server answers land.
fun settle(until: () -> Boolean = { false }) {
    repeat(100) {
        shadowOf(Looper.getMainLooper()).idle()
        if (until()) return
        Thread.sleep(20)
    }
}

fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

fun Activity.click(id: Int) = findViewById<View>(id).performClick()

fun Activity.rows(id: Int): List<String> {
    shadowOf(Looper.getMainLooper()).idle()
    val list = findViewById<RecyclerView>(id)
    // Only rows laid out as children are read, and each one must be a TextView.
    return (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() }
}

fun Activity.row(id: Int, position: Int): View {
    shadowOf(Looper.getMainLooper()).idle()
    return findViewById<RecyclerView>(id).getChildAt(position)
}

/**
 * nextStartedActivity removes the intent it returns, so each call sees the next one, and null
 * means none are left.
 */
fun Activity.started() = shadowOf(this).nextStartedActivity

fun Activity.startedName() = started()?.component?.className

fun confirmLatestDialog() {
    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    // With no condition, settle runs all 100 rounds, about two seconds, which gives the confirmed
    // action's answer time to arrive.
    settle()
}
