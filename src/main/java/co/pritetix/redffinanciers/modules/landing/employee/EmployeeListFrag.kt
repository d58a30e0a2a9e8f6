/*
 * Shows a paged, searchable employee list in a swipe-to-refresh RecyclerView and lets the user
 * add, edit or remove employees. Loading starts when the host pager selects this page. callApi
 * fetches the first page (task 64), and onLoadMore fetches later pages through callLoadMoreApi
 * (task 65) while nextPage is above zero. callRemoveEmployees sends a delete (task 69), and
 * onSuccess or onError then pick the branch by task id and stop the spinner and load-more footer.
 * searchQuery and nextPage are shared state: every list request adds the active query, and each
 * list response updates the next page.
 */
package co.pritetix.redffinanciers.modules.landing.employee

import android.app.Activity
import android.base.adapter.BaseRecyclerViewAdapter
import android.base.interfaces.OnLoadMoreListener
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import co.pritetix.redffinanciers.R
import co.pritetix.redffinanciers.http.HttpCallBack
import co.pritetix.redffinanciers.model.Employee
import co.pritetix.redffinanciers.model.EmployeeModel
import co.pritetix.redffinanciers.model.ErrorModel
import co.pritetix.redffinanciers.model.ResponseModel
import co.pritetix.redffinanciers.modules.landing.LandingActivity
import co.pritetix.redffinanciers.utils.AppConstants
import co.pritetix.redffinanciers.utils.AppUtils
import co.pritetix.redffinanciers.utils.WebEndPoint

import com.activity.ActivityManager
import com.fragment.BaseFragment
import com.util.categories.LogUtil
import com.util.categories.ValidatorUtil

import kotlinx.android.synthetic.main.employee_list.*

import webconnect.com.webconnect.WebConnect
import webconnect.com.webconnect.listener.OnWebCallback

class EmployeeListFrag : BaseFragment(), OnLoadMoreListener,
    BaseRecyclerViewAdapter.OnItemClickListener<Employee>,
    SwipeRefreshLayout.OnRefreshListener, OnWebCallback {
    /**
     * Inflated once and kept across view destruction, so later initUI calls return the same view
     * with its widgets already configured.
     */
    var fragView: View? = null
    var searchView: SearchView? = null
    var adapter: EmployeeAdapter? = null
    /**
     * Empty means no search filter; it is set only by a submitted query of at least three
     * characters and cleared when the search action view collapses.
     */
    var searchQuery: String = ""
    /**
     * Next page number from the server; zero, which is also used when pagination is missing, tells
     * onLoadMore there is nothing more to fetch.
     */
    var nextPage = 0
    /**
     * Set once the first view has been destroyed, so onViewCreated skips config() on the reused
     * view.
     */
    var viewDestroyed = false
    val empToRemove: MutableList<String> = mutableListOf()

    /**
     * Returns the cached view when one exists instead of inflating a new one, which is how
     * listeners and the adapter survive a destroy and recreate cycle.
     */
    override fun initUI(inflater: LayoutInflater, container: ViewGroup?): View {
        if (fragView == null)
            fragView = inflater.inflate(R.layout.employee_list, container, false)
        return fragView!!
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The inflated view is reused, so it is configured only the first time
        if (!viewDestroyed)
            config()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewDestroyed = true
    }

    /**
     * Wires refresh, list, search and the add button; request code 100 on the add screen is the
     * code onActivityResult checks before showing the spinner.
     */
    private fun config() {
        empListRefresh.setOnRefreshListener(this)
        configRecycle()
        setupSearch()
        LogUtil.d("profile", "config")

        empListAddBtn.setOnClickListener {
            ActivityManager.with(context!!)
                .startActivityForResult(EmployeeAddActivity::class.java, 100)
                .animation(R.anim.slide_up, R.anim.zoom_out)
                .build()
        }
    }

    /**
     * The adapter starts with its footer on as the load-more indicator, and every list response or
     * error hides it again.
     */
    fun configRecycle() {
        empListRecycle.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        empListRecycle.setHasFixedSize(true)
        empListRecycle.setOnLoadMoreListener(this)
        adapter = EmployeeAdapter(context!!)
        adapter?.useFooter()
        adapter?.setOnItemClickListener(this)
        empListRecycle.adapter = adapter
    }

    private fun setupSearch() {
        empListToolbar.inflateMenu(R.menu.search_menu)
        val searchMenuItem = empListToolbar.menu.findItem(R.id.searchIcon)
        searchMenuItem.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            override fun onMenuItemActionExpand(item: MenuItem?): Boolean = true

            // Collapsing the search view is treated as leaving search, which reloads the
            // unfiltered list if a query was active.
            override fun onMenuItemActionCollapse(item: MenuItem?): Boolean {
                onCloseSearch()
                return true
            }
        })
        searchView = searchMenuItem.actionView as SearchView
        searchView?.queryHint = getString(R.string.employee_search_hint)
        searchView?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                // Queries must be longer than two characters, so submitting "ab" only shows a
                // snackbar and returns false, leaving the SearchView to handle the submit itself.
                if (query != null && query.length > 2) {
                    searchQuery = query
                    AppUtils.startRefresh(empListRefresh)
                    callApi()
                    return true
                } else {
                    AppUtils.showSnackBarInfo(
                        fragView!!,
                        getString(R.string.error_search_query_length)
                    )
                    return false
                }
            }

            // Typing alone never triggers a request; only a submit does.
            override fun onQueryTextChange(newText: String?): Boolean = false
        })
    }

    override fun onRefresh() {
        callApi()
    }

    /**
     * Called by the recycler when the end is reached; with nextPage at 0 it just clears the
     * loading state so the footer does not stay visible.
     */
    override fun onLoadMore() {
        if (nextPage > 0)
            callLoadMoreApi()
        else {
            empListRecycle.onLoadMoreComplete()
            adapter?.setHideFooter()
        }
    }

    /**
     * Clicks are told apart by the id of the tapped child view: edit opens the edit screen with
     * the employee id under request code 100, and remove asks for confirmation first.
     */
    override fun onItemClick(view: View?, position: Int, item: Employee?) {
        when (view?.id) {
            R.id.empItemEdit -> {
                val bundle = Bundle()
                bundle.putString(AppConstants.BUNDLE_ID, item!!.id)
                ActivityManager.with(context!!)
                    .startActivityForResult(EmployeeEditActivity::class.java, 100)
                    .animation(R.anim.slide_up, R.anim.zoom_out)
                    .bundle(bundle)
                    .build()
            }

            R.id.empItemRemove -> {
                AppUtils.dialog(
                    context,
                    getString(R.string.mes_remove_emp_confirm),
                    getString(R.string.yes),
                    getString(R.string.cancel)
                ) { dialog, which ->
                    AppUtils.startRefresh(empListRefresh)
                    // Falls back to an empty id when the item or its id is null or empty.
                    var empId = ""
                    if (!item?.id.isNullOrEmpty()) empId = item?.id!!
                    callRemoveEmployees(empId)
                }
            }
        }
    }

    /**
     * Sends a DELETE to the employee path with the id appended, along with locale body params and
     * auth headers; the result comes back to onSuccess as a ResponseModel under task 69.
     */
    private fun callRemoveEmployees(empId: String) {
        val bodyMap = AppUtils.localeBodyParam(context!!)
        bodyMap[""] = empToRemove

        WebConnect.with(context!!, WebEndPoint.EMPLOYEE + "/" + empId)
            .delete()
            .taskId(69)
            .bodyParam(bodyMap)
            .headerParam(AppUtils.headerParam(context!!))
            .callback(HttpCallBack(context!!, taskCallback = this), ResponseModel::class.java, ErrorModel::class.java)
            .connect()
    }

    /**
     * Runs each time the pager shows this page: it registers with LandingActivity for activity
     * results and back presses, then reloads the first page with the spinner visible.
     */
    override fun onPageSelected(pos: Int) {
        enableActivityResultCallback()
        (activity as? LandingActivity)?.enableOnBackForFragment(this)
        LogUtil.d("profile", "onPageSelected")
        AppUtils.startRefresh(empListRefresh)
        callApi()
    }

    /**
     * Builds the first-page request. The role filter depends on the signed-in user's role: a
     * sub-admin gets four roles joined by commas, a region manager gets sales persons and sales
     * managers, and any other user gets only sales persons narrowed to their own branch.
     */
    private fun callApi() {
        val queryParam = AppUtils.localeParam(context!!)
        val userModel = AppUtils.getUserModel(context!!)
        var role : String

        if (userModel?.role == WebEndPoint.SUB_ADMIN_ROLE )
            role = WebEndPoint.SALES_PERSON_ROLE
                .toString()+","+WebEndPoint.SUB_ADMIN_ROLE+ "," +
                    WebEndPoint.SALES_MANAGER_ROLE +","+WebEndPoint.REGION_MANAGER_ROLE
        else if(userModel?.role == WebEndPoint.REGION_MANAGER_ROLE)
            role = WebEndPoint.SALES_PERSON_ROLE
                .toString()+","+WebEndPoint.SALES_MANAGER_ROLE
        else {
            role = WebEndPoint.SALES_PERSON_ROLE.toString()
            queryParam[WebEndPoint.BRANCH_ID] = userModel?.branchId.toString()
        }

        queryParam[WebEndPoint.ROLE] = role

        // The search term is added only when a query is active, so refreshes keep the current
        // filter.
        if (!ValidatorUtil.isEmptyOrNull(searchQuery))
            queryParam[WebEndPoint.SEARCH] = searchQuery

        WebConnect.with(context!!, WebEndPoint.EMPLOYEE)
            .get()
            .taskId(64)
            .queryParam(queryParam)
            .headerParam(AppUtils.headerParam(context!!))
            .callback(HttpCallBack(context!!, taskCallback = this), EmployeeModel::class.java, ErrorModel::class.java)
            .connect()
    }

    /**
     * Uses the same filters as callApi plus the page number from the previous response, and
     * reports under task 65 so onSuccess appends rather than replaces.
     */
    private fun callLoadMoreApi() {
        val queryParam = AppUtils.localeParam(context!!)
        val userModel = AppUtils.getUserModel(context!!)
        var role : String

        if (userModel?.role == WebEndPoint.SUB_ADMIN_ROLE )
            role = WebEndPoint.SALES_PERSON_ROLE
                .toString()+","+WebEndPoint.SUB_ADMIN_ROLE+ "," +
                    WebEndPoint.SALES_MANAGER_ROLE +","+WebEndPoint.REGION_MANAGER_ROLE
        else if(userModel?.role == WebEndPoint.REGION_MANAGER_ROLE)
            role = WebEndPoint.SALES_PERSON_ROLE
                .toString()+","+WebEndPoint.SALES_MANAGER_ROLE
        else {
            role = WebEndPoint.SALES_PERSON_ROLE.toString()
            queryParam[WebEndPoint.BRANCH_ID] = userModel?.branchId.toString()
        }

        queryParam[WebEndPoint.ROLE] = role
        queryParam[WebEndPoint.PAGE] = nextPage.toString()

        if (!ValidatorUtil.isEmptyOrNull(searchQuery))
            queryParam[WebEndPoint.SEARCH] = searchQuery

        WebConnect.with(context!!, WebEndPoint.EMPLOYEE)
            .get()
            .taskId(65)
            .queryParam(queryParam)
            .headerParam(AppUtils.headerParam(context!!))
            .callback(HttpCallBack(context!!, taskCallback = this), EmployeeModel::class.java, ErrorModel::class.java)
            .connect()
    }

    /**
     * Returns early when the activity is gone or finishing, or when the view or its refresh layout
     * no longer exists, so a late response never touches destroyed widgets.
     */
    override fun <T> onSuccess(response: T, taskId: Int) {
        if (activity?.isFinishing != false || view == null
            || view!!.findViewById<View>(R.id.empListRefresh) == null
        )
            return

        empListRefresh.isRefreshing = false
        if (response is EmployeeModel) {
            when (taskId) {
                64 -> {
                    // Task 64 replaces the whole list. An empty or missing list puts the server
                    // message, or a default text if there is none, in the empty label and leaves
                    // nextPage unchanged.
                    adapter?.list = response.data?.employees
                    if ((adapter?.list?.isEmpty() != false)) {
                        val msg = response.message
                        val errorMsg =
                            if (ValidatorUtil.isEmptyOrNull(msg))
                                getString(R.string.mes_no_data_available)
                            else msg
                        empListEmpty.text = errorMsg
                        empListEmpty.visibility = View.VISIBLE
                    } else {
                        empListEmpty.visibility = View.GONE
                        // For example, a first page with pagination.nextPage 2 lets the next
                        // scroll to the end request page 2; missing pagination gives 0 and stops
                        // paging.
                        nextPage = response.data?.pagination?.nextPage ?: 0
                    }
                }

                // Task 65 appends the next page, and a null employee list appends nothing.
                65 -> {
                    adapter?.list?.addAll(response.data?.employees ?: arrayListOf())
                    nextPage = response.data?.pagination?.nextPage ?: 0
                }
            }

            // Both list tasks end here so the recycler can fire load-more again and the footer is
            // hidden.
            empListRecycle.onLoadMoreComplete()
            adapter?.setHideFooter()
        } else if (response is ResponseModel)
            when (taskId) {
                // The delay lets the server's removal settle before the list is fetched again; the
                // snackbar and refresh run only if the page's view is still there after the delay.
                69 -> Handler().postDelayed(
                    {
                        if (view == null) return@postDelayed
                        AppUtils.showSnackBarInfo(fragView!!, response.message)
                        AppUtils.startRefresh(empListRefresh)
                        onRefresh()
                    },
                    AppConstants.REFRESH_THEN_CALL_API_DELAY
                )
            }
    }

    /**
     * Applies the same kind of early return as onSuccess, then clears the spinner and footer so a
     * failed load does not leave them running.
     */
    override fun <T> onError(response: T, errorText: String?, taskId: Int) {
        if (activity?.isFinishing != false || fragView == null
            || empListRefresh == null
        )
            return
        empListRefresh.isRefreshing = false
        empListRecycle.onLoadMoreComplete()
        adapter?.setHideFooter()
        // errorText wins; the ErrorModel message is used only when errorText is empty.
        var errMsg = errorText
        if (ValidatorUtil.isEmptyOrNull(errMsg) && response is ErrorModel)
            errMsg = response.message
        if (!ValidatorUtil.isEmptyOrNull(errMsg)) {
            // With nothing on screen the message goes into the empty label; with rows shown it
            // becomes a snackbar so the rows stay visible.
            if (adapter?.list?.isEmpty() != false) {
                empListEmpty.text = errMsg
                empListEmpty.visibility = View.VISIBLE
            } else AppUtils.showSnackBarAlert(fragView!!, errMsg)
        } else AppUtils.showSnackBarAlert(
            fragView!!,
            getString(R.string.error_there_might_be_some_error)
        )
    }

    /**
     * Back first closes an open search view, which through the collapse listener also reloads
     * without the filter; otherwise it finishes the host activity.
     */
    override fun onBackPressed() {
        if (fragView == null || empListRefresh == null)
            activity?.finish()
        else if (searchView != null && !searchView!!.isIconified)
            empListToolbar.collapseActionView()
        else activity?.finish()
    }

    /**
     * Does nothing when no query is active, so collapsing an unused search view makes no request.
     */
    private fun onCloseSearch() {
        if (!ValidatorUtil.isEmptyOrNull(searchQuery)) {
            AppUtils.startRefresh(empListRefresh)
            searchQuery = ""
            callApi()
        }

    }

    private fun enableActivityResultCallback() {
        if (activity is LandingActivity)
            (activity as LandingActivity)
                .enablOnActivityResultForFragment(this)
    }

    /**
     * Any successful result reloads the list, but the spinner starts only for request code 100,
     * which both the add and edit screens use.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 100) AppUtils.startRefresh(empListRefresh)
            onRefresh()
        }
    }
}
