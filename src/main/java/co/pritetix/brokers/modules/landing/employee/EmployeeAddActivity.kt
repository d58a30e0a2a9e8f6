/*
 * Lets a broker coordinator create a new employee. The save button checks the form field by field,
 * and a POST request is built and sent only when every check passes. initUI sets the layout, and
 * config wires the toolbar, rounds the save button and closes the screen at once for any user
 * whose role is not the coordinator value. The server reply comes back through onSuccess or
 * onError, tied to task id 112, and both stop the button animation. On success the screen sets
 * RESULT_OK and closes after a delay; on failure it shows an alert.
 */
package co.pritetix.brokers.modules.landing.employee

import android.app.Activity
import android.os.Handler
import android.view.MenuItem
import android.view.View

import androidx.core.util.PatternsCompat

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

class EmployeeAddActivity : BaseAppActivity(), OnWebCallback {

    /**
     * Each press first resets all three fields to the grey border and hides their errors, then
     * checks in order: name empty, email empty, email format, mobile empty, mobile shape. Only the
     * first failing check is shown, so the user fixes one field per press.
     */
    val onSave: (View) -> Unit = { view ->
        brokerEmpAddName.setBackgroundResource(R.drawable.shape_rec_border_no_radius_grey)
        brokerEmpAddEmail.setBackgroundResource(R.drawable.shape_rec_border_no_radius_grey)
        brokerEmpAddMobile.setBackgroundResource(R.drawable.shape_rec_border_no_radius_grey)

        brokerEmpAddNameError.visibility = View.INVISIBLE
        brokerEmpAddEmailError.visibility = View.INVISIBLE
        brokerEmpAddMobileError.visibility = View.INVISIBLE

        if (ValidatorUtil.isEmptyOrNull(brokerEmpAddName.text?.trim().toString())) {
            brokerEmpAddNameError.text = getString(R.string.kindly_file_employee_name)
            brokerEmpAddNameError.visibility = View.VISIBLE
            brokerEmpAddName.requestFocus()
            brokerEmpAddName.setBackgroundResource(R.drawable.shape_rec_border_no_radius_red_error)

        } else if (ValidatorUtil.isEmptyOrNull(brokerEmpAddEmail.text?.trim().toString())) {
            brokerEmpAddEmailError.text = getString(R.string.error_username_empty)
            brokerEmpAddEmailError.visibility = View.VISIBLE
            brokerEmpAddEmail.requestFocus()
            brokerEmpAddEmail.setBackgroundResource(R.drawable.shape_rec_border_no_radius_red_error)

        } else if (!PatternsCompat.EMAIL_ADDRESS.matcher(brokerEmpAddEmail.text?.trim()).matches()) {
            brokerEmpAddEmailError.text = getString(R.string.error_email_not_valid)
            brokerEmpAddEmailError.visibility = View.VISIBLE
            brokerEmpAddEmail.requestFocus()
            brokerEmpAddEmail.setBackgroundResource(R.drawable.shape_rec_border_no_radius_red_error)

        } else if (ValidatorUtil.isEmptyOrNull(brokerEmpAddMobile.text?.trim().toString())) {
            brokerEmpAddMobileError.text = getString(R.string.kindly_file_mobile_field)
            brokerEmpAddMobileError.visibility = View.VISIBLE
            brokerEmpAddMobile.requestFocus()
            brokerEmpAddMobile.setBackgroundResource(R.drawable.shape_rec_border_no_radius_red_error)

        } else if (brokerEmpAddMobile.text?.trim().toString().length != 10 || !brokerEmpAddMobile.text?.trim().toString().startsWith("0")) {
            brokerEmpAddMobileError.text = getString(R.string.mobile_should_be_10_start_with_0)
            brokerEmpAddMobileError.visibility = View.VISIBLE
            brokerEmpAddMobile.requestFocus()
            brokerEmpAddMobile.setBackgroundResource(R.drawable.shape_rec_border_no_radius_red_error)
        } else {
            // Success
            // now we can call server
            brokerEmpAddSave.startAnimation()
            // The animation started just above is reverted in onSuccess or onError when the reply
            // arrives.
            callCreateEmployee()
        }
    }

    override fun initUI() {
        // setContentView must run before config, because config reads the synthetic view
        // references of this layout.
        setContentView(R.layout.broker_employee_add)
        config()
    }

    private fun config() {
        setSupportActionBar(brokerEmpAddToolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowTitleEnabled(false)
        }

        // Disable pull-to-refresh
        brokerEmpAddRefresh.isEnabled = false

        setTypeFace(this@EmployeeAddActivity, getString(R.string.font_bold), brokerEmpAddSave)

        // make the button rounded
        val radius: Float = AppUtils.dpToPx(this@EmployeeAddActivity, 24F)
        brokerEmpAddSave.apply {

            initialCornerRadius = radius
            finalCornerRadius = radius

            // onSave is a property set at construction, so it already exists when config passes it
            // here.
            setOnClickListener(onSave)
        }

        // check current user role
        if ((AppUtils.getUserModel(this@EmployeeAddActivity)?.role ?: -1) != WebEndPoint.BROKER_COORDINTOR) {
            // A missing user model maps to -1, so a user with no stored model is also sent away
            // from this screen.
            finish()
        }
    }

    private fun callCreateEmployee() {
        // create broker attribute
        val brokerEmp = HashMap<String, String>()
        // Fields are sent as typed, without the trimming used during validation.
        brokerEmp["name"] = brokerEmpAddName.text.toString()
        brokerEmp[WebEndPoint.EMAIL] = brokerEmpAddEmail.text.toString()
        brokerEmp["mobile"] = brokerEmpAddMobile.text.toString()
        brokerEmp["code_country"] = "+966"

        // The first checked radio button decides the role; if neither is checked, the role key is
        // left out of the map.
        when {
            brokerEmpAddSales.isChecked -> brokerEmp[WebEndPoint.ROLE] = "${WebEndPoint.BROKER_EMPLOYEE}"
            brokerEmpAddAdmin.isChecked -> brokerEmp[WebEndPoint.ROLE] = "${WebEndPoint.BROKER_COORDINTOR}"
        }

        when {
            // Status follows the same rule: no status key is sent when neither button is checked.
            brokerEmpAddActive.isChecked -> brokerEmp[WebEndPoint.STATUS] = "${WebEndPoint.EMPLOYEE_STATUS_ACTIVE}"
            brokerEmpAddInActive.isChecked -> brokerEmp[WebEndPoint.STATUS] = "${WebEndPoint.EMPLOYEE_STATUS_INACTIVE}"
        }

        // The employee fields are nested under one attributes key instead of sitting at the top
        // level of the body.
        val bodyParam = hashMapOf<String, Any>(
                WebEndPoint.BROKER_EMPLOYEE_ATTRUBUTES to brokerEmp
        )

        // Task id 112 tags this request so onSuccess can recognise its reply. HttpCallBack is
        // built with this activity as the listener and is given EmployeeModel and ErrorModel as
        // the types for the result.
        WebConnect
                .with(this@EmployeeAddActivity, WebEndPoint.BROKER_EMPLOYEE_URL)
                .post()
                .taskId(112)
                .bodyParam(bodyParam)
                .queryParam(AppUtils.localeParam(this@EmployeeAddActivity))
                .headerParam(AppUtils.headerParam(this@EmployeeAddActivity))
                .callback(HttpCallBack(this, this), EmployeeModel::class.java, ErrorModel::class.java)
                .connect()

    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            // The toolbar up arrow behaves like the back button.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun <T> onSuccess(obj: T, taskId: Int) {
        // A reply that arrives while the screen is closing is ignored, so the views of a finishing
        // activity are not touched.
        if (isFinishing) return

        brokerEmpAddRefresh.isRefreshing = false
        brokerEmpAddSave.revertAnimation()
        when (taskId) {
            // Replies with another task id or another type only stop the refresh indicator and the
            // button animation.
            112 -> if (obj is EmployeeModel) {
                // RESULT_OK is set before the delayed finish so the caller sees success, and the
                // delay keeps the success snackbar on screen before the page closes.
                setResult(Activity.RESULT_OK)
                showSnackBarSuccess(this@EmployeeAddActivity, obj.message)

                // close the page
                Handler().postDelayed({
                    finish()
                }, AppConstants.SUCCESS_THEN_CLOSE_DELAY)

            }
        }
    }

    override fun <T> onError(obj: T, error: String?, taskId: Int) {
        if (isFinishing) return

        brokerEmpAddRefresh.isRefreshing = false
        brokerEmpAddSave.revertAnimation()
        // The ErrorModel message is shown only when the error string is empty or null; otherwise
        // the error string itself is shown.
        showSnackBarAlert(this@EmployeeAddActivity, if ((ValidatorUtil.isEmptyOrNull(error) && obj is ErrorModel)) obj.message else error)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The save button is disposed after the base class has run its own teardown.
        brokerEmpAddSave.dispose()
    }
}
