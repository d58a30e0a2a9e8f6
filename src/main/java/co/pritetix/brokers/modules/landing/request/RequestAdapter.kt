/*
 * Shows a paged list of Beneficiary requests, each in a swipe-reveal row with assign, accept and
 * reject actions, plus a loading footer. Binding fills each row's text and status colours and
 * sends taps on the row and on each action button to the base adapter's item click listener,
 * passing the tapped view. A long press toggles the list-wide showMultiSelect flag and reports to
 * the long-click listener. The flag only changes how rows look when they are bound again. The
 * halfOpen flag, written by any row's swipe listener, blocks that long press while a row is partly
 * dragged.
 */
package co.pritetix.brokers.modules.landing.request

import android.base.adapter.BaseFooterRecyclerViewAdapter
import android.base.ui.widget.BaseCheckBox
import android.base.ui.widget.BaseProgressBar
import android.base.ui.widget.BaseTextView
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import co.pritetix.brokers.model.Beneficiary
import co.pritetix.redffinancier.R
import co.pritetix.redffinanciers.utils.AppUtils
import co.pritetix.redffinanciers.utils.WebEndPoint

import com.chauthai.swipereveallayout.SwipeRevealLayout
import com.chauthai.swipereveallayout.ViewBinderHelper
import com.util.categories.LogUtil
import com.util.categories.ValidatorUtil

class RequestAdapter(context: Context) : BaseFooterRecyclerViewAdapter<RequestAdapter.VH, RequestAdapter.FVH, Beneficiary>(context) {
    /**
     * Keeps each row's open or closed swipe state keyed by item id, so a recycled holder shows the
     * state of the item it now displays.
     */
    val viewBinderHelper = ViewBinderHelper()
    /**
     * Read once when the adapter is built, so a later role change does not affect the assign
     * button of this adapter.
     */
    val role: Int = AppUtils.getRole(context)

    /* Set while a row is partly swiped, so a long press is ignored then. */
    var halfOpen: Boolean = false

    /**
     * True while rows are drawn with checkboxes and locked swiping; toggled by a long press on any
     * row and read on every bind.
     */
    @Volatile
    var showMultiSelect = false

    @Volatile
    var onRefreshData = false

    init {
        // Opening one row closes whichever row was open before.
        viewBinderHelper.setOpenOnlyOne(true)
    }

    override fun onCreateFooterViewHolder(parent: ViewGroup, viewType: Int): FVH {
        return FVH(LayoutInflater
                .from(context)
                .inflate(R.layout.loadmore_layout, parent, false))

    }

    /**
     * The loader is shown or hidden on each bind from isHideFooter, so one footer holder serves
     * both the loading and the finished state.
     */
    override fun onBindFooterView(holder: FVH?, position: Int) {
        holder?.loader?.setIndeterminateTint(R.color.load_more)
        holder?.loader?.progressDrawable?.setColorFilter(Color.BLUE, PorterDuff.Mode.SRC_IN)
        if (isHideFooter()) {
            holder?.loader?.visibility = View.GONE
        } else {
            holder?.loader?.visibility = View.VISIBLE
        }
    }

    override fun onCreateBasicItemViewHolder(parent: ViewGroup, viewType: Int): VH {
        return VH(LayoutInflater.from(context).inflate(R.layout.request_item, parent, false))
    }

    override fun onBindBasicItemView(holder: VH?, position: Int) {
        if (holder == null) return

        val item = getItem(position)
        // Binds by item.id, so two items with the same id would share one swipe state.
        viewBinderHelper.bind(holder.swipeLayout, item.id)

        // Reset on every bind because holders are reused across items.
        holder.accept.visibility = View.VISIBLE
        holder.reject.visibility = View.VISIBLE

        // Only the coordinator role sees the assign action; for every other role it is removed
        // from layout with GONE.
        if (role == WebEndPoint.BROKER_COORDINTOR)
            holder.assign.visibility = View.VISIBLE
        else
            holder.assign.visibility = View.GONE

        val status = item.status

        holder.title.text = item.name + " - " + item.productType?.name

        // City, neighborhood and maxAmount are passed as format arguments to the string resource;
        // a null maxAmount is passed as "0".
        holder.region.text = context.getString(R.string.broker_request_sub_description, item.cityName, item.neighborhood, (item.maxAmount
                ?: 0).toString())

        holder.status.text = item.statusLabel

        // Status is held as text, so a null or non-numeric value such as "abc" gives null here and
        // falls to the golden style; both rejected statuses share the red style.
        when (item.status?.toIntOrNull()) {
            WebEndPoint.BROKER_LEAD -> {
                holder.status.setBackgroundResource(R.drawable.shape_state_state_golden)
                holder.status.setTextColor(ContextCompat.getColor(context, R.color.state_golden))
            }
            WebEndPoint.REJECTED_BROKER_BY_BENEFICIARY -> {
                holder.status.setBackgroundResource(R.drawable.shape_rejected)
                holder.status.setTextColor(ContextCompat.getColor(context, R.color.reject))
            }
            WebEndPoint.REJECTED_BY_BROKER -> {
                holder.status.setBackgroundResource(R.drawable.shape_rejected)
                holder.status.setTextColor(ContextCompat.getColor(context, R.color.reject))
            }
            else -> {
                holder.status.setBackgroundResource(R.drawable.shape_state_state_golden)
                holder.status.setTextColor(ContextCompat.getColor(context, R.color.state_golden))
            }
        }


        // Hidden when remainingDate is null or empty, so a recycled holder does not keep an older
        // item's SLA text.
        if (!ValidatorUtil.isEmptyOrNull(item.remainingDate)) {
            holder.sla.visibility = View.VISIBLE
            holder.sla.text = item.remainingDate
        } else holder.sla.visibility = View.GONE

        // In multi-select mode only BROKER_LEAD rows get a checkbox, and swiping is locked for
        // every row. Rows with other statuses hide it, as a recycled holder may still show one.
        if (showMultiSelect) {
            // Compared case-insensitively with the code's decimal text; a null status never
            // matches and gets no checkbox.
            if (status.equals(WebEndPoint.BROKER_LEAD.toString(), true)) {
                holder.checkBox.visibility = View.VISIBLE
                holder.viewEndSpace.visibility = View.GONE
                // The checked state comes from item.isSelect on each bind, so a selection outlives
                // recycling only if it is stored on the item.
                holder.checkBox.isChecked = item.isSelect
            } else {
                holder.checkBox.visibility = View.GONE
                holder.viewEndSpace.visibility = View.VISIBLE
            }
            holder.swipeLayout.setLockDrag(true)
        } else {
            holder.checkBox.visibility = View.GONE
            holder.viewEndSpace.visibility = View.VISIBLE
            holder.swipeLayout.setLockDrag(false)
        }


        // The listener captures position as it was at bind time and reports the row through the
        // same item click listener as the action buttons.
        holder.mainLayout.setOnClickListener {

            LogUtil.d("mud", "setOnClickListener ")


            LogUtil.d("mud", "itemLongClickListener ")

            if (showMultiSelect)
                getItemClickListener()?.onItemClick(holder.mainLayout, position, getItem(position))
            else
                getItemClickListener()?.onItemClick(it, position, getItem(position))
        }

        holder.mainLayout.setOnLongClickListener {

            // While a row is partly swiped, returning false leaves the press unconsumed and the
            // mode unchanged.
            if (halfOpen) {
                return@setOnLongClickListener false
            }

            // Flips the mode for the whole list, not just this row; the long-click listener
            // receives a null view.
            showMultiSelect = !showMultiSelect
            LogUtil.d("reqAda", "showMultiSelect: $showMultiSelect")
            getItemLongClickListener()?.onItemLongClick(null, position, getItem(position))

            // Returning true consumes the press, so Android does not also deliver a click for it.
            return@setOnLongClickListener true
        }

        holder.swipeLayout.setSwipeListener(object : SwipeRevealLayout.SimpleSwipeListener() {
            override fun onSlide(view: SwipeRevealLayout, slideOffset: Float) {
                // One field shared by all rows, so the latest slide on any row sets it; for
                // example an offset of 0.05 clears it and 0.3 sets it.
                halfOpen = slideOffset >= 0.1
            }
        })

        // Each action passes its own view, so one listener can tell assign, accept and reject
        // apart by the view it receives.
        holder.assign.setOnClickListener { getItemClickListener()?.onItemClick(holder.assign, position, getItem(position)) }
        holder.accept.setOnClickListener { getItemClickListener()?.onItemClick(holder.accept, position, getItem(position)) }
        holder.reject.setOnClickListener { getItemClickListener()?.onItemClick(holder.reject, position, getItem(position)) }

    }

    /**
     * Looks up each child view once when the holder is created, so binding does no view searches.
     */
    class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val swipeLayout: SwipeRevealLayout = itemView.findViewById(co.pritetix.redffinanciers.R.id.reqItemSwipeLayout)
        val mainLayout: ConstraintLayout = itemView.findViewById(co.pritetix.redffinanciers.R.id.reqItemMainLayout)
        val checkBox: BaseCheckBox = itemView.findViewById(co.pritetix.redffinanciers.R.id.reqItemCheckBox)
        val viewEndSpace: View = itemView.findViewById(co.pritetix.redffinanciers.R.id.reqItemDateEndSpace)
        val title: BaseTextView = itemView.findViewById(co.pritetix.redffinanciers.R.id.reqItemTitle)
        val region: BaseTextView = itemView.findViewById(co.pritetix.redffinanciers.R.id.reqItemRegion)
        val date: BaseTextView = itemView.findViewById(co.pritetix.redffinanciers.R.id.reqItemDate)
        val status: BaseTextView = itemView.findViewById(co.pritetix.redffinanciers.R.id.reqItemStatus)
        val sla: BaseTextView = itemView.findViewById(co.pritetix.redffinanciers.R.id.reqItemSLA)
        val assign: View = itemView.findViewById(co.pritetix.redffinanciers.R.id.reqItemAssign)
        val accept: View = itemView.findViewById(co.pritetix.redffinanciers.R.id.reqItemAccept)
        val reject: View = itemView.findViewById(co.pritetix.redffinanciers.R.id.reqItemReject)
        val assignText: BaseTextView = itemView.findViewById(co.pritetix.redffinanciers.R.id.reqItemAssignText)
        val assignIcon: ImageView = itemView.findViewById(co.pritetix.redffinanciers.R.id.reqItemAssignIcon)
    }

    class FVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val loader: BaseProgressBar = itemView.findViewById(R.id.loadmore_footer_progressViewApplication)
    }
}
