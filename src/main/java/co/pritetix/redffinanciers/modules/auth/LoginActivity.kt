/*
 * Shows a login form, checks the typed email and password, posts them to the login endpoint and
 * opens a landing screen chosen by the returned role. initUI sets the layout and then calls
 * config, which builds the two tabs and wires the login button and the forgot-password link. A
 * valid click starts the button animation and calls callLoginApi, with this activity passed as the
 * response callback. onSuccess saves the token, role and user model and starts one of two landing
 * activities. A rejected role and every failure go through onError, which reverts the button
 * animation and shows the message inline or as a snackbar.
 */
package co.pritetix.redffinanciers.modules.auth

import android.content.Intent
import android.view.View
import android.view.animation.AnticipateOvershootInterpolator
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.util.PatternsCompat
import androidx.transition.ChangeBounds
import androidx.transition.TransitionManager
import co.pritetix.brokers.modules.landing.LandingActivity as BrokerLandingActivity
import co.pritetix.redffinanciers.R
import co.pritetix.redffinanciers.http.HttpCallBack
import co.pritetix.redffinanciers.model.ErrorModel
import co.pritetix.redffinanciers.model.LoginModel
import co.pritetix.redffinanciers.modules.landing.LandingActivity
import co.pritetix.redffinanciers.redfApplication.BaseAppActivity
import co.pritetix.redffinanciers.utils.AppUtils
import co.pritetix.redffinanciers.utils.setTypeFace
import co.pritetix.redffinanciers.utils.showSnackBarAlert
import co.pritetix.redffinanciers.utils.WebEndPoint
import com.util.categories.LogUtil
import com.util.categories.ValidatorUtil
import kotlinx.android.synthetic.main.login.*
import webconnect.com.webconnect.WebConnect
import webconnect.com.webconnect.listener.OnWebCallback

/**
 * Shows view to log in.
 */
class LoginActivity : BaseAppActivity(), OnWebCallback {

    /**
     * The layout must be set before config, because config reaches the views of R.layout.login
     * directly.
     */
    override fun initUI() {
        setContentView(R.layout.login)
        config()
    }

    /**
     * Removes the top constraint of the input block inside its ConstraintLayout, so the block
     * moves at once with no animation.
     */
    fun changeConsProg() {
        val constraintSet = ConstraintSet()
        constraintSet.clone(loginInputConsLayout)
        constraintSet.clear(loginInputLayout.id, ConstraintSet.TOP)
        constraintSet.applyTo(loginInputConsLayout)
    }

    /**
     * Makes the same constraint change as changeConsProg, but begins a delayed transition first.
     * The move therefore animates over 3200 ms with an anticipate-overshoot curve.
     */
    fun someConstraintAnim() {
        LogUtil.d("mud", "someConstraintAnim")
        val constraintSet = ConstraintSet()
        constraintSet.clone(loginInputConsLayout)

        val changeBounds = ChangeBounds()
        changeBounds.interpolator = AnticipateOvershootInterpolator(1.0f)
        changeBounds.duration = 3200
        // The transition must begin before applyTo; otherwise the new bounds are applied without
        // animation.
        TransitionManager.beginDelayedTransition(loginInputConsLayout, changeBounds)

        constraintSet.clear(loginInputLayout.id, ConstraintSet.TOP)
        constraintSet.applyTo(loginInputConsLayout)
    }

    private fun config() {

        loginUserName.requestFocus()

        // Declare Tab
        arrayOf(getString(R.string.bank_employee),
                getString(R.string.real_estate_broker))
                .forEachIndexed { index, title ->
                    val tab = loginTabLayout.newTab()
                    tab.text = title
                    // The tag holds the tab's position: 0 for the bank employee title and 1 for
                    // the real estate broker title.
                    tab.tag = index
                    loginTabLayout.addTab(tab)
                }

        // Both corner radii get the same value, so the button keeps its rounded shape while it
        // animates and after it reverts.
        val dpToPx = AppUtils.dpToPx(this, 24f)
        loginBtn.finalCornerRadius = dpToPx
        loginBtn.initialCornerRadius = dpToPx
        setTypeFace(this, getString(R.string.font_bold), loginBtn)
        loginBtn.setOnClickListener {

            // Hide Error
            loginUserNameError.visibility = View.INVISIBLE
            loginPasswordError.visibility = View.INVISIBLE
            loginError.visibility = View.INVISIBLE

            // Reset Error Background
            loginUserName.setBackgroundResource(R.drawable.shape_rec_border_grey)
            loginPassword.setBackgroundResource(R.drawable.shape_rec_border_grey)


            // The checks run in order and stop at the first failure. When both fields are empty,
            // only red borders appear, with no message text. After that come an empty user name,
            // then an email that does not match the email pattern, then an empty password.
            if (ValidatorUtil.isEmptyOrNull(loginUserName.text.toString().trim()) &&
                    ValidatorUtil.isEmptyOrNull(loginPassword.text.toString().trim())) {
                loginUserName.setBackgroundResource(R.drawable.shape_rec_border_red_error)
                loginPassword.setBackgroundResource(R.drawable.shape_rec_border_red_error)
                loginUserName.requestFocus()
            } else if (ValidatorUtil.isEmptyOrNull(loginUserName.text.toString().trim())) {
                loginUserName.setBackgroundResource(R.drawable.shape_rec_border_red_error)
                loginUserNameError.text = getString(R.string.error_username_empty)
                loginUserNameError.visibility = View.VISIBLE
                loginUserName.requestFocus()
            } else if (!PatternsCompat.EMAIL_ADDRESS.matcher(loginUserName.text.toString().trim()).matches()) {
                loginUserName.setBackgroundResource(R.drawable.shape_rec_border_red_error)
                loginUserNameError.text = getString(R.string.error_email_not_valid)
                loginUserNameError.visibility = View.VISIBLE
                loginUserName.requestFocus()
            } else if (ValidatorUtil.isEmptyOrNull(loginPassword.text.toString().trim())) {
                loginPassword.setBackgroundResource(R.drawable.shape_rec_border_red_error)
                loginPasswordError.text = getString(R.string.error_password_empty)
                loginPasswordError.visibility = View.VISIBLE
                loginPassword.requestFocus()
            } else {
                // The animation started here is reverted in onSuccess or onError.
                loginBtn.startAnimation()
                callLoginApi()
            }
        }

        // Forgot Click
        loginForgot.setOnClickListener {
            this@LoginActivity.startActivity(Intent(this@LoginActivity, ResetPasswordActivity::class.java))
        }

    }

    private fun callLoginApi() {
        // The email and password are added to the locale parameters from AppUtils and sent as the
        // POST body. The password is trimmed, so leading and trailing spaces are never sent.
        val param = AppUtils.localeParam(this)
        param[WebEndPoint.EMAIL] = loginUserName.text.toString().trim()
        param[WebEndPoint.PASSWORD] = loginPassword.text.toString().trim()
        // Call Api
        WebConnect.with(this, WebEndPoint.LOGIN)
                .post()
                .bodyParam(param)
                .callback(HttpCallBack(this, this),
                        LoginModel::class.java, ErrorModel::class.java)
                .connect()
    }

    override fun <T> onSuccess(obj: T, taskId: Int) {
        // obj is the parsed response model of the request.
        if (this.isFinishing) return
        loginBtn.revertAnimation()
        if (obj is LoginModel) {
            val data = obj.data
            // When data or employee is null, the role becomes 0. That login is saved only if one
            // of the listed role constants equals 0.
            val role = data?.employee?.role ?: 0
            if (role == WebEndPoint.SALES_PERSON_ROLE || role == WebEndPoint.SUB_ADMIN_ROLE ||
                    role == WebEndPoint.SALES_MANAGER_ROLE || role == WebEndPoint.REGION_MANAGER_ROLE ||
                    role == WebEndPoint.BROKER_COORDINTOR || role == WebEndPoint.BROKER_EMPLOYEE) {
                // A null token is stored as an empty string.
                AppUtils.saveToken(this, data?.token ?: "")
                AppUtils.saveRole(this, role)
                AppUtils.saveUserModel(this, data?.employee)
                if (role == WebEndPoint.BROKER_COORDINTOR || role == WebEndPoint.BROKER_EMPLOYEE) {
                    startActivity(Intent(this, BrokerLandingActivity::class.java))
                } else {
                    startActivity(Intent(this, LandingActivity::class.java))
                }
                // Clears this activity and those below it in the task, so Back cannot return to
                // the login screen.
                finishAffinity()
            } else {
                // An unaccepted role goes to onError with a fixed, non-empty message, so it
                // appears in loginError and not in a snackbar.
                onError(null, getString(R.string.error_there_might_be_some_error), 0)
            }
        }
    }

    override fun <T> onError(obj: T, error: String?, taskId: Int) {
        if (this.isFinishing) return
        loginBtn.revertAnimation()
        var mError = error
        // The server's ErrorModel message is used only when no error string was given.
        if (ValidatorUtil.isEmptyOrNull(mError) && obj is ErrorModel) {
            mError = obj.message
        }
        // The match is case-insensitive. An empty message, or one that begins with the SSL
        // handshake exception name, shows the generic snackbar instead of the raw text.
        if (ValidatorUtil.isEmptyOrNull(mError) || mError?.startsWith("javax.net.ssl.SSLHandshakeException", true) == true) {
            showSnackBarAlert(this, getString(R.string.error_there_might_be_some_error))
        } else {
            loginError.text = mError
            loginError.visibility = View.VISIBLE
            loginError.requestFocus()
        }
    }

    override fun onResume() {
        super.onResume()

    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the button's animation resources when the activity is destroyed.
        loginBtn.dispose()
    }
}
