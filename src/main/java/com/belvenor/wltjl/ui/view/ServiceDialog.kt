/*
 * Shows the consent dialog with a fixed title, text and button labels. Both buttons close it first
 * and then call their listener if one is set. Listeners may be set before or after builder,
 * because each click reads them only when it happens.
 */
package com.belvenor.wltjl.ui.view

import android.app.Activity
import android.app.Dialog
import android.widget.TextView
import com.belvenor.wltjl.R

/** The privacy consent asked before first use: agree or disagree, nothing else closes it. */
class ServiceDialog(private val activity: Activity) {
    private lateinit var dialog: Dialog
    private var mOnClickItemListener: OnClickItemListener? = null
    private var mOnCancelListener: OnCancelClickListener? = null

    fun builder(): ServiceDialog {
        dialog = Dialog(activity, R.style.add_dialog)
        dialog.setContentView(R.layout.layout_dialog)
        // The back key cannot close it.
        dialog.setCancelable(false)
        dialog.findViewById<TextView>(R.id.tvTitle).setText(R.string.privacy_title)
        dialog.findViewById<TextView>(R.id.tvExplain).setText(R.string.privacy_summary)
        dialog.findViewById<TextView>(R.id.tvConfirm).apply {
            text = "同意"
            setOnClickListener {
                // The dialog is closed before the listener runs, the reverse of BaseDialog's
                // order.
                dialog.dismiss()
                mOnClickItemListener?.onItemClick()
            }
        }
        dialog.findViewById<TextView>(R.id.tvCancel).apply {
            text = "不同意"
            setOnClickListener {
                dialog.dismiss()
                mOnCancelListener?.onCancelClick()
            }
        }
        return this
    }

    fun setOnClickItemListener(listener: OnClickItemListener): ServiceDialog {
        mOnClickItemListener = listener
        return this
    }

    fun setOnCancelListener(listener: OnCancelClickListener): ServiceDialog {
        mOnCancelListener = listener
        return this
    }

    /**
     * Throws if builder was never called, since dialog is a lateinit field that only builder sets.
     */
    fun show() = dialog.show()

    interface OnClickItemListener {
        fun onItemClick()
    }

    interface OnCancelClickListener {
        fun onCancelClick()
    }
}
