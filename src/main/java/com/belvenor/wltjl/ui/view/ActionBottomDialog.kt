/*
 * Builds a bottom-anchored action sheet that lists the given strings in a RecyclerView, with a
 * cancel button beneath them. builder() copies the list into a private list, inflates the layout,
 * creates the Dialog and passes the list, this object and the Dialog to
 * ActionBottomDialogListAdapter. It must therefore run before show(), setCancelable() or
 * setCanceledOnTouchOutside(), which all use the lateinit dialog. Each setter returns this, so
 * calls can be chained after builder().
 */
package com.belvenor.wltjl.ui.view

import android.app.Dialog
import android.view.Display
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belvenor.wltjl.R
import com.belvenor.wltjl.base.BaseActivity
import com.belvenor.wltjl.ui.adapter.ActionBottomDialogListAdapter
import com.belvenor.wltjl.utils.click

class ActionBottomDialog(private val activity: BaseActivity) {
    private lateinit var dialog: Dialog
    /**
     * Cleared and refilled on each builder() call; the adapter receives this same list instance,
     * so it holds the caller's strings as of the latest build.
     */
    private var mList: MutableList<String> = mutableListOf()
    private val display: Display =
        activity.window.windowManager.defaultDisplay
    fun builder(list: List<String>): ActionBottomDialog {
        mList.clear()
        mList.addAll(list)
        val view =
            LayoutInflater.from(activity).inflate(R.layout.layout_dialog_bottom_public, null)
        // Makes the sheet's content at least as wide as the display, in pixels.
        view.minimumWidth = display.width
        dialog = Dialog(activity, R.style.ActionBottomSheetDialogStyle)
        view.findViewById<RecyclerView>(R.id.rvList).layoutManager = LinearLayoutManager(activity)
        val adapter = ActionBottomDialogListAdapter(activity,
            mList, this,dialog)
        view.findViewById<RecyclerView>(R.id.rvList).adapter = adapter
        view.findViewById<Button>(R.id.btDialogCancel).click {
            dialog.dismiss()
        }
        dialog.setContentView(view)
        val dialogWindow = dialog.window
        // The window exists once setContentView has run. Gravity BOTTOM with zero x/y offsets pins
        // the sheet to the bottom edge, at full width and at the height of its content.
        dialogWindow!!.setGravity(Gravity.BOTTOM)
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val lp = dialogWindow.attributes
        lp.x = 0
        lp.y = 0
        dialogWindow.attributes = lp
        return this
    }

    fun show() {
        dialog.show()
    }

    fun setCancelable(cancel: Boolean): ActionBottomDialog {
        dialog.setCancelable(cancel)
        return this
    }

    fun setCanceledOnTouchOutside(cancel: Boolean): ActionBottomDialog {
        dialog.setCanceledOnTouchOutside(cancel)
        return this
    }

    /**
     * Nullable; it stays null until setOnClickItemListener is called.
     */
    var mOnClickItemListener:OnClickItemListener?=null

    fun setOnClickItemListener(mOnClickItemListener: OnClickItemListener): ActionBottomDialog {
        this.mOnClickItemListener = mOnClickItemListener
        return this
    }
    interface OnClickItemListener{
        fun onItemClick(pos:Int,string: String)
    }
}
