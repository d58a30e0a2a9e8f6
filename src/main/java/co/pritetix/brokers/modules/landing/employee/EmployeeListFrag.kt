/*
 * Shows a paged, searchable list of broker employees with pull-to-refresh, load-more, edit and
 * remove actions. The view is inflated once and kept in fragView, and config wires its listeners
 * the first time the view is created. Every request runs through WebConnect with a task id: 64
 * fetches the first page, 65 appends the next page and 69 deletes an employee. All replies return
 * to onSuccess or onError, which route them by model type and task id. searchQuery filters both
 * fetches, and nextPage, taken from the server's pagination, decides whether load-more sends a
 * request.
 */
package co.pritetix.brokers.modules.landing.employee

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

import co.pritetix.brokers.modules.landing.LandingActivity
import co.pritetix.redffinancier.R
import co.pritetix.redffinanciers.R as FinanciersR
import co.pritetix.redffinanciers.http.HttpCallBack
import co.pritetix.redffinanciers.model.Employee
import co.pritetix.redffinanciers.model.EmployeeModel
import co.pritetix.redffinanciers.model.ErrorModel
import co.pritetix.redffinanciers.model.ResponseModel
import co.pritetix.redffinanciers.utils.AppConstants
import co.pritetix.redffinanciers.utils.AppUtils
import co.pritetix.redffinanciers.utils.WebEndPoint

import com.activity.ActivityManager
import com.fragment.BaseFragment
import com.util.categories.LogUtil
import com.util.categories.ValidatorUtil

import java.util.ArrayList

import webconnect.com.webconnect.WebConnect
import webconnect.com.webconnect.listener.OnWebCallback

class EmployeeListFrag : BaseFragment(), OnLoadMoreListener,
    BaseRecyclerViewAdapter.OnItemClickListener<Employee>,
    SwipeRefreshLayout.OnRefreshListener,
    OnWebCallback{

    /**
     * Set once the view has been destroyed; after that onViewCreated no longer runs config, so the
     * cached fragView does not get its menu and listeners set up a second time.
     */
    var viewDestroyed = false
    var searchView: SearchView? = null
    var adapter: EmployeeAdapter? = null
    var fragView: View? = null
    /**
     * Page number to ask for on load-more; 0 means no further page, and onLoadMore then stops
     * without a request.
     */
    var nextPage: Int = 0
    /**
     * Empty means no filter. It is set only by a submitted query longer than 2 characters and is
     * cleared when the search action collapses.
     */
    var searchQuery = ""
    /**
     * Its contents are placed in the body of the delete request under an empty key.
     */
    val empToRemove: MutableList<String> = ArrayList()


    /**
     * Inflates only on the first call and returns the same View afterwards, so the list and its
     * state survive view re-creation.
     */
    override fun initUI(inflater: LayoutInflater, container: ViewGroup?): View {
        if (fragView == null){
            fragView = inflater.inflate(R.layout.employee_list, container, false)
        }

        return fragView!!
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (!viewDestroyed) {
            config()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewDestroyed = true
    }

    /**
     * The add button starts EmployeeAddActivity with request code 100, and a RESULT_OK from it
     * triggers a reload in onActivityResult.
     */
    private fun config() {
        requireView().findViewById<BaseSwipeRefreshLayout>(FinanciersR.id.empListRefresh).setOnRefreshListener(this)
        configRecycle()
        setupSearch()
        LogUtil.d("profile", "config")
        requireView().findViewById<ImageView>(FinanciersR.id.empListAddBtn).setOnClickListener {
            ActivityManager
                .with(requireContext())
                .startActivityForResult(EmployeeAddActivity::class.java, 100)
                .animation(android.base.R.anim.slide_up, android.base.R.anim.zoom_out)
                .build()
        }
    }

    /**
     * Sets up a vertical list with a footer and load-more. The footer is hidden again after every
     * load and every error.
     */
    fun configRecycle() {
        requireView().findViewById<BaseRecyclerView>(FinanciersR.id.empListRecycle).setLayoutManager(
            LinearLayoutManager(
                context,
                LinearLayoutManager.VERTICAL,
                false
            )
        )
        requireView().findViewById<BaseRecyclerView>(FinanciersR.id.empListRecycle).setHasFixedSize(true)
        requireView().findViewById<BaseRecyclerView>(FinanciersR.id.empListRecycle).setOnLoadMoreListener(this)
        adapter = EmployeeAdapter(requireContext())
        adapter?.useFooter()
        adapter?.setOnItemClickListener(this)
        requireView().findViewById<BaseRecyclerView>(FinanciersR.id.empListRecycle).adapter = adapter
    }

    /**
     * Collapsing the search action calls onCloseSearch, which drops the filter and reloads.
     */
    private fun setupSearch() {
        requireView().findViewById<Toolbar>(FinanciersR.id.empListToolbar).inflateMenu(R.menu.search_menu)
        val searchItem: MenuItem = requireView().findViewById<Toolbar>(FinanciersR.id.empListToolbar).menu.findItem(R.id.searchIcon)
        searchItem.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                return true
            }

            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                onCloseSearch()
                return true
            }

        })
        searchView = searchItem.actionView as SearchView
        searchView?.queryHint = getString(R.string.employee_search_hint)
        searchView?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                // For example, "ab" is rejected with a snackbar, while "abc" becomes the query,
                // shows the spinner and fetches page one filtered by it.
                if (query != null && query.length > 2) {
                    searchQuery = query
                    AppUtils.startRefresh(requireView().findViewById(FinanciersR.id.empListRefresh))
                    callApi()
                    return true
                } else {
                    AppUtils.showSnackBarInfo(
                        fragView!!,
                        getString(R.string.error_search_query_length)
                    )
                }

                return false
            }

            // Typing alone never fetches; only a submitted query does.
            override fun onQueryTextChange(newText: String?): Boolean {
                return false
            }

        })
    }

    /**
     * Reloads only if a filter was active, and clears it first so that callApi sends no SEARCH
     * parameter.
     */
    private fun onCloseSearch() {
        if (!ValidatorUtil.isEmptyOrNull(searchQuery)) {
            AppUtils.startRefresh(requireView().findViewById(FinanciersR.id.empListRefresh))
            searchQuery = ""
            callApi()
        }
    }

    /**
     * Re-fetches the first page, still filtered by any current searchQuery.
     */
    override fun onRefresh() {
        callApi()
    }

    /**
     * When nextPage is 0 the last page has been reached, so the load-more state is reset and the
     * footer hidden without a network call.
     */
    override fun onLoadMore() {
        if (nextPage > 0) {
            callLoadMoreApi()
        } else {
            requireView().findViewById<BaseRecyclerView>(FinanciersR.id.empListRecycle).onLoadMoreComplete()
            adapter?.setHideFooter()
        }
    }

    /**
     * Dispatches on the id of the clicked child view, and returns when there is no view. Edit
     * passes the employee id under BUNDLE_ID with request code 100.
     */
    override fun onItemClick(view: View?, pos: Int, obj: Employee?) {
        when (view?.id ?: return) {
            R.id.brokerEmpItemEdit -> {
                val bundle = Bundle()
                bundle.putString(AppConstants.BUNDLE_ID, obj!!.id)
                ActivityManager
                    .with(requireContext())
                    .startActivityForResult(EmployeeEditActivity::class.java, 100)
                    .animation(android.base.R.anim.slide_up, android.base.R.anim.zoom_out)
                    .bundle(bundle)
                    .build()
            }

            // Deletion runs only after the user confirms the dialog. A null employee yields an
            // empty id, so the URL then ends in "/".
            R.id.brokerEmpItemRemove -> {
                AppUtils.dialog(context, getString(R.string.mes_remove_emp_confirm),
                    getString(R.string.yes), getString(R.string.cancel)
                ) { _, _ ->
                    AppUtils.startRefresh(requireView().findViewById(FinanciersR.id.empListRefresh))
                    callRemoveEmployees(obj?.id ?: "")
                }
            }
        }
    }

    /**
     * Sends a DELETE for BROKER_EMPLOYEE_URL/employeeId as task 69. Its ResponseModel reply is
     * handled by the 69 branch in onSuccess.
     */
    private fun callRemoveEmployees(employeeId: String) {
        val params = AppUtils.localeBodyParam(requireContext())
        params.set("", empToRemove)
        WebConnect
            .with(requireContext(), "${WebEndPoint.BROKER_EMPLOYEE_URL}/$employeeId")
            .delete()
            .taskId(69)
            .bodyParam(params)
            .headerParam(AppUtils.headerParam(requireContext()))
            .callback(HttpCallBack(requireContext(), this), ResponseModel::class.java, ErrorModel::class.java)
            .connect()
    }

    /**
     * Runs each time this page is selected. It registers the fragment with LandingActivity for
     * activity results and back presses, then reloads page one.
     */
    override fun onPageSelected(position: Int) {
        enableActivityResultCallback()
        (activity as? LandingActivity)?.enableOnBackForFragment(this)
        LogUtil.d("profile", "onPageSelected")
        AppUtils.startRefresh(requireView().findViewById(FinanciersR.id.empListRefresh))
        callApi()
    }

    /**
     * Task 64 carries no PAGE parameter, so it fetches the first page, and onSuccess replaces the
     * whole list with it.
     */
    private fun callApi() {
        val params = AppUtils.localeParam(requireContext())
        if (!ValidatorUtil.isEmptyOrNull(searchQuery)) {
            params.put(WebEndPoint.SEARCH, searchQuery)
        }

        WebConnect
            .with(requireContext(), WebEndPoint.BROKER_EMPLOYEE_URL)
            .get()
            .taskId(64)
            .queryParam(params)
            .headerParam(AppUtils.headerParam(requireContext()))
            .callback(HttpCallBack(requireContext(), this), EmployeeModel::class.java, ErrorModel::class.java)
            .connect()
    }

    /**
     * Task 65 asks for nextPage with the same filter, and onSuccess appends its rows to the list.
     */
    private fun callLoadMoreApi() {
        val params = AppUtils.localeParam(requireContext())
        params.put(WebEndPoint.PAGE, "$nextPage")
        if (!ValidatorUtil.isEmptyOrNull(searchQuery)) {
            params.put(WebEndPoint.SEARCH, searchQuery)
        }

        WebConnect
            .with(requireContext(), WebEndPoint.BROKER_EMPLOYEE_URL)
            .get()
            .taskId(65)
            .queryParam(params)
            .headerParam(AppUtils.headerParam(requireContext()))
            .callback(HttpCallBack(requireContext(), this), EmployeeModel::class.java, ErrorModel::class.java)
            .connect()
    }

    /**
     * The check `isFinishing != false` also returns when activity is null. Replies are then
     * handled only while the view still exists.
     */
    override fun <T : Any?> onSuccess(`object`: T, taskId: Int) {
        if (activity?.isFinishing != false) {
            return
        }

        if (view != null && requireView().findViewById<BaseSwipeRefreshLayout>(FinanciersR.id.empListRefresh) != null) {
            requireView().findViewById<BaseSwipeRefreshLayout>(FinanciersR.id.empListRefresh).setRefreshing(false)
            if (`object` is EmployeeModel) {
                when (taskId) {
                    64 -> {
                        adapter?.setList(`object`.data?.brokerEmployees)
                        // A null or empty list shows the server's message, or the default no-data
                        // text, in the empty label.
                        if (adapter?.list?.isEmpty() != false) {
                            var mes = `object`.message
                            if (ValidatorUtil.isEmptyOrNull(mes)) {
                                mes = getString(R.string.mes_no_data_available)
                            }
                            requireView().findViewById<BaseTextView>(FinanciersR.id.empListEmpty).text = mes
                            requireView().findViewById<BaseTextView>(FinanciersR.id.empListEmpty).visibility = View.VISIBLE
                        } else {
                            requireView().findViewById<BaseTextView>(FinanciersR.id.empListEmpty).visibility = View.GONE
                            // Pagination is read only when the first page has rows; a missing
                            // value gives 0, which ends load-more.
                            nextPage = `object`.data?.pagination?.nextPage ?: 0
                        }
                    }

                    65 -> {
                        // New rows are added only when the adapter already holds a list, but
                        // nextPage still advances from this reply.
                        if (adapter?.list != null) {
                            adapter?.list!!.addAll((`object`.data?.brokerEmployees ?: ArrayList()))
                        }
                        nextPage = `object`.data?.pagination?.nextPage ?: 0
                    }
                }

                // After either fetch, the load-more state is reset so that the next scroll can
                // trigger onLoadMore again.
                requireView().findViewById<BaseRecyclerView>(FinanciersR.id.empListRecycle).onLoadMoreComplete()
                adapter?.setHideFooter()
            } else if (`object` is ResponseModel) {
                when (taskId) {
                    69 -> {
                        // The message and the reload are posted after REFRESH_THEN_CALL_API_DELAY
                        // rather than being run at once, and are skipped if the page's view is gone
                        // by then. The refresh that follows re-fetches the first page without a
                        // page parameter.
                        Handler().postDelayed({
                            if (view == null) return@postDelayed
                            AppUtils.showSnackBarInfo(fragView!!, `object`.message)
                            AppUtils.startRefresh(requireView().findViewById(FinanciersR.id.empListRefresh))
                            onRefresh()
                        }, AppConstants.REFRESH_THEN_CALL_API_DELAY)
                    }
                }
            }
        }
    }

    /**
     * Uses the same guards as onSuccess and also resets the spinner, load-more and footer, so no
     * loading indicator is left running.
     */
    override fun <T : Any?> onError(`object`: T, error: String?, taskId: Int) {
        if (activity?.isFinishing != false) {
            return
        }

        var errorMessage = error
        if (view != null && requireView().findViewById<BaseSwipeRefreshLayout>(FinanciersR.id.empListRefresh) != null) {
            requireView().findViewById<BaseSwipeRefreshLayout>(FinanciersR.id.empListRefresh).setRefreshing(false)
            requireView().findViewById<BaseRecyclerView>(FinanciersR.id.empListRecycle).onLoadMoreComplete()
            adapter?.setHideFooter()
            // Message order: the error string, else the ErrorModel message, else a generic error
            // text.
            if (ValidatorUtil.isEmptyOrNull(errorMessage) && `object` is ErrorModel) {
                errorMessage = `object`.message
            }

            if (!ValidatorUtil.isEmptyOrNull(errorMessage)) {
                // For an empty or null list the error replaces the empty label; for a list that
                // already has rows it goes to a snackbar, so the rows stay visible.
                if (adapter?.list?.isEmpty() != false) {
                    requireView().findViewById<BaseTextView>(FinanciersR.id.empListEmpty).text = errorMessage
                    requireView().findViewById<BaseTextView>(FinanciersR.id.empListEmpty).visibility = View.VISIBLE
                } else {
                    AppUtils.showSnackBarAlert(fragView!!, errorMessage)
                }
            } else {
                AppUtils.showSnackBarAlert(fragView!!, getString(R.string.error_there_might_be_some_error))
            }
        }
    }

    /**
     * An expanded search is collapsed first, which through the collapse listener clears any
     * filter. Only a second back press, or any back press without a view, finishes the activity.
     */
    override fun onBackPressed() {
        if (fragView != null && requireView().findViewById<BaseSwipeRefreshLayout>(FinanciersR.id.empListRefresh) != null) {
            if (searchView != null && !searchView!!.isIconified) {
                requireView().findViewById<Toolbar>(FinanciersR.id.empListToolbar).collapseActionView()
            } else {
                activity?.finish()
            }
        } else {
            activity?.finish()
        }
    }

    /**
     * Only a LandingActivity host can forward activity results to this fragment.
     */
    private fun enableActivityResultCallback() {
        if (activity is LandingActivity) {
            (activity as LandingActivity).enablOnActivityResultForFragment(this)
        }
    }

    /**
     * Any RESULT_OK reloads the list. The spinner is shown only for request code 100, the code
     * used by both the add and the edit screens.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 100) {
                AppUtils.startRefresh(requireView().findViewById(FinanciersR.id.empListRefresh))
            }
            onRefresh()
        }
    }

}
