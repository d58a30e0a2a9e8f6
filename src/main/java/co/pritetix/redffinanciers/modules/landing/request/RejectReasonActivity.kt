/*
 * This screen lets the user pick a reason for a rejection and send it. At start it wires up a
 * popup menu on the options view and asks for the notes that match the bundle's type (task 117).
 * The reply fills the menu with one entry per note, plus an "other" entry with id -1. Submitting
 * sends a PUT carrying either the chosen note id or, for "other", the typed text (task 12). Both
 * replies come back through onSuccess or onError, keyed by task id. A successful submit sets
 * RESULT_OK and closes the screen after a delay.
 */
package co.pritetix.redffinanciers.modules.landing.request

import android.app.Activity
import android.base.ui.widget.BaseTextView
import android.content.Context
import android.os.Handler
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.ImageView

import androidx.appcompat.widget.PopupMenu

import br.com.simplepass.loading_button_lib.customViews.CircularProgressButton

import co.pritetix.redffinanciers.R
import co.pritetix.redffinanciers.http.HttpCallBack
import co.pritetix.redffinanciers.model.Branch
import co.pritetix.redffinanciers.model.ErrorModel
import co.pritetix.redffinanciers.model.RecommendationNoteResponse
import co.pritetix.redffinanciers.model.RejectModel
import co.pritetix.redffinanciers.model.ResponseModel
import co.pritetix.redffinanciers.redfApplication.BaseAppActivity
import co.pritetix.redffinanciers.utils.AppConstants.Companion.BUNDLE_ID
import co.pritetix.redffinanciers.utils.AppConstants.Companion.BUNDLE_TYPE
import co.pritetix.redffinanciers.utils.AppConstants.Companion.SUCCESS_THEN_CLOSE_DELAY
import co.pritetix.redffinanciers.utils.AppUtils
import co.pritetix.redffinanciers.utils.WebEndPoint.Companion.LIMIT
import co.pritetix.redffinanciers.utils.WebEndPoint.Companion.OTHER_REASON
import co.pritetix.redffinanciers.utils.WebEndPoint.Companion.RECOMMEDATION_STATUS_NOTE_URL
import co.pritetix.redffinanciers.utils.WebEndPoint.Companion.RECOMMENDATION_STATUS
import co.pritetix.redffinanciers.utils.WebEndPoint.Companion.RECOMMENDATION_STATUS_NOTE_ID
import co.pritetix.redffinanciers.utils.WebEndPoint.Companion.REJECTION_TYPE
import co.pritetix.redffinanciers.utils.WebEndPoint.Companion.REJECT_REASONS_URL
import co.pritetix.redffinanciers.utils.WebEndPoint.Companion.UPDATE_STATUS
import co.pritetix.redffinanciers.utils.setTypeFace
import co.pritetix.redffinanciers.utils.showSnackBarAlert
import co.pritetix.redffinanciers.utils.showSnackBarSuccess
import co.pritetix.redffinanciers.widget.AppEditText

import com.util.categories.ValidatorUtil
import com.wang.avi.AVLoadingIndicatorView

import webconnect.com.webconnect.WebConnect
import webconnect.com.webconnect.listener.OnWebCallback

/**
 * The activity is its own web callback, so every request it starts reports back here, and the task
 * id tells the replies apart.
 */
class RejectReasonActivity : BaseAppActivity(), OnWebCallback {
    /**
     * The popup is anchored under the options view and is filled only by setReasonListData. It
     * stays empty until the notes reply arrives.
     */
    var menu: PopupMenu? = null

    /**
     * This is the selected note id. 0 means nothing is chosen and blocks submitting. -1 is the
     * "other" entry, which needs typed text. Any other value is sent as the note id.
     */
    var reasonId = 0

    /**
     * The layout is set first because every view lookup in config depends on it.
     */
    override fun initUI() {
        setContentView(R.layout.reject_reason)
        config()
    }


    /**
     * Reads the bundle and the layout views, so it can only run after setContentView.
     */
    private fun config() {
        // finish() does not return. If a key is missing, config still goes on to wire the views
        // and start the notes request.
        if (!bundle.containsKey(BUNDLE_ID)) {
            finish()
        }
        if (!bundle.containsKey(BUNDLE_TYPE)) {
            finish()
        }
        val typeface = getString(R.string.font_bold)
        val button = findViewById<View>(R.id.rejReasonBtn) as CircularProgressButton
        setTypeFace(this, typeface, button)

        // Gravity.BOTTOM places the menu below its anchor.
        menu = PopupMenu(this, findViewById<View>(R.id.rejReasonOptions) as BaseTextView, Gravity.BOTTOM)
        if (menu != null) {
            menu!!.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
                override fun onMenuItemClick(item: MenuItem): Boolean {
                    val options = findViewById<View>(R.id.rejReasonOptions) as BaseTextView
                    options.text = item.title
                    // The menu item id is the note id, so picking an entry stores it directly. The
                    // -1 "other" entry shows and focuses the description title and field; any
                    // other entry hides them again.
                    reasonId = item.itemId
                    if (item.itemId == -1) {
                        val describeTitle = findViewById<View>(R.id.rejReasonDescribeTitile) as BaseTextView
                        describeTitle.visibility = View.VISIBLE
                        val describe = findViewById<View>(R.id.rejReasonDescribe) as AppEditText
                        describe.visibility = View.VISIBLE
                        (findViewById<View>(R.id.rejReasonDescribe) as AppEditText).requestFocus()
                    } else {
                        val describeTitle = findViewById<View>(R.id.rejReasonDescribeTitile) as BaseTextView
                        describeTitle.visibility = View.GONE
                        val describe = findViewById<View>(R.id.rejReasonDescribe) as AppEditText
                        describe.visibility = View.GONE
                    }
                    return false
                }
            })
        }

        (findViewById<View>(R.id.rejReasonClose) as ImageView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                finish()
            }
        })
        (findViewById<View>(R.id.rejReasonOptions) as BaseTextView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The menu opens only when it has entries. A tap before the notes arrive, or after
                // an empty reply, does nothing.
                val size = if (menu != null && menu!!.menu != null) menu!!.menu!!.size() else 0
                if (size > 0 && menu != null) {
                    menu!!.show()
                }
            }
        })
        (findViewById<View>(R.id.rejReasonBtn) as CircularProgressButton).setOnClickListener(object : View.OnClickListener {
            // The field's border goes back to grey on every tap, which clears an earlier red error
            // border before checking again.
            override fun onClick(view: View) {
                (findViewById<View>(R.id.rejReasonDescribe) as AppEditText)
                    .setBackgroundResource(R.drawable.shape_rec_border_no_radius_grey)
                // When reasonId is 0, nothing is selected and the tap does nothing.
                if (reasonId != 0) {
                    if (reasonId == -1) {
                        // For "other", blank or whitespace-only text turns the border red, focuses
                        // the field and stops without sending a request.
                        if (ValidatorUtil.isEmptyOrNull((findViewById<View>(R.id.rejReasonDescribe) as AppEditText).text.toString()
                                .trim())
                        ) {
                            (findViewById<View>(R.id.rejReasonDescribe) as AppEditText)
                                .setBackgroundResource(R.drawable.shape_rec_border_no_radius_red_error)
                            (findViewById<View>(R.id.rejReasonDescribe) as AppEditText).requestFocus()
                            return
                        } else {
                            (findViewById<View>(R.id.rejReasonBtn) as CircularProgressButton).startAnimation()
                            // Passing an empty reason id with the typed note makes
                            // callSendReasonApi take its OTHER_REASON branch. A missing bundle id
                            // becomes an empty string.
                            callSendReasonApi(
                                bundle.getString(BUNDLE_ID) ?: "",
                                "",
                                (findViewById<View>(R.id.rejReasonDescribe) as AppEditText).text.toString()
                            )
                        }
                    } else {
                        (findViewById<View>(R.id.rejReasonBtn) as CircularProgressButton).startAnimation()
                        // For example, note id 7 goes as "7" with no note, so it is sent as the
                        // note id and OTHER_REASON is sent empty.
                        callSendReasonApi(bundle.getString(BUNDLE_ID) ?: "", reasonId.toString())
                    }
                }
            }
        })

        // The loader shown here is hidden again by whichever of onSuccess or onError answers.
        val loader = findViewById<View>(R.id.rejReasonOptionsLoader) as AVLoadingIndicatorView
        loader.visibility = View.VISIBLE
        // The bundle's reject type is sent as the recommendation status, so the listed notes match
        // the kind of rejection.
        callCommentsApi(rejectTypeFromBundle.toString())

    }

    /**
     * The bundle type as an Int, or -1 when it is absent. It selects the notes and is also sent as
     * the status on submit.
     */
    private val rejectTypeFromBundle: Int
        private get() = bundle.getInt(BUNDLE_TYPE, -1)

    /**
     * Call Api To Rejected Type.
     */
    private fun callApi() {
        val context: Context = this
        val params = AppUtils.localeParam(context)
        params[LIMIT] = "-1"
        params[REJECTION_TYPE] = rejectTypeFromBundle.toString()
        WebConnect.with(context, REJECT_REASONS_URL).get().taskId(11)
            .queryParam(params).headerParam(
                AppUtils.headerParam(
                    context
                )
            )
            .callback(HttpCallBack(context, this), RejectModel::class.java, ErrorModel::class.java)
            .connect()
    }

    /**
     * Asks for the notes of one status as task 117. LIMIT is sent as -1 along with the locale
     * params and AppUtils header params.
     */
    private fun callCommentsApi(status: String) {
        val context: Context = this
        val params = AppUtils.localeParam(context)
        params[LIMIT] = "-1"
        params[RECOMMENDATION_STATUS] = status
        WebConnect.with(context, RECOMMEDATION_STATUS_NOTE_URL).get().taskId(117)
            .queryParam(params).headerParam(
                AppUtils.headerParam(
                    context
                )
            )
            .callback(
                HttpCallBack(context, this),
                RecommendationNoteResponse::class.java,
                ErrorModel::class.java
            )
            .connect()
    }

    /**
     * Builds the PUT body for task 12 and sends it to the status URL of the request. The status is
     * the bundle type. At most one of note id and other reason carries a value, and the other one
     * is sent empty.
     */
    private fun callSendReasonApi(
        requestId: String,
        reasonId: String,
        rejectNote: String = ""
    ) {
        val context: Context = this
        val params = AppUtils.localeParam(context)
        params[RECOMMENDATION_STATUS] = rejectTypeFromBundle.toString()
        // A non-empty reasonId wins over the note. If both are empty, neither key is added and
        // only the status and locale params go.
        if (!ValidatorUtil.isEmptyOrNull(reasonId)) {
            params[RECOMMENDATION_STATUS_NOTE_ID] = reasonId
            params[OTHER_REASON] = ""
        } else if (!ValidatorUtil.isEmptyOrNull(rejectNote)) {
            params[RECOMMENDATION_STATUS_NOTE_ID] = ""
            params[OTHER_REASON] = rejectNote
        }

        // UPDATE_STATUS is a format string, and the request id is filled into it.
        WebConnect.with(context, String.format(UPDATE_STATUS, requestId)).put()
            .taskId(12)
            .bodyParam(params)
            .headerParam(
                AppUtils.headerParam(
                    context
                )
            )
            .callback(HttpCallBack(context, this), ResponseModel::class.java, ErrorModel::class.java)
            .connect()
    }

    /**
     * A null or empty list shows a generic error and leaves the menu empty, so the options view
     * stays inert. Otherwise each note becomes an item keyed by its id and "other" (-1) is added
     * last. The first note is then preselected in both the text and reasonId, so submit works
     * without opening the menu.
     */
    private fun setReasonListData(data: List<Branch>?) {
        if (data == null || data.isEmpty()) {
            showSnackBarAlert(this, getString(R.string.error_there_might_be_some_error))
        } else {
            for (note in data) {
                if (menu != null && menu!!.menu != null) {
                    // note.id goes through toInt, so ids must fit in an Int. nameAr is the label.
                    menu!!.menu!!.add(0, note.id.toInt(), 0, note.nameAr)
                }
            }
            if (menu != null && menu!!.menu != null) menu!!.menu!!.add(
                0,
                -1,
                0,
                getString(R.string.other)
            )
            val options = findViewById<View>(R.id.rejReasonOptions) as BaseTextView
            options.text = data[0].nameAr
            reasonId = data[0].id.toInt()
        }
    }

    /**
     * Hides the loader and reverts the button for every task, then branches on the task id.
     */
    override fun <T> onSuccess(obj: T, taskId: Int) {
        // A reply that arrives after finish() is ignored, so a closing screen's views are not
        // touched.
        if (isFinishing) return
        val loading = findViewById<View>(R.id.rejReasonOptionsLoader) as AVLoadingIndicatorView
        loading.visibility = View.INVISIBLE
        (findViewById<View>(R.id.rejReasonBtn) as CircularProgressButton).revertAnimation()
        when (taskId) {
            117 -> if (obj is RecommendationNoteResponse) {

                val data = obj.data
                // A null data object passes null on, and setReasonListData treats that like an
                // empty list.
                setReasonListData(data?.recommendationNotes)
            }
            12 -> if (obj is ResponseModel) {
                setResult(Activity.RESULT_OK)
                showSnackBarSuccess(this, getString(R.string.reject_suucessful))

                // setResult comes before the delayed finish, so the caller gets RESULT_OK. The
                // delay lets the success message be seen first.
                Handler().postDelayed({ finish() }, SUCCESS_THEN_CLOSE_DELAY)
            }
        }
    }

    /**
     * The passed message wins. Only when it is null or empty is the ErrorModel message used, and
     * if that is also empty a generic error is shown. For example, an empty error with an
     * ErrorModel message of "Not found" shows "Not found".
     */
    override fun <T> onError(errorObj: T, error: String, taskId: Int) {
        var error: String? = error
        if (isFinishing) return

        val loading = findViewById<View>(R.id.rejReasonOptionsLoader) as AVLoadingIndicatorView
        loading.visibility = View.INVISIBLE
        (findViewById<View>(R.id.rejReasonBtn) as CircularProgressButton).revertAnimation()
        if (ValidatorUtil.isEmptyOrNull(error) && errorObj is ErrorModel) {
            error = errorObj.message
        }
        if (!ValidatorUtil.isEmptyOrNull(error)) {
            AppUtils.showSnackBarAlert(this, error!!)
        } else {
            AppUtils.showSnackBarAlert(this, getString(R.string.error_there_might_be_some_error))
        }
    }

    /**
     * Sets the slide transition each time the screen pauses.
     */
    override fun onPause() {
        super.onPause()
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left)
    }

    /**
     * Calls dispose on the progress button when the screen is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        (findViewById<View>(R.id.rejReasonBtn) as CircularProgressButton).dispose()
    }
}
