/*
 * Lets the user pick a reason for accepting a request and sends it to the server. Setup builds a
 * popup menu and loads reason notes (task 117). The response fills the menu, preselects the first
 * note and appends an "other" item with id -1 that reveals a free-text field. Submitting issues a
 * PUT (task 12) with either the chosen note id or the typed text, and success returns RESULT_OK
 * and closes after a delay. Both callbacks first hide the loader and stop the button animation, so
 * every request path ends in one of them.
 */
package co.pritetix.brokers.modules.landing.request

import android.app.Activity
import android.os.Handler
import android.view.Gravity
import android.view.MenuItem
import android.view.View

import androidx.appcompat.widget.PopupMenu

import co.pritetix.redffinancier.R
import co.pritetix.redffinanciers.http.HttpCallBack
import co.pritetix.redffinanciers.model.ApproveModel
import co.pritetix.redffinanciers.model.Branch
import co.pritetix.redffinanciers.model.ErrorModel
import co.pritetix.redffinanciers.model.RecommendationNoteResponse
import co.pritetix.redffinanciers.model.ResponseModel
import co.pritetix.redffinanciers.redfApplication.BaseAppActivity
import co.pritetix.redffinanciers.utils.AppConstants
import co.pritetix.redffinanciers.utils.AppUtils
import co.pritetix.redffinanciers.utils.setTypeFace
import co.pritetix.redffinanciers.utils.showSnackBarAlert
import co.pritetix.redffinanciers.utils.showSnackBarSuccess
import co.pritetix.redffinanciers.utils.WebEndPoint

import com.util.categories.ValidatorUtil

import kotlinx.android.synthetic.main.approv_reason.*

import webconnect.com.webconnect.WebConnect
import webconnect.com.webconnect.listener.OnWebCallback

class ApproveReasonActivity : BaseAppActivity(), OnWebCallback {

    var menu: PopupMenu? = null
    /**
     * Selection state read by the submit button: 0 means nothing is chosen, -1 means the free-text
     * "other" item, and any other value is a note id taken from the server list.
     */
    var reasonId = 0

    override fun initUI() {
        setContentView(R.layout.approv_reason)

        config()
    }

    private fun config() {
        if (!getBundle().containsKey(AppConstants.BUNDLE_ID))
            finish()

        setTypeFace(this, getString(R.string.font_bold),
                appReasonBtn)

        menu = PopupMenu(this, appReasonOptions, Gravity.BOTTOM)
        // Stores the chosen title and id, and shows the description field only for the -1 item so
        // the text is required only for that choice.
        menu?.setOnMenuItemClickListener { item: MenuItem ->
            appReasonOptions.text = item.title
            reasonId = item.itemId

            if (item.itemId == -1) {
                appReasonDescribeTitile.visibility = View.VISIBLE
                appReasonDescribe.visibility = View.VISIBLE
                appReasonDescribe.requestFocus()
            } else {
                appReasonDescribeTitile.visibility = View.GONE
                appReasonDescribe.visibility = View.GONE
            }

            false
        }

        appReasonClose.setOnClickListener { finish() }
        appReasonOptions.setOnClickListener {
            // The menu has no items until the notes response arrives, so taps before then do
            // nothing.
            if ((menu?.menu?.size() ?: 0) > 0) menu?.show()
        }
        appReasonBtn.setOnClickListener {
            // Resets the border on every tap so a red error border from an earlier empty submit is
            // cleared before validating again.
            appReasonDescribe.setBackgroundResource(R.drawable.shape_rec_border_no_radius_grey)
            // With nothing selected, the tap is ignored and no request is sent.
            if (reasonId == 0)
                return@setOnClickListener
            if (reasonId == -1) {
                if (ValidatorUtil.isEmptyOrNull(appReasonDescribe.text.toString().trim())) {
                    appReasonDescribe.setBackgroundResource(R.drawable.shape_rec_border_no_radius_red_error)
                    appReasonDescribe.requestFocus()
                    return@setOnClickListener
                }
                appReasonBtn.startAnimation()
                // The note id is passed as "", so callSendReasonApi falls through to its second
                // branch; for example the text "late docs" is sent as the other-reason value with
                // an empty note id.
                callSendReasonApi(getBundle().getString(AppConstants.BUNDLE_ID) ?: "", "", appReasonDescribe.text.toString())
            } else {
                appReasonBtn.startAnimation()
                callSendReasonApi(getBundle().getString(AppConstants.BUNDLE_ID) ?: "", reasonId.toString())
            }
        }

        appReasonOptionsLoader.visibility = View.VISIBLE
        callCommentsApi(WebEndPoint.ACCEPTED_BY_LENDER.toString())
    }

    private fun callCommentsApi(status: String) {
        val map = AppUtils.localeParam(this)
        map[WebEndPoint.LIMIT] = "-1"
        map[WebEndPoint.RECOMMENDATION_STATUS] = status

        WebConnect.with(this, WebEndPoint.RECOMMEDATION_STATUS_NOTE_URL)
                .get().taskId(117)
                .queryParam(map).headerParam(AppUtils.headerParam(this))
                .callback(HttpCallBack(this, this),
                        RecommendationNoteResponse::class.java, ErrorModel::class.java).connect()
    }

    private fun callApi() {
        val map = AppUtils.localeParam(this)
        map[WebEndPoint.LIMIT] = "-1"

        WebConnect.with(this, WebEndPoint.ACCEPTED_REASONS_URL)
                .get().taskId(11)
                .queryParam(map).headerParam(AppUtils.headerParam(this))
                .callback(HttpCallBack(this, this),
                        ApproveModel::class.java, ErrorModel::class.java).connect()
    }

    /**
     * Exactly one of the two values decides the body: a non-empty reasonId wins and blanks the
     * other-reason key. If both are empty, neither key is added and only the status is sent.
     */
    private fun callSendReasonApi(requestId: String, reasonId: String, approveNote: String = "") {
        val map = AppUtils.localeParam(this)
        map[WebEndPoint.RECOMMENDATION_STATUS] = WebEndPoint.ACCEPTED_BY_LENDER.toString()
        if (!ValidatorUtil.isEmptyOrNull(reasonId)) {
            map[WebEndPoint.RECOMMENDATION_STATUS_NOTE_ID] = reasonId
            map[WebEndPoint.OTHER_REASON] = ""
        } else if(!ValidatorUtil.isEmptyOrNull(approveNote)) {
            map[WebEndPoint.RECOMMENDATION_STATUS_NOTE_ID] = ""
            map[WebEndPoint.OTHER_REASON] = approveNote
        }


        // The request id is placed into the endpoint path with String.format.
        WebConnect.with(this, String.format(WebEndPoint.UPDATE_STATUS, requestId))
                .put().taskId(12)
                .bodyParam(map).headerParam(AppUtils.headerParam(this))
                .callback(this,
                        ResponseModel::class.java, ErrorModel::class.java).connect()
    }

    private fun setReasonListData(list: List<Branch>?) {
        if (list.isNullOrEmpty()) {
            showSnackBarAlert(this, getString(R.string.error_there_might_be_some_error))
        } else {
            list.forEach {
                menu?.menu?.add(0, it.id.toInt(), 0, it.nameAr)
            }
            // item id -1 is the free-text "other" reason
            menu?.menu?.add(0, -1, 0, getString(R.string.other_note))

            // Preselecting the first note lets the user submit without opening the menu.
            appReasonOptions.text = list[0].nameAr
            reasonId = list[0].id.toInt()
        }
    }

    override fun <T> onSuccess(obj: T, taskId: Int) {
        // Skips responses that arrive after the activity has begun finishing, so no views are
        // touched while closing.
        if (isFinishing) return

        appReasonOptionsLoader.visibility = View.INVISIBLE
        appReasonBtn.revertAnimation()

        when (taskId) {
            12 -> {
                if (obj is ResponseModel) {
                    setResult(Activity.RESULT_OK)
                    showSnackBarSuccess(this,
                            getString(R.string.accept_successful))
                    // The delay leaves the success snackbar visible before the screen closes.
                    Handler().postDelayed({ this.finish() }, AppConstants.SUCCESS_THEN_CLOSE_DELAY)
                }
            }

            // A null data block or note list reaches setReasonListData as null and shows the
            // generic error.
            117 ->
                if (obj is RecommendationNoteResponse) {
                    setReasonListData(obj.data?.recommendationNotes)
                }
        }
    }

    override fun <T> onError(obj: T, error: String?, taskId: Int) {
        if (isFinishing) return

        appReasonOptionsLoader.visibility = View.INVISIBLE
        appReasonBtn.revertAnimation()
        // Message priority: the error string first, then the ErrorModel message, then a generic
        // resource text.
        var errorMessage = error

        if (ValidatorUtil.isEmptyOrNull(errorMessage) && obj is ErrorModel)
            errorMessage = obj.message

        if (!ValidatorUtil.isEmptyOrNull(errorMessage))
            AppUtils.showSnackBarAlert(this, errorMessage)
        else
            AppUtils.showSnackBarAlert(this, getString(R.string.error_there_might_be_some_error))
    }

    override fun onPause() {
        super.onPause()
        overridePendingTransition(android.base.R.anim.slide_in_left, android.base.R.anim.slide_out_left)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the animated button's resources when the activity is destroyed.
        appReasonBtn.dispose()
    }
}
