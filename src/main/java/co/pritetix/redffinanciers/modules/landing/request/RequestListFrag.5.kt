package co.pritetix.redffinanciers.modules.landing.request

import android.animation.Animator
import android.animation.AnimatorInflater
import android.base.adapter.BaseRecyclerViewAdapter
import android.base.interfaces.OnLoadMoreListener
import android.base.ui.widget.BaseCheckBox
import android.base.ui.widget.BaseSwipeRefreshLayout
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import co.pritetix.redffinanciers.R
import co.pritetix.redffinanciers.http.HttpCallBack
import co.pritetix.redffinanciers.model.ErrorModel
import co.pritetix.redffinanciers.model.Request
import co.pritetix.redffinanciers.model.RequestModel
import co.pritetix.redffinanciers.utils.AppConstants.Companion.BUNDLE_ID
import co.pritetix.redffinanciers.utils.AppConstants.Companion.BUNDLE_MODEL
import co.pritetix.redffinanciers.utils.AppUtils
import co.pritetix.redffinanciers.utils.AppUtils.Companion.getUserModel
import co.pritetix.redffinanciers.utils.AppUtils.Companion.headerParam
import co.pritetix.redffinanciers.utils.AppUtils.Companion.localeParam
import co.pritetix.redffinanciers.utils.WebEndPoint.Companion.AREA_ID
import co.pritetix.redffinanciers.utils.WebEndPoint.Companion.ASSIGNED_TO_SALES_PARSON
import co.pritetix.redffinanciers.utils.WebEndPoint.Companion.ASSIGNED_TO_THE_BRANCH
import co.pritetix.redffinanciers.utils.WebEndPoint.Companion.BANK_LEAD
import co.pritetix.redffinanciers.utils.WebEndPoint.Companion.BRANCH_ID
import co.pritetix.redffinanciers.utils.WebEndPoint.Companion.CITY
import co.pritetix.redffinanciers.utils.WebEndPoint.Companion.DATE_SORT
import co.pritetix.redffinanciers.utils.WebEndPoint.Companion.DIRECTION
import co.pritetix.redffinanciers.utils.WebEndPoint.Companion.EMPLOYEE_ID
import co.pritetix.redffinanciers.utils.WebEndPoint.Companion.NEWTOOLD
import co.pritetix.redffinanciers.utils.WebEndPoint.Companion.OLDTONEW
import co.pritetix.redffinanciers.utils.WebEndPoint.Companion.OPPORTUNITIES
import co.pritetix.redffinanciers.utils.WebEndPoint.Companion.PRODUCT_TYPE
import co.pritetix.redffinanciers.utils.WebEndPoint.Companion.RECOMMENDATION_STATUS
import co.pritetix.redffinanciers.utils.WebEndPoint.Companion.REGION_MANAGER_ROLE
import co.pritetix.redffinanciers.utils.WebEndPoint.Companion.REJECTED
import co.pritetix.redffinanciers.utils.WebEndPoint.Companion.REJECTED_STRING
import co.pritetix.redffinanciers.utils.WebEndPoint.Companion.REMAININGDAYS_ASC
import co.pritetix.redffinanciers.utils.WebEndPoint.Companion.REMAININGDAYS_DESC
import co.pritetix.redffinanciers.utils.WebEndPoint.Companion.REMAININGDAYS_SORT
import co.pritetix.redffinanciers.utils.WebEndPoint.Companion.SALARYBANK
import co.pritetix.redffinanciers.utils.WebEndPoint.Companion.SALES_PERSON_ROLE
import co.pritetix.redffinanciers.utils.WebEndPoint.Companion.SEARCH
import co.pritetix.redffinanciers.utils.WebEndPoint.Companion.SORT
import co.pritetix.redffinanciers.utils.WebEndPoint.Companion.SORT_ASC
import co.pritetix.redffinanciers.utils.WebEndPoint.Companion.SORT_DESC
import co.pritetix.redffinanciers.utils.WebEndPoint.Companion.SUB_ADMIN_ROLE

import com.activity.ActivityManager
import com.fragment.BaseFragment
import com.util.categories.ValidatorUtil.isEmptyOrNull

import java.util.ArrayList

import webconnect.com.webconnect.WebConnect
import webconnect.com.webconnect.listener.OnWebCallback

class RequestListFrag : BaseFragment(),
        SwipeRefreshLayout.OnRefreshListener,
        OnLoadMoreListener,
        OnWebCallback,
        BaseRecyclerViewAdapter.OnItemClickListener<Any?>,
        CompoundButton.OnCheckedChangeListener {

    private var ROLE: Int = 0
    private var REGION_FILTER: Int = 0
    private var PRODUCT_FILTER: Int = 0
    private var SALARYBANK_FILTER: Int = 0
    private var EMPLOYEE_FILTER: Int = 0
    private var BRANCH_FILTER: Int = 0
    private var AREA_FILTER: Int = 0
    private var SORTBY_FILTER: Int = 0
    private var STATUS_FILTER: Int = 0
    private var adapter: RequestAdapter? = null
    private var bundleAssignSignle: Bundle? = null
    private var searchQuery = ""
    private val bundleReject = Bundle()

    override fun onItemClick(view: View?, position: Int, item: Any?) {
        view ?: return

        if (view.id == co.pritetix.redffinancier.R.id.reqItemMainLayout)
        {
            if (adapter?.showMultiSelect == true)
            {
                val model = item as Request
                // Only rows whose status is BANK_LEAD, ASSIGNED_TO_SALES_PARSON or
                // ASSIGNED_TO_THE_BRANCH can be toggled in multi-select mode; taps on other rows
                // are consumed by the return below and do nothing.
                if (model.status.equals(BANK_LEAD.toString(), true) || model.status.equals(ASSIGNED_TO_SALES_PARSON.toString(), true) || model.status.equals(ASSIGNED_TO_THE_BRANCH.toString(), true))
                {
                    model.isSelect = !model.isSelect
                    // notifyItemChanged throws IllegalStateException if it is called while the
                    // RecyclerView is computing a layout or scrolling; the selection change is
                    // kept and only the redraw is skipped.
                    try {
                        adapter?.notifyItemChanged(position)
                    } catch (e: IllegalStateException) {
                        e.printStackTrace()
                    }
                    updateBtnAssignRequestsNumer(item)

                    // Deselecting any single row means not every row is selected any more, so the
                    // "select all" box is cleared; its listener is detached first so that clearing
                    // it does not run onCheckedChanged and deselect the other rows.
                    if (!model.isSelect)
                    {
                        // Uncheck "select all" without triggering its listener
                        requireView().findViewById<BaseCheckBox>(R.id.reqListSelectAllCheckBox).setOnCheckedChangeListener(null)
                        requireView().findViewById<BaseCheckBox>(R.id.reqListSelectAllCheckBox).isChecked = false
                        requireView().findViewById<BaseCheckBox>(R.id.reqListSelectAllCheckBox).setOnCheckedChangeListener(this)
                    }

                }
                // While multi-select is shown, a tap on the row body never falls through to the
                // role-specific handling, so no detail screen opens.
                return
            }

        }

        // Sales persons and the other roles handle the same item views differently: sales persons
        // assign straight to themselves after a confirm dialog, while other roles build a bundle
        // and go through handleAssignDependingInRole.
        if (AppUtils.getRole(context!!) == SALES_PERSON_ROLE)
        {
            when(view.id)
            {
                co.pritetix.redffinancier.R.id.reqItemAccept ->{
                    item as Request
                    val bundle = Bundle()
                    bundle.putString(BUNDLE_ID, item.id)
                    // Request code 45 is shared by both role branches, so the result handler
                    // cannot tell which role started the approve screen.
                    ActivityManager.with(activity!!)
                            .startActivityForResult(ApproveReasonActivity::class.java, 45)
                            .bundle(bundle)
                            .animation(R.anim.slide_in_right, R.anim.slide_out_right)
                            .build()
                }
                co.pritetix.redffinancier.R.id.reqItemAssign ->{
                    val request = item as Request
                    AppUtils.dialog(context,
                            getString(R.string.mes_assign_selsperson),
                            getString(R.string.yes),
                            getString(R.string.cancel)
                    ) { _, _ ->
                        AppUtils.startRefresh(requireView().findViewById<BaseSwipeRefreshLayout>(R.id.reqListRefresh))
                        // The refresh spinner is started before the call so the list shows as busy
                        // until the assign response arrives.
                        callAssignToSalsePersonApi(request.id)
                    }
                }
                co.pritetix.redffinancier.R.id.reqItemMainLayout ->{
                    if (item is Request)
                    {
                        // For a sales person, rows still in BANK_LEAD or ASSIGNED_TO_THE_BRANCH do
                        // not open details; for other roles every row opens details.
                        if (!item.status.equals(BANK_LEAD.toString(), true) && !item.status.equals(ASSIGNED_TO_THE_BRANCH.toString(), true))
                        {
                            openDetailScreen(item)
                        }
                    }
                }
                co.pritetix.redffinancier.R.id.reqItemReject ->{
                    if (item !is Request) return
                    // bundleReject is a single shared bundle, so the id is overwritten on each
                    // reject tap; the reject buttons act on the most recently tapped request.
                    bundleReject.putString(BUNDLE_ID, item.id)
                    showRejectBtns()
                }
            }

        } else {
            when (view.id) {
                co.pritetix.redffinancier.R.id.reqItemMainLayout -> {
                    openDetailScreen(item as Request)
                }

                co.pritetix.redffinancier.R.id.reqItemReject -> {
                    if (item !is Request) return
                    bundleReject.putString(BUNDLE_ID, item.id)
                    showRejectBtns()
                }

                co.pritetix.redffinancier.R.id.reqItemAccept -> {
                    item as Request
                    val bundle = Bundle()
                    bundle.putString(BUNDLE_ID, item.id)
                    ActivityManager.with(activity!!)
                            .startActivityForResult(ApproveReasonActivity::class.java, 45)
                            .bundle(bundle)
                            .animation(R.anim.slide_in_right, R.anim.slide_out_right)
                            .build()
                }

                co.pritetix.redffinancier.R.id.reqItemAssign -> {
                    val item = item as? Request ?: return
                    // A new bundle per tap keeps a single-item assignment apart from earlier ones;
                    // it holds a one-element list of ids under BUNDLE_MODEL and the row's cityId
                    // under BUNDLE_ID.
                    bundleAssignSignle = Bundle()
                    val id = arrayOf(item.id)
                    bundleAssignSignle?.putSerializable(
                            BUNDLE_MODEL, ArrayList<String?>(id.toList())
                    )
                    bundleAssignSignle?.putString(BUNDLE_ID, item.cityId)
                    handleAssignDependingInRole()
                }
            }
        }
    }

    private fun openDetailScreen(item: Request?)
    {
        val bundle = Bundle()
        bundle.putString(BUNDLE_ID, item?.id)
        // Request code 30 marks a return from the detail screen; a null item still opens the
        // screen, with a null id in the bundle.
        ActivityManager.with(context!!)
            .startActivityForResult(RequestDetailActivity::class.java, 30)
            .bundle(bundle)
            .animation(R.anim.slide_up, R.anim.zoom_out)
            .build()
    }

    /**
     * The select-all bar is made visible before its clip-in runs, and the filter list is only set
     * to GONE when its clip-out ends, so both views stay on screen during the transition.
     */
    fun showSelectAll() {
        requireView().findViewById<LinearLayout>(R.id.reqListSelectAllLayout).visibility = View.VISIBLE
        val animationLeftIn = AnimatorInflater.loadAnimator(context, R.animator.clip_left_in)

        val finalLeftOut = AnimatorInflater.loadAnimator(context, R.animator.clip_left_out)

        animationLeftIn.setTarget(requireView().findViewById<LinearLayout>(R.id.reqListSelectAllLayout))

        finalLeftOut.setTarget(requireView().findViewById<RecyclerView>(R.id.reqListFilterRecycle))

        finalLeftOut.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                requireView().findViewById<RecyclerView>(R.id.reqListFilterRecycle).visibility = View.GONE
                // The listener is removed on end because the Animator is not reused; this also
                // drops its reference to the fragment view.
                finalLeftOut.removeAllListeners()
            }
        })
        animationLeftIn.start()
        finalLeftOut.start()
    }

    /**
     * This mirrors showSelectAll: the filter list is shown first and the select-all bar is hidden
     * only when the filter list has finished clipping back in.
     */
    fun hideSelectAll() {
        requireView().findViewById<RecyclerView>(R.id.reqListFilterRecycle).visibility = View.VISIBLE
        val animationLeftOut = AnimatorInflater.loadAnimator(context, R.animator.clip_right_out)

        val finalLeftIn = AnimatorInflater.loadAnimator(context, R.animator.clip_right_in)
        animationLeftOut.setTarget(requireView().findViewById<LinearLayout>(R.id.reqListSelectAllLayout))

        finalLeftIn.setTarget(requireView().findViewById<RecyclerView>(R.id.reqListFilterRecycle))

        finalLeftIn.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                requireView().findViewById<LinearLayout>(R.id.reqListSelectAllLayout).visibility = View.GONE
                finalLeftIn.removeAllListeners()
            }
        })
        animationLeftOut.start()
        finalLeftIn.start()
    }

    private fun callApi() {

        val query = localeParam(context!!)
        // A filter value of 0 or less means it is not set, and its query parameter is left out;
        // this holds for every filter below.
        if (STATUS_FILTER > 0) {

            // The rejected status is sent as REJECTED_STRING rather than its number; every other
            // status is sent as the number in text form.
            if (STATUS_FILTER == REJECTED) {
                query[RECOMMENDATION_STATUS] = REJECTED_STRING
            } else {
                query[RECOMMENDATION_STATUS] = STATUS_FILTER.toString()
                // A sales person who filters on ASSIGNED_TO_SALES_PARSON is limited to their own
                // requests; with no stored user the id is sent as an empty string.
                if (STATUS_FILTER == ASSIGNED_TO_SALES_PARSON && ROLE == SALES_PERSON_ROLE) {
                    query["employee_id"] = getUserModel(context!!)?.id ?: ""
                }
            }
        }

        // The city filter is applied only for sub-admin and region manager roles; for other roles
        // any REGION_FILTER value is ignored.
        if (ROLE == SUB_ADMIN_ROLE || ROLE == REGION_MANAGER_ROLE) {
            if (REGION_FILTER > 0) {
                query[CITY] = REGION_FILTER.toString()
            }
        }
        if (PRODUCT_FILTER > 0) {
            query[PRODUCT_TYPE] = PRODUCT_FILTER.toString()
        }
        if (SALARYBANK_FILTER > 0) {
            query[SALARYBANK] = SALARYBANK_FILTER.toString()
        }
        if (EMPLOYEE_FILTER > 0) {
            query[EMPLOYEE_ID] = EMPLOYEE_FILTER.toString()
        }
        if (BRANCH_FILTER > 0) {
            query[BRANCH_ID] = BRANCH_FILTER.toString()
        }
        if (AREA_FILTER > 0) {
            query[AREA_ID] = AREA_FILTER.toString()
        }
        if (SORTBY_FILTER > 0 && SORTBY_FILTER == NEWTOOLD) {
            query[DIRECTION] = SORT_DESC
            query[SORT] = DATE_SORT
        }
        if (SORTBY_FILTER > 0 && SORTBY_FILTER == OLDTONEW) {
            query[DIRECTION] = SORT_ASC
            query[SORT] = DATE_SORT
        }
        // The REMAININGDAYS_ASC option sends SORT_DESC and REMAININGDAYS_DESC sends SORT_ASC, so
        // the option name and the direction sent are opposite; changing either side alters the
        // order the user sees.
        if (SORTBY_FILTER > 0 && SORTBY_FILTER == REMAININGDAYS_ASC) {
            query[DIRECTION] = SORT_DESC
            query[SORT] = REMAININGDAYS_SORT
        } else if (SORTBY_FILTER > 0 && SORTBY_FILTER == REMAININGDAYS_DESC) {
            query[DIRECTION] = SORT_ASC
            query[SORT] = REMAININGDAYS_SORT
        }

        // A blank search is left out entirely rather than sent as an empty parameter.
        if (!isEmptyOrNull(searchQuery)) {
            query[SEARCH] = searchQuery
        }

        // Task id 2 identifies this list fetch in the shared OnWebCallback; responses are parsed
        // into RequestModel, and errors into ErrorModel.
        WebConnect
                .with(context!!, OPPORTUNITIES)
                .get()
                .taskId(2)
                .queryParam(query)
                .headerParam(headerParam(context!!))
                .callback(HttpCallBack(context!!, this), RequestModel::class.java, ErrorModel::class.java)
                .connect()

    }


}
