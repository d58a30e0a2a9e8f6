package co.pritetix.redffinanciers.modules.landing.request

import android.base.adapter.BaseRecyclerViewAdapter
import android.base.interfaces.OnLoadMoreListener
import android.base.ui.widget.BaseRecyclerView
import android.base.ui.widget.BaseTextView
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import co.pritetix.redffinanciers.R
import co.pritetix.redffinanciers.http.HttpCallBack
import co.pritetix.redffinanciers.model.ErrorModel
import co.pritetix.redffinanciers.model.RequestModel
import co.pritetix.redffinanciers.modules.landing.LandingActivity
import co.pritetix.redffinanciers.modules.landing.request.model.RequestFilter
import co.pritetix.redffinanciers.utils.AppConstants
import co.pritetix.redffinanciers.utils.AppUtils
import co.pritetix.redffinanciers.utils.WebEndPoint

import com.activity.ActivityManager
import com.fragment.BaseFragment
import com.util.categories.LogUtil

import webconnect.com.webconnect.WebConnect
import webconnect.com.webconnect.listener.OnWebCallback

class RequestListFrag : BaseFragment(), BaseRecyclerViewAdapter.OnItemClickListener<Any>, OnWebCallback, OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener, CompoundButton.OnCheckedChangeListener {

    private var scannedCode: String? = null
    private var fragView: View? = null

    /**
     * Next page number for pagination; zero or below stops load-more.
     */
    private var nextPage: Int = 0
    private var bundleAssignSignle: Bundle? = null
    /**
     * This bundle is reused across reject actions; only BUNDLE_TYPE is overwritten each time, so
     * any other keys put into it earlier stay.
     */
    private val bundleReject = Bundle()
    private var adapter: RequestAdapter? = null

    /**
     * These filter fields all use zero to mean unset.
     */
    private var ROLE: Int = 0
    private var REGION_FILTER: Int = 0
    private var PRODUCT_FILTER: Int = 0
    private var EMPLOYEE_FILTER: Int = 0
    private var BRANCH_FILTER: Int = 0
    private var AREA_FILTER: Int = 0
    private var SALARYBANK_FILTER: Int = 0
    private var SORTBY_FILTER: Int = 0
    private var STATUS_FILTER: Int = 0

    private fun callAssignToSalsePersonApi(requestId: String) {
        val body = AppUtils.localeParam(context!!)
        body.put(WebEndPoint.OPP_ID, requestId)
        // taskId 8 tags this assign request so its response can be told apart in the shared web
        // callback.
        WebConnect.with(context!!, WebEndPoint.ASSING_OOP).put().taskId(8).bodyParam(body)
                .headerParam(AppUtils.headerParam(context!!)).callback(HttpCallBack(context!!, this), RequestModel::class.java, ErrorModel::class.java).connect()
    }

    fun handleAssignDependingInRole() {
        // Roles other than sub admin, region manager and sales manager fall through with no
        // action.
        when {
            ROLE == WebEndPoint.SUB_ADMIN_ROLE || ROLE == WebEndPoint.REGION_MANAGER_ROLE -> {
                showAssignBtns()
            }
            ROLE == WebEndPoint.SALES_MANAGER_ROLE -> {
                // A bare View is created only to carry the assignToSales id, so sales managers
                // skip the button step and go straight to employee assignment.
                val view = View(context)
                view.id = co.pritetix.redffinancier.R.id.assignToSales
                assignMultiRequestsBtnHandling(view)
            }
        }
    }

    fun showAssignBtns() {
        if (activity is LandingActivity) {
            (activity as LandingActivity).showAssignBtns()
        }
    }

    fun assignMultiRequestsBtnHandling(view: View) {
        val bankLeadStatus = WebEndPoint.BANK_LEAD.toString()
        val assignToSalesPersonStatus = WebEndPoint.ASSIGNED_TO_SALES_PARSON.toString()
        val assignToBranchPersonStatus = WebEndPoint.ASSIGNED_TO_THE_BRANCH.toString()
        var localBundle: Bundle? = null
        // A pending single-request bundle takes priority over the multi-selection and is consumed
        // once: it is nulled here so the next assign action falls back to the adapter selection.
        if (this.bundleAssignSignle != null) {
            localBundle = this.bundleAssignSignle;
            this.bundleAssignSignle = null
        } else {
            val selectedItems = arrayListOf<Any?>()
            // Precedence matters here: && binds tighter than ||, so isSelect is checked only for
            // the assigned-to-branch status, and every bank-lead or assigned-to-sales item is
            // collected whether or not it is selected.
            adapter?.list?.filter {
                it.status.equals(bankLeadStatus, true) || it.status.equals(assignToSalesPersonStatus, true) || it.status.equals(assignToBranchPersonStatus, true) && it.isSelect
            }?.forEach { selectedItems.add(it.id) }
            LogUtil.d("list", selectedItems.toString())
            // With nothing collected the user gets an info snackbar and no screen is opened.
            if (selectedItems.isEmpty()) {
                AppUtils.showSnackBarInfo(fragView!!, getString(R.string.mes_oppopunity_empty))
                return;
            } else {
                localBundle = Bundle()
                localBundle.putSerializable(AppConstants.BUNDLE_MODEL, ArrayList(selectedItems))
                // The current region filter travels with the selection as a string, so "0" is sent
                // when no region filter is set.
                localBundle.putString(AppConstants.BUNDLE_ID, REGION_FILTER.toString())
            }
        }
        // Any view id other than assignToBranch, including the synthetic view built for sales
        // managers, opens the employee search.
        val clazz = if (view.id == co.pritetix.redffinancier.R.id.assignToBranch) BranchSearchActivity::class.java else EmploySearchActivity::class.java
        // Request code 46 identifies the assign result; the reject flow uses 45, so the two
        // results can be told apart when they come back.
        ActivityManager.with(context!!).startActivityForResult(clazz, 46).bundle(localBundle).
                animation(R.anim.slide_up, R.anim.slide_down).build()
    }

    fun showRejectBtns() {
        if (activity is LandingActivity) {
            (activity as LandingActivity).showRejectBtnsWithAnimation()
        }
    }

    fun rejectBtnsHandling(view: View) {
        // Any view id other than rejectFinancier is treated as a rejection by the beneficiary.
        if (view.id == co.pritetix.redffinancier.R.id.rejectFinancier) {
            bundleReject.putInt(AppConstants.BUNDLE_TYPE, WebEndPoint.REJECTED)
        } else {
            bundleReject.putInt(AppConstants.BUNDLE_TYPE, WebEndPoint.REJECTED_BY_BENEFICIARY)
        }
        ActivityManager.with(activity!!).startActivityForResult(RejectReasonActivity::class.java, 45).bundle(bundleReject)
                .animation(R.anim.slide_in_right, R.anim.slide_out_right).build()
    }

    override fun onRefresh() {
        callApi()
    }

    override fun onLoadMore() {
        // A nextPage of zero or below means no further page, so the loading state is closed and
        // the footer hidden instead of calling the API.
        if (nextPage > 0) {
            callLoadMoreApi()
        } else {
            view!!.findViewById<BaseRecyclerView>(R.id.reqListRecycle).onLoadMoreComplete()
            adapter?.setHideFooter()
        }
    }

    /**
     * Only totalItems is shown, for example "Requests (25)"; the page numbers are accepted but not
     * displayed.
     */
    fun setPagniationTitle(currentPage: Int, totalPages: Int, totalItems: Int) {
        // view!! throws if this runs after the fragment's view is destroyed; the safe call only
        // covers a missing title view.
        view!!.findViewById<BaseTextView>(R.id.reqListToolbarTitle)?.let {
            it.text = getString(R.string.requests) + " ($totalItems)"
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            // Each status option works as a toggle: choosing the active status clears it, choosing
            // another replaces it. Only one status filter is active at a time.
            co.pritetix.redffinancier.R.id.reqListFilterDialogAccepted -> {
                showHideFilterDialogView(false)
                // The dialog is hidden before the comparison, so it closes on both the select and
                // the clear path.
                if (STATUS_FILTER != WebEndPoint.ACCEPTED_BY_LENDER) {
                    colorFilterDialogViewText(v as BaseTextView)
                    STATUS_FILTER = WebEndPoint.ACCEPTED_BY_LENDER
                    // The refresh indicator is started before callApi so the list shows loading
                    // while the filtered request runs.
                    AppUtils.startRefresh(view!!.findViewById(R.id.reqListRefresh))
                    callApi()
                } else {//to remove filter
                    clearStatusFilter(v)
                }
            }
            co.pritetix.redffinancier.R.id.reqListFilterDialogActive -> {
                showHideFilterDialogView(false)
                if (STATUS_FILTER != WebEndPoint.BANK_LEAD) {
                    colorFilterDialogViewText(v as BaseTextView)
                    STATUS_FILTER = WebEndPoint.BANK_LEAD
                    AppUtils.startRefresh(view!!.findViewById(R.id.reqListRefresh))
                    callApi()
                } else {//to remove filter
                    clearStatusFilter(v)
                }
            }
            co.pritetix.redffinancier.R.id.reqListFilterDialogApplied -> {
                showHideFilterDialogView(false)
                if (STATUS_FILTER != WebEndPoint.APPLIED) {
                    colorFilterDialogViewText(v as BaseTextView)
                    STATUS_FILTER = WebEndPoint.APPLIED
                    AppUtils.startRefresh(view!!.findViewById(R.id.reqListRefresh))
                    callApi()
                } else {//to remove filter
                    clearStatusFilter(v)
                }
            }

            co.pritetix.redffinancier.R.id.reqListFilterDialogAssigned -> {
                showHideFilterDialogView(false)
                if (STATUS_FILTER != WebEndPoint.ASSIGNED_TO_SALES_PARSON) {
                    colorFilterDialogViewText(v as BaseTextView)
                    STATUS_FILTER = WebEndPoint.ASSIGNED_TO_SALES_PARSON
                    AppUtils.startRefresh(view!!.findViewById(R.id.reqListRefresh))
                    callApi()
                } else {//to remove filter
                    clearStatusFilter(v)
                }
            }

            co.pritetix.redffinancier.R.id.reqListFilterDialogAssignedToBranch -> {
                showHideFilterDialogView(false)
                if (STATUS_FILTER != WebEndPoint.ASSIGNED_TO_THE_BRANCH) {
                    colorFilterDialogViewText(v as BaseTextView)
                    STATUS_FILTER = WebEndPoint.ASSIGNED_TO_THE_BRANCH
                    AppUtils.startRefresh(view!!.findViewById(R.id.reqListRefresh))
                    callApi()
                } else { //to remove filter
                    clearStatusFilter(v)
                }
            }

            co.pritetix.redffinancier.R.id.reqListFilterDialogRejected -> {
                showHideFilterDialogView(false)
                if (STATUS_FILTER != WebEndPoint.REJECTED) {
                    colorFilterDialogViewText(v as BaseTextView)
                    STATUS_FILTER = WebEndPoint.REJECTED
                    AppUtils.startRefresh(view!!.findViewById(R.id.reqListRefresh))
                    callApi()
                } else {//to remove filter
                    clearStatusFilter(v)
                }
            }
            co.pritetix.redffinancier.R.id.reqListFilterDialogRejectedByBeneficiary -> {
                showHideFilterDialogView(false)
                if (STATUS_FILTER != WebEndPoint.REJECTED_BY_BENEFICIARY) {
                    colorFilterDialogViewText(v as BaseTextView)
                    STATUS_FILTER = WebEndPoint.REJECTED_BY_BENEFICIARY
                    AppUtils.startRefresh(view!!.findViewById(R.id.reqListRefresh))
                    callApi()
                } else {//to remove filter
                    clearStatusFilter(v)
                }
            }
            co.pritetix.redffinancier.R.id.reqListFilterDialogSigned -> {
                showHideFilterDialogView(false)
                if (STATUS_FILTER != WebEndPoint.SIGNED) {
                    colorFilterDialogViewText(v as BaseTextView)
                    STATUS_FILTER = WebEndPoint.SIGNED
                    AppUtils.startRefresh(view!!.findViewById(R.id.reqListRefresh))
                    callApi()
                } else {//to remove filter
                    clearStatusFilter(v)
                }
            }
            // Remaining-days and date options all write SORTBY_FILTER, so choosing one replaces
            // any other sort; choosing the active one clears the sort.
            co.pritetix.redffinancier.R.id.reqListRemainingDaysFilterDialog_asc -> {
                showHideDateFilterDialogView(false)
                if (SORTBY_FILTER != WebEndPoint.REMAININGDAYS_ASC) {
                    colorFilterSortDialogViewText(RequestFilter.SORTBY, v as BaseTextView)
                    SORTBY_FILTER = WebEndPoint.REMAININGDAYS_ASC
                    AppUtils.startRefresh(view!!.findViewById(R.id.reqListRefresh))
                    callApi()
                } else {
                    clearRemainingDaysFilter(v)
                }
            }
            co.pritetix.redffinancier.R.id.reqListRemainingDaysFilterDialogection_desc -> {
                showHideDateFilterDialogView(false)
                if (SORTBY_FILTER != WebEndPoint.REMAININGDAYS_DESC) {
                    colorFilterSortDialogViewText(RequestFilter.SORTBY, v as BaseTextView)
                    SORTBY_FILTER = WebEndPoint.REMAININGDAYS_DESC
                    AppUtils.startRefresh(view!!.findViewById(R.id.reqListRefresh))
                    callApi()
                } else {
                    clearRemainingDaysFilter(v)
                }
            }

            co.pritetix.redffinancier.R.id.reqListDateFilterDialogNewesttoOldest -> {
                showHideDateFilterDialogView(false)
                if (SORTBY_FILTER != WebEndPoint.NEWTOOLD) {
                    colorFilterSortDialogViewText(RequestFilter.SORTBY, v as BaseTextView)
                    SORTBY_FILTER = WebEndPoint.NEWTOOLD
                    AppUtils.startRefresh(view!!.findViewById(R.id.reqListRefresh))
                    callApi()
                } else {
                    // The date sort options clear through the remaining-days helper as well, since
                    // both share SORTBY_FILTER.
                    clearRemainingDaysFilter(v)
                }
            }
            co.pritetix.redffinancier.R.id.reqListDateFilterDialogOldesttoNewest -> {
                showHideDateFilterDialogView(false)
                if (SORTBY_FILTER != WebEndPoint.OLDTONEW) {
                    colorFilterSortDialogViewText(RequestFilter.SORTBY, v as BaseTextView)
                    SORTBY_FILTER = WebEndPoint.OLDTONEW
                    AppUtils.startRefresh(view!!.findViewById(R.id.reqListRefresh))
                    callApi()
                } else {
                    clearRemainingDaysFilter(v)
                }
            }
        }
    }

    /**
     * Zero stands for "no status filter"; the view is recoloured in its cleared state before
     * reloading.
     */
    private fun clearStatusFilter(v: View?) {
        colorFilterDialogViewText(v as BaseTextView, true)
        STATUS_FILTER = 0
        AppUtils.startRefresh(view!!.findViewById(R.id.reqListRefresh))
        callApi()
    }

    /**
     * Resets the shared sort to zero, which is the unsorted state, then reloads from the start.
     */
    private fun clearRemainingDaysFilter(v: View?) {
        colorFilterSortDialogViewText(RequestFilter.SORTBY, v as BaseTextView, true)
        SORTBY_FILTER = 0
        AppUtils.startRefresh(view!!.findViewById(R.id.reqListRefresh))
        callApi()
    }

    /**
     * Each filter is reset to zero, its "not set" value; pass withCallApi = false to clear several
     * filters and reload only once afterwards.
     */
    private fun clearFilter(filterType: RequestFilter, withCallApi: Boolean = true) {
        // The dialog text is recoloured before the switch, so it is reset even for UNKNOW.
        colorFiltersDialogViewText(filterType, "", clearFilter = true)
        when (filterType) {
            RequestFilter.STATUS -> {
                STATUS_FILTER = 0
            }
            RequestFilter.CITY -> {
                REGION_FILTER = 0
            }
            RequestFilter.PRODUCT -> {
                PRODUCT_FILTER = 0
            }
            RequestFilter.EMPLOYEE -> {
                EMPLOYEE_FILTER = 0
            }
            RequestFilter.BRANCH -> {
                BRANCH_FILTER = 0
            }
            RequestFilter.AREA -> {
                AREA_FILTER = 0
            }
            RequestFilter.SALARYBANK -> {
                SALARYBANK_FILTER = 0
            }
            RequestFilter.SORTBY -> {
                SORTBY_FILTER = 0
            }
            // UNKNOW resets no field and shows an error, yet still reloads when withCallApi is
            // true.
            RequestFilter.UNKNOW -> {
                AppUtils.showSnackBarAlert(fragView!!, getString(R.string.error_there_might_be_some_error))
            }
        }
        if (withCallApi) {
            AppUtils.startRefresh(view!!.findViewById(R.id.reqListRefresh))
            callApi()
        }
    }
}
