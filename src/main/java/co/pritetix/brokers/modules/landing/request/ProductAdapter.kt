/*
 * Lists product types as filter choices where taps keep at most one ticked at a time. Selection is
 * kept in each ProductType's isSelcted flag. A tap toggles that flag, unticks the row recorded in
 * latsSelectedItem, and redraws both rows through notifyItemChanged. It then reports the tapped
 * item to itemClickListener.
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
import co.pritetix.redffinanciers.model.ProductType

class ProductAdapter(context: Context) :
    BaseRecyclerViewAdapter<ProductAdapter.VH, ProductType>(context) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        return VH(
            LayoutInflater.from(context).inflate(R.layout.request_product_filter, parent, false)
        )
    }

    /**
     * Last tapped position, or -1 before any tap; it keeps pointing at a row even after a second
     * tap unticks that row.
     */
    var latsSelectedItem = -1
    /**
     * Colour for unselected rows, resolved once when the adapter is built.
     */
    val textColor = ContextCompat.getColor(context, R.color.filterDialogUnActive)

    override fun onBindViewHolder(holder: VH, position: Int) {
        super.onBindViewHolder(holder, position)
        val item = getItem(position)

        holder.textV.text = item.name;


        // Selected rows get black text and a check icon on the end side. The start icon is the
        // same in both states, so only the end slot changes.
        if (item.isSelcted) {
            holder.textV.setTextColor(Color.BLACK)
            holder.textV.setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.drawable.product_type_icon_shape,
                0,
                R.drawable.ic_check_small_green,
                0
            )
        } else {
            holder.textV.setTextColor(textColor)
            holder.textV.setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.drawable.product_type_icon_shape,
                0, 0, 0

            )
        }

        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                getItem(position).isSelcted = !getItem(position).isSelcted
                notifyItemChanged(position)

                // single selection: clear the previously selected product
                if (latsSelectedItem != -1 && latsSelectedItem != position) {
                    getItem(latsSelectedItem).isSelcted = false
                    notifyItemChanged(latsSelectedItem)
                }
                latsSelectedItem = position
                itemClickListener?.onItemClick(view, position, getItem(position))
            }
        })

    }

    class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textV: BaseTextView = itemView.findViewById(co.pritetix.redffinanciers.R.id.reqListRegionFilterDialogItemText)
    }
}
