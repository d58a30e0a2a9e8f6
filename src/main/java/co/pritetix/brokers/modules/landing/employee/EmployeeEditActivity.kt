/*
 * Loads one broker employee by the id in the launch bundle, fills the edit form with it, checks
 * the user's edits and sends them back to the server. initUI runs config, which closes the screen
 * unless the signed-in user has the coordinator role and an id is present, then starts a GET. Each
 * request goes to the same employee URL and reports back through onSuccess or onError, which tell
 * the requests apart by their task codes. A successful GET fills the form through setData; a
 * successful PUT from the save button sets RESULT_OK and closes after a delay. Pull-to-refresh
 * repeats the GET.
 */
package co.pritetix.brokers.modules.landing.employee

import android.app.Activity
import android.os.Handler
import android.view.MenuItem
import android.view.View

import androidx.core.util.PatternsCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import co.pritetix.redffinancier.R
import co.pritetix.redffinanciers.http.HttpCallBack
import co.pritetix.redffinanciers.model.EmployeeModel
import co.pritetix.redffinanciers.model.ErrorModel
import co.pritetix.redffinanciers.redfApplication.BaseAppActivity
import co.pritetix.redffinanciers.utils.AppConstants
import co.pritetix.redffinanciers.utils.AppUtils
import co.pritetix.redffinanciers.utils.setTypeFace
import co.pritetix.redffinanciers.utils.showSnackBarAlert
import co.pritetix.redffinanciers.utils.showSnackBarSuccess
import co.pritetix.redffinanciers.utils.WebEndPoint

import com.util.categories.ValidatorUtil

import kotlinx.android.synthetic.main.broker_employee_add.*

import webconnect.com.webconnect.WebConnect
import webconnect.com.webconnect.listener.OnWebCallback

/**
 * The activity passes itself as both the web response listener and the refresh listener, so every
 * callback below lands on this one instance.
 */
class EmployeeEditActivity : BaseAppActivity(), OnWebCallback, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Sets the content view and configures the screen
     */
    override fun initUI() {
        setContentView(R.layout.broker_employee_add)
        config()
    }

    private fun config() {
        setSupportActionBar(brokerEmpAddToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        brokerEmpAddToolbarTitle.text = getString(R.string.edit_employee)
        brokerEmpAddRefresh.setOnRefreshListener(this)

        setTypeFace(this, getString(R.string.font_bold), brokerEmpAddSave)
        // The same radius in pixels goes to both corner settings of the save button.
        val radius = AppUtils.dpToPx(this, 24f)
        brokerEmpAddSave.initialCornerRadius = radius
        brokerEmpAddSave.finalCornerRadius = radius
        val user = AppUtils.getUserModel(this)
        // The elvis operator binds tighter than !=, so a missing user or role becomes -1, which
        // never equals the coordinator role and closes the screen.
        if (user?.role ?: -1 != WebEndPoint.BROKER_COORDINTOR) {
            finish()
        }
        brokerEmpAddSave.setOnClickListener(onSave)
        // Without an id there is nothing to edit, so the screen closes; otherwise the spinner
        // shows until a callback clears it.
        if (bundle.containsKey(AppConstants.BUNDLE_ID)) {
            AppUtils.startRefresh(brokerEmpAddRefresh)
            callAPi(bundle.getString(AppConstants.BUNDLE_ID) ?: "")
        } else {
            finish()
        }
    }

    /**
     * Sends a GET to the employee URL with the id appended, plus locale query and header
     * parameters; the reply is parsed into EmployeeModel, or ErrorModel on failure, and arrives
     * tagged with TASK_GET_DETAIL.
     */
    private fun callAPi(id: String) {
        val params = AppUtils.localeParam(this)
        WebConnect
            .with(this, WebEndPoint.BROKER_EMPLOYEE_URL + "/" + id)
            .get()
            .taskId(TASK_GET_DETAIL)
            .queryParam(params)
            .headerParam(AppUtils.headerParam(this))
            .callback(HttpCallBack(this, this), EmployeeModel::class.java, ErrorModel::class.java)
            .connect()
    }

    /**
     * Updates an existing employee with PUT to the same URL used for loading.
     */
    private fun callUpdateEmployee(id: String) {
        val brokerEmp = HashMap<String, String>()
        brokerEmp["name"] = brokerEmpAddName.text.toString()
        brokerEmp[WebEndPoint.EMAIL] = brokerEmpAddEmail.text.toString()
        brokerEmp["mobile"] = brokerEmpAddMobile.text.toString()
        // The country code is fixed here and is never read from the form.
        brokerEmp["code_country"] = "+966"
        // If neither role button is checked, the role key is left out of the body; the status
        // block below works the same way.
        when {
            brokerEmpAddSales.isChecked -> brokerEmp[WebEndPoint.ROLE] = WebEndPoint.BROKER_EMPLOYEE.toString()
            brokerEmpAddAdmin.isChecked -> brokerEmp[WebEndPoint.ROLE] =
                WebEndPoint.BROKER_COORDINTOR.toString()
        }
        when {
            brokerEmpAddActive.isChecked -> brokerEmp[WebEndPoint.STATUS] = WebEndPoint.EMPLOYEE_STATUS_ACTIVE.toString()
            brokerEmpAddInActive.isChecked -> brokerEmp[WebEndPoint.STATUS] =
                WebEndPoint.EMPLOYEE_STATUS_INACTIVE.toString()
        }
        // The fields are nested one level down, e.g. {attributesKey: {name: ..., email: ...,
        // mobile: ..., code_country: +966, ...}}.
        val bodyParam = hashMapOf(Pair(WebEndPoint.BROKER_EMPLOYEE_ATTRUBUTES, brokerEmp))
        WebConnect
            .with(this, WebEndPoint.BROKER_EMPLOYEE_URL + "/" + id)
            .put()
            .taskId(TASK_UPDATE_EMPLOYEE)
            .bodyParam(bodyParam)
            .queryParam(AppUtils.localeParam(this))
            .headerParam(AppUtils.headerParam(this))
            .callback(HttpCallBack(this, this), EmployeeModel::class.java, ErrorModel::class.java)
            .connect()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The toolbar's up arrow behaves like the back button.
        if (item != null && item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Inherited from [OnWebCallback]
     * This method is called on success of web service call from WebConnect
     * @param <T>         Generic object and it varies according to response class
     * @param object      Response class object that you have passed while calling [webconnect.com.webconnect.listener.WebConnectCallback.callback]
     * @param requestCode Variable used for different network calls in single api request, RequestCode will get identified on response
    </T> */
    override fun <T : Any?> onSuccess(`object`: T?, requestCode: Int) {
        // A reply can arrive after the screen has begun closing; the views are then left alone.
        if (isFinishing) {
            return
        }
        // Both loading indicators are reset whichever request finished, because only one of them
        // is running at a time.
        brokerEmpAddRefresh.isRefreshing = false
        brokerEmpAddSave.revertAnimation()
        when (requestCode) {
            TASK_GET_DETAIL -> {
                if (`object` is EmployeeModel) {
                    setData(`object`)
                }
            }
            TASK_UPDATE_EMPLOYEE -> {
                if (`object` is EmployeeModel) {
                    // RESULT_OK tells the calling screen that the employee changed.
                    setResult(Activity.RESULT_OK)
                    showSnackBarSuccess(this, `object`.message)
                    // The delay leaves the success snackbar visible before the screen closes.
                    Handler().postDelayed({ finish() }, AppConstants.SUCCESS_THEN_CLOSE_DELAY)
                }
            }
        }
    }

    /**
     * Inherited from [OnWebCallback]
     * This method is called on error of web service call from WebConnect
     * @param <T>         Generic object and it varies according to response class
     * @param error       Error class object that you have passed while calling [webconnect.com.webconnect.listener.WebConnectCallback.callback]
     * @param customError And it varies according to error class
     * @param requestCode Variable used for different network calls in single api request, RequestCode will get identified on response
    </T> */
    override fun <T : Any?> onError(error: T?, customError: String?, requestCode: Int) {
        if (isFinishing) {
            return
        }
        brokerEmpAddRefresh.isRefreshing = false
        brokerEmpAddSave.revertAnimation()
        showSnackBarAlert(
            this,
            if (ValidatorUtil.isEmptyOrNull(customError) && error is ErrorModel) error.message else customError
        )
    }

    override fun onRefresh() {
        // Reloading runs setData again, which overwrites any unsaved edits in the form.
        callAPi(bundle.getString(AppConstants.BUNDLE_ID) ?: "")
    }

    private fun setData(data: EmployeeModel) {
        val currentEmpl = data.data?.brokerEmployee
        // A reply with no nested employee leaves the form as it was.
        if (currentEmpl == null) {
            return
        }
        brokerEmpAddName.setText(currentEmpl.name)
        brokerEmpAddEmail.setText(currentEmpl.email)
        brokerEmpAddMobile.setText(currentEmpl.mobile)

        when {
            // A role that matches neither constant leaves both role buttons unchanged.
            currentEmpl.role == WebEndPoint.BROKER_EMPLOYEE -> brokerEmpAddSales.isChecked = true
            currentEmpl.role == WebEndPoint.BROKER_COORDINTOR -> brokerEmpAddAdmin.isChecked = true
        }

        when {
            // Status is compared as a string with the active constant's text; any other value,
            // null included, selects inactive.
            currentEmpl.status == WebEndPoint.EMPLOYEE_STATUS_ACTIVE.toString() -> brokerEmpAddActive.isChecked = true
            else -> brokerEmpAddInActive.isChecked = true
        }

    }

    /**
     * Disposes the progress button when the activity is destroyed
     */
    override fun onDestroy() {
        super.onDestroy()
        // The button is disposed after the base class finishes its own teardown.
        brokerEmpAddSave.dispose()
    }

    /**
     * Every field is first reset to the grey style and its error hidden, so only the first failing
     * field shows an error; the when stops at the first check that fails, in the order name,
     * email, email format, mobile, mobile format.
     */
    val onSave: (View) -> Unit = {
        brokerEmpAddName.setBackgroundResource(R.drawable.shape_rec_border_no_radius_grey)
        brokerEmpAddEmail.setBackgroundResource(R.drawable.shape_rec_border_no_radius_grey)
        brokerEmpAddMobile.setBackgroundResource(R.drawable.shape_rec_border_no_radius_grey)
        brokerEmpAddNameError.visibility = View.INVISIBLE
        brokerEmpAddEmailError.visibility = View.INVISIBLE
        brokerEmpAddMobileError.visibility = View.INVISIBLE

        when {
            ValidatorUtil.isEmptyOrNull(brokerEmpAddName.text?.trim().toString()) -> {
                brokerEmpAddNameError.text = getString(R.string.kindly_file_employee_name)
                brokerEmpAddNameError.visibility = View.VISIBLE
                brokerEmpAddName.requestFocus()
                brokerEmpAddName.setBackgroundResource(R.drawable.shape_rec_border_no_radius_red_error)
            }
            ValidatorUtil.isEmptyOrNull(brokerEmpAddEmail.text?.trim().toString()) -> {
                brokerEmpAddEmailError.text = getString(R.string.error_username_empty)
                brokerEmpAddEmailError.visibility = View.VISIBLE
                brokerEmpAddEmail.requestFocus()
                brokerEmpAddEmail.setBackgroundResource(R.drawable.shape_rec_border_no_radius_red_error)
            }
            // The format check runs on the trimmed text, so leading or trailing spaces do not fail
            // it.
            !PatternsCompat.EMAIL_ADDRESS.matcher(brokerEmpAddEmail.text?.trim()).matches() -> {
                brokerEmpAddEmailError.text = getString(R.string.error_email_not_valid)
                brokerEmpAddEmailError.visibility = View.VISIBLE
                brokerEmpAddEmail.requestFocus()
                brokerEmpAddEmail.setBackgroundResource(R.drawable.shape_rec_border_no_radius_red_error)
            }
            ValidatorUtil.isEmptyOrNull(brokerEmpAddMobile.text?.trim().toString()) -> {
                brokerEmpAddMobileError.text = getString(R.string.kindly_file_mobile_field)
                brokerEmpAddMobileError.visibility = View.VISIBLE
                brokerEmpAddMobile.requestFocus()
                brokerEmpAddMobile.setBackgroundResource(R.drawable.shape_rec_border_no_radius_red_error)
            }
            // The trimmed number must have exactly 10 characters and start with 0: "0512345678"
            // passes, "512345678" fails on length and "9512345678" fails on the first digit.
            brokerEmpAddMobile.text?.trim().toString().length != 10 || !brokerEmpAddMobile.text?.trim().toString().startsWith("0") -> {
                brokerEmpAddMobileError.text = getString(R.string.mobile_should_be_10_start_with_0)
                brokerEmpAddMobileError.visibility = View.VISIBLE
                brokerEmpAddMobile.requestFocus()
                brokerEmpAddMobile.setBackgroundResource(R.drawable.shape_rec_border_no_radius_red_error)
            }
            else -> {
                brokerEmpAddSave.startAnimation()
                // The update uses the same bundle id that loaded the form, and the button
                // animation runs until a callback reverts it.
                callUpdateEmployee(bundle.getString(AppConstants.BUNDLE_ID) ?: "")
            }
        }

    }

    companion object {
        /**
         * These codes go with each request and come back in the callbacks to route the reply.
         */
        private const val TASK_UPDATE_EMPLOYEE = 114
        private const val TASK_GET_DETAIL = 113
    }
}
