/*
 * Shows a paged, filterable list of beneficiaries from the broker beneficiary endpoint. It reloads
 * page 0 after every filter, search, accept or successful child screen, and appends later pages as
 * the user scrolls. Filter state lives in STATUS_FILTER, REGION_FILTER, PRODUCT_FILTER,
 * EMPLOYEE_FILTER and searchQuery. callApi turns whichever of these are set into query parameters,
 * and colorChip restyles the matching chip in the horizontal row. Every request reports back
 * through onSuccess or onError by task id (2 first page, 3 next page, 5/12/15 option lists, 122
 * accept), and both stop all spinners before routing the result. config must run before any
 * reload, because it wires the adapters and listeners that those callbacks and the click handlers
 * rely on.
 */
package co.pritetix.brokers.modules.landing.request

import android.app.Activity
import android.base.adapter.BaseRecyclerViewAdapter
import android.base.interfaces.OnLoadMoreListener
import android.base.ui.widget.BaseTextView
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton

import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import co.pritetix.brokers.model.BeneficarytModel
import co.pritetix.brokers.model.Beneficiary
import co.pritetix.brokers.modules.landing.LandingActivity
import co.pritetix.brokers.modules.landing.request.model.RequestFilter
import co.pritetix.brokers.modules.landing.request.model.RequestFilterModel
import co.pritetix.redffinancier.R
import co.pritetix.redffinanciers.http.HttpCallBack
import co.pritetix.redffinanciers.model.Branch
import co.pritetix.redffinanciers.model.CityModel
import co.pritetix.redffinanciers.model.Employee
import co.pritetix.redffinanciers.model.EmployeeModel
import co.pritetix.redffinanciers.model.ErrorModel
import co.pritetix.redffinanciers.model.ProductType
import co.pritetix.redffinanciers.model.ProductTypeModel
import co.pritetix.redffinanciers.model.ResponseModel
import co.pritetix.redffinanciers.utils.AppConstants
import co.pritetix.redffinanciers.utils.AppUtils
import co.pritetix.redffinanciers.utils.WebEndPoint

import com.activity.ActivityManager
import com.fragment.BaseFragment
import com.util.categories.ValidatorUtil

import kotlinx.android.synthetic.main.broker_request_list.*

import webconnect.com.webconnect.WebConnect
import webconnect.com.webconnect.listener.OnWebCallback

/**
 * Beneficiaries list of the broker landing (page 0): search, filter chips with their dialogs,
 * paging, row accept/reject/detail and multi-select assign through the landing's assign bar.
 */
class RequestListFrag : BaseFragment(), BaseRecyclerViewAdapter.OnItemClickListener<Any>, OnWebCallback,
        OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Kept across view recreation: initUI returns this same view instead of inflating again. Every
     * snackbar is anchored to it.
     */
    var fragView: View? = null
    /**
     * Set in onDestroyView and never cleared. onViewCreated checks it, so config and the first
     * load run only for the first view.
     */
    var viewDestroyed = false
    var searchView: SearchView? = null
    var searchQuery = ""
    var adapter: RequestAdapter? = null
    var filterAdapter: RequestFilterAdapter? = null
    var regionFilterAdapter: RegionAdapter? = null
    var productFilterAdapter: ProductAdapter? = null
    var employeeFilterAdapter: EmployeeFilterAdapter? = null
    /**
     * Filled in two steps for one reject: onItemClick stores the row id, then rejectBtnsHandling
     * adds the reject type and passes the bundle to RejectReasonActivity. One instance is reused
     * for every reject, so each tap overwrites the previous row's keys.
     */
    val bundleReject = Bundle()
    /**
     * Page to ask for on the next scroll to the end. It is set from the last response's
     * pagination, or -1 when the response has none, and only values above 0 trigger another
     * request.
     */
    var nextPage = 0
    /**
     * Read once in config. Compared with BROKER_COORDINTOR to decide which chips appear and
     * whether long-press multi-select stays on.
     */
    var ROLE: Int = 0
    // 0 or "" means the filter is not set
    var STATUS_FILTER = 0
    var REGION_FILTER = ""
    var PRODUCT_FILTER = ""
    var EMPLOYEE_FILTER = ""

    /**
     * Null when the host is not LandingActivity or the fragment is detached, so every landing call
     * below is then skipped without error.
     */
    private val landing get() = activity as? LandingActivity

    override fun initUI(inflater: LayoutInflater, container: ViewGroup?): View {
        if (fragView == null) fragView = inflater.inflate(R.layout.broker_request_list, container, false)
        return fragView!!
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (!viewDestroyed) {
            config()
            onPageSelected(0)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewDestroyed = true
    }

    private fun config() {
        ROLE = AppUtils.getRole(requireContext())
        landing?.enableOnBackForFragment(this)
        setupSearch()

        brokerReqListRefresh.setOnRefreshListener(this)
        brokerReqListSelectAllCheckBox.setOnCheckedChangeListener(this)
        brokerReqListRecycle.layoutManager = LinearLayoutManager(context)
        brokerReqListRecycle.setOnLoadMoreListener(this)
        adapter = RequestAdapter(requireContext()).apply { useFooter() }
        adapter?.setOnItemClickListener(this)
        adapter?.setOnItemLongClickListener { _, _, item -> onRowLongClick(item as Beneficiary) }
        brokerReqListRecycle.adapter = adapter

        brokerReqListFilterRecycle.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        filterAdapter = RequestFilterAdapter(requireContext())
        filterAdapter?.setOnItemClickListener(FilterItemClickListener(this))
        brokerReqListFilterRecycle.adapter = filterAdapter
        // status and employee dialogs open for the coordinator only (FilterItemClickListener)
        val chips = if (ROLE == WebEndPoint.BROKER_COORDINTOR)
            listOf(RequestFilter.STATUS, RequestFilter.CITY, RequestFilter.PRODUCT, RequestFilter.EMPLOYEE)
        else listOf(RequestFilter.CITY, RequestFilter.PRODUCT)
        // The index is stored on the RequestFilter value itself. For example, a coordinator gets
        // STATUS 0, CITY 1, PRODUCT 2, EMPLOYEE 3, while any other role gets CITY 0, PRODUCT 1.
        chips.forEachIndexed { i, rf ->
            rf.position = i
            filterAdapter?.list?.add(RequestFilterModel(getString(rf.defaultTextRes), customShapeBg = R.drawable.shape_rec_border_filter_more,
                    customTextColor = R.color.requestInfoSubTitle, filterType = rf))
        }
        filterAdapter?.notifyDataSetChanged()

        regionFilterAdapter = RegionAdapter(requireContext())
        productFilterAdapter = ProductAdapter(requireContext())
        employeeFilterAdapter = EmployeeFilterAdapter(requireContext())
        brokerReqListRegionFilterDialogRecycle.layoutManager = LinearLayoutManager(context)
        brokerReqListProductFilterDialogRecycle.layoutManager = LinearLayoutManager(context)
        brokerReqListEmployeeFilterDialogRecycle.layoutManager = LinearLayoutManager(context)
        brokerReqListRegionFilterDialogRecycle.adapter = regionFilterAdapter
        brokerReqListProductFilterDialogRecycle.adapter = productFilterAdapter
        brokerReqListEmployeeFilterDialogRecycle.adapter = employeeFilterAdapter
        // The tapped item's isSelcted decides the outcome. If it is true, the filter becomes the
        // item's id and the chip shows its name. If it is false, an empty value goes to setFilter,
        // which clears the filter and restores the chip.
        regionFilterAdapter?.setOnItemClickListener { _, _, item ->
            val city = item as Branch
            setFilter(RequestFilter.CITY, if (city.isSelcted) city.id else "", city.name)
        }
        productFilterAdapter?.setOnItemClickListener { _, _, item ->
            val product = item as ProductType
            setFilter(RequestFilter.PRODUCT, if (product.isSelcted) product.id else "", product.name)
        }
        employeeFilterAdapter?.setOnItemClickListener { _, _, item ->
            val emp = item as Employee
            // A null employee id maps to an empty string, which setFilter treats as clearing the
            // filter.
            setFilter(RequestFilter.EMPLOYEE, if (emp.isSelcted) emp.id ?: "" else "", emp.name)
        }
        // These refresh layouts serve only as spinners while an option list loads, so
        // pull-to-refresh is turned off on them.
        brokerReqListRegionFilterDialogRefresh.isEnabled = false
        brokerReqListProductFilterDialogRefresh.isEnabled = false
        brokerReqListEmployeeFilterDialogRefresh.isEnabled = false

        // All of these clicks are routed to onClick. Tapping the grey backdrop closes whichever
        // dialog is open.
        listOf(brokerReqListFilterDialogLead, brokerReqListFilterDialogRejectedByBeneficiary, brokerReqListFilterDialogRejectedByBroker,
                brokerReqListFilterDialogAssigned, brokerReqListFilterDialogClear, brokerReqListFilterDialogClose,
                brokerReqListRegionFilterDialogClear, brokerReqListRegionFilterDialogClose,
                brokerReqListProductFilterDialogClear, brokerReqListProductFilterDialogClose,
                brokerReqListEmployeeFilterDialogClear, brokerReqListEmployeeFilterDialogClose,
                brokerReqListFilterDialogScreenGrey).forEach { it.setOnClickListener(this) }
    }

    override fun onPageSelected(position: Int) {
        // Re-registers this fragment with the landing for activity results and back presses before
        // loading page 0.
        landing?.enablOnActivityResultForFragment(this)
        landing?.enableOnBackForFragment(this)
        reload()
    }

    private fun reload() {
        // The synthetic view lookups below need the fragment's view, so nothing loads while it is
        // absent.
        if (view == null) return
        AppUtils.startRefresh(brokerReqListRefresh)
        callApi()
    }

    private fun setupSearch() {
        brokerReqListToolbar.inflateMenu(R.menu.search_menu)
        val searchMenu = brokerReqListToolbar.menu.findItem(R.id.searchIcon)
        searchMenu.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            override fun onMenuItemActionExpand(item: MenuItem): Boolean = true
            // Reloads only if a search was active. The query is cleared first, so callApi leaves
            // out the name parameter and the unfiltered list comes back.
            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                if (!ValidatorUtil.isEmptyOrNull(searchQuery)) {
                    searchQuery = ""
                    reload()
                }
                return true
            }
        })
        searchView = searchMenu.actionView as SearchView
        searchView?.queryHint = getString(R.string.oppar_search_hint)
        searchView?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                // At least three characters are needed. For example, "ab" only shows the length
                // snackbar and keeps the current list.
                if (query != null && query.length > 2) {
                    searchQuery = query
                    reload()
                    return true
                }
                AppUtils.showSnackBarInfo(fragView!!, getString(R.string.error_search_query_length))
                return false
            }

            // Typing alone never filters; the list changes only on submit.
            override fun onQueryTextChange(newText: String?): Boolean = false
        })
    }

    /** First page when page is 0 (task 2), otherwise that page appended (task 3). */
    private fun callApi(page: Int = 0) {
        // Only filters that are set become parameters; 0 or an empty string is left out. For
        // example, with STATUS_FILTER = BROKER_LEAD and REGION_FILTER = "7", the query holds the
        // locale entries plus those two keys and nothing else.
        val query = AppUtils.localeParam(requireContext())
        if (page > 0) query[WebEndPoint.PAGE] = page.toString()
        if (STATUS_FILTER > 0) query[WebEndPoint.BROKER_BENEFICIARY_STATUS] = STATUS_FILTER.toString()
        if (REGION_FILTER.isNotEmpty()) query[WebEndPoint.CITY] = REGION_FILTER
        if (PRODUCT_FILTER.isNotEmpty()) query[WebEndPoint.PRODUCT_TYPE] = PRODUCT_FILTER
        if (EMPLOYEE_FILTER.isNotEmpty()) query[WebEndPoint.BROKER_EMPLOYEE_ID] = EMPLOYEE_FILTER
        if (!ValidatorUtil.isEmptyOrNull(searchQuery)) query[WebEndPoint.BENEFICIARY_NAME] = searchQuery
        WebConnect.with(requireContext(), WebEndPoint.BROKER_BENEFICIARY)
                .get().taskId(if (page > 0) 3 else 2)
                .queryParam(query)
                .headerParam(AppUtils.headerParam(requireContext()))
                .callback(HttpCallBack(requireContext(), this), BeneficarytModel::class.java, ErrorModel::class.java)
                .connect()
    }

    /**
     * Shared by the city, product and employee dialogs. Because putAll runs after the fixed
     * entries, an extra key with the same name replaces them.
     */
    private fun callListApi(url: String, taskId: Int, cls: Class<*>, extra: Map<String, String> = emptyMap()) {
        val params = AppUtils.localeParam(requireContext())
        params[WebEndPoint.LIMIT] = "-1"
        params.putAll(extra)
        WebConnect.with(requireContext(), url)
                .get().taskId(taskId)
                .queryParam(params)
                .headerParam(AppUtils.headerParam(requireContext()))
                .callback(HttpCallBack(requireContext(), this), cls, ErrorModel::class.java)
                .connect()
    }

    /**
     * The row id is sent in the PUT body under task 122. Success shows a snackbar and reloads;
     * failure goes through onError like any other task.
     */
    private fun callAcceptApi(id: String) {
        val body = AppUtils.localeParam(requireContext())
        body["id"] = id
        WebConnect.with(requireContext(), WebEndPoint.BROKER_BENEFICIARY_URL)
                .put().taskId(122)
                .bodyParam(body)
                .headerParam(AppUtils.headerParam(requireContext()))
                .callback(HttpCallBack(requireContext(), this), ResponseModel::class.java, ErrorModel::class.java)
                .connect()
    }

    override fun onRefresh() {
        // Swipe-to-refresh reloads page 0 with the current filters and search kept.
        callApi()
    }

    override fun onLoadMore() {
        // For example, if the last response reported nextPage 2, this requests page 2 as task 3
        // and appends it. If it reported nothing (-1), the load-more state and footer are closed
        // without a request.
        if (nextPage > 0) {
            callApi(nextPage)
        } else {
            brokerReqListRecycle.onLoadMoreComplete()
            adapter?.setHideFooter()
        }
    }

    override fun onItemClick(view: View?, position: Int, item: Any?) {
        view ?: return
        val model = item as? Beneficiary ?: return
        // In multi-select mode only taps on the main layout of a lead row toggle selection. Every
        // other tap, including accept, reject and assign, is swallowed.
        if (adapter?.showMultiSelect == true) {
            if (view.id == R.id.reqItemMainLayout && isLead(model)) {
                model.isSelect = !model.isSelect
                adapter?.notifyItemChanged(position)
                landing?.assignAllBtn(model.isSelect)
                // Unchecks select-all without running onCheckedChanged, which would otherwise
                // reset every row.
                if (!model.isSelect) setSelectAllChecked(false)
            }
            return
        }
        when (view.id) {
            // Request code 30 makes onActivityResult reload the list when the detail screen
            // returns RESULT_OK.
            R.id.reqItemMainLayout -> start(RequestDetailActivity::class.java, 30,
                    Bundle().apply { putString(AppConstants.BUNDLE_ID, model.id) }, android.base.R.anim.slide_up, android.base.R.anim.zoom_out)
            R.id.reqItemAccept -> AppUtils.dialog(context, getString(R.string.are_you_sure_accept), getString(R.string.yes),
                    getString(R.string.cancel)) { _, _ ->
                AppUtils.startRefresh(brokerReqListRefresh)
                callAcceptApi(model.id ?: "")
            }
            R.id.reqItemReject -> {
                // Only the id is stored here. The reject type is added when the user picks a
                // button on the landing's overlay.
                bundleReject.putString(AppConstants.BUNDLE_ID, model.id)
                landing?.showRejectBtnsWithAnimation()
            }
            // A single-row assign uses the row's own city. A multi-select assign uses the active
            // city filter instead.
            R.id.reqItemAssign -> openEmploySearch(arrayListOf(model.id ?: ""), model.cityId ?: "")
        }
    }

    /** The adapter has already flipped showMultiSelect; only the coordinator can assign. */
    private fun onRowLongClick(item: Beneficiary): Boolean {
        // For other roles the adapter's flip is undone, so multi-select never opens for them.
        if (ROLE != WebEndPoint.BROKER_COORDINTOR) {
            adapter?.showMultiSelect = false
            return true
        }
        if (adapter?.showMultiSelect == true) {
            // Only a lead is preselected. Long-pressing a non-lead row enters the mode with
            // nothing selected and without showing the assign bar.
            if (isLead(item)) item.isSelect = true
            brokerReqListSelectAllLayout.visibility = View.VISIBLE
            brokerReqListFilterRecycle.visibility = View.GONE
            adapter?.notifyDataSetChanged()
            if (item.isSelect) landing?.assignAllBtn(true)
        } else {
            // A long-press that turns the mode off also clears every selection and restores the
            // chip row.
            closeSelectAllMode()
        }
        return true
    }

    /**
     * Status arrives as text, so the numeric lead constant is compared in its string form.
     */
    private fun isLead(b: Beneficiary) = b.status == WebEndPoint.BROKER_LEAD.toString()

    private fun closeSelectAllMode() {
        // Resets every row, the checkbox (without its callback), the chip row and the landing's
        // assign bar, then redraws once.
        adapter?.showMultiSelect = false
        adapter?.list?.forEach { it.isSelect = false }
        setSelectAllChecked(false)
        brokerReqListSelectAllLayout.visibility = View.GONE
        brokerReqListFilterRecycle.visibility = View.VISIBLE
        landing?.hideAssignAllBtn()
        adapter?.notifyDataSetChanged()
    }

    private fun setSelectAllChecked(checked: Boolean) {
        // The listener is removed while the state is set, so a programmatic change does not run
        // onCheckedChanged and reselect or clear rows.
        brokerReqListSelectAllCheckBox.setOnCheckedChangeListener(null)
        brokerReqListSelectAllCheckBox.isChecked = checked
        brokerReqListSelectAllCheckBox.setOnCheckedChangeListener(this)
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        var count = 0
        adapter?.list?.forEach {
            // Select-all marks only lead rows. For example, with 5 rows of which 3 are leads,
            // checking gives count 3 and unchecking gives 0, which hides the button.
            it.isSelect = isChecked && isLead(it)
            if (it.isSelect) count++
        }
        landing?.assignAllModelBtn(count > 0, count)
        adapter?.notifyDataSetChanged()
    }

    /** Called by the landing's assign-all bar: assigns the selected leads to a broker employee. */
    fun handleAssignDependingInRole() {
        // Filters again by lead status and drops rows without an id, so only assignable ids are
        // sent.
        val ids = adapter?.list?.filter { it.isSelect && isLead(it) }?.mapNotNull { it.id } ?: emptyList()
        if (ids.isEmpty()) {
            AppUtils.showSnackBarInfo(fragView!!, getString(R.string.mes_oppopunity_empty))
            return
        }
        // The city passed along is the active city filter, or an empty string when none is set.
        openEmploySearch(ArrayList(ids), REGION_FILTER)
    }

    private fun openEmploySearch(ids: ArrayList<String>, cityId: String) {
        val bundle = Bundle()
        // The id list travels as a Serializable ArrayList. Request code 46 makes onActivityResult
        // close multi-select and reload.
        bundle.putSerializable(AppConstants.BUNDLE_MODEL, ids)
        bundle.putString(AppConstants.BUNDLE_ID, cityId)
        start(EmploySearchActivity::class.java, 46, bundle, android.base.R.anim.slide_up, android.base.R.anim.slide_down)
    }

    /** Called by the landing's reject buttons after a row's reject was tapped. */
    fun rejectBtnsHandling(view: View) {
        // The rejectFinancier button maps to REJECTED_BY_BROKER; any other button maps to
        // REJECTED_BROKER_BY_BENEFICIARY.
        bundleReject.putInt(AppConstants.BUNDLE_TYPE, if (view.id == R.id.rejectFinancier)
            WebEndPoint.REJECTED_BY_BROKER else WebEndPoint.REJECTED_BROKER_BY_BENEFICIARY)
        // the landing leaves its overlay up after a reject choice; take it down as the detail screen does
        landing?.findViewById<View>(R.id.layer)?.let { landing?.hideLayerWithAssignToBranchANdSalesBtns(it) }
        start(RejectReasonActivity::class.java, 45, bundleReject, android.base.R.anim.slide_in_right, android.base.R.anim.slide_out_right)
    }

    private fun start(cls: Class<out Activity>, requestCode: Int, bundle: Bundle, enter: Int, exit: Int) {
        // Started for a result, so the request code comes back to onActivityResult here.
        ActivityManager.with(requireActivity()).startActivityForResult(cls, requestCode).bundle(bundle)
                .animation(enter, exit).build()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled or failed child screens leave the list as it is.
        if (resultCode != Activity.RESULT_OK) return
        // Multi-select is closed before the reload, so the new list starts in normal mode.
        if (requestCode == 46) closeSelectAllMode()
        if (requestCode == 30 || requestCode == 45 || requestCode == 46) reload()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.brokerReqListFilterDialogLead -> setStatusFilter(WebEndPoint.BROKER_LEAD, v)
            R.id.brokerReqListFilterDialogRejectedByBeneficiary -> setStatusFilter(WebEndPoint.REJECTED_BROKER_BY_BENEFICIARY, v)
            R.id.brokerReqListFilterDialogRejectedByBroker -> setStatusFilter(WebEndPoint.REJECTED_BY_BROKER, v)
            R.id.brokerReqListFilterDialogAssigned -> setStatusFilter(WebEndPoint.ASSIGNED_TO_BROKER_EMPLOYEE, v)
            // Passing 0 always ends with no status filter, whatever was active.
            R.id.brokerReqListFilterDialogClear -> setStatusFilter(0, null)
            R.id.brokerReqListRegionFilterDialogClear -> {
                // The region adapter clears its own selection. The product and employee adapters
                // are cleared row by row below.
                regionFilterAdapter?.clearLastSelectedItem()
                setFilter(RequestFilter.CITY, "", null)
            }
            R.id.brokerReqListProductFilterDialogClear -> {
                productFilterAdapter?.list?.forEach { it.isSelcted = false }
                productFilterAdapter?.notifyDataSetChanged()
                setFilter(RequestFilter.PRODUCT, "", null)
            }
            R.id.brokerReqListEmployeeFilterDialogClear -> {
                employeeFilterAdapter?.list?.forEach { it.isSelcted = false }
                employeeFilterAdapter?.notifyDataSetChanged()
                setFilter(RequestFilter.EMPLOYEE, "", null)
            }
            R.id.brokerReqListFilterDialogClose, R.id.brokerReqListRegionFilterDialogClose, R.id.brokerReqListProductFilterDialogClose,
            R.id.brokerReqListEmployeeFilterDialogClose, R.id.brokerReqListFilterDialogScreenGrey -> hideDialogs()
        }
    }

    /** Picking the active status again clears it. */
    private fun setStatusFilter(status: Int, option: View?) {
        // Picking the already active status toggles it off. For example, with STATUS_FILTER =
        // BROKER_LEAD, tapping Lead again gives 0, uncolors every option and restores the chip.
        val newStatus = if (status == STATUS_FILTER) 0 else status
        listOf(brokerReqListFilterDialogLead, brokerReqListFilterDialogRejectedByBeneficiary,
                brokerReqListFilterDialogRejectedByBroker, brokerReqListFilterDialogAssigned).forEach {
            // Only the tapped option is marked, and only while a status is set, so clearing leaves
            // all four unmarked.
            val picked = newStatus > 0 && it == option
            it.setTextColor(if (picked) Color.BLACK else ContextCompat.getColor(requireContext(), R.color.filterDialogUnActive))
            it.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, if (picked) R.drawable.ic_check_small_green else 0, 0)
        }
        STATUS_FILTER = newStatus
        // The cast is reached only when newStatus is above 0, and then option is the tapped view.
        colorChip(RequestFilter.STATUS, if (newStatus > 0) (option as BaseTextView).text.toString() else null)
        hideDialogs()
        reload()
    }

    /** An empty value clears that filter; the list reloads either way. */
    private fun setFilter(rf: RequestFilter, value: String, label: String?) {
        when (rf) {
            RequestFilter.CITY -> REGION_FILTER = value
            RequestFilter.PRODUCT -> PRODUCT_FILTER = value
            RequestFilter.EMPLOYEE -> EMPLOYEE_FILTER = value
            else -> return
        }
        colorChip(rf, if (value.isEmpty()) null else label)
        hideDialogs()
        reload()
    }

    /** A null text puts the chip back to its default label and look. */
    private fun colorChip(rf: RequestFilter, text: String?) {
        // Returns quietly when the chip is absent, as with status or employee for
        // non-coordinators.
        val chip = filterAdapter?.list?.firstOrNull { it.filterType == rf } ?: return
        chip.text = text ?: getString(rf.defaultTextRes)
        chip.customShapeBg = if (text == null) R.drawable.shape_rec_border_filter_more else R.drawable.shape_rec_solid_green_dark
        chip.customTextColor = if (text == null) R.color.requestInfoSubTitle else R.color.white
        filterAdapter?.notifyItemChanged(filterAdapter!!.list.indexOf(chip))
    }

    private fun hideDialogs() {
        // Each call hides its dialog and the shared backdrop, so after all four calls nothing is
        // left open.
        showHideFilterDialogView(false)
        showHideRegionFilterDialogView(false)
        showHideProductFilterDialogView(false)
        showHideEmployeeFilterDialogView(false)
    }

    fun showHideFilterDialogView(toShow: Boolean) {
        showDialog(brokerReqListFilterDialoglayout, toShow)
    }

    fun showHideRegionFilterDialogView(toShow: Boolean) {
        // The options load only while the list is empty. A failed load leaves it empty, so the
        // next open tries again.
        if (toShow && regionFilterAdapter?.list.isNullOrEmpty()) {
            AppUtils.startRefresh(brokerReqListRegionFilterDialogRefresh)
            callListApi(WebEndPoint.CITIES, 5, CityModel::class.java)
        }
        showDialog(brokerReqListRegionFilterDialoglayout, toShow)
    }

    fun showHideProductFilterDialogView(toShow: Boolean) {
        if (toShow && productFilterAdapter?.list.isNullOrEmpty()) {
            AppUtils.startRefresh(brokerReqListProductFilterDialogRefresh)
            callListApi(WebEndPoint.PRODUCT_TYPE_URL, 12, ProductTypeModel::class.java,
                    mapOf(WebEndPoint.STATUS to WebEndPoint.ACTIVE.toString()))
        }
        showDialog(brokerReqListProductFilterDialoglayout, toShow)
    }

    fun showHideEmployeeFilterDialogView(toShow: Boolean) {
        if (toShow && employeeFilterAdapter?.list.isNullOrEmpty()) {
            AppUtils.startRefresh(brokerReqListEmployeeFilterDialogRefresh)
            callListApi(WebEndPoint.BROKER_EMPLOYEE_URL, 15, EmployeeModel::class.java,
                    mapOf(WebEndPoint.ROLE to WebEndPoint.BROKER_EMPLOYEE.toString(),
                            WebEndPoint.STATUS to WebEndPoint.EMPLOYEE_STATUS_ACTIVE.toString()))
        }
        showDialog(brokerReqListEmployeeFilterDialoglayout, toShow)
    }

    /** Every dialog shares the grey backdrop. */
    private fun showDialog(dialog: View, toShow: Boolean) {
        dialog.visibility = if (toShow) View.VISIBLE else View.GONE
        // The backdrop follows the dialog just changed, so hiding any single dialog also hides the
        // backdrop.
        brokerReqListFilterDialogScreenGrey.visibility = dialog.visibility
    }

    private fun stopLoading() {
        // Every spinner and the footer stop whatever task finished, because one callback serves
        // every request.
        brokerReqListRefresh.isRefreshing = false
        brokerReqListRegionFilterDialogRefresh.isRefreshing = false
        brokerReqListProductFilterDialogRefresh.isRefreshing = false
        brokerReqListEmployeeFilterDialogRefresh.isRefreshing = false
        brokerReqListRecycle.onLoadMoreComplete()
        adapter?.setHideFooter()
    }

    override fun <T : Any?> onSuccess(result: T?, taskId: Int) {
        // Returns when the activity is null or finishing, or when the view is gone, since the
        // steps below touch views.
        if (activity?.isFinishing != false || view == null) return
        stopLoading()
        when (taskId) {
            2 -> if (result is BeneficarytModel) {
                // The whole list is replaced, so an open selection is closed first, which keeps
                // selected flags from pointing at rows that are gone.
                if (adapter?.showMultiSelect == true) closeSelectAllMode()
                adapter?.list = result.data?.beneficiaries?.toMutableList() ?: mutableListOf()
                // The server's message is used as the empty text when present. It only appears
                // when the new list is empty.
                brokerReqListEmpty.text = if (ValidatorUtil.isEmptyOrNull(result.message)) getString(R.string.mes_no_data_available) else result.message
                brokerReqListEmpty.visibility = if (adapter?.list.isNullOrEmpty()) View.VISIBLE else View.GONE
                // For example, totalEntries 37 shows the requests title followed by " (37)". A
                // missing pagination shows " (0)".
                brokerReqListToolbarTitle.text = getString(R.string.requests) + " (${result.data?.pagination?.totalEntries ?: 0})"
                nextPage = result.data?.pagination?.nextPage ?: -1
            }
            3 -> if (result is BeneficarytModel) {
                adapter?.list?.addAll(result.data?.beneficiaries ?: emptyList())
                nextPage = result.data?.pagination?.nextPage ?: -1
            }
            5 -> if (result is CityModel) regionFilterAdapter?.setList(result.data?.cities)
            12 -> if (result is ProductTypeModel) productFilterAdapter?.setList(result.data?.productTypes)
            15 -> if (result is EmployeeModel) employeeFilterAdapter?.setList(result.data?.brokerEmployees)
            // An accept succeeded, so page 0 is fetched again to show the row's new status.
            122 -> {
                AppUtils.showSnackBarInfo(fragView!!, getString(R.string.accept_successful))
                reload()
            }
        }
    }

    override fun <T : Any?> onError(obj: T?, error: String?, taskId: Int) {
        if (activity?.isFinishing != false || view == null) return
        stopLoading()
        var errorMsg = error
        // The message falls back from the error string, to the ErrorModel message, to a generic
        // text.
        if (ValidatorUtil.isEmptyOrNull(errorMsg) && obj is ErrorModel) errorMsg = obj.message
        if (ValidatorUtil.isEmptyOrNull(errorMsg)) errorMsg = getString(R.string.error_there_might_be_some_error)
        // A failed first page with nothing on screen shows the error in the empty view. Any other
        // failure keeps the current list and shows a snackbar.
        if (taskId == 2 && adapter?.list.isNullOrEmpty()) {
            brokerReqListEmpty.text = errorMsg
            brokerReqListEmpty.visibility = View.VISIBLE
        } else {
            AppUtils.showSnackBarAlert(fragView!!, errorMsg)
        }
    }

    /** Closes the top-most layer first: dialogs, search, reject overlay, multi-select; then the screen. */
    override fun onBackPressed() {
        val layer = landing?.findViewById<View>(R.id.layer)
        when {
            // Without a view none of the layers can be checked, so the screen closes.
            view == null -> activity?.finish()
            brokerReqListFilterDialogScreenGrey.visibility == View.VISIBLE -> hideDialogs()
            // isIconified false means the search field is expanded. Collapsing it runs the
            // collapse listener, which may reload.
            searchView?.isIconified == false -> brokerReqListToolbar.collapseActionView()
            layer?.visibility == View.VISIBLE -> landing?.hideLayerWithAssignToBranchANdSalesBtns(layer)
            adapter?.showMultiSelect == true -> closeSelectAllMode()
            else -> activity?.finish()
        }
    }
}
