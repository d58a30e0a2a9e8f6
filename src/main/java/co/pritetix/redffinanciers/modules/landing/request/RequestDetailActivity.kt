/*
 * Shows one financing request (opportunity) loaded by the id in the launch extras, and lets the
 * user act on it according to their role and the request's status. config() wires the views and
 * starts the detail fetch (task 2). onSuccess and onError route each WebConnect result by its
 * result class and task id. A successful detail load calls setData, which fills mNid, cityId and
 * mStatus for later clicks, and then chains the attachment (task 20) and file-name (task 22) calls
 * using the beneficiary's national id. Accept, reject and assign open other screens with request
 * codes 45 and 46, and an OK result from either re-fetches the detail. Downloads go through
 * DownloadManager after a storage-permission check, and the pending item is kept in fields until
 * onRequestPermissionsResult resumes it.
 */
package co.pritetix.redffinanciers.modules.landing.request

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.app.DownloadManager
import android.base.adapter.BaseRecyclerViewAdapter
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.util.Log
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.animation.OvershootInterpolator
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import co.pritetix.redffinanciers.R
import co.pritetix.redffinanciers.http.HttpCallBack
import co.pritetix.redffinanciers.model.Attachment
import co.pritetix.redffinanciers.model.AttachmentModel
import co.pritetix.redffinanciers.model.ErrorModel
import co.pritetix.redffinanciers.model.FilesModel
import co.pritetix.redffinanciers.model.QuestionModel
import co.pritetix.redffinanciers.model.RecommendationNoteResponse
import co.pritetix.redffinanciers.model.Request
import co.pritetix.redffinanciers.model.RequestModel
import co.pritetix.redffinanciers.model.ResponseModel
import co.pritetix.redffinanciers.redfApplication.BaseAppActivity
import co.pritetix.redffinanciers.utils.AppConstants
import co.pritetix.redffinanciers.utils.AppUtils
import co.pritetix.redffinanciers.utils.AppUtils.Companion.startRefresh
import co.pritetix.redffinanciers.utils.WebEndPoint
import co.pritetix.redffinanciers.utils.setTypeFace
import co.pritetix.redffinanciers.utils.showSnackBarAlert
import co.pritetix.redffinanciers.utils.showSnackBarSuccess
import co.pritetix.redffinanciers.widget.CommentDialog

import com.activity.ActivityManager
import com.util.categories.SystemUtil
import com.util.categories.ValidatorUtil

import kotlinx.android.synthetic.main.request_detail.*

import unnamed.EnvConstant

import webconnect.com.webconnect.WebConnect
import webconnect.com.webconnect.listener.OnWebCallback

/**
 * Clicks come in through the onClick override, pull-to-refresh through onRefresh, and network
 * results through onSuccess and onError. Each result carries the taskId its call set, so every
 * call below must keep a distinct id for the routing to work.
 */
class RequestDetailActivity : BaseAppActivity(), OnWebCallback, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Created once in configInquiredRecycle. Its list is replaced by setAdapterInquiredTypesList
     * when the loaded request has rating questions.
     */
    var adapterQuestion: InquiredQuestionAdapter? = null
    /**
     * The beneficiary's national id, taken from the last setData. The attachment-request buttons
     * and callFileApi read it. It is internal, so other classes in the module can use it too.
     */
    internal var mNid: String? = null
    /**
     * Stays empty until the first successful load. handlingCallAssignApi passes it to the branch
     * and employee search screens under BUNDLE_ID.
     */
    private var cityId = ""
    /**
     * Raw status string from the last setData. It is passed to CommentDialog as BUNDLE_TYPE so the
     * dialog knows which kind of note it is editing.
     */
    private var mStatus = ""
    /**
     * Attachment tapped while storage permission was missing. It is reset on every attachment tap,
     * and onRequestPermissionsResult downloads it once the permission is granted.
     */
    private var mLastAttachmentTryedDownloadWhenPermissionWasNotGranted: Attachment? = null
    /**
     * File-name counterpart of the pending attachment. onRequestPermissionsResult replays the file
     * list's item click for this name after a grant.
     */
    internal var mLastFileTryedDownloadWhenPermissionWasNotGranted: String? = null

    /**
     * The layout must be inflated before config(), because config() touches the synthetic view
     * properties straight away.
     */
    override fun initUI() {
        setContentView(R.layout.request_detail)
        config()
    }

    private fun config() {
        // The toolbar shows only the up arrow, not a title. A press on that arrow reaches
        // onOptionsItemSelected.
        setSupportActionBar(requestInfoToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        // Hides assign for sales persons at start. setData can make it visible again, for example
        // for a BANK_LEAD request viewed by a role other than sales manager.
        if (AppUtils.getRole(this) == WebEndPoint.SALES_PERSON_ROLE) {
            requestInfoAssignBtn.visibility = View.GONE
        }
        setTypeFace(this, getString(R.string.font_bold), requestInfoFeedBackBtn)
        requestInfoRefresh.setOnRefreshListener(this)
        // All of these listeners go to this activity's onClick, which dispatches on view id.
        requestInfoAssignBtn.setOnClickListener(this)
        requestInfoAccept.setOnClickListener(this)
        requestInfoRejectBtn.setOnClickListener(this)
        requestInfoMessageToBeneficiary.setOnClickListener(this)
        requestInfoFeedBackBtn.setOnClickListener(this)
        requestInfoCommand.setOnClickListener(this)
        assignToBranch.setOnClickListener(this)
        assignToSales.setOnClickListener(this)
        rejectFinancier.setOnClickListener(this)
        rejectBeneficiary.setOnClickListener(this)
        requestInfoMobile.setOnClickListener(this)

        // The same 24dp radius is used at the start and at the end, so the feedback button keeps
        // its rounded corners while it runs its start and revert animations.
        val cornerRadius = AppUtils.dpToPx(this, 24f)
        requestInfoFeedBackBtn.setInitialCornerRadius(cornerRadius)
        requestInfoFeedBackBtn.setFinalCornerRadius(cornerRadius)

        // The request id under BUNDLE_ID is the key for the detail fetch, for refreshes and for
        // every action below. Without an id the screen finishes at once.
        val bundle = bundle
        val id = bundle.getString(AppConstants.BUNDLE_ID, "")
        if (!ValidatorUtil.isEmptyOrNull(id)) {
            // The spinner is turned on before the call. onSuccess or onError turns it off when any
            // result arrives.
            requestInfoRefresh.isRefreshing = true
            callApi(id)
            // When the screen was opened from a notification, its id is sent to task 3. onSuccess
            // handles no task 3 result, so that response has no effect on the view.
            if (bundle.containsKey(AppConstants.BUNDLE_NOTIFICATION_ID))
            {
                val notId = bundle.getString(AppConstants.BUNDLE_NOTIFICATION_ID,"")
                callNotificationUpdateStatusApi(notId)
            }
        } else {
            finish()
        }
        // lets the multi-line comment field scroll inside the parent scroll view
        requestInfoFeedBackComment.setOnTouchListener { v, event ->
            v.parent.requestDisallowInterceptTouchEvent(true)
            // ACTION_MASK strips the pointer index, so the check also matches when several fingers
            // are down. On release the parent may intercept again. Returning false lets the
            // EditText handle the event normally.
            if ((event.action and MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                v.parent.requestDisallowInterceptTouchEvent(false)
            }
            false
        }
        // The recycler gets its adapter with an empty list here, so that setData can later refill
        // it without creating it again.
        configInquiredRecycle()

        val drawable = ContextCompat.getDrawable(this, R.drawable.ic_edit)
        // mutate() gives this icon its own state, so the color filter does not tint other users of
        // the same drawable. The tinted icon is then placed at the end side of the command button.
        val editIcon = drawable?.mutate()
        editIcon?.setColorFilter(Color.parseColor("#318A54"), PorterDuff.Mode.SRC_ATOP)
        requestInfoCommand.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, editIcon, null)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The toolbar's home arrow behaves like the system back button.
        if (item != null && item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * GET OPPORTUNITIES/<id> with locale query parameters. Task 2 parses the result as
     * RequestModel. On success it fills the screen and chains the attachment and file-name calls.
     */
    private fun callApi(id: String) {
        val params = AppUtils.localeParam(this)
        WebConnect.with(this, WebEndPoint.OPPORTUNITIES + "/" + id)
                .get()
                .taskId(2)
                .queryParam(params)
                .headerParam(AppUtils.headerParam(this))
                .callback(HttpCallBack(this, this), RequestModel::class.java, ErrorModel::class.java)
                .connect()
    }

    /**
     * POST asking the given recipient (beneficiary or developer) for more attachments for this
     * national id. Task 30 re-enables the attachment buttons, whether the call succeeds or fails.
     */
    private fun callRequestMoreAttachmentsApi(nId: String, receipiend: String) {
        val params = AppUtils.localeParam(this)
        params[WebEndPoint.N_ID] = nId
        params[WebEndPoint.RECIPIENT] = receipiend
        WebConnect.with(this, WebEndPoint.SEND_NOTIFICATION_FOR_MORE_ATTACHMENTS)
                .post()
                .taskId(30)
                .queryParam(params)
                .headerParam(AppUtils.headerParam(this))
                .callback(HttpCallBack(this, this), AttachmentModel::class.java, ErrorModel::class.java)
                .connect()
    }

    /**
     * Returns silently for an empty or null id, so the attachment section then stays hidden.
     */
    private fun callAttachmentApi(nid: String?) {
        if (ValidatorUtil.isEmptyOrNull(nid)) return
        val params = AppUtils.localeParam(this)
        // The !! cannot throw here, because the empty-or-null check above has already returned for
        // null.
        params[WebEndPoint.N_ID] = nid!!
        WebConnect.with(this, WebEndPoint.BENEFICIARY_ATTACHMENT_FILES)
                .get()
                .taskId(20)
                .queryParam(params)
                .headerParam(AppUtils.headerParam(this))
                .callback(HttpCallBack(this, this), AttachmentModel::class.java, ErrorModel::class.java)
                .connect()
    }

    /**
     * Task 22 lists file names. The early return checks the nid argument, while the query value is
     * read from mNid. onSuccess calls setData, which sets mNid from the same nationalityId, before
     * it calls this.
     */
    private fun callFileApi(nid: String?) {
        if (ValidatorUtil.isEmptyOrNull(nid)) return
        val params = AppUtils.localeParam(this)
        params[WebEndPoint.N_ID] = mNid!!
        WebConnect.with(this, WebEndPoint.SHOW_FILES_NAME)
                .get()
                .taskId(22)
                .queryParam(params)
                .headerParam(AppUtils.headerParam(this))
                .callback(HttpCallBack(this, this), FilesModel::class.java, ErrorModel::class.java)
                .connect()
    }
    /**
     * Task 23 registers the callback without result classes. fileName must not be null, or the !!
     * throws before any request is sent.
     */
    private fun callDownloadFileApi(nid: String?,fileName : String?) {
        if (ValidatorUtil.isEmptyOrNull(nid)) return
        val params = AppUtils.localeParam(this)
        params[WebEndPoint.N_ID] = nid!!
        params[WebEndPoint.FILE_NAME] = fileName!!
        WebConnect.with(this, WebEndPoint.DOWNLOAD_FILE)
                .get()
                .taskId(23)
                .queryParam(params)
                .headerParam(AppUtils.headerParam(this))
                .callback(HttpCallBack(this, this))
                .connect()
    }
    /**
     * GET NOTIFICATIONS/<id> as task 3. The notification id comes from the launch extras in
     * config().
     */
    private fun callNotificationUpdateStatusApi(notificationId : String) {
        val params = AppUtils.localeParam(this)
        WebConnect.with(this, WebEndPoint.NOTIFICATIONS +"/"+notificationId)
                .get()
                .taskId(3)
                .queryParam(params)
                .headerParam(AppUtils.headerParam(this))
                .callback(HttpCallBack(this, this), ResponseModel::class.java, ErrorModel::class.java)
                .connect()
    }

    /**
     * PUT with OPP_ID in the body, as task 8. On success onSuccess sets RESULT_OK, shows the
     * assign message and redraws the screen from the returned opportunity.
     */
    private fun callAssignToSalesPersonApi(requestId: String) {
        val param = AppUtils.localeParam(this)
        param.put(WebEndPoint.OPP_ID, requestId)
        WebConnect.with(this, WebEndPoint.ASSING_OOP)
                .put()
                .taskId(8)
                .bodyParam(param)
                .headerParam(AppUtils.headerParam(this))
                .callback(HttpCallBack(this, this), RequestModel::class.java, ErrorModel::class.java)
                .connect()
    }


    /**
     * PUT to the same OPPORTUNITIES/<id> path that the detail fetch reads, with the note under
     * SALESPERSON_NOTE. A task 18 success hides the feedback card again.
     */
    private fun callSendFeedbackCommentApi(recId: String, comment: String) {
        val params = AppUtils.localeParam(this)
        params[WebEndPoint.SALESPERSON_NOTE] = comment
        WebConnect.with(this, WebEndPoint.OPPORTUNITIES + "/" + recId)
                .put()
                .taskId(18)
                .bodyParam(params)
                .headerParam(AppUtils.headerParam(this))
                .callback(HttpCallBack(this, this), ResponseModel::class.java, ErrorModel::class.java)
                .connect()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.requestInfoFeedBackBtn -> {
                // The error label is hidden on every press and shown only when the comment is
                // empty, in which case no call is made.
                requestInfoFeedBackCommentError.visibility = View.INVISIBLE
                if (ValidatorUtil.isEmptyOrNull(requestInfoFeedBackComment.text.toString())) {
                    requestInfoFeedBackCommentError.text = getString(R.string.errro_empty_feedback_comment)
                    requestInfoFeedBackCommentError.visibility = View.VISIBLE
                } else {
                    SystemUtil.hideSoftInput(requestInfoFeedBackComment)
                    // Both onSuccess and onError revert this animation for any task, so the button
                    // returns to normal whichever result comes back first.
                    requestInfoFeedBackBtn.startAnimation()
                    val id = bundle.getString(AppConstants.BUNDLE_ID, "")
                    callSendFeedbackCommentApi(id, requestInfoFeedBackComment!!.text.toString())
                }
            }
            // Reject first shows two choices (financier or beneficiary) over an overlay, and
            // slides the three action buttons down out of the way.
            R.id.requestInfoRejectBtn -> {
                showRejectBtnsWithAnimation()
                hideActionBtnsWithAnimation()
            }
            // ApproveReasonActivity is started with request code 45. Its OK result reaches
            // onActivityResult, which reloads the request after a delay.
            R.id.requestInfoAccept -> {
                val extras = Bundle()
                extras.putString(AppConstants.BUNDLE_ID, bundle.getString(AppConstants.BUNDLE_ID))
                ActivityManager.with(this)
                        .startActivityForResult(ApproveReasonActivity::class.java, 45)
                        .bundle(extras)
                        .animation(R.anim.slide_in_right, R.anim.slide_out_right)
                        .build()
            }
            R.id.requestInfoAssignBtn -> {
                // A sales person confirms in a dialog and then assigns through task 8 directly.
                // Every other role goes through handleAssignDependingInRole.
                if (AppUtils.getRole(this) == WebEndPoint.SALES_PERSON_ROLE) {
                    AppUtils.dialog(this,
                            getString(R.string.mes_assign_selsperson)
                            , getString(R.string.yes)
                            , getString(R.string.cancel)
                    ) { dialog, which ->
                        startRefresh(requestInfoRefresh)
                        val id = bundle.getString(AppConstants.BUNDLE_ID, "")
                        callAssignToSalesPersonApi(id)
                    }
                } else {
                    handleAssignDependingInRole()
                }
            }
            // ACTION_DIAL only opens the dialer with the number filled in. No call is placed, so
            // no call permission is needed. The number is read from the mobile field's current
            // text.
            R.id.requestInfoMobile -> {
                val callDialog = AlertDialog.Builder(this, R.style.LightDialogTheme).setTitle(R.string.are_you_sure_Call)
                        .setPositiveButton(R.string.yes, object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface?, which: Int) {
                                val uri = Uri.parse("tel:" + requestInfoMobile.text.toString())
                                val intent = Intent(Intent.ACTION_DIAL, uri)
                                startActivity(intent)
                            }
                        }).setNegativeButton(R.string.cancel, null).create()
                // The buttons are colored in the show listener because AlertDialog returns them
                // from getButton only once the dialog has been shown.
                callDialog.setOnShowListener {
                    callDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(callDialog.context, R.color.accepted))
                    callDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(callDialog.context, R.color.reject))
                }
                callDialog.show()
            }
            // The choice opens the matching search screen, then the overlay closes and the action
            // buttons slide back up.
            R.id.assignToBranch, R.id.assignToSales -> {
                handlingCallAssignApi(v)
                hideLayerWithAssignBtnsAndRejectBtns(layer)
            }
            // The reject choice opens RejectReasonActivity with request code 45, carrying the
            // reject type.
            R.id.rejectFinancier, R.id.rejectBeneficiary -> {
                handlingCallRejectApi(v)
                hideLayerWithAssignBtnsAndRejectBtns(layer)
            }
            // The dialog receives the current status and the button's current label as its title.
            // Its callback posts the chosen note id and free-text reason through task 51.
            R.id.requestInfoCommand -> {
                val dialogArgs = Bundle()
                dialogArgs.putString(AppConstants.BUNDLE_TYPE, mStatus)
                dialogArgs.putString(AppConstants.BUNDLE_TITLE, requestInfoCommand.text.toString())
                CommentDialog()
                        .clickCallBack { view, noteId, otherReason ->
                            startRefresh(requestInfoRefresh)
                            val requestId = bundle.getString(AppConstants.BUNDLE_ID, "")
                            callPostNote(requestId, noteId, otherReason)
                        }
                        .arguments(dialogArgs)
                        .show(supportFragmentManager, "CommentDialog")
            }
            R.id.requestInfoMessageToBeneficiary -> {
                // Reveals the feedback editor in place of the button. A task 18 success in
                // onSuccess swaps them back.
                requestInfoFeedBackCard.visibility = View.VISIBLE
                requestInfoMessageToBeneficiary.visibility = View.GONE
            }
        }
    }

    /**
     * POST with opportunity id, note id and free-text reason as task 51. On success onSuccess
     * shows the returned note text in the comment row.
     */
    private fun callPostNote(recID: String, recommendationStatusNotedID: String, otherReason: String) {
        val param = AppUtils.localeParam(this)
        param.put(WebEndPoint.OPP_ID, recID)
        param.put(WebEndPoint.RECOMMENDATION_STATUS_NOTE_ID, recommendationStatusNotedID)
        param.put(WebEndPoint.OTHER_REASON, otherReason)
        WebConnect.with(this, WebEndPoint.OPPO_RECOMMEDATION_STATUS_NOTE_URL)
                .post()
                .taskId(51)
                .bodyParam(param)
                .headerParam(AppUtils.headerParam(this))
                .callback(HttpCallBack(this, this), RecommendationNoteResponse::class.java, ErrorModel::class.java)
                .connect()
    }

    /**
     * PUT to UPDATE_STATUS, formatted with the request id. APPROVAL_NOTE is sent only for a
     * non-empty reason. A task 21 success sets RESULT_OK and redraws the screen from the response.
     */
    private fun callUpdateStatusApi(recId: String, newStatus: String, reason: String) {
        val params = AppUtils.localeParam(this)
        params[WebEndPoint.RECOMMENDATION_STATUS] = newStatus
        if (!ValidatorUtil.isEmptyOrNull(reason)) {
            params[WebEndPoint.APPROVAL_NOTE] = reason
        }
        val url = String.format(WebEndPoint.UPDATE_STATUS, recId)

        WebConnect.with(this, url)
                .put()
                .taskId(21)
                .bodyParam(params)
                .headerParam(AppUtils.headerParam(this))
                .callback(HttpCallBack(this, this), RequestModel::class.java, ErrorModel::class.java)
                .connect()
    }

    /**
     * Shows the message and then re-fetches the request after REFRESH_THEN_CALL_API_DELAY.
     * onActivityResult passes null for the message after code 45.
     */
    private fun onOpparunityStatusUPdate(mes: String?) {
        showSnackBarSuccess(this, mes)
        // Handler() binds to the looper of the calling thread. That is the main thread here, so
        // the delayed runnable can touch views.
        val timer = Handler()
        val runnable = object : Runnable {
            override fun run() {
                startRefresh(requestInfoRefresh)
                val id = bundle.getString(AppConstants.BUNDLE_ID, "")
                callApi(id)
            }
        }
        timer.postDelayed(runnable, AppConstants.REFRESH_THEN_CALL_API_DELAY)
    }

    /**
     * A null model changes nothing. The three state fields are set first because later clicks and
     * chained calls read them.
     */
    fun setData(model: Request?) {
        model ?: return
        cityId = model.cityId
        mStatus = model.status
        mNid = model.nationalityId

        requestInfoTitle.text = getString(R.string.request) + " #" + model.id

        // The status must parse as an integer, or parseInt throws NumberFormatException. The same
        // constants are compared again below as strings through toString().
        when (Integer.parseInt(model.status)) {
            // Each status group sets the title dot, the status chip background and the text color
            // from one of three resource sets: accepted, golden or reject.
            WebEndPoint.ACCEPTED_BY_LENDER -> {
                requestInfoTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.shape_circle_accept, 0, 0, 0)
                requestInfoOppStatus.setBackgroundResource(R.drawable.shape_rec_state_accepted)
                requestInfoOppStatus.setTextColor(ContextCompat.getColor(this, R.color.accepted))
            }
            WebEndPoint.BANK_LEAD, WebEndPoint.ASSIGNED_TO_THE_BRANCH -> {
                requestInfoTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.shape_circle_state_golden, 0, 0, 0)
                requestInfoOppStatus.setBackgroundResource(R.drawable.shape_rec_state_state_golden)
                requestInfoOppStatus.setTextColor(ContextCompat.getColor(this, R.color.state_golden))
            }
            WebEndPoint.ASSIGNED_TO_SALES_PARSON -> {
                requestInfoTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.shape_circle_state_golden, 0, 0, 0)
                requestInfoOppStatus.setBackgroundResource(R.drawable.shape_rec_state_state_golden)
                requestInfoOppStatus.setTextColor(ContextCompat.getColor(this, R.color.state_golden))
            }

            WebEndPoint.REJECTED, WebEndPoint.REJECTED_BY_BENEFICIARY, WebEndPoint.NOT_ACCEPTED_BY_BANK -> {
                requestInfoTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.shape_circle_reject, 0, 0, 0)
                requestInfoOppStatus.setBackgroundResource(R.drawable.shape_rec_reject)
                requestInfoOppStatus.setTextColor(ContextCompat.getColor(this, R.color.reject))
            }

            WebEndPoint.APPLIED, WebEndPoint.SIGNED -> {
                requestInfoTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.shape_circle_accept, 0, 0, 0)
                requestInfoOppStatus.setBackgroundResource(R.drawable.shape_rec_state_accepted)
                requestInfoOppStatus.setTextColor(ContextCompat.getColor(this, R.color.accepted))
            }
            else -> {
                requestInfoTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.shape_circle_state_golden, 0, 0, 0)
                requestInfoOppStatus.setBackgroundResource(R.drawable.shape_rec_state_state_golden)
                requestInfoOppStatus.setTextColor(ContextCompat.getColor(this, R.color.state_golden))
            }
        }
        // The fields are copied as they are. Setting null text on a TextView shows it empty.
        requestInfoIdNumber.text = model.nationalityId
        requestInfoFullName.text = model.beneficiaryName
        requestInfoMobile.text = model.mobile
        requestInfoAge.text = model.age
        requestInfoProductType.text = model.productTypeName
        requestInfoSallaryBank.text = model.salaryBank
        requestInfoBasicSallary.text = model.basicSalary
        requestInfoHousingAllowance.text = model.allowance
        requestInfoTotalSalary.text = model.totalSalary
        requestInfoAdvancePayment.text = model.advancePayment
        requestInfoProjectName.text = model.projectName
        requestInfoJobTitle.text = model.jobTitle
        requestInfoJobType.text = model.jobType
        requestInfoOppStatus.text = model.statusLabel
        requestInfoSponsor.text = model.sponsor
        requestInfoFeedBackComment.setText(model.salesPersonNote)


        // setData only hides these two rows when the value is empty. Nothing here turns them
        // visible again.
        if (ValidatorUtil.isEmptyOrNull(model.projectName)) {
            requestInfoProjectName.visibility = View.GONE
            requestInfoProjectNameTitle.visibility = View.GONE
        }
        if (ValidatorUtil.isEmptyOrNull(model.advancePayment)) {
            requestInfoAdvancePayment.visibility = View.GONE
            requestInfoAdvancePaymentTitle.visibility = View.GONE
        }

        // The sales person and branch rows start out hidden and are shown only when the server
        // sends a name.
        if (!ValidatorUtil.isEmptyOrNull(model.salesPersonName)) {
            requestInfoSalesPersonNameTitle.visibility = View.VISIBLE
            requestInfoSalesPersonName.visibility = View.VISIBLE
            requestInfoSalesPersonName.text = model.salesPersonName
        }
        if (!ValidatorUtil.isEmptyOrNull(model.branchName)) {
            requestInfoSalesBranchNameTitle.visibility = View.VISIBLE
            requestInfoSalesBranchName.visibility = View.VISIBLE
            requestInfoSalesBranchName.text = model.branchName
        }
        setCommandData(model.recommendationStatusNotes)

        // With a recommendation timer, a sales person gets the timer text but the badge is set
        // GONE and tinted with the reject color. Other roles see remainingDateLabel, tinted
        // golden, only when it is present. Without a timer, a non-null remainingDateLabel is
        // shown. background must not be null, or the !! throws.
        val background = reqItemSLA.background
        if (!ValidatorUtil.isEmptyOrNull(model.recommendationTimer)) {
            DrawableCompat.wrap(background!!)
            if (AppUtils.getRole(this) == WebEndPoint.SALES_PERSON_ROLE) {
                reqItemSLA.text = model.recommendationTimer
                reqItemSLA.visibility = View.GONE
                DrawableCompat.setTintList(background, ContextCompat.getColorStateList(this, R.color.reject))
            } else {
                if (model.remainingDateLabel != null) {
                    reqItemSLA.text = model.remainingDateLabel
                    reqItemSLA.visibility = View.VISIBLE
                    DrawableCompat.setTintList(background, ContextCompat.getColorStateList(this, R.color.state_golden))
                }
            }
        } else if (model.remainingDateLabel != null) {
            reqItemSLA.visibility = View.VISIBLE
            reqItemSLA.text = model.remainingDateLabel
            DrawableCompat.setTintList(background, ContextCompat.getColorStateList(this, R.color.state_golden))
        }

        // The sponsor row is shown only for APPLIED or SIGNED. In those two statuses the
        // message-to-beneficiary button is also hidden.
        if (!model.status.equals(WebEndPoint.APPLIED.toString(), ignoreCase = true) && !model.status.equals(WebEndPoint.SIGNED.toString(), ignoreCase = true)) {
            requestInfoSponsorTitle.visibility = View.GONE
            requestInfoSponsor.visibility = View.GONE
        } else {
            requestInfoSponsorTitle.visibility = View.VISIBLE
            requestInfoSponsor.visibility = View.VISIBLE
            requestInfoMessageToBeneficiary.visibility = View.GONE
        }

        // Status and role decide which actions are shown. For example, a BANK_LEAD request viewed
        // by a sales manager shows only assign, while other roles see assign, reject and accept.
        // The note button is hidden for BANK_LEAD.
        if (model.status.equals(WebEndPoint.BANK_LEAD.toString(), ignoreCase = true)) {
            if (AppUtils.getRole(this) == WebEndPoint.SALES_MANAGER_ROLE) {
                requestInfoAssignBtn.visibility = View.VISIBLE
                requestInfoRejectBtn.visibility = View.GONE
                requestInfoAccept.visibility = View.GONE
            } else {
                requestInfoAssignBtn.visibility = View.VISIBLE
                requestInfoRejectBtn.visibility = View.VISIBLE
                requestInfoAccept.visibility = View.VISIBLE
            }
            requestInfoCommand.visibility = View.GONE
        } else if (model.status.equals(WebEndPoint.ASSIGNED_TO_THE_BRANCH.toString(), ignoreCase = true)) {
            requestInfoAssignBtn.visibility = View.VISIBLE
            requestInfoRejectBtn.visibility = View.VISIBLE
            requestInfoAccept.visibility = View.VISIBLE
            requestInfoCommand.visibility = View.GONE
        } else if (model.status.equals(WebEndPoint.ASSIGNED_TO_SALES_PARSON.toString(), ignoreCase = true)) {
            // With no stored user, the action buttons keep whatever visibility they had before.
            // Roles other than sub-admin, region manager or sales manager lose assign but keep
            // reject and accept.
            val user = AppUtils.getUserModel(this)
            if (user != null) {
                if (user.role == WebEndPoint.SUB_ADMIN_ROLE || user.role == WebEndPoint.REGION_MANAGER_ROLE) {
                    requestInfoAssignBtn.visibility = View.VISIBLE
                    requestInfoRejectBtn.visibility = View.VISIBLE
                    requestInfoAccept.visibility = View.VISIBLE
                } else {
                    if (user.role == WebEndPoint.SALES_MANAGER_ROLE) {
                        requestInfoAssignBtn.visibility = View.VISIBLE
                        requestInfoRejectBtn.visibility = View.VISIBLE
                        requestInfoAccept.visibility = View.VISIBLE
                    } else {
                        requestInfoAssignBtn.visibility = View.GONE
                        requestInfoRejectBtn.visibility = View.VISIBLE
                        requestInfoAccept.visibility = View.VISIBLE
                    }
                }
            }
            // The label says send when no note exists yet and update when one does.
            if (ValidatorUtil.isEmptyOrNull(model.recommendationStatusNotes))
                requestInfoCommand.text = getString(R.string.Send_note)
            else
                requestInfoCommand.text = getString(R.string.update_note)

            requestInfoCommand.visibility = View.VISIBLE
        } else if (model.status.equals(WebEndPoint.ACCEPTED_BY_LENDER.toString(), ignoreCase = true)) {
            requestInfoAssignBtn.visibility = View.GONE
            requestInfoRejectBtn.visibility = View.VISIBLE
            requestInfoAccept.visibility = View.GONE
            requestInfoCommand.text = getString(R.string.update_approve_reason)
            requestInfoCommand.visibility = View.VISIBLE
        } else if (model.status.equals(WebEndPoint.REJECTED.toString(), ignoreCase = true) || model.status.equals(WebEndPoint.NOT_ACCEPTED_BY_BANK.toString(), ignoreCase = true) || model.status.equals(WebEndPoint.REJECTED_BY_BENEFICIARY.toString(), ignoreCase = true)) {
            requestInfoAssignBtn.visibility = View.GONE
            requestInfoRejectBtn.visibility = View.GONE
            requestInfoAccept.visibility = View.VISIBLE
            requestInfoCommand.text = getString(R.string.update_reject_reason)
            requestInfoCommand.visibility = View.VISIBLE
        } else {
            requestInfoAssignBtn.visibility = View.GONE
            requestInfoRejectBtn.visibility = View.GONE
            requestInfoAccept.visibility = View.GONE
            requestInfoCommand.visibility = View.GONE
        }
        // Once data has arrived, the empty-state placeholders are hidden.
        requestInfoEmpty.visibility = View.GONE
        requestInfoBtnEmpty.visibility = View.GONE

        // The rating section is made visible only here, so a request without questions keeps it
        // hidden.
        val questions = model.rating?.ratingType?.questions
        if (questions != null) {
            setAdapterInquiredTypesList(questions)
            requestRateTitle.visibility = View.VISIBLE
            requestRateCare.visibility = View.VISIBLE
        }
    }

    /**
     * Shows the note row only when there is note text, and hides both the title and the value
     * otherwise.
     */
    private fun setCommandData(recommendationStatusNotes: String?) {
        if (!ValidatorUtil.isEmptyOrNull(recommendationStatusNotes)) {
            requestInfoEmpCommentTitle.visibility = View.VISIBLE
            requestInfoEmpComment.visibility = View.VISIBLE
            requestInfoEmpComment.text = recommendationStatusNotes
        } else {
            requestInfoEmpCommentTitle.visibility = View.GONE
            requestInfoEmpComment.visibility = View.GONE
        }
    }

    /**
     * Pull-to-refresh re-runs the detail fetch with the same launch id. The refresh layout has
     * already turned its own spinner on.
     */
    override fun onRefresh() {
        val id = bundle.getString(AppConstants.BUNDLE_ID, "")
        callApi(id)
    }

    override fun <T> onSuccess(result: T, taskId: Int) {
        // A result arriving while the activity is finishing is dropped, so views are not updated
        // on a screen that is closing.
        if (isFinishing) {
            return
        }
        // For every result, whichever task it belongs to, the spinner is stopped and the feedback
        // button is reverted.
        requestInfoRefresh.isRefreshing = false
        requestInfoFeedBackBtn.revertAnimation()
        if (result is RequestModel) {
            when (taskId) {
                2 -> {
                    setData(result.data?.opportunity)
                    result.data?.opportunity?.let {
                        // For the product whose serial number matches PROFUCT_TYPE_SEAL_ON_MAP_NO,
                        // the refresh indicator is started again. The call is posted to run after
                        // this handler, which has just stopped it.
                        if (it.productTypeSerialNo != null && it.productTypeSerialNo.equals(WebEndPoint.PROFUCT_TYPE_SEAL_ON_MAP_NO, ignoreCase = true)) {
                            requestInfoRefresh.post { startRefresh(requestInfoRefresh) }
                        }
                    }
                    // Both chained calls return early when the opportunity or its national id is
                    // missing.
                    callAttachmentApi(result.data?.opportunity?.nationalityId)
                    callFileApi(result.data?.opportunity?.nationalityId)
                }
                // Task 21 (status update) and task 8 (assign) both set RESULT_OK for the caller
                // and redraw the screen from the returned opportunity.
                21 -> {
                    setResult(RESULT_OK)
                    showSnackBarSuccess(this, getString(R.string.accept_successful))
                    setData(result.data?.opportunity)
                }
                8 -> {
                    setResult(RESULT_OK)
                    showSnackBarSuccess(this, getString(R.string.assign_successful))
                    setData(result.data?.opportunity)
                }
            }
        } else if (result is RecommendationNoteResponse) {
            when (taskId) {
                51 -> {
                    showSnackBarSuccess(this, result.message)
                    // The note's name is preferred. When it is empty, the free-text otherReason is
                    // shown instead.
                    if (!ValidatorUtil.isEmptyOrNull(result.data?.recommendationNote?.name)) {
                        setCommandData(result.data?.recommendationNote?.name)
                    } else {
                        setCommandData(result.data?.recommendationNote?.otherReason)
                    }
                }
            }
        }else if(result is AttachmentModel ){
            if(taskId == 20 ) {
                // Only a non-empty list fills the attachment row and reveals the two request-more
                // buttons. An empty or missing list leaves the screen as it is.
                if (result.data != null && result.data?.attachment != null && result.data?.attachment?.isNotEmpty()!!) {
                    setAttachmentList(result.data?.attachment!!)
                    prepareAttachmentsBtn()
                }
            }else if(taskId == 30 ){
                // Both request buttons are re-enabled. isSendStatus is compared as text with
                // "true", ignoring case, and anything else shows the server's message as an alert.
                enableAttachmentBtns()
                 if(result.data?.isSendStatus.equals("true",ignoreCase = true))
                     showSnackBarSuccess(this,getString(R.string.send_successfully))
                 else
                     showSnackBarAlert(this,result.data?.message)
            }
        }
        else if(result is FilesModel ){
            when(taskId){
                22->{
                    requestInfoRefresh.isRefreshing = false
                    // A non-empty name list fills the file row. An empty or missing one leaves any
                    // earlier list in place.
                    if (result.data != null && result.data?.fileName != null && result.data?.fileName?.isNotEmpty()!!) {
                        result.data?.fileName?.let {setFilesList(it)  }
                    }
                }
            }
        }else if(result is ResponseModel ){
            when(taskId){
                18->{
                    // The feedback was saved, so the editor card closes and the button that opens
                    // it comes back.
                    showSnackBarSuccess(this, result.message)
                    requestInfoFeedBackCard.visibility = View.GONE
                    requestInfoMessageToBeneficiary.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Re-enables both buttons, even though only the tapped one was disabled.
     */
    private fun enableAttachmentBtns() {
        requestAttachmentBeneficiary.isEnabled = true
        requestAttachmentDeveloper.isEnabled = true
    }
    /**
     * Only the tapped button is disabled, which blocks a repeat request until a task 30 result
     * arrives.
     */
    private fun disableAttachmentBtns(btn : View) {
        btn.isEnabled = false
    }

    /**
     * Runs on every task 20 success. setOnClickListener replaces the earlier listener, so clicks
     * do not stack up.
     */
    private fun prepareAttachmentsBtn() {
        requestAttachmentBeneficiary.visibility = View.VISIBLE
        requestAttachmentDeveloper.visibility = View.VISIBLE

        requestAttachmentBeneficiary.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Nothing happens when the national id is empty. Otherwise the spinner is turned
                // on only if it is not already running.
                if (!ValidatorUtil.isEmptyOrNull(mNid)){
                    if (!requestInfoRefresh.isRefreshing){
                        requestInfoRefresh.isRefreshing = true
                    }
                    callRequestMoreAttachmentsApi(mNid!!,WebEndPoint.RECIPIENT_BENEFICIRY)
                    disableAttachmentBtns(v!!)
                }
            }
        })

        // Same as the beneficiary button, but with the developer as the recipient.
        requestAttachmentDeveloper.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if (!ValidatorUtil.isEmptyOrNull(mNid)){
                    if (!requestInfoRefresh.isRefreshing){
                        requestInfoRefresh.isRefreshing = true
                    }
                    callRequestMoreAttachmentsApi(mNid!!,WebEndPoint.RECIPIENT_DEVELOPER)
                    disableAttachmentBtns(v!!)
                }
            }
        })

    }



    /**
     * Like onSuccess, this ignores results when finishing, and it stops the spinner and button
     * animation for any task.
     */
    override fun <T> onError(result: T, message: String?, taskId: Int) {
        if (isFinishing) {
            return
        }
        requestInfoRefresh.isRefreshing = false
        requestInfoFeedBackBtn.revertAnimation()

        // The callback's message is preferred. If it is empty, the message from an ErrorModel body
        // is used. If neither exists, null is passed to the alert.
        var mes = message
        if (ValidatorUtil.isEmptyOrNull(mes))
            mes = if (result is ErrorModel) result.message else null
        // in case of failure after requesting more attachments
        if(taskId == 30)
            enableAttachmentBtns()

        showSnackBarAlert(this, mes)
    }

    /**
     * Only OK results are acted on. Both codes set RESULT_OK so the caller knows the request
     * changed. Code 45 (approve or reject reason) reloads after a delay, while 46 (assign search)
     * reloads at once.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                45 -> {
                    setResult(RESULT_OK)
                    onOpparunityStatusUPdate(null)
                }
                46 -> {
                    setResult(RESULT_OK)
                    startRefresh(requestInfoRefresh)
                    onRefresh()
                }
            }
        }
    }

    /**
     * Every caller passes the overlay view. Its touch listener is removed, and both choice sets
     * animate back even if only one was open. The action buttons then slide up again.
     */
    fun hideLayerWithAssignBtnsAndRejectBtns(v: View) {
        v.setOnTouchListener(null)
        layer.visibility = View.GONE
        hideAssignBtnsWithAnimation()
        hideRejectBtnsWithAnimation()
        showActionBtnsWithAnimation()
    }

    /**
     * Each button moves down by its own measured height from its current y. For example, y = 800
     * with a height of 120 goes to 920, and showActionBtnsWithAnimation moves it back to 800. The
     * two calls must stay paired, or the buttons drift.
     */
    fun hideActionBtnsWithAnimation() {
        val set = AnimatorSet()

        val acceptMove = ObjectAnimator.ofFloat<View>(requestInfoAccept, View.Y, requestInfoAccept.y + requestInfoAccept.measuredHeight)
        val rejectMove = ObjectAnimator.ofFloat<View>(requestInfoRejectBtn, View.Y, requestInfoRejectBtn.y + requestInfoRejectBtn.measuredHeight)
        val assignMove = ObjectAnimator.ofFloat<View>(requestInfoAssignBtn, View.Y, requestInfoAssignBtn.y + requestInfoAssignBtn.measuredHeight)

        set.playTogether(acceptMove, rejectMove, assignMove)
        set.duration = 350
        set.start()
    }

    /**
     * The mirror of the hide: each button moves up by its own measured height from its current y.
     */
    fun showActionBtnsWithAnimation() {
        val set = AnimatorSet()

        val acceptMove = ObjectAnimator.ofFloat<View>(requestInfoAccept, View.Y, requestInfoAccept.y - requestInfoAccept.measuredHeight)
        val rejectMove = ObjectAnimator.ofFloat<View>(requestInfoRejectBtn, View.Y, requestInfoRejectBtn.y - requestInfoRejectBtn.measuredHeight)
        val assignMove = ObjectAnimator.ofFloat<View>(requestInfoAssignBtn, View.Y, requestInfoAssignBtn.y - requestInfoAssignBtn.measuredHeight)

        set.playTogether(acceptMove, rejectMove, assignMove)
        set.duration = 350
        set.start()
    }

    /**
     * The measuring runs in post() so measuredWidth and measuredHeight are known after layout.
     * Sales moves right by half its width and up by 1.5 times its height: a 200 by 100 button ends
     * at x +100 and y -150, overshooting on the way.
     */
    fun showAssignBtnsWithAnimation() {
        assignToSales.visibility = View.VISIBLE
        assignToBranch.visibility = View.VISIBLE
        layer.visibility = View.VISIBLE
        // Any touch on the overlay closes the choices. Returning false lets the touch pass on.
        layer.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent?): Boolean {
                hideLayerWithAssignBtnsAndRejectBtns(v)
                return false
            }
        })

        assignToSales.post(object : Runnable {
            override fun run() {
                val offsetX = (assignToSales.measuredWidth / 2).toFloat()
                val offsetY = (0 - 1.5 * assignToSales.measuredHeight).toFloat()
                val moveY = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0f, offsetY)
                val moveX = PropertyValuesHolder.ofFloat(View.TRANSLATION_X, offsetX)
                val animator = ObjectAnimator.ofPropertyValuesHolder(assignToSales, moveY, moveX)
                animator.duration = 1000
                animator.interpolator = OvershootInterpolator()
                animator.start()
            }
        })
        assignToBranch.post(object : Runnable {
            override fun run() {
                val offsetX = (assignToBranch.measuredWidth / 2).toFloat()
                // Branch moves left by half its own width. Its vertical offset uses assignToSales'
                // height, so both buttons end up at the same height when their heights differ.
                val offsetY = (0 - 1.5 * assignToSales.measuredHeight).toFloat()
                val moveY = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0f, offsetY)
                val moveX = PropertyValuesHolder.ofFloat(View.TRANSLATION_X, -offsetX)
                val animator = ObjectAnimator.ofPropertyValuesHolder(assignToBranch, moveY, moveX)
                animator.duration = 1000
                animator.interpolator = OvershootInterpolator()
                animator.start()
            }
        })
    }

    /**
     * Only the Y translation is animated back to 0, and the X offset stays. Both buttons are set
     * GONE when the sales animator ends.
     */
    fun hideAssignBtnsWithAnimation() {
        val salesAnimator = ObjectAnimator.ofFloat<View>(assignToSales, View.TRANSLATION_Y, 0f)
        salesAnimator.duration = 1000
        salesAnimator.interpolator = OvershootInterpolator()
        salesAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                assignToSales.visibility = View.GONE
                assignToBranch.visibility = View.GONE
            }
        })
        salesAnimator.start()

        val branchAnimator = ObjectAnimator.ofFloat<View>(assignToBranch, View.TRANSLATION_Y, 0f)
        branchAnimator.duration = 1000
        branchAnimator.interpolator = OvershootInterpolator()
        branchAnimator.start()
    }


    /**
     * Same layout as the assign choices. Financier moves right by half of rejectBeneficiary's
     * width, and beneficiary moves left by half of its own width.
     */
    fun showRejectBtnsWithAnimation() {
        rejectFinancier.visibility = View.VISIBLE
        rejectBeneficiary.visibility = View.VISIBLE
        layer.visibility = View.VISIBLE
        layer.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent?): Boolean {
                hideLayerWithAssignBtnsAndRejectBtns(v)
                return false
            }
        })

        rejectFinancier.post(object : Runnable {
            override fun run() {
                val offsetX = (rejectBeneficiary.measuredWidth / 2).toFloat()
                val offsetY = (0 - 1.5 * rejectFinancier.measuredHeight).toFloat()
                val moveY = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0f, offsetY)
                val moveX = PropertyValuesHolder.ofFloat(View.TRANSLATION_X, offsetX)
                val animator = ObjectAnimator.ofPropertyValuesHolder(rejectFinancier, moveY, moveX)
                animator.duration = 1000
                animator.interpolator = OvershootInterpolator()
                animator.start()
            }
        })
        rejectBeneficiary.post(object : Runnable {
            override fun run() {
                val offsetX = (rejectBeneficiary.measuredWidth / 2).toFloat()
                val offsetY = (0 - 1.5 * rejectBeneficiary.measuredHeight).toFloat()
                val moveY = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0f, offsetY)
                val moveX = PropertyValuesHolder.ofFloat(View.TRANSLATION_X, -offsetX)
                val animator = ObjectAnimator.ofPropertyValuesHolder(rejectBeneficiary, moveY, moveX)
                animator.duration = 1000
                animator.interpolator = OvershootInterpolator()
                animator.start()
            }
        })
    }

    /**
     * Resets only the Y translation. Both reject buttons are set GONE when the financier animator
     * ends.
     */
    fun hideRejectBtnsWithAnimation() {
        val financierAnimator = ObjectAnimator.ofFloat<View>(rejectFinancier, View.TRANSLATION_Y, 0f)
        financierAnimator.duration = 1000
        financierAnimator.interpolator = OvershootInterpolator()
        financierAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                rejectFinancier.visibility = View.GONE
                rejectBeneficiary.visibility = View.GONE
            }
        })
        financierAnimator.start()

        val beneficiaryAnimator = ObjectAnimator.ofFloat<View>(rejectBeneficiary, View.TRANSLATION_Y, 0f)
        beneficiaryAnimator.duration = 1000
        beneficiaryAnimator.interpolator = OvershootInterpolator()
        beneficiaryAnimator.start()
    }

    /**
     * Sub-admins and region managers choose between branch and sales. A sales manager goes
     * straight to the employee search through a throwaway view that carries the assignToSales id.
     * Other roles get no action.
     */
    fun handleAssignDependingInRole() {
        val role = AppUtils.getRole(this)
        if (role == WebEndPoint.SUB_ADMIN_ROLE || role == WebEndPoint.REGION_MANAGER_ROLE) {
            showAssignBranchSalesBtns()
            hideActionBtnsWithAnimation()
        } else {
            if (AppUtils.getRole(this) == WebEndPoint.SALES_MANAGER_ROLE) {
                val btn = View(this)
                btn.id = R.id.assignToSales
                handlingCallAssignApi(btn)
            }
        }
    }

    /**
     * The single request id (empty if missing) goes in a list under BUNDLE_MODEL. BUNDLE_ID here
     * carries the city id, not the request id. Request code 46 brings the OK result back to
     * onActivityResult.
     */
    private fun handlingCallAssignApi(v: View) {
        val extras = Bundle()
        val id = bundle.getString(AppConstants.BUNDLE_ID)
        val idList = ArrayList<String>()
        idList.add(id ?: "")
        extras.putSerializable(AppConstants.BUNDLE_MODEL, idList)
        extras.putString(AppConstants.BUNDLE_ID, cityId)
        val activity: Class<*>
        // Only the assignToBranch id selects the branch search. Any other view, including the
        // throwaway view, selects the employee search.
        if (v.id == R.id.assignToBranch) {
            activity = BranchSearchActivity::class.java
        } else {
            activity = EmploySearchActivity::class.java
        }
        ActivityManager.with(this).startActivityForResult(activity, 46).bundle(extras)
                .animation(R.anim.slide_up, R.anim.slide_down)
                .build()
    }

    private fun handlingCallRejectApi(v: View) {
        val extras = Bundle()
        extras.putString(AppConstants.BUNDLE_ID, bundle.getString(AppConstants.BUNDLE_ID))
        // rejectFinancier sends REJECTED as the type. Every other view sends
        // REJECTED_BY_BENEFICIARY.
        if (v.id == R.id.rejectFinancier) {
            extras.putInt(AppConstants.BUNDLE_TYPE, WebEndPoint.REJECTED)
        } else {
            extras.putInt(AppConstants.BUNDLE_TYPE, WebEndPoint.REJECTED_BY_BENEFICIARY)
        }
        ActivityManager.with(this).startActivityForResult(RejectReasonActivity::class.java, 45)
                .bundle(extras)
                .animation(R.anim.slide_in_right, R.anim.slide_out_right)
                .build()
    }

    private fun showAssignBranchSalesBtns() {
        showAssignBtnsWithAnimation()
    }


    /**
     * Nested scrolling is off, so the list scrolls with the page. The adapter is created only once
     * and starts with an empty list.
     */
    private fun configInquiredRecycle() {
        requestRateRecycle.layoutManager = LinearLayoutManager(this)
        requestRateRecycle.setHasFixedSize(true)
        requestRateRecycle.isNestedScrollingEnabled = false
        if (adapterQuestion == null)
            adapterQuestion = InquiredQuestionAdapter(this)
        adapterQuestion?.setList(emptyList())
        requestRateRecycle.adapter = adapterQuestion
    }

    /**
     * Replaces the question list, sets the adapter's isViewHolderEnable to false, and redraws
     * every row.
     */
    private fun setAdapterInquiredTypesList(currentInquiredTypes: List<QuestionModel>) {
        adapterQuestion?.setList(currentInquiredTypes)
        adapterQuestion?.isViewHolderEnable = false
        adapterQuestion?.notifyDataSetChanged()
    }

    /**
     * An empty list returns early and keeps any earlier items. The first non-empty call builds the
     * horizontal list and its click handler. Later calls only swap the data.
     */
    private fun setAttachmentList(attachments :List<Attachment>){
        if(attachments.isEmpty()) return
        if(requestAttachmentRecycler.adapter == null) {
            requestAttachmentRecycler.layoutManager =
                    LinearLayoutManager(this,RecyclerView.HORIZONTAL,false)
            requestAttachmentRecycler.adapter = AttachmentAdapter(this).apply {
                setList(attachments)
                setOnItemClickListener(object : BaseRecyclerViewAdapter.OnItemClickListener<Any?>{
                    override fun onItemClick(view: View?, position: Int, item: Any?) {
                        if(item is Attachment){
                            mLastAttachmentTryedDownloadWhenPermissionWasNotGranted = null
                            if (checkStoragePermission()) {
                                var url = item.fileUrl?.replace("workspace://SpacesStore/","")
                                Log.d("mud", "url:$url ")
                                val completeUrl = getCompleteDownloadUrl(url)
                                requestDownloadFileViaDownloadManager(completeUrl,item.name.toString(),getString(R.string.application_name),getString(R.string.download)+" "+item.name
                                )
                            } else {
                                // Without permission, the tapped item is kept and the request
                                // dialog is shown. onRequestPermissionsResult finishes the
                                // download after a grant.
                                mLastAttachmentTryedDownloadWhenPermissionWasNotGranted = item
                                askUserForStorePermission()
                            }
                        }

                    }
                })
            }
            requestAttachmentTitle.visibility = View.VISIBLE
            requestAttachmentRecycler.visibility = View.VISIBLE
        }else{
            val adapter = requestAttachmentRecycler.adapter as AttachmentAdapter
            adapter.setList(attachments)
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Mirrors setAttachmentList for file names. The adapter is built on the first non-empty list
     * and only refilled afterwards.
     */
    private fun setFilesList(files :List<String>){
        if(files.isEmpty()) return
        if(requestFileRecycler.adapter == null) {
            requestFileRecycler.layoutManager =
                    LinearLayoutManager(this,RecyclerView.HORIZONTAL,false)
            requestFileRecycler.adapter = FilesAdapter(this).apply {
                setList(files)
                // a file name is downloaded by the beneficiary's national id and the name
                setOnItemClickListener(FilesItemClickListener<String>(this, this@RequestDetailActivity, files))
            }
            requestFileTitle.visibility = View.VISIBLE
            requestFileRecycler.visibility = View.VISIBLE
        }else{
            val adapter = requestFileRecycler.adapter as FilesAdapter
            adapter.setList(files)
            adapter.notifyDataSetChanged()
        }
    }


    /**
     * Returns null for an empty url, which makes the download step a no-op. Otherwise the url is
     * appended as given after "?url=".
     */
    private fun getCompleteDownloadUrl(url: String?): String? {
        if (ValidatorUtil.isEmptyOrNull(url)) {
            return null
        }
        return EnvConstant.BASE_URL + WebEndPoint.BENEFICIARY_ATTACHMENT_FILES_DOWNLOAD + "?url=" + url
    }

    /**
     * Does nothing for an empty path. The request carries the auth token as a header, is saved
     * under the public Downloads folder with the given name, and shows a notification when it
     * completes. The toast appears when the download is queued, not when it finishes.
     */
    internal fun requestDownloadFileViaDownloadManager(path: String?, fileName: String?,title :String?, desc : String? , type : String = "*/*"){
        if (ValidatorUtil.isEmptyOrNull(path)) {
            return
        }
        Log.d("mud", "url:$path ")
        val downloadManager = this.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val downloadUri = Uri.parse(path)
        val request = DownloadManager.Request(downloadUri).apply {
            addRequestHeader(WebEndPoint.AUTHENTICATION,
                    AppUtils.getToken(this@RequestDetailActivity))
            setTitle(getString(R.string.download)+" "+fileName)
            setDescription(title)
            allowScanningByMediaScanner()
            setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            setDestinationInExternalPublicDir(
                    Environment.DIRECTORY_DOWNLOADS,
                    fileName)
                    setMimeType(type)
        }
        downloadManager.enqueue(request)
        Toast.makeText(this, R.string.download, Toast.LENGTH_SHORT).show()
    }

     /**
      * True only when WRITE_EXTERNAL_STORAGE is currently granted.
      */
     internal fun checkStoragePermission(): Boolean {
        return (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED)
    }

     /**
      * Both branches issue the same request. Code 3535 is the one that onRequestPermissionsResult
      * matches.
      */
     internal fun askUserForStorePermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    , 3535)
        } else {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 3535)
        }
    }

    /**
     * Resumes a download that was held back while storage permission was pending: a tapped
     * attachment, or a tapped file name (through the file list's click listener). The pending
     * attachment is cleared only when the permission is granted, so a denial leaves it in place
     * until the next tap resets it.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            3535 -> {
                // An empty result array, as happens when the request is interrupted, counts as not
                // granted and leaves both pending items as they are.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (mLastAttachmentTryedDownloadWhenPermissionWasNotGranted != null) {
                        val url = mLastAttachmentTryedDownloadWhenPermissionWasNotGranted?.fileUrl?.replace("workspace://SpacesStore/","")
                        Log.d("mud", "url:$url ")
                        val completeUrl = getCompleteDownloadUrl(url)
                        requestDownloadFileViaDownloadManager(completeUrl, mLastAttachmentTryedDownloadWhenPermissionWasNotGranted?.name.toString(),getString(R.string.application_name)
                                ,getString(R.string.download)+" "+mLastAttachmentTryedDownloadWhenPermissionWasNotGranted?.name)
                    }
                    mLastAttachmentTryedDownloadWhenPermissionWasNotGranted = null
                    // The click is replayed at the name's index in the current adapter list.
                    // indexOf gives -1 if the name is no longer in that list.
                    mLastFileTryedDownloadWhenPermissionWasNotGranted?.let { file ->
                        val filesAdapter = requestFileRecycler.adapter as FilesAdapter
                        filesAdapter.getItemClickListener()?.onItemClick(requestFileRecycler, filesAdapter.list.indexOf(file), file)
                    }
                }
            }
        }
    }

    /**
     * The feedback button is disposed after super.onDestroy(), once the activity has run its own
     * teardown.
     */
    override fun onDestroy() {
        super.onDestroy()
        requestInfoFeedBackBtn.dispose()
    }


}
