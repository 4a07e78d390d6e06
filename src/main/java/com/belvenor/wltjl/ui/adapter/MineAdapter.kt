/*
 * Shows a list of icon-and-label entries from PublicBean items and reports taps to one optional
 * listener. setList replaces the data and rebinds every row. Each bind wires the row's click to
 * whatever listener is set when the tap happens, passing the adapter, the tapped view and the
 * row's current position.
 */
package com.belvenor.wltjl.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belvenor.wltjl.R
import com.belvenor.wltjl.bean.PublicBean

/** Grid of icon + label entries. */
class MineAdapter : RecyclerView.Adapter<MineAdapter.Holder>() {
    private var list: List<PublicBean> = emptyList()
    private var listener: ((MineAdapter, View, Int) -> Unit)? = null

    fun setList(list: List<PublicBean>) {
        // Copies the caller's list, so later changes to it stay hidden until setList is called
        // again.
        this.list = ArrayList(list)
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: (adapter: MineAdapter, view: View, position: Int) -> Unit) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_mine, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.icon.setImageResource(list[position].icon)
        holder.label.text = list[position].content
        holder.itemView.setOnClickListener { listener?.invoke(this, it, holder.adapterPosition) }
    }

    override fun getItemCount() = list.size

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.ivIcon)
        val label: TextView = view.findViewById(R.id.tvLabel)
    }
}
