/*
 * Lets the user choose an employee from a paged, searchable list and assign to them the request
 * ids passed in the launching bundle. config checks the bundle, wires the close and assign
 * buttons, search and pull-to-refresh, then loads the first page. Every request goes through
 * WebConnect with a task id (51 first page, 52 next page, 53 assignment), and onSuccess and
 * onError branch on that id. searchQuery and nextPage are shared state: each list request reads
 * searchQuery, and each page response overwrites nextPage, which onLoadMore checks before asking
 * for more.
 */
package co.pritetix.redffinanciers.modules.landing.request

import android.app.Activity
import android.base.interfaces.OnLoadMoreListener
import android.os.Handler
import android.view.View
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener
import co.pritetix.redffinanciers.R
import co.pritetix.redffinanciers.http.HttpCallBack
import co.pritetix.redffinanciers.model.EmployeeModel
import co.pritetix.redffinanciers.model.ErrorModel
import co.pritetix.redffinanciers.redfApplication.BaseAppActivity
import co.pritetix.redffinanciers.utils.AppConstants.Companion.BUNDLE_ID
import co.pritetix.redffinanciers.utils.AppConstants.Companion.BUNDLE_MODEL
import co.pritetix.redffinanciers.utils.AppConstants.Companion.SUCCESS_THEN_CLOSE_DELAY
import co.pritetix.redffinanciers.utils.AppUtils
import co.pritetix.redffinanciers.utils.WebEndPoint.Companion.BRANCH_ID
import co.pritetix.redffinanciers.utils.WebEndPoint.Companion.BRANCH_STATUS
import co.pritetix.redffinanciers.utils.WebEndPoint.Companion.BRANCH_STATUS_ACTIVE
import co.pritetix.redffinanciers.utils.WebEndPoint.Companion.BRANCH_TYPE_KEY
import co.pritetix.redffinanciers.utils.WebEndPoint.Companion.CITY
import co.pritetix.redffinanciers.utils.WebEndPoint.Companion.EMPLOYEE
import co.pritetix.redffinanciers.utils.WebEndPoint.Companion.EMPLOYEE_ID
import co.pritetix.redffinanciers.utils.WebEndPoint.Companion.EMPLOYEE_STATUS_ACTIVE
import co.pritetix.redffinanciers.utils.WebEndPoint.Companion.OPPOR_ASSIGN_SUB_ADMIN
import co.pritetix.redffinanciers.utils.WebEndPoint.Companion.PAGE
import co.pritetix.redffinanciers.utils.WebEndPoint.Companion.PUBLIC_BRANCH
import co.pritetix.redffinanciers.utils.WebEndPoint.Companion.REGION_MANAGER_ROLE
import co.pritetix.redffinanciers.utils.WebEndPoint.Companion.ROLE
import co.pritetix.redffinanciers.utils.WebEndPoint.Companion.SALES_MANAGER_ROLE
import co.pritetix.redffinanciers.utils.WebEndPoint.Companion.SALES_PERSON_ROLE
import co.pritetix.redffinanciers.utils.WebEndPoint.Companion.SEARCH
import co.pritetix.redffinanciers.utils.WebEndPoint.Companion.STATUS
import co.pritetix.redffinanciers.utils.WebEndPoint.Companion.SUB_ADMIN_ROLE
import co.pritetix.redffinanciers.utils.showSnackBarInfo
import co.pritetix.redffinanciers.utils.showSnackBarSuccess
import com.util.categories.ValidatorUtil
import kotlinx.android.synthetic.main.employee_search.*
import webconnect.com.webconnect.WebConnect
import webconnect.com.webconnect.listener.OnWebCallback

/**
 * Acts as its own load-more, refresh and web-callback listener, so all three event sources end in
 * methods of this class.
 */
class EmploySearchActivity : BaseAppActivity(),OnLoadMoreListener,OnRefreshListener,OnWebCallback {

    /**
     * Page number for the next load-more request, taken from the last page response; 0 means no
     * further page, so onLoadMore only closes the load-more state.
     */
    var nextPage = 0
    var adapter: EmployeeSearchAdapter? = null
    /**
     * Current search text; when empty, no SEARCH parameter is sent. It is kept across refreshes
     * and load-more calls so later pages match the same query.
     */
    var searchQuery = ""

    override fun initUI() {
        setContentView(R.layout.employee_search)
        config()
    }
    private fun config() {

        // Both keys are required: BUNDLE_MODEL holds the request ids to assign, and BUNDLE_ID is
        // sent as the city for sub-admin and region-manager users.
        if(!bundle.containsKey(BUNDLE_MODEL) || !bundle.containsKey(BUNDLE_ID)){
            finish()
            return
        }
        val selectedList = bundle.getSerializable(BUNDLE_MODEL) as ArrayList<String>
        if(selectedList.isEmpty()){
            finish()
        }
        empClose.setOnClickListener {
            finish()
        }
        empBtn.setOnClickListener {
            // The assign button only proceeds if at least one row in the adapter is marked
            // selected; with no adapter or list the check falls back to false and the info
            // snackbar is shown.
            val hasSelected = adapter?.list?.any {
                it.isSelected
            } ?: false
            if(hasSelected){
                // Disabling and greying the button blocks repeat submits while the PUT runs;
                // onSuccess for 53 and onError both restore it.
                empBtn.isEnabled = false
                empBtn.setBackgroundColor(ContextCompat.getColor(this, R.color.grey_20))
                AppUtils.startRefresh(empRefresh)
                // The employee id comes from the adapter's last selected position, not from the
                // selected row found above; a null id is sent as an empty string.
                val employeeId = adapter?.list?.get(adapter?.lastEmpSelectedPos!!)?.id ?: ""
                val requestIds = bundle.getSerializable(BUNDLE_MODEL) as ArrayList<String>
                callAssingOpporunitiesApi(employeeId,requestIds)
            }
            else{
                showSnackBarInfo(this,getString(R.string.mes_employe_empty))
            }
        }
        empRefresh.setOnRefreshListener(this)
        setupSearch()
        configRecycle()
        AppUtils.startRefresh(empRefresh)
        callApi()
    }

    fun configRecycle() {
        empRecycle.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        empRecycle.setHasFixedSize(true)
        empRecycle.setOnLoadMoreListener(this)
        adapter = EmployeeSearchAdapter(this)
        // The footer is hidden again by setHideFooter after each handled response or error, and
        // when there is no next page.
        adapter!!.useFooter()
        empRecycle.adapter = adapter
    }
    private fun setupSearch() {

        empSearch.queryHint = getString(R.string.emp_search_hint)
        empSearch.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                query?.let {
                    // Only queries longer than two characters start a search: "abc" sets
                    // searchQuery and reloads page one, while "ab" returns false and leaves the
                    // current list and query unchanged.
                    if (it.length > 2)
                    {
                        searchQuery = it
                        AppUtils.startRefresh(empRefresh)
                        callApi()
                        return true
                    }
                }
                return false
            }

            // Typing alone never queries the server; only submit or close does.
            override fun onQueryTextChange(newText: String?): Boolean {
                return false
            }

        })
        // Closing the search view clears the query and reloads the unfiltered first page;
        // returning false leaves the close to the SearchView's usual handling.
        empSearch?.setOnCloseListener {
            searchQuery = ""
            callApi()
            false
        }
    }

    /**
     * Pull-to-refresh reloads the first page with the current search query.
     */
    override fun onRefresh() {
        callApi()
    }

    override fun onLoadMore() {

        // Example: after a response with pagination.nextPage 3, this requests page 3; if the
        // response had no nextPage, nextPage is 0 and no request is made.
        if(nextPage > 0) {
            callLoadMoreApi()
        }else{
            empRecycle.onLoadMoreComplete()
            adapter?.setHideFooter()
        }
    }

    /**
     * Builds the first-page query without a PAGE parameter on top of AppUtils.localeParam, always
     * asking for active sales persons in active branches.
     */
    private fun callApi() {
        val data = AppUtils.localeParam(this)
        data[ROLE] = SALES_PERSON_ROLE.toString()
        data[STATUS] = EMPLOYEE_STATUS_ACTIVE.toString()
        data[BRANCH_STATUS] = BRANCH_STATUS_ACTIVE.toString()
        // Sub-admins and region managers filter by the bundle's city and public branches, sales
        // managers by their own branch id, and other roles send no location filter. A null user
        // model or branchId becomes the string "null" through toString.
        when (AppUtils.getRole(this)) {
            SUB_ADMIN_ROLE,REGION_MANAGER_ROLE -> {
                data[CITY] = bundle.getString(BUNDLE_ID) ?: ""
                data[BRANCH_TYPE_KEY] = PUBLIC_BRANCH.toString()
            }
            SALES_MANAGER_ROLE -> {
                data[BRANCH_ID] = AppUtils.getUserModel(this)?.branchId.toString()
            }
            else -> {
            }
        }
        if (!ValidatorUtil.isEmptyOrNull(searchQuery)){
            data[SEARCH] = searchQuery
        }
        // task 51: first page of employees
        WebConnect.with(this, EMPLOYEE)
                .get()
                .taskId(51)
                .queryParam(data)
                .headerParam(AppUtils.headerParam(this))
                .callback(HttpCallBack(this, this), EmployeeModel::class.java, ErrorModel::class.java)
                .connect()
    }

    /**
     * Sends a PUT with the chosen employee id and the list of request ids in the body; the
     * response is parsed as EmployeeModel so onSuccess can show its message.
     */
    private fun callAssingOpporunitiesApi(employeeId: String, requestIds: List<String>) {
        val data = AppUtils.localeBodyParam(this)
        data[EMPLOYEE_ID] = employeeId
        data["opportunites_ids"] = requestIds
        // task 53: assign the opportunities to the employee
        WebConnect.with(this, OPPOR_ASSIGN_SUB_ADMIN)
                .put()
                .taskId(53)
                .bodyParam(data)
                .headerParam(AppUtils.headerParam(this))
                .callback(HttpCallBack(this, this), EmployeeModel::class.java, ErrorModel::class.java)
                .connect()
    }
    /**
     * Uses the same filters as callApi plus PAGE, so later pages follow page one's role, location
     * and search filters; a change to one filter set needs the same change here.
     */
    private fun callLoadMoreApi(){
        val data = AppUtils.localeParam(this)
        data[ROLE] = SALES_PERSON_ROLE.toString()
        data[STATUS] = EMPLOYEE_STATUS_ACTIVE.toString()
        data[BRANCH_STATUS] = BRANCH_STATUS_ACTIVE.toString()
        data[PAGE] = nextPage.toString()
        when (AppUtils.getRole(this)) {
            SUB_ADMIN_ROLE,REGION_MANAGER_ROLE -> {
                data[CITY] = bundle.getString(BUNDLE_ID) ?: ""
                data[BRANCH_TYPE_KEY] = PUBLIC_BRANCH.toString()
            }
            SALES_MANAGER_ROLE -> {
                data[BRANCH_ID] = AppUtils.getUserModel(this)?.branchId.toString()
            }
            else -> {
            }
        }
        if (!ValidatorUtil.isEmptyOrNull(searchQuery)){
            data[SEARCH] = searchQuery
        }
        // task 52: next page of employees
        WebConnect.with(this, EMPLOYEE)
                .get()
                .taskId(52)
                .queryParam(data)
                .headerParam(AppUtils.headerParam(this))
                .callback(HttpCallBack(this, this), EmployeeModel::class.java, ErrorModel::class.java)
                .connect()
    }

    override fun <T : Any?> onSuccess(obj: T, taskId: Int) {
        // Responses can arrive while the activity is finishing; returning early avoids touching
        // its views then.
        if(isFinishing) return

        empRefresh.isRefreshing = false
        // Only EmployeeModel results are handled; any other type leaves the load-more state and
        // footer as they are.
        if(obj is EmployeeModel) {

            when (taskId) {
                51 -> {
                    // Page one replaces the adapter list. If the list ends up empty or missing,
                    // the empty label shows the server message, or a default text when that
                    // message is empty.
                    adapter?.setList(obj.data?.employees)
                    nextPage = obj.data?.pagination?.nextPage ?: 0
                    if (adapter?.list?.isEmpty() ?: true) {
                        val message = if (ValidatorUtil.isEmptyOrNull(obj.message)) {
                            getString(R.string.mes_no_data_available)
                        } else obj.message
                        empEmpty.text = message
                        empEmpty.visibility = View.VISIBLE
                    } else {
                        empEmpty.visibility = View.GONE
                    }
                }
                52 -> {
                    // A next page is appended to the current list rather than replacing it; a
                    // missing employees list appends nothing.
                    adapter?.list?.addAll(obj.data?.employees ?: ArrayList())
                    nextPage = obj.data?.pagination?.nextPage ?: 0
                }
                53 -> {
                    showSnackBarSuccess(this,obj.message)
                    empBtn.isEnabled = true
                    empBtn.setBackgroundColor(ContextCompat.getColor(this, R.color.green_dark))
                    // RESULT_OK tells the launching screen the assignment succeeded; closing waits
                    // SUCCESS_THEN_CLOSE_DELAY so the success snackbar stays visible first.
                    setResult(Activity.RESULT_OK)
                    Handler().postDelayed(
                            {
                                finish()
                            }, SUCCESS_THEN_CLOSE_DELAY)
                }
            }
            // Runs after every handled response, so a load-more in progress is always closed.
            empRecycle.onLoadMoreComplete()
            adapter?.setHideFooter()
        }
    }

    /**
     * Errors from all three requests land here, so the button, refresh indicator, load-more state
     * and footer are all reset first.
     */
    override fun <T : Any?> onError(obj: T, error: String?, taskId: Int) {
        if(isFinishing) return
        empBtn.isEnabled = true
        empBtn.setBackgroundColor(ContextCompat.getColor(this, R.color.green_dark))
        empRefresh.isRefreshing=false
        empRecycle.onLoadMoreComplete()
        adapter?.setHideFooter()

        // The error string passed in takes precedence; the ErrorModel message is used only when
        // that string is empty.
        var errorMessage = error
        if (ValidatorUtil.isEmptyOrNull(errorMessage)) {
            if (obj is ErrorModel) {
                errorMessage = obj.message
            }
        }
        if (!ValidatorUtil.isEmptyOrNull(errorMessage)) {
            // With an empty or missing list the message fills the list area; otherwise the list
            // stays visible and the message is shown as an alert snackbar.
            if (adapter?.list?.isEmpty() ?: true) {
                empEmpty.text = errorMessage
                empEmpty.visibility = View.VISIBLE
            } else {
                AppUtils.showSnackBarAlert(this,errorMessage!!)
            }
        } else {
            // Generic fallback when neither source gave a message.
            AppUtils.showSnackBarAlert(this,getString(R.string.error_there_might_be_some_error))
        }

    }
}
