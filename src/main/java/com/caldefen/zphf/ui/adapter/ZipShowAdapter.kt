/*
 * Adapter for file rows: each row is a TextView showing the FileInfo's name, and setList replaces
 * the whole list and rebinds every row. A tap reports the position, the item and the shown text to
 * OnLayoutListener; a long press reports the position and the item to LongItemClickListener. Both
 * listeners are optional and are set once for all rows.
 */
package com.caldefen.zphf.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.caldefen.zphf.R
import com.caldefen.zphf.bean.FileInfo

class ZipShowAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    interface OnLayoutListener {
        fun onItemClick(pos: Int, item: FileInfo, str: String)
    }

    interface LongItemClickListener {
        fun onItemLongClick(pos: Int, item: FileInfo)
    }

    private var list: List<FileInfo> = emptyList()
    private var onLayoutListener: OnLayoutListener? = null
    private var longItemClickListener: LongItemClickListener? = null

    fun setList(list: List<FileInfo>) {
        this.list = list
        notifyDataSetChanged()
    }

    fun setOnLayoutListener(listener: OnLayoutListener) {
        onLayoutListener = listener
    }

    fun setLongItemClickListener(listener: LongItemClickListener) {
        longItemClickListener = listener
    }

    override fun getItemCount() = list.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_text, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = list[position]
        val text = holder.itemView as TextView
        text.text = item.fileName
        // The click listener gets the text that the row shows.
        text.setOnClickListener { onLayoutListener?.onItemClick(position, item, text.text.toString()) }
        text.setOnLongClickListener {
            longItemClickListener?.onItemLongClick(position, item)
            // Returning true consumes the long press even with no listener set, so lifting the
            // finger doesn't also fire the tap.
            true
        }
    }
}
