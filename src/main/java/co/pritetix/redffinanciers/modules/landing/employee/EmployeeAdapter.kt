/*
 * Binds a paged employee list to a RecyclerView, with a footer row that holds a load-more spinner.
 * The base adapter supplies the items through getItem, along with the isHideFooter flag and
 * itemClickListener. This class only inflates and fills the employee rows and the footer row. Each
 * employee row is a swipe layout whose open or closed state viewBinderHelper keeps under the
 * employee id. Edit and remove taps both go to the same listener, which tells them apart by the
 * view passed in.
 */
package co.pritetix.redffinanciers.modules.landing.employee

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
import co.pritetix.redffinanciers.model.Employee
import co.pritetix.redffinanciers.utils.WebEndPoint

import com.chauthai.swipereveallayout.SwipeRevealLayout
import com.chauthai.swipereveallayout.ViewBinderHelper

class EmployeeAdapter(context: Context) :
        BaseFooterRecyclerViewAdapter<EmployeeAdapter.VH, EmployeeAdapter.FVH, Employee>(context) {

    /**
     * One helper is shared across all rows, so swipe state outlives view recycling.
     */
    val viewBinderHelper = ViewBinderHelper()

    init {
        // Opening one row's swipe menu closes any other row that is open.
        viewBinderHelper.setOpenOnlyOne(true)
    }

    override fun onCreateFooterViewHolder(parent: ViewGroup?, viewType: Int): FVH {
        val view: View = LayoutInflater.from(context).inflate(R.layout.loadmore_layout, parent, false)
        return FVH(view)
    }

    override fun onBindFooterView(holder: FVH?, position: Int) {
        holder?.loader?.setIndeterminateTint(R.color.load_more)
        holder?.loader?.progressDrawable?.setColorFilter(Color.BLUE, PorterDuff.Mode.SRC_IN)

        // The footer row is still bound either way; only its spinner is hidden or shown.
        if (isHideFooter) holder?.loader?.visibility = View.GONE
        else holder?.loader?.visibility = View.VISIBLE
    }

    override fun onCreateBasicItemViewHolder(parent: ViewGroup?, viewType: Int): VH {
        val view: View = LayoutInflater.from(context).inflate(R.layout.employee_item, parent, false)
        return VH(view)
    }

    override fun onBindBasicItemView(holder: VH?, position: Int) {
        holder ?: return
        val item = getItem(position)

        // The state is keyed by item.id, so a recycled view opens or closes to match the employee
        // it now shows, not the one it showed before.
        viewBinderHelper.bind(holder.swipe, item.id)

        holder.name.text = item.name
        // Without a branch Arabic name only the role is shown. Otherwise it reads branch • city •
        // role, and a null city is left blank.
        holder.region.text = if (item.branch?.nameAr == null) item.roleLabel else {
            "${item.branch?.nameAr} • ${item.city?.name ?: ""} • ${item.roleLabel}"
        }
        holder.email.text = item.email
        holder.status.text = item.statusLabel
        // status is compared as a String with the constant's toString, so any other value,
        // including null, gets the inactive colours.
        if (item.status == WebEndPoint.EMPLOYEE_STATUS_ACTIVE.toString()) {
            holder.status.setTextColor(ContextCompat.getColor(context, R.color.active))
            holder.status.setBackgroundResource(R.drawable.shape_active)
        } else {
            holder.status.setTextColor(ContextCompat.getColor(context, R.color.unActive))
            holder.status.setBackgroundResource(R.drawable.shape_inactive)
        }

        holder.edit.setOnClickListener {
            // position is the one captured at bind time, and the item is fetched again when the
            // tap happens.
            itemClickListener?.onItemClick(holder.edit, position, getItem(position))
        }

        holder.remove.setOnClickListener{
            itemClickListener?.onItemClick(holder.remove, position, getItem(position))
        }
    }

    class FVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val loader: BaseProgressBar = itemView.findViewById(R.id.loadmore_footer_progressViewApplication)
    }

    /**
     * Each view is looked up once, when the holder is made, from the employee_item layout inflated
     * in onCreateBasicItemViewHolder.
     */
    open class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        //name, region, email, status, edit, remove, swipeView

        val name: BaseTextView = itemView.findViewById(R.id.empItemName)
        val region: BaseTextView = itemView.findViewById(R.id.empItemRegion)
        val email: BaseTextView = itemView.findViewById(R.id.empItemEmail)
        val status: BaseTextView = itemView.findViewById(R.id.empItemStatus)
        val edit: View = itemView.findViewById(R.id.empItemEdit)
        val remove: View = itemView.findViewById(R.id.empItemRemove)
        val swipe: SwipeRevealLayout = itemView.findViewById(R.id.empItemSwipeLay)
    }
}
