/*
 * Shows the signed-in broker's profile on a pager page and offers logout. The profile views stay
 * hidden until onPageSelected or a swipe-to-refresh calls callApi. The reply comes back through
 * onSuccess or onError. onSuccess passes the profile to setData, which fills the fields and then
 * reveals them. Both callbacks stop the refresh spinner and drop the reply when the activity is
 * missing or finishing, or the view is gone. Logout asks for confirmation first, then sends a
 * delete request and clears the local session without waiting for the answer.
 */
package co.pritetix.brokers.modules.landing.profile

import android.base.ui.widget.BaseTextView
import android.content.DialogInterface
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import co.pritetix.redffinancier.R
import co.pritetix.redffinanciers.R as AppR
import co.pritetix.redffinanciers.http.HttpCallBack
import co.pritetix.redffinanciers.model.ErrorModel
import co.pritetix.redffinanciers.model.Profile
import co.pritetix.redffinanciers.model.ProfileModel
import co.pritetix.redffinanciers.utils.AppUtils
import co.pritetix.redffinanciers.utils.WebEndPoint

import com.fragment.BaseFragment
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.util.categories.LogUtil
import com.util.categories.ValidatorUtil

import webconnect.com.webconnect.WebConnect
import webconnect.com.webconnect.listener.OnWebCallback

class ProfileFrag : BaseFragment(), OnWebCallback {

    var fragView: View? = null

    // region overriding functions

    override fun initUI(inflater: LayoutInflater, container: ViewGroup?): View {
        // The layout is inflated only once. Later calls return the same view, though onViewCreated
        // hides the profile data again each time.
        if (fragView == null)
            fragView = inflater.inflate(R.layout.broker_profile, container, false)

        return fragView!!
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // profile data stays hidden until it has been loaded
        requireView().findViewById<ImageView>(AppR.id.brokerProfileAvatar).setVisibility(View.GONE)
        requireView().findViewById<ConstraintLayout>(AppR.id.brokerProfileDataLayout).setVisibility(View.GONE)
        // A pull-to-refresh reloads through the same request as onPageSelected; the
        // SwipeRefreshLayout shows its own spinner in this case.
        requireView().findViewById<SwipeRefreshLayout>(AppR.id.brokerProfileRefresh).setOnRefreshListener { callApi() }

        requireView().findViewById<BaseTextView>(AppR.id.brokerProfileLogout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // The dialog and its callbacks use context!!, so they need the fragment to still
                // be attached when they run.
                var dialog: AlertDialog = AlertDialog.Builder(context!!, R.style.LightDialogTheme)
                    .setTitle(R.string.are_you_sure_logout)
                    .setPositiveButton(R.string.yes, { _, _ ->
                        // The server ends the session too; its answer is not awaited.
                        WebConnect.with(context!!, WebEndPoint.LOGOUT).delete()
                            .headerParam(AppUtils.headerParam(context!!)).callback(HttpCallBack(context!!, this@ProfileFrag)).connect()
                        // The header params for the delete request are built before this call
                        // clears the local session, so the request still carries the current
                        // session headers.
                        AppUtils.logout(activity!!)


                    })
                    .setNegativeButton(R.string.cancel, null)
                    .create()

                // The buttons and the title view are restyled in the show listener because they
                // are only available to change once the dialog is shown.
                dialog.setOnShowListener(DialogInterface.OnShowListener {
                    val defaultColor: Int = ContextCompat.getColor(dialog.getContext(), R.color.green_dark)

                    var btn: Button = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                    with(btn, {
                        textSize = 20F
                    })

                    btn = dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                    with(btn, {
                        textSize = 20F
                    })


                    ////////////TITLE
                    val tv = dialog.findViewById<TextView>(android.R.id.title)
                    // The platform title view may not exist in this dialog theme, so the lookup is
                    // null-checked.
                    if (tv != null) {
                        tv.setTextSize(30.0f)
                    }
                })
                dialog.show()
            }
        })

        LogUtil.d("profile", "onViewCreated")
    }

    // endregion

    // region other functions

    private fun callApi() {
        // Locale params go in the query string. A successful reply is parsed into ProfileModel and
        // an error into ErrorModel, and both are reported back to this fragment.
        val param: HashMap<String, String> = AppUtils.localeParam(context!!)
        WebConnect
            .with(context!!, WebEndPoint.BROKER_PROIFLE)
            .get()
            .headerParam(AppUtils.headerParam(context!!))
            .queryParam(param)
            .callback(HttpCallBack(context!!, this), ProfileModel::class.java, ErrorModel::class.java)
            .connect()
    }

    fun setData(model: Profile?) {
        // A missing profile shows a generic error snackbar and leaves the data layout hidden.
        if (model == null) {
            AppUtils.showSnackBarInfo(fragView!!, getString(R.string.error_there_might_be_some_error))
            return
        }
        requireView().findViewById<BaseTextView>(AppR.id.brokerProfileName).setText(model.name)
        requireView().findViewById<BaseTextView>(AppR.id.brokerProfileEmail).setText(model.email)

        // A leading "00" in the country code becomes "+", so "00966" with mobile "501234567" shows
        // "+966 501234567".
        val phone = model.codeCountry.replace(Regex("^00"), "+") + " " + model.mobile
        requireView().findViewById<BaseTextView>(AppR.id.brokerProfilePhone).setText(phone)

        // Any missing link among employee, broker or city gives null, which the text field shows
        // as empty.
        requireView().findViewById<TextInputEditText>(AppR.id.brokerProfileBankEditText).setText(model.brokerEmployee?.broker?.nameAr)
        requireView().findViewById<TextInputEditText>(AppR.id.brokerProfileCityEditText).setText(model.brokerEmployee?.broker?.city?.name)

        // The typeface is loaded from the asset path named in a string resource. It is applied to
        // each edit text and its TextInputLayout, so the floating hint matches the text.
        val fontRegular: Typeface = Typeface.createFromAsset(context?.assets, getString(R.string.font_regular))
        requireView().findViewById<TextInputEditText>(AppR.id.brokerProfileBankEditText).typeface = fontRegular
        requireView().findViewById<TextInputEditText>(AppR.id.brokerProfileCityEditText).typeface = fontRegular
        requireView().findViewById<TextInputLayout>(AppR.id.brokerProfileBankLayout).typeface = fontRegular
        requireView().findViewById<TextInputLayout>(AppR.id.brokerProfileCityLayout).typeface = fontRegular

        // The views are revealed only after every field has been filled.
        requireView().findViewById<ImageView>(AppR.id.brokerProfileAvatar).setVisibility(View.VISIBLE)
        requireView().findViewById<ConstraintLayout>(AppR.id.brokerProfileDataLayout).setVisibility(View.VISIBLE)
    }

    // endregion

    override fun onPageSelected(pos: Int) {
        LogUtil.d("profile", "onPageSelected")
        // The spinner is switched on by hand here because this request did not start from a swipe.
        requireView().findViewById<SwipeRefreshLayout>(AppR.id.brokerProfileRefresh).setRefreshing(true)
        callApi()
    }

    //region Listener Callbacks

    override fun <T> onSuccess(`object`: T, taskId: Int) {
        // A missing activity counts as finishing, so a reply that arrives after the fragment is
        // detached is dropped.
        if (activity?.isFinishing ?: true)
            return

        // The current view is checked before requireView(), so a reply that arrives after the pager
        // dropped this page's view is ignored.
        if (view != null && requireView().findViewById<BaseTextView>(AppR.id.brokerProfileName) != null) {

            LogUtil.d("mudPro", "isDetached: " + isDetached)
            LogUtil.d("mudPro", "isAdded: " + isAdded)
            LogUtil.d("mudPro", "isRemoving: " + isRemoving)
            LogUtil.d("mudPro", "isVisible: " + isVisible)
            LogUtil.d("mudPro", "activity?.isFinishing: " + activity?.isFinishing)

            if (requireView().findViewById<SwipeRefreshLayout>(AppR.id.brokerProfileRefresh) != null) {
                requireView().findViewById<SwipeRefreshLayout>(AppR.id.brokerProfileRefresh).isRefreshing = false
            }

            // Success payloads of any other type are ignored, but the spinner has already been
            // stopped.
            when (`object`) {
                is ProfileModel -> {
                    setData(`object`.data?.profile)
                }
            }
        }
    }

    override fun <T> onError(`object`: T, error: String?, taskId: Int) {
        if (activity?.isFinishing ?: true)
            return

        if (view != null && requireView().findViewById<BaseTextView>(AppR.id.brokerProfileName) != null) {

            if (requireView().findViewById<SwipeRefreshLayout>(AppR.id.brokerProfileRefresh) != null) {
                requireView().findViewById<SwipeRefreshLayout>(AppR.id.brokerProfileRefresh).isRefreshing = false
            }

            // The message shown is picked in order: the transport error text, then the
            // ErrorModel's message, then a generic string. For example, a null error with an
            // ErrorModel whose message is "Invalid token" shows "Invalid token".
            var err = error
            if (ValidatorUtil.isEmptyOrNull(err)) {
                when (`object`) {
                    is ErrorModel -> {

                        err = `object`.message
                    }
                }
            }
            // An empty or null message from both sources falls back to the generic error string.
            if (!ValidatorUtil.isEmptyOrNull(err)) {
                AppUtils.showSnackBarAlert(fragView!!, err)
            } else {
                AppUtils.showSnackBarAlert(fragView!!, getString(R.string.error_there_might_be_some_error))
            }
        }
    }

    //endregion

}
