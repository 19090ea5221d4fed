/*
 * Builds, without showing, a platform AlertDialog with a title, a message and a positive button,
 * plus a negative one unless singleButton is set. forward turns each button's DialogInterface
 * click into the caller's View.OnClickListener, looking up the button from which, a
 * BUTTON_POSITIVE or BUTTON_NEGATIVE constant.
 */
package com.caldefen.zphf.ui.view

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.view.View

object BaseDialog {
    // A confirm dialog; either listener gets the button that was pressed, and a null one just closes it.
    fun create(context: Context?, title: String, message: String, okText: String, okListener: View.OnClickListener?,
               cancelText: String, cancelListener: View.OnClickListener?,
               cancelable: Boolean, canceledOnTouchOutside: Boolean, singleButton: Boolean): AlertDialog {
        fun forward(listener: View.OnClickListener?) = DialogInterface.OnClickListener { dialog, which ->
            listener?.onClick((dialog as AlertDialog).getButton(which))
        }
        val builder = AlertDialog.Builder(context).setTitle(title).setMessage(message)
            .setCancelable(cancelable).setPositiveButton(okText, forward(okListener))
        if (!singleButton) {
            builder.setNegativeButton(cancelText, forward(cancelListener))
        }
        // Touch-outside is a setting of the dialog, not of the builder, so it is set on the built
        // dialog.
        return builder.create().apply { setCanceledOnTouchOutside(canceledOnTouchOutside) }
    }
}
