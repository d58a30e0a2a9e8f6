package co.pritetix.redffinanciers.modules.landing.request

import android.base.adapter.BaseRecyclerViewAdapter
import android.base.interfaces.OnLoadMoreListener
import android.base.ui.widget.BaseCheckBox
import android.base.ui.widget.BaseRecyclerView
import android.base.ui.widget.BaseSwipeRefreshLayout
import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import co.pritetix.redffinanciers.R
import co.pritetix.redffinanciers.model.Branch
import co.pritetix.redffinanciers.model.Employee
import co.pritetix.redffinanciers.model.ProductType
import co.pritetix.redffinanciers.model.Request
import co.pritetix.redffinanciers.modules.landing.LandingActivity
import co.pritetix.redffinanciers.modules.landing.request.model.RequestFilter
import co.pritetix.redffinanciers.utils.AppUtils
import co.pritetix.redffinanciers.utils.WebEndPoint
import com.fragment.BaseFragment
import com.util.categories.LogUtil
import com.util.categories.SystemUtil
import webconnect.com.webconnect.listener.OnWebCallback

class RequestListFrag : BaseFragment(), BaseRecyclerViewAdapter.OnItemClickListener<Any>, OnWebCallback, OnLoadMoreListener,
    SwipeRefreshLayout.OnRefreshListener, CompoundButton.OnCheckedChangeListener {

    var adapter: RequestAdapter? = null
    private var productFilterAdapter: ProductAdapter? = null
    private var employeeFilterAdapter: EmployeeFilterAdapter? = null
    private var branchFilterAdapter: RegionAdapter? = null

    fun configProductFilterRecycle() {

        // view!! throws if this runs before the fragment's view exists or after it is destroyed.
        // The same holds for every config method here.
        view!!.findViewById<BaseRecyclerView>(R.id.reqListProductFilterDialogRecycle).layoutManager =
                LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        view!!.findViewById<BaseRecyclerView>(R.id.reqListProductFilterDialogRecycle).setHasFixedSize(true)

        productFilterAdapter = ProductAdapter(context!!)
        productFilterAdapter?.setOnItemClickListener(object : BaseRecyclerViewAdapter.OnItemClickListener<Any> {
            override fun onItemClick(view: View?, position: Int, any: Any?) {
                if (any is ProductType) {
                    // A selected product sets the product filter from its id and reloads the list.
                    // A deselected one clears that filter. The dialog closes in both cases.
                    if ((any as ProductType).isSelcted) {
                        setPRODUCT_FILTER(any.id.toInt())
                        colorFiltersDialogViewText(RequestFilter.PRODUCT, any.name)
                        // The refresh spinner is started before callApi so it shows while the
                        // request runs.
                        AppUtils.startRefresh(this@RequestListFrag.view!!.findViewById<BaseSwipeRefreshLayout>(R.id.reqListRefresh))
                        callApi()
                    } else {
                        clearFilter(RequestFilter.PRODUCT)
                    }
                }
                showHideProductFilterDialogView(false)
            }
        })
        view!!.findViewById<BaseRecyclerView>(R.id.reqListProductFilterDialogRecycle).adapter = productFilterAdapter

    }

    fun configEmployeeFilterRecycle() {

        view!!.findViewById<BaseRecyclerView>(R.id.reqListEmployeeFilterDialogRecycle).layoutManager =
                LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        view!!.findViewById<BaseRecyclerView>(R.id.reqListEmployeeFilterDialogRecycle).setHasFixedSize(true)

        employeeFilterAdapter = EmployeeFilterAdapter(context!!)
        employeeFilterAdapter?.setOnItemClickListener(object : BaseRecyclerViewAdapter.OnItemClickListener<Any> {
            override fun onItemClick(view: View?, position: Int, any: Any?) {
                if (any is Employee) {
                    if ((any as Employee).isSelcted) {
                        setEMPLOYEE_FILTER(any.id.toInt())
                        colorFiltersDialogViewText(RequestFilter.EMPLOYEE, any.name)
                        AppUtils.startRefresh(this@RequestListFrag.view!!.findViewById<BaseSwipeRefreshLayout>(R.id.reqListRefresh))
                        callApi()
                    } else {
                        clearFilter(RequestFilter.EMPLOYEE)
                    }
                }
                showHideEmployeeFilterDialogView(false)
                // Unlike the product and branch pickers, this one also hides the soft keyboard
                // after a pick.
                SystemUtil.hideSoftInput(fragView)
            }
        })
        view!!.findViewById<BaseRecyclerView>(R.id.reqListEmployeeFilterDialogRecycle).adapter = employeeFilterAdapter

    }

    fun configBranchFilterRecycle() {

        view!!.findViewById<BaseRecyclerView>(R.id.reqListBranchFilterDialogRecycle).layoutManager =
                LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        view!!.findViewById<BaseRecyclerView>(R.id.reqListBranchFilterDialogRecycle).setHasFixedSize(true)

        // Branch rows share RegionAdapter and are given the hierarchy icon.
        branchFilterAdapter = RegionAdapter(context!!).apply {
            setItemIcon(R.drawable.ic_hierarchy_grey)
        }
        branchFilterAdapter?.setOnItemClickListener(object : BaseRecyclerViewAdapter.OnItemClickListener<Any> {
            override fun onItemClick(view: View?, position: Int, any: Any?) {
                if (any is Branch) {
                    if ((any as Branch).isSelcted) {
                        setBRANCH_FILTER(any.id.toInt())
                        colorFiltersDialogViewText(RequestFilter.BRANCH, any.name)
                        AppUtils.startRefresh(this@RequestListFrag.view!!.findViewById<BaseSwipeRefreshLayout>(R.id.reqListRefresh))
                        callApi()
                    } else {
                        clearFilter(RequestFilter.BRANCH)
                    }
                }
                showHideBranchFilterDialogView(false)
            }
        })
        view!!.findViewById<BaseRecyclerView>(R.id.reqListBranchFilterDialogRecycle).adapter = branchFilterAdapter

    }

    fun configRecycle() {

        view!!.findViewById<BaseRecyclerView>(R.id.reqListRecycle).layoutManager =
                LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        view!!.findViewById<BaseRecyclerView>(R.id.reqListRecycle).setHasFixedSize(true)
        // The fragment loads further pages when the list reaches its end.
        view!!.findViewById<BaseRecyclerView>(R.id.reqListRecycle).setOnLoadMoreListener(this)

        adapter = RequestAdapter(context!!).apply {
            // The footer row shown during load-more belongs to the adapter's own list handling.
            useFooter()
        }
        adapter?.setOnItemLongClickListener(object : BaseRecyclerViewAdapter.OnItemLongClickListener<Any> {
            override fun onItemLongClick(view: View?, position: Int, any: Any?): Boolean {

                if (adapter?.showMultiSelect == true) {

                    // Multi-select needs a region filter first. A value of 0 means none is set, so
                    // the mode is switched back off and the long click is consumed.
                    if (REGION_FILTER == 0) {
                        Toast.makeText(context, getString(R.string.kindly_filter_by_city_first), Toast.LENGTH_SHORT).show()
                        adapter?.showMultiSelect = false
                        return true
                    }

                    var isValidToSelect = false
                    val bankLeadStatus = WebEndPoint.BANK_LEAD.toString()
                    val salesPersonStatus = WebEndPoint.ASSIGNED_TO_SALES_PARSON.toString()
                    val branchStatus = WebEndPoint.ASSIGNED_TO_THE_BRANCH.toString()
                    // Multi-select is allowed only if some loaded request has an assignable status
                    adapter?.list?.forEach continueFor@{
                        if (it.status.equals(bankLeadStatus, true) ||
                                it.status.equals(salesPersonStatus, true) ||
                                it.status.equals(branchStatus, true)
                        ) {
                            isValidToSelect = true
                            return@continueFor
                        }
                    }

                    if (isValidToSelect) {
                        // Only a request with the bank-lead status gets marked on long press.
                        // Requests assigned to a sales person or to a branch still allow the mode,
                        // but the pressed row stays unmarked.
                        if ((any as Request).status.equals(bankLeadStatus, true))
                            any.isSelect = true

                        // The first selection reveals the select-all bar and redraws every row, so
                        // all rows show their selection state. Later selections only redraw the
                        // pressed row.
                        if (this@RequestListFrag.view!!.findViewById<LinearLayout>(R.id.reqListSelectAllLayout).visibility != View.VISIBLE) {
                            showSelectAll()
                            adapter?.notifyDataSetChanged()
                            LogUtil.d("assign", "adapter?.notifyDataSetChanged()")
                        } else {
                            adapter?.notifyItemChanged(position)
                            LogUtil.d("assign", "adapter?.notifyItemChanged(i)")
                        }

                        // This reports the pressed request's current isSelect with a count of 1,
                        // even when the row was not marked.
                        updateBtnAssignRequestsNumer(any)

                    } else
                        adapter?.showMultiSelect = false
                } else {
                    // A long press while multi-select is off leaves select mode, clearing every
                    // selection and the select-all box.
                    closeSelectAllMode()
                }
                // Only the missing-region path returns true. Every other long press returns false.
                return false
            }
        })
        adapter?.setOnItemClickListener(this)
        view!!.findViewById<BaseRecyclerView>(R.id.reqListRecycle).adapter = adapter

    }

    /**
     * The whole list is redrawn at the end because every request's isSelect flag was reset.
     */
    private fun closeSelectAllMode() {
        hideSelectAll()
        (activity as LandingActivity).hideAssignAllBtn()
        adapter?.list?.forEach { it.isSelect = false }
        // The fragment is its own listener on this box, so it is detached while unchecking;
        // otherwise clearing the box would trigger onCheckedChanged as if the user had done it.
        view!!.findViewById<BaseCheckBox>(R.id.reqListSelectAllCheckBox).setOnCheckedChangeListener(null)
        view!!.findViewById<BaseCheckBox>(R.id.reqListSelectAllCheckBox).isChecked = false
        view!!.findViewById<BaseCheckBox>(R.id.reqListSelectAllCheckBox).setOnCheckedChangeListener(this)
        adapter?.notifyDataSetChanged()
    }

    /**
     * This hides the select-all bar and the assign button but leaves each request's isSelect flag
     * and the checkbox as they are.
     */
    private fun closeSelectAllModeWithoutRefreshList() {
        hideSelectAll()
        (activity as LandingActivity).hideAssignAllBtn()
    }

    /**
     * The default nub of 1 is the count change for a single request.
     */
    private fun updateBtnAssignRequestsNumer(any: Any?, nub: Int = 1) {
        (activity as LandingActivity).assignAllBtn((any as Request).isSelect, nub)
    }

    /**
     * The caller passes the count, so the whole list can be reported in one call.
     */
    private fun updateBtnAssignForAllRequestsNumer(any: Any?, nub: Int) {
        (activity as LandingActivity).assignAllModelBtn((any as Request).isSelect, nub)
    }

}
