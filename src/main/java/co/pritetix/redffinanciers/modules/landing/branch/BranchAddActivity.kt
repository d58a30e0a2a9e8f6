/*
 * Android screen with a form that creates a branch: it checks four text fields in a fixed order,
 * requires a city picked from an autocomplete dropdown, and then posts the form to the branches
 * endpoint. initUI calls config, which wires the toolbar and Save button, puts the city field in a
 * loading state and sends the cities GET request (task 82). Both network replies come back through
 * onSuccess or onError and are routed by task id: 82 fills the dropdown, and 102 sets RESULT_OK
 * and closes the screen after a delay. cityId is the shared state: a dropdown pick sets it, while
 * typing or a city reload resets it to -1, and Save reads it.
 */
package co.pritetix.redffinanciers.modules.landing.branch

import android.app.Activity
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View

import br.com.simplepass.loading_button_lib.customViews.CircularProgressButton

import co.pritetix.redffinanciers.R
import co.pritetix.redffinanciers.http.HttpCallBack
import co.pritetix.redffinanciers.model.Branch
import co.pritetix.redffinanciers.model.BranchesModel
import co.pritetix.redffinanciers.model.CityModel
import co.pritetix.redffinanciers.model.ErrorModel
import co.pritetix.redffinanciers.model.User
import co.pritetix.redffinanciers.modules.landing.employee.CountryAdapter
import co.pritetix.redffinanciers.redfApplication.BaseAppActivity
import co.pritetix.redffinanciers.utils.AppConstants
import co.pritetix.redffinanciers.utils.AppUtils
import co.pritetix.redffinanciers.utils.setTypeFace
import co.pritetix.redffinanciers.utils.showSnackBarAlert
import co.pritetix.redffinanciers.utils.showSnackBarSuccess
import co.pritetix.redffinanciers.utils.WebEndPoint

import com.prineto.OnSnackBarActionListener
import com.util.categories.LogUtil
import com.util.categories.ValidatorUtil

import kotlinx.android.synthetic.main.branch_add.*

import webconnect.com.webconnect.WebConnect
import webconnect.com.webconnect.listener.OnWebCallback

class BranchAddActivity : BaseAppActivity(), OnWebCallback {

    /**
     * -1 means no city is chosen. onSave rejects any value of zero or less, so only a dropdown
     * pick makes the form submittable.
     */
    var cityId: Int = -1
    /**
     * Holds the Branch row that was picked in the city dropdown, set alongside cityId.
     */
    var city: Branch? = null
    /**
     * Filled in config and reloaded in callCreateBranch if it is still null there; it supplies the
     * bank id sent with the new branch.
     */
    var user: User? = null


    /**
     * All four fields are first reset to grey with hidden errors, so only the current failure is
     * shown. Fields are checked as name, English name, address, then mobile, and only the first
     * empty one is flagged. Text is trimmed before the check, so a name of "  " becomes "" and
     * fails, and later fields are not checked.
     */
    val onSave: (View) -> Unit = {

        branchAddName.setBackgroundResource(R.drawable.shape_rec_border_no_radius_grey)
        branchAddNameEn.setBackgroundResource(R.drawable.shape_rec_border_no_radius_grey)
        branchAddMobile.setBackgroundResource(R.drawable.shape_rec_border_no_radius_grey)
        branchAddAddress.setBackgroundResource(R.drawable.shape_rec_border_no_radius_grey)

        branchAddNameError.visibility = View.INVISIBLE
        branchAddNameEnError.visibility = View.INVISIBLE
        branchAddMobileError.visibility = View.INVISIBLE
        branchAddAddressError.visibility = View.INVISIBLE

        if (ValidatorUtil.isEmptyOrNull(branchAddName.text?.trim().toString())) {

            branchAddNameError.visibility = View.VISIBLE
            branchAddName.requestFocus()
            branchAddName.setBackgroundResource(R.drawable.shape_rec_border_no_radius_red_error)

        } else if (ValidatorUtil.isEmptyOrNull(branchAddNameEn.text?.trim().toString())) {

            branchAddNameEnError.visibility = View.VISIBLE
            branchAddNameEn.requestFocus()
            branchAddNameEn.setBackgroundResource(R.drawable.shape_rec_border_no_radius_red_error)

        } else if (ValidatorUtil.isEmptyOrNull(branchAddAddress.text?.trim().toString())) {

            branchAddAddressError.visibility = View.VISIBLE
            branchAddAddress.requestFocus()
            branchAddAddress.setBackgroundResource(R.drawable.shape_rec_border_no_radius_red_error)

        } else if (ValidatorUtil.isEmptyOrNull(branchAddMobile.text?.trim().toString())) {

            branchAddMobileError.visibility = View.VISIBLE
            branchAddMobile.requestFocus()
            branchAddMobile.setBackgroundResource(R.drawable.shape_rec_border_no_radius_red_error)

        } else {
            // The city is checked only after every text field passes, and the -1 sentinel falls
            // under <= 0.
            if (cityId <= 0) {
                branchAddBranch.requestFocus()
                showSnackBarAlert(this, getString(R.string.choose_city_first))
            } else {
                // The button animation starts here, and onSuccess or onError reverts it.
                branchAddSave.startAnimation()
                callCreateBranch()
            }
        }
    }

    override fun initUI() {
        // The layout must be set before config runs, because config reads the synthetic view
        // properties from it.
        setContentView(R.layout.branch_add)
        config()
    }

    private fun config() {

        setSupportActionBar(branchAddToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        // Pull-to-refresh is turned off here, but both callbacks still clear its refreshing state.
        branchAddRefresh.isEnabled = false
        setTypeFace(this, getString(R.string.font_bold), branchAddSave)
        setTypeFace(this, getString(R.string.font_regular), branchAddCity)
        // 24dp is converted to pixels once, so the button's start and end corner radii match.
        val px24 = AppUtils.dpToPx(this, 24.toFloat())
        branchAddSave.setInitialCornerRadius(px24)
        branchAddSave.setFinalCornerRadius(px24)

        configCity()

        branchAddSave.setOnClickListener(onSave)

        /* load data */
        loadCityData(true)
        // loadCityData(true) has already shown the spinner, and the reply to this request hides it
        // again.
        callCityApi()
        user = AppUtils.getUserModel(this)
    }

    private fun callCreateBranch() {
        // Values are sent with toString() and not trimmed, so a name typed as " abc " is posted
        // with its spaces.
        val param = AppUtils.localeParam(this)

        param.put(WebEndPoint.NAME_AR_KEY, branchAddName.text.toString())
        param.put(WebEndPoint.NAME_EN_KEY, branchAddNameEn.text.toString())
        param.put(WebEndPoint.ADDRESS_KEY, branchAddAddress.text.toString())
        param.put(WebEndPoint.PHONE_KEY, branchAddMobile.text.toString())
        param.put(WebEndPoint.CITY_ID_KEY, cityId.toString())

        // If no user can be loaded, an alert is shown whose action logs out, and no request is
        // sent.
        if (user == null) {
            // load user
            user = AppUtils.getUserModel(this)
            if (user == null) {
                AppUtils.showSnackBarAlert(this, getString(R.string.err_session_expired), object :
                    OnSnackBarActionListener {
                    override fun onSnackBarActionClicked(tag: Int, view: View) {
                        AppUtils.logout(this@BranchAddActivity)
                    }
                })
                return
            }
        }

        param.put(WebEndPoint.BANK_ID_KEY, user!!.bank!!.id)


        // If neither radio button is checked, the branch type key is left out of the body. The
        // status key below works the same way.
        if (branchAddPublic.isChecked) {
            param.put(WebEndPoint.BRANCH_TYPE_KEY, WebEndPoint.PUBLIC_BRANCH.toString())
        } else if (branchAddPrivate.isChecked) {
            param.put(WebEndPoint.BRANCH_TYPE_KEY, WebEndPoint.PRIVATE_BRANCH.toString())
        }

        if (branchAddActive.isChecked) {
            param.put(WebEndPoint.STATUS, WebEndPoint.BRANCH_STATUS_ACTIVE.toString())
        } else if (branchAddInActive.isChecked) {
            param.put(WebEndPoint.STATUS, WebEndPoint.BRANCH_STATUS_INACTIVE.toString())
        }

        // Task id 102 is what routes the reply to the branch-created case in onSuccess.
        WebConnect.with(this, WebEndPoint.BRANCHES)
            .post()
            .taskId(102)
            .bodyParam(param)
            .headerParam(AppUtils.headerParam(this))
            .callback(HttpCallBack(this, this), BranchesModel::class.java, ErrorModel::class.java)
            .connect()
    }

    private fun configCity() {
        // Focus opens the dropdown, and a click reopens it if it was closed while the field kept
        // focus.
        branchAddCity.setOnFocusChangeListener { _, flag ->
            LogUtil.d("show", "focus:$flag")
            if (flag) {
                branchAddCity.showDropDown()
            }
        }
        branchAddCity.setOnClickListener { view ->
            LogUtil.d("show", "branchAddCity.isShown: ${branchAddCity.isShown}")
            LogUtil.d("show", "branchAddCity.isPopupShowing: ${branchAddCity.isPopupShowing}")
            if (!branchAddCity.isPopupShowing) {
                branchAddCity.showDropDown()
            }
        }
    }


    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item != null && item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }


    private fun setCitytData(cities: List<Branch>?) {
        // For a null or empty list, the existing adapter is cleared only if it is a
        // CountryAdapter, and the hint reports no cities.
        if (cities == null || cities.isEmpty()) {
            (branchAddCity.adapter as? CountryAdapter)?.list?.clear()
            (branchAddCity.adapter as? CountryAdapter)?.notifyDataSetChanged()
            branchAddCity.hint = getString(R.string.no_cities_in_this_region)
        } else {
            // Each list argument and the list property get their own copy through toMutableList.
            val adapter = CountryAdapter(
                this,
                R.layout.city_item,
                cities.toMutableList(),
                cities.toMutableList()
            )
            adapter.list = cities.toMutableList()
            // The picked position is looked up in the adapter, and its id is stored as an Int in
            // cityId.
            branchAddCity.setOnItemClickListener { _, _, value, _ ->
                LogUtil.d("after", "setOnItemClickListener")
                cityId = adapter.getItem(value).id.toInt()
                city = adapter.getItem(value)
            }

            // typing after a selection invalidates the chosen city
            branchAddCity.addTextChangedListener(object : TextWatcher {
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

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            })
            // With a threshold of 1, the dropdown filters after the first typed character.
            branchAddCity.threshold = 1
            branchAddCity.setAdapter(adapter)
            // Opens the list as soon as it is loaded, without waiting for a tap.
            branchAddCity.showDropDown()
        }
    }


    /* START DATA METHODS */

    fun loadCityData(start: Boolean) {
        // true shows the spinner and loading hint. false hides them and clears cityId, because the
        // city list is about to be replaced.
        if (start) {
            branchAddCityCircle.visibility = View.VISIBLE
            branchAddCity.hint = getString(R.string.loading_data)
        } else {
            branchAddCityCircle.visibility = View.GONE
            branchAddCity.hint = getString(R.string.choose)
            cityId = -1
        }
    }

    /**
     * The query has the locale params plus a limit. A search key is added only when it is
     * non-empty, and this class calls it only with the default.
     */
    private fun callCityApi(searchKey: String = "") {

        val param = AppUtils.localeParam(this)

        param.put("limit", "-1")

        if (!ValidatorUtil.isEmptyOrNull(searchKey)) {
            param[WebEndPoint.SEARCH] = searchKey
        }

        WebConnect.with(this, WebEndPoint.CITIES).get().taskId(82)
            .queryParam(param)
            .headerParam(AppUtils.headerParam(this))
            .callback(HttpCallBack(this, this), CityModel::class.java, ErrorModel::class.java)
            .connect()
    }

    override fun <T : Any?> onSuccess(result: T, taskId: Int) {
        // Views are left alone once the activity is finishing. Both tasks revert the button and
        // refresh state.
        if (isFinishing) return
        branchAddRefresh.isRefreshing = false
        branchAddSave.revertAnimation()
        if (taskId == 102) {
            if (result is BranchesModel) {
                setResult(Activity.RESULT_OK)
                showSnackBarSuccess(this, result.message)
                // The delay lets the success snackbar show before the screen closes; the result is
                // already set.
                Handler().postDelayed({ finish() }, AppConstants.SUCCESS_THEN_CLOSE_DELAY)
            }
        } else if (taskId == 82) {
            if (result is CityModel) {
                loadCityData(false)

                // result.data or cities may be null, and setCitytData treats that like an empty
                // list.
                setCitytData(result.data?.cities)
            }
        }
    }

    override fun <T : Any?> onError(errorBody: T, errorMsg: String?, taskId: Int) {
        if (isFinishing) return
        branchAddRefresh.isRefreshing = false
        branchAddSave.revertAnimation()
        // A local copy lets the message fall back to the ErrorModel text.
        var errorMsg = errorMsg

        // The body's message is used only when no message was passed in.
        if (ValidatorUtil.isEmptyOrNull(errorMsg) && errorBody is ErrorModel) {
            errorMsg = errorBody.message
        }

        // A failed city load still leaves the loading state, with cityId at -1.
        if (taskId == 82) {
            loadCityData(false)
        }

        showSnackBarAlert(this, errorMsg)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the progress button's resources after the activity is destroyed.
        branchAddSave.dispose()
    }


    /* END DATA METHODS */


}
