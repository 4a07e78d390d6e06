/*
 * Builds a centred confirm/cancel dialog with a title, explanatory text and two buttons, sized as
 * a fraction of the screen. build() must be called first: it inflates the layout, creates the
 * Dialog, binds the four text views and wires the buttons, and every other method uses those
 * lateinit fields. Setters return this for chaining, and each button calls its listener, if one is
 * set, before dismissing.
 */
package com.belvenor.wltjl.ui.view

import android.app.Activity
import android.app.Dialog
import android.view.Display
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import com.belvenor.wltjl.R

class ActionDialog(private val activity: Activity) {
    private lateinit var dialog: Dialog
    private val display: Display =
        activity.
        window.
        windowManager.
        defaultDisplay
    private  lateinit var tvConfirm:TextView
    private  lateinit var tvCancel:TextView
    private  lateinit var tvTitle:TextView
    private  lateinit var tvExplain:TextView
    fun build():ActionDialog{
        val view =  LayoutInflater.from(activity).inflate(R.layout.layout_dialog, null)
        // Makes the inflated view at least as wide as the display; the window layout set below
        // then fixes the dialog's actual size.
        view.minimumWidth = display.width
        dialog = Dialog(activity, R.style.add_dialog)
        tvTitle = view.findViewById(R.id.tvTitle)
        tvConfirm = view.findViewById(R.id.tvConfirm)
        tvCancel = view.findViewById(R.id.tvCancel)
        tvExplain = view.findViewById(R.id.tvExplain)

        // Reads mOnClickListener at tap time, so a listener set after build() still takes effect.
        tvConfirm.setOnClickListener {
            mOnClickListener?.onClick()
            dialog.dismiss()
        }

        tvCancel.setOnClickListener {
            // Like confirm: the cancel listener, if set, runs before dismissal.
            mOnCancelListener?.onClick()
            dialog.dismiss()
        }

        dialog.setContentView(view)
        val dialogWindow = dialog.getWindow()
        dialogWindow!!.setGravity(Gravity.CENTER)
        // The window is 80% of the display's width and height. The multiplication runs before the
        // integer division, so a 1080x2400 display gives 864x1920.
        dialogWindow.setLayout(
            activity.windowManager.defaultDisplay.width * 8 / 10,
            activity.windowManager.defaultDisplay.height * 8 / 10
        )
        val lp = dialogWindow.getAttributes()
        // Zero offsets keep the window exactly where its centre gravity places it.
        lp.x = 0
        lp.y = 0
        dialogWindow.attributes = lp
        return this
    }

    fun show(){
        dialog.show()
    }

    fun setTitleText(text: String): ActionDialog {
        tvTitle.text = text
        return this
    }

    fun setContentText(text: String): ActionDialog {
        tvExplain.text = text
        return this
    }

    fun setBtSusText(text: String): ActionDialog {
        tvConfirm.text = text
        return this
    }

    fun setBtCancelText(cancelText: String): ActionDialog {
        tvCancel.text = cancelText
        return this
    }

    fun setCancelable(b: Boolean): ActionDialog {
        dialog.setCancelable(b)
        return this
    }

    var mOnClickListener: ActionDialog.OnClickListener?=null

    interface OnClickListener{
        fun onClick()
    }

    fun setOnClickListener(mOnClickListener: ActionDialog.OnClickListener) : ActionDialog{
        this.mOnClickListener = mOnClickListener
        return this
    }

    /**
     * Its onClick() runs when the cancel button is tapped.
     */
    var mOnCancelListener: OnCancelListener?=null

    interface OnCancelListener{
        fun onClick()
    }

    fun setOnCancelListener(mOnCancelListener: OnCancelListener) : ActionDialog{
        this.mOnCancelListener = mOnCancelListener
        return this
    }
}
