/*
 * Builds a title-and-message dialog with a confirm button and an optional cancel button, but does
 * not show it; the caller must call show on the result.
 */
package com.belvenor.wltjl.ui.view

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.TextView
import com.belvenor.wltjl.R

/** A confirm dialog; either button closes it after its action runs. */
object BaseDialog {
    fun create(
        context: Context, title: String, message: String,
        confirmText: String, onConfirm: (() -> Unit)?,
        cancelText: String, onCancel: (() -> Unit)?,
        cancelable: Boolean, canceledOnTouchOutside: Boolean, singleButton: Boolean
    ): Dialog {
        val dialog = Dialog(context, R.style.add_dialog)
        dialog.setContentView(R.layout.layout_dialog)
        dialog.setCancelable(cancelable)
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside)
        dialog.findViewById<TextView>(R.id.tvTitle).text = title
        dialog.findViewById<TextView>(R.id.tvExplain).text = message
        dialog.findViewById<TextView>(R.id.tvConfirm).apply {
            text = confirmText
            setOnClickListener {
                // The action runs before dismiss, so it still sees the dialog open; with a null
                // action the button only closes it.
                onConfirm?.invoke()
                dialog.dismiss()
            }
        }
        dialog.findViewById<TextView>(R.id.tvCancel).apply {
            text = cancelText
            // GONE also frees the button's space in the layout, leaving confirm on its own.
            visibility = if (singleButton) View.GONE else View.VISIBLE
            setOnClickListener {
                onCancel?.invoke()
                dialog.dismiss()
            }
        }
        return dialog
    }
}
