/*
 * Fills a RecyclerView with branch rows followed by a load-more footer. The base adapter calls the
 * footer pair of create and bind methods for the footer and the basic-item pair for each branch;
 * isHideFooter decides whether the footer spinner is visible. Each row is a swipeable layout whose
 * open state is tracked by one shared ViewBinderHelper keyed by branch id. Taps on a row's edit or
 * remove view go to the base class's itemClickListener with that view, so the receiver tells the
 * two actions apart by the view passed.
 */
package co.pritetix.redffinanciers.modules.landing.branch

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
import co.pritetix.redffinanciers.model.Branch
import co.pritetix.redffinanciers.utils.WebEndPoint
import com.chauthai.swipereveallayout.SwipeRevealLayout
import com.chauthai.swipereveallayout.ViewBinderHelper

class BranchAdapter(context: Context) : BaseFooterRecyclerViewAdapter<BranchAdapter.VH, BranchAdapter.FVH, Branch>(context) {
    /**
     * Shared across all rows so swipe state follows the item id rather than the recycled view;
     * setOpenOnlyOne closes any other open row when one opens.
     */
    val viewBinderHelper = ViewBinderHelper()
    /**
     * Labels and colours are resolved once here instead of on every bind.
     */
    val publicText: String = context.getString(R.string.public_branch)
    val privateText: String = context.getString(R.string.private_branch)
    val publicColor = ContextCompat.getColor(context, R.color.public_branch)
    val privateColor = ContextCompat.getColor(context, R.color.private_branch)

    init {
        viewBinderHelper.setOpenOnlyOne(true)
    }

    override fun onCreateFooterViewHolder(parent: ViewGroup, viewType: Int): FVH {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.loadmore_layout, parent, false)
        return FVH(view)
    }

    override fun onBindFooterView(holder: FVH?, position: Int) {
        // The tint is set first, then a blue SRC_IN filter is applied to the progress drawable.
        holder?.loader?.setIndeterminateTint(R.color.load_more)
        holder?.loader?.progressDrawable?.setColorFilter(Color.BLUE, PorterDuff.Mode.SRC_IN)

        // The footer row still exists when hidden; only its spinner becomes GONE.
        if (isHideFooter) {
            holder?.loader?.visibility = View.GONE
        } else {
            holder?.loader?.visibility = View.VISIBLE
        }
    }

    override fun onCreateBasicItemViewHolder(parent: ViewGroup, viewType: Int): VH {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.branch_item, parent, false)
        return VH(view)
    }

    override fun onBindBasicItemView(holder: VH?, position: Int) {
        // A null holder is skipped so the rest can use it without null checks.
        if (holder == null) return
        val item: Branch = getItem(position)

        //Swipe
        viewBinderHelper.bind(holder.swipe, item.id)

        //name
        holder.name.text = item.name

        //region
        val region = "${item.city?.name} \u2022 ${item.address}"
        // Joins city name and address with a bullet, for example city "Lyon" and address "1 Rue
        // Neuve" give "Lyon • 1 Rue Neuve".
        holder.region.text = region

        //status
        holder.status.text = item.statusLabel
        // Only BRANCH_STATUS_ACTIVE gets the active colour and shape; every other status gets the
        // inactive style.
        if(item.status == WebEndPoint.BRANCH_STATUS_ACTIVE) {
            holder.status.setTextColor(ContextCompat.getColor(context,R.color.active))
            holder.status.setBackgroundResource(R.drawable.shape_active)
        } else {
            holder.status.setTextColor(ContextCompat.getColor(context,R.color.unActive))
            holder.status.setBackgroundResource(R.drawable.shape_inactive)
        }

        //public or private
        if(item.branchType == WebEndPoint.PUBLIC_BRANCH.toString()){
            // branchType is a string, so it is compared with PUBLIC_BRANCH.toString(); any other
            // value shows the private label and colour.
            holder.type.text = publicText
            holder.type.setTextColor(publicColor)
        } else {
            holder.type.text = privateText
            holder.type.setTextColor(privateColor)
        }

        //Click Listener
        holder.edit.setOnClickListener {
            // Both listeners pass the position captured at bind time and the item fetched at click
            // time.
            itemClickListener?.onItemClick(holder.edit,position, getItem(position))
        }

        holder.remove.setOnClickListener {
            itemClickListener?.onItemClick(holder.remove, position, getItem(position))
        }

    }

    class FVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The footer holder only keeps the load-more progress bar.
         */
        val loader: BaseProgressBar = itemView.findViewById(R.id.loadmore_footer_progressViewApplication)

    }

    class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Row views are looked up once per holder and reused on every rebind.
         */
        val name: BaseTextView = itemView.findViewById(R.id.branchItemName)
        val region: BaseTextView = itemView.findViewById(R.id.branchItemRegion)
        val status: BaseTextView = itemView.findViewById(R.id.branchItemStatus)
        val type: BaseTextView = itemView.findViewById(R.id.branchItemPublic)
        val edit: View = itemView.findViewById(R.id.branchItemEdit)
        val remove: View = itemView.findViewById(R.id.branchItemRemove)
        val swipe: SwipeRevealLayout = itemView.findViewById(R.id.branchItemSwipeLay)
    }

}
