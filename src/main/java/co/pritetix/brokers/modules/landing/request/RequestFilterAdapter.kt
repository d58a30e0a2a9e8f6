/*
 * Shows filter chips in a RecyclerView. Each chip's text is bound at once, and its background,
 * text colour and optional start icon are applied in a posted runnable. Row taps are forwarded to
 * the adapter's item click listener. When itemWidth is set, every chip created afterwards gets a
 * fixed width.
 */
package co.pritetix.brokers.modules.landing.request

import android.base.adapter.BaseRecyclerViewAdapter
import android.base.ui.widget.BaseTextView
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import co.pritetix.brokers.modules.landing.request.model.RequestFilterModel
import co.pritetix.redffinancier.R
import co.pritetix.redffinanciers.utils.AppUtils

import com.util.categories.LogUtil

class RequestFilterAdapter(context: Context) : BaseRecyclerViewAdapter<RequestFilterAdapter.VH, RequestFilterModel>(context){

    /**
     * Chip width in dp, read only in onCreateViewHolder, so it must be set before holders are
     * created to affect them.
     */
    var itemWidth : Int? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val viewV = LayoutInflater.from(context).inflate(R.layout.request_filter_item, parent, false)
        val vh = VH(viewV)

        if(itemWidth != null) {
            // 12dp is taken off and the result is used as both the minimum and maximum width; for
            // example, an itemWidth of 100 fixes the text at 88dp converted to pixels.
            val maxWidthDp = itemWidth!! - 12
            val maxWidthPx = AppUtils.dpToPx(context, maxWidthDp.toFloat()).toInt()
            vh.textV.minWidth = maxWidthPx
            vh.textV.maxWidth = maxWidthPx
        }

        return vh
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val item = getItem(position)
        holder.textV.text = item.text


        holder.textV.post(object : Runnable{
            override fun run() {
                holder.textV.setBackgroundResource(item.customShapeBg)
                holder.textV.setTextColor(ContextCompat.getColor(context, item.customTextColor))
                if(item.showIcon) {
                    holder.textV.setCompoundDrawablesRelativeWithIntrinsicBounds(item.customShapeDrawableStart, 0, 0, 0)
                } else {
                    holder.textV.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
                }

                // Re-applies the text colour once after the next layout pass
                val listener = object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        holder.textV.setTextColor(ContextCompat.getColor(context, item.customTextColor))
                        // The listener removes itself after its first call, so each bind
                        // re-applies the colour once rather than on every later layout.
                        holder.textV.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        LogUtil.d("mud", "OnGlobalLayoutListener:removed ")
                    }

                }

                holder.textV.viewTreeObserver.addOnGlobalLayoutListener(listener)

            }
        })


        // position is fixed when the row is bound, and the item is looked up again at click time.
        holder.itemView.setOnClickListener { itemClickListener?.onItemClick(it, position, getItem(position)) }
    }

    class VH(itemV: View) : RecyclerView.ViewHolder(itemV){
        val textV = itemV.findViewById<BaseTextView>(co.pritetix.redffinanciers.R.id.reqFilterText)
    }

}
