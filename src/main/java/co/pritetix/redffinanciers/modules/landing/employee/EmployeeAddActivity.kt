/*
 * A form screen for adding an employee under the signed-in user's bank, with name, email, mobile,
 * role, status and a region, city and branch chosen from server lists. The role of the stored user
 * decides which role options and pickers are shown and which list requests start when the screen
 * opens. Regions, cities and branches come from GET requests tagged 81, 82 and 83, and the save
 * request is tagged 112; every reply goes to onSuccess or onError, which route on that tag. The
 * picker listeners write regionId, cityId and branchId, where -1 means nothing is chosen, and
 * callCreateEmployee reads these fields when it builds the request body.
 */
package co.pritetix.redffinanciers.modules.landing.employee

import android.app.Activity
import android.graphics.PorterDuff
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import androidx.appcompat.widget.PopupMenu
import androidx.core.content.ContextCompat
import androidx.core.util.PatternsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.pritetix.redffinanciers.R
import co.pritetix.redffinanciers.http.HttpCallBack
import co.pritetix.redffinanciers.model.Branch
import co.pritetix.redffinanciers.model.BranchesModel
import co.pritetix.redffinanciers.model.CityModel
import co.pritetix.redffinanciers.model.EmployeeModel
import co.pritetix.redffinanciers.model.ErrorModel
import co.pritetix.redffinanciers.model.RegionModel
import co.pritetix.redffinanciers.modules.landing.request.RegionAdapter
import co.pritetix.redffinanciers.redfApplication.BaseAppActivity
import co.pritetix.redffinanciers.utils.AppConstants.Companion.SUCCESS_THEN_CLOSE_DELAY
import co.pritetix.redffinanciers.utils.AppUtils.Companion.dpToPx
import co.pritetix.redffinanciers.utils.AppUtils.Companion.getUserModel
import co.pritetix.redffinanciers.utils.AppUtils.Companion.headerParam
import co.pritetix.redffinanciers.utils.AppUtils.Companion.localeParam
import co.pritetix.redffinanciers.utils.WebEndPoint.Companion.AREA_ID
import co.pritetix.redffinanciers.utils.WebEndPoint.Companion.AREIES_REGION_MANAGER_IDS
import co.pritetix.redffinanciers.utils.WebEndPoint.Companion.BANK_ID_KEY
import co.pritetix.redffinanciers.utils.WebEndPoint.Companion.BRANCHES
import co.pritetix.redffinanciers.utils.WebEndPoint.Companion.BRANCH_ID
import co.pritetix.redffinanciers.utils.WebEndPoint.Companion.BRANCH_STATUS_ACTIVE
import co.pritetix.redffinanciers.utils.WebEndPoint.Companion.CITIES
import co.pritetix.redffinanciers.utils.WebEndPoint.Companion.EMAIL
import co.pritetix.redffinanciers.utils.WebEndPoint.Companion.EMPLOYEE
import co.pritetix.redffinanciers.utils.WebEndPoint.Companion.EMPLOYEE_STATUS_ACTIVE
import co.pritetix.redffinanciers.utils.WebEndPoint.Companion.EMPLOYEE_STATUS_INACTIVE
import co.pritetix.redffinanciers.utils.WebEndPoint.Companion.LIMIT
import co.pritetix.redffinanciers.utils.WebEndPoint.Companion.REGIONS_URL
import co.pritetix.redffinanciers.utils.WebEndPoint.Companion.REGION_MANAGER_ROLE
import co.pritetix.redffinanciers.utils.WebEndPoint.Companion.ROLE
import co.pritetix.redffinanciers.utils.WebEndPoint.Companion.SALES_MANAGER_ROLE
import co.pritetix.redffinanciers.utils.WebEndPoint.Companion.SALES_PERSON_ROLE
import co.pritetix.redffinanciers.utils.WebEndPoint.Companion.SEARCH
import co.pritetix.redffinanciers.utils.WebEndPoint.Companion.STATUS
import co.pritetix.redffinanciers.utils.WebEndPoint.Companion.SUB_ADMIN_ROLE
import co.pritetix.redffinanciers.utils.setTypeFace
import co.pritetix.redffinanciers.utils.showSnackBarAlert
import co.pritetix.redffinanciers.utils.showSnackBarSuccess
import com.util.categories.LogUtil
import com.util.categories.ValidatorUtil
import kotlinx.android.synthetic.main.employee_add.*
import webconnect.com.webconnect.WebConnect
import webconnect.com.webconnect.listener.OnWebCallback

/**
 * The screen passes itself as the OnWebCallback for every request, so all replies come back to
 * this one instance and are told apart only by the integer task id.
 */
open class EmployeeAddActivity : BaseAppActivity(), OnWebCallback {


    /**
     * Built in configRegion and configBranch before any list arrives. Menu items are added with
     * the server id as the item id, so a click's itemId is the selected record's id.
     */
    var menuRegion: PopupMenu? = null
    var menuBranch: PopupMenu? = null
    private var adapter: RegionAdapter? = null
    /**
     * The ids hold -1 until a pick is made, and loadRegionData, loadCityData and loadBranchData
     * reset them to -1 when a load ends. Validation checks branchId <= 0, so both -1 and the 0
     * fallback count as no branch.
     */
    var regionId = -1
    var cityId = -1
    var branchId = -1
    /**
     * Clears all three field errors first and then checks each rule in order, stopping at the
     * first failure, so only one error shows at a time. For example, an empty name and a bad email
     * show only the name error. A branch is required only when the sales person or sales manager
     * role is checked.
     */
    private val onSave: ((view: View) -> Unit)? = { view ->

        empAddName.setBackgroundResource(R.drawable.shape_rec_border_no_radius_grey)
        empAddEmail.setBackgroundResource(R.drawable.shape_rec_border_no_radius_grey)
        empAddMobile.setBackgroundResource(R.drawable.shape_rec_border_no_radius_grey)

        empAddNameError.visibility = View.INVISIBLE
        empAddEmailError.visibility = View.INVISIBLE
        empAddMobileError.visibility = View.INVISIBLE

        if (ValidatorUtil.isEmptyOrNull(empAddName.text?.trim().toString())) {
            empAddNameError.visibility = View.VISIBLE
            empAddName.requestFocus()
            empAddName.setBackgroundResource(R.drawable.shape_rec_border_no_radius_red_error)
        } else if (ValidatorUtil.isEmptyOrNull(empAddEmail.text?.trim().toString())) {
            empAddEmailError.text = getString(R.string.error_username_empty)
            empAddEmailError.visibility = View.VISIBLE
            empAddEmail.requestFocus()
            empAddEmail.setBackgroundResource(R.drawable.shape_rec_border_no_radius_red_error)
        } else if (!PatternsCompat.EMAIL_ADDRESS.matcher(empAddEmail.text?.trim()).matches()) {
            empAddEmailError.text = getString(R.string.error_email_not_valid)
            empAddEmailError.visibility = View.VISIBLE
            empAddEmail.requestFocus()
            empAddEmail.setBackgroundResource(R.drawable.shape_rec_border_no_radius_red_error)
        } else if (ValidatorUtil.isEmptyOrNull(empAddMobile.text?.trim().toString())) {
            empAddMobileError.visibility = View.VISIBLE
            empAddMobile.requestFocus()
            empAddMobile.setBackgroundResource(R.drawable.shape_rec_border_no_radius_red_error)
        } else if (branchId <= 0 && empAddSales.isChecked) {
            empAddBranch.requestFocus()
            showSnackBarAlert(this, getString(R.string.error_branch_empty))
        } else if (branchId <= 0 && empAddASalesManager.isChecked) {
            empAddBranch.requestFocus()
            showSnackBarAlert(this, getString(R.string.error_branch_empty))
        } else {
            // The button animation started here is reverted in both onSuccess and onError,
            // whatever the task id.
            empAddSave.startAnimation()
            callCreateEmployee()
        }

    }


    /**
     * Holds the city item last picked from the city dropdown.
     */
    var city: Branch? = null
    override fun initUI() {
        // The layout must be set before config, because config reads the layout's views at once.
        setContentView(R.layout.employee_add)
        config()
    }

    var bankId: Int = -1
    /**
     * The order of calls matters: the popup menus and the area adapter must exist before the role
     * branches below fill them or start requests whose replies fill them.
     */
    private fun config() {

        setSupportActionBar(empAddToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        empAddRefresh.isEnabled = false
        setTypeFace(
            this, getString(R.string.font_bold),
            empAddSave
        )
        setTypeFace(
            this, getString(R.string.font_regular),
            empAddCity
        )
        val roundRadius = dpToPx(this, 24f)
        empAddSave.setInitialCornerRadius(roundRadius)
        empAddSave.setFinalCornerRadius(roundRadius)
        configRegion()
        configCity()
        configBranch()
        configEmpAriesRecycle()

        // The !! throws a NullPointerException if no user is stored or the user has no bank id.
        bankId = getUserModel(this)?.bank?.id!!.toInt()


        // Each role listener acts only when its option becomes checked. Admin hides all location
        // pickers, while sales person and sales manager show only the branch picker.
        empAddAdmin.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                empAddBranch.visibility = View.GONE
                empAddBranchTitle.visibility = View.GONE
                empAddCity.visibility = View.GONE
                empAddCityTitle.visibility = View.GONE
                empAddRegionTitle.visibility = View.GONE
                empAddRegion.visibility = View.GONE
            }
        }
        empAddSales.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                empAddBranch.visibility = View.VISIBLE
                empAddBranchTitle.visibility = View.VISIBLE
                empAddCity.visibility = View.GONE
                empAddCityTitle.visibility = View.GONE
                empAddRegionTitle.visibility = View.GONE
                empAddRegion.visibility = View.GONE

            }
        }
        empAddASalesManager.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                empAddBranch.visibility = View.VISIBLE
                empAddBranchTitle.visibility = View.VISIBLE
                empAddCity.visibility = View.GONE
                empAddCityTitle.visibility = View.GONE
                empAddRegionTitle.visibility = View.GONE
                empAddRegion.visibility = View.GONE
            }
        }

        empAddSave.setOnClickListener(onSave)
        empAddRegion.setOnClickListener {
            menuRegion?.show()
        }
        empAddBranch.setOnClickListener {
            menuBranch?.show()
        }

        // The hints only show while the fields are empty, and the loading functions overwrite them
        // later.
        empAddCity.hint = getString(R.string.choose_region_firts)
        empAddBranch.hint = getString(R.string.choose_branch)
        val userModel = getUserModel(this)
        empAddBank.text = userModel?.bank?.nameAr
        bankId = userModel?.bank?.id!!.toInt()

        // A sales manager can add only sales persons in their own branch. The role is fixed, the
        // other roles are hidden, and the pickers are disabled and filled from the user's own
        // area, city and branch. If the user has no branch id, branchId becomes 0 and the branch
        // check in onSave fails.
        if (userModel?.role == SALES_MANAGER_ROLE) {

            empAddSales.isChecked = true
            empAddASalesManager.visibility = View.GONE
            empAddRegionManager.visibility = View.GONE
            empAddAdmin.visibility = View.GONE
            empAddRegion.isEnabled = false
            empAddCity.isEnabled = false
            empAddBranch.isEnabled = false

            empAddRegion.text = userModel?.area?.nameAr
            empAddCity.setText(userModel?.city?.nameAr)
            empAddBranch.text = userModel?.branch?.nameAr
            branchId = userModel?.branch?.id?.toInt() ?: 0

            empAddRegion.setTextColor(ContextCompat.getColor(this, R.color.grey_20))
            empAddCity.setTextColor(ContextCompat.getColor(this, R.color.grey_20))
            empAddBranch.setTextColor(ContextCompat.getColor(this, R.color.grey_20))
            // compoundDrawables gives the start, top, end and bottom drawables, and first() is the
            // start one. Only the region drawable is null-checked before all three are tinted grey
            // so the disabled pickers look disabled.
            if (empAddRegion.compoundDrawables?.first() != null) {
                empAddRegion.compoundDrawables.first().setColorFilter(
                    ContextCompat.getColor(
                        this,
                        R.color.grey_20
                    ), PorterDuff.Mode.SRC_ATOP
                )
                empAddCity.compoundDrawables.first().setColorFilter(
                    ContextCompat.getColor(
                        this,
                        R.color.grey_20
                    ), PorterDuff.Mode.SRC_ATOP
                )
                empAddBranch.compoundDrawables.first().setColorFilter(
                    ContextCompat.getColor(
                        this,
                        R.color.grey_20
                    ), PorterDuff.Mode.SRC_ATOP
                )
            }


        } else if (userModel?.role == REGION_MANAGER_ROLE) {
            // A region manager picks from the areas stored on their own user, so no region request
            // is sent. loadRegionData(false) only sets the hint and resets regionId. Branches
            // still come from the server.
            loadBranchData(true)
            callBranchApi()
            empAddSales.isChecked = true
            empAddAdmin.visibility = View.GONE
            empAddRegionManager.visibility = View.GONE
            loadRegionData(false)
            setRegionListData(userModel?.regionManagerAries)

        } else if (userModel?.role == SUB_ADMIN_ROLE) {
            empAddAdmin.visibility = View.GONE
            loadBranchData(true)
            callBranchApi()
            loadRegionData(true)
            callRegionApi()
            empAddRegionManager.setOnCheckedChangeListener { buttonView, isChecked ->
                if (isChecked) {
                    empAddAriesRecycle.visibility = View.VISIBLE
                    empAddBranch.visibility = View.GONE
                    empAddBranchTitle.visibility = View.GONE
                    empAddCity.visibility = View.GONE
                    empAddCityTitle.visibility = View.GONE
                    empAddRegionTitle.visibility = View.GONE
                    empAddRegion.visibility = View.GONE
                } else {
                    empAddAriesRecycle.visibility = View.GONE
                }
            }
        } else finish()


    }

    /**
     * Multi-select list of areas. The items a sub-admin marks are sent as the region manager's
     * area ids.
     */
    fun configEmpAriesRecycle() {
        empAddAriesRecycle.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        empAddAriesRecycle.setHasFixedSize(true)


        adapter = RegionAdapter(this)
        adapter?.itemIcon = R.drawable.ic_map_pin
        adapter?.mMultiSelection = true
        empAddAriesRecycle.adapter = adapter
    }

    fun getOnSave(): ((view: View) -> Unit)? {
        return this.onSave
    }

    /**
     * Builds the body from the current field values. Branch id is sent when one is chosen,
     * otherwise the bank id, so with branchId -1 the body carries the bank id instead. Role
     * precedence is sales person, then admin, then sales manager, then region manager. If no
     * status option is checked, no status is sent.
     */
    private fun callCreateEmployee() {
        val params = HashMap<String, Any>()

        params["name"] = "${empAddName.text}"
        params[EMAIL] = "${empAddEmail.text}"
        params["mobile"] = "${empAddMobile.text}"
        // The country code is fixed, and the mobile text is sent exactly as typed.
        params["code_country"] = "+966"

        when {
            branchId > 0 -> {
                params[BRANCH_ID] = "$branchId"
            }
            else -> {
                params[BANK_ID_KEY] = "$bankId"
            }
        }
        when {
            empAddSales.isChecked -> {
                params[ROLE] = SALES_PERSON_ROLE.toString()
            }
            empAddAdmin.isChecked -> {
                params[ROLE] = SUB_ADMIN_ROLE.toString()
            }
            else ->
                when {
                    empAddASalesManager.isChecked -> {
                        params[ROLE] = SALES_MANAGER_ROLE.toString()
                    }
                    empAddRegionManager.isChecked -> {
                        params[ROLE] = REGION_MANAGER_ROLE.toString()
                        // Sends the ids of the areas marked selected in the adapter. The !! throws
                        // if the adapter or its list is null.
                        params[AREIES_REGION_MANAGER_IDS] =
                            adapter?.list?.filter { it.isSelcted }?.map { it.id }!!
                    }
                }
        }

        when {
            empAddActive.isChecked -> {
                params[STATUS] = EMPLOYEE_STATUS_ACTIVE.toString()
            }
            empAddInActive.isChecked -> {
                params[STATUS] = EMPLOYEE_STATUS_INACTIVE.toString()
            }
        }


        sendEmployee(params)
    }

    /** Sends the form's fields; the edit screen overrides this to update instead of create. */
    protected open fun sendEmployee(params: HashMap<String, Any>) {
        // Tag 112 makes onSuccess treat the reply as the save result, set RESULT_OK and close the
        // screen.
        WebConnect
            .with(this, EMPLOYEE).post()
            .taskId(112).bodyParam(params)
            .queryParam(localeParam(this))
            .headerParam(headerParam(this))
            .callback(HttpCallBack(this, this), EmployeeModel::class.java, ErrorModel::class.java)
            .connect()

    }


    /**
     * The city field is an autocomplete view, and its dropdown opens on focus and on click so the
     * loaded cities can be picked without typing.
     */
    private fun configCity() {
        empAddCity.setOnFocusChangeListener { view, hasFocus ->
            LogUtil.d("show", "focus:" + hasFocus)
            if (hasFocus) {
                empAddCity.showDropDown()
            }
        }
        empAddCity.setOnClickListener {

            LogUtil.d("show", "empAddCity.isShown: ${empAddCity.isShown}")
            LogUtil.d("show", "empAddCity.isPopupShowing: ${empAddCity.isPopupShowing}")
            // Opening the dropdown only when it is closed avoids reopening it while it is already
            // showing.
            if (!empAddCity.isPopupShowing) {
                empAddCity.showDropDown()
            }

        }

    }

    /**
     * Picking a region clears the chosen city and reloads the cities for the new region id. No
     * city request is sent when the region manager or admin role is checked, because those roles
     * hide the city picker.
     */
    private fun configRegion() {
        menuRegion = PopupMenu(this, empAddRegion, Gravity.BOTTOM)
        menuRegion?.setOnMenuItemClickListener {
            empAddRegion.text = it.title
            regionId = it.itemId
            cityId = -1
            empAddCity.setText("")
            if (!empAddRegionManager.isChecked && !empAddAdmin.isChecked) {
                loadCityData(true)
                callCityApi()
            }
            false
        }
    }

    /**
     * A branch pick only stores the title and id. Nothing is reloaded afterwards.
     */
    private fun configBranch() {
        menuBranch = PopupMenu(this, empAddBranch, Gravity.BOTTOM)
        menuBranch?.setOnMenuItemClickListener {
            empAddBranch.text = it.title
            branchId = it.itemId
            false
        }
    }

    /**
     * The toolbar up arrow acts like the back button, and other items go to the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item != null) {
            when {
                item.itemId == android.R.id.home -> {
                    onBackPressed()
                    return true
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * A null or empty list shows a generic error. Otherwise each area becomes a menu item keyed by
     * its numeric id and labelled with name, not nameAr.
     */
    private fun setRegionListData(list: List<Branch>?) {
        when {
            list?.isEmpty() ?: true -> showSnackBarAlert(
                this, getString(R.string.error_there_might_be_some_error)
            )
            else -> {
                list?.forEach {
                    menuRegion?.menu?.add(Menu.NONE, it.id.toInt(), Menu.NONE, it.name)
                }
            }
        }

    }

    /**
     * An empty list is ignored. The adapter is created here if it does not exist yet, so a region
     * reply can fill the area list.
     */
    private fun setAriesListData(list: List<Branch>?) {
        when {
            list?.isEmpty() ?: true -> {

            }
            else -> {
                if (adapter == null)
                    configEmpAriesRecycle()
                adapter?.setList(list!!)
            }
        }
    }

    /**
     * An empty reply clears any existing dropdown items and shows a no-cities hint. Otherwise a
     * new adapter replaces the old one, and the dropdown opens at once.
     */
    private fun setCitytData(list: List<Branch>?) {
        when {
            list?.isEmpty() ?: true -> {
                (empAddCity.adapter as? CountryAdapter)?.list?.clear()
                (empAddCity.adapter as? CountryAdapter)?.notifyDataSetChanged()
                empAddCity.hint = getString(R.string.no_cities_in_this_region)
            }
            else -> {
                val adapter = CountryAdapter(this,
                    R.layout.city_item, list!!.toMutableList(), list!!.toMutableList())
                adapter.list = list!!.toMutableList()


                // Picking a city stores its id and starts a branch reload, unless the admin or
                // region manager role is checked, since those roles have no branch picker.
                empAddCity.onItemClickListener =
                    AdapterView.OnItemClickListener { parent, view, position, id ->
                        LogUtil.d("after", "setOnItemClickListener")
                        cityId = adapter.getItem(position).id.toInt()
                        city = adapter.getItem(position)
                        if (!empAddAdmin.isChecked && !empAddRegionManager.isChecked) {
                            loadBranchData(true)
                            callBranchApi()
                        }
                    }

                empAddCity.addTextChangedListener(object : TextWatcher {
                    // Any edit to the city text resets cityId to -1, so text typed without picking
                    // from the list does not leave an old id behind.
                    override fun afterTextChanged(s: Editable?) {

                        cityId = -1
                    }

                    override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {

                    }

                    override fun onTextChanged(
                        s: CharSequence?,
                        start: Int,
                        before: Int,
                        count: Int
                    ) {

                    }
                })
                // A threshold of 1 starts filtering after one typed character.
                empAddCity.threshold = 1
                empAddCity.setAdapter(adapter)

                empAddCity.showDropDown()
            }
        }
    }

    private fun setBranchData(list: List<Branch>?) {
        // The menu is cleared first, so a reload replaces the old branches. Only branches with
        // active status are listed.
        menuBranch?.menu?.clear()
        when {
            list?.isEmpty() ?: true -> {
                empAddBranch.hint = getString(R.string.no_branches_in_this_city)
            }
            else -> {
                list?.filter { it.status == BRANCH_STATUS_ACTIVE }?.forEach {
                    menuBranch?.menu?.add(Menu.NONE, it.id.toInt(), Menu.NONE, it.nameAr)
                }
            }
        }
    }

    /**
     * Called with true when a request starts: it shows the spinner and clears the field. Called
     * with false when it ends in success or error: it hides the spinner and resets regionId to -1.
     * Because replies call the false form before filling the list, an earlier pick is dropped on
     * each reload.
     */
    fun loadRegionData(start: Boolean) {
        if (start) {
            empAddRegionCircle.visibility = View.VISIBLE
            empAddRegion.hint = getString(R.string.loading_data)
            empAddRegion.text = ""
        } else {
            empAddRegionCircle.visibility = View.GONE
            empAddRegion.hint = getString(R.string.choose)
            regionId = -1
        }
    }

    /**
     * Same pattern for the city field, except the text is not cleared when a load starts.
     */
    fun loadCityData(start: Boolean) {
        if (start) {
            empAddCityCircle.visibility = View.VISIBLE
            empAddCity.hint = getString(R.string.loading_data)
        } else {
            empAddCityCircle.visibility = View.GONE
            empAddCity.hint = getString(R.string.choose)
            cityId = -1
        }
    }

    /**
     * Same pattern for the branch field. Ending a load resets branchId, so a branch must be picked
     * again after every branch reload.
     */
    fun loadBranchData(start: Boolean) {
        if (start) {
            empAddBranchCircle.visibility = View.VISIBLE
            empAddBranch.hint = getString(R.string.loading_data)
            empAddBranch.text = ""
        } else {
            empAddBranchCircle.visibility = View.GONE
            empAddBranch.hint = getString(R.string.choose)
            branchId = -1
        }
    }

    /**
     * LIMIT is sent as -1 with the locale parameters.
     */
    private fun callRegionApi() {
        val params = localeParam(this)
        params[LIMIT] = "-1"

        WebConnect
            .with(this, REGIONS_URL).get()
            .taskId(81)
            .queryParam(params)
            .headerParam(headerParam(this))
            .callback(HttpCallBack(this, this), RegionModel::class.java, ErrorModel::class.java)
            .connect()
    }

    /**
     * The search filter is added only when a non-empty term is given. The call in this class
     * passes none, so it fetches every city of the current region id.
     */
    private fun callCityApi(search: String = "") {
        val params = localeParam(this)
        params[AREA_ID] = "$regionId"
        params["limit"] = "-1"
        if (!ValidatorUtil.isEmptyOrNull(search)) {
            params[SEARCH] = search
        }
        WebConnect
            .with(this, CITIES).get()
            .taskId(82)
            .queryParam(params)
            .headerParam(headerParam(this))
            .callback(HttpCallBack(this, this), CityModel::class.java, ErrorModel::class.java)
            .connect()
    }

    /**
     * The query carries only the bank id, so the branch list is not narrowed by the picked region
     * or city.
     */
    private fun callBranchApi() {
        val params = localeParam(this)
        params[BANK_ID_KEY] = bankId.toString()

        WebConnect
            .with(this, BRANCHES).get()
            .taskId(83).queryParam(params)
            .headerParam(headerParam(this))
            .callback(HttpCallBack(this, this), BranchesModel::class.java, ErrorModel::class.java)
            .connect()
    }

    /**
     * Returns at once if the screen is closing, so a late reply does not touch the views. Every
     * reply stops the refresh indicator and reverts the save button before routing on the tag.
     */
    override fun <T : Any?> onSuccess(obj: T, taskId: Int) {
        if (isFinishing) return
        empAddRefresh.isRefreshing = false
        empAddSave.revertAnimation()
        when (taskId) {
            112 -> {
                if (obj is EmployeeModel) {
                    setResult(Activity.RESULT_OK)
                    showSnackBarSuccess(this, obj.message)
                    // Closing is delayed so the success message is visible first. RESULT_OK is set
                    // before that, so the caller sees success even if the user leaves early.
                    Handler().postDelayed({
                        finish()
                    }, SUCCESS_THEN_CLOSE_DELAY)
                }
            }
            81 -> {
                if (obj is RegionModel) {
                    loadRegionData(false)
                    // The same area list fills both the region menu and the multi-select area
                    // list.
                    setRegionListData(obj.data?.areas)
                    setAriesListData(obj.data?.areas)
                }
            }
            82 -> {
                if (obj is CityModel) {
                    loadCityData(false)
                    setCitytData(obj.data?.cities)
                }
            }
            83 -> {
                if (obj is BranchesModel) {
                    loadBranchData(false)
                    setBranchData(obj.data?.branches)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        empAddSave.dispose()
    }

    /**
     * The error string is used when present. When it is empty and the body parsed as ErrorModel,
     * that model's message is used instead. Picker spinners are reset per tag, and the alert is
     * shown for every tag, including a failed save.
     */
    override fun <T : Any?> onError(obj: T, error: String?, taskId: Int) {
        if (isFinishing) return
        empAddRefresh.isRefreshing = false
        empAddSave.revertAnimation()
        var mMessage = error
        if (ValidatorUtil.isEmptyOrNull(error) && obj is ErrorModel) {
            mMessage = obj.message
        }
        when (taskId) {
            81 -> {
                loadRegionData(false)
            }
            82 -> {
                loadCityData(false)
            }
            83 -> {
                loadBranchData(false)
            }
        }
        showSnackBarAlert(this, mMessage)
    }
}
