/*
 * Renders notifications as list rows plus a load-more footer row, using the base adapter's footer
 * callbacks for the footer. Item rows are styled by status: pending notifications get black text
 * and a visible status marker, and all others get a muted colour with the marker hidden. The
 * footer spinner is shown or hidden from the adapter's isHideFooter flag each time it binds. Item
 * taps are forwarded to the adapter's click listener with the bound item.
 */
package co.pritetix.redffinanciers.modules.landing.notification

import android.base.adapter.BaseFooterRecyclerViewAdapter
import android.base.ui.widget.BaseProgressBar
import android.base.ui.widget.BaseTextView
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import co.pritetix.redffinanciers.R
import co.pritetix.redffinanciers.model.Notification
import co.pritetix.redffinanciers.utils.AppConstants
import co.pritetix.redffinanciers.utils.AppUtils
import co.pritetix.redffinanciers.utils.WebEndPoint

class NotificationAdapter(context: Context) : BaseFooterRecyclerViewAdapter<NotificationAdapter.VH, NotificationAdapter.FVH, Notification>(context) {

    override fun onCreateFooterViewHolder(parent: ViewGroup?, viewType: Int): FVH {
        val view = LayoutInflater.from(context).inflate(R.layout.loadmore_layout, parent, false)
        return FVH(view)
    }

    override fun onBindFooterView(holder: FVH?, position: Int) {

        holder?.loader?.setIndeterminateTint(R.color.load_more)
        holder?.loader?.progressDrawable?.setColorFilter(Color.BLUE, PorterDuff.Mode.SRC_IN)

        // Visibility is set on every bind because holders are reused, so a bind after
        // setHideFooter hides the spinner and any other bind shows it.
        if (isHideFooter) {
            holder?.loader?.visibility = View.GONE
        } else {
            holder?.loader?.visibility = View.VISIBLE
        }

    }

    override fun onCreateBasicItemViewHolder(parent: ViewGroup?, viewType: Int): VH {
        val view = LayoutInflater.from(context).inflate(R.layout.notification_item, parent, false)
        return VH(view)
    }

    override fun onBindBasicItemView(holder: VH?, position: Int) {
        if (holder == null) return

        val item = getItem(position)

        holder.message.text = item.message
        holder.date.text = AppUtils.convertDateFormat(item.date, AppConstants.FORMAT)

        // Only the exact pending status counts as unseen, and any other or null status gets the
        // seen styling. Both branches set every styled property so a reused row never keeps the
        // previous item's look.
        if (item.status == WebEndPoint.NOTIFICATION_PENDING) {
            holder.message.setTextColor(Color.BLACK)
            holder.date.setTextColor(Color.BLACK)
            holder.status.visibility = View.VISIBLE

        } else {
            holder.message.setTextColor(ContextCompat.getColor(context, R.color.notificationSeenTextColor))
            holder.date.setTextColor(ContextCompat.getColor(context, R.color.notificationSeenTextColor))
            // INVISIBLE rather than GONE keeps the marker's space, so the text does not shift
            // between the two states.
            holder.status.visibility = View.INVISIBLE
        }


        holder.itemView.setOnClickListener {
            // The position is the one captured at bind time, and the item is looked up again at
            // the moment of the tap.
            itemClickListener?.onItemClick(holder.itemView, position, getItem(position))
        }

    }


    class FVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val loader = itemView.findViewById<BaseProgressBar>(R.id.loadmore_footer_progressViewApplication)
    }

    /**
     * Finds the row's views once, when the holder is created, so binding does not search the view
     * tree each time.
     */
    class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val message = itemView.findViewById<BaseTextView>(R.id.notItemMessage)
        val date = itemView.findViewById<BaseTextView>(R.id.notItemDate)
        val status = itemView.findViewById<View>(R.id.notItemStatus)
    }
}
