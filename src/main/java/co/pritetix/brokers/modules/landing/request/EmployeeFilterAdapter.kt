/*
 * Shows employees as rows with a person icon, marking selected ones with black text and a green
 * check. A tap toggles the row, clears the row tapped before it and forwards the click to the base
 * adapter's item click listener. latsSelectedItem links one tap to the next.
 */
package co.pritetix.brokers.modules.landing.request

import android.base.adapter.BaseRecyclerViewAdapter
import android.base.ui.widget.BaseTextView
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import co.pritetix.redffinancier.R
import co.pritetix.redffinanciers.model.Employee

class EmployeeFilterAdapter(context: Context) : BaseRecyclerViewAdapter<EmployeeFilterAdapter.VH, Employee>(context) {

    /**
     * Position of the last tapped row, -1 before any tap. It is updated even when the tap
     * unselects the row.
     */
    var latsSelectedItem = -1
    /**
     * Color for unselected rows, resolved once per adapter.
     */
    val textColor = ContextCompat.getColor(context, R.color.filterDialogUnActive)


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

        if (item.isSelcted) {
            holder.textV.setTextColor(Color.BLACK)
            holder.textV.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_personal_grey, 0, R.drawable.ic_check_small_green, 0)
        } else {
            holder.textV.setTextColor(textColor)
            holder.textV.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_personal_grey, 0, 0, 0)
        }

        // The listener uses the position captured at bind time and flips that item's isSelcted
        // flag.
        holder.itemView.setOnClickListener {
            getItem(position).isSelcted = getItem(position).isSelcted.not()
            notifyItemChanged(position)

            // only one employee stays selected: clear the previously selected row
            if (latsSelectedItem != -1 && latsSelectedItem != position && latsSelectedItem < list.size) {
                // The size check skips a stale position after the list shrinks. For example,
                // latsSelectedItem 5 with 3 items is ignored.
                getItem(latsSelectedItem).isSelcted = false
                notifyItemChanged(latsSelectedItem)
            }
            latsSelectedItem = position

            // The listener receives the item after its flag has been flipped.
            getItemClickListener()?.onItemClick(it, position, getItem(position))

        }

    }

    class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textV: BaseTextView = itemView.findViewById(co.pritetix.redffinanciers.R.id.reqListRegionFilterDialogItemText)
    }

}
