/*
 * Shows salary bank names in a filter list, marking selected rows with black text and a green
 * check and the rest with the inactive filter color. A row tap flips that item's isSelcted flag,
 * clears the flag on the row tapped before it, redraws both rows and passes the item to the
 * adapter's itemClickListener. latsSelectedItem is the state carried from one tap to the next.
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
import co.pritetix.redffinanciers.model.SalaryBank

class SalaryBankAdapter(context: Context) : BaseRecyclerViewAdapter<SalaryBankAdapter.VH, SalaryBank>(context) {

    val textColor = ContextCompat.getColor(context, R.color.filterDialogUnActive)
    /**
     * Position of the last tapped row, -1 before any tap; it stays set even when that tap
     * deselected the row.
     */
    var latsSelectedItem = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            VH(LayoutInflater.from(context).inflate(R.layout.request_salarybank_filter, parent, false))

    override fun onBindViewHolder(holder: VH, position: Int) {
        super.onBindViewHolder(holder, position)
        val item = getItem(position)
        holder.textV.text = item.name

        if(item.isSelcted){
            holder.textV.setTextColor(Color.BLACK)
            holder.textV.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.product_type_icon_shape, 0, R.drawable.ic_check_small_green, 0)
        }else{
            holder.textV.setTextColor(textColor)
            holder.textV.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.product_type_icon_shape, 0, 0, 0)
        }

        holder.itemView.setOnClickListener { view ->
            getItem(position).isSelcted = !(getItem(position).isSelcted)
            notifyItemChanged(position)

            // Skipped on a repeat tap of the same row, so that tap alone toggles it; the size
            // check keeps an index left over from a longer list out of getItem.
            if(latsSelectedItem != -1 && latsSelectedItem != position && latsSelectedItem < list.size){
                getItem(latsSelectedItem).isSelcted = false
                notifyItemChanged(latsSelectedItem)
            }

            latsSelectedItem = position

            // The item is passed after toggling, so its flag already holds the new state.
            itemClickListener?.onItemClick(view, position, getItem(position))
        }
    }

    class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textV = itemView.findViewById(R.id.reqListsalaryBankFilterDialogItemText) as BaseTextView
    }
}
