/*
 * Shows a text-input dialog. The constructor builds the Dialog from its layout, finds the title,
 * the content field and the two buttons, opens the soft keyboard on the field and wires both
 * buttons. Because this happens in init, every setter can be chained straight after construction
 * and before show(). Confirm passes the EditText itself to OnClickListener, so the caller reads
 * the text from it; cancel calls OnCancelListener. Either button then closes the keyboard and
 * dismisses the dialog.
 */
package com.belvenor.wltjl.ui.view

import android.app.Dialog
import android.content.Context
import android.text.InputType
import android.text.method.DigitsKeyListener
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.belvenor.wltjl.R
import com.belvenor.wltjl.utils.KeybordS

/**
 * 带EditText的弹出框
 */

class ActionConfirmEditTextDialog(context: Context) {
    private lateinit var dialog: Dialog
    private lateinit var tvConfirm:TextView
    private lateinit var tvCancel:TextView
    private lateinit var tvTitle:TextView
    private lateinit var etContent:EditText
    init {
        build(context)
    }
    private fun build(context: Context):ActionConfirmEditTextDialog{
        dialog = Dialog(context, R.style.add_dialog_whrite)
        dialog.setContentView(R.layout.layout_dialog_confirm_edittext)
        tvConfirm =  dialog.findViewById(R.id.tvConfirm)
        tvCancel =  dialog.findViewById(R.id.tvCancel)
        tvTitle =   dialog.findViewById(R.id.tvTitle)
        etContent =   dialog.findViewById(R.id.etContent)
        // The keyboard is requested for etContent before the dialog is shown, and the field then
        // takes focus.
        KeybordS.openKeybord(etContent,context)
        etContent.requestFocus()

        // The listener is read at tap time, so one set after construction is still used. It runs
        // before the keyboard closes and the dialog is dismissed, while etContent still holds the
        // typed text.
        tvConfirm.setOnClickListener {
            mOnClickListener?.onClick(etContent)
            KeybordS.closeKeybord(etContent,context)
            dialog.dismiss()
        }

        tvCancel.setOnClickListener {
            mOnCancelListener?.onCancel()
            KeybordS.closeKeybord(etContent,context)
            dialog.dismiss()
        }
        return this
    }
    fun show() {
            dialog.show()
    }
    fun setTitle(t:String):ActionConfirmEditTextDialog{
        tvTitle.text  = t
        return this
    }
    /**
     * Only true changes visibility; false leaves the title as it is, so call setTitleGone() to
     * hide it.
     */
    fun setTitleVisibility(b:Boolean):ActionConfirmEditTextDialog{
        if(b) tvTitle.visibility = View.VISIBLE
        return this
    }
    fun setContentHint(t:String):ActionConfirmEditTextDialog{
        etContent.hint  = t
        return this
    }
    fun setContentText(s:String):ActionConfirmEditTextDialog{
        etContent.setText(s)
        return this
    }
    fun setConfirmText(s:String):ActionConfirmEditTextDialog{
        tvConfirm.text = s
        return this
    }
    fun setCancelText(s:String):ActionConfirmEditTextDialog{
        tvCancel.text = s
        return this
    }
    fun setTitleGone():ActionConfirmEditTextDialog{
        tvTitle.visibility = View.GONE
        return this
    }

    var mOnClickListener: ActionConfirmEditTextDialog.OnClickListener?=null

    interface OnClickListener{
        fun onClick(etContent:EditText)
    }

    fun setOnClickListener(mOnClickListener: ActionConfirmEditTextDialog.OnClickListener) : ActionConfirmEditTextDialog{
        this.mOnClickListener = mOnClickListener
        return this
    }

    var mOnCancelListener: ActionConfirmEditTextDialog.OnCancelListener?=null

    interface OnCancelListener{
        fun onCancel()
    }

    fun setOnCancelListener(mOnCancelListener: ActionConfirmEditTextDialog.OnCancelListener) : ActionConfirmEditTextDialog{
        this.mOnCancelListener = mOnCancelListener
        return this
    }
    fun setContentJustInputNumberInt(): ActionConfirmEditTextDialog {
        etContent.keyListener =
            DigitsKeyListener.getInstance("0123456789")
        etContent.inputType = InputType.TYPE_CLASS_NUMBER
        return this
    }

    /**
     * Limits the accepted characters to those in digist; for example, "0123456789." allows digits
     * and a dot. Unlike setContentJustInputNumberInt, this leaves the input type unchanged.
     */
    fun setDigist(digist:String): ActionConfirmEditTextDialog {
        etContent.keyListener =
            DigitsKeyListener.getInstance(digist)
        return this
    }

}
