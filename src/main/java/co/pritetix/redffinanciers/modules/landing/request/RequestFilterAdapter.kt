/*
 * Shows RequestFilterModel items in a RecyclerView, one text view each, with the item's text,
 * background, text color and an optional start icon. If itemWidth is set before view holders are
 * created, each new holder's text view gets a fixed width from it. Styling is deferred with post,
 * and the text color is applied again once after the next layout pass. Clicks go to the base
 * adapter's itemClickListener with the bound position and item.
 */
package co.pritetix.redffinanciers.modules.landing.request

import android.base.adapter.BaseRecyclerViewAdapter
import android.base.ui.widget.BaseTextView
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import co.pritetix.redffinanciers.R
import co.pritetix.redffinanciers.modules.landing.request.model.RequestFilterModel
import co.pritetix.redffinanciers.utils.AppUtils

import com.util.categories.LogUtil

class RequestFilterAdapter(context: Context) :
    BaseRecyclerViewAdapter<RequestFilterAdapter.VH, RequestFilterModel>(context) {

    /**
     * Read only in onCreateViewHolder, so holders that already exist keep their old width if this
     * changes later; null leaves the layout's own width.
     */
    var itemWidth: Int? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val view = LayoutInflater.from(context).inflate(R.layout.request_filter_item, parent, false)
        return VH(view).apply {
            itemWidth?.let {
                // Example: itemWidth 100 gives dpToPx(context, 88f), used as both min and max
                // width, so the text view width is fixed.
                val widthPx = AppUtils.dpToPx(context, (it - 12).toFloat()).toInt()

                textV.minWidth = widthPx
                textV.maxWidth = widthPx
            }
        }
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val item = getItem(position)

        holder.textV.text = item.text

        // The text is set right away, but background, color and icon wait until the view's queued
        // work has run.
        holder.textV.post {
            holder.textV.setBackgroundResource(item.customShapeBg)
            holder.textV.setTextColor(ContextCompat.getColor(context, item.customTextColor))
            if (item.showIcon) {
                holder.textV.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    item.customShapeDrawableStart, 0, 0, 0
                )
            } else {
                // Clearing is needed because views are recycled; without it an icon from an
                // earlier item could stay visible.
                holder.textV.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    0, 0, 0, 0
                )
            }

            // A new listener is added on every bind; it removes itself after the first global
            // layout, so listeners do not build up.
            holder.textV.viewTreeObserver.addOnGlobalLayoutListener(object :
                ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // re-apply the text color once after layout, then stop listening
                    holder.textV.setTextColor(
                        ContextCompat.getColor(
                            context,
                            item.customTextColor
                        )
                    )
                    holder.textV.viewTreeObserver.removeOnGlobalLayoutListener(this)

                    LogUtil.d("mud", "OnGlobalLayoutListener:removed ")
                }

            })
        }

        // The lambda keeps the position from bind time and looks up the item only when clicked.
        holder.itemView.setOnClickListener { view ->
            itemClickListener?.onItemClick(view, position, getItem(position))
        }
    }

    class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textV: BaseTextView = itemView.findViewById(R.id.reqFilterText)
    }

}
