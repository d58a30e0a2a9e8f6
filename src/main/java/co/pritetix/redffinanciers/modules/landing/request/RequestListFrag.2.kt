package co.pritetix.redffinanciers.modules.landing.request

import android.base.adapter.BaseRecyclerViewAdapter
import android.base.interfaces.OnLoadMoreListener
import android.text.Editable
import android.text.TextWatcher
import android.view.View.GONE
import android.widget.CompoundButton
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import co.pritetix.redffinanciers.R
import co.pritetix.redffinanciers.model.Branch
import co.pritetix.redffinanciers.model.Employee
import co.pritetix.redffinanciers.model.User
import co.pritetix.redffinanciers.modules.landing.request.model.RequestFilter
import co.pritetix.redffinanciers.modules.landing.request.model.RequestFilterModel
import co.pritetix.redffinanciers.utils.AppUtils
import co.pritetix.redffinanciers.utils.WebEndPoint
import com.fragment.BaseFragment
import kotlinx.android.synthetic.main.frag_request_list.*
import webconnect.com.webconnect.listener.OnWebCallback

/**
 * Fragment listing requests with a role-dependent filter bar; it is its own click, web, load-more,
 * refresh and check-change listener, so config() hands it to many views.
 */
class RequestListFrag : BaseFragment(), BaseRecyclerViewAdapter.OnItemClickListener<Any?>,
    OnWebCallback,
    OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener, CompoundButton.OnCheckedChangeListener {

    // region Variables
    var regionFilterAdapter: RegionAdapter? = null
    var employeeFilterAdapter: EmployeeFilterAdapter? = null
    var branchFilterAdapter: RegionAdapter? = null
    private var REGION_FILTER: Int = 0
    private var ROLE: Int = 0
    var citiesList = listOf<Branch>()
    var branchesList = listOf<Branch>()
    var employeeList = listOf<Employee>()
    // endregion Variables

    private fun config() {
        enableBackPressCallback()
        enableActivityResultCallback()

        // ROLE must be read before the filters are built, since it decides which filter chips and
        // filter lists are configured below.
        ROLE = AppUtils.getRole(context!!)
        setupSearch()

        reqListFilterDialogActive.setOnClickListener(this)
        reqListFilterDialogAssignedToBranch.setOnClickListener(this)
        reqListFilterDialogAssigned.setOnClickListener(this)
        reqListFilterDialogApplied.setOnClickListener(this)
        reqListFilterDialogSigned.setOnClickListener(this)
        reqListFilterDialogRejected.setOnClickListener(this)
        reqListFilterDialogRejectedByBeneficiary.setOnClickListener(this)
        reqListFilterDialogAccepted.setOnClickListener(this)
        reqListDateFilterDialogNewesttoOldest.setOnClickListener(this)
        reqListDateFilterDialogOldesttoNewest.setOnClickListener(this)
        reqListRemainingDaysFilterDialog_asc.setOnClickListener(this)
        reqListRemainingDaysFilterDialogection_desc.setOnClickListener(this)
        // Tapping the grey backdrop closes every filter panel and the backdrop itself, whichever
        // panel was open.
        reqListFilterDialogScreenGrey.setOnClickListener {
            reqListFilterDialoglayout.visibility = GONE
            reqListRegionFilterDialoglayout.visibility = GONE
            reqListProductFilterDialoglayout.visibility = GONE
            reqListEmployeeFilterDialoglayout.visibility = GONE
            reqListBranchFilterDialoglayout.visibility = GONE
            reqListAreaFilterDialoglayout.visibility = GONE
            reqListFilterDialogScreenGrey.visibility = GONE
            reqListDateFilterDialoglayout.visibility = GONE
            reqListSalaryBankFilterDialoglayout.visibility = GONE
        }

        reqListRefresh.setOnRefreshListener(this)
        reqListSelectAllCheckBox.setOnCheckedChangeListener(this)
        configFilterRecycle()

        // These panel refresh layouts are disabled so a pull gesture inside a filter list does not
        // trigger a refresh.
        reqListRegionFilterDialogRefresh.isEnabled = false
        reqListProductFilterDialogRefresh.isEnabled = false
        reqListBranchFilterDialogRefresh.isEnabled = false
        reqListAreaFilterDialogRefresh.isEnabled = false
        // This layout is only told to stop refreshing; unlike the others, pull-to-refresh is left
        // enabled.
        reqListSalaryBanknFilterDialogRefresh.isRefreshing = false

        // Sub admins and region managers get the full filter set; other roles are fixed to their own city
        if ((ROLE == WebEndPoint.SUB_ADMIN_ROLE || ROLE == WebEndPoint.REGION_MANAGER_ROLE)) {
            configRegionFilterRecycle()
            configAreaFilterRecycle()
            configProductFilterRecycle()
            configEmployeeFilterRecycle()
            configBranchFilterRecycle()
            configSalaryBankFilterRecycle()

            // Filters
            addFilterToList(
                RequestFilterModel(
                    getString(R.string.status), false,
                    0, R.drawable.shape_rec_border_filter_more,
                    R.color.requestInfoSubTitle, null, RequestFilter.STATUS.apply { position = 0 }
                )
            )

            // The position set on each RequestFilter entry matches its insertion order (0 to 7
            // here); the enum entries are shared singletons, so apply overwrites whatever position
            // an earlier call left on them.
            addFilterToList(
                RequestFilterModel(
                    getString(R.string.area), false,
                    0, R.drawable.shape_rec_border_filter_more,
                    R.color.requestInfoSubTitle, null, RequestFilter.AREA.apply { position = 1 }
                )
            )
            addFilterToList(
                RequestFilterModel(
                    getString(R.string.city), false,
                    0, R.drawable.shape_rec_border_filter_more,
                    R.color.requestInfoSubTitle, null, RequestFilter.CITY.apply { position = 2 }
                )
            )
            addFilterToList(
                RequestFilterModel(
                    getString(R.string.product_type), false,
                    0, R.drawable.shape_rec_border_filter_more,
                    R.color.requestInfoSubTitle, null, RequestFilter.PRODUCT.apply { position = 3 }
                )
            )
            addFilterToList(
                RequestFilterModel(
                    getString(R.string.employee), false,
                    0, R.drawable.shape_rec_border_filter_more,
                    R.color.requestInfoSubTitle, null, RequestFilter.EMPLOYEE.apply { position = 4 }
                )
            )
            addFilterToList(
                RequestFilterModel(
                    getString(R.string.branch), false,
                    0, R.drawable.shape_rec_border_filter_more,
                    R.color.requestInfoSubTitle, null, RequestFilter.BRANCH.apply { position = 5 }
                )
            )
            addFilterToList(
                RequestFilterModel(
                    getString(R.string.salarybank), false,
                    0, R.drawable.shape_rec_border_filter_more,
                    R.color.requestInfoSubTitle, null, RequestFilter.SALARYBANK.apply { position = 6 }
                )
            )
            addFilterToList(
                RequestFilterModel(
                    getString(R.string.sort_by), false,
                    0, R.drawable.shape_rec_border_filter_more,
                    R.color.requestInfoSubTitle, null, RequestFilter.SORTBY.apply { position = 7 }
                )
            )

        } else {
            // Filters
            addFilterToList(
                RequestFilterModel(
                    getString(R.string.status), false,
                    0, R.drawable.shape_rec_border_filter_more,
                    R.color.requestInfoSubTitle, null, RequestFilter.STATUS.apply { position = 0 }
                )
            )

            // Non-admin roles are pinned to their own city: REGION_FILTER takes the city id, or 0
            // when the user, city or id is missing.
            val userModel: User? = AppUtils.getUserModel(context!!)
            REGION_FILTER = userModel?.city?.id?.toInt() ?: 0

            // The city chip uses the user's city name and a solid green style instead of a title
            // string, marking a fixed filter; the !! throws when no user or city name is stored,
            // even though REGION_FILTER above falls back to 0.
            addFilterToList(
                RequestFilterModel(
                    userModel?.city?.name!!, false,
                    0, R.drawable.shape_rec_solid_green_dark,
                    R.color.white, null, RequestFilter.CITY.apply { position = 1 }
                )
            )

            // In this branch positions are renumbered from 0 to 4 (5 for sales managers), so code
            // that reads position must not assume the admin layout.
            addFilterToList(
                RequestFilterModel(
                    getString(R.string.product_type), false,
                    0, R.drawable.shape_rec_border_filter_more,
                    R.color.requestInfoSubTitle, null, RequestFilter.PRODUCT.apply { position = 2 }
                )
            )

            addFilterToList(
                RequestFilterModel(
                    getString(R.string.salarybank), false,
                    0, R.drawable.shape_rec_border_filter_more,
                    R.color.requestInfoSubTitle, null, RequestFilter.SALARYBANK.apply { position = 3 }
                )
            )

            addFilterToList(
                RequestFilterModel(
                    getString(R.string.sort_by), false,
                    0, R.drawable.shape_rec_border_filter_more,
                    R.color.requestInfoSubTitle, null, RequestFilter.SORTBY.apply { position = 4 }
                )
            )

            // Only sales managers get the employee filter, appended last at position 5; sales
            // persons instead lose the "active" and "assigned to branch" status options.
            if (ROLE == WebEndPoint.SALES_MANAGER_ROLE) {
                addFilterToList(
                    RequestFilterModel(
                        getString(R.string.employee), false, 0,
                        R.drawable.shape_rec_border_filter_more,
                        R.color.requestInfoSubTitle, null, RequestFilter.EMPLOYEE.apply { position = 5 }
                    )
                )

            } else if (ROLE == WebEndPoint.SALES_PERSON_ROLE) {
                reqListFilterDialogAssignedToBranch.visibility = GONE
                reqListFilterDialogActive.visibility = GONE
            }
        }

        // Runs after the filter chips are added so the main list is set up once the filter bar is
        // complete.
        configRecycle()

        // Typing filters cities by name, case-insensitively, only after more than two characters;
        // shorter text restores the full list, so clearing the field shows every city again. For
        // "ri" the full list shows, for "riy" only names containing it.
        reqListRegionFilterDialogFilter.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s.toString().length > 2) {
                    // citiesList is never changed here; the adapter receives a new filtered list,
                    // so the source stays complete for the next keystroke.
                    val filteredList: List<Branch> = citiesList.filter {
                        it.name.contains(s.toString(), true)
                    }
                    regionFilterAdapter?.setList(filteredList)
                }
                else {regionFilterAdapter?.setList(
                    citiesList.toMutableList())}
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        // Same three-character rule as the city search, applied to employeeList.
        reqListEmployeeFilterDialogFilter.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s.toString().length > 2) {
                    val filteredList: List<Employee> = employeeList.filter {
                        it.name.contains(s.toString(), true)
                    }
                    employeeFilterAdapter?.setList(filteredList)
                }
                else {employeeFilterAdapter?.setList(
                    employeeList.toMutableList())}
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        // Same three-character rule as the city search, applied to branchesList.
        reqListBranchFilterDialogFilter.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s.toString().length > 2) {
                    val filteredList: List<Branch> = branchesList.filter {
                        it.name.contains(s.toString(), true)
                    }
                    branchFilterAdapter?.setList(filteredList)
                }
                else {branchFilterAdapter?.setList(
                    branchesList.toMutableList())}
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })


    }
}
