package co.pritetix.redffinanciers.modules.landing.request

import android.base.adapter.BaseRecyclerViewAdapter
import android.base.interfaces.OnLoadMoreListener
import android.base.ui.widget.BaseTextView
import android.graphics.Color
import android.widget.CompoundButton
import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import co.pritetix.redffinanciers.R
import co.pritetix.redffinanciers.modules.landing.request.model.RequestFilter
import co.pritetix.redffinanciers.modules.landing.request.model.RequestFilterModel
import com.fragment.BaseFragment
import webconnect.com.webconnect.listener.OnWebCallback

class RequestListFrag : BaseFragment(), BaseRecyclerViewAdapter.OnItemClickListener<Any>, OnWebCallback, OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener, CompoundButton.OnCheckedChangeListener {

    private var filterAdapter: RequestFilterAdapter? = null

    /**
     * This Function will apply color on click option text and unColor to other options
     */
    private fun colorFilterSortDialogViewText(rf: RequestFilter, selectedStatus: BaseTextView, clearFilter: Boolean) {
        // Both dialog views are looked up from the fragment's root view. The view!! and context!!
        // calls throw if this runs before the view exists or after the fragment is detached.
        var objFilter: RequestFilterModel?
        view!!.findViewById<BaseTextView>(R.id.reqListDateFilterDialogNewesttoOldest).setTextColor(ContextCompat.getColor(context!!, R.color.filterDialogUnActive))
        view!!.findViewById<BaseTextView>(R.id.reqListDateFilterDialogOldesttoNewest).setTextColor(ContextCompat.getColor(context!!, R.color.filterDialogUnActive))
        view!!.findViewById<BaseTextView>(R.id.reqListRemainingDaysFilterDialog_asc).setTextColor(ContextCompat.getColor(context!!, R.color.filterDialogUnActive))
        view!!.findViewById<BaseTextView>(R.id.reqListRemainingDaysFilterDialogection_desc).setTextColor(ContextCompat.getColor(context!!, R.color.filterDialogUnActive))

        // This restores each option's default start dot and removes any check mark left from an
        // earlier selection.
        view!!.findViewById<BaseTextView>(R.id.reqListDateFilterDialogNewesttoOldest).setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.shape_circle_state_golden, 0, 0, 0)
        view!!.findViewById<BaseTextView>(R.id.reqListDateFilterDialogOldesttoNewest).setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.shape_circle_accept, 0, 0, 0)
        view!!.findViewById<BaseTextView>(R.id.reqListRemainingDaysFilterDialog_asc).setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.shape_circle_accept, 0, 0, 0)
        view!!.findViewById<BaseTextView>(R.id.reqListRemainingDaysFilterDialogection_desc).setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.shape_circle_state_golden, 0, 0, 0)

        // The reset above always runs first, so only the tapped option ends up black with a check
        // mark; clearing leaves every option in the unselected look.
        when {
            clearFilter -> {
                // Only the SORTBY chip in the filter bar changes. If the adapter or its list is
                // null, every property write below is skipped and nothing is redrawn.
                objFilter = filterAdapter?.let { it.list?.get(RequestFilter.SORTBY.position) }
                objFilter?.text = getString(R.string.sort_by)
                objFilter?.showIcon = false
                objFilter?.customShapeBg = R.drawable.shape_rec_border_filter_more
                objFilter?.customTextColor = R.color.requestInfoSubTitle
                // The chip model is changed in place, so the adapter redraws that row only after
                // this notify call.
                filterAdapter?.notifyItemChanged(RequestFilter.SORTBY.position)
            }
            else -> {
                // The chip takes the tapped option's visible text, so its label follows whatever
                // string the dialog shows, in the current locale.
                selectedStatus.setTextColor(Color.BLACK)
                objFilter = filterAdapter?.let { it.list?.get(RequestFilter.SORTBY.position) }
                objFilter?.text = selectedStatus.text.toString()
                objFilter?.customShapeBg = R.drawable.shape_rec_solid_green_dark
                objFilter?.customTextColor = R.color.white
                objFilter?.showIcon = true
                // Each branch gives the chip the start dot that matches the tapped option. An id
                // not listed here leaves customShapeDrawableStart at its previous value.
                when (selectedStatus.id) {
                    R.id.reqListDateFilterDialogNewesttoOldest -> {
                        objFilter?.customShapeDrawableStart = R.drawable.shape_circle_state_golden
                        // Start and end drawables are set together: the dot on the start side and
                        // the green check on the end side. Zeros remove the top and bottom
                        // drawables.
                        selectedStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.shape_circle_assigned_to_branch,
                                0, R.drawable.ic_check_small_green, 0)
                    }
                    R.id.reqListDateFilterDialogOldesttoNewest -> {
                        objFilter?.customShapeDrawableStart = R.drawable.shape_circle_accept
                        selectedStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.shape_circle_assigned_to_branch,
                                0, R.drawable.ic_check_small_green, 0)
                    }
                    R.id.reqListRemainingDaysFilterDialog_asc -> {
                        objFilter?.customShapeDrawableStart = R.drawable.shape_circle_accept
                        selectedStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.shape_circle_assigned_to_branch,
                                0, R.drawable.ic_check_small_green, 0)
                    }
                    R.id.reqListRemainingDaysFilterDialogection_desc -> {
                        objFilter?.customShapeDrawableStart = R.drawable.shape_circle_state_golden
                        selectedStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.shape_circle_assigned_to_branch,
                                0, R.drawable.ic_check_small_green, 0)
                    }
                }
                filterAdapter?.notifyItemChanged(RequestFilter.SORTBY.position)
            }
        }
    }

    /**
     * This Function will apply color on click option text and unColor to other options
     */
    private fun colorFilterDialogViewText(selectedStatus: BaseTextView, clearFilter: Boolean = false) {
        // Every status option is reset to the inactive colour. A status option left out here would
        // keep its black text after a different option is picked.
        view!!.findViewById<BaseTextView>(R.id.reqListFilterDialogActive).setTextColor(ContextCompat.getColor(context!!, R.color.filterDialogUnActive))
        view!!.findViewById<BaseTextView>(R.id.reqListFilterDialogAssignedToBranch).setTextColor(ContextCompat.getColor(context!!, R.color.filterDialogUnActive))
        view!!.findViewById<BaseTextView>(R.id.reqListFilterDialogAssigned).setTextColor(ContextCompat.getColor(context!!, R.color.filterDialogUnActive))
        view!!.findViewById<BaseTextView>(R.id.reqListFilterDialogAccepted).setTextColor(ContextCompat.getColor(context!!, R.color.filterDialogUnActive))
        view!!.findViewById<BaseTextView>(R.id.reqListFilterDialogApplied).setTextColor(ContextCompat.getColor(context!!, R.color.filterDialogUnActive))
        view!!.findViewById<BaseTextView>(R.id.reqListFilterDialogSigned).setTextColor(ContextCompat.getColor(context!!, R.color.filterDialogUnActive))
        view!!.findViewById<BaseTextView>(R.id.reqListFilterDialogRejected).setTextColor(ContextCompat.getColor(context!!, R.color.filterDialogUnActive))
        view!!.findViewById<BaseTextView>(R.id.reqListFilterDialogRejectedByBeneficiary).setTextColor(ContextCompat.getColor(context!!, R.color.filterDialogUnActive))

        // Default start dots per status: rejected states use the reject dot and accepted-like
        // states use the accept dot. Setting all four sides also removes an earlier end-side check
        // mark.
        view!!.findViewById<BaseTextView>(R.id.reqListFilterDialogActive).setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.shape_circle_state_golden, 0, 0, 0)
        view!!.findViewById<BaseTextView>(R.id.reqListFilterDialogAssignedToBranch).setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.shape_circle_assigned_to_branch, 0, 0, 0)
        view!!.findViewById<BaseTextView>(R.id.reqListFilterDialogAssigned).setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.shape_circle_state_golden, 0, 0, 0)
        view!!.findViewById<BaseTextView>(R.id.reqListFilterDialogApplied).setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.shape_circle_accept, 0, 0, 0)
        view!!.findViewById<BaseTextView>(R.id.reqListFilterDialogSigned).setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.shape_circle_accept, 0, 0, 0)
        view!!.findViewById<BaseTextView>(R.id.reqListFilterDialogAccepted).setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.shape_circle_accept, 0, 0, 0)
        view!!.findViewById<BaseTextView>(R.id.reqListFilterDialogRejected).setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.shape_circle_reject, 0, 0, 0)
        view!!.findViewById<BaseTextView>(R.id.reqListFilterDialogRejectedByBeneficiary).setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.shape_circle_reject, 0, 0, 0)

        // The status chip is fixed at list index 0, while the sort chip uses
        // RequestFilter.SORTBY.position. The adapter's list must keep this order for the right
        // chip to change.
        var objFilter: RequestFilterModel?

        when {
            // Clearing puts back the status chip's default look, with the "status" label, a
            // bordered background and no icon. The selectedStatus argument is not used on this
            // path.
            clearFilter -> {
                // get(0) throws if the adapter's list is empty. It is skipped only when the
                // adapter or its list is null.
                objFilter = filterAdapter?.let { it.list?.get(0) }
                objFilter?.text = getString(R.string.status)
                objFilter?.showIcon = false
                objFilter?.customShapeBg = R.drawable.shape_rec_border_filter_more
                objFilter?.customTextColor = R.color.requestInfoSubTitle
                filterAdapter?.notifyItemChanged(0)
            }
            else -> {
                selectedStatus.setTextColor(Color.BLACK)
                objFilter = filterAdapter?.let { it.list?.get(0) }
                objFilter?.text = selectedStatus.text.toString()
                objFilter?.customShapeBg = R.drawable.shape_rec_solid_green_dark
                objFilter?.customTextColor = R.color.white
                objFilter?.showIcon = true
                // The chip's start dot is set to the same drawable that the option gets in its
                // branch below. Rejected and rejected-by-beneficiary share one branch and one dot.
                when (selectedStatus.id) {
                    R.id.reqListFilterDialogActive -> {
                        objFilter?.customShapeDrawableStart = R.drawable.shape_circle_state_golden
                        selectedStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.shape_circle_state_golden, 0, R.drawable.ic_check_small_green, 0)
                    }
                    R.id.reqListFilterDialogAssignedToBranch -> {
                        objFilter?.customShapeDrawableStart = R.drawable.shape_circle_assigned_to_branch
                        selectedStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.shape_circle_assigned_to_branch, 0, R.drawable.ic_check_small_green, 0)
                    }
                    R.id.reqListFilterDialogAssigned -> {
                        objFilter?.customShapeDrawableStart = R.drawable.shape_circle_state_golden
                        selectedStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.shape_circle_state_golden, 0, R.drawable.ic_check_small_green, 0)
                    }
                    R.id.reqListFilterDialogApplied -> {
                        objFilter?.customShapeDrawableStart = R.drawable.shape_circle_state_golden
                        selectedStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.shape_circle_state_golden, 0, R.drawable.ic_check_small_green, 0)
                    }
                    R.id.reqListFilterDialogSigned -> {
                        objFilter?.customShapeDrawableStart = R.drawable.shape_circle_state_golden
                        selectedStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.shape_circle_state_golden, 0, R.drawable.ic_check_small_green, 0)
                    }
                    R.id.reqListFilterDialogAccepted -> {
                        objFilter?.customShapeDrawableStart = R.drawable.shape_circle_accept
                        selectedStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.shape_circle_accept, 0, R.drawable.ic_check_small_green, 0)
                    }
                    // Both rejection options map to the same reject dot, so the chip alone cannot
                    // tell them apart; only the chip text differs.
                    R.id.reqListFilterDialogRejected,
                    R.id.reqListFilterDialogRejectedByBeneficiary -> {
                        objFilter?.customShapeDrawableStart = R.drawable.shape_circle_reject
                        selectedStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.shape_circle_reject, 0, R.drawable.ic_check_small_green, 0)
                    }
                }
                // Index 0 is notified because that is the chip edited above. Notifying any other
                // position would leave the old label on screen.
                filterAdapter?.notifyItemChanged(0)
            }
        }
    }

}
