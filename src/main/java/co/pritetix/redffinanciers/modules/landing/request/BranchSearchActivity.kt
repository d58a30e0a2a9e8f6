/*
 * Lists active public branches for the city id passed in the launching bundle, lets the user pick
 * one, and sends a PUT that assigns the bundle's request ids to that branch. All three web calls
 * report to the same onSuccess and onError, which tell them apart by task id: 51 loads a fresh
 * list (on start, search, refresh and search close), 52 appends the page held in nextPage, and 53
 * performs the assignment. The adapter's list, nextPage and searchQuery are the state these calls
 * share. config builds the adapter before the first request, so replies always find it set.
 */
package co.pritetix.redffinanciers.modules.landing.request

import android.app.Activity
import android.base.interfaces.OnLoadMoreListener
import android.base.ui.widget.BaseRecyclerView
import android.base.ui.widget.BaseSwipeRefreshLayout
import android.base.ui.widget.BaseTextView
import android.os.Handler
import android.view.View
import android.widget.ImageView

import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import co.pritetix.redffinanciers.R
import co.pritetix.redffinanciers.http.HttpCallBack
import co.pritetix.redffinanciers.model.BranchesModel
import co.pritetix.redffinanciers.model.ErrorModel
import co.pritetix.redffinanciers.redfApplication.BaseAppActivity
import co.pritetix.redffinanciers.utils.AppConstants
import co.pritetix.redffinanciers.utils.AppUtils
import co.pritetix.redffinanciers.utils.WebEndPoint
import co.pritetix.redffinanciers.utils.showSnackBarInfo
import co.pritetix.redffinanciers.utils.showSnackBarSuccess

import com.util.categories.ValidatorUtil

import webconnect.com.webconnect.WebConnect
import webconnect.com.webconnect.listener.OnWebCallback

/**
 * Search and select a branch to assign the passed requests to
 * */
class BranchSearchActivity : BaseAppActivity(), OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener,
        OnWebCallback {

    /**
     * The layout is set before config because config looks up every view by id.
     */
    override fun initUI() {
        setContentView(R.layout.employee_search)
        config()
    }

    private fun config() {
        // Both extras are required: BUNDLE_MODEL holds the request ids to assign and BUNDLE_ID is
        // the city sent with every branch query, so the screen closes if either is missing.
        if (!bundle.containsKey(AppConstants.BUNDLE_MODEL) ||
                !bundle.containsKey(AppConstants.BUNDLE_ID)) {
            finish()
            return
        }

        // The cast assumes the extra is an ArrayList of strings; any other serialized type throws
        // ClassCastException here.
        @Suppress("UNCHECKED_CAST")
        val requestIds = bundle.getSerializable(AppConstants.BUNDLE_MODEL) as ArrayList<String>
        if (requestIds.isEmpty()) finish()

        findViewById<ImageView>(R.id.empClose).setOnClickListener {
            finish()
        }

        // Assigning is allowed when at least one item has isSelcted set, but the branch sent is
        // the one at lastEmpSelectedPos, not the flagged item itself.
        findViewById<BaseTextView>(R.id.empBtn).setOnClickListener { view ->
            var canSelect = false

            if (adapter != null) {
                val list = adapter!!.list
                if (list != null) {
                    for (item in list) {
                        if (item.isSelcted) {
                            canSelect = true
                        }
                    }
                }
            }
            if (canSelect) {
                // The button is disabled and greyed while the request runs so it cannot be sent
                // twice; onSuccess for task 53 and onError both re-enable it and restore the green
                // colour.
                view.isEnabled = false
                view.setBackgroundColor(ContextCompat.getColor(this, R.color.grey_20))

                AppUtils.startRefresh(findViewById(R.id.empRefresh))

                // The branch id falls back to an empty string when the adapter, its list or the
                // item id is null, and the request ids are read again from the bundle.
                @Suppress("UNCHECKED_CAST")
                callAssingOpporunitiesApi(
                        if (adapter != null) {
                            val list = adapter!!.list
                            if (list != null) {
                                list[adapter!!.lastEmpSelectedPos]?.id ?: ""
                            } else ""
                        } else "",
                        bundle.getSerializable(AppConstants.BUNDLE_MODEL) as ArrayList<String>
                )
            } else {
                // With nothing selected no request is made; only an info snackbar is shown.
                showSnackBarInfo(this, getString(R.string.mes_employe_empty))
            }
        }

        findViewById<BaseSwipeRefreshLayout>(R.id.empRefresh).setOnRefreshListener(this)
        setupSearch()
        configRecycle()

        // The first load shows the refresh spinner, and onSuccess or onError hides it.
        AppUtils.startRefresh(findViewById(R.id.empRefresh))
        callApi()
    }

    /**
     * The adapter's footer is enabled here and hidden again through setHideFooter after each reply
     * or when paging ends.
     */
    fun configRecycle() {
        findViewById<BaseRecyclerView>(R.id.empRecycle)
                .layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)

        findViewById<BaseRecyclerView>(R.id.empRecycle).setHasFixedSize(true)
        findViewById<BaseRecyclerView>(R.id.empRecycle).setOnLoadMoreListener(this)

        adapter = BranchSearchAdapter(this)
        adapter!!.useFooter()
        findViewById<BaseRecyclerView>(R.id.empRecycle).adapter = adapter
    }

    /**
     * searchQuery is kept so that callLoadMoreApi pages through the same filtered result as
     * callApi; while it is empty no SEARCH parameter is sent.
     */
    var searchQuery = ""

    private fun setupSearch() {
        findViewById<SearchView>(R.id.empSearch).queryHint = getString(R.string.branch_search_hint)
        findViewById<SearchView>(R.id.empSearch).setOnQueryTextListener(
                object : SearchView.OnQueryTextListener {
                    override fun onQueryTextSubmit(query: String?): Boolean {
                        // Only queries of three or more characters trigger a search: "ab" returns
                        // false and sends nothing, while "abc" replaces the list through task 51.
                        if (query != null && query.length > 2) {
                            searchQuery = query

                            AppUtils.startRefresh(findViewById(R.id.empRefresh))
                            callApi()
                            return true
                        }
                        return false
                    }

                    // Typing alone never searches; only a submit does.
                    override fun onQueryTextChange(query: String?): Boolean {
                        return false
                    }
                }
        )

        // Closing the search clears the filter and reloads the unfiltered list. Returning false
        // leaves the SearchView's default close behaviour in place.
        findViewById<SearchView>(R.id.empSearch)?.setOnCloseListener {
            searchQuery = ""
            callApi()
            false
        }
    }

    /**
     * Pull to refresh reloads with the current searchQuery through task 51, so the list is
     * replaced rather than extended.
     */
    override fun onRefresh() {
        callApi()
    }

    override fun onLoadMore() {
        // nextPage comes from the last reply's pagination; 0 means no further page, so the else
        // branch ends paging.
        if (nextPage > 0) {
            callLoadMoreApi()
        } else {
            findViewById<BaseRecyclerView>(R.id.empRecycle).onLoadMoreComplete()
            adapter?.setHideFooter()
        }
    }

    /**
     * The adapter is null until configRecycle runs, and every use below checks it for null first.
     */
    var adapter: BranchSearchAdapter? = null
    /**
     * tasks 51 and 52 set this from the reply's pagination.nextPage and use 0 when it is missing,
     * and onLoadMore reads it to choose between fetching and stopping.
     */
    var nextPage = 0

    /**
     * Sends no PAGE parameter, and because it uses task 51 the reply replaces the adapter's list
     * instead of extending it.
     */
    private fun callApi() {

        /**
         * in case there is search on
         * use that as a filter else do not apply any filter
         */
        val param = AppUtils.localeParam(this)
        param[WebEndPoint.CITY] = bundle.getString(AppConstants.BUNDLE_ID, "")
        param[WebEndPoint.STATUS] = WebEndPoint.BRANCH_STATUS_ACTIVE.toString()
        param[WebEndPoint.BRANCH_TYPE_KEY] = WebEndPoint.PUBLIC_BRANCH.toString()

        if (!ValidatorUtil.isEmptyOrNull(searchQuery)) {
            param[WebEndPoint.SEARCH] = searchQuery
        }

        WebConnect.with(this, WebEndPoint.BRANCHES)
                .get()
                .taskId(51)
                .queryParam(param)
                .headerParam(AppUtils.headerParam(this))
                .callback(HttpCallBack(this, this), BranchesModel::class.java, ErrorModel::class.java)
                .connect()
    }

    /**
     * The body carries the branch id and the request id list under opportunites_ids. The reply is
     * parsed as BranchesModel, but only its message is used.
     */
    private fun callAssingOpporunitiesApi(branchId: String, reqIds: List<String>) {
        val bodyParams = AppUtils.localeBodyParam(this)
        bodyParams[WebEndPoint.BRANCH_ID] = branchId
        bodyParams["opportunites_ids"] = reqIds

        WebConnect.with(this, WebEndPoint.OPPOR_ASSIGN_BRANCHES_SUB_ADMIN)
                .put()
                .taskId(53)
                .bodyParam(bodyParams)
                .headerParam(AppUtils.headerParam(this))
                .callback(HttpCallBack(this, this), BranchesModel::class.java, ErrorModel::class.java)
                .connect()
    }

    /**
     * Uses the same filters as callApi plus PAGE set to nextPage, so each extra page matches the
     * current city and search; task 52 makes onSuccess append it.
     */
    private fun callLoadMoreApi() {
        val param = AppUtils.localeParam(this)
        param[WebEndPoint.CITY] = bundle.getString(AppConstants.BUNDLE_ID, "")
        param[WebEndPoint.STATUS] = WebEndPoint.BRANCH_STATUS_ACTIVE.toString()
        param[WebEndPoint.PAGE] = nextPage.toString()
        param[WebEndPoint.BRANCH_TYPE_KEY] = WebEndPoint.PUBLIC_BRANCH.toString()

        if (!ValidatorUtil.isEmptyOrNull(searchQuery)) {
            param[WebEndPoint.SEARCH] = searchQuery
        }

        WebConnect.with(this, WebEndPoint.BRANCHES)
                .get()
                .taskId(52)
                .queryParam(param)
                .headerParam(AppUtils.headerParam(this))
                .callback(HttpCallBack(this, this), BranchesModel::class.java, ErrorModel::class.java)
                .connect()
    }

    /**
     * Replies arriving after the screen has begun closing are ignored, so views are not updated
     * once finish has been called.
     */
    override fun <T : Any?> onSuccess(obj: T, taskId: Int) {
        if (isFinishing) return

        findViewById<BaseSwipeRefreshLayout>(R.id.empRefresh).isRefreshing = false

        if (obj is BranchesModel) {
            when (taskId) {
                51 -> {
                    // The list reference is replaced by the reply's branches; a null branches
                    // field leaves a null list, which the check below treats as empty.
                    if (adapter != null) adapter!!.list = obj.data?.branches
                    nextPage = obj.data?.pagination?.nextPage ?: 0

                    // check if list is empty, show a message that its empty
                    if (if (adapter != null) {
                                val list = adapter!!.list

                                list?.isEmpty() ?: true
                            } else true) {
                        val message = obj.message
                        findViewById<BaseTextView>(R.id.empEmpty).apply {
                            text = if (ValidatorUtil.isEmptyOrNull(message)) {
                                getString(R.string.mes_no_data_available)
                            } else message

                            visibility = View.VISIBLE
                        }
                    } else {
                        findViewById<BaseTextView>(R.id.empEmpty).visibility = View.GONE
                    }
                }
                // New branches are added only when a list already exists; with a null list the
                // page is dropped, though nextPage still advances.
                52 -> {
                    if (adapter != null) {
                        val list = adapter!!.list
                        if (list != null) {
                            val branches = obj.data?.branches ?: ArrayList()

                            list.addAll(branches)
                        }
                    }
                    nextPage = obj.data?.pagination?.nextPage ?: 0
                }
                53 -> {
                    // Task 53 restores the button, sets RESULT_OK for the caller and closes after
                    // SUCCESS_THEN_CLOSE_DELAY, so the success snackbar stays visible until then.
                    showSnackBarSuccess(this, obj.message)

                    findViewById<BaseTextView>(R.id.empBtn).isEnabled = true
                    findViewById<BaseTextView>(R.id.empBtn).setBackgroundColor(
                            ContextCompat.getColor(this, R.color.green_dark))

                    setResult(Activity.RESULT_OK)

                    Handler().postDelayed({
                        finish()
                    }, AppConstants.SUCCESS_THEN_CLOSE_DELAY)
                }
            }
            // This runs for every task id, ending the load-more state and hiding the footer after
            // any successful reply.
            findViewById<BaseRecyclerView>(R.id.empRecycle).onLoadMoreComplete()
            adapter?.setHideFooter()
        }
    }

    /**
     * Whichever call failed, every loading indicator is reset and the assign button is re-enabled.
     */
    override fun <T : Any?> onError(obj: T, error: String?, taskId: Int) {
        if (isFinishing) return
        findViewById<BaseTextView>(R.id.empBtn).isEnabled = true
        findViewById<BaseTextView>(R.id.empBtn).setBackgroundColor(
                ContextCompat.getColor(this, R.color.green_dark))
        findViewById<BaseSwipeRefreshLayout>(R.id.empRefresh).isRefreshing = false
        findViewById<BaseRecyclerView>(R.id.empRecycle).onLoadMoreComplete()
        adapter?.setHideFooter()

        // The message is the error string first, then the ErrorModel message, and finally a
        // generic error text when both are blank.
        var msg = error
        if (ValidatorUtil.isEmptyOrNull(error) && obj is ErrorModel) {
            msg = obj.message
        }

        if (!ValidatorUtil.isEmptyOrNull(msg)) {
            // With an empty list the message goes in the empty view. Otherwise it is shown as a
            // snackbar and the list stays visible, so a failed next page after 20 loaded items
            // leaves those 20 on screen.
            if (if (adapter != null) {
                        val list = adapter!!.list
                        list?.isEmpty() ?: true
                    } else true) {
                findViewById<BaseTextView>(R.id.empEmpty).apply {
                    text = msg
                    visibility = View.VISIBLE
                }
            } else {
                AppUtils.showSnackBarAlert(this, msg)
            }
        } else {
            AppUtils.showSnackBarAlert(this, getString(R.string.error_there_might_be_some_error))
        }
    }
}
