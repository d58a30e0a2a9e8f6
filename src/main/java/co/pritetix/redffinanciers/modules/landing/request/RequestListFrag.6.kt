package co.pritetix.redffinanciers.modules.landing.request

import android.base.adapter.BaseRecyclerViewAdapter
import android.base.interfaces.OnLoadMoreListener
import android.widget.CompoundButton
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import co.pritetix.redffinanciers.http.HttpCallBack
import co.pritetix.redffinanciers.model.BranchesModel
import co.pritetix.redffinanciers.model.CityModel
import co.pritetix.redffinanciers.model.EmployeeModel
import co.pritetix.redffinanciers.model.ErrorModel
import co.pritetix.redffinanciers.model.ProductTypeModel
import co.pritetix.redffinanciers.model.RegionModel
import co.pritetix.redffinanciers.model.RequestModel
import co.pritetix.redffinanciers.model.ResponseModel
import co.pritetix.redffinanciers.model.SalaryBankModel
import co.pritetix.redffinanciers.utils.AppUtils
import co.pritetix.redffinanciers.utils.WebEndPoint
import com.fragment.BaseFragment
import com.util.categories.LogUtil
import com.util.categories.ValidatorUtil
import webconnect.com.webconnect.WebConnect
import webconnect.com.webconnect.listener.OnWebCallback

/**
 * Every call here passes this fragment as the callback with its own task id (3, 5, 12, 15, 17, 21,
 * 50, 117), and that id tells the responses apart.
 */
class RequestListFrag : BaseFragment(), BaseRecyclerViewAdapter.OnItemClickListener<Any>, OnWebCallback, OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener, CompoundButton.OnCheckedChangeListener {

    private var STATUS_FILTER = 0
    private var ROLE = 0
    private var PRODUCT_FILTER = 0
    private var EMPLOYEE_FILTER = 0
    private var REGION_FILTER = 0
    private var AREA_FILTER = 0
    private var BRANCH_FILTER = 0
    private var searchQuery = ""

    private var nextPage = 0

    private fun callRegionApi() {
        // The calls below use context!! and activity!!, so they throw if made while the fragment
        // is not attached.
        val params = AppUtils.localeParam(context!!)
        params[WebEndPoint.LIMIT] = "-1"

        // Only a region manager's city list is narrowed, to the areas stored on their user model.
        if (ROLE == WebEndPoint.REGION_MANAGER_ROLE) {
            // area ids of the region manager, each followed by a comma
            var list = ""
            AppUtils.getUserModel(context!!)?.let {
                // Each id gets a trailing comma, so areas 3 and 7 give "3,7,". A missing area list
                // gives an empty string, which is still sent as the area id.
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

    private fun callEmployeeApi() {
        val params = AppUtils.localeParam(context!!)
        params[WebEndPoint.LIMIT] = "-1"
        params[WebEndPoint.ROLE] = WebEndPoint.SALES_PERSON_ROLE.toString()
        params[WebEndPoint.BRANCH_STATUS] = WebEndPoint.BRANCH_STATUS_ACTIVE.toString()
        params[WebEndPoint.STATUS] = WebEndPoint.EMPLOYEE_STATUS_ACTIVE.toString()

        // A sales manager is only offered sales persons from their own branch. If no user model is
        // stored, the null branch id becomes the text "null".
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

    private fun callLoadMoreApi() {
        val params = AppUtils.localeParam(context!!)
        // nextPage is sent as it stands; it is not advanced in this method.
        params[WebEndPoint.PAGE] = nextPage.toString()
        // A zero value in any filter field means "not set", so that parameter is left out of the
        // query.
        if (STATUS_FILTER > 0) {
            // Rejected is the one status sent by its string form; every other positive status is
            // sent as its number.
            if (STATUS_FILTER == WebEndPoint.REJECTED) {
                params[WebEndPoint.RECOMMENDATION_STATUS] = WebEndPoint.REJECTED_STRING
            } else {
                params[WebEndPoint.RECOMMENDATION_STATUS] = STATUS_FILTER.toString()
                // A sales person filtering by "assigned to sales person" gets their own id added,
                // so the list shows only requests assigned to them; it is sent as an empty string
                // when no user model is stored.
                if(STATUS_FILTER==WebEndPoint.ASSIGNED_TO_SALES_PARSON && ROLE == WebEndPoint.SALES_PERSON_ROLE){
                    params["employee_id"] = AppUtils.getUserModel(context!!)?.id ?: ""
                }
            }
        }

        // The region filter is sent as the city parameter, and only for sub admin and region
        // manager roles; for other roles a chosen REGION_FILTER is ignored.
        if ((ROLE == WebEndPoint.SUB_ADMIN_ROLE || ROLE == WebEndPoint.REGION_MANAGER_ROLE) && REGION_FILTER > 0)
            params[WebEndPoint.CITY] = REGION_FILTER.toString()

        if (PRODUCT_FILTER > 0) {
            params[WebEndPoint.PRODUCT_TYPE] = PRODUCT_FILTER.toString()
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
        // The search parameter is only sent when the query has text, so a cleared search returns
        // the unfiltered list.
        if (!ValidatorUtil.isEmptyOrNull(searchQuery))
            params[WebEndPoint.SEARCH] = searchQuery

        // For a sales manager this runs after the branch filter, so the user's own branch id
        // overwrites any chosen BRANCH_FILTER value.
        if (ROLE == WebEndPoint.SALES_MANAGER_ROLE) {
            params[WebEndPoint.BRANCH_ID] = AppUtils.getUserModel(activity!!)?.branchId?.toString() ?: ""
        }

        WebConnect.with(context!!, WebEndPoint.OPPORTUNITIES)
                .get()
                .taskId(3)
                .queryParam(params)
                .headerParam(AppUtils.headerParam(context!!))
                .callback(HttpCallBack(context!!, this), RequestModel::class.java, ErrorModel::class.java)
                .connect()
    }

    private fun callUpdateStatusApi(requestId: String, newStatus: String, approvalNote: String) {
        val params = AppUtils.localeParam(context!!)
        params[WebEndPoint.RECOMMENDATION_STATUS] = newStatus
        // An empty or null approval note is left out of the body instead of being sent blank.
        if (!ValidatorUtil.isEmptyOrNull(approvalNote))
            params[WebEndPoint.APPROVAL_NOTE] = approvalNote

        // The request id is put into the UPDATE_STATUS format string to build the path, and the
        // new status goes in the PUT body.
        val url = String.format(WebEndPoint.UPDATE_STATUS, requestId)
        WebConnect.with(context!!, url)
                .put()
                .taskId(21)
                .bodyParam(params)
                .headerParam(AppUtils.headerParam(context!!))
                .callback(HttpCallBack(context!!, this), ResponseModel::class.java, ErrorModel::class.java)
                .connect()
    }
}
