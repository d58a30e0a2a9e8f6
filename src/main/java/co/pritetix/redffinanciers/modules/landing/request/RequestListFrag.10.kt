package co.pritetix.redffinanciers.modules.landing.request

import android.base.adapter.BaseRecyclerViewAdapter
import android.base.interfaces.OnLoadMoreListener
import android.base.ui.widget.BaseCheckBox
import android.base.ui.widget.BaseRecyclerView
import android.base.ui.widget.BaseSwipeRefreshLayout
import android.base.ui.widget.BaseTextView
import android.os.Handler
import android.view.View
import android.widget.CompoundButton
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import co.pritetix.redffinanciers.R
import co.pritetix.redffinanciers.model.Branch
import co.pritetix.redffinanciers.model.BranchesModel
import co.pritetix.redffinanciers.model.CityModel
import co.pritetix.redffinanciers.model.Employee
import co.pritetix.redffinanciers.model.EmployeeModel
import co.pritetix.redffinanciers.model.ProductTypeModel
import co.pritetix.redffinanciers.model.RegionModel
import co.pritetix.redffinanciers.model.RequestModel
import co.pritetix.redffinanciers.model.ResponseModel
import co.pritetix.redffinanciers.model.SalaryBankModel
import co.pritetix.redffinanciers.modules.landing.LandingActivity
import co.pritetix.redffinanciers.modules.landing.request.model.RequestFilter
import co.pritetix.redffinanciers.modules.landing.request.model.RequestFilterModel
import co.pritetix.redffinanciers.utils.AppConstants
import co.pritetix.redffinanciers.utils.AppUtils
import co.pritetix.redffinanciers.widget.AppEditText
import com.fragment.BaseFragment
import com.util.categories.ValidatorUtil
import webconnect.com.webconnect.listener.OnWebCallback

class RequestListFrag : BaseFragment(), BaseRecyclerViewAdapter.OnItemClickListener<Any>,
    OnWebCallback,
    OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener,CompoundButton.OnCheckedChangeListener {

    private var fragView: View? = null
    private var adapter: RequestAdapter? = null
    private var nextPage: Int = 0
    var citiesList = emptyList<Branch>()
        private set
    private var filterAdapter: RequestFilterAdapter? = null
    private var branchesList = emptyList<Branch>()
    private var areaList = emptyList<Branch>()
    private var employeeList = emptyList<Employee>()

    private fun colorFiltersDialogViewText(
        rf: RequestFilter,
        text: String?,
        any: String?,
        clearFilter: Boolean
    ) {
        var model: RequestFilterModel?
        if (clearFilter) {
            // Clearing resets the chip at rf.position to its default text, outline shape and
            // subtitle color; any is kept as it was.
            model = (filterAdapter?.list)?.get(rf.position)
            model?.text = getString(rf.defaultTextRes)
            model?.showIcon = false
            model?.customShapeBg = R.drawable.shape_rec_border_filter_more
            model?.customTextColor = R.color.requestInfoSubTitle
            filterAdapter?.notifyItemChanged(rf.position)
        } else {
            // An empty or null text leaves the chip unchanged, so a blank selection never paints
            // it as active.
            if (ValidatorUtil.isEmptyOrNull(text)) return

            model = (filterAdapter?.list)?.get(rf.position)
            model?.text = text!!
            model?.any = any
            model?.customShapeBg = R.drawable.shape_rec_solid_green_dark
            model?.customTextColor = R.color.white
            model?.showIcon = rf.isShowIcon
            filterAdapter?.notifyItemChanged(rf.position)
        }
    }

    private fun onOpparunityStatusUPdate(mes: String?) {
        AppUtils.showSnackBarInfo(
            fragView!!, mes
        )
        // The reload waits REFRESH_THEN_CALL_API_DELAY ms after the snackbar; a null message still
        // shows the snackbar and still reloads.
        Handler().postDelayed({
            AppUtils.startRefresh(requireView().findViewById<BaseSwipeRefreshLayout>(R.id.reqListRefresh))
            callApi()
        }, AppConstants.REFRESH_THEN_CALL_API_DELAY.toLong())
    }

    override fun <T> onSuccess(result: T, taskId: Int) {
        // isFinishing != false also stops when activity is null (fragment detached), so a late
        // callback never touches views.
        if (activity?.isFinishing != false) return
        // Requires both the stored root and the swipe layout to exist; callbacks arriving after
        // the view is gone are dropped.
        if (fragView == null || requireView().findViewById<BaseSwipeRefreshLayout?>(R.id.reqListRefresh) == null) return
        // Every response ends all refresh spinners, the list and each filter dialog, because any
        // request may have started one of them.
        requireView().findViewById<BaseSwipeRefreshLayout?>(R.id.reqListRefresh).isRefreshing =
            false

        requireView().findViewById<SwipeRefreshLayout?>(R.id.reqListRegionFilterDialogRefresh)
            .isRefreshing =
            false
        requireView().findViewById<SwipeRefreshLayout?>(R.id.reqListProductFilterDialogRefresh)
            .isRefreshing =
            false
        requireView().findViewById<SwipeRefreshLayout?>(R.id.reqListEmployeeFilterDialogRefresh)
            .isRefreshing =
            false
        requireView().findViewById<SwipeRefreshLayout?>(R.id.reqListBranchFilterDialogRefresh)
            .isRefreshing =
            false
        requireView().findViewById<SwipeRefreshLayout?>(R.id.reqListAreaFilterDialogRefresh)
            .isRefreshing =
            false
        requireView().findViewById<SwipeRefreshLayout?>(R.id.reqListSalaryBanknFilterDialogRefresh)
            .isRefreshing =
            false
        if (result is RequestModel) {
            when (taskId) {
                // first page: replace the whole list
                2 -> {
                    // The select-all box is unhooked before being unchecked so the reset does not
                    // fire onCheckedChanged, then rehooked for the user.
                    if (adapter?.showMultiSelect == true) {
                        requireView().findViewById<BaseCheckBox?>(R.id.reqListSelectAllCheckBox)
                            .setOnCheckedChangeListener(null)
                        requireView().findViewById<BaseCheckBox?>(R.id.reqListSelectAllCheckBox).isChecked=
                            false

                        requireView().findViewById<BaseCheckBox?>(R.id.reqListSelectAllCheckBox)
                            .setOnCheckedChangeListener(this)
                        (activity as LandingActivity).hideAssignAllBtn()
                    }
                    // clicks are ignored while the list is being replaced
                    adapter?.setOnItemClickListener(BaseRecyclerViewAdapter.OnItemClickListener<Any> { _, _, _ -> })
                    // The refresh flag is raised only while the list is swapped and lowered right
                    // after; keep setOnRefreshData(false) after the new list is set.
                    adapter?.setOnRefreshData(true)
                    adapter?.list = result.getData()?.opportunities?.toMutableList() ?: mutableListOf()
                    // Item clicks are restored only after the new list is in place, so a tap never
                    // hits a row from the old list.
                    adapter?.setOnItemClickListener(this)
                    adapter?.setOnRefreshData(false)
                    // A null adapter counts as empty too, because isEmpty() != false is true for
                    // null.
                    if (adapter?.list?.isEmpty() != false) {
                        val message = result.getMessage()
                        // A blank server message falls back to the generic no-data text.
                        val txt = if (ValidatorUtil.isEmptyOrNull(message)) {
                            getString(R.string.mes_no_data_available)
                        } else {
                            message
                        }
                        requireView().findViewById<BaseTextView?>(R.id.reqListEmpty).text = txt
                        requireView().findViewById<BaseTextView?>(R.id.reqListEmpty).visibility =
                            View.VISIBLE
                    } else {
                        requireView().findViewById<BaseTextView?>(R.id.reqListEmpty).visibility =
                            View.GONE
                    }
                    result.getData()?.pagination?.let { paganinatio ->
                        setPagniationTitle(
                            paganinatio.currentPage,
                            paganinatio.totalPages,
                            paganinatio.totalEntries
                        )
                    }
                }
                // following page: append to the list
                3 -> {
                    // Pages after the first are appended without touching the empty label or the
                    // pagination title.
                    adapter?.list?.addAll(
                        result.getData()?.opportunities ?: mutableListOf()
                    )
                }
                // assignment done
                8 -> {
                    AppUtils.showSnackBarInfo(
                        fragView!!,
                        getString(R.string.assign_successful)
                    )
                    // After an assignment the detail screen opens and the list reloads from the
                    // first page.
                    openDetailScreen(result.getData()?.opportunity)
                    onOpparunityStatusUPdate(null)
                }
            }

            // Runs for every RequestModel task, so the assignment response also sets the next
            // page; with no pagination it becomes -1, which marks that no page is left.
            nextPage = result.getData()?.pagination?.nextPage ?: -1
        } else if (result is ResponseModel) {
            when (taskId) {
                5 -> {
                    if (result is CityModel) {
                        // The search field of a filter dialog is shown only once its data has
                        // arrived.
                        requireView().findViewById<AppEditText?>(R.id.reqListRegionFilterDialogFilter).visibility =
                            View.VISIBLE
                        // Cities are kept in citiesList, and a copy goes to setCities so later
                        // filtering can start again from the full list.
                        citiesList = result.getData()?.cities ?: emptyList()
                        setCities(citiesList.toMutableList())
                    }

                }

                // opportunity accepted
                21 -> onOpparunityStatusUPdate(getString(R.string.accept_successful))
                50 -> {
                    if (result is RegionModel) {
                        areaList = result.getData()?.areas ?: emptyList()
                        setAries(areaList.toMutableList())
                    }
                }
                117 -> {
                    if (result is BranchesModel) {
                        requireView().findViewById<AppEditText?>(R.id.reqListBranchFilterDialogFilter).visibility =
                            View.VISIBLE
                        branchesList = result.getData()?.branches ?: emptyList()
                        setBranches(branchesList.toMutableList())
                    }
                }
                12 -> {
                    if (result is ProductTypeModel) {
                        setProducts(result.getData()?.productTypes)
                    }
                }
                17 -> {
                    if (result is SalaryBankModel) {
                        setSalaryBank(result.getData()?.salaryBank)
                    }
                }
                15 -> {
                    if (result is EmployeeModel) {
                        requireView().findViewById<AppEditText?>(R.id.reqListEmployeeFilterDialogFilter).visibility =
                            View.VISIBLE
                        employeeList = result.getData()?.employees ?: emptyList()
                        setEmployees(employeeList.toMutableList())
                    }
                }
            }
        }
        // Load-more is marked done and the footer hidden for every response type, including filter
        // data, so a pending load-more spinner never stays.
        requireView().findViewById<BaseRecyclerView?>(R.id.reqListRecycle).onLoadMoreComplete()
        adapter?.setHideFooter()
    }

}
