/*
 * Lists branches as filter choices with a configurable start icon, in single- or multi-selection
 * mode. Each Branch carries its own isSelcted flag, and a tap toggles it and redraws the row. In
 * single mode the tap also unticks the row held in latsSelectedItem. The tapped item is then
 * passed to itemClickListener when one is set, and clearLastSelectedItem lets a caller drop the
 * single-mode selection.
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
import co.pritetix.redffinanciers.model.Branch

class RegionAdapter(context: Context) :
    BaseRecyclerViewAdapter<RegionAdapter.VH, Branch>(context) {

    /**
     * When true, taps toggle rows independently and latsSelectedItem is left untouched.
     */
    var mMultiSelection = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        return VH(
            LayoutInflater.from(context).inflate(R.layout.request_city_filter, parent, false)
        )
    }

    var latsSelectedItem = -1
    val textColor = ContextCompat.getColor(context, R.color.filterDialogUnActive)
    /**
     * Start-side icon for every row; it must be set before rows are bound to apply to them.
     */
    var itemIcon = R.drawable.ic_map_pin
    override fun onBindViewHolder(holder: VH, position: Int) {
        super.onBindViewHolder(holder, position)
        val item = getItem(position)

        holder.textV.text = item.name

        if (item.isSelcted) {
            holder.textV.setTextColor(Color.BLACK)
            holder.textV.setCompoundDrawablesRelativeWithIntrinsicBounds(
                itemIcon,
                0,
                R.drawable.ic_check_small_green,
                0
            )
        } else {
            holder.textV.setTextColor(textColor)
            holder.textV.setCompoundDrawablesRelativeWithIntrinsicBounds(itemIcon, 0, 0, 0)
        }

        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                getItem(position).isSelcted = !getItem(position).isSelcted
                notifyItemChanged(position)
                // in single selection mode, clear the previously selected region
                if (!mMultiSelection) {
                    // The size check skips an index left over from a longer list.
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
     * Unticks only the row tracked by latsSelectedItem and resets it to -1. In multi mode taps
     * never update that index, so other ticked rows stay ticked.
     */
    fun clearLastSelectedItem() {
        if (latsSelectedItem != -1 && latsSelectedItem < list.size) {
            getItem(latsSelectedItem).isSelcted = false
            notifyItemChanged(latsSelectedItem)

            latsSelectedItem = -1
        }

    }

    class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textV: BaseTextView = itemView.findViewById(co.pritetix.redffinanciers.R.id.reqListRegionFilterDialogItemText)
    }
}
