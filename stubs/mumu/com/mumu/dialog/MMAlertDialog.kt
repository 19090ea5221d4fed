// Stand-in for the com.mumu.dialog library, which no registry here serves: the call that the app
// makes, a two-button dialog, written on the platform's AlertDialog.
package com.mumu.dialog

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface

object MMAlertDialog {
    fun showDialog(context: Context?, title: String, message: String, leftText: String, rightText: String,
                   cancelable: Boolean, leftListener: DialogInterface.OnClickListener?,
                   rightListener: DialogInterface.OnClickListener?): AlertDialog =
        AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(cancelable)
            .setNegativeButton(leftText, leftListener).setPositiveButton(rightText, rightListener).show()
}
