/*
 * Binds request rows and a load-more footer into a list. Each row's action buttons depend on the
 * user's role and on the request's status. The status also picks the badge colours, and either a
 * timer or a remaining-date label fills the SLA view. Two flags are shared by every row:
 * showMultiSelect, which a long press flips, and halfOpen, which the swipe listener sets. Bind
 * reads both flags, so rows pick up a change only when they are bound again. Clicks go to
 * itemClickListener along with the view that was tapped, so the receiver can tell the main row and
 * the three buttons apart.
 */
package co.pritetix.redffinanciers.modules.landing.request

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
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView

import co.pritetix.redffinanciers.R
import co.pritetix.redffinanciers.model.Request
import co.pritetix.redffinanciers.utils.AppConstants
import co.pritetix.redffinanciers.utils.AppUtils
import co.pritetix.redffinanciers.utils.WebEndPoint

import com.chauthai.swipereveallayout.SwipeRevealLayout
import com.chauthai.swipereveallayout.ViewBinderHelper
import com.util.categories.LogUtil
import com.util.categories.ValidatorUtil

class RequestAdapter(context:Context): BaseFooterRecyclerViewAdapter<RequestAdapter.VH,RequestAdapter.FVH,Request>(context){

    /**
     * Restores each row's swipe open or closed state by item id when views are recycled; the init
     * block limits it to one open row at a time.
     */
    val viewBinderHelper = ViewBinderHelper()
    /**
     * Flipped by the long-press listener and read in every bind and click, so a toggle shows on a
     * row only after that row is bound again.
     */
    @Volatile
    var showMultiSelect = false
    /**
     * Read once at construction, but the title and subtitle block below calls AppUtils.getRole
     * again on each bind instead of using this field.
     */
    val role: Int
    /**
     * One flag shared by all rows, written by whichever row is being swiped: an offset of 0.05
     * gives false and 0.1 gives true. While it is true, a long press is ignored.
     */
    var halfOpen = false
    @Volatile
    var onRefreshData: Boolean = false //used multi threads

    /**
     * Property initialisers run before this block, so viewBinderHelper already exists when it is
     * configured here.
     */
    init {
        viewBinderHelper.setOpenOnlyOne(true)
        role = AppUtils.getRole(context)
    }

    /**
     * Inflated against the parent for layout params but not attached, because RecyclerView
     * attaches the view itself.
     */
    override fun onCreateFooterViewHolder(parent: ViewGroup?, viewType: Int): FVH {
        val view = LayoutInflater.from(context).inflate(R.layout.loadmore_layout,parent,false)
        return FVH(view)
    }

    /**
     * Both branches set visibility, so a recycled footer never keeps the state from an earlier
     * isHideFooter value.
     */
    override fun onBindFooterView(holder: FVH?, position: Int) {
        holder?.loader?.setIndeterminateTint(R.color.load_more)
        // SRC_IN keeps the drawable's alpha but replaces its colour with blue.
        holder?.loader?.progressDrawable?.setColorFilter(Color.BLUE,
            PorterDuff.Mode.SRC_IN)
        if(isHideFooter){
            holder?.loader?.visibility = View.GONE
        }else{
            holder?.loader?.visibility = View.VISIBLE
        }
    }

    override fun onCreateBasicItemViewHolder(parent: ViewGroup?, viewType: Int): VH {
        val v = LayoutInflater.from(context).inflate(R.layout.request_item,parent,false)
        return VH(v)
    }

    override fun onBindBasicItemView(holder: VH?, position: Int) {
        if(holder == null){
            return
        }
        val data = getItem(position)
        // Bound before anything else so that a recycled swipe layout shows this item's open or
        // closed state, not the previous item's.
        viewBinderHelper.bind(holder.swipeLayout, data.id)

        // The status is text holding a numeric code. It is matched ignoring case against each
        // constant's decimal string here, and parsed with toInt for the badge colours further
        // down.
        val status = data.status
        // There are three role branches: sales person; every role other than sub admin and region
        // manager; and those two. Each case sets all three buttons, because a recycled row would
        // otherwise keep the visibility it had before.
        if (role == WebEndPoint.SALES_PERSON_ROLE) {
            if (status.equals(WebEndPoint.ASSIGNED_TO_SALES_PARSON.toString(), true)) {
                holder.assign.visibility = View.GONE
                holder.accept.visibility = View.VISIBLE
                holder.reject.visibility = View.VISIBLE
            } else if (status.equals(WebEndPoint.BANK_LEAD.toString(), true) || status.equals(WebEndPoint.ASSIGNED_TO_THE_BRANCH.toString(), true)) {
                holder.assign.visibility = View.VISIBLE
                holder.accept.visibility = View.GONE
                holder.reject.visibility = View.GONE
                holder.assignText.text = context.getString(R.string.pick_up)
                holder.assignIcon.setImageResource(R.drawable.ic_pick_up)
            } else if (status.equals(WebEndPoint.ACCEPTED_BY_LENDER.toString(), true)) {
                holder.assign.visibility = View.GONE
                holder.accept.visibility = View.GONE
                holder.reject.visibility = View.VISIBLE
            } else if (status.equals(WebEndPoint.REJECTED.toString(), true) || status.equals(WebEndPoint.REJECTED_BY_BENEFICIARY.toString(), true)) {
                holder.assign.visibility = View.GONE
                holder.accept.visibility = View.VISIBLE
                holder.reject.visibility = View.GONE
            } else {
                holder.accept.visibility = View.GONE
                holder.assign.visibility = View.GONE
                holder.reject.visibility = View.GONE
            }
        } else if (role != WebEndPoint.SUB_ADMIN_ROLE && role != WebEndPoint.REGION_MANAGER_ROLE) {
            if (status.equals(WebEndPoint.BANK_LEAD.toString(), true)) {
                holder.accept.visibility = View.GONE
                holder.assign.visibility = View.VISIBLE
                holder.reject.visibility = View.GONE
            } else if (status.equals(WebEndPoint.ASSIGNED_TO_SALES_PARSON.toString(), true) || status.equals(WebEndPoint.ASSIGNED_TO_THE_BRANCH.toString(), true)) {
                holder.accept.visibility = View.VISIBLE
                holder.assign.visibility = View.VISIBLE
                holder.reject.visibility = View.VISIBLE
            } else if (status.equals(WebEndPoint.ACCEPTED_BY_LENDER.toString(), true)) {
                holder.accept.visibility = View.GONE
                holder.assign.visibility = View.GONE
                holder.reject.visibility = View.VISIBLE
            } else if (status.equals(WebEndPoint.REJECTED.toString(), true) || status.equals(WebEndPoint.REJECTED_BY_BENEFICIARY.toString(), true)) {
                holder.accept.visibility = View.VISIBLE
                holder.assign.visibility = View.GONE
                holder.reject.visibility = View.GONE
            } else {
                holder.accept.visibility = View.GONE
                holder.assign.visibility = View.GONE
                holder.reject.visibility = View.GONE
            }
        } else if (status.equals(WebEndPoint.ASSIGNED_TO_SALES_PARSON.toString(), true) || status.equals(WebEndPoint.BANK_LEAD.toString(), true) || status.equals(WebEndPoint.ASSIGNED_TO_THE_BRANCH.toString(), true)) {
            holder.accept.visibility = View.VISIBLE
            holder.assign.visibility = View.VISIBLE
            holder.reject.visibility = View.VISIBLE
        } else if (status.equals(WebEndPoint.ACCEPTED_BY_LENDER.toString(), true)) {
            holder.assign.visibility = View.GONE
            holder.accept.visibility = View.GONE
            holder.reject.visibility = View.VISIBLE
        } else if (status.equals(WebEndPoint.REJECTED.toString(), true) || status.equals(WebEndPoint.REJECTED_BY_BENEFICIARY.toString(), true)) {
            holder.assign.visibility = View.GONE
            holder.accept.visibility = View.VISIBLE
            holder.reject.visibility = View.GONE
        } else {
            holder.accept.visibility = View.GONE
            holder.assign.visibility = View.GONE
            holder.reject.visibility = View.GONE
        }
        val context = this.context
        // A sales person sees job type and area. Every other role sees city, plus a line formatted
        // from age, job title and total salary.
        if(AppUtils.getRole(context) == WebEndPoint.SALES_PERSON_ROLE){
            holder.title.text = data.productTypeName+" - "+data.jobType
            holder.region.text = data.areaName+" - "+data.cityName
            holder.status.text = data.statusLabel
        }else {
            holder.title.text = data.productTypeName+" - "+data.cityName
            holder.region.text = context.getString(R.string.request_sub_description,data.age,data.jobTitle,data.totalSalary)
            holder.status.text = data.statusLabel
        }

        // Several statuses share one style, and unknown codes fall back to golden. For example,
        // NOT_ACCEPTED_BY_BANK gets the rejected badge, but no button branch above matches it, so
        // all three buttons are hidden.
        when (data.status.toInt()) {
            WebEndPoint.BANK_LEAD -> {
                holder.status.setBackgroundResource(R.drawable.shape_state_state_golden)
                holder.status.setTextColor(ContextCompat.getColor(context, R.color.state_golden))
            }
            WebEndPoint.ASSIGNED_TO_THE_BRANCH -> {
                holder.status.setBackgroundResource(R.drawable.shape_state_assign_to_branch)
                holder.status.setTextColor(ContextCompat.getColor(context, R.color.state_assigned_to_branch))
            }
            WebEndPoint.ASSIGNED_TO_SALES_PARSON -> {
                holder.status.setBackgroundResource(R.drawable.shape_state_state_golden)
                holder.status.setTextColor(ContextCompat.getColor(context, R.color.state_golden))
            }
            WebEndPoint.ACCEPTED_BY_LENDER -> {
                holder.status.setBackgroundResource(R.drawable.shape_accepted)
                holder.status.setTextColor(ContextCompat.getColor(context, R.color.accepted))
            }
            WebEndPoint.REJECTED, WebEndPoint.REJECTED_BY_BENEFICIARY, WebEndPoint.NOT_ACCEPTED_BY_BANK -> {
                holder.status.setBackgroundResource(R.drawable.shape_rejected)
                holder.status.setTextColor(ContextCompat.getColor(context, R.color.reject))
            }
            WebEndPoint.APPLIED, WebEndPoint.SIGNED -> {
                holder.status.setBackgroundResource(R.drawable.shape_accepted)
                holder.status.setTextColor(ContextCompat.getColor(context, R.color.accepted))
            }
            else -> {
                holder.status.setBackgroundResource(R.drawable.shape_state_state_golden)
                holder.status.setTextColor(ContextCompat.getColor(context, R.color.state_golden))
            }
        }

        // the input format is left at its default
        holder.date.text = AppUtils.convertDateFormat(data.submittedAt,toFormat = AppConstants.REQUEST_LIST_DATE_WITH_YEAR_FORMAT)
        // The SLA background is re-tinted on each bind where it is shown, so its colour follows
        // the branch taken and not the recycled row's earlier tint.
        val buttonBackgroundDrawable = holder.sla.background

        // With a timer, a sales person sees the timer in the reject colour. Other roles see the
        // remaining-date label in golden, or nothing if the label is null.
        if(!ValidatorUtil.isEmptyOrNull(data.recommendationTimer)){
            // The !! makes the layout's SLA view require a background; a null background throws
            // here.
            DrawableCompat.wrap(buttonBackgroundDrawable!!)
            holder.sla.visibility = View.VISIBLE
            if (role == WebEndPoint.SALES_PERSON_ROLE) {
                holder.sla.text = data.recommendationTimer
                DrawableCompat.setTintList(buttonBackgroundDrawable,ContextCompat.getColorStateList(context,R.color.reject))
            } else {
                if (data.remainingDateLabel != null) {
                    holder.sla.text = data.remainingDateLabel
                    holder.sla.visibility = View.VISIBLE
                    // Even when a timer and a label are both present, the view is hidden again for
                    // ACCEPTED_BY_LENDER or REJECTED.
                    if (data.status.toInt() == WebEndPoint.ACCEPTED_BY_LENDER || data.status.toInt() == WebEndPoint.REJECTED) {
                        holder.sla.visibility = View.GONE
                    }
                } else holder.sla.visibility = View.GONE
                DrawableCompat.setTintList(buttonBackgroundDrawable,ContextCompat.getColorStateList(context,R.color.state_golden))
            }
        } else{
            // Without a timer, the remaining-date label is shown when there is one; otherwise the
            // SLA view is hidden, so a recycled view keeps no earlier text.
            if (data.remainingDateLabel != null) {
                holder.sla.text = data.remainingDateLabel
                holder.sla.visibility = View.VISIBLE
                DrawableCompat.setTintList(buttonBackgroundDrawable, ContextCompat.getColorStateList(context, R.color.state_golden))
            } else {
                holder.sla.visibility = View.GONE
            }
        }

        if(showMultiSelect){
            // Only assignable statuses get a checkbox; other statuses hide it, as a recycled row may
            // still show one. Swiping is locked for every row while multi-select is on.
            if (status.equals(WebEndPoint.BANK_LEAD.toString(), true)
                || status.equals(WebEndPoint.ASSIGNED_TO_SALES_PARSON.toString(), true)
                || status.equals(WebEndPoint.ASSIGNED_TO_THE_BRANCH.toString(), true)) {
                holder.checkBox.visibility = View.VISIBLE
                holder.viewEndSpace.visibility = View.GONE
                // The checkbox is reset from the item's isSelect flag, because a recycled checkbox
                // would otherwise show another item's selection.
                holder.checkBox.isChecked = data.isSelect
            } else {
                holder.checkBox.visibility = View.GONE
                holder.viewEndSpace.visibility = View.VISIBLE
            }
            holder.swipeLayout.setLockDrag(true)
        }else{
            holder.checkBox.visibility = View.GONE
            holder.viewEndSpace.visibility = View.VISIBLE
            // Unlocked here so that rows locked during multi-select can be swiped again after they
            // are rebound.
            holder.swipeLayout.setLockDrag(false)
        }

        // The listeners are replaced on each bind and capture the position from that bind. In both
        // branches the view passed is the main layout, since it is the view that was clicked.
        holder.mainLayout.setOnClickListener{
            LogUtil.d("mud","setOnClickListener ")
            LogUtil.d("mud","itemLongClickListener ")
            if(showMultiSelect){
                itemClickListener?.onItemClick(holder.mainLayout,position,getItem(position))
            }else{
                itemClickListener?.onItemClick(it,position,getItem(position))
            }

        }
        // Returning false leaves a half-swiped row's long press unconsumed. Otherwise the mode
        // flips, the listener gets a null view, and returning true consumes the press so no click
        // follows it.
        holder.mainLayout.setOnLongClickListener{
            if (halfOpen)
                return@setOnLongClickListener false
            showMultiSelect = !showMultiSelect
            LogUtil.d("reqAda","showMultiSelect: $showMultiSelect")
            itemLongClickListener?.onItemLongClick(null,position,getItem(position))
            return@setOnLongClickListener true
        }
        // A new listener replaces the old one on every bind; all of them write the single
        // adapter-wide halfOpen flag.
        holder.swipeLayout.setSwipeListener(object :
            SwipeRevealLayout.SimpleSwipeListener() {

            override fun onSlide(view: SwipeRevealLayout?, slideOffset: Float) {
                halfOpen = slideOffset >= 0.1
            }
        })

        // Each button reports itself as the view, which lets the receiver tell assign, accept and
        // reject apart from a main-row click.
        holder.assign.setOnClickListener{
            itemClickListener?.onItemClick(holder.assign,position,getItem(position))
        }
        holder.accept.setOnClickListener{
            itemClickListener?.onItemClick(holder.accept,position,getItem(position))
        }
        holder.reject.setOnClickListener{
            itemClickListener?.onItemClick(holder.reject,position,getItem(position))
        }


    }

    /**
     * Looks up every row view once per inflation, so binds do no findViewById calls; the three
     * buttons are found as FrameLayout but held as plain View.
     */
    class VH(itemView: View): RecyclerView.ViewHolder(itemView){
        val swipeLayout: SwipeRevealLayout = itemView.findViewById(R.id.reqItemSwipeLayout)
        val mainLayout: ConstraintLayout = itemView.findViewById(R.id.reqItemMainLayout)
        val checkBox: BaseCheckBox = itemView.findViewById(R.id.reqItemCheckBox)
        val viewEndSpace: View = itemView.findViewById(R.id.reqItemDateEndSpace)
        val title: BaseTextView = itemView.findViewById(R.id.reqItemTitle)
        val region: BaseTextView = itemView.findViewById(R.id.reqItemRegion)
        val date: BaseTextView = itemView.findViewById(R.id.reqItemDate)
        val status: BaseTextView = itemView.findViewById(R.id.reqItemStatus)
        val sla: BaseTextView = itemView.findViewById(R.id.reqItemSLA)
        val assign: View = itemView.findViewById<FrameLayout>(R.id.reqItemAssign)
        val accept: View = itemView.findViewById<FrameLayout>(R.id.reqItemAccept)
        val reject: View = itemView.findViewById<FrameLayout>(R.id.reqItemReject)
        val assignText: BaseTextView = itemView.findViewById(R.id.reqItemAssignText)
        val assignIcon: ImageView = itemView.findViewById(R.id.reqItemAssignIcon)
    }

    /**
     * Holds only the footer's progress bar, which onBindFooterView tints and shows or hides.
     */
    class FVH(itemView: View): RecyclerView.ViewHolder(itemView){
        val loader: BaseProgressBar = itemView.findViewById(R.id.loadmore_footer_progressViewApplication)
    }
}
