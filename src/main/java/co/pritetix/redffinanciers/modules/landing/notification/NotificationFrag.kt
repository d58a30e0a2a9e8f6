/*
 * Shows a paged, optionally searched list of notifications with pull-to-refresh and load-more, and
 * opens a request detail screen when a row is tapped. The first page is fetched when the
 * fragment's page is selected, on pull-to-refresh, or when the search changes. Later pages are
 * fetched when the list asks for more while nextPage is positive. Both requests share one
 * callback, and onSuccess tells them apart by task id: it replaces the list for the first page,
 * appends for later ones, and records the next page number. Errors, and responses holding
 * notification data, end the refresh and load-more states and hide the footer.
 */
package co.pritetix.redffinanciers.modules.landing.notification

import android.base.adapter.BaseRecyclerViewAdapter
import android.base.interfaces.OnLoadMoreListener
import android.base.ui.widget.BaseRecyclerView
import android.base.ui.widget.BaseSwipeRefreshLayout
import android.base.ui.widget.BaseTextView
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import co.pritetix.redffinanciers.R
import co.pritetix.redffinanciers.http.HttpCallBack
import co.pritetix.redffinanciers.model.ErrorModel
import co.pritetix.redffinanciers.model.Notification
import co.pritetix.redffinanciers.model.NotificationModel
import co.pritetix.redffinanciers.modules.landing.request.RequestDetailActivity
import co.pritetix.redffinanciers.utils.AppConstants
import co.pritetix.redffinanciers.utils.AppUtils
import co.pritetix.redffinanciers.utils.WebEndPoint

import com.activity.ActivityManager
import com.fragment.BaseFragment
import com.util.categories.ValidatorUtil

import webconnect.com.webconnect.WebConnect
import webconnect.com.webconnect.listener.OnWebCallback

@Deprecated("stop use it")
class NotificationFrag : BaseFragment(), OnLoadMoreListener, BaseRecyclerViewAdapter.OnItemClickListener<Notification>,
    SwipeRefreshLayout.OnRefreshListener, OnWebCallback {

    /**
     * Kept across view recreation so initUI returns the same inflated view instead of inflating
     * again.
     */
    var fragView: View? = null
    var adapter: NotificationAdapter? = null
    var searchView: SearchView? = null
    /**
     * Page number to request next, taken from the last response's pagination. A value of 0 means
     * there is no further page, and onLoadMore then stops instead of calling the API.
     */
    var nextPage = 0
    /**
     * Current search text. Empty means no search, and both requests send it only when it is
     * non-empty.
     */
    var searchQuery = ""

    override fun initUI(inflater: LayoutInflater, container: ViewGroup?): View {

        if (fragView == null) {
            fragView = inflater.inflate(R.layout.notification, container, false)
        }

        return fragView!!
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs on every view creation, so each time a new adapter is built and the listeners are
        // wired again.
        config()
    }

    private fun config() {
        requireView().findViewById<BaseSwipeRefreshLayout>(R.id.notListRefresh).setOnRefreshListener(this)

        configRecycle()
    }

    override fun onPageSelected(pos: Int) {
        // Loading starts here rather than at view creation, so nothing is fetched until the page
        // is selected. The spinner is started before the request so the load shows progress.
        AppUtils.startRefresh(requireView().findViewById<BaseSwipeRefreshLayout>(R.id.notListRefresh))
        callApi()
    }


    fun configRecycle() {

        requireView().findViewById<BaseRecyclerView>(R.id.notListRecycle).layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<BaseRecyclerView>(R.id.notListRecycle).setHasFixedSize(true)
        requireView().findViewById<BaseRecyclerView>(R.id.notListRecycle).setOnLoadMoreListener(this@NotificationFrag)

        adapter = NotificationAdapter(requireContext())
        // Turns on the footer row, which NotificationAdapter binds as the load-more spinner.
        adapter?.useFooter()
        adapter?.setOnItemClickListener(this)
        requireView().findViewById<BaseRecyclerView>(R.id.notListRecycle).adapter = adapter


    }


    private fun setupSearch() {
        (requireView().findViewById<View>(R.id.notListToolbar) as Toolbar).inflateMenu(R.menu.search_menu)


        val menuItem = (requireView().findViewById<View>(R.id.notListToolbar) as Toolbar).menu.findItem(R.id.searchIcon)
        searchView = menuItem.actionView as SearchView
        searchView!!.queryHint = getString(R.string.emp_search_hint)
        searchView!!.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                // Only queries longer than two characters run. For example, "ab" returns false and
                // leaves the current search and list unchanged.
                if (query != null && query.length > 2) {
                    searchQuery = query
                    AppUtils.startRefresh(requireView().findViewById<BaseSwipeRefreshLayout>(R.id.notListRefresh))
                    callApi()
                    return true
                }
                return false
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                return false
            }
        })
        searchView!!.setOnCloseListener(object : SearchView.OnCloseListener {
            override fun onClose(): Boolean {
                // Clears the query and reloads the unfiltered first page, without starting the
                // spinner as submit does. Returning false lets SearchView apply its default close
                // behaviour.
                searchQuery = ""
                callApi()
                return false
            }
        })
    }


    override fun onRefresh() {
        callApi()
    }

    override fun onLoadMore() {
        // A positive nextPage means the last response reported another page. At 0, the load-more
        // state is ended and the footer hidden at once so the spinner does not stay up.
        if (nextPage > 0) {
            callLoadMoreApi()
        } else {
            requireView().findViewById<BaseRecyclerView>(R.id.notListRecycle).onLoadMoreComplete()
            adapter?.setHideFooter()
        }
    }

    override fun onItemClick(view: View?, position: Int, item: Notification?) {

        val bundle = Bundle()

        // A null item or opportunity puts null strings into the bundle.
        bundle.putString(AppConstants.BUNDLE_ID, item?.opportunity?.id)
        bundle.putString(AppConstants.BUNDLE_NOTIFICATION_ID, item?.id)

        ActivityManager.with(requireActivity())
            .startActivity(RequestDetailActivity::class.java)
            .bundle(bundle)
            .animation(R.anim.slide_up, R.anim.slide_down)
            .build()
    }


    // task 34 loads the first page, task 35 the next page
    private fun callApi() {

        val params = AppUtils.localeParam(requireContext())

        // No page parameter is set for the first page, and the search is added only when the query
        // is non-empty.
        if (!ValidatorUtil.isEmptyOrNull(searchQuery)) {
            params[WebEndPoint.SEARCH] = searchQuery
        }

        WebConnect.with(requireContext(), WebEndPoint.NOTIFICATIONS)
                .get()
                .taskId(34)
                .queryParam(params)
                .headerParam(AppUtils.headerParam(requireContext()))
                .callback(HttpCallBack(requireContext(), this), NotificationModel::class.java, ErrorModel::class.java)
                .connect()
    }

    private fun callLoadMoreApi() {

        val params = AppUtils.localeParam(requireContext())

        // Requests the page the last response pointed to. For example, after a first page
        // reporting nextPage 2, this asks for page 2.
        params[WebEndPoint.PAGE] = nextPage.toString()

        if (!ValidatorUtil.isEmptyOrNull(searchQuery)) {
            params[WebEndPoint.SEARCH] = searchQuery
        }

        WebConnect.with(requireContext(), WebEndPoint.NOTIFICATIONS)
                .get()
                .taskId(35)
                .queryParam(params)
                .headerParam(AppUtils.headerParam(requireContext()))
                .callback(HttpCallBack(requireContext(), this), NotificationModel::class.java, ErrorModel::class.java)
                .connect()

    }

    override fun <T> onSuccess(response: T, taskId: Int) {

        // A response can arrive after the activity has started finishing, and nothing is updated
        // then.
        if (activity == null || activity!!.isFinishing) return

        // The current view must exist before requireView is used, because the response may land
        // before the view is created or after it is destroyed.
        if (view != null && requireView().findViewById<BaseSwipeRefreshLayout>(R.id.notListRefresh) != null) {

            requireView().findViewById<BaseSwipeRefreshLayout>(R.id.notListRefresh).isRefreshing = false

            if (response is NotificationModel) {

                when (taskId) {

                    34 -> {

                        // Replaces the whole list, so a refresh or new search drops earlier pages.
                        // nextPage falls back to 0 when pagination is missing, which turns off
                        // further loading.
                        adapter?.setList(response.data?.notifications)
                        nextPage = response.data?.pagination?.nextPage ?: 0

                        // The check is true when the list is empty or when the adapter or list is
                        // null. The server's message is shown if present, otherwise a generic
                        // no-data text.
                        if (adapter?.list?.isEmpty() != false) {
                            var msg = response.message
                            if (ValidatorUtil.isEmptyOrNull(msg)) {
                                msg = getString(R.string.mes_no_data_available)
                            }
                            requireView().findViewById<BaseTextView>(R.id.notListEmpty).text = msg
                            requireView().findViewById<BaseTextView>(R.id.notListEmpty).visibility = View.VISIBLE
                        } else {
                            requireView().findViewById<BaseTextView>(R.id.notListEmpty).visibility = View.GONE
                        }
                    }

                    35 -> {
                        // Appends to the existing list. A missing notifications array adds
                        // nothing, but nextPage is still updated.
                        adapter?.list?.addAll(response.data?.notifications ?: ArrayList())
                        nextPage = response.data?.pagination?.nextPage ?: 0

                    }
                }

                // Runs for either task, so the load-more state and footer spinner end after every
                // notification response.
                requireView().findViewById<BaseRecyclerView>(R.id.notListRecycle).onLoadMoreComplete()
                adapter?.setHideFooter()

            }
        }

    }

    override fun <T> onError(response: T?, error: String?, taskId: Int) {

        if (activity == null || activity!!.isFinishing) return

        if (view != null && requireView().findViewById<BaseSwipeRefreshLayout>(R.id.notListRefresh) != null) {
            requireView().findViewById<BaseSwipeRefreshLayout>(R.id.notListRefresh).isRefreshing = false
            requireView().findViewById<BaseRecyclerView>(R.id.notListRecycle).onLoadMoreComplete()
            adapter?.setHideFooter()

            // The error string takes priority. The ErrorModel message is used only when that
            // string is empty and the response is an ErrorModel.
            var msg = error
            if (ValidatorUtil.isEmptyOrNull(error) && response is ErrorModel) {
                msg = response.message
            }

            if (!ValidatorUtil.isEmptyOrNull(msg)) {
                // With nothing listed, the message goes into the empty-state text. When items are
                // already shown, they stay and the message appears as a snackbar.
                if (adapter?.list?.isEmpty() != false) {
                    requireView().findViewById<BaseTextView>(R.id.notListEmpty).text = msg
                    requireView().findViewById<BaseTextView>(R.id.notListEmpty).visibility = View.VISIBLE
                } else {
                    AppUtils.showSnackBarAlert(fragView!!, msg)
                }
            } else {
                // When neither source gives a message, a generic error snackbar is shown.
                AppUtils.showSnackBarAlert(fragView!!, getString(R.string.error_there_might_be_some_error))
            }

        }
    }
}
