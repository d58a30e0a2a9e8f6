/*
 * Lets the user pick a reason for rejecting a request and sends it to the server. initUI sets the
 * layout, and config wires the views and then fetches the reason list for the reject type held in
 * the bundle. When that list arrives as task 117, it fills the popup menu and preselects its first
 * entry. Picking an entry updates reasonId, and the submit button sends that choice through
 * callSendReasonApi as task 12; on success the screen sets RESULT_OK and closes after a delay.
 * reasonId is the state shared by the menu, the list handler and the submit button.
 */
package co.pritetix.brokers.modules.landing.request

import android.app.Activity
import android.base.ui.widget.BaseTextView
import android.os.Handler
import android.view.Gravity
import android.view.MenuItem
import android.view.View

import androidx.appcompat.widget.PopupMenu

import br.com.simplepass.loading_button_lib.customViews.CircularProgressButton

import co.pritetix.brokers.model.BeneficiaryStatusNoteResponse
import co.pritetix.redffinancier.R
import co.pritetix.redffinanciers.http.HttpCallBack
import co.pritetix.redffinanciers.model.Branch
import co.pritetix.redffinanciers.model.ErrorModel
import co.pritetix.redffinanciers.model.RejectModel
import co.pritetix.redffinanciers.model.ResponseModel
import co.pritetix.redffinanciers.redfApplication.BaseAppActivity
import co.pritetix.redffinanciers.utils.AppConstants
import co.pritetix.redffinanciers.utils.AppUtils
import co.pritetix.redffinanciers.utils.setTypeFace
import co.pritetix.redffinanciers.utils.showSnackBarAlert
import co.pritetix.redffinanciers.utils.showSnackBarSuccess
import co.pritetix.redffinanciers.utils.WebEndPoint
import co.pritetix.redffinanciers.widget.AppEditText

import com.util.categories.ValidatorUtil
import com.wang.avi.AVLoadingIndicatorView

import kotlinx.android.synthetic.main.reject_reason.*

import webconnect.com.webconnect.WebConnect
import webconnect.com.webconnect.listener.OnWebCallback

/**
 * Implements OnWebCallback itself, so every request made here reports back to onSuccess or
 * onError, told apart only by the number passed to taskId.
 */
class RejectReasonActivity : BaseAppActivity(), OnWebCallback {
    /**
     * Anchored under rejReasonOptions and empty until setReasonListData adds items, so the options
     * view does not open it before the list arrives.
     */
    var menu: PopupMenu? = null
    /**
     * 0 means nothing is chosen, and submit then does nothing; -1 means free text; any other value
     * is a menu item id taken from the server list.
     */
    var reasonId: Int = 0

    override fun initUI() {
        setContentView(R.layout.reject_reason)
        config()
    }

    private fun config() {

        // Both keys are used later: the id becomes the request id sent on submit, and the type is
        // the status sent with every request.
        if (!getBundle().containsKey(AppConstants.BUNDLE_ID)) finish()
        if (!getBundle().containsKey(AppConstants.BUNDLE_TYPE)) finish()

        val font_bold = getString(R.string.font_bold)
        val btn = findViewById<CircularProgressButton>(co.pritetix.redffinanciers.R.id.rejReasonBtn)
        setTypeFace(this, font_bold, btn)

        menu = PopupMenu(this, rejReasonOptions, Gravity.BOTTOM)
        menu?.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
            // Menu items come only from the server list, so the free-text field can appear only if
            // that list holds an entry whose id is -1.
            override fun onMenuItemClick(item: MenuItem): Boolean {
                rejReasonOptions.text = item.title
                reasonId = item.itemId

                // An item id of -1 asks the user to describe the reason in free text
                if (item.itemId == -1) {
                    rejReasonDescribeTitile.visibility = View.VISIBLE
                    rejReasonDescribe.visibility = View.VISIBLE
                    rejReasonDescribe.requestFocus()
                } else {
                    rejReasonDescribeTitile.visibility = View.GONE
                    rejReasonDescribe.visibility = View.GONE
                }

                return false
            }
        })

        rejReasonClose.apply {
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    finish()
                }

            })
        }

        rejReasonOptions.apply {
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if ((menu?.menu?.size() ?: 0) > 0) {
                        menu?.show()
                    }
                }
            })
        }

        findViewById<CircularProgressButton>(co.pritetix.redffinanciers.R.id.rejReasonBtn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                // The border is reset on each tap, so a red error border from an earlier empty
                // submission is cleared before the new check.
                findViewById<AppEditText>(co.pritetix.redffinanciers.R.id.rejReasonDescribe).setBackgroundResource(R.drawable.shape_rec_border_no_radius_grey)

                // reasonId stays 0 until a list with at least one entry arrives, so taps before
                // that are ignored.
                if (reasonId != 0) {
                    // The free-text choice sends an empty reason id and passes the typed text as
                    // otherReason, which callSendReasonApi puts in the note beside the id.
                    if (reasonId == -1) {
                        // Emptiness is checked on the trimmed text, but the text sent below is the
                        // untrimmed one.
                        if (ValidatorUtil.isEmptyOrNull(findViewById<AppEditText>(co.pritetix.redffinanciers.R.id.rejReasonDescribe).text.toString().trim())) {
                            findViewById<AppEditText>(co.pritetix.redffinanciers.R.id.rejReasonDescribe).setBackgroundResource(
                                R.drawable.shape_rec_border_no_radius_red_error
                            )
                            findViewById<AppEditText>(co.pritetix.redffinanciers.R.id.rejReasonDescribe).requestFocus()
                            return
                        }

                        // This animation is reverted in onSuccess or onError, whichever the
                        // request reaches.
                        findViewById<CircularProgressButton>(co.pritetix.redffinanciers.R.id.rejReasonBtn).startAnimation()
                        callSendReasonApi(
                            getBundle().getString(AppConstants.BUNDLE_ID) ?: "",
                            "",
                            findViewById<AppEditText>(co.pritetix.redffinanciers.R.id.rejReasonDescribe).text.toString()
                        )
                    } else {
                        findViewById<CircularProgressButton>(co.pritetix.redffinanciers.R.id.rejReasonBtn).startAnimation()
                        callSendReasonApi(
                            getBundle().getString(AppConstants.BUNDLE_ID) ?: "",
                            reasonId.toString()
                        )
                    }
                }
            }
        })

        // The loader is hidden again by whichever callback the reasons request reaches.
        findViewById<AVLoadingIndicatorView>(co.pritetix.redffinanciers.R.id.rejReasonOptionsLoader).visibility =
            View.VISIBLE
        callCommentsApi(getRejectTypeFromBundle().toString())
    }

    private fun getRejectTypeFromBundle(): Int {
        // A missing type gives -1, which is then sent as the status string "-1".
        return getBundle().getInt(AppConstants.BUNDLE_TYPE, -1)
    }

    private fun getBeneficiryIdFromBundle(): Int {
        return getBundle().getInt(AppConstants.BUNDLE_ID, -1)
    }

    private fun callCommentsApi(status: String) {
        // The reject type goes under the same status key that callSendReasonApi puts in its body,
        // and the result comes back to onSuccess as task 117.
        val param: HashMap<String, String> = AppUtils.localeParam(this)
        param[WebEndPoint.LIMIT] = "-1"
        param[WebEndPoint.BROKER_BENEFICIARY_STATUS_KEY] = status
        WebConnect.with(this, WebEndPoint.BROKER_BENEFIIARY_STATUS_REASON_URL)
            .get()
            .taskId(117)
            .queryParam(param)
            .headerParam(AppUtils.headerParam(this))
            .callback(HttpCallBack(this, this), BeneficiaryStatusNoteResponse::class.java, ErrorModel::class.java)
            .connect()
    }

    private fun callApi() {
        val param: HashMap<String, String> = AppUtils.localeParam(this)
        param[WebEndPoint.LIMIT] = "-1"
        param[WebEndPoint.REJECTION_TYPE] = getRejectTypeFromBundle().toString()
        WebConnect.with(this, WebEndPoint.BROKER_BENEFIIARY_STATUS_REASON_URL)
            .get()
            .taskId(11)
            .queryParam(param)
            .headerParam(AppUtils.headerParam(this))
            .callback(HttpCallBack(this, this), RejectModel::class.java, ErrorModel::class.java)
            .connect()
    }

    /**
     * The body holds the request id, the reject type as the status, and one note whose
     * beneficiary_status_reason_id is reasonId and whose other_reason is otherReason, for example
     * [{"beneficiary_status_reason_id": "5", "other_reason": ""}].
     */
    private fun callSendReasonApi(requestId: String, reasonId: String, otherReason: String = "") {
        val body: HashMap<String, Any> = hashMapOf()
        // This is whatever string the bundle holds under BUNDLE_ID, or an empty string when it
        // holds none.
        body["id"] = requestId
        body[WebEndPoint.BROKER_BENEFICIARY_STATUS_KEY] = getRejectTypeFromBundle().toString()
        body["beneficiary_broker_notes_attributes"] =
            listOf(mapOf("beneficiary_status_reason_id" to reasonId, WebEndPoint.OTHER_REASON to otherReason))

        // Sent as a PUT with task id 12; the locale goes in the query and the reason travels in
        // the body.
        WebConnect.with(this, WebEndPoint.BROKER_BENEFIIARY_REJECT_URL)
            .put()
            .taskId(12)
            .queryParam(AppUtils.localeParam(this))
            .bodyParam(body)
            .headerParam(AppUtils.headerParam(this))
            .callback(HttpCallBack(this, this), ResponseModel::class.java, ErrorModel::class.java)
            .connect()
    }

    private fun setReasonListData(list: List<Branch>?) {
        // An empty or missing list leaves the menu empty and reasonId at 0, so submit stays inert
        // and the options view never opens.
        if (list == null || list.isEmpty()) {
            showSnackBarAlert(
                this,
                getString(R.string.error_there_might_be_some_error)
            )
        } else {

            for (item in list) {
                // Each server id becomes the menu item id, which the click listener later copies
                // into reasonId.
                menu?.menu?.add(0, item.id.toInt(), 0, item.name)
            }

            // The first entry is preselected: for example, a list with ids 5 and 7 leaves reasonId
            // at 5, so submit sends "5" without the menu ever being opened.
            findViewById<BaseTextView>(co.pritetix.redffinanciers.R.id.rejReasonOptions).text = list[0].name
            reasonId = list[0].id.toInt()
        }
    }

    override fun <T : Any?> onSuccess(`object`: T, taskId: Int) {
        // Callbacks that arrive after the screen has begun closing are dropped, so no views are
        // touched then.
        if (isFinishing) return
        // The loader and the button are reset for every task, before the code checks which request
        // finished.
        findViewById<AVLoadingIndicatorView>(co.pritetix.redffinanciers.R.id.rejReasonOptionsLoader).visibility =
            View.INVISIBLE
        findViewById<CircularProgressButton>(co.pritetix.redffinanciers.R.id.rejReasonBtn).revertAnimation()
        when (taskId) {
            12 -> {
                if (`object` is ResponseModel) {
                    setResult(Activity.RESULT_OK)
                    showSnackBarSuccess(
                        this,
                        getString(R.string.reject_suucessful)
                    )
                    // RESULT_OK is set first so the caller receives it when the screen closes;
                    // closing waits SUCCESS_THEN_CLOSE_DELAY so the success snackbar stays
                    // visible.
                    Handler().postDelayed({
                        finish()
                    }, AppConstants.SUCCESS_THEN_CLOSE_DELAY)
                }
            }
            117 -> {
                if (`object` is BeneficiaryStatusNoteResponse) {
                    setReasonListData(`object`.data?.beneficiaryStatusReasons)
                }
            }
        }
    }

    override fun <T : Any?> onError(`object`: T, error: String?, taskId: Int) {
        if (isFinishing) return

        findViewById<AVLoadingIndicatorView>(co.pritetix.redffinanciers.R.id.rejReasonOptionsLoader).visibility =
            View.INVISIBLE
        findViewById<CircularProgressButton>(co.pritetix.redffinanciers.R.id.rejReasonBtn).revertAnimation()

        // The error string takes precedence; the ErrorModel message is used only when that string
        // is empty, and a generic text when both are empty.
        var message: String? = error

        if (ValidatorUtil.isEmptyOrNull(message)) {
            if (`object` is ErrorModel) {
                message = `object`.message
            }
        }
        if (!ValidatorUtil.isEmptyOrNull(message)) {
            AppUtils.showSnackBarAlert(this, message!!)

        } else {
            AppUtils.showSnackBarAlert(
                this,
                getString(R.string.error_there_might_be_some_error)
            )
        }
    }

    override fun onPause() {
        super.onPause()
        // Applies the slide animations to the transition each time the screen is paused, including
        // when it closes.
        overridePendingTransition(android.base.R.anim.slide_in_left, android.base.R.anim.slide_out_left)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The button is looked up again from the layout and disposed only after the base class has
        // finished its own teardown.
        findViewById<CircularProgressButton>(co.pritetix.redffinanciers.R.id.rejReasonBtn).dispose()
    }
}
