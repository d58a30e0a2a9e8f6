/*
 * Lets a broker pick one active broker employee from a searchable, paged list and assign the
 * request ids passed in the bundle to that employee. config checks the bundle and wires the close
 * and assign buttons, then calls setupSearch and configRecycle before the first list request.
 * Three requests share one callback and are told apart by task id: 51 loads the first page, 52
 * appends the page held in nextPage, and 53 sends the assignment. searchQuery and nextPage are
 * shared state that both list requests read. After a successful assignment the result is set to OK
 * and the screen closes after a delay.
 */
package co.pritetix.brokers.modules.landing.request

import android.app.Activity
import android.base.interfaces.OnLoadMoreListener
import android.os.Handler
import android.view.View

import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import co.pritetix.redffinancier.R
import co.pritetix.redffinanciers.http.HttpCallBack
import co.pritetix.redffinanciers.model.EmployeeModel
import co.pritetix.redffinanciers.model.ErrorModel
import co.pritetix.redffinanciers.redfApplication.BaseAppActivity
import co.pritetix.redffinanciers.utils.AppConstants
import co.pritetix.redffinanciers.utils.AppUtils
import co.pritetix.redffinanciers.utils.showSnackBarInfo
import co.pritetix.redffinanciers.utils.showSnackBarSuccess
import co.pritetix.redffinanciers.utils.WebEndPoint

import com.util.categories.ValidatorUtil

import kotlinx.android.synthetic.main.broker_employee_search.*

import webconnect.com.webconnect.WebConnect
import webconnect.com.webconnect.listener.OnWebCallback

class EmploySearchActivity : BaseAppActivity(), OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener, OnWebCallback {

    var adapter: EmployeeSearchAdapter? = null
    /**
     * Holds the page to request next, and 0 when there is none. It is set from pagination.nextPage
     * on every task 51 and 52 response and sent as the page parameter by callLoadMoreApi.
     */
    var nextPage: Int = 0
    /**
     * Empty means no search filter. It is set only by a submitted query longer than two characters
     * and cleared when the search view closes.
     */
    var searchQuery: String = ""

    override fun initUI() {
        setContentView(R.layout.broker_employee_search)
        config()
    }

    private fun config() {

        // Closes the screen when either the request id list or the id is missing from the bundle.
        if (!bundle.containsKey(AppConstants.BUNDLE_MODEL) || !bundle.containsKey(AppConstants.BUNDLE_ID)) {
            finish()
        }

        // The request ids under BUNDLE_MODEL are read as a list of strings, and an empty list also
        // closes the screen.
        val reqIds: ArrayList<String> = bundle.getSerializable(AppConstants.BUNDLE_MODEL) as ArrayList<String>
        if (reqIds.isEmpty()) {
            finish()
        }

        brokerEmpClose.setOnClickListener { finish() }

        brokerEmpBtn.setOnClickListener {

            // Scans the adapter list for any row with isSelected set; with no row selected, an
            // info snackbar is shown instead of a request.
            var isSelected = false
            adapter?.list?.forEach {
                if (it.isSelected) {
                    isSelected = true
                }
            }

            if (isSelected) {

                // The button stays disabled and grey until the task 53 response; both onSuccess
                // and onError enable it again and restore the green color.
                brokerEmpBtn.isEnabled = false
                brokerEmpBtn.setBackgroundColor(ContextCompat.getColor(this, R.color.grey_20))
                AppUtils.startRefresh(brokerEmpRefresh)
                // Takes the employee id from the row at the adapter's lastEmpSelectedPos, and
                // falls back to an empty string when the adapter, list or id is null.
                val empId = adapter?.list?.get(adapter!!.lastEmpSelectedPos)?.id ?: ""
                val reqIds: ArrayList<String> = bundle.getSerializable(AppConstants.BUNDLE_MODEL) as ArrayList<String>
                callAssingOpporunitiesApi(empId, reqIds)

            } else {
                showSnackBarInfo(this, getString(R.string.mes_employe_empty))
            }

        }

        setupSearch()
        configRecycle()
        // The first load shows the refresh spinner before the unfiltered first-page request (task
        // 51).
        AppUtils.startRefresh(brokerEmpRefresh)
        callApi()

    }

    fun configRecycle() {
        brokerEmpRecycle.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        brokerEmpRecycle.setHasFixedSize(true)
        brokerEmpRecycle.setOnLoadMoreListener(this)
        brokerEmpRefresh.setOnRefreshListener(this)
        adapter = EmployeeSearchAdapter(this)
        adapter?.useFooter()
        brokerEmpRecycle.adapter = adapter

    }

    private fun setupSearch() {
        brokerEmpSearch.queryHint = getString(R.string.emp_search_hint)
        brokerEmpSearch.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Returns false, so typing alone sends no request.
            override fun onQueryTextChange(newText: String?): Boolean {
                return false
            }

            override fun onQueryTextSubmit(query: String?): Boolean {

                // Only queries of three or more characters are sent. For example, "ab" returns
                // false and nothing happens, while "abc" stores the query and reloads page one
                // with search=abc.
                if (query != null && query.length > 2) {
                    searchQuery = query
                    AppUtils.startRefresh(brokerEmpRefresh)
                    callApi()
                    return true
                } else {
                    return false
                }
            }
        })

        // Clearing the query reloads the unfiltered first page. Returning false leaves the
        // SearchView's own close handling in place.
        brokerEmpSearch?.setOnCloseListener {
            searchQuery = ""
            callApi()
            false
        }


    }

    override fun onRefresh() {
        // Pull to refresh reloads page one with the current searchQuery, and nextPage is reset
        // from that response.
        callApi()
    }

    override fun onLoadMore() {
        // nextPage is 0 when the last response had no next page. While it is 0, the footer is
        // hidden and no request is made.
        if (nextPage > 0) {
            callLoadMoreApi()
        } else {
            brokerEmpRecycle.onLoadMoreComplete()
            adapter?.setHideFooter()
        }
    }

    private fun callApi() {
        // Sends locale params plus the broker-employee role and active status, and adds the search
        // param only when searchQuery is non-empty. There is no page param, so the task 51
        // response replaces the list.
        val params = AppUtils.localeParam(this)
        params.put(WebEndPoint.ROLE, WebEndPoint.BROKER_EMPLOYEE.toString())
        params.put(WebEndPoint.STATUS, WebEndPoint.EMPLOYEE_STATUS_ACTIVE.toString())
        if (!ValidatorUtil.isEmptyOrNull(searchQuery)) {
            params.put(WebEndPoint.SEARCH, searchQuery)
        }

        WebConnect
                .with(this, WebEndPoint.BROKER_EMPLOYEE_URL)
                .get()
                .taskId(51)
                .queryParam(params)
                .headerParam(AppUtils.headerParam(this))
                .callback(HttpCallBack(this, this), EmployeeModel::class.java, ErrorModel::class.java).connect()
    }

    private fun callAssingOpporunitiesApi(empId: String, reqIds: List<String>) {
        // Sends a PUT body with the chosen employee id and the request ids under "ids"; the
        // response is handled as task 53.
        val params = AppUtils.localeBodyParam(this)
        params.put(WebEndPoint.BROKER_EMPLOYEE_ID, empId)
        params.put("ids", reqIds)
        WebConnect.with(this, WebEndPoint.BROKER_ASSIGN_URL)
                .put()
                .taskId(53)
                .bodyParam(params)
                .headerParam(AppUtils.headerParam(this))
                .callback(HttpCallBack(this, this), EmployeeModel::class.java, ErrorModel::class.java).connect()
    }

    private fun callLoadMoreApi() {
        // Uses the same filters as callApi plus page = nextPage. For example, nextPage 2 sends
        // page=2, and the result is appended under task 52.
        val params = AppUtils.localeParam(this)
        params.put(WebEndPoint.ROLE, WebEndPoint.BROKER_EMPLOYEE.toString())
        params.put(WebEndPoint.STATUS, WebEndPoint.EMPLOYEE_STATUS_ACTIVE.toString())
        params.put(WebEndPoint.PAGE, nextPage.toString())
        if (!ValidatorUtil.isEmptyOrNull(searchQuery)) {
            params.put(WebEndPoint.SEARCH, searchQuery)
        }
        WebConnect.with(this, WebEndPoint.BROKER_EMPLOYEE_URL)
                .get()
                .taskId(52)
                .queryParam(params)
                .headerParam(AppUtils.headerParam(this))
                .callback(HttpCallBack(this, this), EmployeeModel::class.java, ErrorModel::class.java).connect()
    }

    override fun <T : Any?> onSuccess(obj: T?, taskId: Int) {

        // Responses that arrive after the screen starts finishing are ignored, including the
        // delayed close after task 53.
        if (this.isFinishing) {
            return
        }

        brokerEmpRefresh.isRefreshing = false

        // Only EmployeeModel responses are handled. Any other type leaves load-more and the footer
        // unchanged.
        if (obj is EmployeeModel) {

            when (taskId) {
                51 -> {
                    // Replaces the list and takes nextPage from the pagination; a missing page
                    // gives 0, which stops load-more.
                    adapter?.setList(obj.data?.brokerEmployees)
                    nextPage = obj.data?.pagination?.nextPage ?: 0

                    // A null adapter counts as empty. The empty view then shows the server
                    // message, or a default text when that message is blank.
                    var isNoData = adapter?.list?.isEmpty() ?: true
                    if (isNoData) {
                        val message = obj.message
                        val msg = if (ValidatorUtil.isEmptyOrNull(message)) getString(R.string.mes_no_data_available) else message
                        brokerEmpEmpty.text = msg
                        brokerEmpEmpty.visibility = View.VISIBLE
                    } else {
                        brokerEmpEmpty.visibility = View.GONE
                    }

                }

                52 -> {
                    // Appends straight to the adapter list; a missing employee list adds nothing.
                    adapter?.list?.addAll(obj.data?.brokerEmployees ?: arrayListOf())
                    nextPage = obj.data?.pagination?.nextPage ?: 0
                }

                53 -> {
                    showSnackBarSuccess(this, obj.message)

                    brokerEmpBtn.isEnabled = true
                    brokerEmpBtn.setBackgroundColor(ContextCompat.getColor(this, R.color.green_dark))

                    // The OK result is set before the delayed finish so the caller receives it
                    // when the screen closes.
                    setResult(Activity.RESULT_OK)
                    Handler().postDelayed({
                        finish()
                    }, AppConstants.SUCCESS_THEN_CLOSE_DELAY)

                }

                else -> {
                }
            }
            // Runs for every EmployeeModel response so that the load-more state and the footer do
            // not stay stuck.
            brokerEmpRecycle.onLoadMoreComplete()
            adapter?.setHideFooter()

        }

    }

    override fun <T : Any?> onError(obj: T?, error: String?, taskId: Int) {

        if (this.isFinishing) {
            return
        }

        // Restores the button, spinner, load-more and footer whichever task failed.
        brokerEmpBtn.isEnabled = true
        brokerEmpBtn.setBackgroundColor(ContextCompat.getColor(this, R.color.green_dark))
        brokerEmpRefresh.isRefreshing = false
        brokerEmpRecycle.onLoadMoreComplete()
        adapter?.setHideFooter()

        // The error string is preferred, with ErrorModel.message as a fallback. The message goes
        // to the empty view when the list is empty and to a snackbar otherwise; with no message at
        // all, a generic alert is shown.
        var mes = error
        if (ValidatorUtil.isEmptyOrNull(mes)) {
            if (obj is ErrorModel) {
                mes = obj.message
            }
        }
        if (!ValidatorUtil.isEmptyOrNull(mes)) {
            val isAdapterListEmpty = adapter?.list?.isEmpty() ?: true
            if (isAdapterListEmpty) {
                brokerEmpEmpty.text = mes
                brokerEmpEmpty.visibility = View.VISIBLE
            } else {
                AppUtils.showSnackBarAlert(this, mes)
            }
        } else {
            AppUtils.showSnackBarAlert(this, getString(R.string.error_there_might_be_some_error))
        }

    }

}
