/*
 * Lists branches with a check mark on selected rows, like ProductAdapter, but with a configurable
 * leading icon and an optional multi-selection mode. A click toggles the row's isSelcted flag. In
 * single mode it also clears the row tracked by latsSelectedItem. clearLastSelectedItem lets
 * callers drop the tracked selection from outside.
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
import co.pritetix.redffinanciers.model.Branch

class RegionAdapter constructor(context: Context) : BaseRecyclerViewAdapter<RegionAdapter.VH, Branch>(context) {

    val textColor = ContextCompat.getColor(context, R.color.filterDialogUnActive)
    var latsSelectedItem = -1
    /**
     * Leading icon for every row, read at bind time, so a change only shows on rows bound
     * afterwards.
     */
    var itemIcon = R.drawable.ic_map_pin
    /**
     * When true, each row toggles on its own and latsSelectedItem is left untouched.
     */
    var mMultiSelection = false

    class VH constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textV: BaseTextView = itemView.findViewById<BaseTextView>(R.id.reqListRegionFilterDialogItemText)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val v = LayoutInflater.from(context).inflate(R.layout.request_city_filter, parent, false)
        return VH(v)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        super.onBindViewHolder(holder, position)

        val item = getItem(position)
        holder.textV.text = item.name

        if (item.isSelcted) {
            holder.textV.setTextColor(Color.BLACK)
            holder.textV.setCompoundDrawablesRelativeWithIntrinsicBounds(itemIcon, 0, R.drawable.ic_check_small_green, 0)
        } else {
            holder.textV.setTextColor(textColor)
            holder.textV.setCompoundDrawablesRelativeWithIntrinsicBounds(itemIcon, 0, 0, 0)
        }

        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {

                getItem(position).isSelcted = !getItem(position).isSelcted
                notifyItemChanged(position)

                // make selection one item if [mMultiSelection] = false
                if (!mMultiSelection) {
                    // Example: row 0 is selected and row 2 is clicked, so row 0 is cleared and
                    // latsSelectedItem becomes 2.
                    if (latsSelectedItem != -1 && latsSelectedItem != position && latsSelectedItem < list.size) {
                        getItem(latsSelectedItem).isSelcted = false
                        notifyItemChanged(latsSelectedItem)
                    }

                    latsSelectedItem = position
                }

                itemClickListener?.onItemClick(view, position, getItem(position))
            }
        })

    }

    /**
     * Deselects only the tracked row, so rows chosen while mMultiSelection was true stay selected.
     * When nothing is tracked, or the index is past the list end, nothing changes and
     * latsSelectedItem keeps its value.
     */
    fun clearLastSelectedItem() {
        if (latsSelectedItem != -1 && latsSelectedItem < list.size) {
            getItem(latsSelectedItem).isSelcted = false
            notifyItemChanged(latsSelectedItem)
            latsSelectedItem = -1
        }
    }


}
