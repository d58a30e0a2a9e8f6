/*
 * Binds BrokerEmployee rows into a list with a load-more footer, on top of a base adapter that
 * supplies getItem, isHideFooter and itemClickListener; the overrides here create and bind the
 * footer and basic item holders. Each row sits in a swipe layout, and the shared ViewBinderHelper
 * tracks its open state by employee id. Taps on edit and on remove both go to the same
 * itemClickListener, which tells them apart by the view it receives.
 */
package co.pritetix.brokers.modules.landing.employee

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

import co.pritetix.brokers.model.BrokerEmployee
import co.pritetix.redffinancier.R
import co.pritetix.redffinanciers.model.Branch
import co.pritetix.redffinanciers.utils.WebEndPoint

import com.chauthai.swipereveallayout.SwipeRevealLayout
import com.chauthai.swipereveallayout.ViewBinderHelper

class EmployeeAdapter(context: Context) :
    BaseFooterRecyclerViewAdapter<EmployeeAdapter.VH, EmployeeAdapter.FVH, BrokerEmployee>(context) {

    /**
     * With setOpenOnlyOne(true), opening one row's swipe layout closes any other open row.
     */
    val viewBinderHelper : ViewBinderHelper = ViewBinderHelper().apply {
      setOpenOnlyOne(true)
    }
    class FVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val loader: BaseProgressBar = itemView.findViewById(R.id.loadmore_footer_progressViewApplication)
    }

    open class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name: BaseTextView = itemView.findViewById(R.id.brokerEmpItemName)
        val region: BaseTextView = itemView.findViewById(R.id.brokerEmpItemRegion)
        val email: BaseTextView = itemView.findViewById(R.id.brokerEmpItemEmail)
        val status: BaseTextView = itemView.findViewById(R.id.brokerEmpItemStatus)
        val edit: View = itemView.findViewById(R.id.brokerEmpItemEdit)
        val remove: View = itemView.findViewById(R.id.brokerEmpItemRemove)
        val swipe: SwipeRevealLayout = itemView.findViewById(R.id.brokerEmpItemSwipeLay)
    }

    override fun onCreateFooterViewHolder(parent: ViewGroup?, viewType: Int): FVH {
        return FVH(LayoutInflater.from(context).inflate(R.layout.loadmore_layout, parent, false))
    }

    override fun onBindFooterView(holder: FVH?, position: Int) {
        holder?.loader?.setIndeterminateTint(R.color.load_more)
        holder?.loader?.progressDrawable?.setColorFilter(Color.BLUE, PorterDuff.Mode.SRC_IN)
        // Visibility is set on every bind, both ways, because footer holders are reused and would
        // otherwise keep a stale state.
        if (isHideFooter) {
            holder?.loader?.visibility = View.GONE
        } else {
            holder?.loader?.visibility = View.VISIBLE
        }
    }

    override fun onCreateBasicItemViewHolder(parent: ViewGroup?, viewType: Int): VH {
        return VH(LayoutInflater.from(context)
            .inflate(R.layout.broker_employee_item, parent, false))
    }

    override fun onBindBasicItemView(holder: VH?, position: Int) {
        if (holder == null) return

        val item = getItem(position)

        // Keying the swipe state by item id lets a recycled view show the open or closed state of
        // the employee it now holds, not of the one it held before.
        viewBinderHelper.bind(holder.swipe, item.id)

        holder.name.text = item.name
        holder.email.text = item.email
        // A missing city name is left blank, so the line could read " • Manager".
        holder.region.text = StringBuilder().append(item.broker?.city?.name ?: "").append(" • ").append(item.roleLabel).toString()
        holder.status.text = item.statusLabel

        // The status string is compared with the constant's string form, and any other status,
        // including null, gets the inactive colors. Both branches set text color and background,
        // so a recycled holder drops the previous row's style.
        if(item.status == WebEndPoint.EMPLOYEE_STATUS_ACTIVE.toString()){
            holder.status.setTextColor(ContextCompat.getColor(context, R.color.active))
            holder.status.setBackgroundResource(R.drawable.shape_active)
        }else{
            holder.status.setTextColor(ContextCompat.getColor(context, R.color.unActive))
            holder.status.setBackgroundResource(R.drawable.shape_inactive)
        }

        // Listeners are set on every bind, so a recycled holder reports the position bound last,
        // and the item is fetched again at click time.
        holder.edit.setOnClickListener {
            itemClickListener?.onItemClick(holder.edit, position, getItem(position))
        }

        holder.remove.setOnClickListener {
            itemClickListener?.onItemClick(holder.remove, position, getItem(position))
        }
    }

}
