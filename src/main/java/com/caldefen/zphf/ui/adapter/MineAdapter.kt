/*
 * Adapter for the mine menu: each row is one TextView showing a PublicBean's content with its icon
 * drawn at the start, and setList swaps in a whole list and rebinds every row. A tap calls the
 * optional listener with the adapter, the row and its position.
 */
package com.caldefen.zphf.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.caldefen.zphf.R
import com.caldefen.zphf.bean.PublicBean

class MineAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var list: List<PublicBean> = emptyList()
    private var onItemClickListener: ((MineAdapter, View, Int) -> Unit)? = null

    fun setList(list: List<PublicBean>) {
        this.list = list
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: (MineAdapter, View, Int) -> Unit) {
        onItemClickListener = listener
    }

    override fun getItemCount() = list.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_text, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val text = holder.itemView as TextView
        text.text = list[position].content
        // icon is a drawable resource id; 0 leaves that side without a drawable.
        text.setCompoundDrawablesWithIntrinsicBounds(list[position].icon, 0, 0, 0)
        text.setOnClickListener { onItemClickListener?.invoke(this, it, position) }
    }
}
