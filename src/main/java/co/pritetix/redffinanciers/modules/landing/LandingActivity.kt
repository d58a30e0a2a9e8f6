/*
 * Hosts the main screen: a ViewPager whose pages change only through the bottom navigation bar,
 * with the menu and page list picked by the stored role. On start it may launch the subscription
 * service and always requests Pubnub credentials (task 605); onSuccess saves the subscribe key and
 * starts the service if none was saved before. The request list fragment reports selection counts
 * through assignAllBtn or assignAllModelBtn, which swap the bottom bar for a floating assign
 * button. A dimming layer with animated assign or reject button pairs can cover the screen, and
 * touching it returns to the assign button or the bar depending on whether the label is empty.
 * Every role puts RequestListFrag at page 0, and several handlers cast page 0 to it, so that order
 * must be kept.
 */
package co.pritetix.redffinanciers.modules.landing

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.base.adapter.BaseFragmentPagerAdapter
import android.base.adapter.FragmentPagerModel
import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.View
import android.view.animation.OvershootInterpolator
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager
import co.pritetix.redffinanciers.R
import co.pritetix.redffinanciers.http.HttpCallBack
import co.pritetix.redffinanciers.model.ErrorModel
import co.pritetix.redffinanciers.model.PubnubModel
import co.pritetix.redffinanciers.modules.landing.branch.BranchListFrag
import co.pritetix.redffinanciers.modules.landing.employee.EmployeeListFrag
import co.pritetix.redffinanciers.modules.landing.profile.ProfileFrag
import co.pritetix.redffinanciers.modules.landing.request.RequestListFrag
import co.pritetix.redffinanciers.modules.pubnub.StartSubScripeServiceIntentService
import co.pritetix.redffinanciers.redfApplication.BaseAppActivity
import co.pritetix.redffinanciers.utils.AppConstants
import co.pritetix.redffinanciers.utils.AppUtils
import co.pritetix.redffinanciers.utils.disableShiftMode
import co.pritetix.redffinanciers.utils.WebEndPoint
import com.fragment.BaseFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.pubnub.PubnubConfiguration
import com.util.categories.LogUtil
import com.util.categories.ValidatorUtil
import kotlinx.android.synthetic.main.landing.*
import webconnect.com.webconnect.WebConnect
import webconnect.com.webconnect.listener.OnWebCallback

class LandingActivity : BaseAppActivity(), OnWebCallback {
    /**
     * Set through enablOnActivityResultForFragment; while non-null it receives each activity
     * result before the base class does.
     */
    var onActivityResultFragment: BaseFragment? = null
    /**
     * Set through enableOnBackForFragment; while non-null it takes every back press in place of
     * the default behaviour.
     */
    var onBackFragment: BaseFragment? = null
    /**
     * Number of selected requests shown on the floating button label; the deselect paths clamp it
     * to zero, and hideAssignAllBtn resets it.
     */
    var assignRequestsNum = 0

    /**
     * The layout must be set before config, because config reaches the views through synthetic
     * properties of this layout.
     */
    override fun initUI() {
        setContentView(R.layout.landing)
        config()
    }

    private fun config() {
        val role = AppUtils.getRole(this)
        // If a key was saved on an earlier run, the service starts at once; otherwise onSuccess
        // starts it once the key arrives.
        if (!ValidatorUtil.isEmptyOrNull(AppUtils.getPubnubSubScripeKey(this)))
            startService(Intent(this, StartSubScripeServiceIntentService::class.java))

        // Credentials are fetched on every start, so a changed subscribe key replaces the saved
        // one.
        callPubnubCredentioal()

        val adapter = ViewPagerAdapter(supportFragmentManager, this)
        // With paging off, pages change only through the setCurrentItem calls in the menu
        // listeners.
        landingViewPager.setPagingEnabled(false)
        landingViewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            // Tells the newly shown fragment that it was selected, but only if the adapter returns
            // a fragment at that position.
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                val adapter  = landingViewPager.adapter as ViewPagerAdapter
                if (adapter.getFragment(position) != null) {
                    (adapter.getFragment(position) as BaseFragment).onPageSelected(position)
                }
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }
        })

        // Sub admin and region manager get four pages; the indexes 0 to 3 passed to setCurrentItem
        // must match the order given to setList.
        if (role == WebEndPoint.SUB_ADMIN_ROLE || role == WebEndPoint.REGION_MANAGER_ROLE) {
            landingBottomBar.inflateMenu(R.menu.landing_bottom_menu_sub_admin)
            landingBottomBar.disableShiftMode()

            adapter.setList(mutableListOf(FragmentPagerModel("RequestListFrag", RequestListFrag()),
                    FragmentPagerModel("EmployeeListFrag", EmployeeListFrag()), FragmentPagerModel("BranchListFrag", BranchListFrag()),
                    FragmentPagerModel("ProfileFrag", ProfileFrag())
            ))
            landingBottomBar.setOnNavigationItemSelectedListener { item ->
                LogUtil.d("mud", "setOnNavigationItemSelectedListener")
                when (item.itemId) {
                    R.id.landingMenuRequest -> {
                        LogUtil.d("mud", "Request")
                        landingViewPager.setCurrentItem(0, true)
                    }

                    R.id.landingMenuEmployee -> {
                        LogUtil.d("mud", "Employee")
                        landingViewPager.setCurrentItem(1, true)
                    }

                    R.id.landingMenuBranch -> {
                        LogUtil.d("mud", "Branch")
                        landingViewPager.setCurrentItem(2, true)
                    }

                    R.id.landingMenuProfile -> {
                        LogUtil.d("mud", "Profile")
                        landingViewPager.setCurrentItem(3, true)
                    }
                    else -> return@setOnNavigationItemSelectedListener false
                }
                return@setOnNavigationItemSelectedListener true
            }

            // The floating assign button hands its action to the request list, which must sit at
            // index 0.
            landingBtnLayout.setOnClickListener {
                (((landingViewPager.adapter as ViewPagerAdapter).getFragment(0) as RequestListFrag)).handleAssignDependingInRole()
            }
            // Both assign buttons share one handler; the fragment tells them apart by the clicked
            // view.
            assignToSales.setOnClickListener(onAssignClicked)
            assignToBranch.setOnClickListener(onAssignClicked)

        } else if (role == WebEndPoint.SALES_MANAGER_ROLE) {
            landingBottomBar.inflateMenu(R.menu.landing_bottom_menu_sales_manager)
            landingBottomBar.disableShiftMode()

            adapter.setList(mutableListOf(FragmentPagerModel("RequestListFrag", RequestListFrag()),
                    FragmentPagerModel("EmployeeListFrag", EmployeeListFrag()),
                    FragmentPagerModel("ProfileFrag", ProfileFrag())
            ))
            landingBottomBar.setOnNavigationItemSelectedListener { item ->
                LogUtil.d("mud", "setOnNavigationItemSelectedListener")
                when (item.itemId) {
                    R.id.landingMenuRequest -> {
                        LogUtil.d("mud", "Request")
                        landingViewPager.setCurrentItem(0, true)
                    }

                    R.id.landingMenuEmployee -> {
                        LogUtil.d("mud", "Employee")
                        landingViewPager.setCurrentItem(1, true)
                    }

                    R.id.landingMenuProfile -> {
                        LogUtil.d("mud", "Profile")
                        landingViewPager.setCurrentItem(2, true)
                    }
                    else -> return@setOnNavigationItemSelectedListener false
                }
                return@setOnNavigationItemSelectedListener true
            }
            landingBtnLayout.setOnClickListener {
                (((landingViewPager.adapter as ViewPagerAdapter).getFragment(0) as RequestListFrag)).handleAssignDependingInRole()
            }
            assignToSales.setOnClickListener(onAssignClicked)
            assignToBranch.setOnClickListener(onAssignClicked)
        } else {
            // Every other role gets only requests and profile, and no assign handlers are bound
            // here.
            landingBottomBar.inflateMenu(R.menu.landing_bottom_menu)
            landingBottomBar.disableShiftMode()

            adapter.setList(mutableListOf(FragmentPagerModel("", RequestListFrag()),
                    FragmentPagerModel("", ProfileFrag())
            ))
            landingBottomBar.setOnNavigationItemSelectedListener { item ->
                LogUtil.d("mud", "setOnNavigationItemSelectedListener")
                when (item.itemId) {
                    R.id.landingMenuRequest -> {
                        LogUtil.d("mud", "Request")
                        landingViewPager.setCurrentItem(0, true)
                    }

                    R.id.landingMenuProfile -> {
                        LogUtil.d("mud", "Profile")
                        landingViewPager.setCurrentItem(1, true)
                    }
                    else -> return@setOnNavigationItemSelectedListener false
                }
                return@setOnNavigationItemSelectedListener true
            }
        }
        // The adapter is attached only after the role branch has filled its list.
        landingViewPager.adapter = adapter
        landingViewPager.currentItem = 0
        // Setting the selected item goes through the listener bound above, which also moves the
        // pager to page 0.
        landingBottomBar.selectedItemId = R.id.landingMenuRequest

        // With a reselect listener present, tapping the current tab calls this listener instead of
        // the selected listener, so the pager is not moved again.
        landingBottomBar.setOnNavigationItemReselectedListener {
            LogUtil.d("mud", "setOnNavigationItemReselectedListener")
        }

        // Reject buttons are bound for every role; onRejectClicked passes the clicked view on to
        // the request list.
        rejectFinancier.setOnClickListener(::onRejectClicked)
        rejectBeneficiary.setOnClickListener(::onRejectClicked)
    }

    /**
     * GET request tagged with task id 605; HttpCallBack routes the result to this activity's
     * onSuccess or onError, which match on that id.
     */
    private fun callPubnubCredentioal() {
        WebConnect.with(applicationContext, WebEndPoint.PUBNUUB_CREDENTIALS)
                .get()
                .taskId(605)
                .headerParam(AppUtils.headerParam(this))
                .callback(HttpCallBack(this, this), PubnubModel::class.java, ErrorModel::class.java)
                .connect()
    }

    /**
     * A num of 1 moves the count one step; any other num sets the count outright. Example: count
     * 3, select with num 1 gives 4 and the label "assign 4 <plural>"; counts of 2 or less leave
     * the number out of the label.
     */
    fun assignAllBtn(select: Boolean, num: Int = 1) {
        if (select) {
            if (num == 1) {
                assignRequestsNum++
            } else {
                assignRequestsNum = num
            }
            // The plural form is chosen from the count by the platform's quantity rules.
            val quantityString = resources.getQuantityString(R.plurals.requestPlurals,assignRequestsNum)
            val req = if (assignRequestsNum > 2) {
                getString(R.string.assign) + " " + assignRequestsNum + " " + quantityString
            } else {
                getString(R.string.assign) + " " + quantityString
            }
            // Selecting also hides the bottom bar and any open button pair.
            showAssignAllBtn(req)
        } else {
            // Example: count 1 and deselect with num 1 gives 0, so the bottom bar returns and the
            // label is cleared.
            if (num == 1) {
                assignRequestsNum--
            } else {
                assignRequestsNum = num
            }


            if (assignRequestsNum <= 0) {
                assignRequestsNum = 0
                showBottomBar()
            } else {
                val quantityString = resources.getQuantityString(R.plurals.requestPlurals,assignRequestsNum)
                val req = if (assignRequestsNum > 2) {
                    getString(R.string.assign) + " " + assignRequestsNum + " " + quantityString
                } else {
                    getString(R.string.assign) + " " + quantityString
                }
                // A deselect that leaves a positive count only rewrites the label and does not
                // change visibility.
                landingBtnTextView.text = req
            }
        }
    }
    /**
     * Unlike assignAllBtn, num is always taken as the absolute count; a select with num 0 still
     * shows the button.
     */
    fun assignAllModelBtn(select: Boolean, num: Int) {
        if (select) {
            assignRequestsNum = num
            val quantityString = resources.getQuantityString(R.plurals.requestPlurals,assignRequestsNum)
            val req = if (assignRequestsNum > 2) {
                getString(R.string.assign) + " " + assignRequestsNum + " " + quantityString
            } else {
                getString(R.string.assign) + " " + quantityString
            }
            showAssignAllBtn(req)
        } else {
            assignRequestsNum = num


            if (assignRequestsNum <= 0) {
                assignRequestsNum = 0
                showBottomBar()
            } else {
                val quantityString = resources.getQuantityString(R.plurals.requestPlurals,assignRequestsNum)
                val req = if (assignRequestsNum > 2) {
                    getString(R.string.assign) + " " + assignRequestsNum + " " + quantityString
                } else {
                    getString(R.string.assign) + " " + quantityString
                }
                landingBtnTextView.text = req
            }
        }
    }

    /**
     * Drops the whole selection and returns to the bottom bar.
     */
    fun hideAssignAllBtn() {
        assignRequestsNum = 0
        showBottomBar()
    }

    /**
     * Shows the normal navigation and hides the overlay and every floating button. The label is
     * cleared, and hideLayerWithAssignToBranchANdSalesBtns reads that empty label to choose this
     * state.
     */
    fun showBottomBar() {
        layer.visibility = View.GONE
        landingBottomBar.visibility = View.VISIBLE
        landingBtnLayout.visibility = View.GONE
        hideAssignBtnsWithAnimation()
        hideRejectBtnsWithAnimation()
        landingBtnTextView.text = ""
    }

    /**
     * With no argument the current label is reused, so hideLayerWithAssignToBranchANdSalesBtns can
     * show the button again with its existing text.
     */
    fun showAssignAllBtn(req: String = landingBtnTextView.text.toString()) {
        landingBtnTextView.text = req
        landingBtnLayout.visibility = View.VISIBLE
        landingBottomBar.visibility = View.GONE
        hideAssignBtnsWithAnimation()
        hideRejectBtnsWithAnimation()
    }

    /**
     * Restores the bottom bar first, then lets the request list act on the clicked view.
     */
    fun onRejectClicked(view: View) {
        showBottomBar()
        (((landingViewPager.adapter as ViewPagerAdapter).getFragment(0) as RequestListFrag))
                .rejectBtnsHandling(view)
    }

    /**
     * Held as a function value so one lambda can be given to both assign buttons; it is set during
     * construction, before initUI runs config.
     */
    val onAssignClicked: (View) -> Unit = { view: View ->
        showBottomBar()
        (((landingViewPager.adapter as ViewPagerAdapter).getFragment(0) as RequestListFrag))
                .assignMultiRequestsBtnHandling(view)
    }
    fun showAssignBtns() {
        showAssignBtnsWithAnimation()
    }

    /**
     * Shows the assign pair over the dimming layer; each animation is posted so the measured sizes
     * exist after layout.
     */
    fun showAssignBtnsWithAnimation() {
        Log.d(TAG, "start show : ")
        assignToSales.visibility = View.VISIBLE
        assignToBranch.visibility = View.VISIBLE
        layer.visibility = View.VISIBLE
        // Any touch on the layer closes the overlay; the handler removes itself in
        // hideLayerWithAssignToBranchANdSalesBtns.
        layer.setOnTouchListener { v, event ->
            Log.d(TAG, "layer.setOnTouchListener : ")
            hideLayerWithAssignToBranchANdSalesBtns(v)

            // Returning false leaves the touch unconsumed.
            return@setOnTouchListener false
        }

        assignToSales.post {
            val middleX = assignToSales.measuredWidth/2
            // The sales button rises 1.5 times its height, such as 60 px for a 40 px button, and
            // shifts right by half its width.
            val animatorY = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y,0f,-(assignToSales.measuredHeight*(1.5f)))
            val animatorX = PropertyValuesHolder.ofFloat(View.TRANSLATION_X,(middleX.toFloat()))
            // The bottom bar and the floating button slide down by their own heights over 350 ms.
            val animatorBottom = ObjectAnimator.ofFloat(landingBottomBar, View.Y, landingBottomBar.y + landingBottomBar.measuredHeight)
            animatorBottom.duration = 350
            animatorBottom.start()

            val animatorBtn = ObjectAnimator.ofFloat(landingBtnLayout, View.Y, landingBtnLayout.y + landingBtnLayout.measuredHeight)
            animatorBtn.duration = 350
            animatorBtn.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator?) {

                }

                override fun onAnimationRepeat(animation: Animator?) {

                }

                // When the slide ends both are hidden and their y is moved back up, so a later
                // show starts from the original place.
                override fun onAnimationEnd(animation: Animator?) {
                    landingBtnLayout.visibility = View.GONE
                    landingBottomBar.visibility = View.GONE
                    landingBottomBar.y = landingBottomBar.y - landingBottomBar.measuredHeight
                    landingBtnLayout.y = landingBtnLayout.y - landingBtnLayout.measuredHeight
                    animatorBtn.removeListener(this)
                }

                override fun onAnimationCancel(animation: Animator?) {
                }
            })
            animatorBtn.start()
            val animatorSales = ObjectAnimator.ofPropertyValuesHolder(assignToSales,animatorY,animatorX)
            animatorSales.duration = 1000
            animatorSales.interpolator = OvershootInterpolator()
            animatorSales.start()
        }

        // The branch button mirrors the sales one to the left, using the sales button's height so
        // both rise the same distance.
        assignToBranch.post {
            val middleX = assignToBranch.measuredWidth/2
            val animatorY = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y,0f,-(assignToSales.measuredHeight*(1.5f)))
            val animatorX = PropertyValuesHolder.ofFloat(View.TRANSLATION_X,-(middleX.toFloat()))
            val animatorSales = ObjectAnimator.ofPropertyValuesHolder(assignToBranch,animatorY,animatorX)
            animatorSales.duration = 1000
            animatorSales.interpolator = OvershootInterpolator()
            animatorSales.start()
        }
    }

    /**
     * A non-empty label means a selection is pending, so the assign button comes back; otherwise
     * the bottom bar does.
     */
    fun hideLayerWithAssignToBranchANdSalesBtns(v:View){
        if(landingBtnTextView?.text?.length!!>0) {
            showAssignAllBtn()
        } else {
            showBottomBar()
        }
        // Removing the listener makes the layer react only to the first touch.
        v.setOnTouchListener(null)
        layer.visibility = View.GONE
    }

    /**
     * Brings both assign buttons back to their resting y; x offsets are reset only when the sales
     * animation ends, and visibility is left unchanged.
     */
    fun hideAssignBtnsWithAnimation() {
        Log.d(TAG, "start hide: ")
        val animatorSales = ObjectAnimator.ofFloat(assignToSales,View.TRANSLATION_Y,0f)
        animatorSales.duration = 1000
        animatorSales.interpolator = OvershootInterpolator()
        animatorSales.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator?) {

            }

            override fun onAnimationRepeat(animation: Animator?) {

            }

            override fun onAnimationEnd(animation: Animator?) {
                assignToSales.translationX = 0f
                assignToBranch.translationX = 0f
                // Removing the listener after one run keeps it from piling up on later runs.
                animatorSales.removeListener(this)
            }

            override fun onAnimationCancel(animation: Animator?) {

            }
        })
        animatorSales.start()
        ObjectAnimator.ofFloat(assignToBranch,View.TRANSLATION_Y,0f).apply {
            interpolator = OvershootInterpolator()
            duration = 1000
            start()
        }
    }

    /**
     * Same flow as the assign pair, using the reject buttons; touching the layer closes it through
     * the same handler.
     */
    fun showRejectBtnsWithAnimation() {
        Log.d(TAG, "start show : ")
        rejectFinancier.visibility = View.VISIBLE
        rejectBeneficiary.visibility = View.VISIBLE
        layer.visibility = View.VISIBLE
        layer.setOnTouchListener { v, event ->
            Log.d(TAG, "layer.setOnTouchListener : ")
            hideLayerWithAssignToBranchANdSalesBtns(v)

            return@setOnTouchListener false
        }

        rejectFinancier.post {
            // The financier button's sideways offset uses the beneficiary button's width.
            val middleX = rejectBeneficiary.measuredWidth/2
            val animatorY = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y,0f,-(rejectFinancier.measuredHeight*(1.5f)))
            val animatorX = PropertyValuesHolder.ofFloat(View.TRANSLATION_X,(middleX.toFloat()))
            val animatorBottom = ObjectAnimator.ofFloat(landingBottomBar, View.Y, landingBottomBar.y + landingBottomBar.measuredHeight)
            animatorBottom.duration = 350
            animatorBottom.start()

            val animatorBtn = ObjectAnimator.ofFloat(landingBtnLayout, View.Y, landingBtnLayout.y + landingBtnLayout.measuredHeight)
            animatorBtn.duration = 350
            animatorBtn.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator?) {

                }

                override fun onAnimationRepeat(animation: Animator?) {

                }

                override fun onAnimationEnd(animation: Animator?) {
                    landingBtnLayout.visibility = View.GONE
                    landingBottomBar.visibility = View.GONE
                    landingBottomBar.y = landingBottomBar.y - landingBottomBar.measuredHeight
                    landingBtnLayout.y = landingBtnLayout.y - landingBtnLayout.measuredHeight
                    animatorBtn.removeListener(this)
                }

                override fun onAnimationCancel(animation: Animator?) {
                }
            })
            animatorBtn.start()
            val animatorSales = ObjectAnimator.ofPropertyValuesHolder(rejectFinancier,animatorY,animatorX)
            animatorSales.duration = 1000
            animatorSales.interpolator = OvershootInterpolator()
            animatorSales.start()
        }

        rejectBeneficiary.post {
            val middleX = rejectBeneficiary.measuredWidth/2
            val animatorY = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y,0f,-(rejectBeneficiary.measuredHeight*(1.5f)))
            val animatorX = PropertyValuesHolder.ofFloat(View.TRANSLATION_X,-(middleX.toFloat()))
            val animatorSales = ObjectAnimator.ofPropertyValuesHolder(rejectBeneficiary,animatorY,animatorX)
            animatorSales.duration = 1000
            animatorSales.interpolator = OvershootInterpolator()
            animatorSales.start()
        }
    }

    /**
     * Returns the reject pair to resting y, then clears both x offsets when the financier
     * animation ends.
     */
    fun hideRejectBtnsWithAnimation() {
        Log.d(TAG, "start hide: ")
        val animatorSales = ObjectAnimator.ofFloat(rejectFinancier,View.TRANSLATION_Y,0f)
        animatorSales.duration = 1000
        animatorSales.interpolator = OvershootInterpolator()
        animatorSales.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator?) {

            }

            override fun onAnimationRepeat(animation: Animator?) {

            }

            override fun onAnimationEnd(animation: Animator?) {
                rejectFinancier.translationX = 0f
                rejectBeneficiary.translationX = 0f
                animatorSales.removeListener(this)
            }

            override fun onAnimationCancel(animation: Animator?) {

            }
        })
        animatorSales.start()
        ObjectAnimator.ofFloat(rejectBeneficiary, View.TRANSLATION_Y, 0f).apply {
            interpolator = OvershootInterpolator()
            duration = 1000
            start()
        }
    }

    /**
     * Once a fragment is registered, back presses stop at it and never reach the default handling.
     */
    fun enableOnBackForFragment(frag: BaseFragment) {
        onBackFragment = frag
    }

    fun enablOnActivityResultForFragment(frag: BaseFragment) {
        onActivityResultFragment = frag
    }

    override fun onBackPressed() {
        if (onBackFragment != null) {
            onBackFragment!!.onBackPressed()
            return
        }
        super.onBackPressed()
    }

    /**
     * The registered fragment sees the result first, and the base class still gets it afterward.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (onActivityResultFragment != null) {
            onActivityResultFragment!!.onActivityResult(requestCode, resultCode, data)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Declares no members of its own; setList and getFragment come from the base adapter.
     */
    class ViewPagerAdapter(fm: FragmentManager, context: Context) : BaseFragmentPagerAdapter(fm, context)

    /**
     * Only task 605 is handled; results for any other id are ignored.
     */
    override fun <T : Any?> onSuccess(obj: T, taskId: Int) {
        when (taskId) {
            605 -> {
                (obj as? PubnubModel)?.let {
                    // With no saved key, this is the first fetch: the key is saved, a Pubnub
                    // configuration is built and the subscription service started.
                    if (ValidatorUtil.isEmptyOrNull(AppUtils.getPubnubSubScripeKey(this))) {
                        // A missing subscribe key is saved as an empty string.
                        val pubnubSubScripeKey = it.data?.pubnub?.subscribeKey ?: ""
                        AppUtils.savePubnubSubScripeKey(this, pubnubSubScripeKey)

                        PubnubConfiguration.Builder(AppConstants.PUBLISH_KEY, it.data?.pubnub?.subscribeKey).gcm(true, "YOUR_GCM_SENDER_ID").isDebug(false).build()
                        startService(Intent(this, StartSubScripeServiceIntentService::class.java))
                    } else {
                        // A key was already saved and the service was already started in config,
                        // so the new key just replaces the saved one.
                        val pubnubSubScripeKey = it.data?.pubnub?.subscribeKey ?: ""
                        AppUtils.savePubnubSubScripeKey(this, pubnubSubScripeKey)
                    }
                }
            }
        }
    }

    /**
     * Failures are ignored: the saved key stays as it was and no service is started from here.
     */
    override fun <T : Any?> onError(obj: T, error: String?, taskId: Int) {

    }
}
