/*
 * Shows a screen where the user picks a reason for accepting a request and sends it to the server.
 * On start, config wires the popup menu and buttons, shows the loader and asks for the list of
 * notes (task 117). onSuccess hands that list to setReasonListData, which fills the menu, adds an
 * "other" entry with id -1 and preselects the first note. The send button submits either the
 * chosen note id or, for -1, the typed text as a PUT (task 12), and on success the screen returns
 * RESULT_OK and closes after a delay. reasonId is shared by the menu clicks, the list load and the
 * send button.
 */
package co.pritetix.redffinanciers.modules.landing.request

import android.app.Activity
import android.os.Handler
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.PopupMenu
import co.pritetix.redffinanciers.R
import co.pritetix.redffinanciers.http.HttpCallBack
import co.pritetix.redffinanciers.model.ApproveModel
import co.pritetix.redffinanciers.model.Branch
import co.pritetix.redffinanciers.model.ErrorModel
import co.pritetix.redffinanciers.model.RecommendationNoteResponse
import co.pritetix.redffinanciers.model.ResponseModel
import co.pritetix.redffinanciers.redfApplication.BaseAppActivity
import co.pritetix.redffinanciers.utils.AppConstants
import co.pritetix.redffinanciers.utils.AppUtils
import co.pritetix.redffinanciers.utils.WebEndPoint
import co.pritetix.redffinanciers.utils.setTypeFace
import co.pritetix.redffinanciers.utils.showSnackBarAlert
import co.pritetix.redffinanciers.utils.showSnackBarSuccess
import com.util.categories.ValidatorUtil
import kotlinx.android.synthetic.main.approv_reason.*
import webconnect.com.webconnect.WebConnect
import webconnect.com.webconnect.listener.OnWebCallback

class ApproveReasonActivity : BaseAppActivity(), OnWebCallback {

    /**
     * Items are added only after the note list arrives, so the menu is empty until then.
     */
    var menu: PopupMenu? = null
    /**
     * 0 means nothing is chosen yet, -1 means the free-text "other" entry, and any other value is
     * a note id from the server.
     */
    var reasonId = 0

    override fun initUI() {
        setContentView(R.layout.approv_reason)
        config()
    }

    private fun config() {
        // The request id stored under BUNDLE_ID is inserted into the update endpoint, so the
        // screen closes without it.
        if (!bundle.containsKey(AppConstants.BUNDLE_ID)) {
            finish()
        }
        setTypeFace(this, getString(R.string.font_bold), appReasonBtn)
        // config reason list
        menu = PopupMenu(this, appReasonOptions, Gravity.BOTTOM)
        menu?.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                appReasonOptions.text = item.title
                reasonId = item.itemId
                // -1 is the id that setReasonListData gives the "other" entry, so only that choice
                // shows the text field.
                if (item.itemId == -1) {
                    appReasonDescribeTitile.visibility = View.VISIBLE
                    appReasonDescribe.visibility = View.VISIBLE
                    appReasonDescribe.requestFocus()
                } else {
                    appReasonDescribeTitile.visibility = View.GONE
                    appReasonDescribe.visibility = View.GONE
                }
                return false
            }
        })
        appReasonClose.setOnClickListener { finish() }
        // The size check keeps an empty menu from opening before the notes have loaded.
        appReasonOptions.setOnClickListener { if ((menu?.menu?.size() ?: 0) > 0)menu?.show() }
        appReasonBtn.setOnClickListener {
            // Resets the border so a red error state from an earlier tap is cleared before the
            // input is checked again.
            appReasonDescribe.setBackgroundResource(R.drawable.shape_rec_border_no_radius_grey)
            // While reasonId is still 0 (no list loaded), tapping does nothing.
            if (reasonId != 0) {
                if (reasonId == -1) {
                    val descText = appReasonDescribe.text.toString()
                    // Whitespace-only input counts as empty, so "   " turns the border red and
                    // nothing is sent.
                    if (ValidatorUtil.isEmptyOrNull(descText.trim())) {
                        appReasonDescribe.setBackgroundResource(R.drawable.shape_rec_border_no_radius_red_error)
                        appReasonDescribe.requestFocus()
                        return@setOnClickListener
                    }
                    appReasonBtn.startAnimation()
                    // The note id is passed as "" so callSendReasonApi takes its OTHER_REASON
                    // branch; the text is sent untrimmed.
                    callSendReasonApi(bundle.getString(AppConstants.BUNDLE_ID) ?: "", "", appReasonDescribe.text.toString())
                } else {
                    appReasonBtn.startAnimation()
                    // For example, note id 5 is sent as "5", and approveNote keeps its "" default.
                    callSendReasonApi(bundle.getString(AppConstants.BUNDLE_ID) ?: "", reasonId.toString())
                }
            }
        }
        // Either onSuccess or onError hides the loader again.
        appReasonOptionsLoader.visibility = View.VISIBLE
        callCommentsApi(WebEndPoint.ACCEPTED_BY_LENDER.toString())
    }


    /**
     * The response is routed by task id 117 in onSuccess.
     */
    private fun callCommentsApi(status: String) {
        val params = AppUtils.localeParam(this)
        params[WebEndPoint.LIMIT] = "-1"
        params[WebEndPoint.RECOMMENDATION_STATUS] = status
        WebConnect.with(this, WebEndPoint.RECOMMEDATION_STATUS_NOTE_URL)
                .get()
                .taskId(117)
                .queryParam(params)
                .headerParam(AppUtils.headerParam(this))
                .callback(HttpCallBack(this, this), RecommendationNoteResponse::class.java, ErrorModel::class.java)
                .connect()
    }

    private fun callApi() {
        val localeParam = AppUtils.localeParam(this)
        localeParam[WebEndPoint.LIMIT] = "-1"
        WebConnect.with(this, WebEndPoint.ACCEPTED_REASONS_URL)
                .get()
                .taskId(11)
                .queryParam(localeParam)
                .headerParam(AppUtils.headerParam(this))
                .callback(HttpCallBack(this, this), ApproveModel::class.java, ErrorModel::class.java)
                .connect()
    }

    /**
     * Only one of the note id or OTHER_REASON gets a value, and the other key is sent as "". For
     * example, ("5", "") gives id "5" with OTHER_REASON "". If both are empty, neither key is
     * added.
     */
    private fun callSendReasonApi(requestId: String, reasonId: String, approveNote: String = "") {
        val params = AppUtils.localeParam(this)
        params[WebEndPoint.RECOMMENDATION_STATUS] = WebEndPoint.ACCEPTED_BY_LENDER.toString()
        if (!ValidatorUtil.isEmptyOrNull(reasonId)) {
            params[WebEndPoint.RECOMMENDATION_STATUS_NOTE_ID] = reasonId
            params[WebEndPoint.OTHER_REASON] = ""
        } else if (!ValidatorUtil.isEmptyOrNull(approveNote)) {
            params[WebEndPoint.RECOMMENDATION_STATUS_NOTE_ID] = ""
            params[WebEndPoint.OTHER_REASON] = approveNote
        }
        // The request id is substituted into the UPDATE_STATUS format string.
        val endPoint = String.format(WebEndPoint.UPDATE_STATUS, requestId)
        WebConnect.with(this, endPoint)
                .put()
                .taskId(12)
                .bodyParam(params)
                .headerParam(AppUtils.headerParam(this))
                .callback(this, ResponseModel::class.java, ErrorModel::class.java)
                .connect()
    }

    /**
     * On a null or empty list, an alert is shown and the menu stays empty. reasonId stays 0, so
     * the send button does nothing.
     */
    private fun setReasonListData(list: List<Branch>?) {
        if (list == null || list.isEmpty()) {
            showSnackBarAlert(this, getString(R.string.error_there_might_be_some_error))
            return
        }

        // add list
        for (note in list) {
            // The note id becomes the menu item id, and a click copies it back into reasonId.
            menu?.menu?.add(0, note.id.toInt(), 0, note.nameAr)
        }
        // other option
        menu?.menu?.add(0, -1, 0, getString(R.string.other_note))

        // set first
        appReasonOptions.text = list.get(0).nameAr
        // Preselecting the first note lets the user send without ever opening the menu.
        reasonId = list.get(0).id.toInt()
    }

    /**
     * The isFinishing check drops responses that arrive after the screen starts closing.
     */
    override fun <T : Any?> onSuccess(obj: T, taskId: Int) {
        if (isFinishing) return
        appReasonOptionsLoader.visibility = View.INVISIBLE

        // The button is reverted for every task, including the list load where it was never
        // animated.
        appReasonBtn.revertAnimation()
        when (taskId) {
            12 -> if (obj is ResponseModel) {
                setResult(Activity.RESULT_OK)
                showSnackBarSuccess(this, getString(R.string.accept_successful))
                // The delay keeps the success snackbar visible before the screen closes.
                Handler().postDelayed(object : Runnable {
                    override fun run() {
                        finish()
                    }
                }, AppConstants.SUCCESS_THEN_CLOSE_DELAY)
            }
            117 -> if (obj is RecommendationNoteResponse) {
                val model = obj.data
                setReasonListData(model?.recommendationNotes)
            }
        }
    }

    override fun <T : Any?> onError(obj: T, errorText: String?, taskId: Int) {
        if (isFinishing) return
        appReasonOptionsLoader.visibility = View.INVISIBLE
        appReasonBtn.revertAnimation()
        var error = errorText
        // The message is chosen in this order: errorText, then ErrorModel.message, then the
        // generic error string.
        if (ValidatorUtil.isEmptyOrNull(error) && obj is ErrorModel) {
            error = obj.message
        }
        if (!ValidatorUtil.isEmptyOrNull(error))
            AppUtils.showSnackBarAlert(this, error)
        else
            AppUtils.showSnackBarAlert(this, getString(R.string.error_there_might_be_some_error))
    }

    override fun onPause() {
        super.onPause()
        // Applies the slide transition whenever the screen leaves the foreground.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The button is disposed here, after the last point where a callback could revert its
        // animation.
        appReasonBtn.dispose()
    }
}
