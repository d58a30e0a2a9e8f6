package co.pritetix.redffinanciers.modules.landing.request

import android.base.adapter.BaseRecyclerViewAdapter
import android.base.interfaces.OnLoadMoreListener
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.appcompat.widget.SearchView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import co.pritetix.redffinanciers.R
import co.pritetix.redffinanciers.model.Branch
import co.pritetix.redffinanciers.model.Employee
import com.fragment.BaseFragment
import com.util.categories.LogUtil
import webconnect.com.webconnect.listener.OnWebCallback

class RequestListFrag : BaseFragment(), BaseRecyclerViewAdapter.OnItemClickListener<Any>, OnWebCallback, OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener, CompoundButton.OnCheckedChangeListener {

    var fragView : View? = null
    val bundleReject = Bundle()

    var searchView: SearchView? = null
    var searchQuery: String = ""
    var viewDestroyed = false
    var filterAdapter: RequestFilterAdapter? = null
    var regionFilterAdapter: RegionAdapter? = null
    var areaFilterAdapter: RegionAdapter? = null
    var employeeFilterAdapter: EmployeeFilterAdapter? = null
    var branchFilterAdapter: RegionAdapter? = null
    var productFilterAdapter: ProductAdapter? = null
    var salaryBankFilterAdaber: SalaryBankAdapter? = null
    var adapter: RequestAdapter? = null
    var nextPage: Int = 0
    var STATUS_FILTER: Int = 0
    var REGION_FILTER: Int = 0
    var AREA_FILTER: Int = 0
    var PRODUCT_FILTER: Int = 0
    var EMPLOYEE_FILTER: Int = 0
    var BRANCH_FILTER: Int = 0
    var SORTBY_FILTER: Int = 0
    var SALARYBANK_FILTER: Int = 0
    var ROLE: Int = 0
    var bundleAssignSignle: Bundle? = null
    // With an area filter set, only branches of that area are returned; branches without an area id are kept
    var citiesList = listOf<Branch>()
        get() {
            if (AREA_FILTER > 0)
                // Ids are compared as text, ignoring case, against the decimal form of
                // AREA_FILTER; a branch whose area or area id is null passes the filter.
                return field.filter { it.area?.id?.equals("$AREA_FILTER",true) ?: true }
            else
                return field
        }
    var branchesList = listOf<Branch>()
    var areaList = listOf<Branch>()
    var employeeList = listOf<Employee>()


    override fun initUI(inflater: LayoutInflater, container: ViewGroup?): View {
        // The inflated view is cached and reused, so returning to this fragment keeps the earlier
        // view and its state instead of inflating again.
        if (fragView == null){
            fragView = inflater.inflate(R.layout.request_list, null)
        }
        // onPageSelected(1) runs 650 ms after every initUI call, including when the cached view is
        // reused; the fragment may already be gone when it fires.
        Handler().postDelayed({
            onPageSelected(1)
        }, 650)

        return fragView!!
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        LogUtil.d("frag", "savedInstanceState == null: ${savedInstanceState == null}")
        LogUtil.d("frag", "viewDestroyed : $viewDestroyed")
        // config() runs only on the first view creation; after onDestroyView sets viewDestroyed, a
        // recreated view keeps the existing setup and is not configured again.
        if (!viewDestroyed) {
            config()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewDestroyed = true
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        LogUtil.d("frag", "onViewStateRestored")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // A value is always written, so the saved bundle passed back later is never empty.
        outState.putBoolean("nothing_key",true)
        LogUtil.d("frag", "onSaveInstance")
        super.onSaveInstanceState(outState)
    }

}
