package co.pritetix.redffinanciers.modules.landing.request

import android.base.adapter.BaseRecyclerViewAdapter
import android.base.interfaces.OnLoadMoreListener
import android.os.Handler
import android.view.View
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import co.pritetix.redffinanciers.R
import co.pritetix.redffinanciers.utils.AppUtils
import co.pritetix.redffinanciers.utils.WebEndPoint
import com.fragment.BaseFragment
import webconnect.com.webconnect.listener.OnWebCallback

// Show/hide handlers for the filter dialogs of the request list: each toggles its dialog
// layout together with the shared screen grey, and loads the dialog's data when it opens empty.
class RequestListFrag : BaseFragment(), BaseRecyclerViewAdapter.OnItemClickListener<Any>, OnWebCallback, OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Read with !! when showing the region snackbar, so it must be set before that dialog opens.
     */
    private var fragView: View? = null

    private var regionFilterAdapter: RegionAdapter? = null
    private var areaFilterAdapter: RegionAdapter? = null
    private var branchFilterAdapter: RegionAdapter? = null
    private var employeeFilterAdapter: EmployeeFilterAdapter? = null
    private var productFilterAdapter: ProductAdapter? = null
    private var salaryBankFilterAdaber: SalaryBankAdapter? = null
    /**
     * Every filter dialog shares the single reqListFilterDialogScreenGrey overlay. Hiding any
     * dialog hides that grey, even if another dialog is still visible, so open and close them in
     * pairs.
     */
    fun showHideFilterDialogView(toShow: Boolean) {
        if (toShow) {
            requireView().findViewById<LinearLayout>(R.id.reqListFilterDialoglayout).visibility = View.VISIBLE
            requireView().findViewById<FrameLayout>(R.id.reqListFilterDialogScreenGrey).visibility = View.VISIBLE

        } else {
            requireView().findViewById<LinearLayout>(R.id.reqListFilterDialoglayout).visibility = View.GONE
            requireView().findViewById<FrameLayout>(R.id.reqListFilterDialogScreenGrey).visibility = View.GONE
        }
    }

    /**
     * Shows the region filter dialog, or hides it with the grey. On show with no regions loaded,
     * it starts the dialog's refresh spinner and then calls callRegionApi after the delay.
     */
    fun showHideRegionFilterDialogView(toShow: Boolean) {
        if (toShow) {
            // Data loads only when the adapter is missing or holds no items. An already filled
            // list is kept as is across reopens. Each open while the list is still empty schedules
            // one more delayed call.
            if (regionFilterAdapter?.list.isNullOrEmpty()) {
                if(citiesList.isNotEmpty()) AppUtils.showSnackBarAlert(fragView!!, "no cities in selected area")
                AppUtils.startRefresh(requireView().findViewById(R.id.reqListRegionFilterDialogRefresh))
                // The call runs 1300 ms after the spinner starts, not at once. The dialog is shown
                // in the meantime, so it opens with the spinner already going.
                Handler().postDelayed({
                    kotlin.run {
                        callRegionApi()
                    }
                }, 1300)
            }

            requireView().findViewById<LinearLayout>(R.id.reqListRegionFilterDialoglayout).visibility = View.VISIBLE
            requireView().findViewById<FrameLayout>(R.id.reqListFilterDialogScreenGrey).visibility = View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(R.id.reqListRegionFilterDialoglayout).visibility = View.GONE
            requireView().findViewById<FrameLayout>(R.id.reqListFilterDialogScreenGrey).visibility = View.GONE
        }
    }

    /**
     * Shows the area filter dialog, or hides it. On show with no areas loaded, it fills the list
     * after the delay by role.
     */
    fun showHideAreaFilterDialogView(toShow: Boolean) {
        if (toShow) {
            if (areaFilterAdapter?.list.isNullOrEmpty()) {
                AppUtils.startRefresh(requireView().findViewById(R.id.reqListAreaFilterDialogRefresh))
                Handler().postDelayed({
                    kotlin.run {
                        // Area data depends on ROLE. Sub-admins fetch it from the API, and region
                        // managers build it from the stored user model. Any other role loads
                        // nothing in this step.
                        if (ROLE == WebEndPoint.SUB_ADMIN_ROLE) {
                            callAreaApi()
                        } else if (ROLE == WebEndPoint.REGION_MANAGER_ROLE) {
                            // region managers take their areas from the stored user
                            AppUtils.getUserModel(requireActivity())?.let {
                                // A null area list on the user becomes an empty list, so setAries
                                // always gets a non-null mutable copy.
                                areaList = it.regionManagerAries ?: listOf()
                                setAries(areaList.toMutableList())
                            }
                            // Nothing here goes through the web callback, so the spinner is
                            // stopped in place. This runs even when the stored user model is null,
                            // leaving the list empty.
                            requireView().findViewById<SwipeRefreshLayout>(R.id.reqListAreaFilterDialogRefresh).isRefreshing = false
                        }
                    }
                }, 1300)
            }
            requireView().findViewById<LinearLayout>(R.id.reqListAreaFilterDialoglayout).visibility = View.VISIBLE
            requireView().findViewById<FrameLayout>(R.id.reqListFilterDialogScreenGrey).visibility = View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(R.id.reqListAreaFilterDialoglayout).visibility = View.GONE
            requireView().findViewById<FrameLayout>(R.id.reqListFilterDialogScreenGrey).visibility = View.GONE
        }
    }

    /**
     * Shows the branch filter dialog, or hides it. On show with no branches loaded, it calls
     * callBranchApi after the delay.
     */
    fun showHideBranchFilterDialogView(toShow: Boolean) {
        if (toShow) {
            if (branchFilterAdapter?.list.isNullOrEmpty()) {

                AppUtils.startRefresh(requireView().findViewById(R.id.reqListBranchFilterDialogRefresh))
                Handler().postDelayed({
                    kotlin.run {
                        callBranchApi()
                    }
                }, 1300)
            }
            requireView().findViewById<LinearLayout>(R.id.reqListBranchFilterDialoglayout).visibility = View.VISIBLE
            requireView().findViewById<FrameLayout>(R.id.reqListFilterDialogScreenGrey).visibility = View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(R.id.reqListBranchFilterDialoglayout).visibility = View.GONE
            requireView().findViewById<FrameLayout>(R.id.reqListFilterDialogScreenGrey).visibility = View.GONE
        }
    }

    /**
     * Shows the employee filter dialog, or hides it. On show with no employees loaded, it calls
     * callEmployeeApi after the delay.
     */
    fun showHideEmployeeFilterDialogView(toShow: Boolean) {
        if (toShow) {
            if (employeeFilterAdapter?.list.isNullOrEmpty()) {
                AppUtils.startRefresh(requireView().findViewById(R.id.reqListEmployeeFilterDialogRefresh))
                Handler().postDelayed({
                    kotlin.run {
                        callEmployeeApi()
                    }
                }, 1300)

            }
            requireView().findViewById<LinearLayout>(R.id.reqListEmployeeFilterDialoglayout).visibility = View.VISIBLE
            requireView().findViewById<FrameLayout>(R.id.reqListFilterDialogScreenGrey).visibility = View.VISIBLE

        } else {
            requireView().findViewById<LinearLayout>(R.id.reqListEmployeeFilterDialoglayout).visibility = View.GONE
            requireView().findViewById<FrameLayout>(R.id.reqListFilterDialogScreenGrey).visibility = View.GONE
        }
    }

    /**
     * Shows the salary bank filter dialog, or hides it. On show with no banks loaded, it calls
     * callSalaryBankApi after the delay.
     */
    fun showHideSalaryBankFilterDialogView(toShow: Boolean) {
        if (toShow) {
            if (salaryBankFilterAdaber?.list.isNullOrEmpty()) {
                AppUtils.startRefresh(requireView().findViewById(R.id.reqListSalaryBanknFilterDialogRefresh))
                Handler().postDelayed({
                    kotlin.run {
                        callSalaryBankApi()
                    }
                }, 1300)
            }
            requireView().findViewById<LinearLayout>(R.id.reqListSalaryBankFilterDialoglayout).visibility = View.VISIBLE
            requireView().findViewById<FrameLayout>(R.id.reqListFilterDialogScreenGrey).visibility = View.VISIBLE

        } else {
            requireView().findViewById<LinearLayout>(R.id.reqListSalaryBankFilterDialoglayout).visibility = View.GONE
            requireView().findViewById<FrameLayout>(R.id.reqListFilterDialogScreenGrey).visibility = View.GONE
        }
    }

    /**
     * Shows the product filter dialog, or hides it. On show with no products loaded, it calls
     * callProductApi after the delay.
     */
    fun showHideProductFilterDialogView(toShow: Boolean) {
        if (toShow) {
            if (productFilterAdapter?.list.isNullOrEmpty()) {
                AppUtils.startRefresh(requireView().findViewById(R.id.reqListProductFilterDialogRefresh))

                Handler().postDelayed({
                    kotlin.run {
                        callProductApi()
                    }
                }, 1300)
            }
            requireView().findViewById<LinearLayout>(R.id.reqListProductFilterDialoglayout).visibility = View.VISIBLE
            requireView().findViewById<FrameLayout>(R.id.reqListFilterDialogScreenGrey).visibility = View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(R.id.reqListProductFilterDialoglayout).visibility = View.GONE
            requireView().findViewById<FrameLayout>(R.id.reqListFilterDialogScreenGrey).visibility = View.GONE
        }
    }

    /**
     * The date dialog has no remote data, so it only toggles its layout and the shared grey.
     */
    fun showHideDateFilterDialogView(toShow: Boolean) {
        if (toShow) {
            requireView().findViewById<LinearLayout>(R.id.reqListDateFilterDialoglayout).visibility = View.VISIBLE
            requireView().findViewById<FrameLayout>(R.id.reqListFilterDialogScreenGrey).visibility = View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(R.id.reqListDateFilterDialoglayout).visibility = View.GONE
            requireView().findViewById<FrameLayout>(R.id.reqListFilterDialogScreenGrey).visibility = View.GONE
        }
    }

}
