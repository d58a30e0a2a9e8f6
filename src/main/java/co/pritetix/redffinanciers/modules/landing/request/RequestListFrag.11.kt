package co.pritetix.redffinanciers.modules.landing.request

import android.app.Activity
import android.base.adapter.BaseRecyclerViewAdapter
import android.base.interfaces.OnLoadMoreListener
import android.base.ui.widget.BaseRecyclerView
import android.base.ui.widget.BaseSwipeRefreshLayout
import android.base.ui.widget.BaseTextView
import android.content.Intent
import android.view.View
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import co.pritetix.redffinanciers.R
import co.pritetix.redffinanciers.model.Branch
import co.pritetix.redffinanciers.model.Employee
import co.pritetix.redffinanciers.model.ErrorModel
import co.pritetix.redffinanciers.model.ProductType
import co.pritetix.redffinanciers.model.Request
import co.pritetix.redffinanciers.model.SalaryBank
import co.pritetix.redffinanciers.modules.landing.LandingActivity
import co.pritetix.redffinanciers.utils.AppUtils
import co.pritetix.redffinanciers.utils.WebEndPoint
import com.fragment.BaseFragment
import com.util.categories.ValidatorUtil
import webconnect.com.webconnect.listener.OnWebCallback

class RequestListFrag : BaseFragment(), BaseRecyclerViewAdapter.OnItemClickListener<Any>,
        OnWebCallback, OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener, CompoundButton.OnCheckedChangeListener {

    private var fragView: View? = null
    private var searchView: SearchView? = null
    private var adapter: RequestAdapter? = null
    private var regionFilterAdapter: RegionAdapter? = null
    private var areaFilterAdapter: RegionAdapter? = null
    private var branchFilterAdapter: RegionAdapter? = null
    private var productFilterAdapter: ProductAdapter? = null
    private var employeeFilterAdapter: EmployeeFilterAdapter? = null
    private var salaryBankFilterAdaber: SalaryBankAdapter? = null

    override fun <T> onError(obj: T, error: String?, taskId: Int) {
        // A finishing or absent activity is treated the same: the `!= false` test returns when
        // activity is null too, so no view lookups run after teardown.
        if (activity?.isFinishing != false) {
            return
        }

        fragView?.let {
            // The list refresh layout acts as the marker that the fragment's layout is inflated;
            // every other lookup below assumes it is present.
            if (requireView().findViewById<BaseSwipeRefreshLayout>(R.id.reqListRefresh) != null) {

                // Every spinner, for the main list and each filter dialog, is stopped, because the
                // callback does not say which request failed.
                requireView().findViewById<BaseSwipeRefreshLayout>(R.id.reqListRefresh).isRefreshing = false
                requireView().findViewById<SwipeRefreshLayout>(R.id.reqListRegionFilterDialogRefresh).isRefreshing = false
                requireView().findViewById<SwipeRefreshLayout>(R.id.reqListProductFilterDialogRefresh).isRefreshing = false
                requireView().findViewById<SwipeRefreshLayout>(R.id.reqListEmployeeFilterDialogRefresh).isRefreshing = false
                requireView().findViewById<SwipeRefreshLayout>(R.id.reqListBranchFilterDialogRefresh).isRefreshing = false
                requireView().findViewById<SwipeRefreshLayout>(R.id.reqListAreaFilterDialogRefresh).isRefreshing = false
                requireView().findViewById<SwipeRefreshLayout>(R.id.reqListSalaryBanknFilterDialogRefresh).isRefreshing = false

                // Ending load-more and hiding the footer lets a later scroll trigger paging again
                // instead of staying stuck on the failed page.
                requireView().findViewById<BaseRecyclerView>(R.id.reqListRecycle).onLoadMoreComplete()
                adapter?.setHideFooter()

                // The explicit error text wins; the ErrorModel message is only a fallback when
                // that text is null or empty.
                var errorMsg = error
                if (ValidatorUtil.isEmptyOrNull(errorMsg) && obj is ErrorModel) {
                    errorMsg = obj.message
                }

                if (!ValidatorUtil.isEmptyOrNull(errorMsg)) {
                    // With no rows to show, the error replaces the list through the empty-state
                    // text; if rows already exist they stay visible and the error goes to a
                    // snackbar.
                    if (adapter?.list?.isEmpty() != false) {
                        requireView().findViewById<BaseTextView>(R.id.reqListEmpty).text = errorMsg
                        requireView().findViewById<BaseTextView>(R.id.reqListEmpty).visibility = View.VISIBLE
                    } else {
                        AppUtils.showSnackBarAlert(fragView!!, errorMsg)
                    }
                } else {
                    // With no message from either source, a generic error string is shown so the
                    // failure is never silent.
                    AppUtils.showSnackBarAlert(fragView!!, getString(R.string.error_there_might_be_some_error))
                }
            }
        }
    }

    private fun setCities(cities: List<Branch>?) {
        // A null or empty list returns early, so the filter adapter keeps whatever it showed
        // before rather than being cleared.
        if (cities.isNullOrEmpty()) {
            return
        }
        // The filter list is configured lazily on first data, so the adapter is non-null before
        // setList is called.
        if (regionFilterAdapter == null) {
            configRegionFilterRecycle()
        }
        regionFilterAdapter?.setList(cities)
    }


    private fun setBranches(branches: List<Branch>?) {
        if (branches.isNullOrEmpty()) {
            return
        }
        if (branchFilterAdapter == null) {
            configBranchFilterRecycle()
        }
        branchFilterAdapter?.setList(branches)
    }


    private fun setAries(aries: List<Branch>?) {
        if (aries.isNullOrEmpty()) {
            return
        }
        if (areaFilterAdapter == null) {
            configAreaFilterRecycle()
        }
        areaFilterAdapter?.setList(aries)
    }


    private fun setProducts(productTypes: List<ProductType>?) {
        if (productTypes.isNullOrEmpty()) {
            return
        }
        if (productFilterAdapter == null) {
            configProductFilterRecycle()
        }
        productFilterAdapter?.setList(productTypes)
    }

    private fun setSalaryBank(salarybank: List<SalaryBank>?) {
        if (salarybank.isNullOrEmpty()) {
            return
        }
        if (salaryBankFilterAdaber == null) {
            configSalaryBankFilterRecycle()
        }
        salaryBankFilterAdaber?.setList(salarybank)
    }

    private fun setEmployees(employees: List<Employee>?) {
        if (employees.isNullOrEmpty()) {
            return
        }
        if (employeeFilterAdapter == null) {
            configEmployeeFilterRecycle()
        }
        employeeFilterAdapter?.setList(employees)
    }

    override fun onCheckedChanged(
        buttonView: CompoundButton?,
        isChecked: Boolean
    ) {
        // Only requests in one of these three statuses can be selected in bulk; the comparison
        // ignores case.
        val bankLead =WebEndPoint.BANK_LEAD.toString()
        val assignToSalesParson = WebEndPoint.ASSIGNED_TO_SALES_PARSON.toString()
        val assignToBranch = WebEndPoint.ASSIGNED_TO_THE_BRANCH.toString()

        if (isChecked) {
            // The count covers only rows that match, for example 2 of 5 rows, so the assign button
            // shows 2 rather than the full list size.
            var requestsCount = 0;
            adapter?.list?.forEach {
                if (it.status.equals(bankLead, true) ||
                    it.status.equals(assignToSalesParson, true) ||
                    it.status.equals(assignToBranch, true)
                ) {
                    requestsCount++;
                    it.select = true
                }

            }
            // A throwaway Request carries only the select flag that
            // updateBtnAssignForAllRequestsNumer reads.
            val request = Request()
            request.select = true
            updateBtnAssignForAllRequestsNumer(request, requestsCount)

            adapter?.notifyDataSetChanged()
        } else {
            // Unchecking clears every row, including rows selected by hand, and resets the count
            // to 0.
            adapter?.list?.forEach {
                it.select = false
            }
            val request = Request()
            request.select = false
            updateBtnAssignForAllRequestsNumer(request, 0)

            adapter?.notifyDataSetChanged()
        }

    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        if (resultCode == Activity.RESULT_OK) {
            // Code 45 updates status in place; 46 also leaves multi-select mode before reloading;
            // 30 and 31 only reload.
            if (requestCode == 45) {
                onOpparunityStatusUPdate(null);
            } else if (requestCode == 46) {
                adapter?.setShowMultiSelect(false);

                closeSelectAllMode()
                // The spinner is started before onRefresh so the reload is visible to the user.
                AppUtils.startRefresh(requireView().findViewById<BaseSwipeRefreshLayout>(R.id.reqListRefresh));
                onRefresh()
            } else if (requestCode == 30) {
                AppUtils.startRefresh(requireView().findViewById<BaseSwipeRefreshLayout>(R.id.reqListRefresh));
                onRefresh()
            } else if (requestCode == 31) {
                AppUtils.startRefresh(requireView().findViewById<BaseSwipeRefreshLayout>(R.id.reqListRefresh));
                onRefresh()
            }
        }
    }

    override fun onBackPressed() {
        // Back closes the top-most layer first, in this order: filter dialog, expanded search,
        // landing overlay, select-all mode, and only then finishes the activity.
        if (fragView != null && requireView().findViewById<FrameLayout>(R.id.reqListFilterDialogScreenGrey) != null) {
            if (requireView().findViewById<FrameLayout>(R.id.reqListFilterDialogScreenGrey).visibility == View.VISIBLE) {
                // Clicking the grey backdrop reuses its dismiss handler, so the dialog closes
                // exactly as a tap outside it would.
                requireView().findViewById<FrameLayout>(R.id.reqListFilterDialogScreenGrey).callOnClick()
            } else if (searchView?.isIconified == false) {
                requireView().findViewById<Toolbar>(R.id.reqListToolbar).collapseActionView()
            } else if (activity is LandingActivity && (activity as LandingActivity).findViewById<View>(R.id.layer).visibility == View.VISIBLE) {
                (activity as LandingActivity).hideLayerWithAssignToBranchANdSalesBtns((activity as LandingActivity).findViewById<View>(R.id.layer))
            } else if (requireView().findViewById<LinearLayout>(R.id.reqListSelectAllLayout).visibility == View.VISIBLE) {
                // Multi-select is switched off in the adapter before select-all mode is closed, so
                // rows stop showing check boxes.
                adapter?.setShowMultiSelect(false);
                closeSelectAllMode()
            } else {
                activity?.finish()
            }
        } else {
            // With no inflated view, back finishes the activity directly.
            activity?.finish()
        }
    }

}
