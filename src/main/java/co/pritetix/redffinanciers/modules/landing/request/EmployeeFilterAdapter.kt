/*
 * Shows employees as filter rows where at most one click-chosen row stays marked. Selection lives
 * in each Employee's isSelcted flag: binding only reads it, while a row click flips it, clears the
 * previously clicked row through latsSelectedItem and then tells the item click listener.
 */
package co.pritetix.redffinanciers.modules.landing.request

import android.base.adapter.BaseRecyclerViewAdapter
import android.base.ui.widget.BaseTextView
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import co.pritetix.redffinanciers.R
import co.pritetix.redffinanciers.model.Employee

class EmployeeFilterAdapter(
        context: Context
) : BaseRecyclerViewAdapter<EmployeeFilterAdapter.VH, Employee>(context) {

    /**
     * Resolved once from resources, so every bind of an unselected row reuses the same color int.
     */
    val textColor = ContextCompat.getColor(context, R.color.filterDialogUnActive)

    class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textV: BaseTextView = itemView.findViewById<BaseTextView>(R.id.reqListRegionFilterDialogItemText)
    }

    /**
     * Position of the last clicked row, or -1 until any row is clicked.
     */
    var latsSelectedItem: Int = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val view = LayoutInflater.from(context).inflate(R.layout.request_city_filter, parent, false)
        val vh = VH(view)
        vh.textV.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_personal_grey, 0, 0, 0)
        return vh
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        super.onBindViewHolder(holder, position)
        val item = getItem(position)

        holder.textV.text = item.name

        // Both branches set the end drawable because a recycled holder keeps the check mark from
        // an earlier bind.
        if (item.isSelcted) {
            holder.textV.setTextColor(Color.BLACK)
            holder.textV.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_personal_grey, 0, R.drawable.ic_check_small_green, 0)
        } else {
            holder.textV.setTextColor(textColor)
            holder.textV.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_personal_grey, 0, 0, 0)
        }


        holder.itemView.setOnClickListener {
            getItem(position).isSelcted = !getItem(position).isSelcted
            notifyItemChanged(position)
            // Example: with latsSelectedItem 2 and a click on row 5, row 5 toggles on and row 2 is
            // cleared and redrawn. A second click on row 5 only toggles it back off. The size
            // check keeps a stale index from reaching getItem after the list shrinks.
            if (latsSelectedItem != -1 && latsSelectedItem != position && latsSelectedItem < list.size) {
                getItem(latsSelectedItem).isSelcted = false
                notifyItemChanged(latsSelectedItem)
            }
            latsSelectedItem = position
            itemClickListener?.onItemClick(it, position, getItem(position))
        }
    }
}
