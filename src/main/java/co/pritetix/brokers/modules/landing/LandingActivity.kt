/*
 * Sets up the landing screen: a pager of fragments and a bottom navigation bar that switches its
 * pages, with three pages for the coordinator role and two for any other role. On start it fetches
 * publish/subscribe credentials, stores the subscribe key in onSuccess and starts a subscription
 * service once a key is stored. Fragments report selected requests through assignAllBtn and
 * assignAllModelBtn, which keep assignRequestsNum and swap the bottom bar for an assign button
 * showing that count. showRejectBtnsWithAnimation fans two reject buttons out over a
 * touch-catching layer; touching the layer or tapping a reject button restores the bar. Back
 * presses and activity results go to whichever fragment last registered for them.
 */
package co.pritetix.brokers.modules.landing

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.base.adapter.BaseFragmentPagerAdapter
import android.base.adapter.FragmentPagerModel
import android.base.ui.widget.BaseViewPager
import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.animation.OvershootInterpolator

import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager

import co.pritetix.brokers.modules.landing.employee.EmployeeListFrag
import co.pritetix.brokers.modules.landing.profile.ProfileFrag
import co.pritetix.brokers.modules.landing.request.RequestListFrag
import co.pritetix.redffinancier.R
import co.pritetix.redffinanciers.http.HttpCallBack
import co.pritetix.redffinanciers.model.ErrorModel
import co.pritetix.redffinanciers.model.PubnubModel
import co.pritetix.redffinanciers.modules.pubnub.StartSubScripeServiceIntentService
import co.pritetix.redffinanciers.redfApplication.BaseAppActivity
import co.pritetix.redffinanciers.utils.AppConstants
import co.pritetix.redffinanciers.utils.AppUtils
import co.pritetix.redffinanciers.utils.WebEndPoint
import co.pritetix.redffinanciers.utils.disableShiftMode

import com.fragment.BaseFragment
import com.pubnub.PubnubConfiguration
import com.util.categories.LogUtil
import com.util.categories.ValidatorUtil

import kotlinx.android.synthetic.main.broker_landing.*

import webconnect.com.webconnect.WebConnect
import webconnect.com.webconnect.listener.OnWebCallback

class LandingActivity : BaseAppActivity(), OnWebCallback {

    /**
     * Set by enableOnBackForFragment; while non-null, every back press goes to this fragment
     * instead of the default handling. A new registration replaces the previous fragment.
     */
    var onBackFragment: BaseFragment? = null
    /**
     * Set by enablOnActivityResultForFragment; this fragment sees each activity result before the
     * default handling runs.
     */
    var onActivityResultFragment: BaseFragment? = null
    /**
     * Count of requests currently selected for assignment, shown in the assign button label. The
     * deselect paths clamp it at zero, and hideAssignAllBtn resets it.
     */
    var assignRequestsNum: Int = 0


    /**
     * The synthetic view accessors used in config resolve against this layout, so the content view
     * must be set before config runs.
     */
    override fun initUI() {
        setContentView(R.layout.broker_landing)
        config()
    }

    private fun config() {
        val context: Context = this

        val role = AppUtils.getRole(context)
        // A key stored on an earlier run starts the subscription service at once; otherwise
        // onSuccess starts it after the credentials call stores a key.
        if (!ValidatorUtil.isEmptyOrNull(AppUtils.getPubnubSubScripeKey(context))) {
            startService(Intent(context, StartSubScripeServiceIntentService::class.java))
        }
        // The credentials are requested on every start, even when a key is already stored, so
        // onSuccess can overwrite the stored key.
        callPubnubCredentioal()

        val viewPager = BaseViewPager(context)
        val viewPagerAdapter = ViewPagerAdapter(supportFragmentManager, context)
        // Paging is switched off here, so page changes come from the setCurrentItem calls in the
        // bottom bar listeners.
        brokerLandingViewPager.setPagingEnabled(false)

        brokerLandingViewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)

                // The selection is passed to the fragment at that position, if the adapter holds
                // one, so each page can react when it becomes current.
                val adapter = brokerLandingViewPager.adapter as ViewPagerAdapter
                if (adapter.getFragment(position) != null) {
                    (adapter.getFragment(position) as BaseFragment).onPageSelected(position)
                }
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }


        })

        // Positions differ by role: Profile is page 2 here but page 1 in the other branch. Menu
        // ids, setCurrentItem indexes and setList order must change together.
        if (role.equals(WebEndPoint.BROKER_COORDINTOR)) {

            brokerLandingBottomBar.inflateMenu(R.menu.landing_bottom_menu_broker_coordinator)
            brokerLandingBottomBar.disableShiftMode()
            viewPagerAdapter.setList(arrayOf(FragmentPagerModel("RequestListFrag", RequestListFrag())
                    , FragmentPagerModel("EmployeeListFrag", EmployeeListFrag())
                    , FragmentPagerModel("ProfileFrag", ProfileFrag())).toMutableList())

            // Returning true marks the tapped item as selected. Unknown ids return false, which
            // leaves the selection unchanged.
            brokerLandingBottomBar.setOnNavigationItemSelectedListener { item ->
                LogUtil.d("mud", "setOnNavigationItemSelectedListener")
                when (item.itemId) {
                    R.id.brokerLandingMenuEmployee -> {
                        LogUtil.d("mud", "Employee")
                        brokerLandingViewPager.setCurrentItem(1, true)
                        true
                    }
                    R.id.brokerLandingMenuProfile -> {
                        LogUtil.d("mud", "Profile")
                        brokerLandingViewPager.setCurrentItem(2, true)
                        true
                    }
                    R.id.brokerLandingMenuRequest -> {
                        LogUtil.d("mud", "Request")
                        brokerLandingViewPager.setCurrentItem(0, true)
                        true
                    }
                    else -> false
                }
            }


            // The assign button hands off to the fragment at page 0. The cast holds because both
            // role branches put RequestListFrag first in setList.
            brokerLandingBtnLayout.setOnClickListener {

                var adapter = brokerLandingViewPager.adapter as ViewPagerAdapter

                (adapter.getFragment(0) as RequestListFrag).handleAssignDependingInRole()

            }
        } else {
            brokerLandingBottomBar.inflateMenu(R.menu.landing_bottom_menu_broker_employee)

            brokerLandingBottomBar.disableShiftMode()
            viewPagerAdapter.setList(arrayOf(FragmentPagerModel("", RequestListFrag())
                    , FragmentPagerModel("", ProfileFrag())).toMutableList())
            brokerLandingBottomBar.setOnNavigationItemSelectedListener { item ->
                LogUtil.d("mud", "setOnNavigationItemSelectedListener")
                when (item.itemId) {
                    R.id.brokerLandingMenuProfile -> {
                        LogUtil.d("mud", "Profile")
                        brokerLandingViewPager.setCurrentItem(1, true)
                        true
                    }
                    R.id.brokerLandingMenuRequest -> {
                        LogUtil.d("mud", "Request")
                        brokerLandingViewPager.setCurrentItem(0, true)
                        true
                    }
                    else -> false
                }
            }
        }
        // The adapter is attached only after its list is filled in one of the role branches.
        brokerLandingViewPager.adapter = viewPagerAdapter
        brokerLandingViewPager.setCurrentItem(0)
        // Setting selectedItemId also fires the selected listener above, which moves the pager to
        // page 0 again.
        brokerLandingBottomBar.selectedItemId = R.id.brokerLandingMenuRequest
        // With a reselect listener set, tapping the tab that is already current comes here instead
        // of the selected listener, so it only logs.
        brokerLandingBottomBar.setOnNavigationItemReselectedListener { item ->
            LogUtil.d("mud", "setOnNavigationItemReselectedListener")

        }


        // Both reject buttons share onRejectClicked, which passes the tapped view on so the
        // fragment can tell them apart.
        rejectFinancier.setOnClickListener { view ->

            onRejectClicked(view)

        }

        rejectBeneficiary.setOnClickListener { view ->

            onRejectClicked(view)

        }


    }

    /**
     * Sends an authenticated GET to the credentials endpoint. HttpCallBack parses the reply into
     * PubnubModel or ErrorModel and calls this activity's onSuccess or onError with task id 605.
     */
    private fun callPubnubCredentioal() {
        val context: Context = this
        WebConnect.with(applicationContext, WebEndPoint.PUBNUUB_CREDENTIALS)
                .get().taskId(605)
                .headerParam(AppUtils.headerParam(context))
                .callback(HttpCallBack(context, this), PubnubModel::class.java, ErrorModel::class.java).connect()

    }


    /**
     * Adds nothing to BaseFragmentPagerAdapter; the casts to this type elsewhere in the class rely
     * on the pager holding this adapter.
     */
    class ViewPagerAdapter(fragmentManager: FragmentManager, context: Context) : BaseFragmentPagerAdapter(fragmentManager, context)


    // num == 1 steps the count up or down by one; any other value replaces it
    fun assignAllBtn(select: Boolean, num: Int = 1) {

        /**
         * Because num 1 always steps, this method can never set an absolute count of 1. Example: a
         * count of 2, selected with the default num, becomes 3 and shows "assign 3 <plural>". A
         * count of 1 becomes 2, and the label omits the number because it appears only above 2.
         */
        if (select) {
            if (num == 1) {
                assignRequestsNum++
            } else {
                assignRequestsNum = num
            }
            // getQuantityString picks the plural form from the count, so the word agrees with
            // assignRequestsNum.
            val requestPlurals = resources.getQuantityString(R.plurals.requestPlurals, assignRequestsNum)
            showAssignAllBtn(if (assignRequestsNum > 2) getString(R.string.assign) + " " + assignRequestsNum + " " + requestPlurals else getString(R.string.assign) + " " + requestPlurals)
        } else {
            if (num == 1) {
                assignRequestsNum--
            } else {
                assignRequestsNum = num
            }
            // Example: a count of 1, deselected, drops to 0 and the bottom bar returns. A negative
            // num passed in is also clamped to 0 here.
            if (assignRequestsNum <= 0) {
                assignRequestsNum = 0
                showBottomBar()
            } else {
                // Only the label changes in this branch; the visibility of the button and the bar
                // is left as it is.
                val requestPlurals = resources.getQuantityString(R.plurals.requestPlurals, assignRequestsNum)
                brokerLandingBtnTextView.text = if (assignRequestsNum > 2) getString(R.string.assign) + " " + assignRequestsNum + " " + requestPlurals else getString(R.string.assign) + " " + requestPlurals
            }
        }

    }


    /**
     * Unlike assignAllBtn, num is always taken as the absolute count. In the select branch it is
     * not clamped, so a num of zero still shows the assign button.
     */
    fun assignAllModelBtn(select: Boolean, num: Int) {

        if (select) {
            assignRequestsNum = num
            val requestPlurals = resources.getQuantityString(R.plurals.requestPlurals, assignRequestsNum)
            showAssignAllBtn(if (assignRequestsNum > 2) getString(R.string.assign) + " " + assignRequestsNum + " " + requestPlurals else getString(R.string.assign) + " " + requestPlurals)
        } else {
            assignRequestsNum = num
            if (num <= 0) {
                this.assignRequestsNum = 0
                showBottomBar()
            } else {
                val requestPlurals = resources.getQuantityString(R.plurals.requestPlurals, assignRequestsNum)
                brokerLandingBtnTextView.text = if (assignRequestsNum > 2) getString(R.string.assign) + " " + assignRequestsNum + " " + requestPlurals else getString(R.string.assign) + " " + requestPlurals
            }
        }

    }

    /**
     * Clears the selection count as well, so a later assignAllBtn step starts again from zero.
     */
    fun hideAssignAllBtn() {
        assignRequestsNum = 0
        showBottomBar()
    }

    /**
     * Clearing the label matters: hideLayerWithAssignToBranchANdSalesBtns reads an empty label as
     * "no selection pending" and restores this bar rather than the assign button.
     */
    fun showBottomBar() {
        brokerLandingBottomBar.visibility = View.VISIBLE
        brokerLandingBtnLayout.visibility = View.GONE
        hideRejectBtnsWithAnimation()
        brokerLandingBtnTextView.text = ""

    }


    /**
     * The default argument keeps the current label, so a call without arguments just shows the
     * assign layout again.
     */
    fun showAssignAllBtn(req: String = brokerLandingBtnTextView.text.toString()) {
        brokerLandingBtnTextView.text = req

        brokerLandingBtnLayout.visibility = View.VISIBLE
        brokerLandingBottomBar.visibility = View.GONE
        hideRejectBtnsWithAnimation()
    }

    /**
     * The bar is restored before the fragment handles the rejection. The cast assumes page 0 holds
     * RequestListFrag, as both role branches arrange.
     */
    fun onRejectClicked(view: View) {
        showBottomBar()

        val adapter = brokerLandingViewPager.adapter as ViewPagerAdapter

        (adapter.getFragment(0) as RequestListFrag).rejectBtnsHandling(view)
    }

    /**
     * A non-empty label means a selection is still pending, so the assign layout comes back;
     * otherwise the bar does. The touch listener is cleared so the hidden layer stops calling back
     * here.
     */
    fun hideLayerWithAssignToBranchANdSalesBtns(v: View) {
        if (brokerLandingBtnTextView.text.length > 0) {
            showAssignAllBtn()
        } else {
            showBottomBar()
        }
        v.setOnTouchListener(null)
        layer.visibility = View.GONE
    }


    /**
     * Makes the buttons and the covering layer visible before animating them. The layer's listener
     * returns false, so the layer does not consume the touch that dismisses it.
     */
    fun showRejectBtnsWithAnimation() {
        Log.d(TAG, "start show : ")


        rejectFinancier.visibility = View.VISIBLE
        rejectBeneficiary.visibility = View.VISIBLE

        layer.visibility = View.VISIBLE
        layer.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                Log.d(TAG, "layer.setOnTouchListener : ")
                hideLayerWithAssignToBranchANdSalesBtns(v)
                return false
            }
        })




        // Posting defers the animation until after layout, so the buttons that were just made
        // visible report real measured sizes.
        rejectFinancier.post(object : Runnable {
            override fun run() {


                // The X offset for rejectFinancier comes from rejectBeneficiary's width. Example:
                // buttons 200 px wide and 100 px high end at translationY -150, with translationX
                // +100 for this button and -100 for the other.
                val hypotenuse = rejectBeneficiary.measuredWidth / 2

                val pvhTY = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0f, -1.5f * rejectFinancier.measuredHeight) // Property.translationY
                val pvhTX = PropertyValuesHolder.ofFloat(View.TRANSLATION_X, hypotenuse.toFloat())


                // Slides the bottom bar down by its own height over 350 ms, at the same time as
                // the assign layout slides.
                val slideOffBtn = ObjectAnimator.ofFloat(brokerLandingBottomBar, View.Y, brokerLandingBottomBar.y + brokerLandingBottomBar.measuredHeight)
                slideOffBtn.duration = 350
                slideOffBtn.start()


                val slideOffAssignBtnLayout = ObjectAnimator.ofFloat(brokerLandingBtnLayout, View.Y, brokerLandingBtnLayout.y + brokerLandingBtnLayout.measuredHeight)
                slideOffAssignBtnLayout.duration = 350
                slideOffAssignBtnLayout.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationCancel(animation: Animator) {

                    }

                    override fun onAnimationStart(animation: Animator) {

                    }

                    // Both views are hidden and then moved back up by their heights, so the next
                    // time they are shown they sit in their original place. The listener is
                    // removed so it runs only once.
                    override fun onAnimationEnd(animation: Animator) {

                        brokerLandingBtnLayout.visibility = View.GONE
                        brokerLandingBottomBar.visibility = View.GONE
                        brokerLandingBottomBar.y = brokerLandingBottomBar.y - brokerLandingBottomBar.measuredHeight
                        brokerLandingBtnLayout.y = brokerLandingBtnLayout.y - brokerLandingBtnLayout.measuredHeight

                        slideOffAssignBtnLayout.removeListener(this)

                    }

                    override fun onAnimationRepeat(animation: Animator) {

                    }
                })

                slideOffAssignBtnLayout.start()
                // The fan-out lasts 1000 ms with overshoot and runs alongside the 350 ms
                // slide-offs started just before.
                val animator = ObjectAnimator.ofPropertyValuesHolder(rejectFinancier, pvhTY, pvhTX)
                animator.duration = 1000
                animator.interpolator = OvershootInterpolator()
                animator.start()
            }
        })

        rejectBeneficiary.post(object : Runnable {
            override fun run() {

                val hypotenuse = rejectBeneficiary.measuredWidth / 2


                val pvhTY = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0F, -1.5f * rejectBeneficiary.measuredHeight)
                // A negative X offset mirrors rejectFinancier's move, so the two buttons spread to
                // opposite sides.
                val pvhTX = PropertyValuesHolder.ofFloat(View.TRANSLATION_X, -hypotenuse.toFloat())
                val animator = ObjectAnimator.ofPropertyValuesHolder(rejectBeneficiary, pvhTY, pvhTX)
                animator.duration = 1000
                animator.interpolator = OvershootInterpolator()
                animator.start()
            }
        })
    }

    /**
     * Only translations are animated back to zero; visibility is not changed here. showBottomBar
     * and showAssignAllBtn call this on every switch, even when the buttons were never fanned out.
     */
    fun hideRejectBtnsWithAnimation() {
        Log.d(TAG, "start hide: ")

        val animator = ObjectAnimator.ofFloat(rejectFinancier, View.TRANSLATION_Y, 0f)
        animator.duration = 1000
        animator.interpolator = OvershootInterpolator()
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationStart(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {


                // translationX is not animated. It resets for both buttons when rejectFinancier's
                // Y animation ends, since both hide animations last the same 1000 ms.
                rejectFinancier.translationX = 0f
                rejectBeneficiary.translationX = 0f

                animator.removeListener(this)

            }

            override fun onAnimationRepeat(animation: Animator) {

            }
        })
        animator.start()

        ObjectAnimator.ofFloat(rejectBeneficiary, View.TRANSLATION_Y, 0f)
                .apply {
                    duration = 1000
                    interpolator = OvershootInterpolator()
                    start()
                }


    }

    /**
     * Nothing in this class sets onBackFragment back to null, so after a registration the default
     * back handling is reached only through that fragment.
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
        } else {
            super.onBackPressed()
        }
    }

    /**
     * The registered fragment gets the result first; super still runs afterwards in every case.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (onActivityResultFragment != null) {
            onActivityResultFragment!!.onActivityResult(requestCode, resultCode, data)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Only task 605 with a PubnubModel is handled. When no key was stored yet, the new key is
     * saved and the subscription service started. When a key already exists, the stored key is
     * only overwritten, and the service started in config keeps running.
     */
    override fun <T : Any?> onSuccess(`object`: T?, taskId: Int) {
        val context: Context = this
        if (taskId == 605) {
            if (`object` is PubnubModel) {
                if (ValidatorUtil.isEmptyOrNull(AppUtils.getPubnubSubScripeKey(context))) {

                    AppUtils.savePubnubSubScripeKey(context, `object`.data?.pubnub?.subscribeKey
                            ?: "")

                    val config = PubnubConfiguration.Builder(AppConstants.PUBLISH_KEY, `object`.data?.pubnub?.subscribeKey)
                            .gcm(true, "YOUR_GCM_SENDER_ID")
                            .isDebug(false)
                            .build()

                    startService(Intent(context, StartSubScripeServiceIntentService::class.java))
                } else {
                    AppUtils.savePubnubSubScripeKey(context, `object`.data?.pubnub?.subscribeKey ?: "")

                }
            }
        }
    }

    /**
     * A failed credentials call is ignored, leaving the stored key and the subscription service as
     * they were.
     */
    override fun <T : Any?> onError(`object`: T?, error: String?, taskId: Int) {

    }

}
