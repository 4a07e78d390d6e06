/*
 * Adapter for the bottom dialog's list. Each bound row reports its position and text to the
 * dialog's item listener and dismisses the dialog that was passed in.
 */
package com.belvenor.wltjl.ui.adapter

import android.app.Activity
import android.app.Dialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belvenor.wltjl.R
import com.belvenor.wltjl.ui.view.ActionBottomDialog

/** One row per text; a tap reports the row to the dialog's listener and closes the dialog. */
class ActionBottomDialogListAdapter(
    private val activity: Activity,
    private val list: List<String>,
    private val actionBottomDialog: ActionBottomDialog,
    private val dialog: Dialog
) : RecyclerView.Adapter<ActionBottomDialogListAdapter.Holder>() {

    /**
     * Rows are inflated from the activity's inflater.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(activity).inflate(R.layout.item_text, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.text.text = list[position]
        holder.itemView.setOnClickListener {
            // The position is read at tap time, so it matches the row's current place in the list.
            val pos = holder.adapterPosition
            // With no listener set, nothing is reported, but the dialog still closes.
            actionBottomDialog.mOnClickItemListener?.onItemClick(pos, list[pos])
            dialog.dismiss()
        }
    }

    override fun getItemCount() = list.size

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val text: TextView = view.findViewById(R.id.tvItem)
    }
}
