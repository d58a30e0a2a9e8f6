/*
 * Shows product types as a single-choice list: selected rows are black with a check icon, others
 * use the inactive color. Selection lives in each ProductType's isSelcted flag. A click toggles
 * its row, clears the previously tracked row, and then reports the item to itemClickListener.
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
import co.pritetix.redffinanciers.model.ProductType

class ProductAdapter constructor(context: Context) : BaseRecyclerViewAdapter<ProductAdapter.VH, ProductType>(context) {

    /**
     * Resolved once, when the adapter is built.
     */
    val textColor = ContextCompat.getColor(context, R.color.filterDialogUnActive)
    /**
     * Index of the last clicked row, -1 when none. It keeps that index even when the click
     * deselected the row.
     */
    var latsSelectedItem = -1

    class VH constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textV: BaseTextView = itemView.findViewById<BaseTextView>(R.id.reqListRegionFilterDialogItemText)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val v = LayoutInflater.from(context).inflate(R.layout.request_product_filter, parent, false)
        return VH(v)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        super.onBindViewHolder(holder, position)
        val item = getItem(position)
        holder.textV.text = item.name

        if (item.isSelcted) {
            holder.textV.setTextColor(Color.BLACK)
            holder.textV.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.product_type_icon_shape, 0, R.drawable.ic_check_small_green, 0)
        } else {
            holder.textV.setTextColor(textColor)
            holder.textV.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.product_type_icon_shape, 0, 0, 0)
        }

        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Toggling means a second click on the selected row deselects it, leaving nothing
                // selected.
                getItem(position).isSelcted = !getItem(position).isSelcted
                notifyItemChanged(position)

                // Example: row 1 is selected and row 3 is clicked, so row 3 becomes true, row 1 is
                // cleared and redrawn, and latsSelectedItem becomes 3. The size check skips an
                // index that no longer exists after the list shrank.
                if (latsSelectedItem != -1 && latsSelectedItem != position && latsSelectedItem < list.size) {
                    getItem(latsSelectedItem).isSelcted = false
                    notifyItemChanged(latsSelectedItem)
                }

                latsSelectedItem = position

                // The listener receives the item with its flag already toggled.
                itemClickListener?.onItemClick(view, position, getItem(position))
            }
        })

    }

}
