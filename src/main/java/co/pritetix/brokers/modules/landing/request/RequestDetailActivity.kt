/*
 * Shows one broker request, loaded from the server by the id in the launch bundle, and lets the
 * user accept it, reject it or hand it to an employee. config reads BUNDLE_ID, starts the spinner
 * and calls callApi with task 2. onSuccess routes that result to setData, which fills the views,
 * stores cityId and mStatus, and chooses which action buttons show. Accepting sends task 122, then
 * sets RESULT_OK and closes after a delay. Reject and assign each open a child screen: a result of
 * 45 closes this screen and 46 reloads it, while an overlay with animated buttons picks which
 * child to open.
 */
package co.pritetix.brokers.modules.landing.request

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.MenuItem
import android.view.View
import android.view.animation.OvershootInterpolator
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import co.pritetix.brokers.model.BeneficarytModel
import co.pritetix.brokers.model.Beneficiary
import co.pritetix.brokers.model.BrokerEmployee
import co.pritetix.brokers.model.Recommendation
import co.pritetix.redffinancier.R
import co.pritetix.redffinanciers.http.HttpCallBack
import co.pritetix.redffinanciers.model.ErrorModel
import co.pritetix.redffinanciers.model.RequestModel
import co.pritetix.redffinanciers.model.ResponseModel
import co.pritetix.redffinanciers.redfApplication.BaseAppActivity
import co.pritetix.redffinanciers.utils.AppConstants
import co.pritetix.redffinanciers.utils.AppUtils
import co.pritetix.redffinanciers.utils.WebEndPoint
import co.pritetix.redffinanciers.utils.showSnackBarAlert
import co.pritetix.redffinanciers.utils.showSnackBarSuccess

import com.activity.ActivityManager
import com.util.categories.ValidatorUtil

import kotlinx.android.synthetic.main.broker_request_detail.*

import webconnect.com.webconnect.WebConnect
import webconnect.com.webconnect.listener.OnWebCallback

class RequestDetailActivity : BaseAppActivity(), OnWebCallback, SwipeRefreshLayout.OnRefreshListener {

    /**
     * City of the loaded request, copied in setData and later passed as BUNDLE_ID to the employee
     * search screen; it stays empty until the first successful load.
     */
    private var cityId: String = ""
    //set in setData
    private var mStatus:String =""



    var adapterQuestion : InquiredQuestionAdapter? = null


    /**
     * setContentView has to run before config, because config reaches the layout's views through
     * the synthetic accessors and those only resolve once the layout is inflated.
     */
    override fun initUI() {
        setContentView(R.layout.broker_request_detail)
        config()
    }


    /**
     * Reads the serializable under BUNDLE_MODEL and gives it back only when it really is a
     * Beneficiary, so a missing entry or one of another type yields null rather than a cast
     * failure.
     */
    private fun getBeneficiryFromBundle(): Beneficiary? {
        val beneficary = bundle.getSerializable(AppConstants.BUNDLE_MODEL)
        return if (beneficary is Beneficiary) beneficary else null
    }


    /**
     * Fills the screen from the bundled model when there is one, with no network call; a null
     * result leaves every view untouched.
     */
    private fun initData() {
        val beneficiary = getBeneficiryFromBundle()
         if ( beneficiary != null ){
            setData(beneficiary)
        }


    }

    /**
     * Without a request id the screen finishes; otherwise the spinner is shown before callApi so
     * onSuccess or onError can turn it off. Every button on the screen is wired to this activity's
     * onClick, and the role check here only covers sales persons, because setData later sets the
     * assign button's visibility again by role.
     */
    private fun config() {

        // The "" default means an absent id reaches isEmptyOrNull as an empty string rather than
        // null.
        val id = bundle.getString(AppConstants.BUNDLE_ID,"")
        if ( ValidatorUtil.isEmptyOrNull(id)){
            finish()
        } else {
            brokerRequestInfoRefresh.isRefreshing = true
            callApi(id)
        }
        (findViewById<View>(R.id.brokerRequestInfoToolbar) as Toolbar).let {
            setSupportActionBar(it)
        }
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        if (AppUtils.getRole(this) == WebEndPoint.SALES_PERSON_ROLE){
            // sales persons cannot assign
            brokerRequestInfoAssignBtn.visibility = View.GONE
        }
        brokerRequestInfoRefresh.setOnRefreshListener(this)
        brokerRequestInfoAssignBtn.setOnClickListener(this)
        brokerRequestInfoAccept.setOnClickListener(this)
        brokerRequestInfoRejectBtn.setOnClickListener(this)
        assignToBranch.setOnClickListener(this)
        assignToSales.setOnClickListener(this)
        rejectFinancier.setOnClickListener(this)
        rejectBeneficiary.setOnClickListener(this)
        configRecycle()
    }

    /**
     * The adapter is created once here, so setRecycleListData can find it by type check and reuse
     * it on every reload instead of building a new one.
     */
    private fun configRecycle() {
        brokerRequestInfoRecommendationsRecycle.apply {
            layoutManager =  LinearLayoutManager(this@RequestDetailActivity)
            setHasFixedSize(true)
            adapter = RequestDetailAdapter(this@RequestDetailActivity)
        }
    }

    /**
     * Swaps the whole list into the existing adapter and redraws every row; it does nothing if the
     * adapter has been replaced by some other type.
     */
    private fun setRecycleListData(list:MutableList<Recommendation>) {
        if (brokerRequestInfoRecommendationsRecycle.adapter is RequestDetailAdapter) {
            (brokerRequestInfoRecommendationsRecycle.adapter as RequestDetailAdapter).run {
                setList(list)
                notifyDataSetChanged()
            }
        }
    }

    /**
     * The home item is the up arrow enabled in config, and it behaves exactly like the back
     * button.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item != null && item.itemId == android.R.id.home) {
                onBackPressed()
            return true
        } else {
            return super.onOptionsItemSelected(item)
        }
    }

    /**
     * GET on BROKER_BENEFICIARY plus "/" and the id, so id "57" requests BROKER_BENEFICIARY/57.
     * Task id 2 is the key onSuccess uses to send the parsed BeneficarytModel to setData, and
     * failures parse into ErrorModel for onError.
     */
    private fun callApi(id : String) {
        WebConnect.with(this@RequestDetailActivity, WebEndPoint.BROKER_BENEFICIARY +"/$id")
                .get()
                .taskId(2)
                .queryParam(AppUtils.localeParam(this@RequestDetailActivity))
                .headerParam(AppUtils.headerParam(this@RequestDetailActivity))
                .callback(HttpCallBack(this@RequestDetailActivity, this),
                        BeneficarytModel::class.java , ErrorModel::class.java)
                .connect()
    }


    /**
     * GET on NOTIFICATIONS plus "/" and the notification id, tagged task 3 and parsed as
     * ResponseModel.
     */
    private fun callNotificationUpdateStatusApi(notificationId : String) {
        WebConnect.with(this@RequestDetailActivity, WebEndPoint.NOTIFICATIONS +"/$notificationId")
                .get()
                .taskId(3)
                .queryParam(AppUtils.localeParam(this@RequestDetailActivity))
                .headerParam(AppUtils.headerParam(this@RequestDetailActivity))
                .callback(HttpCallBack(this@RequestDetailActivity,this),
                        ResponseModel::class.java,ErrorModel::class.java)
                .connect()
    }

    /**
     * PUT to ASSING_OOP with the locale parameters plus OPP_ID set to the request id in the body;
     * it is tagged task 8 and its reply parses as RequestModel.
     */
    private fun callAssignToSalesPersonApi(requestId : String ){


        var map: MutableMap<String, String> = AppUtils.localeParam(this@RequestDetailActivity)
        map[WebEndPoint.OPP_ID] = requestId

        WebConnect.with(this, WebEndPoint.ASSING_OOP)
                .put()
                .taskId(8)
                .bodyParam(map)
                .headerParam(AppUtils.headerParam(this@RequestDetailActivity))
                .callback(HttpCallBack(this, this), RequestModel::class.java, ErrorModel::class.java)
                .connect()
    }

    /**
     * Receives clicks from all eight views registered in config. The overlay choices first open
     * their child screen and then collapse the overlay, and the reject button reveals its two
     * choices while sliding the action row off the screen.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.brokerRequestInfoAssignBtn -> {
               // For any role except BROKER_EMPLOYEE, a throwaway View given the assignToSales id
               // makes handlingCallAssignApi take the employee search path, without the overlay
               // being shown.
               if (AppUtils.getRole(this@RequestDetailActivity) != WebEndPoint.BROKER_EMPLOYEE) {
                val view = View(this@RequestDetailActivity)
                view.id = R.id.assignToSales
                handlingCallAssignApi(view)
               }
            }
            R.id.brokerRequestInfoAccept -> {
                // A confirmation dialog guards the accept call. Only the Yes button starts the
                // spinner and sends callAcceptApi, and Cancel simply dismisses.
                AlertDialog.Builder(this, R.style.LightDialogTheme)
                        .setTitle(R.string.are_you_sure_accept)
                        .setPositiveButton(R.string.yes) { _, _ ->
                            AppUtils.startRefresh(brokerRequestInfoRefresh)
                            val id = bundle.getString(AppConstants.BUNDLE_ID)
                            callAcceptApi(id ?: "")

                        }
                        .setNegativeButton(R.string.cancel, null)
                        .create()
                    .apply {

                        // Dialog buttons and the title view only exist once the dialog is shown,
                        // so their text sizes (20 and 30, which TextView reads as sp) are set in
                        // the show listener. The title lookup is null-safe because findViewById
                        // may not find it.
                        setOnShowListener {
                            ContextCompat.getColor(context, R.color.green_dark).let {
                                getButton(AlertDialog.BUTTON_POSITIVE).apply {
                                    textSize = 20f
                                }

                                getButton(AlertDialog.BUTTON_NEGATIVE).apply {
                                    textSize = 20f
                                }

                                findViewById<TextView>(android.R.id.title)?.apply {
                                    textSize = 30f
                                }
                            }
                        }
                    }.also {
                        it.show()
                    }
            }
            R.id.brokerRequestInfoRejectBtn -> {
                showRejectBtnsWithAnimation()
                hideActionBtnsWithAnimation()

            }
            //Action: Assign To Sales Or Branch
            R.id.assignToSales -> {
                handlingCallAssignApi(v)
                hideLayerWithAssignBtnsAndRejectBtns(findViewById<View>(R.id.layer))
            }
            R.id.assignToBranch -> {
                handlingCallAssignApi(v)
                hideLayerWithAssignBtnsAndRejectBtns(findViewById<View>(R.id.layer))
            }
            //Action: -- Reject By Financier Or Beneficiary --
            R.id.rejectFinancier -> {
                handlingCallRejectApi(v)
                hideLayerWithAssignBtnsAndRejectBtns(findViewById<View>(R.id.layer))
            }
            R.id.rejectBeneficiary -> {
                handlingCallRejectApi(v)
                hideLayerWithAssignBtnsAndRejectBtns(findViewById<View>(R.id.layer))
            }
        }
    }

    /**
     * PUT to BROKER_BENEFICIARY_URL with the request id under "id" plus the locale parameters.
     * Task 122 is the id onSuccess checks before setting RESULT_OK and closing the screen.
     */
    private fun callAcceptApi(id: String) {
        var map : MutableMap<String,String> = AppUtils.localeParam(this)
        map["id"] = id

        WebConnect.with(this@RequestDetailActivity, WebEndPoint.BROKER_BENEFICIARY_URL)
                .put()
                .taskId(122)
                .bodyParam(map)
                .headerParam(AppUtils.headerParam(this))
                .callback(HttpCallBack(this@RequestDetailActivity, this),
                        ResponseModel::class.java, ErrorModel::class.java)
                .connect()
    }

    /**
     * Builds a PUT against the UPDATE_STATUS template with the request id formatted into it,
     * sending the new status and, only when it is non-empty, the approval note. A null or empty
     * note leaves the APPROVAL_NOTE key out of the body entirely.
     */
    private fun callUpdateStatusApi(requestId: String, newStatus: String, approvalNote: String?) {
        var map : MutableMap<String,String> = AppUtils.localeParam(this)

        map[WebEndPoint.RECOMMENDATION_STATUS] = newStatus
        if (!ValidatorUtil.isEmptyOrNull(approvalNote)) {
            approvalNote?.let {
                map.put(WebEndPoint.APPROVAL_NOTE, it)
            }
        }
        var url = String.format(WebEndPoint.UPDATE_STATUS, requestId)

        WebConnect.with(this@RequestDetailActivity, url)
                .put()
                .taskId(21)
                .bodyParam(map)
                .headerParam(AppUtils.headerParam(this))
                .callback(HttpCallBack(this@RequestDetailActivity, this),
                        RequestModel::class.java, ErrorModel::class.java)
                .connect()
    }


    /**
     * Shows the success message first, then waits REFRESH_THEN_CALL_API_DELAY before restarting
     * the spinner and reloading the request, so the reload starts only after that pause.
     */
    private fun onOpparunityStatusUPdate(mes : String) {
        showSnackBarSuccess(this, mes)
        Handler().postDelayed({
            AppUtils.startRefresh(brokerRequestInfoRefresh)
            val id = bundle.getString(AppConstants.BUNDLE_ID)
            callApi(id ?: "")
        }, AppConstants.REFRESH_THEN_CALL_API_DELAY)
    }


    /**
     * Fills every field from the model and sets the colours that match its status. It also hides
     * the empty placeholders, and a null model leaves the screen as it is.
     */
    fun setData( model: Beneficiary?) {
        if (model == null) {
            return
        }
        cityId = model.cityId.toString()
        mStatus = model.status.toString()
        brokerRequestInfoTitle.text = "${getString(R.string.request)} "
        // Status arrives as a string and is parsed with toIntOrNull. A value such as "abc" gives
        // null, matches none of the codes and falls through to the golden default, the same
        // styling a lead gets, while both rejection codes share the reject styling.
        if (model.status?.toIntOrNull() == WebEndPoint.BROKER_LEAD){
                brokerRequestInfoTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.shape_circle_state_golden,0,0,0)
                brokerRequestInfoOppStatus.setBackgroundResource(R.drawable.shape_rec_state_state_golden)
                brokerRequestInfoOppStatus.setTextColor(ContextCompat.getColor(this, R.color.state_golden))
        }
        // if the request is rejected by the beneficiary

        else if ( model.status?.toIntOrNull() == WebEndPoint.REJECTED_BROKER_BY_BENEFICIARY  ) {
                brokerRequestInfoTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.shape_circle_reject,0,0,0)
                brokerRequestInfoOppStatus.setBackgroundResource(R.drawable.shape_rec_reject)
                brokerRequestInfoOppStatus.setTextColor(ContextCompat.getColor(this, R.color.reject))
        }
        // if the request is rejected from the financer
        else if ( model.status?.toIntOrNull() == WebEndPoint.REJECTED_BY_BROKER  ) {
            brokerRequestInfoTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.shape_circle_reject,0,0,0)
            brokerRequestInfoOppStatus.setBackgroundResource(R.drawable.shape_rec_reject)
            brokerRequestInfoOppStatus.setTextColor(ContextCompat.getColor(this, R.color.reject))
        }
        else {
            brokerRequestInfoTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.shape_circle_state_golden,0,0,0)
            brokerRequestInfoOppStatus.setBackgroundResource(R.drawable.shape_rec_state_state_golden)
            brokerRequestInfoOppStatus.setTextColor(ContextCompat.getColor(this, R.color.state_golden))
        }
        val brokerEmployee : BrokerEmployee? = model.brokerEmployee
        // The "assigned to" label and value are shown or hidden together, and hidden whenever the
        // employee is missing or has an empty name.
        if (ValidatorUtil.isEmptyOrNull(brokerEmployee?.name)) {
            brokerRequestInfoAssignToTitle.visibility = View.GONE
            brokerRequestInfoAssignTo.visibility = View.GONE
        } else {
            brokerRequestInfoAssignTo.text = model.brokerEmployee?.name
            brokerRequestInfoAssignToTitle.visibility = View.VISIBLE
            brokerRequestInfoAssignTo.visibility = View.VISIBLE
        }

        //first section
        brokerRequestInfoIdNumber.text = model.nid
        brokerRequestInfoFullName.text = model.name
        brokerRequestInfoMobile.text = model.mobile
        brokerRequestInfoRegion.text = model.city?.area?.name
        brokerRequestInfoCity.text = model.cityName
        brokerRequestInfoNeighborhood.text = model.neighborhood
        brokerRequestInfoProductType.text = model.productType?.name

        //second section
        brokerRequestInfoMaxAmount.text = model.maxAmount?.toString()
        brokerRequestInfoSupportPercent.text = model.loanPercentage
        brokerRequestInfoOppStatus.text = model.statusLabel
        brokerRequestInfoAdvanceAmount.text = model.advanceAmount


        //recommendations
        if (model.recommendations!= null)
        // A null list leaves whatever rows the adapter already holds, rather than clearing them.
        setRecycleListData(model.recommendations!!)
        //Start Action btn section
        brokerRequestInfoAccept.visibility = View.VISIBLE
        brokerRequestInfoRejectBtn.visibility = View.VISIBLE
        // This decides the assign button's final visibility after each load: only
        // BROKER_COORDINTOR sees it, whatever config set before.
        when(AppUtils.getRole(this)){
            WebEndPoint.BROKER_COORDINTOR ->{
                // only the coordinator can assign
                brokerRequestInfoAssignBtn.visibility = View.VISIBLE
            }
            else -> {
                brokerRequestInfoAssignBtn.visibility = View.GONE
            }
        }
         brokerRequestInfoEmpty.visibility = View.GONE
         brokerRequestInfoBtnEmpty.visibility = View.GONE
    }



    /**
     * Reloads with the same request id; the "" default means the id is an empty string rather than
     * null when the key is absent.
     */
    override fun onRefresh() {
        val id = bundle.getString(AppConstants.BUNDLE_ID,"")
        id?.let {
            callApi(id)
        }

    }

    /**
     * Results can arrive after the user has left, so a finishing activity skips all view updates.
     * The spinner is stopped for every result; then only BeneficarytModel with task 2 and
     * ResponseModel with task 122 lead to further work.
     */
    override fun <T : Any?> onSuccess(obj: T, taskId: Int) {
        if (isFinishing)
            return
        brokerRequestInfoRefresh?.isRefreshing = false

        when (obj) {
            is BeneficarytModel -> {
                when (taskId) {
                    // beneficiary details
                    2 -> {
                        setData(obj.data?.beneficiary)
                    }

                }
            }

            is ResponseModel -> {
                when (taskId) {

                    // request accepted
                    122 -> {
                        setResult(Activity.RESULT_OK)
                        // Closing waits SUCCESS_THEN_CLOSE_DELAY; RESULT_OK is set before the
                        // wait, so the caller still receives it when finish runs.
                        Handler().postDelayed({
                            finish()
                        }, AppConstants.SUCCESS_THEN_CLOSE_DELAY)
                    }

                }
            }

        }
    }

    /**
     * Stops the spinner and shows an alert. The callback's error string is used unless it is empty
     * or null, in which case the ErrorModel's message is shown, when obj is one.
     */
    override fun <T : Any?> onError(obj: T, error: String?, taskId: Int) {
        if (isFinishing)
            return
        brokerRequestInfoRefresh?.isRefreshing = false
        val msg = if (ValidatorUtil.isEmptyOrNull(error) && obj is ErrorModel) {
            obj.message
        } else {
            error
        }
        showSnackBarAlert(this@RequestDetailActivity, msg)
    }

    /**
     * Only RESULT_OK is acted on. Request 45 is the reject reason screen and closes this one after
     * a delay, passing RESULT_OK back; request 46 is the employee search and reloads this request
     * so the new assignee shows.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 45) {
                setResult(Activity.RESULT_OK)
                Handler().postDelayed({
                    finish()
                }, AppConstants.SUCCESS_THEN_CLOSE_DELAY)
            } else  if (requestCode == 46) {
                setResult(Activity.RESULT_OK)
                AppUtils.startRefresh(brokerRequestInfoRefresh)
                onRefresh()
            }
        }

    }

    /**
     * Closes both overlays: it drops the touch listener from the given view, hides the dim layer,
     * returns the assign and reject buttons to their place and brings the action row back.
     */
    fun hideLayerWithAssignBtnsAndRejectBtns(v:View){
        v.setOnTouchListener(null)
        layer.visibility = View.GONE
        hideAssignBtnsWithAnimation()
        hideRejectBtnsWithAnimation()
        showActionBtnsWithAnimation()
    }


    /**
     * Slides each action button down by its own measured height from where it is now, so a button
     * at y 1000 that is 120 tall moves to 1120 over 350 ms.
     */
    fun hideActionBtnsWithAnimation() {
        AnimatorSet().run {
            playTogether(

                    ObjectAnimator.ofFloat(brokerRequestInfoAccept, View.Y, (brokerRequestInfoAccept.getY() + brokerRequestInfoAccept.getMeasuredHeight())),
                    ObjectAnimator.ofFloat(brokerRequestInfoRejectBtn, View.Y, (brokerRequestInfoRejectBtn.getY() + brokerRequestInfoRejectBtn.getMeasuredHeight())),
                    ObjectAnimator.ofFloat(brokerRequestInfoAssignBtn, View.Y, (brokerRequestInfoAssignBtn.getY() + brokerRequestInfoAssignBtn.getMeasuredHeight()))
            )
            duration = 350
            start()
        }
    }
    /**
     * Mirrors hideActionBtnsWithAnimation, moving each button up by its measured height from its
     * current y. Both work from the current position, so the row returns to its place only when
     * calls to the two are paired.
     */
    fun showActionBtnsWithAnimation() {
        AnimatorSet().run {
            playTogether(

                    ObjectAnimator.ofFloat(brokerRequestInfoAccept, View.Y, (brokerRequestInfoAccept.getY() - brokerRequestInfoAccept.getMeasuredHeight())),
                    ObjectAnimator.ofFloat(brokerRequestInfoRejectBtn, View.Y, (brokerRequestInfoRejectBtn.getY() - brokerRequestInfoRejectBtn.getMeasuredHeight())),
                    ObjectAnimator.ofFloat(brokerRequestInfoAssignBtn, View.Y, (brokerRequestInfoAssignBtn.getY() - brokerRequestInfoAssignBtn.getMeasuredHeight()))
            )
            duration = 350
            start()
        }
    }


    /**
     * Shows both assign choices and the dim layer. Touching the layer closes everything; the
     * listener returns false, so the touch is not consumed.
     */
    fun showAssignBtnsWithAnimation() {
        assignToSales.visibility = View.VISIBLE
        assignToBranch.visibility = View.VISIBLE
        layer.visibility = View.VISIBLE
        layer.setOnTouchListener { underLayer, event ->
            hideLayerWithAssignBtnsAndRejectBtns(underLayer)
            false
        }
        //for assignToSales
        assignToSales.post {

            // Rises from 0 to minus 1.5 times the height, so a 100 px button ends 150 px up, and
            // shifts right by half its width; the overshoot interpolator makes it pass the target
            // slightly before settling.
            PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0f, -assignToSales.measuredHeight * 1.5f).run translationY@{

                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, (assignToSales.measuredWidth / 2).toFloat()).run {


                    ObjectAnimator.ofPropertyValuesHolder(assignToSales, this@translationY, this).run {
                        duration = 1000
                        interpolator = OvershootInterpolator()
                        start()
                    }
                }
            }
        }

        //for assignToBranch
        assignToBranch.post {

            // The branch button rises by 1.5 times the height of assignToSales and shifts left by
            // half its own width, so the two choices spread apart in opposite directions.
            PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0f, -assignToSales.measuredHeight * 1.5f).run translationY@{

                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, -(assignToBranch.measuredWidth / 2).toFloat()).run {


                    ObjectAnimator.ofPropertyValuesHolder(assignToBranch, this@translationY, this).run {
                        duration = 1000
                        interpolator = OvershootInterpolator()
                        start()
                    }
                }
            }
        }

    }

    /**
     * A single target value animates each button's vertical offset from wherever it is back to 0.
     * Horizontal offsets are reset only when the sales animation ends, at which point both buttons
     * snap back to x offset 0.
     */
    fun hideAssignBtnsWithAnimation() {

        ObjectAnimator.ofFloat(assignToSales, View.TRANSLATION_Y, 0f).run {
            duration = 1000
            interpolator = OvershootInterpolator()

            addListener(object: Animator.AnimatorListener{
                override fun onAnimationRepeat(animation: Animator?) {

                }

                override fun onAnimationCancel(animation: Animator?) {

                }

                override fun onAnimationStart(animation: Animator?) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    assignToSales.translationX = 0f
                    assignToBranch.translationX = 0f
                    // The listener removes itself once it has run, so its end handler fires once
                    // for this animator.
                    removeListener(this)
                }
            })
            start()
        }


        ObjectAnimator.ofFloat(assignToBranch, View.TRANSLATION_Y, 0f).run {
            duration = 1000
            interpolator = OvershootInterpolator()
            start()
        }
    }

    //for rejectFinancier and rejectBeneficiary
    fun showRejectBtnsWithAnimation() {

        rejectFinancier.visibility = View.VISIBLE
        rejectBeneficiary.visibility = View.VISIBLE
        layer.visibility = View.VISIBLE
        layer.setOnTouchListener { underLayer, event ->
            hideLayerWithAssignBtnsAndRejectBtns(underLayer)
            false
        }
        rejectFinancier.post {

            // rejectFinancier rises 1.5 times its own height and moves right by half the width of
            // rejectBeneficiary.
            PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0f, -rejectFinancier.measuredHeight * 1.5f).run translationY@{

                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, (rejectBeneficiary.measuredWidth / 2).toFloat()).run {


                    ObjectAnimator.ofPropertyValuesHolder(rejectFinancier, this@translationY, this).run {
                        duration = 1000
                        interpolator = OvershootInterpolator()
                        start()
                    }
                }
            }
        }

        //for rejectBeneficiary
        rejectBeneficiary.post {

            // rejectBeneficiary rises 1.5 times its own height and moves left by half its width,
            // opposite to rejectFinancier.
            PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0f, -rejectBeneficiary.measuredHeight * 1.5f).run translationY@{

                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, -(rejectBeneficiary.measuredWidth / 2).toFloat()).run {


                    ObjectAnimator.ofPropertyValuesHolder(rejectBeneficiary, this@translationY, this).run {
                        duration = 1000
                        interpolator = OvershootInterpolator()
                        start()
                    }
                }
            }
        }

    }

    //for rejectFinancier and rejectBeneficiary
    fun hideRejectBtnsWithAnimation() {

        // As with the assign pair, both vertical offsets animate back to 0, and the horizontal
        // offsets of both buttons are reset only at the end of the rejectFinancier animation.
        ObjectAnimator.ofFloat(rejectFinancier, View.TRANSLATION_Y, 0f).run {
            duration = 1000
            interpolator = OvershootInterpolator()
            addListener(object:Animator.AnimatorListener{
                override fun onAnimationRepeat(animation: Animator?) {

                }

                override fun onAnimationCancel(animation: Animator?) {

                }

                override fun onAnimationStart(animation: Animator?) {

                }

                override fun onAnimationEnd(animation: Animator) {
                    rejectFinancier.translationX = 0f
                    rejectBeneficiary.translationX = 0f
                    removeListener(this)
                }
            })
            start()
        }

        ObjectAnimator.ofFloat(rejectBeneficiary, View.TRANSLATION_Y, 0f).run {
            duration = 1000
            interpolator = OvershootInterpolator()
            start()
        }
    }

    /**
     * Sub admins and region managers get the overlay of assign choices with the action row slid
     * away. Sales managers skip the overlay and go straight to employee search through a synthetic
     * assignToSales view, and other roles get nothing.
     */
    fun handleAssignDependingInRole() {

        when (AppUtils.getRole(this )) {

            WebEndPoint.SUB_ADMIN_ROLE, WebEndPoint.REGION_MANAGER_ROLE -> {
               showAssignBranchSalesBtns()
                hideActionBtnsWithAnimation()
            }

            WebEndPoint.SALES_MANAGER_ROLE -> {
                //have just assign to Sales
                val view = View(this@RequestDetailActivity)
                view.id = R.id.assignToSales
                handlingCallAssignApi(view)
            }
        }
    }


    /**
     * Chooses the target by view id: assignToBranch throws RuntimeException, and every other id
     * opens EmploySearchActivity. The child gets the request id wrapped in a one-element ArrayList
     * under BUNDLE_MODEL and cityId under BUNDLE_ID, so that key holds the city here, not the
     * request. Request code 46 brings the reload in onActivityResult.
     */
    private fun handlingCallAssignApi(view: View) {

        Bundle().run {
            val targetActivity = kotlin.run {
                when(view.id){
                    R.id.assignToBranch -> {
                        throw RuntimeException("Should be no assign to branch in brokers module")
                    }
                    else -> { EmploySearchActivity::class.java }
                }
            }
            val requestId = bundle.getString(AppConstants.BUNDLE_ID)
            putSerializable(AppConstants.BUNDLE_MODEL, arrayListOf(requestId ?: "" ) )
            putString(AppConstants.BUNDLE_ID, cityId)
            ActivityManager.with(this@RequestDetailActivity)
                    .startActivityForResult(targetActivity,46)
                    .bundle(this@run)
                    .animation(android.base.R.anim.slide_up, android.base.R.anim.slide_down)
                    .build()
        }
    }

    /**
     * Passes the request id and the matching rejection code: REJECTED_BY_BROKER for
     * rejectFinancier and REJECTED_BROKER_BY_BENEFICIARY for any other view. Request code 45 makes
     * onActivityResult close this screen once the rejection succeeds.
     */
    private fun handlingCallRejectApi(v:View) {
        Bundle().run {
            putString(AppConstants.BUNDLE_ID, bundle.getString(AppConstants.BUNDLE_ID) )
            if (v.id == R.id.rejectFinancier){
                putInt(AppConstants.BUNDLE_TYPE , WebEndPoint.REJECTED_BY_BROKER)
            } else {
                putInt(AppConstants.BUNDLE_TYPE , WebEndPoint.REJECTED_BROKER_BY_BENEFICIARY)
            }
            ActivityManager.with(this@RequestDetailActivity)
                    .startActivityForResult(RejectReasonActivity::class.java,45)
                    .bundle(this@run)
                    .animation(android.base.R.anim.slide_in_right, android.base.R.anim.slide_out_right)
                    .build()
        }
    }

    /**
     * Reveals the assign choices. handleAssignDependingInRole calls it alongside
     * hideActionBtnsWithAnimation, which slides the action row away.
     */
    private fun showAssignBranchSalesBtns() {

        showAssignBtnsWithAnimation()
    }


}
