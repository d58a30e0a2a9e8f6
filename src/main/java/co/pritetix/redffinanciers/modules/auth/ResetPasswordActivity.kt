/*
 * Shows a screen where the user enters an email to request a password reset, checks it locally,
 * then posts it to the forgot-password endpoint and reports the result. initUI inflates the layout
 * and hands off to config, which sets up the toolbar, the animated button and its click handler. A
 * valid click starts the button animation and calls callForgotPasswordApi. The activity passes
 * itself as the callback, so the reply arrives at onSuccess or onError, and both first revert the
 * button animation.
 */
package co.pritetix.redffinanciers.modules.auth

import android.os.Handler
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.core.util.PatternsCompat
import co.pritetix.redffinanciers.R
import co.pritetix.redffinanciers.http.HttpCallBack
import co.pritetix.redffinanciers.model.ErrorModel
import co.pritetix.redffinanciers.model.ResponseModel
import co.pritetix.redffinanciers.redfApplication.BaseAppActivity
import co.pritetix.redffinanciers.utils.AppConstants
import co.pritetix.redffinanciers.utils.AppUtils
import co.pritetix.redffinanciers.utils.WebEndPoint
import co.pritetix.redffinanciers.utils.setTypeFace
import co.pritetix.redffinanciers.utils.showSnackBarAlert
import co.pritetix.redffinanciers.utils.showSnackBarSuccess
import com.util.categories.ValidatorUtil
import kotlinx.android.synthetic.main.forget_password.*
import webconnect.com.webconnect.WebConnect
import webconnect.com.webconnect.listener.OnWebCallback

class ResetPasswordActivity : BaseAppActivity(), OnWebCallback {

    override fun initUI() {
        setContentView(R.layout.forget_password)

        // config must run after setContentView, because it looks up views from this layout by id.
        config()
    }

    private fun config() {
        // The toolbar becomes the action bar with an up arrow and no title; tapping the arrow
        // arrives in onOptionsItemSelected as android.R.id.home.
        setSupportActionBar(findViewById<Toolbar>(R.id.forgetPassToolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        // Giving the same radius as both the initial and the final corner keeps the button's 24dp
        // rounding the same before and after its animation.
        val cornerRadius = AppUtils.dpToPx(this,24f)
        forgetPassBtn.setInitialCornerRadius(cornerRadius)
        forgetPassBtn.setFinalCornerRadius(cornerRadius)
        setTypeFace(this,getString(R.string.font_regular),forgetPassBtn)

        forgetPassBtn.setOnClickListener {

            // Both error labels are hidden first so nothing from an earlier attempt stays visible.
            forgetPassError.visibility = View.INVISIBLE
            forgetPassGenerallError.visibility = View.INVISIBLE

            //reset the field border before validating the email
            forgetPassEdittext.setBackgroundResource(R.drawable.shape_rec_border_grey)

            // The text is trimmed first, so a field holding only spaces, such as "   ", counts as
            // empty and gets the empty-field error.
            if(ValidatorUtil.isEmptyOrNull(forgetPassEdittext.text.toString().trim())){
                forgetPassEdittext.setBackgroundResource(R.drawable.shape_rec_border_red_error)
                forgetPassError.text = getString(R.string.error_username_empty)
                forgetPassError.visibility = View.VISIBLE
                forgetPassEdittext.requestFocus()

            } else {
                val emailPattern = PatternsCompat.EMAIL_ADDRESS
                // Reached only for non-empty input; for example "user@" fails
                // PatternsCompat.EMAIL_ADDRESS, turns the border red and shows the invalid-email
                // message.
                if(!emailPattern.matcher(forgetPassEdittext.text.toString().trim()).matches()){
                    forgetPassEdittext.setBackgroundResource(R.drawable.shape_rec_border_red_error)
                    forgetPassError.text = getString(R.string.error_email_not_valid)
                    forgetPassError.visibility = View.VISIBLE
                    forgetPassEdittext.requestFocus()

                } else {
                    // The animation starts only on this path, and each callback reverts it.
                    forgetPassBtn.startAnimation()
                    callForgotPasswordApi()
                }
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if(item !=null && item.itemId == android.R.id.home){
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }


    private fun callForgotPasswordApi() {
        val params = AppUtils.localeParam(this)
        // The trimmed email is added to the map from localeParam, so the body carries the locale
        // fields plus the email.
        params[WebEndPoint.EMAIL] = forgetPassEdittext.text.toString().trim()

        // Posts the params as the body; ResponseModel and ErrorModel are the classes given for
        // parsing the success and error replies.
        WebConnect.with(this,WebEndPoint.FORGOT_PASSWORD)
            .post().bodyParam(params)
            .callback(HttpCallBack(this, this),ResponseModel::class.java,ErrorModel::class.java)
            .connect()
    }

    override fun <T : Any?> onSuccess(obj: T, taskId: Int) {
        forgetPassBtn.revertAnimation()
        if(obj is ResponseModel) {
            // Uses obj.message unless it is empty and obj is also an ErrorModel, in which case the
            // fixed success string is shown.
            val message = if(ValidatorUtil.isEmptyOrNull(obj.message) && obj is ErrorModel){
                getString(R.string.mes_reset_password_success)
            } else {
                obj.message
            }
            showSnackBarSuccess(this@ResetPasswordActivity, message)
            // Closing is delayed by SUCCESS_THEN_CLOSE_DELAY_LONG so the success snackbar is
            // visible before the screen finishes.
            Handler().postDelayed({
                finish()
            },AppConstants.SUCCESS_THEN_CLOSE_DELAY_LONG)
        }
    }

    override fun <T : Any?> onError(obj: T, error: String?, taskId: Int) {
        forgetPassBtn.revertAnimation()
        var messageStr = error
        // Prefers the error string; only when it is empty does the ErrorModel's message take over,
        // for example error null and message "Email not found" gives that message.
        if(ValidatorUtil.isEmptyOrNull(messageStr) && obj is ErrorModel){
            messageStr = obj.message
        }

        // A non-empty message shows in the inline label; otherwise a generic alert snackbar
        // appears.
        if(!ValidatorUtil.isEmptyOrNull(messageStr)){
            forgetPassGenerallError.text = messageStr
            forgetPassGenerallError.visibility = View.VISIBLE
        } else {
            showSnackBarAlert(this@ResetPasswordActivity, getString(R.string.error_there_might_be_some_error))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // dispose runs after super.onDestroy, once the screen is being torn down.
        forgetPassBtn.dispose()
    }
}
