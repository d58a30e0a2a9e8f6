/*
 * Edits an existing branch: it fetches the branch by the id in the launch bundle, fills the form
 * with it, and saves the edited values with a PUT to the same branch path. Every network reply
 * comes back through onSuccess or onError, which route it by task id: 113 loads the branch, 822
 * quietly reloads the city list after a branch is shown, 82 is a city load that also resets the
 * loading hint, and 114 confirms the update. The cityId field is the state that the city picker,
 * the branch loader and the save check all share, and -1 means no valid city is selected. Every
 * reply first stops the pull-to-refresh spinner and the save button's progress animation, whatever
 * its task.
 */
package co.pritetix.redffinanciers.modules.landing.branch

import android.app.Activity
import android.base.ui.widget.BaseRadioButton
import android.base.ui.widget.BaseTextView
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View

import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import br.com.simplepass.loading_button_lib.customViews.CircularProgressButton

import co.pritetix.redffinanciers.R
import co.pritetix.redffinanciers.http.HttpCallBack
import co.pritetix.redffinanciers.model.Branch
import co.pritetix.redffinanciers.model.BranchesModel
import co.pritetix.redffinanciers.model.CityModel
import co.pritetix.redffinanciers.model.ErrorModel
import co.pritetix.redffinanciers.modules.landing.employee.CountryAdapter
import co.pritetix.redffinanciers.redfApplication.BaseAppActivity
import co.pritetix.redffinanciers.utils.AppConstants
import co.pritetix.redffinanciers.utils.AppUtils
import co.pritetix.redffinanciers.utils.setTypeFace
import co.pritetix.redffinanciers.utils.showSnackBarAlert
import co.pritetix.redffinanciers.utils.showSnackBarSuccess
import co.pritetix.redffinanciers.utils.WebEndPoint
import co.pritetix.redffinanciers.widget.AppEditText

import com.prineto.OnSnackBarActionListener
import com.util.categories.LogUtil
import com.util.categories.ValidatorUtil
import com.wang.avi.AVLoadingIndicatorView

import webconnect.com.webconnect.WebConnect
import webconnect.com.webconnect.listener.OnWebCallback

class BranchEditActivity : BaseAppActivity(), OnWebCallback, SwipeRefreshLayout.OnRefreshListener {
    /**
     * A value of -1 means no city is picked, and onSave refuses any value of 0 or below. A pick
     * from the dropdown or the loaded branch sets it. Any edit of the city text and
     * loadCityData(false) reset it to -1.
     */
    var cityId: Int = -1
    var city: Branch? = null
    /**
     * First clears every red border and error label, so only the newest failure is shown. It then
     * checks the fields in a fixed order (Arabic name, English name, address, mobile, city) and
     * stops at the first failure. Example: with both names blank, only the first name's error
     * appears and gets focus. Whitespace-only text counts as blank because it is trimmed before
     * the check.
     */
    val onSave: (View) -> Unit = {
        findViewById<AppEditText>(R.id.branchAddName).setBackgroundResource(R.drawable.shape_rec_border_no_radius_grey)
        findViewById<AppEditText>(R.id.branchAddNameEn).setBackgroundResource(R.drawable.shape_rec_border_no_radius_grey)
        findViewById<AppEditText>(R.id.branchAddMobile).setBackgroundResource(R.drawable.shape_rec_border_no_radius_grey)
        findViewById<AppEditText>(R.id.branchAddAddress).setBackgroundResource(R.drawable.shape_rec_border_no_radius_grey)


        (findViewById<BaseTextView>(R.id.branchAddNameError)).visibility = View.INVISIBLE
        (findViewById<BaseTextView>(R.id.branchAddNameEnError)).visibility = View.INVISIBLE
        (findViewById<BaseTextView>(R.id.branchAddMobileError)).visibility = View.INVISIBLE
        (findViewById<BaseTextView>(R.id.branchAddAddressError)).visibility = View.INVISIBLE

        if (ValidatorUtil.isEmptyOrNull(findViewById<AppEditText>(R.id.branchAddName).text?.trim().toString())) {
            findViewById<BaseTextView>(R.id.branchAddNameError).visibility = View.VISIBLE
            findViewById<AppEditText>(R.id.branchAddName).requestFocus()
            findViewById<AppEditText>(R.id.branchAddName).setBackgroundResource(R.drawable.shape_rec_border_no_radius_red_error)
        } else if (ValidatorUtil.isEmptyOrNull(findViewById<AppEditText>(R.id.branchAddNameEn).text?.trim().toString())) {
            findViewById<BaseTextView>(R.id.branchAddNameEnError).visibility = View.VISIBLE
            findViewById<AppEditText>(R.id.branchAddNameEn).requestFocus()
            findViewById<AppEditText>(R.id.branchAddNameEn).setBackgroundResource(R.drawable.shape_rec_border_no_radius_red_error)
        } else if (ValidatorUtil.isEmptyOrNull(findViewById<AppEditText>(R.id.branchAddAddress).text?.trim().toString())) {
            findViewById<BaseTextView>(R.id.branchAddAddressError).visibility = View.VISIBLE
            findViewById<AppEditText>(R.id.branchAddAddress).requestFocus()
            findViewById<AppEditText>(R.id.branchAddAddress).setBackgroundResource(R.drawable.shape_rec_border_no_radius_red_error)
        } else if (ValidatorUtil.isEmptyOrNull(findViewById<AppEditText>(R.id.branchAddMobile).text?.trim().toString())) {
            findViewById<BaseTextView>(R.id.branchAddMobileError).visibility = View.VISIBLE
            findViewById<AppEditText>(R.id.branchAddMobile).requestFocus()
            findViewById<AppEditText>(R.id.branchAddMobile).setBackgroundResource(R.drawable.shape_rec_border_no_radius_red_error)
        } else if (cityId <= 0) {
            findViewById<BaseTextView>(R.id.branchAddBranch).requestFocus()
            showSnackBarAlert(this@BranchEditActivity, getString(R.string.choose_city_first))
        } else {
            // onSuccess or onError reverts this animation when the PUT answers.
            findViewById<CircularProgressButton>(R.id.branchAddSave).startAnimation()
            callUpdateBranch(bundle.getString(AppConstants.BUNDLE_ID) ?: "")
        }
    }

    override fun initUI() {
        setContentView(R.layout.branch_add)
        config()
    }

    /**
     * Wires the toolbar, the fonts, the save button's rounded corners and the city picker, then
     * starts the first load. Without an id in the bundle there is nothing to edit, so the screen
     * closes at once.
     */
    private fun config() {
        setSupportActionBar(findViewById(R.id.branchAddToolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        findViewById<BaseTextView>(R.id.branchAddToolbarTitle).text = getString(R.string.edit_branch)
        findViewById<SwipeRefreshLayout>(R.id.branchAddRefresh).setOnRefreshListener(this@BranchEditActivity)

        setTypeFace(this@BranchEditActivity, getString(R.string.font_bold), findViewById<CircularProgressButton>(R.id.branchAddSave))
        setTypeFace(this@BranchEditActivity, getString(R.string.font_regular), findViewById<AppCompatAutoCompleteTextView>(R.id.branchAddCity))

        // The same radius before and after the progress morph keeps the button's 24dp rounding in
        // both states.
        val corner = AppUtils.dpToPx(this@BranchEditActivity, 24f)
        findViewById<CircularProgressButton>(R.id.branchAddSave).initialCornerRadius = corner
        findViewById<CircularProgressButton>(R.id.branchAddSave).finalCornerRadius = corner

        configCity()

        findViewById<CircularProgressButton>(R.id.branchAddSave).setOnClickListener(onSave)
        // loadCityData replaces this hint later, and so does setCitytData when it gets an empty
        // list.
        findViewById<AppCompatAutoCompleteTextView>(R.id.branchAddCity).hint = getString(R.string.loading)
        if (bundle.containsKey(AppConstants.BUNDLE_ID)) {
            // Whichever callback answers task 113 stops this spinner.
            AppUtils.startRefresh(findViewById<SwipeRefreshLayout>(R.id.branchAddRefresh))
            callAPi(bundle.getString(AppConstants.BUNDLE_ID) ?: "")
        } else {
            finish()
        }
    }

    /**
     * Fetches one branch with a GET on the branches path plus the id, sending the locale query
     * parameters and the header parameters from AppUtils. The reply is parsed into BranchesModel
     * on success or ErrorModel on failure and comes back under task 113.
     */
    private fun callAPi(id: String) {
        val param = AppUtils.localeParam(this)
        WebConnect.with(this, WebEndPoint.BRANCHES + "/" + id)
                .get()
                .taskId(113)
                .queryParam(param)
                .headerParam(AppUtils.headerParam(this))
                .callback(HttpCallBack(this, this), BranchesModel::class.java, ErrorModel::class.java)
                .connect()
    }

    /**
     * Builds the PUT body from the raw, untrimmed field text, plus cityId and the bank id of the
     * stored user, then sends it under task 114.
     */
    private fun callUpdateBranch(id: String) {
        val param = AppUtils.localeParam(this)
        param[WebEndPoint.NAME_AR_KEY] = findViewById<AppEditText>(R.id.branchAddName).text.toString()
        param[WebEndPoint.NAME_EN_KEY] = findViewById<AppEditText>(R.id.branchAddNameEn).text.toString()
        param[WebEndPoint.ADDRESS_KEY] = findViewById<AppEditText>(R.id.branchAddAddress).text.toString()
        param[WebEndPoint.PHONE_KEY] = findViewById<AppEditText>(R.id.branchAddMobile).text.toString()
        param[WebEndPoint.CITY_ID_KEY] = cityId.toString()
        val userModel = AppUtils.getUserModel(this@BranchEditActivity)
        // With no stored user the request is not sent, and the snackbar's action logs the user
        // out.
        if (userModel == null) {
            AppUtils.showSnackBarAlert(this@BranchEditActivity, getString(R.string.err_session_expired), OnSnackBarActionListener { _, _ ->
                AppUtils.logout(this@BranchEditActivity)
            })
            return
        }
        // A stored user without a bank throws here, before any request is sent.
        param[WebEndPoint.BANK_ID_KEY] = userModel.bank!!.id

        // If neither type radio is checked, the type key is left out of the body. The same holds
        // for the status pair below.
        if (findViewById<BaseRadioButton>(R.id.branchAddPublic).isChecked)
            param[WebEndPoint.BRANCH_TYPE_KEY] = WebEndPoint.PUBLIC_BRANCH.toString()
        else if (findViewById<BaseRadioButton>(R.id.branchAddPrivate).isChecked)
            param[WebEndPoint.BRANCH_TYPE_KEY] = WebEndPoint.PRIVATE_BRANCH.toString()

        if (findViewById<BaseRadioButton>(R.id.branchAddActive).isChecked)
            param[WebEndPoint.STATUS] = WebEndPoint.BRANCH_STATUS_ACTIVE.toString()
        else if (findViewById<BaseRadioButton>(R.id.branchAddInActive).isChecked)
            param[WebEndPoint.STATUS] = WebEndPoint.BRANCH_STATUS_INACTIVE.toString()

        WebConnect.with(this@BranchEditActivity, WebEndPoint.BRANCHES + "/" + id)
                .put()
                .taskId(114)
                .bodyParam(param)
                .headerParam(AppUtils.headerParam(this@BranchEditActivity))
                .callback(HttpCallBack(this@BranchEditActivity, this@BranchEditActivity), BranchesModel::class.java, ErrorModel::class.java)
                .connect()
    }

    /**
     * Makes the city field open its suggestion list on focus or on a tap, without waiting for
     * typed text. The click handler skips showDropDown when the list is already showing.
     */
    private fun configCity() {

        findViewById<AppCompatAutoCompleteTextView>(R.id.branchAddCity).onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            LogUtil.d("show", "focus:" + hasFocus)
            if (hasFocus)
                findViewById<AppCompatAutoCompleteTextView>(R.id.branchAddCity).showDropDown()
        }

        findViewById<AppCompatAutoCompleteTextView>(R.id.branchAddCity).setOnClickListener {
            LogUtil.d("show", "empAddCity.isShown: " + findViewById<AppCompatAutoCompleteTextView>(R.id.branchAddCity).isShown)
            LogUtil.d("show", "branchAddCity.isPopupShowing: " + findViewById<AppCompatAutoCompleteTextView>(R.id.branchAddCity).isPopupShowing)
            if (findViewById<AppCompatAutoCompleteTextView>(R.id.branchAddCity).isPopupShowing.not())
                findViewById<AppCompatAutoCompleteTextView>(R.id.branchAddCity).showDropDown()
        }
    }

    /**
     * The toolbar's up arrow acts as the back button, and any other item goes to the default
     * handling.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return if (item != null && item.itemId == android.R.id.home) {
            onBackPressed()
            true
        } else super.onOptionsItemSelected(item)
    }

    /**
     * Installs a fresh adapter with the given cities and hooks the pick and edit listeners that
     * keep cityId in step with the text. An empty or null list instead empties the current
     * adapter, if it is a CountryAdapter, and sets a no-cities hint, leaving listeners and cityId
     * as they are. showDropView is false for the reload after a branch is shown, so the list does
     * not pop open over the filled form.
     */
    private fun setCitytData(cities: List<Branch>?,showDropView:Boolean=true) {
        if (cities == null || cities.isEmpty()) {
            (findViewById<AppCompatAutoCompleteTextView>(R.id.branchAddCity).adapter as? CountryAdapter)?.list?.clear()
            (findViewById<AppCompatAutoCompleteTextView>(R.id.branchAddCity).adapter as? CountryAdapter)?.notifyDataSetChanged()
            findViewById<AppCompatAutoCompleteTextView>(R.id.branchAddCity).hint = getString(R.string.no_cities_in_this_region)
            return
        }
        val adapter = CountryAdapter(this@BranchEditActivity, R.layout.city_item, cities.toMutableList(), cities.toMutableList())
        adapter.list = cities.toMutableList()

        // AutoCompleteTextView writes the chosen item's text before it calls this listener. The
        // watcher's reset to -1 therefore runs first, and the id set here is the one that stays.
        findViewById<AppCompatAutoCompleteTextView>(R.id.branchAddCity).setOnItemClickListener { parent, view, position, id ->
            LogUtil.d("after", "setOnItemClickListener")
            cityId = adapter.getItem(position)?.id!!.toInt()
        }

        // any edit of the city text invalidates the previously picked city
        findViewById<AppCompatAutoCompleteTextView>(R.id.branchAddCity).addTextChangedListener(object : TextWatcher {
            // Example: pick a city whose id is 7, then type one more letter. cityId drops to -1,
            // and onSave asks for a city again.
            override fun afterTextChanged(s: Editable) {
                cityId = -1
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        })


        findViewById<AppCompatAutoCompleteTextView>(R.id.branchAddCity).threshold = 1//will start working from first character
        findViewById<AppCompatAutoCompleteTextView>(R.id.branchAddCity).setAdapter(adapter)//setting the adapter data into the AutoCompleteTextView
        if(showDropView)
            findViewById<AppCompatAutoCompleteTextView>(R.id.branchAddCity).showDropDown()
    }

    /**
     * Toggles the city loading state. True shows the spinner and a loading hint. False hides the
     * spinner, sets the choose hint and clears cityId, so after a task 82 load the user must pick
     * a city again.
     */
    fun loadCityData(start: Boolean) {
        if (start) {
            findViewById<AVLoadingIndicatorView>(R.id.branchAddCityCircle).visibility = View.VISIBLE
            findViewById<AppCompatAutoCompleteTextView>(R.id.branchAddCity).hint = getString(R.string.loading_data)
        } else {
            findViewById<AVLoadingIndicatorView>(R.id.branchAddCityCircle).visibility = View.GONE
            findViewById<AppCompatAutoCompleteTextView>(R.id.branchAddCity).hint = getString(R.string.choose)
            cityId = -1
        }
    }


    /**
     * Requests the city list. The limit parameter is always sent, and a search term is added only
     * when it is not empty. taskId decides how the reply is handled: 82 shows the list with the
     * selection reset, and 822 fills it without opening it.
     */
    private fun callCityApi(search: String = "",taskId:Int=82) {
        val param = AppUtils.localeParam(this)
        param["limit"] = "-1"
        if (ValidatorUtil.isEmptyOrNull(search).not())
            param[WebEndPoint.SEARCH] = search
        WebConnect.with(this@BranchEditActivity, WebEndPoint.CITIES)
                .get()
                .taskId(taskId)
                .queryParam(param)
                .headerParam(AppUtils.headerParam(this@BranchEditActivity))
                .callback(HttpCallBack(this@BranchEditActivity, this@BranchEditActivity), CityModel::class.java, ErrorModel::class.java)
                .connect()
    }

    /**
     * Replies that arrive after finishing has begun are ignored, so no view of a closing screen is
     * touched. Otherwise the refresh spinner and the save button's progress stop for every task,
     * and then the reply is handled by task id. A reply whose type does not match its task is
     * dropped.
     */
    override fun <T> onSuccess(obj: T, taskId: Int) {
        if (isFinishing)
            return
        findViewById<SwipeRefreshLayout>(R.id.branchAddRefresh).isRefreshing = false
        findViewById<CircularProgressButton>(R.id.branchAddSave).revertAnimation()
        when (taskId) {
            113 -> {
                if (obj is BranchesModel) {
                    setData(obj)
                }
            }
            82 -> {
                if (obj is CityModel) {
                    // loadCityData(false) runs first, so its cityId reset and its hint come before
                    // the new list's listeners are attached.
                    loadCityData(false)
                    setCitytData(obj.data?.cities)
                }
            }
            822 -> {
                if (obj is CityModel) {
                    findViewById<AVLoadingIndicatorView>(R.id.branchAddCityCircle).visibility = View.GONE
                    // The city id that setData took from the branch stays, because setCitytData
                    // itself never changes cityId.
                    setCitytData(obj.data?.cities,false)
                }
            }
            114 -> {
                if (obj is BranchesModel) {
                    // RESULT_OK tells the caller the branch changed. The screen closes only after
                    // SUCCESS_THEN_CLOSE_DELAY, so the success snackbar is seen first.
                    setResult(Activity.RESULT_OK)
                    showSnackBarSuccess(this, obj.message)
                    Handler().postDelayed({
                        finish()
                    }, AppConstants.SUCCESS_THEN_CLOSE_DELAY)
                }
            }

        }
    }

    /**
     * A pull reloads the branch. Through setData this also refetches the cities under task 822,
     * reseeds cityId and overwrites any unsaved edits in the form.
     */
    override fun onRefresh() {
        callAPi(bundle.getString(AppConstants.BUNDLE_ID) ?: "")
    }

    /**
     * A reply without a branch leaves the form as it is. Otherwise it fills the text fields, the
     * city text and cityId, starts the silent city reload, then sets the radios.
     */
    private fun setData(obj: BranchesModel) {
        val branch = obj.data?.branch ?: return

        findViewById<AppEditText>(R.id.branchAddName).setText(branch.nameAr)
        findViewById<AppEditText>(R.id.branchAddNameEn).setText(branch.nameEn)
        findViewById<AppEditText>(R.id.branchAddMobile).setText(branch.phone)
        findViewById<AppEditText>(R.id.branchAddAddress).setText(branch.address)
        // Seeds cityId from the loaded branch so an unchanged city still passes the cityId check
        // in onSave. This runs after setText, whose text-change watcher (attached by an earlier
        // setCitytData, as on a pull to refresh) resets it to -1.
        findViewById<AppCompatAutoCompleteTextView>(R.id.branchAddCity).setText(branch.city?.nameAr)
        cityId = branch.city?.id?.toInt() ?: -1
        findViewById<AVLoadingIndicatorView>(R.id.branchAddCityCircle).visibility = View.VISIBLE
        callCityApi(taskId = 822)



        // Type matching ignores case. A type that matches neither constant leaves both type radios
        // as they were.
        if (branch.branchType.equals(WebEndPoint.PUBLIC_BRANCH.toString(), true)) {
            findViewById<BaseRadioButton>(R.id.branchAddPublic).isChecked = true
        } else if (branch.branchType.equals(WebEndPoint.PRIVATE_BRANCH.toString(), true)) {
            findViewById<BaseRadioButton>(R.id.branchAddPrivate).isChecked = true
        }
        // Any status other than the active value checks inactive, so one status radio is always
        // set here.
        if (branch.status.toInt() == WebEndPoint.BRANCH_STATUS_ACTIVE) {
            findViewById<BaseRadioButton>(R.id.branchAddActive).isChecked = true
        } else {
            findViewById<BaseRadioButton>(R.id.branchAddInActive).isChecked = true
        }


    }

    /**
     * Uses the same finishing guard and the same spinner and button reset as onSuccess. The
     * message argument wins, and the ErrorModel's own message is used only when that argument is
     * null or empty. Example: an empty message with an ErrorModel body shows that body's message.
     * Every error ends in an alert snackbar, and failed city loads also clear their loading state
     * first.
     */
    override fun <T> onError(obj: T, message: String?, taskId: Int) {
        if (isFinishing)
            return
        findViewById<SwipeRefreshLayout>(R.id.branchAddRefresh).isRefreshing = false
        findViewById<CircularProgressButton>(R.id.branchAddSave).revertAnimation()

        var errorMsg: String? = message
        if (ValidatorUtil.isEmptyOrNull(message) && obj is ErrorModel)
            errorMsg = obj.message
        when (taskId) {
            82 -> {
                loadCityData(false)
            }
            822 -> {
                findViewById<AVLoadingIndicatorView>(R.id.branchAddCityCircle).visibility = View.GONE
            }
        }
        showSnackBarAlert(this, errorMsg)
    }

    /**
     * This also runs after the early finish in config when the bundle has no id.
     */
    override fun onDestroy() {
        super.onDestroy()
        findViewById<CircularProgressButton>(R.id.branchAddSave).dispose()
    }
}
