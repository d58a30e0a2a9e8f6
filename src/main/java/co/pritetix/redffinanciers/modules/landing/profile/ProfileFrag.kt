/*
 * Shows the signed-in user's profile and lets them log out. The view starts with the avatar and
 * data section hidden. Selecting the page or pulling to refresh sends a GET request, and the
 * response comes back through onSuccess or onError. onSuccess passes the parsed model to setData,
 * which hides rows by role, fills the fields and reveals the section. Logout asks for confirmation
 * first, then sends a DELETE request and calls AppUtils.logout.
 */
package co.pritetix.redffinanciers.modules.landing.profile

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
import co.pritetix.redffinanciers.R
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

/**
 * Is the web callback for its own requests, so responses to both the profile and logout requests
 * arrive in onSuccess and onError.
 */
class ProfileFrag: BaseFragment(), OnWebCallback {

    /**
     * Holds the inflated layout across calls to initUI so inflation happens at most once per
     * instance; setData and onError also use it as the anchor for snackbars.
     */
    var fragView: View? = null

    /**
     * Returns the cached view if one exists, otherwise inflates the profile layout without
     * attaching it to the container.
     */
    override fun initUI(inflater: LayoutInflater, container: ViewGroup?): View {

        if (fragView == null)
            fragView = inflater.inflate(R.layout.profile, container, false)

        return fragView!!
    }

    /**
     * Keeps the avatar and data layout hidden until setData has filled them, and wires
     * pull-to-refresh to the same request that onPageSelected sends.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<ImageView>(R.id.profileAvatar).visibility = View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.profileDataLayout).visibility = View.GONE
        requireView().findViewById<SwipeRefreshLayout>(R.id.profileRefresh).setOnRefreshListener { callApi() }

        // Logging out goes through a confirmation dialog; the negative button has no listener, so
        // it only dismisses the dialog.
        requireView().findViewById<BaseTextView>(R.id.profileLogout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {

                val dialog = AlertDialog.Builder(context!!, R.style.LightDialogTheme)
                    .setTitle(R.string.are_you_sure_logout)
                    .setPositiveButton(R.string.yes, object: DialogInterface.OnClickListener{
                        override fun onClick(dialogInterface: DialogInterface?, which: Int) {
                            // Sends the logout request and then runs the local logout right away,
                            // without waiting for the response.
                            callApiLogout()
                            AppUtils.logout(activity!!)
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .create()

                // The buttons are styled in onShow because the dialog's buttons and title views
                // are looked up only once it is showing.
                dialog.setOnShowListener(object : DialogInterface.OnShowListener {
                    override fun onShow(dialogInterface: DialogInterface?) {

                        val positiveButton: Button = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                        val negativeButton: Button = dialog.getButton(AlertDialog.BUTTON_NEGATIVE)

                        ContextCompat.getColor(dialog.context, R.color.green_dark)

                        positiveButton.setTextSize(20F)
                        negativeButton.setTextSize(20F)

                        // The title view may not be found, so its size is changed only when the
                        // lookup returns a view.
                        val title: TextView? = dialog.findViewById<TextView>(android.R.id.title)
                        title?.setTextSize(30F)
                    }
                })


                dialog.show()


            }
        })

        LogUtil.d("profile", "onViewCreated")
    }

    /**
     * Sends a DELETE to the logout endpoint with the usual header params; no response classes are
     * given, so onSuccess will not pass its result to setData.
     */
    private fun callApiLogout() {
        WebConnect.with(context!!, WebEndPoint.LOGOUT)
            .delete()
                .headerParam(AppUtils.headerParam(context!!))
            .callback(HttpCallBack(context!!, this))
            .connect()
    }

    /**
     * Sends a GET for the profile with header params and locale query params; the body is parsed
     * as ProfileModel on success or as ErrorModel on failure.
     */
    private fun callApi() {

        val localeParams = AppUtils.localeParam(context!!)

        WebConnect.with(context!!, WebEndPoint.PROFILE)
            .get()

                .headerParam(AppUtils.headerParam(context!!))
                .queryParam(localeParams)

            .callback(HttpCallBack(context!!, this), ProfileModel::class.java, ErrorModel::class.java)
            .connect()
    }

    /**
     * Fills the profile screen from the model. A null model shows a generic error snackbar and
     * leaves the data section hidden.
     */
    fun setData(model: Profile?) {

        if (model == null) {
            AppUtils.showSnackBarInfo(fragView!!, getString(R.string.error_there_might_be_some_error))
            return
        }

        // Rows are hidden by role: a sub admin loses the hierarchy, map and city rows, and a
        // region manager loses the hierarchy and city rows but keeps the map row. Any other role
        // keeps every row. Rows are only ever set to GONE here, never shown again.
        val role = AppUtils.getRole(context!!)
        if (role == WebEndPoint.SUB_ADMIN_ROLE) {

            requireView().findViewById<ImageView>(R.id.profileHierarchyIcon).visibility = View.GONE
            requireView().findViewById<TextInputLayout>(R.id.profileHierarchyLayout).visibility = View.GONE
            requireView().findViewById<View>(R.id.profileHierarchyDivider).visibility = View.GONE

            requireView().findViewById<ImageView>(R.id.profileMapIcon).visibility = View.GONE
            requireView().findViewById<TextInputLayout>(R.id.profileMapLayout).visibility = View.GONE
            requireView().findViewById<View>(R.id.profileMapDivider).visibility = View.GONE

            requireView().findViewById<ImageView>(R.id.profileCityIcon).visibility = View.GONE
            requireView().findViewById<TextInputLayout>(R.id.profileCityLayout).visibility = View.GONE
            requireView().findViewById<View>(R.id.profileCityDivider).visibility = View.GONE

        } else if (role == WebEndPoint.REGION_MANAGER_ROLE) {

            requireView().findViewById<ImageView>(R.id.profileHierarchyIcon).visibility = View.GONE
            requireView().findViewById<TextInputLayout>(R.id.profileHierarchyLayout).visibility = View.GONE
            requireView().findViewById<View>(R.id.profileHierarchyDivider).visibility = View.GONE

            requireView().findViewById<ImageView>(R.id.profileCityIcon).visibility = View.GONE
            requireView().findViewById<TextInputLayout>(R.id.profileCityLayout).visibility = View.GONE
            requireView().findViewById<View>(R.id.profileCityDivider).visibility = View.GONE

        }

        requireView().findViewById<BaseTextView>(R.id.profileName).text =  model.name
        requireView().findViewById<BaseTextView>(R.id.profileEmail).text =  model.email

        // A leading "00" in the country code becomes "+"; for example "00966" with mobile
        // "501234567" gives "+966 501234567".
        val phone = "${model.codeCountry.replace(Regex("^00"), "+")} ${model.mobile}"
        requireView().findViewById<BaseTextView>(R.id.profilePhone).text =  phone

        // A null bank, branch or city passes null to setText, which leaves the field empty.
        requireView().findViewById<TextInputEditText>(R.id.profileBankEditText).setText(model.bank?.name)
        requireView().findViewById<TextInputEditText>(R.id.profileHierarchyEditText).setText(model.branch?.name)

        requireView().findViewById<TextInputEditText>(R.id.profileCityEditText).setText(model.city?.name)

        // A null or empty list shows the single area name.
        if (model.regionManagerAries.isNullOrEmpty()) {
            requireView().findViewById<TextInputEditText>(R.id.profileMapEditText).setText(model.area?.name)
        } else {

            // area names as a comma separated list without the surrounding brackets
            var areaNames = model.regionManagerAries?.map { it.name }.toString()

            // Each bracket is removed only if it is present, so text without brackets is left
            // unchanged.
            if (areaNames.startsWith("["))
                areaNames = areaNames.removeRange(0, "[".length)

            if (areaNames.endsWith("]"))
                areaNames = areaNames.removeRange(areaNames.length - "]".length, areaNames.length)

            requireView().findViewById<TextInputEditText>(R.id.profileMapEditText).setText(areaNames)
        }


        // The regular font is loaded from assets using the path held in a string resource, and one
        // Typeface is shared by all eight views below.
        val typeface = Typeface.createFromAsset(context?.assets, getString(R.string.font_regular))

        requireView().findViewById<TextInputEditText>(R.id.profileBankEditText).typeface = typeface
        requireView().findViewById<TextInputEditText>(R.id.profileHierarchyEditText).typeface = typeface
        requireView().findViewById<TextInputEditText>(R.id.profileMapEditText).typeface = typeface
        requireView().findViewById<TextInputEditText>(R.id.profileCityEditText).typeface = typeface

        // Setting the typeface on the TextInputLayouts changes their hint labels; the edit texts
        // above set the font of the field values.
        requireView().findViewById<TextInputLayout>(R.id.profileBankLayout).typeface = typeface
        requireView().findViewById<TextInputLayout>(R.id.profileHierarchyLayout).typeface = typeface
        requireView().findViewById<TextInputLayout>(R.id.profileMapLayout).typeface = typeface
        requireView().findViewById<TextInputLayout>(R.id.profileCityLayout).typeface = typeface

        // Reveals the avatar and data layout now that every field has been filled.
        requireView().findViewById<ImageView>(R.id.profileAvatar).visibility = View.VISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.profileDataLayout).visibility = View.VISIBLE
    }

    /**
     * Shows the refresh spinner and requests fresh data each time this page is selected.
     */
    override fun onPageSelected(pos: Int) {
        LogUtil.d("profile", "onPageSelected")

        requireView().findViewById<SwipeRefreshLayout>(R.id.profileRefresh).isRefreshing = true
        callApi()
    }

    /**
     * Handles success for both requests; the guards below stop UI work once the activity is
     * finishing or the view is gone.
     */
    override fun <T> onSuccess(obj: T, taskId: Int) {

        // A null activity counts as finishing, because the elvis operator turns a null result into
        // true.
        if (activity?.isFinishing?: true)
            return

        // requireView() throws once the view is destroyed, even though fragView stays set from an
        // earlier inflation, so this guard checks the current view.
        if (view == null || requireView().findViewById<BaseTextView>(R.id.profileName) == null)
            return

        LogUtil.d("mudPro", "isDetached: ${isDetached}")
        LogUtil.d("mudPro", "isAdded: ${isAdded}")
        LogUtil.d("mudPro", "isRemoving: ${isRemoving}")
        LogUtil.d("mudPro", "isVisible: ${isVisible}")
        LogUtil.d("mudPro", "activity?.isFinishing: ${activity?.isFinishing}")

        // The spinner is stopped whichever request succeeded.
        var refresh: SwipeRefreshLayout? = null
        if (requireView().findViewById<SwipeRefreshLayout>(R.id.profileRefresh) != null)
            refresh = requireView().findViewById<SwipeRefreshLayout>(R.id.profileRefresh)

        refresh?.isRefreshing = false

        // Only a ProfileModel reaches setData; if data or profile is null, setData receives null
        // and shows the error snackbar.
        if (obj is ProfileModel) {
            setData(obj.data?.profile)
        }
    }

    /**
     * Uses the same guards as onSuccess, then stops the spinner and shows a message.
     */
    override fun <T> onError(obj: T, error: String?, taskId: Int) {
        if (activity?.isFinishing?: true)
            return

        if (view == null || requireView().findViewById<BaseTextView>(R.id.profileName) == null)
            return


        var refresh: SwipeRefreshLayout? = null
        if (requireView().findViewById<SwipeRefreshLayout>(R.id.profileRefresh) != null)
            refresh = requireView().findViewById<SwipeRefreshLayout>(R.id.profileRefresh)

        refresh?.isRefreshing = false


        // The message is chosen in order: the error string, then ErrorModel.message if the string
        // is empty or null, then the generic error text if neither has content.
        var msg = error
        if (ValidatorUtil.isEmptyOrNull(msg) && obj is ErrorModel)
            msg = obj.message

        if (!ValidatorUtil.isEmptyOrNull(msg)) {
            AppUtils.showSnackBarAlert(fragView!!, msg!!)
        } else  {
            AppUtils.showSnackBarAlert(fragView!!, getString(R.string.error_there_might_be_some_error))
        }

    }
}
