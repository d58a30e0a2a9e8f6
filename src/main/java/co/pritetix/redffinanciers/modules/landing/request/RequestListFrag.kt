/*
 * Shows the server's paginated request list under a row of filter chips that open overlay dialogs
 * for status, area, city, product, employee, branch, salary bank and sort order. Each choice is
 * kept in an integer field where 0 means unset, and callApi and callLoadMoreApi rebuild the query
 * from those fields and the search text on every call. Replies reach onSuccess and onError, which
 * route them by task id into the list or into a dialog adapter. Long press and the select-all box
 * gather assignable rows for LandingActivity's assign buttons. Results from launched screens
 * reload the list through onActivityResult.
 */
package co.pritetix.redffinanciers.modules.landing.request

import android.animation.Animator
import android.animation.AnimatorInflater
import android.app.Activity
import android.base.adapter.BaseRecyclerViewAdapter
import android.base.interfaces.OnLoadMoreListener
import android.base.ui.widget.BaseCheckBox
import android.base.ui.widget.BaseRecyclerView
import android.base.ui.widget.BaseSwipeRefreshLayout
import android.base.ui.widget.BaseTextView
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.View.GONE
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import co.pritetix.redffinanciers.R
import co.pritetix.redffinanciers.http.HttpCallBack
import co.pritetix.redffinanciers.model.Branch
import co.pritetix.redffinanciers.model.BranchesModel
import co.pritetix.redffinanciers.model.CityModel
import co.pritetix.redffinanciers.model.Employee
import co.pritetix.redffinanciers.model.EmployeeModel
import co.pritetix.redffinanciers.model.ErrorModel
import co.pritetix.redffinanciers.model.ProductType
import co.pritetix.redffinanciers.model.ProductTypeModel
import co.pritetix.redffinanciers.model.RegionModel
import co.pritetix.redffinanciers.model.Request
import co.pritetix.redffinanciers.model.RequestModel
import co.pritetix.redffinanciers.model.ResponseModel
import co.pritetix.redffinanciers.model.SalaryBank
import co.pritetix.redffinanciers.model.SalaryBankModel
import co.pritetix.redffinanciers.model.User
import co.pritetix.redffinanciers.modules.landing.LandingActivity
import co.pritetix.redffinanciers.modules.landing.request.model.RequestFilter
import co.pritetix.redffinanciers.modules.landing.request.model.RequestFilterModel
import co.pritetix.redffinanciers.utils.AppConstants
import co.pritetix.redffinanciers.utils.AppConstants.Companion.BUNDLE_ID
import co.pritetix.redffinanciers.utils.AppConstants.Companion.BUNDLE_MODEL
import co.pritetix.redffinanciers.utils.AppUtils
import co.pritetix.redffinanciers.utils.AppUtils.Companion.getUserModel
import co.pritetix.redffinanciers.utils.AppUtils.Companion.headerParam
import co.pritetix.redffinanciers.utils.AppUtils.Companion.localeParam
import co.pritetix.redffinanciers.utils.WebEndPoint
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
import co.pritetix.redffinanciers.widget.AppEditText
import com.activity.ActivityManager
import com.fragment.BaseFragment
import com.util.categories.LogUtil
import com.util.categories.SystemUtil
import com.util.categories.ValidatorUtil
import com.util.categories.ValidatorUtil.isEmptyOrNull
import java.util.ArrayList
import kotlinx.android.synthetic.main.request_list.*
import webconnect.com.webconnect.WebConnect
import webconnect.com.webconnect.listener.OnWebCallback

/**
 * Listens for several things at once: taps on its own request rows, every network reply through
 * OnWebCallback, pagination, pull-to-refresh and the select-all checkbox. onClick, inherited from
 * BaseFragment, receives the taps on the status and sort options that config registers.
 */
class RequestListFrag : BaseFragment(), BaseRecyclerViewAdapter.OnItemClickListener<Any>, OnWebCallback, OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Inflated once by initUI and then reused, so a re-created page gets back the same view tree
     * with its earlier state. Snackbars are anchored on it.
     */
    var fragView : View? = null
    /**
     * Shared across rejections: a row's reject tap overwrites BUNDLE_ID here, and
     * rejectBtnsHandling later adds BUNDLE_TYPE before it launches the reject screen with this
     * bundle.
     */
    val bundleReject = Bundle()

    var searchView: SearchView? = null
    /**
     * Set only by a submitted query longer than two characters and reset to empty when the search
     * view collapses. callApi and callLoadMoreApi send it as the search parameter only when it is
     * not empty.
     */
    var searchQuery: String = ""
    /**
     * Set in onDestroyView and never reset. Once the view has been torn down, onViewCreated skips
     * config, so the reused fragView keeps the listeners and chips wired on the first pass.
     */
    var viewDestroyed = false
    /**
     * Holds the chip models in the order config adds them. The coloring methods reach chips by
     * index, so that order must stay in step with the positions config assigns.
     */
    var filterAdapter: RequestFilterAdapter? = null
    var regionFilterAdapter: RegionAdapter? = null
    var areaFilterAdapter: RegionAdapter? = null
    var employeeFilterAdapter: EmployeeFilterAdapter? = null
    var branchFilterAdapter: RegionAdapter? = null
    var productFilterAdapter: ProductAdapter? = null
    var salaryBankFilterAdaber: SalaryBankAdapter? = null
    /**
     * The main request list; its showMultiSelect flag decides whether taps toggle selection or
     * open screens.
     */
    var adapter: RequestAdapter? = null
    /**
     * Next page number from the last list reply. It is 0 before any reply and -1 when a reply
     * carries no pagination, and onLoadMore fetches only while it is above 0.
     */
    var nextPage: Int = 0
    /**
     * Each filter field below holds a selected id or option constant, with 0 meaning no filter,
     * and only values above 0 reach the query. REGION_FILTER carries the city id behind the CITY
     * chip.
     */
    var STATUS_FILTER: Int = 0
    var REGION_FILTER: Int = 0
    var AREA_FILTER: Int = 0
    var PRODUCT_FILTER: Int = 0
    var EMPLOYEE_FILTER: Int = 0
    var BRANCH_FILTER: Int = 0
    var SORTBY_FILTER: Int = 0
    var SALARYBANK_FILTER: Int = 0
    /**
     * Read from AppUtils.getRole at the start of config; it decides which chips exist, which query
     * parameters are sent and which assignment flow runs.
     */
    var ROLE: Int = 0
    /**
     * Set by a single row's assign tap and consumed once by assignMultiRequestsBtnHandling. That
     * method nulls it, so the next assignment falls back to the selected rows.
     */
    var bundleAssignSignle: Bundle? = null
    // With an area filter set, only branches of that area are returned; branches without an area id are kept
    var citiesList = listOf<Branch>()
        get() {
            if (AREA_FILTER > 0)
                // For example, with AREA_FILTER 4 a branch whose area id is "4" is kept, one with
                // area id "5" is dropped, and one with no area is kept through the ?: true.
                return field.filter { it.area?.id?.equals("$AREA_FILTER",true) ?: true }
            else
                return field
        }
        /**
         * Only the city reply in onSuccess (task 5) assigns the raw list; readers get it through
         * the area check above.
         */
        private set
    /**
     * The unfiltered lists from the last replies. The dialog search watchers filter copies of them
     * and restore them in full when the typed text drops to two characters or fewer.
     */
    var branchesList = listOf<Branch>()
    var areaList = listOf<Branch>()
    var employeeList = listOf<Employee>()


    override fun initUI(inflater: LayoutInflater, container: ViewGroup?): View {
        // The null check keeps the first inflated tree. Because no parent is passed, the layout
        // root's own layout attributes are not applied.
        if (fragView == null){
            fragView = inflater.inflate(R.layout.request_list, null)
        }
        // onPageSelected(1) runs 650 ms after initUI only while this page is the one on screen, so
        // a page re-made as a neighbour takes no Back, results or load from the page shown.
        Handler().postDelayed({
            if (userVisibleHint) onPageSelected(1)
        }, 650)

        return fragView!!
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        LogUtil.d("frag", "savedInstanceState == null: ${savedInstanceState == null}")
        LogUtil.d("frag", "viewDestroyed : $viewDestroyed")
        // Keeps the cached view from being wired a second time; see viewDestroyed.
        if (!viewDestroyed) {
            config()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewDestroyed = true
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        LogUtil.d("frag", "onViewStateRestored")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean("nothing_key",true)
        LogUtil.d("frag", "onSaveInstance")
        super.onSaveInstanceState(outState)
    }

    /**
     * Order matters here. ROLE must be read before the chips are built, and configFilterRecycle
     * must create filterAdapter before any addFilterToList call, because addFilterToList silently
     * drops chips while the adapter is null. The synthetic view references used below resolve
     * against the current view, so config needs onViewCreated to have run.
     */
    private fun config() {
        // Registers Back and activity results with LandingActivity at once; onPageSelected repeats
        // this whenever the page becomes visible.
        enableBackPressCallback()
        enableActivityResultCallback()

        ROLE = AppUtils.getRole(context!!)
        setupSearch()

        // Every status and sort option in the dialogs routes to onClick, which tells them apart by
        // view id.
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
        // Tapping the grey backdrop closes whichever dialog is open by hiding all of them together
        // with the backdrop. onBackPressed reuses this through callOnClick.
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

        // Pull-to-refresh reloads page one, and the select-all box drives onCheckedChanged.
        reqListRefresh.setOnRefreshListener(this)
        reqListSelectAllCheckBox.setOnCheckedChangeListener(this)
        configFilterRecycle()

        // The user cannot pull the dialog lists' swipe layouts. Their spinners are started by
        // startRefresh when a dialog loads and stopped in onSuccess and onError.
        reqListRegionFilterDialogRefresh.isEnabled = false
        reqListProductFilterDialogRefresh.isEnabled = false
        reqListBranchFilterDialogRefresh.isEnabled = false
        reqListAreaFilterDialogRefresh.isEnabled = false
        reqListSalaryBanknFilterDialogRefresh.isRefreshing = false

        // Sub admins and region managers get the full filter set; other roles are fixed to their own city
        if ((ROLE == WebEndPoint.SUB_ADMIN_ROLE || ROLE == WebEndPoint.REGION_MANAGER_ROLE)) {
            // Only these roles get their dialog adapters here. For the other roles, the set...
            // methods create an adapter on the first non-empty reply if one is missing (setCities
            // also on an empty one).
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

            // For other roles the city is fixed to the stored user's city, whose id becomes
            // REGION_FILTER (0 if missing). callApi sends the city parameter only for sub admins
            // and region managers, so here the value feeds the multi-select check in configRecycle
            // and the BUNDLE_ID of a multi-assignment.
            val userModel: User? = AppUtils.getUserModel(context!!)
            REGION_FILTER = userModel?.city?.id?.toInt() ?: 0

            // The city chip starts filled green with the user's city name, and the !! makes config
            // throw if that name is absent. For these roles chip indexes run 0 to 4, with 5 added
            // for sales managers.
            addFilterToList(
                RequestFilterModel(
                    userModel?.city?.name!!, false,
                    0, R.drawable.shape_rec_solid_green_dark,
                    R.color.white, null, RequestFilter.CITY.apply { position = 1 }
                )
            )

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

            // Sales managers can also filter by employee; callEmployeeApi limits that list to the
            // manager's own branch.
            if (ROLE == WebEndPoint.SALES_MANAGER_ROLE) {
                addFilterToList(
                    RequestFilterModel(
                        getString(R.string.employee), false, 0,
                        R.drawable.shape_rec_border_filter_more,
                        R.color.requestInfoSubTitle, null, RequestFilter.EMPLOYEE.apply { position = 5 }
                    )
                )

            } else if (ROLE == WebEndPoint.SALES_PERSON_ROLE) {
                // Sales persons lose the active and assigned-to-branch status options.
                reqListFilterDialogAssignedToBranch.visibility = GONE
                reqListFilterDialogActive.visibility = GONE
            }
        }

        configRecycle()

        reqListRegionFilterDialogFilter.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Filtering starts at the third typed character: "ri" shows the whole list, while
                // "riy" keeps names containing it, ignoring case. citiesList already applies the
                // area filter, so both paths stay within the chosen area.
                if (s.toString().length > 2) {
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

        reqListEmployeeFilterDialogFilter.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Same three-character threshold as the city search, applied to the last employee
                // reply.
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

        reqListBranchFilterDialogFilter.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Same threshold, applied to the last branch reply. Unlike cities, branches are
                // not narrowed by area.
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

    override fun onPageSelected(pos: Int) {
        // Registers this fragment for activity results and Back each time its page becomes
        // visible, but only under LandingActivity.
        enableActivityResultCallback()
        enableBackPressCallback()
        LogUtil.d("page", "ReqLisrFrag, onPageSelected")
        // Runs only for the page on screen (the landing's selection or initUI's check), so its view
        // exists here.
        val reqListRefresh = view!!.findViewById<BaseSwipeRefreshLayout>(R.id.reqListRefresh)
        if (reqListRefresh != null) {
            // The spinner starts before the request, and the reply handlers stop it.
            reqListRefresh.isRefreshing = true
        }
        // Each visit reloads page one with the current filters and search text.
        callApi()
    }

    private fun setupSearch() {
        // Inflates the search menu into the fragment's toolbar and keeps its SearchView.
        // onBackPressed checks that view's isIconified to decide whether Back should collapse the
        // search.
        view!!.findViewById<Toolbar>(R.id.reqListToolbar).run {
            inflateMenu(R.menu.search_menu)
            val searchMenu = menu.findItem(R.id.searchIcon)
            searchMenu.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
                override fun onMenuItemActionExpand(item: MenuItem?): Boolean {
                    return true
                }

                // Collapsing the search action, from the toolbar or from Back, clears any active
                // query and reloads.
                override fun onMenuItemActionCollapse(item: MenuItem?): Boolean {
                    onCloseSearch()
                    return true
                }
            })

            searchView = searchMenu.actionView as SearchView
            if (searchView != null) {
                searchView!!.queryHint = getString(R.string.oppar_search_hint)
            }

            searchView?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(query: String?): Boolean {
                    // Queries of three or more characters are stored and fetched at once. Shorter
                    // ones show a hint and return false, which leaves the SearchView to its
                    // default handling.
                    if (query != null && query.length > 2) {
                        searchQuery = query
                        AppUtils.startRefresh(view!!.findViewById<BaseSwipeRefreshLayout>(R.id.reqListRefresh))
                        callApi()
                        return true
                    } else {
                        AppUtils.showSnackBarInfo(fragView!!, getString(R.string.error_search_query_length))
                        return false
                    }
                }

                override fun onQueryTextChange(query: String?): Boolean {
                    // Typing alone never fetches; the list changes only on submit or collapse.
                    return false
                }
            })
        }
    }

    private fun onCloseSearch() {
        // Nothing is fetched when no query was submitted, so collapsing an unused search costs no
        // request.
        if (!ValidatorUtil.isEmptyOrNull(searchQuery)) {
            AppUtils.startRefresh(view!!.findViewById<BaseSwipeRefreshLayout>(R.id.reqListRefresh))
            searchQuery = ""
            callApi()
        }
    }

    private fun enableBackPressCallback() {
        // Registration happens only when the host is LandingActivity; under any other host nothing
        // is registered.
        if (activity is LandingActivity) {
            (activity as LandingActivity).enableOnBackForFragment(this)
        }
    }

    private fun enableActivityResultCallback() {
        if (activity is LandingActivity) {
            (activity as LandingActivity).enablOnActivityResultForFragment(this)
        }
    }

    fun addFilterToList(filter: RequestFilterModel) {
        // With no adapter the chip is dropped and nothing is notified. Otherwise the new chip is
        // the last item: with four chips already present the size becomes 5 and index 4 is
        // announced.
        filterAdapter?.let {
            it.list?.add(filter)
        }

        val index = filterAdapter?.list?.size
        if (index != null) {
            filterAdapter?.notifyItemInserted(index - 1)
        }
    }

    fun configFilterRecycle() {
        AppUtils.getScreenWidth(activity)
        val reqListFilterRecycle = view!!.findViewById<RecyclerView>(R.id.reqListFilterRecycle)
        reqListFilterRecycle.isNestedScrollingEnabled = true
        // Chips scroll horizontally in a single row.
        reqListFilterRecycle.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

        filterAdapter = RequestFilterAdapter(context!!)
        // Tapping a filter chip opens the dialog for that filter type, below the chip.
        filterAdapter?.setOnItemClickListener(ConfigFilterItemClickListener<Any>(this))
        reqListFilterRecycle.adapter = filterAdapter
    }

    fun configRegionFilterRecycle() {
        val reqListRegionFilterDialogRecycle = view!!.findViewById<BaseRecyclerView>(R.id.reqListRegionFilterDialogRecycle)
        reqListRegionFilterDialogRecycle.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        reqListRegionFilterDialogRecycle.setHasFixedSize(true)

        // isSelcted is the state the adapter leaves on the tapped city. A selected city applies
        // its filter and reloads; an unselected one clears the CITY filter, which also reloads.
        regionFilterAdapter = RegionAdapter(context!!)
        regionFilterAdapter?.run {
            setOnItemClickListener { _: View?, _: Int, item: Any? ->
                if (item is Branch) {
                    val region = item
                    if (region.isSelcted) {
                        REGION_FILTER = region.id.toInt()
                        // The city's area id is stored on the chip, so a later area choice can
                        // tell whether this city still belongs to it.
                        colorFiltersDialogViewText(RequestFilter.CITY, region.name, region.area?.id ?: "")

                        AppUtils.startRefresh(view!!.findViewById<BaseSwipeRefreshLayout>(R.id.reqListRefresh))
                        callApi()
                    } else {
                        clearFilter(RequestFilter.CITY)
                    }
                }
                // Whatever was tapped, the dialog closes and the keyboard opened by its search
                // field is hidden.
                showHideRegionFilterDialogView(false)
                SystemUtil.hideSoftInput(fragView)
            }
        }
        reqListRegionFilterDialogRecycle.adapter = regionFilterAdapter
    }

    fun configAreaFilterRecycle() {
        val reqListAreaFilterDialogRecycle = view!!.findViewById<BaseRecyclerView>(R.id.reqListAreaFilterDialogRecycle)
        reqListAreaFilterDialogRecycle.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        reqListAreaFilterDialogRecycle.setHasFixedSize(true)

        areaFilterAdapter = RegionAdapter(context!!)
        areaFilterAdapter?.run {
            setOnItemClickListener { _: View?, _: Int, item: Any? ->
                if (item is Branch) {
                    val area = item
                    if (area.isSelcted) {
                        AREA_FILTER = area.id.toInt()

                        // drop the city filter unless its stored id matches the newly selected area
                        if (REGION_FILTER > 0) {
                            var cityFilterItem: RequestFilterModel? = null
                            filterAdapter?.list?.let { list ->
                                for (filter in list) {
                                    if (filter.filterType == RequestFilter.CITY) {
                                        cityFilterItem = filter
                                        break
                                    }
                                }
                            }

                            val cityFilterAreaId = cityFilterItem?.areaId
                            // Compares the city filter's stored id with the new area id as
                            // strings, ignoring case. If no city filter exists, cityFilterAreaId
                            // is null, the check is always true, and the city selection is
                            // cleared.
                            if (!cityFilterAreaId.equals(AREA_FILTER.toString(), ignoreCase = true)) {
                                // The city adapter forgets its highlighted row. clearFilter skips
                                // its own reload here because callApi runs just below.
                                regionFilterAdapter?.clearLastSelectedItem()
                                clearFilter(RequestFilter.CITY, withCallApi = false)
                            }
                        }

                        colorFiltersDialogViewText(RequestFilter.AREA, area.name)
                        // With AREA_FILTER now set, the citiesList getter hands the dialog only
                        // this area's cities. For example, choosing area 4 leaves cities whose
                        // area id is "4" or unknown.
                        setCities(citiesList.toMutableList())

                        AppUtils.startRefresh(view!!.findViewById<BaseSwipeRefreshLayout>(R.id.reqListRefresh))
                        callApi()
                    } else {
                        // clearFilter zeroes AREA_FILTER first, so the setCities call after it
                        // sees the full city list again.
                        clearFilter(RequestFilter.AREA)
                        setCities(citiesList.toMutableList())
                    }
                }
                showHideAreaFilterDialogView(false)
                SystemUtil.hideSoftInput(fragView)
            }
        }
        reqListAreaFilterDialogRecycle.adapter = areaFilterAdapter
    }

    fun configSalaryBankFilterRecycle() {
        val reqListSalaryBanknFilterDialogRecycle = view!!.findViewById<BaseRecyclerView>(R.id.reqListSalaryBanknFilterDialogRecycle)
        reqListSalaryBanknFilterDialogRecycle.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        reqListSalaryBanknFilterDialogRecycle.setHasFixedSize(true)

        salaryBankFilterAdaber = SalaryBankAdapter(context!!)
        salaryBankFilterAdaber?.run {
            setOnItemClickListener { _: View?, _: Int, item: Any? ->
                if (item is SalaryBank) {
                    val salaryBank = item
                    if (salaryBank.isSelcted) {
                        // The salary bank id arrives as text and is parsed here. This dialog has
                        // no search field, so no keyboard is hidden.
                        SALARYBANK_FILTER = salaryBank.id.toInt()
                        colorFiltersDialogViewText(RequestFilter.SALARYBANK, salaryBank.name)

                        AppUtils.startRefresh(view!!.findViewById<BaseSwipeRefreshLayout>(R.id.reqListRefresh))
                        callApi()
                    } else {
                        clearFilter(RequestFilter.SALARYBANK)
                    }
                }
                showHideSalaryBankFilterDialogView(false)
            }
        }
        reqListSalaryBanknFilterDialogRecycle.adapter = salaryBankFilterAdaber
    }

    fun configProductFilterRecycle() {

        // Looks the list view up by id on each access; the product dialog has no search field.
        view!!.findViewById<BaseRecyclerView>(R.id.reqListProductFilterDialogRecycle).layoutManager =
                LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        view!!.findViewById<BaseRecyclerView>(R.id.reqListProductFilterDialogRecycle).setHasFixedSize(true)

        productFilterAdapter = ProductAdapter(context!!)
        productFilterAdapter?.setOnItemClickListener(object : BaseRecyclerViewAdapter.OnItemClickListener<Any> {
            override fun onItemClick(view: View?, position: Int, any: Any?) {
                if (any is ProductType) {
                    // Same pattern as the other dialogs: a selected item applies its filter and
                    // reloads, an unselected one clears the filter, and the dialog closes either
                    // way.
                    if (any.isSelcted) {
                        PRODUCT_FILTER = any.id.toInt()
                        colorFiltersDialogViewText(RequestFilter.PRODUCT, any.name)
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
                    if (any.isSelcted) {
                        // The employee id must be present; the !! asserts it.
                        EMPLOYEE_FILTER = any.id!!.toInt()
                        colorFiltersDialogViewText(RequestFilter.EMPLOYEE, any.name)
                        AppUtils.startRefresh(this@RequestListFrag.view!!.findViewById<BaseSwipeRefreshLayout>(R.id.reqListRefresh))
                        callApi()
                    } else {
                        clearFilter(RequestFilter.EMPLOYEE)
                    }
                }
                showHideEmployeeFilterDialogView(false)
                SystemUtil.hideSoftInput(fragView)
            }
        })
        view!!.findViewById<BaseRecyclerView>(R.id.reqListEmployeeFilterDialogRecycle).adapter = employeeFilterAdapter

    }

    fun configBranchFilterRecycle() {

        view!!.findViewById<BaseRecyclerView>(R.id.reqListBranchFilterDialogRecycle).layoutManager =
                LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        view!!.findViewById<BaseRecyclerView>(R.id.reqListBranchFilterDialogRecycle).setHasFixedSize(true)

        // Branches reuse the city adapter, shown with a hierarchy icon.
        branchFilterAdapter = RegionAdapter(context!!).apply {
            itemIcon = R.drawable.ic_hierarchy_grey
        }
        branchFilterAdapter?.setOnItemClickListener(object : BaseRecyclerViewAdapter.OnItemClickListener<Any> {
            override fun onItemClick(view: View?, position: Int, any: Any?) {
                if (any is Branch) {
                    if (any.isSelcted) {
                        BRANCH_FILTER = any.id.toInt()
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
        view!!.findViewById<BaseRecyclerView>(R.id.reqListRecycle).setOnLoadMoreListener(this)

        // useFooter gives the list a loading footer. onLoadMore, onSuccess and onError hide it
        // with setHideFooter.
        adapter = RequestAdapter(context!!).apply {
            useFooter()
        }
        adapter?.setOnItemLongClickListener(object : BaseRecyclerViewAdapter.OnItemLongClickListener<Any> {
            override fun onItemLongClick(view: View?, position: Int, any: Any?): Boolean {

                // The long-press path runs only while the adapter reports multi-select on;
                // otherwise a long press leaves select-all mode.
                if (adapter?.showMultiSelect == true) {

                    // Multi-assignment needs a city, because assignMultiRequestsBtnHandling sends
                    // REGION_FILTER as BUNDLE_ID. Without a city, multi-select is switched back
                    // off.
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
                            // Returning from the labelled lambda ends only this element, so the
                            // loop still visits every row while the flag stays true.
                            return@continueFor
                        }
                    }

                    if (isValidToSelect) {
                        // Only a bank-lead row becomes selected by the long press itself; rows in
                        // the other assignable statuses keep their current state.
                        if ((any as Request).status.equals(bankLeadStatus, true))
                            any.isSelect = true

                        // The first long press shows the select-all bar and redraws every row;
                        // later long presses redraw only the pressed row.
                        if (this@RequestListFrag.view!!.findViewById<LinearLayout>(R.id.reqListSelectAllLayout).visibility != View.VISIBLE) {
                            showSelectAll()
                            adapter?.notifyDataSetChanged()
                            LogUtil.d("assign", "adapter?.notifyDataSetChanged()")
                        } else {
                            adapter?.notifyItemChanged(position)
                            LogUtil.d("assign", "adapter?.notifyItemChanged(i)")
                        }

                        // Passes the pressed row's selection state to LandingActivity with a count
                        // of 1.
                        updateBtnAssignRequestsNumer(any)

                    } else
                        adapter?.showMultiSelect = false
                } else {
                    closeSelectAllMode()
                }
                return false
            }
        })
        // Plain taps go to onItemClick. onSuccess swaps this listener out briefly while it
        // replaces the list.
        adapter?.setOnItemClickListener(this)
        view!!.findViewById<BaseRecyclerView>(R.id.reqListRecycle).adapter = adapter

    }

    private fun closeSelectAllMode() {
        hideSelectAll()
        (activity as LandingActivity).hideAssignAllBtn()
        adapter?.list?.forEach { it.isSelect = false }
        // The checkbox listener is detached while unchecking, so onCheckedChanged does not run its
        // deselect pass and report a count. It is reattached afterwards.
        view!!.findViewById<BaseCheckBox>(R.id.reqListSelectAllCheckBox).setOnCheckedChangeListener(null)
        view!!.findViewById<BaseCheckBox>(R.id.reqListSelectAllCheckBox).isChecked = false
        view!!.findViewById<BaseCheckBox>(R.id.reqListSelectAllCheckBox).setOnCheckedChangeListener(this)
        adapter?.notifyDataSetChanged()
    }

    private fun closeSelectAllModeWithoutRefreshList() {
        // Hides the bar and the assign button but keeps the row selections and the list as they
        // are.
        hideSelectAll()
        (activity as LandingActivity).hideAssignAllBtn()
    }

    /**
     * The default count of 1 is the change for a single request.
     */
    private fun updateBtnAssignRequestsNumer(any: Any?, count: Int = 1) {
        (activity as LandingActivity).assignAllBtn((any as Request).isSelect, count)
    }

    /**
     * Sends an absolute count for all rows, whereas updateBtnAssignRequestsNumer sends a change of
     * one. onCheckedChanged passes a throwaway Request only to carry the isSelect flag.
     */
    private fun updateBtnAssignForAllRequestsNumer(any: Any?, count: Int) {
        (activity as LandingActivity).assignAllModelBtn((any as Request).isSelect, count)
    }

    override fun onItemClick(view: View?, position: Int, item: Any?) {
        // Taps without a view are ignored.
        view ?: return

        if (view.id == co.pritetix.redffinancier.R.id.reqItemMainLayout)
        {
            // In multi-select mode, a tap on the row body toggles selection for assignable rows
            // and does nothing for others. The return keeps the role handling below from opening
            // details.
            if (adapter?.showMultiSelect == true)
            {
                val model = item as Request
                if (model.status.equals(BANK_LEAD.toString(), true) || model.status.equals(ASSIGNED_TO_SALES_PARSON.toString(), true) || model.status.equals(ASSIGNED_TO_THE_BRANCH.toString(), true))
                {
                    model.isSelect = !model.isSelect
                    try {
                        adapter?.notifyItemChanged(position)
                    } catch (e: IllegalStateException) {
                        e.printStackTrace()
                    }
                    updateBtnAssignRequestsNumer(item)

                    if (!model.isSelect)
                    {
                        // Uncheck "select all" without triggering its listener
                        requireView().findViewById<BaseCheckBox>(R.id.reqListSelectAllCheckBox).setOnCheckedChangeListener(null)
                        requireView().findViewById<BaseCheckBox>(R.id.reqListSelectAllCheckBox).isChecked = false
                        requireView().findViewById<BaseCheckBox>(R.id.reqListSelectAllCheckBox).setOnCheckedChangeListener(this)
                    }

                }
                return
            }

        }

        // Sales persons get their own button rules; the role is read again from AppUtils instead
        // of from the ROLE field.
        if (AppUtils.getRole(context!!) == SALES_PERSON_ROLE)
        {
            when(view.id)
            {
                co.pritetix.redffinancier.R.id.reqItemAccept ->{
                    item as Request
                    val bundle = Bundle()
                    bundle.putString(BUNDLE_ID, item.id)
                    // Accepting opens the approval reason screen with request code 45. A
                    // successful result reloads the list after a delay in onActivityResult.
                    ActivityManager.with(activity!!)
                            .startActivityForResult(ApproveReasonActivity::class.java, 45)
                            .bundle(bundle)
                            .animation(R.anim.slide_in_right, R.anim.slide_out_right)
                            .build()
                }
                co.pritetix.redffinancier.R.id.reqItemAssign ->{
                    val request = item as Request
                    // After confirmation, the request is assigned to the current sales person by a
                    // direct PUT (task 8) instead of through a search screen.
                    AppUtils.dialog(context,
                            getString(R.string.mes_assign_selsperson),
                            getString(R.string.yes),
                            getString(R.string.cancel)
                    ) { _, _ ->
                        AppUtils.startRefresh(requireView().findViewById<BaseSwipeRefreshLayout>(R.id.reqListRefresh))
                        callAssignToSalsePersonApi(request.id)
                    }
                }
                co.pritetix.redffinancier.R.id.reqItemMainLayout ->{
                    if (item is Request)
                    {
                        // For sales persons, bank-lead and assigned-to-branch rows do not open
                        // details.
                        if (!item.status.equals(BANK_LEAD.toString(), true) && !item.status.equals(ASSIGNED_TO_THE_BRANCH.toString(), true))
                        {
                            openDetailScreen(item)
                        }
                    }
                }
                co.pritetix.redffinancier.R.id.reqItemReject ->{
                    if (item !is Request) return
                    // The id waits in bundleReject until a reject button in LandingActivity calls
                    // rejectBtnsHandling.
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
                    // A single assignment uses the same bundle shape as a multi-assignment, a
                    // one-element id list under BUNDLE_MODEL. It takes the row's own city id as
                    // BUNDLE_ID instead of REGION_FILTER.
                    val item = item as? Request ?: return
                    bundleAssignSignle = Bundle()
                    val ids = arrayOf(item.id)
                    bundleAssignSignle?.putSerializable(
                            BUNDLE_MODEL, ArrayList<String?>(ids.toList())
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
        // A null item puts a null id in the bundle. Request code 30 makes a successful return
        // reload the list.
        bundle.putString(BUNDLE_ID, item?.id)
        ActivityManager.with(context!!)
            .startActivityForResult(RequestDetailActivity::class.java, 30)
            .bundle(bundle)
            .animation(R.anim.slide_up, R.anim.zoom_out)
            .build()
    }

    fun showSelectAll() {
        // The bar is made visible first so its clip-in animation is seen, while the filter chips
        // clip out. The chips are set GONE only when that animation ends, and the end listener
        // then removes itself.
        requireView().findViewById<LinearLayout>(R.id.reqListSelectAllLayout).visibility = View.VISIBLE
        val animationLeftIn = AnimatorInflater.loadAnimator(context, R.animator.clip_left_in)

        val animationLeftOut = AnimatorInflater.loadAnimator(context, R.animator.clip_left_out)

        animationLeftIn.setTarget(requireView().findViewById<LinearLayout>(R.id.reqListSelectAllLayout))

        animationLeftOut.setTarget(requireView().findViewById<RecyclerView>(R.id.reqListFilterRecycle))

        animationLeftOut.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                requireView().findViewById<RecyclerView>(R.id.reqListFilterRecycle).visibility = View.GONE
                animationLeftOut.removeAllListeners()
            }
        })
        animationLeftIn.start()
        animationLeftOut.start()
    }

    fun hideSelectAll() {
        // The reverse of showSelectAll: the chips become visible before they clip in, and the bar
        // is set GONE when the chips' animation ends.
        requireView().findViewById<RecyclerView>(R.id.reqListFilterRecycle).visibility = View.VISIBLE
        val animationRightOut = AnimatorInflater.loadAnimator(context, R.animator.clip_right_out)

        val animationRightIn = AnimatorInflater.loadAnimator(context, R.animator.clip_right_in)
        animationRightOut.setTarget(requireView().findViewById<LinearLayout>(R.id.reqListSelectAllLayout))

        animationRightIn.setTarget(requireView().findViewById<RecyclerView>(R.id.reqListFilterRecycle))

        animationRightIn.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                requireView().findViewById<LinearLayout>(R.id.reqListSelectAllLayout).visibility = View.GONE
                animationRightIn.removeAllListeners()
            }
        })
        animationRightOut.start()
        animationRightIn.start()
    }

    /**
     * Builds the query from scratch on each call, so cleared filters drop out. Task id 2 makes
     * onSuccess replace the whole list with the first page.
     */
    private fun callApi() {

        val query = localeParam(context!!)
        if (STATUS_FILTER > 0) {

            // The rejected status is sent as REJECTED_STRING; every other status is sent as its
            // number.
            if (STATUS_FILTER == REJECTED) {
                query[RECOMMENDATION_STATUS] = REJECTED_STRING
            } else {
                query[RECOMMENDATION_STATUS] = STATUS_FILTER.toString()
                // A sales person filtering on assigned-to-sales-person also sends their own user
                // id under the literal employee_id key, or an empty value when there is no stored
                // user.
                if (STATUS_FILTER == ASSIGNED_TO_SALES_PARSON && ROLE == SALES_PERSON_ROLE) {
                    query["employee_id"] = getUserModel(context!!)?.id ?: ""
                }
            }
        }

        // The city goes to the server only for these two roles.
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
        // SORTBY_FILTER holds one option at a time, so at most one of these blocks writes
        // direction and sort. For example, OLDTONEW sends SORT_ASC with DATE_SORT, and
        // REMAININGDAYS_ASC sends SORT_DESC with REMAININGDAYS_SORT.
        if (SORTBY_FILTER > 0 && SORTBY_FILTER == NEWTOOLD) {
            query[DIRECTION] = SORT_DESC
            query[SORT] = DATE_SORT
        }
        if (SORTBY_FILTER > 0 && SORTBY_FILTER == OLDTONEW) {
            query[DIRECTION] = SORT_ASC
            query[SORT] = DATE_SORT
        }
        if (SORTBY_FILTER > 0 && SORTBY_FILTER == REMAININGDAYS_ASC) {
            query[DIRECTION] = SORT_DESC
            query[SORT] = REMAININGDAYS_SORT
        } else if (SORTBY_FILTER > 0 && SORTBY_FILTER == REMAININGDAYS_DESC) {
            query[DIRECTION] = SORT_ASC
            query[SORT] = REMAININGDAYS_SORT
        }

        if (!isEmptyOrNull(searchQuery)) {
            query[SEARCH] = searchQuery
        }

        // The reply is parsed as RequestModel on success and as ErrorModel on failure, and
        // HttpCallBack delivers it to onSuccess or onError.
        WebConnect
                .with(context!!, OPPORTUNITIES)
                .get()
                .taskId(2)
                .queryParam(query)
                .headerParam(headerParam(context!!))
                .callback(HttpCallBack(context!!, this), RequestModel::class.java, ErrorModel::class.java)
                .connect()

    }


    /**
     * Loads cities for the city dialog; onSuccess routes task 5 into citiesList and setCities.
     */
    private fun callRegionApi() {
        val params = AppUtils.localeParam(context!!)
        params[WebEndPoint.LIMIT] = "-1"

        if (ROLE == WebEndPoint.REGION_MANAGER_ROLE) {
            // area ids of the region manager, each followed by a comma
            var list = ""
            AppUtils.getUserModel(context!!)?.let {
                // For example, area ids 3 and 7 give "3,7,". A user without areas sends an empty
                // value.
                list = it.regionManagerAries?.joinToString("") { data ->
                    "${data.id},"
                } ?: ""
            }
            params[WebEndPoint.AREA_ID] = list
            LogUtil.d("mud", "list?.toString():$list ")
        }

        WebConnect.with(context!!, WebEndPoint.CITIES)
                .get()
                .taskId(5)
                .queryParam(params)
                .headerParam(AppUtils.headerParam(context!!))
                .callback(HttpCallBack(context!!, this), CityModel::class.java, ErrorModel::class.java)
                .connect()
    }

    /**
     * Loads areas for sub admins; task 50 lands in setAries. Region managers take their areas from
     * the stored user instead; see showHideAreaFilterDialogView.
     */
    private fun callAreaApi() {
        val params = AppUtils.localeParam(context!!)
        params[WebEndPoint.LIMIT] = "-1"

        WebConnect.with(context!!, WebEndPoint.REGIONS_URL)
                .get()
                .taskId(50)
                .queryParam(params)
                .headerParam(AppUtils.headerParam(context!!))
                .callback(HttpCallBack(context!!, this), RegionModel::class.java, ErrorModel::class.java)
                .connect()
    }

    /**
     * Loads branches; task 117 fills branchesList, shows the branch search field and calls
     * setBranches.
     */
    private fun callBranchApi() {
        val params = AppUtils.localeParam(context!!)
        params[WebEndPoint.LIMIT] = "-1"

        WebConnect.with(context!!, WebEndPoint.BRANCHES)
                .get()
                .taskId(117)
                .queryParam(params)
                .headerParam(AppUtils.headerParam(context!!))
                .callback(HttpCallBack(context!!, this), BranchesModel::class.java, ErrorModel::class.java)
                .connect()
    }

    /**
     * Requests only active product types; task 12 lands in setProducts.
     */
    private fun callProductApi() {
        val params = AppUtils.localeParam(context!!)
        params[WebEndPoint.LIMIT] = "-1"
        params[WebEndPoint.STATUS] = WebEndPoint.ACTIVE.toString()
        WebConnect.with(context!!, WebEndPoint.PRODUCT_TYPE_URL)
                .get()
                .taskId(12)
                .queryParam(params)
                .headerParam(AppUtils.headerParam(context!!))
                .callback(HttpCallBack(context!!, this), ProductTypeModel::class.java, ErrorModel::class.java)
                .connect()
    }

    /**
     * Task 17 lands in setSalaryBank.
     */
    private fun callSalaryBankApi() {
        val params = AppUtils.localeParam(context!!)
        params[WebEndPoint.LIMIT] = "-1"

        WebConnect.with(context!!, WebEndPoint.SALARYBANK_URL)
                .get()
                .taskId(17)
                .queryParam(params)
                .headerParam(AppUtils.headerParam(context!!))
                .callback(HttpCallBack(context!!, this), SalaryBankModel::class.java, ErrorModel::class.java)
                .connect()
    }

    /**
     * Asks for active sales persons in active branches; task 15 fills employeeList and reveals the
     * employee search field.
     */
    private fun callEmployeeApi() {
        val params = AppUtils.localeParam(context!!)
        params[WebEndPoint.LIMIT] = "-1"
        params[WebEndPoint.ROLE] = WebEndPoint.SALES_PERSON_ROLE.toString()
        params[WebEndPoint.BRANCH_STATUS] = WebEndPoint.BRANCH_STATUS_ACTIVE.toString()
        params[WebEndPoint.STATUS] = WebEndPoint.EMPLOYEE_STATUS_ACTIVE.toString()

        // Sales managers see only employees of their own branch.
        if (ROLE == WebEndPoint.SALES_MANAGER_ROLE){
            params[WebEndPoint.BRANCH_ID] = AppUtils.getUserModel(activity!!)?.branchId.toString()
        }

        WebConnect.with(context!!, WebEndPoint.EMPLOYEE)
                .get()
                .taskId(15)
                .queryParam(params)
                .headerParam(AppUtils.headerParam(context!!))
                .callback(HttpCallBack(context!!, this), EmployeeModel::class.java, ErrorModel::class.java)
                .connect()
    }

    /**
     * Repeats callApi's filters and adds the page number. Task id 3 makes onSuccess append to the
     * list instead of replacing it.
     */
    private fun callLoadMoreApi() {
        val params = AppUtils.localeParam(context!!)
        params[WebEndPoint.PAGE] = nextPage.toString()
        if (STATUS_FILTER > 0) {
            if (STATUS_FILTER == WebEndPoint.REJECTED) {
                params[WebEndPoint.RECOMMENDATION_STATUS] = WebEndPoint.REJECTED_STRING
            } else {
                params[WebEndPoint.RECOMMENDATION_STATUS] = STATUS_FILTER.toString()
                if(STATUS_FILTER==WebEndPoint.ASSIGNED_TO_SALES_PARSON && ROLE == WebEndPoint.SALES_PERSON_ROLE){
                    params["employee_id"] = AppUtils.getUserModel(context!!)?.id ?: ""
                }
            }
        }

        if ((ROLE == WebEndPoint.SUB_ADMIN_ROLE || ROLE == WebEndPoint.REGION_MANAGER_ROLE) && REGION_FILTER > 0)
            params[WebEndPoint.CITY] = REGION_FILTER.toString()

        if (PRODUCT_FILTER > 0) {
            params[WebEndPoint.PRODUCT_TYPE] = PRODUCT_FILTER.toString()
        }

        if (SALARYBANK_FILTER > 0) {
            params[WebEndPoint.SALARYBANK] = SALARYBANK_FILTER.toString()
        }

        if (EMPLOYEE_FILTER > 0) {
            params[WebEndPoint.EMPLOYEE_ID] = EMPLOYEE_FILTER.toString()
        }

        if (BRANCH_FILTER > 0) {
            params[WebEndPoint.BRANCH_ID] = BRANCH_FILTER.toString()
        }

        if (AREA_FILTER > 0) {
            params[WebEndPoint.AREA_ID] = AREA_FILTER.toString()
        }
        // The sort options send the same direction and key as on the first page.
        if (SORTBY_FILTER == NEWTOOLD || SORTBY_FILTER == REMAININGDAYS_ASC) {
            // For example, REMAININGDAYS_ASC sends SORT_DESC here and REMAININGDAYS_SORT below,
            // the same pair callApi sends.
            params[DIRECTION] = SORT_DESC
        } else if (SORTBY_FILTER == OLDTONEW || SORTBY_FILTER == REMAININGDAYS_DESC) {
            params[DIRECTION] = SORT_ASC
        }
        if (SORTBY_FILTER == NEWTOOLD || SORTBY_FILTER == OLDTONEW) {
            params[SORT] = DATE_SORT
        } else if (SORTBY_FILTER == REMAININGDAYS_ASC || SORTBY_FILTER == REMAININGDAYS_DESC) {
            params[SORT] = REMAININGDAYS_SORT
        }
        if (!ValidatorUtil.isEmptyOrNull(searchQuery))
            params[WebEndPoint.SEARCH] = searchQuery

        WebConnect.with(context!!, WebEndPoint.OPPORTUNITIES)
                .get()
                .taskId(3)
                .queryParam(params)
                .headerParam(AppUtils.headerParam(context!!))
                .callback(HttpCallBack(context!!, this), RequestModel::class.java, ErrorModel::class.java)
                .connect()
    }

    /**
     * Sends the new status in a PUT body to the request's own URL. The approval note is included
     * only when it is not empty. Task 21 shows the accept message and schedules a reload.
     */
    private fun callUpdateStatusApi(requestId: String, newStatus: String, approvalNote: String) {
        val params = AppUtils.localeParam(context!!)
        params[WebEndPoint.RECOMMENDATION_STATUS] = newStatus
        if (!ValidatorUtil.isEmptyOrNull(approvalNote))
            params[WebEndPoint.APPROVAL_NOTE] = approvalNote

        // UPDATE_STATUS is a format pattern that takes the request id.
        val url = String.format(WebEndPoint.UPDATE_STATUS, requestId)
        WebConnect.with(context!!, url)
                .put()
                .taskId(21)
                .bodyParam(params)
                .headerParam(AppUtils.headerParam(context!!))
                .callback(HttpCallBack(context!!, this), ResponseModel::class.java, ErrorModel::class.java)
                .connect()
    }

    private var scannedCode: String? = null

    /**
     * Assigns a request through a PUT carrying its id under OPP_ID. Task 8 shows a success
     * message, opens the returned request's details and schedules a reload.
     */
    private fun callAssignToSalsePersonApi(requestId: String) {
        val body = AppUtils.localeParam(context!!)
        body.put(WebEndPoint.OPP_ID, requestId)
        WebConnect.with(context!!, WebEndPoint.ASSING_OOP).put().taskId(8).bodyParam(body)
                .headerParam(AppUtils.headerParam(context!!)).callback(HttpCallBack(context!!, this), RequestModel::class.java, ErrorModel::class.java).connect()
    }

    fun handleAssignDependingInRole() {
        // Sub admins and region managers choose between branch and sales assignment through
        // LandingActivity's buttons. Sales managers go straight to the sales search via a
        // throwaway view carrying the assignToSales id. Other roles do nothing.
        when {
            ROLE == WebEndPoint.SUB_ADMIN_ROLE || ROLE == WebEndPoint.REGION_MANAGER_ROLE -> {
                showAssignBtns()
            }
            ROLE == WebEndPoint.SALES_MANAGER_ROLE -> {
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

    /**
     * Starts a branch or employee search for the requests to assign, with request code 46, so a
     * successful return leaves select mode and reloads.
     */
    fun assignMultiRequestsBtnHandling(view: View) {
        val bankLeadStatus = WebEndPoint.BANK_LEAD.toString()
        val assignToSalesPersonStatus = WebEndPoint.ASSIGNED_TO_SALES_PARSON.toString()
        val assignToBranchPersonStatus = WebEndPoint.ASSIGNED_TO_THE_BRANCH.toString()
        var localBundle: Bundle? = null
        // A pending single-row bundle takes priority and is consumed, so it cannot leak into a
        // later multi-assignment.
        if (this.bundleAssignSignle != null) {
            localBundle = this.bundleAssignSignle;
            this.bundleAssignSignle = null
        } else {
            val selectedItems = arrayListOf<Any?>()
            // Only selected rows in an assignable status are collected.
            adapter?.list?.filter {
                (it.status.equals(bankLeadStatus, true) || it.status.equals(assignToSalesPersonStatus, true) || it.status.equals(assignToBranchPersonStatus, true)) && it.isSelect
            }?.forEach { selectedItems.add(it.id) }
            LogUtil.d("list", selectedItems.toString())
            // With nothing selected, a hint is shown and no screen opens.
            if (selectedItems.isEmpty()) {
                AppUtils.showSnackBarInfo(fragView!!, getString(R.string.mes_oppopunity_empty))
                return;
            } else {
                localBundle = Bundle()
                localBundle.putSerializable(AppConstants.BUNDLE_MODEL, ArrayList(selectedItems))
                // BUNDLE_ID carries the city filter as text; for example, REGION_FILTER 12 sends
                // "12".
                localBundle.putString(AppConstants.BUNDLE_ID, REGION_FILTER.toString())
            }
        }
        // Only the assignToBranch id opens the branch search; any other id, assignToSales
        // included, opens the employee search.
        val clazz = if (view.id == co.pritetix.redffinancier.R.id.assignToBranch) BranchSearchActivity::class.java else EmploySearchActivity::class.java
        ActivityManager.with(context!!).startActivityForResult(clazz, 46).bundle(localBundle).
                animation(R.anim.slide_up, R.anim.slide_down).build()
    }

    fun showRejectBtns() {
        if (activity is LandingActivity) {
            (activity as LandingActivity).showRejectBtnsWithAnimation()
        }
    }

    fun rejectBtnsHandling(view: View) {
        // The rejectFinancier button sends REJECTED as BUNDLE_TYPE, and any other button sends
        // REJECTED_BY_BENEFICIARY. The row's reject tap already put the request id in
        // bundleReject, and code 45 reloads the list on success.
        if (view.id == co.pritetix.redffinancier.R.id.rejectFinancier) {
            bundleReject.putInt(AppConstants.BUNDLE_TYPE, WebEndPoint.REJECTED)
        } else {
            bundleReject.putInt(AppConstants.BUNDLE_TYPE, WebEndPoint.REJECTED_BY_BENEFICIARY)
        }
        ActivityManager.with(activity!!).startActivityForResult(RejectReasonActivity::class.java, 45).bundle(bundleReject)
                .animation(R.anim.slide_in_right, R.anim.slide_out_right).build()
    }

    override fun onRefresh() {
        // Pull-to-refresh reloads page one and keeps every filter and the search text.
        callApi()
    }

    override fun onLoadMore() {
        // More rows are fetched only while the last reply named a next page. Otherwise the loader
        // is closed and the footer hidden, as with nextPage -1 after the last page.
        if (nextPage > 0) {
            callLoadMoreApi()
        } else {
            view!!.findViewById<BaseRecyclerView>(R.id.reqListRecycle).onLoadMoreComplete()
            adapter?.setHideFooter()
        }
    }

    fun setPagniationTitle(currentPage: Int, totalPages: Int, totalItems: Int) {
        // Shows only the total, appended in parentheses to the requests title; 42 entries give
        // that title followed by " (42)".
        view!!.findViewById<BaseTextView>(R.id.reqListToolbarTitle)?.let {
            it.text = getString(R.string.requests) + " ($totalItems)"
        }
    }

    override fun onClick(v: View) {
        // Each status option toggles: choosing the active one again clears it, and choosing
        // another replaces it. The dialog closes first, and the option's text and color move onto
        // the chip before the reload.
        super.onClick(v)
        when (v.id) {
            co.pritetix.redffinancier.R.id.reqListFilterDialogAccepted -> {
                showHideFilterDialogView(false)
                if (STATUS_FILTER != WebEndPoint.ACCEPTED_BY_LENDER) {
                    colorFilterDialogViewText(v as BaseTextView)
                    STATUS_FILTER = WebEndPoint.ACCEPTED_BY_LENDER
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
                    // The options of both sort dialogs clear through clearRemainingDaysFilter,
                    // which zeroes SORTBY_FILTER whatever kind of sort was set.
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

    private fun clearStatusFilter(v: View?) {
        // Repaints the status options and resets chip 0 before zeroing the filter and reloading.
        colorFilterDialogViewText(v as BaseTextView, true)
        STATUS_FILTER = 0
        AppUtils.startRefresh(view!!.findViewById(R.id.reqListRefresh))
        callApi()
    }

    private fun clearRemainingDaysFilter(v: View?) {
        // Resets the sort options and the sort chip, then reloads without any sort parameters.
        colorFilterSortDialogViewText(RequestFilter.SORTBY, v as BaseTextView, true)
        SORTBY_FILTER = 0
        AppUtils.startRefresh(view!!.findViewById(R.id.reqListRefresh))
        callApi()
    }

    private fun clearFilter(filterType: RequestFilter, withCallApi: Boolean = true) {
        // The chip at the filter's position returns to its default look first; the when then
        // zeroes the matching field.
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
            RequestFilter.UNKNOW -> {
                // A filter type without its own field only shows a generic error, yet the reload
                // below still runs when requested.
                AppUtils.showSnackBarAlert(fragView!!, getString(R.string.error_there_might_be_some_error))
            }
        }
        // Callers that reload on their own pass false to avoid a second request, as the area
        // selection does.
        if (withCallApi) {
            AppUtils.startRefresh(view!!.findViewById(R.id.reqListRefresh))
            callApi()
        }
    }

    // Show/hide handlers for the filter dialogs of the request list: each toggles its dialog
    // layout together with the shared screen grey, and loads the dialog's data when it opens empty.

    fun showHideFilterDialogView(toShow: Boolean) {
        if (toShow) {
            // The status options are fixed in the layout, so this dialog loads nothing.
            requireView().findViewById<LinearLayout>(R.id.reqListFilterDialoglayout).visibility = View.VISIBLE
            requireView().findViewById<FrameLayout>(R.id.reqListFilterDialogScreenGrey).visibility = View.VISIBLE

        } else {
            requireView().findViewById<LinearLayout>(R.id.reqListFilterDialoglayout).visibility = View.GONE
            requireView().findViewById<FrameLayout>(R.id.reqListFilterDialogScreenGrey).visibility = View.GONE
        }
    }

    fun showHideRegionFilterDialogView(toShow: Boolean) {
        if (toShow) {
            // Data is fetched only while the adapter is empty, so later openings keep the loaded
            // list. The request starts 1300 ms after the dialog and its spinner appear.
            if (regionFilterAdapter?.list.isNullOrEmpty()) {
                // Cities already arrived (their search field shows) but the chosen area has none.
                if(citiesList.isEmpty() && AREA_FILTER > 0 && reqListRegionFilterDialogFilter.visibility == View.VISIBLE) AppUtils.showSnackBarAlert(fragView!!, "no cities in selected area")
                AppUtils.startRefresh(requireView().findViewById(R.id.reqListRegionFilterDialogRefresh))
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

    fun showHideAreaFilterDialogView(toShow: Boolean) {
        if (toShow) {
            // As with cities, data loads only while the list is empty, starting 1300 ms after the
            // dialog opens.
            if (areaFilterAdapter?.list.isNullOrEmpty()) {
                AppUtils.startRefresh(requireView().findViewById(R.id.reqListAreaFilterDialogRefresh))
                Handler().postDelayed({
                    kotlin.run {
                        if (ROLE == WebEndPoint.SUB_ADMIN_ROLE) {
                            callAreaApi()
                        } else if (ROLE == WebEndPoint.REGION_MANAGER_ROLE) {
                            // region managers take their areas from the stored user
                            AppUtils.getUserModel(requireActivity())?.let {
                                areaList = it.regionManagerAries ?: listOf()
                                setAries(areaList.toMutableList())
                            }
                            // No network reply comes on this path, so the spinner is stopped here
                            // instead of in onSuccess.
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

    fun showHideBranchFilterDialogView(toShow: Boolean) {
        if (toShow) {
            // Branches load once, 1300 ms after the first opening finds the list empty.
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

    fun showHideEmployeeFilterDialogView(toShow: Boolean) {
        if (toShow) {
            // Employees load on the first opening with an empty list; the reply also reveals the
            // employee search field.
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

    fun showHideSalaryBankFilterDialogView(toShow: Boolean) {
        if (toShow) {
            // Salary banks load on the first opening with an empty list. The dialog has no search
            // field.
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

    fun showHideProductFilterDialogView(toShow: Boolean) {
        if (toShow) {
            // Product types load on the first opening with an empty list, limited to active ones
            // by callProductApi.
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

    fun showHideDateFilterDialogView(toShow: Boolean) {
        // The sort options are fixed, so nothing is loaded.
        if (toShow) {
            requireView().findViewById<LinearLayout>(R.id.reqListDateFilterDialoglayout).visibility = View.VISIBLE
            requireView().findViewById<FrameLayout>(R.id.reqListFilterDialogScreenGrey).visibility = View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(R.id.reqListDateFilterDialoglayout).visibility = View.GONE
            requireView().findViewById<FrameLayout>(R.id.reqListFilterDialogScreenGrey).visibility = View.GONE
        }
    }

    /**
     * This Function will apply color on click option text and unColor to other options
     */
    private fun colorFilterSortDialogViewText(rf: RequestFilter, selectedStatus: BaseTextView, clearFilter: Boolean = false) {
        // Resets all four sort options to the inactive color and their default dots. It then
        // either returns the sort chip to its default text and outline, or paints the tapped
        // option black with a check mark and copies its text and dot onto a green chip. The chip
        // index comes from RequestFilter.SORTBY.position as set in config: 7 for sub admins and
        // region managers, 4 otherwise.
        var objFilter: RequestFilterModel?
        view!!.findViewById<BaseTextView>(R.id.reqListDateFilterDialogNewesttoOldest).setTextColor(ContextCompat.getColor(context!!, R.color.filterDialogUnActive))
        view!!.findViewById<BaseTextView>(R.id.reqListDateFilterDialogOldesttoNewest).setTextColor(ContextCompat.getColor(context!!, R.color.filterDialogUnActive))
        view!!.findViewById<BaseTextView>(R.id.reqListRemainingDaysFilterDialog_asc).setTextColor(ContextCompat.getColor(context!!, R.color.filterDialogUnActive))
        view!!.findViewById<BaseTextView>(R.id.reqListRemainingDaysFilterDialogection_desc).setTextColor(ContextCompat.getColor(context!!, R.color.filterDialogUnActive))

        view!!.findViewById<BaseTextView>(R.id.reqListDateFilterDialogNewesttoOldest).setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.shape_circle_state_golden, 0, 0, 0)
        view!!.findViewById<BaseTextView>(R.id.reqListDateFilterDialogOldesttoNewest).setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.shape_circle_accept, 0, 0, 0)
        view!!.findViewById<BaseTextView>(R.id.reqListRemainingDaysFilterDialog_asc).setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.shape_circle_accept, 0, 0, 0)
        view!!.findViewById<BaseTextView>(R.id.reqListRemainingDaysFilterDialogection_desc).setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.shape_circle_state_golden, 0, 0, 0)

        when {
            clearFilter -> {
                objFilter = filterAdapter?.let { it.list?.get(RequestFilter.SORTBY.position) }
                objFilter?.text = getString(R.string.sort_by)
                objFilter?.showIcon = false
                objFilter?.customShapeBg = R.drawable.shape_rec_border_filter_more
                objFilter?.customTextColor = R.color.requestInfoSubTitle
                filterAdapter?.notifyItemChanged(RequestFilter.SORTBY.position)
            }
            else -> {
                selectedStatus.setTextColor(Color.BLACK)
                objFilter = filterAdapter?.let { it.list?.get(RequestFilter.SORTBY.position) }
                objFilter?.text = selectedStatus.text.toString()
                objFilter?.customShapeBg = R.drawable.shape_rec_solid_green_dark
                objFilter?.customTextColor = R.color.white
                objFilter?.showIcon = true
                // The chip takes the option's own dot, while the tapped option's start dot is
                // replaced by the assigned-to-branch shape and a check is added at its end.
                when (selectedStatus.id) {
                    R.id.reqListDateFilterDialogNewesttoOldest -> {
                        objFilter?.customShapeDrawableStart = R.drawable.shape_circle_state_golden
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
        // The status chip is looked up at index 0, which config gives STATUS under every role. All
        // eight options are first reset to the inactive color and their default dots.
        view!!.findViewById<BaseTextView>(R.id.reqListFilterDialogActive).setTextColor(ContextCompat.getColor(context!!, R.color.filterDialogUnActive))
        view!!.findViewById<BaseTextView>(R.id.reqListFilterDialogAssignedToBranch).setTextColor(ContextCompat.getColor(context!!, R.color.filterDialogUnActive))
        view!!.findViewById<BaseTextView>(R.id.reqListFilterDialogAssigned).setTextColor(ContextCompat.getColor(context!!, R.color.filterDialogUnActive))
        view!!.findViewById<BaseTextView>(R.id.reqListFilterDialogAccepted).setTextColor(ContextCompat.getColor(context!!, R.color.filterDialogUnActive))
        view!!.findViewById<BaseTextView>(R.id.reqListFilterDialogApplied).setTextColor(ContextCompat.getColor(context!!, R.color.filterDialogUnActive))
        view!!.findViewById<BaseTextView>(R.id.reqListFilterDialogSigned).setTextColor(ContextCompat.getColor(context!!, R.color.filterDialogUnActive))
        view!!.findViewById<BaseTextView>(R.id.reqListFilterDialogRejected).setTextColor(ContextCompat.getColor(context!!, R.color.filterDialogUnActive))
        view!!.findViewById<BaseTextView>(R.id.reqListFilterDialogRejectedByBeneficiary).setTextColor(ContextCompat.getColor(context!!, R.color.filterDialogUnActive))

        view!!.findViewById<BaseTextView>(R.id.reqListFilterDialogActive).setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.shape_circle_state_golden, 0, 0, 0)
        view!!.findViewById<BaseTextView>(R.id.reqListFilterDialogAssignedToBranch).setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.shape_circle_assigned_to_branch, 0, 0, 0)
        view!!.findViewById<BaseTextView>(R.id.reqListFilterDialogAssigned).setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.shape_circle_state_golden, 0, 0, 0)
        view!!.findViewById<BaseTextView>(R.id.reqListFilterDialogApplied).setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.shape_circle_accept, 0, 0, 0)
        view!!.findViewById<BaseTextView>(R.id.reqListFilterDialogSigned).setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.shape_circle_accept, 0, 0, 0)
        view!!.findViewById<BaseTextView>(R.id.reqListFilterDialogAccepted).setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.shape_circle_accept, 0, 0, 0)
        view!!.findViewById<BaseTextView>(R.id.reqListFilterDialogRejected).setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.shape_circle_reject, 0, 0, 0)
        view!!.findViewById<BaseTextView>(R.id.reqListFilterDialogRejectedByBeneficiary).setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.shape_circle_reject, 0, 0, 0)

        var objFilter: RequestFilterModel?

        when {
            clearFilter -> {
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
                // Both rejection options share the reject dot, and the chip shows the same dot as
                // the chosen option.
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
                    R.id.reqListFilterDialogRejected,
                    R.id.reqListFilterDialogRejectedByBeneficiary -> {
                        objFilter?.customShapeDrawableStart = R.drawable.shape_circle_reject
                        selectedStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.shape_circle_reject, 0, R.drawable.ic_check_small_green, 0)
                    }
                }
                filterAdapter?.notifyItemChanged(0)
            }
        }
    }

    /**
     * Fills or resets the chip at rf.position. Filling needs non-empty text, otherwise nothing
     * changes. areaId is overwritten on every fill, so chips other than the city get null there.
     */
    private fun colorFiltersDialogViewText(
        rf: RequestFilter,
        text: String?,
        areaId: String? = null,
        clearFilter: Boolean = false
    ) {
        var model: RequestFilterModel?
        if (clearFilter) {
            // Clearing resets the chip at rf.position to its default text, outline shape and
            // subtitle color; areaId is kept as it was.
            model = (filterAdapter?.list)?.get(rf.position)
            model?.text = getString(rf.defaultTextRes)
            model?.showIcon = false
            model?.customShapeBg = R.drawable.shape_rec_border_filter_more
            model?.customTextColor = R.color.requestInfoSubTitle
            filterAdapter?.notifyItemChanged(rf.position)
        } else {
            if (ValidatorUtil.isEmptyOrNull(text)) return

            model = (filterAdapter?.list)?.get(rf.position)
            model?.text = text!!
            model?.areaId = areaId
            model?.customShapeBg = R.drawable.shape_rec_solid_green_dark
            model?.customTextColor = R.color.white
            // The chip icon shows only for filter types whose isShowIcon is set.
            model?.showIcon = rf.isShowIcon
            filterAdapter?.notifyItemChanged(rf.position)
        }
    }

    private fun onOpparunityStatusUPdate(mes: String?) {
        // mes may be null, as the assignment and activity-result callers pass. The list reloads
        // after REFRESH_THEN_CALL_API_DELAY milliseconds.
        AppUtils.showSnackBarInfo(
            fragView!!, mes
        )
        Handler().postDelayed({
            AppUtils.startRefresh(requireView().findViewById<BaseSwipeRefreshLayout>(R.id.reqListRefresh))
            callApi()
        }, AppConstants.REFRESH_THEN_CALL_API_DELAY.toLong())
    }

    override fun <T> onSuccess(result: T, taskId: Int) {
        // isFinishing != false is true both for a finishing activity and for no activity at all,
        // so replies that arrive after the fragment detaches are dropped.
        if (activity?.isFinishing != false) return
        // Requires both the current view and the swipe layout to exist; callbacks arriving after
        // the view is gone are dropped.
        if (view == null || requireView().findViewById<BaseSwipeRefreshLayout>(R.id.reqListRefresh) == null) return
        // Every spinner is stopped whichever task replied, since any of them may have been
        // running.
        requireView().findViewById<BaseSwipeRefreshLayout>(R.id.reqListRefresh).isRefreshing =
            false

        requireView().findViewById<SwipeRefreshLayout>(R.id.reqListRegionFilterDialogRefresh)
            .isRefreshing =
            false
        requireView().findViewById<SwipeRefreshLayout>(R.id.reqListProductFilterDialogRefresh)
            .isRefreshing =
            false
        requireView().findViewById<SwipeRefreshLayout>(R.id.reqListEmployeeFilterDialogRefresh)
            .isRefreshing =
            false
        requireView().findViewById<SwipeRefreshLayout>(R.id.reqListBranchFilterDialogRefresh)
            .isRefreshing =
            false
        requireView().findViewById<SwipeRefreshLayout>(R.id.reqListAreaFilterDialogRefresh)
            .isRefreshing =
            false
        requireView().findViewById<SwipeRefreshLayout>(R.id.reqListSalaryBanknFilterDialogRefresh)
            .isRefreshing =
            false
        if (result is RequestModel) {
            when (taskId) {
                // first page: replace the whole list
                2 -> {
                    // A fresh first page unchecks select-all without firing onCheckedChanged and
                    // hides the assign button. showMultiSelect itself is left as it was.
                    if (adapter?.showMultiSelect == true) {
                        requireView().findViewById<BaseCheckBox>(R.id.reqListSelectAllCheckBox)
                            .setOnCheckedChangeListener(null)
                        requireView().findViewById<BaseCheckBox>(R.id.reqListSelectAllCheckBox).isChecked=
                            false

                        requireView().findViewById<BaseCheckBox>(R.id.reqListSelectAllCheckBox)
                            .setOnCheckedChangeListener(this)
                        (activity as LandingActivity).hideAssignAllBtn()
                    }
                    // clicks are ignored while the list is being replaced
                    adapter?.setOnItemClickListener(BaseRecyclerViewAdapter.OnItemClickListener<Any> { _, _, _ -> })
                    // The adapter's onRefreshData flag is raised only for the duration of the list
                    // swap.
                    adapter?.onRefreshData = true
                    // A reply without opportunities empties the list.
                    adapter?.list = result.data?.opportunities?.toMutableList() ?: mutableListOf()
                    adapter?.setOnItemClickListener(this)
                    adapter?.onRefreshData = false
                    // An empty or missing list shows the server's message, or a default text when
                    // that message is empty.
                    if (adapter?.list?.isEmpty() != false) {
                        val message = result.getMessage()
                        val txt = if (ValidatorUtil.isEmptyOrNull(message)) {
                            getString(R.string.mes_no_data_available)
                        } else {
                            message
                        }
                        requireView().findViewById<BaseTextView>(R.id.reqListEmpty).text = txt
                        requireView().findViewById<BaseTextView>(R.id.reqListEmpty).visibility =
                            View.VISIBLE
                    } else {
                        requireView().findViewById<BaseTextView>(R.id.reqListEmpty).visibility =
                            View.GONE
                    }
                    // Only the first page updates the title count.
                    result.data?.pagination?.let { pagination ->
                        setPagniationTitle(
                            pagination.currentPage,
                            pagination.totalPages,
                            pagination.totalEntries
                        )
                    }
                }
                // following page: append to the list
                3 -> {
                    // Later pages are appended to the rows already shown.
                    adapter?.list?.addAll(
                        result.data?.opportunities ?: mutableListOf()
                    )
                }
                // assignment done
                8 -> {
                    AppUtils.showSnackBarInfo(
                        fragView!!,
                        getString(R.string.assign_successful)
                    )
                    // Opens the details of the request returned by the assignment, then reloads
                    // after the standard delay without a second message.
                    openDetailScreen(result.data?.opportunity)
                    onOpparunityStatusUPdate(null)
                }
            }

            // Applies to every RequestModel reply, task 8 included. A reply without pagination
            // sets -1, which ends load more.
            nextPage = result.data?.pagination?.nextPage ?: -1
        } else if (result is ResponseModel) {
            when (taskId) {
                5 -> {
                    // The search field is revealed only once cities have arrived;
                    // showHideRegionFilterDialogView uses its visibility to know that a reply
                    // came.
                    if (result is CityModel) {
                        requireView().findViewById<AppEditText>(R.id.reqListRegionFilterDialogFilter).visibility =
                            View.VISIBLE
                        // Stores the raw list; setCities then receives the area-filtered view
                        // through the citiesList getter.
                        citiesList = result.data?.cities ?: emptyList()
                        setCities(citiesList.toMutableList())
                    }

                }

                // opportunity accepted
                21 -> onOpparunityStatusUPdate(getString(R.string.accept_successful))
                // Areas replace areaList, and setAries ignores an empty reply.
                50 -> {
                    if (result is RegionModel) {
                        areaList = result.data?.areas ?: emptyList()
                        setAries(areaList.toMutableList())
                    }
                }
                117 -> {
                    if (result is BranchesModel) {
                        requireView().findViewById<AppEditText>(R.id.reqListBranchFilterDialogFilter).visibility =
                            View.VISIBLE
                        branchesList = result.data?.branches ?: emptyList()
                        setBranches(branchesList.toMutableList())
                    }
                }
                12 -> {
                    if (result is ProductTypeModel) {
                        // An empty or missing product list leaves the dialog unchanged.
                        setProducts(result.data?.productTypes)
                    }
                }
                17 -> {
                    if (result is SalaryBankModel) {
                        setSalaryBank(result.data?.salaryBank)
                    }
                }
                15 -> {
                    if (result is EmployeeModel) {
                        requireView().findViewById<AppEditText>(R.id.reqListEmployeeFilterDialogFilter).visibility =
                            View.VISIBLE
                        employeeList = result.data?.employees ?: emptyList()
                        setEmployees(employeeList.toMutableList())
                    }
                }
            }
        }
        // Load more is closed and the footer hidden after every reply, whichever task it was.
        requireView().findViewById<BaseRecyclerView>(R.id.reqListRecycle).onLoadMoreComplete()
        adapter?.setHideFooter()
    }

    override fun <T> onError(obj: T, error: String?, taskId: Int) {
        // Same guard as onSuccess: an error is dropped when there is no activity or the activity
        // is finishing.
        if (activity?.isFinishing != false) {
            return
        }

        view?.let {
            if (requireView().findViewById<BaseSwipeRefreshLayout>(R.id.reqListRefresh) != null) {

                requireView().findViewById<BaseSwipeRefreshLayout>(R.id.reqListRefresh).isRefreshing = false
                requireView().findViewById<SwipeRefreshLayout>(R.id.reqListRegionFilterDialogRefresh).isRefreshing = false
                requireView().findViewById<SwipeRefreshLayout>(R.id.reqListProductFilterDialogRefresh).isRefreshing = false
                requireView().findViewById<SwipeRefreshLayout>(R.id.reqListEmployeeFilterDialogRefresh).isRefreshing = false
                requireView().findViewById<SwipeRefreshLayout>(R.id.reqListBranchFilterDialogRefresh).isRefreshing = false
                requireView().findViewById<SwipeRefreshLayout>(R.id.reqListAreaFilterDialogRefresh).isRefreshing = false
                requireView().findViewById<SwipeRefreshLayout>(R.id.reqListSalaryBanknFilterDialogRefresh).isRefreshing = false

                requireView().findViewById<BaseRecyclerView>(R.id.reqListRecycle).onLoadMoreComplete()
                adapter?.setHideFooter()

                // The message comes from the error text, or else from the parsed ErrorModel. With
                // an empty list it replaces the empty-state text; otherwise it shows as a
                // snackbar. With no text at all, a generic alert appears.
                var errorMsg = error
                if (ValidatorUtil.isEmptyOrNull(errorMsg) && obj is ErrorModel) {
                    errorMsg = obj.message
                }

                if (!ValidatorUtil.isEmptyOrNull(errorMsg)) {
                    if (adapter?.list?.isEmpty() != false) {
                        requireView().findViewById<BaseTextView>(R.id.reqListEmpty).text = errorMsg
                        requireView().findViewById<BaseTextView>(R.id.reqListEmpty).visibility = View.VISIBLE
                    } else {
                        AppUtils.showSnackBarAlert(fragView!!, errorMsg)
                    }
                } else {
                    AppUtils.showSnackBarAlert(fragView!!, getString(R.string.error_there_might_be_some_error))
                }
            }
        }
    }

    private fun setCities(cities: List<Branch>?) {
        // An empty list clears the dialog (an area with no cities); only null keeps what it showed.
        if (cities == null) {
            return
        }
        // Creates the city adapter on first use when config did not.
        if (regionFilterAdapter == null) {
            configRegionFilterRecycle()
        }
        regionFilterAdapter?.setList(cities)
    }

    private fun setBranches(branches: List<Branch>?) {
        // Unlike setCities, an empty reply keeps whatever the branch dialog already showed.
        if (branches.isNullOrEmpty()) {
            return
        }
        if (branchFilterAdapter == null) {
            configBranchFilterRecycle()
        }
        branchFilterAdapter?.setList(branches)
    }

    private fun setAries(aries: List<Branch>?) {
        // Empty area lists are ignored, leaving the dialog as it was.
        if (aries.isNullOrEmpty()) {
            return
        }
        if (areaFilterAdapter == null) {
            configAreaFilterRecycle()
        }
        areaFilterAdapter?.setList(aries)
    }

    private fun setProducts(productTypes: List<ProductType>?) {
        // Empty product lists are ignored; a missing adapter is created on the first non-empty
        // reply.
        if (productTypes.isNullOrEmpty()) {
            return
        }
        if (productFilterAdapter == null) {
            configProductFilterRecycle()
        }
        productFilterAdapter?.setList(productTypes)
    }

    private fun setSalaryBank(salarybank: List<SalaryBank>?) {
        // Empty salary bank lists are ignored; a missing adapter is created on the first non-empty
        // reply.
        if (salarybank.isNullOrEmpty()) {
            return
        }
        if (salaryBankFilterAdaber == null) {
            configSalaryBankFilterRecycle()
        }
        salaryBankFilterAdaber?.setList(salarybank)
    }

    private fun setEmployees(employees: List<Employee>?) {
        // Empty employee lists are ignored, so a filtered-out search result never reaches here.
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
        val bankLead =WebEndPoint.BANK_LEAD.toString()
        val assignToSalesParson = WebEndPoint.ASSIGNED_TO_SALES_PARSON.toString()
        val assignToBranch = WebEndPoint.ASSIGNED_TO_THE_BRANCH.toString()

        // Checking selects every assignable row and reports how many there are; for example, 5
        // rows with 3 assignable send 3 with isSelect true. Unchecking clears every row and
        // reports 0.
        if (isChecked) {
            var requestsCount = 0;
            adapter?.list?.forEach {
                if (it.status.equals(bankLead, true) ||
                    it.status.equals(assignToSalesParson, true) ||
                    it.status.equals(assignToBranch, true)
                ) {
                    requestsCount++;
                    it.isSelect = true
                }

            }
            // A throwaway Request only carries the isSelect flag to
            // updateBtnAssignForAllRequestsNumer.
            val request = Request()
            request.isSelect = true
            updateBtnAssignForAllRequestsNumer(request, requestsCount)

            adapter?.notifyDataSetChanged()
        } else {
            adapter?.list?.forEach {
                it.isSelect = false
            }
            val request = Request()
            request.isSelect = false
            updateBtnAssignForAllRequestsNumer(request, 0)

            adapter?.notifyDataSetChanged()
        }

    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        // Only successful results act. Code 45 comes from the approve and reject screens and
        // reloads after a delay. Code 46 comes from the assignment searches and also leaves
        // multi-select. Codes 30 and 31 reload at once.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 45) {
                onOpparunityStatusUPdate(null);
            } else if (requestCode == 46) {
                // Multi-select is switched off before closeSelectAllMode, so its redraw shows
                // plain rows.
                adapter?.showMultiSelect = false;

                closeSelectAllMode()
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
        // Back closes the first open layer in this order: a filter dialog through the backdrop,
        // the expanded search, LandingActivity's assign layer, then multi-select. With none open,
        // or without a view, it finishes the activity.
        if (view != null && requireView().findViewById<FrameLayout>(R.id.reqListFilterDialogScreenGrey) != null) {
            if (requireView().findViewById<FrameLayout>(R.id.reqListFilterDialogScreenGrey).visibility == View.VISIBLE) {
                requireView().findViewById<FrameLayout>(R.id.reqListFilterDialogScreenGrey).callOnClick()
            } else if (searchView?.isIconified == false) {
                // Collapsing the search also runs onCloseSearch through the expand listener, which
                // reloads if a query was active.
                requireView().findViewById<Toolbar>(R.id.reqListToolbar).collapseActionView()
            } else if (activity is LandingActivity && (activity as LandingActivity).findViewById<View>(R.id.layer).visibility == View.VISIBLE) {
                (activity as LandingActivity).hideLayerWithAssignToBranchANdSalesBtns((activity as LandingActivity).findViewById<View>(R.id.layer))
            } else if (requireView().findViewById<LinearLayout>(R.id.reqListSelectAllLayout).visibility == View.VISIBLE) {
                adapter?.showMultiSelect = false;
                closeSelectAllMode()
            } else {
                activity?.finish()
            }
        } else {
            activity?.finish()
        }
    }

}
