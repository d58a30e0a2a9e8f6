package co.pritetix.redffinanciers.modules.landing.request

import android.base.adapter.BaseRecyclerViewAdapter
import android.base.interfaces.OnLoadMoreListener
import android.base.ui.widget.BaseRecyclerView
import android.base.ui.widget.BaseSwipeRefreshLayout
import android.view.MenuItem
import android.view.View
import android.widget.CompoundButton
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import co.pritetix.redffinanciers.R
import co.pritetix.redffinanciers.model.Branch
import co.pritetix.redffinanciers.model.SalaryBank
import co.pritetix.redffinanciers.modules.landing.LandingActivity
import co.pritetix.redffinanciers.modules.landing.request.model.RequestFilter
import co.pritetix.redffinanciers.modules.landing.request.model.RequestFilterModel
import co.pritetix.redffinanciers.utils.AppUtils
import com.fragment.BaseFragment
import com.util.categories.LogUtil
import com.util.categories.SystemUtil
import com.util.categories.ValidatorUtil
import webconnect.com.webconnect.listener.OnWebCallback

class RequestListFrag : BaseFragment(), BaseRecyclerViewAdapter.OnItemClickListener<Any>, OnWebCallback, OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener,
    CompoundButton.OnCheckedChangeListener {

    var filterAdapter: RequestFilterAdapter? = null
    var searchQuery = ""

    var regionFilterAdapter: RegionAdapter? = null
    private var areaFilterAdapter: RegionAdapter? = null
    private var salaryBankFilterAdaber: SalaryBankAdapter? = null

    var fragView: View? = null
    private var searchView: SearchView? = null

    override fun onPageSelected(pos: Int) {
        // Registers this fragment for activity results each time its page becomes visible, but
        // only under LandingActivity.
        enableActivityResultCallback()
        LogUtil.d("page", "ReqLisrFrag, onPageSelected")
        // view!! requires the fragment's view to exist when the page is selected. Otherwise this
        // throws.
        val reqListRefresh = view!!.findViewById<BaseSwipeRefreshLayout>(R.id.reqListRefresh)
        if (reqListRefresh != null) {
            // Shows the spinner before the request so the list appears to be loading until
            // callApi() finishes.
            reqListRefresh.isRefreshing = true
        }
        callApi()
    }

    private fun setupSearch() {
        view!!.findViewById<Toolbar>(R.id.reqListToolbar).run {
            inflateMenu(R.menu.search_menu)
            val searchMenu = menu.findItem(R.id.searchIcon)
            searchMenu.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
                override fun onMenuItemActionExpand(item: MenuItem?): Boolean {
                    return true
                }

                // Collapsing the search action drops any active query. Returning true lets the
                // collapse proceed.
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
                    // Queries must be at least 3 characters. Shorter or null queries show a
                    // snackbar, and returning false leaves the submit to the SearchView.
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
                    // Typing alone never triggers a request; only submit does.
                    return false
                }
            })
        }
    }

    private fun onCloseSearch() {
        // Refetches only if a query was actually applied, so closing an unused search costs no
        // request.
        if (!ValidatorUtil.isEmptyOrNull(searchQuery)) {
            AppUtils.startRefresh(view!!.findViewById<BaseSwipeRefreshLayout>(R.id.reqListRefresh))
            searchQuery = ""
            callApi()
        }
    }

    private fun enableBackPressCallback() {
        // Outside LandingActivity the back-press hook is silently not registered.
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
        // Adds only when the adapter exists; when it is null, index is also null and nothing is
        // notified.
        filterAdapter?.let {
            filterAdapter!!.list?.add(filter)
        }

        val index = filterAdapter?.list?.size
        if (index != null) {
            filterAdapter?.notifyItemInserted(index)
        }
    }

    fun configFilterRecycle() {
        AppUtils.getScreenWidth(activity)
        val reqListFilterRecycle = view!!.findViewById<RecyclerView>(R.id.reqListFilterRecycle)
        reqListFilterRecycle.isNestedScrollingEnabled = true
        // The horizontal layout shows the filter chips in a single scrollable row.
        reqListFilterRecycle.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

        filterAdapter = RequestFilterAdapter(context!!)
        // Tapping a filter chip reopens the dialog for that filter type. Other types do nothing.
        filterAdapter?.setOnItemClickListener { _: View?, _: Int, o: Any? ->
            val filter = o as RequestFilterModel
            when (filter.filterType) {
                RequestFilter.CITY -> showHideRegionFilterDialogView(true)
                RequestFilter.AREA -> showHideAreaFilterDialogView(true)
                RequestFilter.SALARYBANK -> showHideSalaryBankFilterDialogView(true)
                else -> {
                }
            }
        }
        reqListFilterRecycle.adapter = filterAdapter
    }

    fun configRegionFilterRecycle() {
        val reqListRegionFilterDialogRecycle = view!!.findViewById<BaseRecyclerView>(R.id.reqListRegionFilterDialogRecycle)
        reqListRegionFilterDialogRecycle.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        reqListRegionFilterDialogRecycle.setHasFixedSize(true)

        regionFilterAdapter = RegionAdapter(context!!)
        regionFilterAdapter?.run {
            setOnItemClickListener { _: View?, _: Int, o: Any? ->
                if (o is Branch) {
                    val region = o
                    if (region.isSelcted) {
                        // The item's isSelcted state after the click decides the action: selected
                        // applies the city filter and refetches, unselected removes the CITY
                        // filter.
                        REGION_FILTER = region.id.toInt()
                        // The area id is passed along with the city name. It falls back to "" when
                        // the branch has no area.
                        colorFiltersDialogViewText(RequestFilter.CITY, region.name, region.area?.id ?: "")

                        AppUtils.startRefresh(view!!.findViewById<BaseSwipeRefreshLayout>(R.id.reqListRefresh))
                        callApi()
                    } else {
                        clearFilter(RequestFilter.CITY)
                    }
                }
                // The dialog closes and the keyboard hides on every click, even when the item is
                // not a Branch.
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
            setOnItemClickListener { _: View?, _: Int, o: Any? ->
                if (o is Branch) {
                    val area = o
                    if (area.isSelcted) {
                        // The id is parsed with toInt(), so a non-numeric Branch id throws here.
                        AREA_FILTER = area.id.toInt()

                        // drop the city filter unless its stored id matches the newly selected area
                        if (REGION_FILTER > 0) {
                            // Finds the first chip of type CITY in the filter bar. Only the first
                            // match is used.
                            var lastFilterItem: RequestFilterModel? = null
                            filterAdapter?.list?.let { list ->
                                for (filter in list) {
                                    if (filter.filterType == RequestFilter.CITY) {
                                        lastFilterItem = filter
                                        break
                                    }
                                }
                            }

                            val lastCityFilterId = lastFilterItem?.any
                            // Compares the city filter's stored id with the new area id as
                            // strings, ignoring case. If no city filter exists, lastCityFilterId
                            // is null, the check is always true, and the city selection is
                            // cleared.
                            if (!lastCityFilterId.equals(AREA_FILTER.toString(), ignoreCase = true)) {
                                regionFilterAdapter?.clearLastSelectedItem()
                                // Clears without its own request because a single callApi() runs
                                // below once the area filter is applied. This avoids two fetches
                                // for one tap.
                                clearFilter(RequestFilter.CITY, withCallApi = false)
                            }
                        }

                        colorFiltersDialogViewText(RequestFilter.AREA, area.name)
                        // Rebuilds the city list from a fresh copy of citiesList so the region
                        // dialog reflects the new area choice. The same rebuild runs when the area
                        // is deselected.
                        setCities(citiesList.toMutableList())

                        AppUtils.startRefresh(view!!.findViewById<BaseSwipeRefreshLayout>(R.id.reqListRefresh))
                        callApi()
                    } else {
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
            setOnItemClickListener { _: View?, _: Int, o: Any? ->
                if (o is SalaryBank) {
                    val salaryBank = o
                    if (salaryBank.isSelcted) {
                        // As with areas, the bank id must parse as an Int. Deselecting removes the
                        // SALARYBANK filter and lets clearFilter handle the refetch.
                        SALARYBANK_FILTER = salaryBank.id.toInt()
                        colorFiltersDialogViewText(RequestFilter.SALARYBANK, salaryBank.name)

                        AppUtils.startRefresh(view!!.findViewById<BaseSwipeRefreshLayout>(R.id.reqListRefresh))
                        callApi()
                    } else {
                        clearFilter(RequestFilter.SALARYBANK)
                    }
                }
                // Unlike the region and area dialogs, the soft keyboard is not hidden here.
                showHideSalaryBankFilterDialogView(false)
            }
        }
        reqListSalaryBanknFilterDialogRecycle.adapter = salaryBankFilterAdaber
    }

}
