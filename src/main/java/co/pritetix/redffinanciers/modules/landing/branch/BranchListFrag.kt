/*
 * Shows a paged, searchable list of branches on the landing screen and lets the user add, edit or
 * remove a branch. Selecting the page, pull-to-refresh, submitting or closing a search and any OK
 * activity result each reload the first page (task 604). Scrolling to the end requests nextPage
 * (task 605), and removing a branch sends a delete (task 609). All three requests report to
 * onSuccess or onError, which stop the spinner, replace or extend the adapter list, update
 * nextPage and set the empty-state text. searchQuery and nextPage are shared state: every list
 * request carries the current query, and the nextPage from the last response decides whether
 * load-more goes on.
 */
package co.pritetix.redffinanciers.modules.landing.branch

import android.app.Activity
import android.base.adapter.BaseRecyclerViewAdapter
import android.base.interfaces.OnLoadMoreListener
import android.base.ui.widget.BaseRecyclerView
import android.base.ui.widget.BaseSwipeRefreshLayout
import android.base.ui.widget.BaseTextView
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import co.pritetix.redffinanciers.R
import co.pritetix.redffinanciers.http.HttpCallBack
import co.pritetix.redffinanciers.model.Branch
import co.pritetix.redffinanciers.model.BranchesModel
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

import webconnect.com.webconnect.WebConnect
import webconnect.com.webconnect.listener.OnWebCallback

class BranchListFrag : BaseFragment(), OnLoadMoreListener, BaseRecyclerViewAdapter.OnItemClickListener<Branch>,
    SwipeRefreshLayout.OnRefreshListener, OnWebCallback {
    /**
     * Page number taken from the last branch response. It is 0 when the response has no pagination
     * or no next page, and 0 stops further load-more requests.
     */
    var nextPage: Int = 0
    var adapter: BranchAdapter? = null
    /**
     * Search text sent with every list request while it is non-empty. It is set only by a
     * submitted query longer than two characters and is cleared when the search collapses.
     */
    var searchQuery: String = ""
    /**
     * Set once the view is destroyed and never reset. Because of this, config() is skipped when
     * the retained view is attached again, so its listeners are not registered twice.
     */
    var viewDestroyed = false
    /**
     * Cached root view. initUI returns it again, so the list, adapter and toolbar menu survive
     * view recreation.
     */
    var fragView: View? = null
    var searchView: SearchView? = null

    /**
     * Inflates only on the first call and returns the same view after that, which is what lets
     * onViewCreated skip config.
     */
    override fun initUI(inflater: LayoutInflater, container: ViewGroup?): View {
        if (fragView == null) {
            fragView = inflater.inflate(R.layout.branch_list, container, false)
        }
        return fragView!!
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The inflated view is kept across view recreation, so it is configured only once
        if (!viewDestroyed) {
            config()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewDestroyed = true
    }

    /**
     * Wires refresh, list and search, and opens the add screen with request code 1000. An OK
     * result from that screen triggers a reload in onActivityResult.
     */
    private fun config() {
        requireView().findViewById<BaseSwipeRefreshLayout>(R.id.branchListRefresh).setOnRefreshListener(this)
        configRecycle()
        setupSearch()
        requireView().findViewById<ImageView>(R.id.branchListAddBtn).setOnClickListener {
            ActivityManager.with(context!!).startActivityForResult(BranchAddActivity::class.java, 1000)
                .animation(R.anim.slide_up, R.anim.zoom_out).build()
        }
    }

    fun configRecycle() {
        requireView().findViewById<BaseRecyclerView>(R.id.branchListRecycle)
            .setLayoutManager(LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false))
        requireView().findViewById<BaseRecyclerView>(R.id.branchListRecycle).setHasFixedSize(true)
        requireView().findViewById<BaseRecyclerView>(R.id.branchListRecycle).setOnLoadMoreListener(this)

        // The footer lets the list show a loading row during load-more. It is hidden after each
        // response or error.
        adapter = BranchAdapter(context!!)
        adapter?.useFooter()
        adapter?.setOnItemClickListener(this)
        requireView().findViewById<BaseRecyclerView>(R.id.branchListRecycle).setAdapter(adapter)
    }

    private fun setupSearch() {
        // Runs only with the first view, so the menu is inflated once on the retained toolbar.
        requireView().findViewById<Toolbar>(R.id.branchListToolbar).inflateMenu(R.menu.search_menu)
        val searchMenuItem: MenuItem = requireView().findViewById<Toolbar>(R.id.branchListToolbar).menu.findItem(R.id.searchIcon)
        searchMenuItem.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            override fun onMenuItemActionExpand(item: MenuItem?): Boolean {
                return true
            }

            // Collapsing the search view clears any active query and reloads the unfiltered list.
            override fun onMenuItemActionCollapse(item: MenuItem?): Boolean {
                onCloseSearch()
                return true
            }
        })

        searchView = searchMenuItem.actionView as SearchView
        searchView?.queryHint = getString(R.string.branch_search_hint)
        searchView?.setOnQueryTextListener(object: SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                // Queries of three or more characters start a search. Shorter ones, such as "ab",
                // show a length hint and return false, which leaves the event to the search view's
                // default handling.
                if (query != null && query.length > 2) {
                    searchQuery = query
                    AppUtils.startRefresh(requireView().findViewById(R.id.branchListRefresh))
                    callApi()
                    return true
                } else {
                    AppUtils.showSnackBarInfo(fragView!!, getString(R.string.error_search_query_length))
                    return false
                }
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                // Typing alone never filters; only a submitted query triggers a request.
                return false
            }

        })
    }

    private fun onCloseSearch() {
        // Does nothing when no query was active, so collapsing after an unsubmitted search does
        // not reload the list.
        if (!ValidatorUtil.isEmptyOrNull(searchQuery)) {
            AppUtils.startRefresh(requireView().findViewById(R.id.branchListRefresh))
            searchQuery = ""
            callApi()
        }
    }

    override fun onRefresh() {
        callApi()
    }

    /** A nextPage of 0 means there is no further page: the load-more cycle closes and the footer hides. */
    override fun onLoadMore() {
        if (nextPage > 0) {
            callLoadMoreApi()
        } else {
            requireView().findViewById<BaseRecyclerView>(R.id.branchListRecycle).onLoadMoreComplete()
            adapter?.setHideFooter()
        }
    }

    override fun onItemClick(view: View?, itemPosition: Int, item: Branch?) {
        // The tapped child view's id picks the action; taps elsewhere on the row do nothing.
        when (view?.id) {
            R.id.branchItemEdit -> {
                val bundle = Bundle()
                bundle.putString(AppConstants.BUNDLE_ID, item!!.id)
                ActivityManager.with(context!!)
                    .startActivityForResult(
                        BranchEditActivity::class.java,
                        1000
                    )
                    .animation(R.anim.slide_up, R.anim.zoom_out)
                    .bundle(bundle)
                    .build()
            }

            R.id.branchItemRemove -> {
                AppUtils.dialog(
                    context,
                    getString(R.string.mes_remove_branch_confirm),
                    getString(R.string.yes),
                    getString(R.string.cancel),
                    { dialog, which ->
                        AppUtils.startRefresh(
                            requireView().findViewById(R.id.branchListRefresh)
                        )
                        // The spinner starts before the delete. onSuccess for task 609 stops it,
                        // then reloads the list after a delay.
                        callRemoveBranch(item?.id ?: "")
                    }
                )
            }
        }
    }

    private fun callRemoveBranch(id: String) {
        // Sends a DELETE to BRANCHES/id with locale body and header params. The reply is parsed as
        // ResponseModel, so onSuccess handles it in its ResponseModel branch.
        WebConnect.with(context!!, WebEndPoint.BRANCHES + "/" + id).delete().taskId(609)
            .bodyParam(AppUtils.localeBodyParam(context!!)).headerParam(AppUtils.headerParam(context!!))
            .callback(HttpCallBack(context!!, this), ResponseModel::class.java, ErrorModel::class.java).connect()
    }

    /**
     * Runs when this page becomes the selected one. With a LandingActivity host it registers the
     * fragment for activity results and back presses, then loads the first page.
     */
    override fun onPageSelected(pos: Int) {
        enableActivityResultCallback()
        (activity as? LandingActivity)?.enableOnBackForFragment(this)

        LogUtil.d("profile", "onPageSelected")
        AppUtils.startRefresh(requireView().findViewById(R.id.branchListRefresh))
        callApi()
    }

    // Task 604: first page of branches
    private fun callApi() {
        // Starts from fresh locale params on each call, so no earlier page value is carried into a
        // first-page request.
        val queryParam = AppUtils.localeParam(context!!)
        if (!ValidatorUtil.isEmptyOrNull(searchQuery)) {
            queryParam[WebEndPoint.SEARCH] = searchQuery
        }
        // No page parameter is sent, so this is the first page; onSuccess replaces the adapter
        // list with it.
        WebConnect.with(context!!, WebEndPoint.BRANCHES).get()
            .taskId(604).queryParam(queryParam).headerParam(AppUtils.headerParam(context!!))
            .callback(HttpCallBack(context!!, this), BranchesModel::class.java, ErrorModel::class.java).connect()
    }

    // Task 605: following page of branches
    private fun callLoadMoreApi() {
        val queryParam = AppUtils.localeParam(context!!)
        // For example, a nextPage of 3 sends page=3 together with the current search text.
        queryParam[WebEndPoint.PAGE] = "$nextPage"
        if (!ValidatorUtil.isEmptyOrNull(searchQuery)) {
            queryParam[WebEndPoint.SEARCH] = searchQuery
        }
        WebConnect.with(context!!, WebEndPoint.BRANCHES).get()
            .taskId(605).queryParam(queryParam).headerParam(AppUtils.headerParam(context!!))
            .callback(HttpCallBack(context!!, this), BranchesModel::class.java, ErrorModel::class.java).connect()
    }

    /**
     * Network callback shared by tasks 604, 605 and 609. It returns early when the activity is
     * gone or finishing, or when the fragment has no view, so a late response touches no dead UI.
     * The refresh spinner is stopped before the result type is checked.
     */
    override fun <T> onSuccess(result: T, taskId: Int) {
        if (activity == null || activity!!.isFinishing) {
            return
        }
        if (view == null || requireView().findViewById<BaseSwipeRefreshLayout>(R.id.branchListRefresh) == null) {
            return
        }
        requireView().findViewById<BaseSwipeRefreshLayout>(R.id.branchListRefresh).isRefreshing = false

        if (result is BranchesModel) {
            when (taskId) {
                604 -> {
                    // Replaces the list, so a refresh or a new search discards any pages loaded
                    // before.
                    adapter?.list = result.data?.branches
                    if (adapter?.list.isNullOrEmpty()) {
                        // Uses the server's message when it is non-empty and falls back to the
                        // generic no-data text otherwise.
                        val message = if (ValidatorUtil.isEmptyOrNull(result.message)) getString(R.string.mes_no_data_available) else result.message
                        requireView().findViewById<BaseTextView>(R.id.branchListEmpty).text = message
                        requireView().findViewById<BaseTextView>(R.id.branchListEmpty).visibility = View.VISIBLE
                    } else {
                        requireView().findViewById<BaseTextView>(R.id.branchListEmpty).visibility = View.GONE
                    }
                    // For example, a pagination nextPage of 2 allows one more load-more; missing
                    // pagination gives 0 and ends loading.
                    nextPage = result.data?.pagination?.nextPage ?: 0
                }

                605 -> {
                    // Appends to the existing list. If that list is null, nothing is added, but
                    // nextPage is still updated.
                    adapter?.list?.addAll(result.data?.branches?: ArrayList())
                    nextPage = result.data?.pagination?.nextPage ?: 0
                }
            }
            // Runs for both list tasks to close the load-more cycle and hide the loading footer.
            requireView().findViewById<BaseRecyclerView>(R.id.branchListRecycle).onLoadMoreComplete()
            adapter?.setHideFooter()
        } else if (result is ResponseModel) {
            when (taskId) {
                609 -> {
                    // After a delete, the snackbar and reload wait for REFRESH_THEN_CALL_API_DELAY
                    // and then start a fresh first-page request, unless the page's view is gone.
                    Handler().postDelayed({
                        if (view == null) return@postDelayed
                        AppUtils.showSnackBarInfo(fragView!!, result.message)
                        AppUtils.startRefresh(requireView().findViewById(R.id.branchListRefresh))
                        onRefresh()
                    }, AppConstants.REFRESH_THEN_CALL_API_DELAY)
                }
            }
        }
    }

    override fun <T> onError(error: T, errorMsg: String?, taskId: Int) {
        if (activity == null || activity!!.isFinishing) {
            return
        }
        if (view == null || requireView().findViewById<BaseSwipeRefreshLayout>(R.id.branchListRefresh) == null) {
            return
        }
        requireView().findViewById<BaseSwipeRefreshLayout>(R.id.branchListRefresh).isRefreshing = false
        requireView().findViewById<BaseRecyclerView>(R.id.branchListRecycle).onLoadMoreComplete()
        adapter?.setHideFooter()

        var errorMessage = errorMsg
        // Prefers the message passed in and uses the ErrorModel's message only when that one is
        // empty.
        if (ValidatorUtil.isEmptyOrNull(errorMsg) && error is ErrorModel) {
            errorMessage = error.message
        }
        if (!ValidatorUtil.isEmptyOrNull(errorMessage)) {
            // With nothing listed, the error replaces the empty-state text. When rows are already
            // shown, the list stays and the error appears as a snackbar instead.
            if (adapter?.list.isNullOrEmpty()) {
                requireView().findViewById<BaseTextView>(R.id.branchListEmpty).text = errorMessage
                requireView().findViewById<BaseTextView>(R.id.branchListEmpty).visibility = View.VISIBLE
            } else {
                AppUtils.showSnackBarAlert(fragView!!, errorMessage)
            }
        } else {
            // Used when neither source gives a message.
            AppUtils.showSnackBarAlert(fragView!!, getString(R.string.error_there_might_be_some_error))
        }
    }

    /**
     * Back first collapses an open search. Otherwise, or when the fragment has no view, it closes
     * the host activity.
     */
    override fun onBackPressed() {
        // A missing view or refresh layout is treated like no open search.
        if (view == null || requireView().findViewById<BaseSwipeRefreshLayout>(R.id.branchListRefresh) == null) {
            activity?.finish()
        } else if (searchView != null && !searchView!!.isIconified) {
            requireView().findViewById<Toolbar>(R.id.branchListToolbar).collapseActionView()
        } else {
            activity?.finish()
        }
    }

    private fun enableActivityResultCallback() {
        // Only a LandingActivity host forwards activity results to this fragment; other hosts are
        // ignored.
        if (activity is LandingActivity) {
            (activity as LandingActivity).enablOnActivityResultForFragment(this)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any OK result reloads the first page, and only request code 1000 (the add and edit
        // screens) also shows the spinner first. Results other than OK are ignored.
        when (resultCode) {
            Activity.RESULT_OK -> {
                when (requestCode) {
                    1000 -> {
                        AppUtils.startRefresh(requireView().findViewById(R.id.branchListRefresh))
                    }
                }
                onRefresh()
            }
        }
    }
}
