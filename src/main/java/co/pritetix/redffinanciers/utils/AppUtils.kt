/*
 * Gathers app-wide helpers as companion functions and top-level extensions: request locale and
 * auth maps, session state saved through PrefUtil (token, role, user JSON, PubNub subscribe key),
 * snackbars and dialogs, date reformatting and PubNub channel handling. Session data flows from
 * saveToken and saveUserModel into headerParam, getUserModel and getPubnubChannels. The names
 * built by getPubnubChannels are meant for subscribeChannels, which drops every existing
 * subscription before adding the new ones. Logout undoes it in turn: it unsubscribes, stops
 * PubnubSubscripService, blanks the token and user, and restarts at LoginActivity in a fresh task.
 */
package co.pritetix.redffinanciers.utils

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Typeface
import android.util.DisplayMetrics
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import co.pritetix.redffinanciers.R
import co.pritetix.redffinanciers.model.User
import co.pritetix.redffinanciers.modules.auth.LoginActivity
import co.pritetix.redffinanciers.modules.pubnub.PubnubSubscripService
import co.pritetix.redffinanciers.redfApplication.BaseAppActivity

import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.pref.PrefUtil
import com.pubnub.PubNubManager
import com.pubnub.api.models.consumer.PNStatus
import com.pubnub.callback.OnSubscribeListener
import com.prineto.OnSnackBarActionListener
import com.prineto.SnackBuilder
import com.util.categories.LogUtil
import com.util.categories.ValidatorUtil

import java.lang.reflect.Field
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class AppUtils {

    /**
     * Holds no state of its own; every helper is reached as AppUtils.name and reads or writes
     * preferences through the Context it is given.
     */
    companion object {

        /**
         * Builds a new single-entry map on each call with the locale value fixed to "ar", so a
         * caller can add its own query entries without affecting other calls.
         */
        fun localeParam(context: Context): HashMap<String, String> {
            var localeMap = HashMap<String, String>()

            localeMap[WebEndPoint.LOCALE] = "ar"

            return localeMap
        }

        /**
         * Same content as localeParam, typed with Any values so it can be merged into request
         * bodies that mix value types.
         */
        fun localeBodyParam(context: Context): HashMap<String, Any> {

            var localeMap = HashMap<String, Any>()

            localeMap[WebEndPoint.LOCALE] = "ar"


            return localeMap
        }


        /**
         * The header value is the stored token, or "" if getToken yields null, so the map never
         * holds a null value; after logout the header is sent as an empty string.
         */
        fun headerParam(context: Context): HashMap<String, String> {
            var header = HashMap<String, String>()
            header[WebEndPoint.AUTHENTICATION] = getToken(context) ?: ""

            return header
        }

        /**
         * applyDimension multiplies by the display density, e.g. 16dp at density 2.0 gives 32px.
         */
        fun dpToPx(context: Context, dp: Float): Float {
            return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp, context.resources.displayMetrics
            )
        }

        /**
         * Inverse of dpToPx, e.g. 48px at density 3.0 gives 16dp.
         */
        fun pxToDp(context: Context, px: Float): Float {

            return px / context.resources.displayMetrics.density

        }

        /**
         * Stored under the same key string that headerParam uses as the header name; logout writes
         * "" here instead of removing the entry.
         */
        fun saveToken(context: Context, token: String) {
            PrefUtil.with(context).save(WebEndPoint.AUTHENTICATION, token)
        }

        /**
         * The default "" means a token that was never saved reads the same as one cleared by
         * logout.
         */
        fun getToken(context: Context): String? {
            return PrefUtil.with(context).getString(WebEndPoint.AUTHENTICATION, "")
        }

        fun saveRole(context: Context, role: Int) {
            PrefUtil.with(context).save(AppConstants.ROLE, role)
        }

        /**
         * Returns 0 when no role has been saved.
         */
        fun getRole(context: Context): Int {
            return PrefUtil.with(context).getInt(AppConstants.ROLE, 0)
        }


        /**
         * A null model is stored as "" rather than removed, which getUserModel reads back as no
         * user.
         */
        fun saveUserModel(context: Context, model: User?) {

            if (model == null) {
                PrefUtil.with(context).save(AppConstants.USER_MODEL, "")
            } else {
                val json = Gson().toJson(model)
                PrefUtil.with(context).save(AppConstants.USER_MODEL, json)
            }
        }

        /**
         * Reverses saveUserModel by parsing the stored Gson JSON into a User; a missing or empty
         * entry returns null before Gson is called.
         */
        fun getUserModel(context: Context): User? {
            val userJson: String? = PrefUtil.with(context).getString(AppConstants.USER_MODEL, "")

            if (ValidatorUtil.isEmptyOrNull(userJson)) return null

            return Gson().fromJson(userJson, User::class.java)
        }

        /**
         * Order of teardown: drop PubNub channels and stop the subscription service, then clear
         * the token and user, then open LoginActivity.
         */
        fun logout(activtty: Activity) {
            //unSub puNub subscriptions && stop pushBub service
            unSubscribeAllChannels(activtty)
            activtty.stopService(Intent(activtty, PubnubSubscripService::class.java))


            // From here on headerParam sends an empty token, and getUserModel returns null, so
            // getPubnubChannels also returns null.
            AppUtils.saveToken(activtty, "")
            AppUtils.saveUserModel(activtty, null)


            val intent = Intent(activtty, LoginActivity::class.java)

            // set the new task and clear flags
            intent.flags =
                Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK

            activtty.startActivity(intent)
        }

        /**
         * Context variant with the same steps; Android requires FLAG_ACTIVITY_NEW_TASK to start an
         * activity from a non-activity context, which the flags below already include.
         */
        fun logout(context: Context) {
            //unSub puNub subscriptions && stop pushBub service
            unSubscribeAllChannels(context)
            context.stopService(Intent(context, PubnubSubscripService::class.java))


            AppUtils.saveToken(context, "")
            AppUtils.saveUserModel(context, null)


            val intent = Intent(context, LoginActivity::class.java)

            // set the new task and clear flags
            intent.flags =
                Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK

            context.startActivity(intent)
        }

        /**
         * A null message shows nothing; otherwise an alert-styled bar with white text for the long
         * duration.
         */
        fun showSnackBarAlert(context: Activity, mes: String?) {
            if (null == mes) return

            SnackBuilder(context, mes)
                .alert()
                .textColor(R.color.white)
                .duration(Snackbar.LENGTH_LONG)
                .show()
        }

        /**
         * Uses LENGTH_INDEFINITE, so the bar stays until dismissed, with the given listener
         * attached through SnackBuilder.
         */
        fun showSnackBarAlert(
            context: Activity,
            mes: String?,
            listener: OnSnackBarActionListener
        ) {
            if (null == mes) return
            SnackBuilder(context, mes)
                .alert()
                .textColor(R.color.white)
                .duration(Snackbar.LENGTH_INDEFINITE)
                .listener(listener)
                .show()
        }

        /**
         * Info-styled bar with a green_dark background and white text.
         */
        fun showSnackBarInfo(context: Activity, mes: String?) {
            if (null == mes) return

            SnackBuilder(context, mes)
                .info()
                .textColor(R.color.white)
                .backgroundColor(R.color.green_dark)
                .duration(Snackbar.LENGTH_LONG)
                .show()
        }

        /**
         * Builds a plain Material Snackbar on the given view instead of going through
         * SnackBuilder: red background, white action and message text.
         */
        fun showSnackBarAlert(view: View, mes: String?) {
            if (null == mes) return

            val snackbar = Snackbar
                .make(view, mes.toString(), Snackbar.LENGTH_LONG)

            snackbar.setActionTextColor(ContextCompat.getColor(view.context, R.color.white))

            snackbar.view.setBackgroundColor(ContextCompat.getColor(view.context, R.color.red))

            val snackBarView = snackbar.view

            // The message TextView is found by the Material library's snackbar_text id, because
            // its colour is set separately from the bar background.
            val tv = snackBarView.findViewById<View>(R.id.snackbar_text) as TextView
            tv.setTextColor(
                ContextCompat.getColor(
                    view.context,
                    R.color.white
                )
            )
            snackbar.show()

        }

        /**
         * Same construction as the view-based alert, with a green_dark background.
         */
        fun showSnackBarInfo(view: View, mes: String?) {
            if (null == mes) return

            val snackbar = Snackbar
                .make(view, mes.toString(), Snackbar.LENGTH_LONG)

            snackbar.setActionTextColor(ContextCompat.getColor(view.context, R.color.white))

            snackbar.view.setBackgroundColor(
                ContextCompat.getColor(
                    view.context,
                    R.color.green_dark
                )
            )

            val snackBarView = snackbar.view

            val tv = snackBarView.findViewById<View>(R.id.snackbar_text) as TextView
            tv.setTextColor(
                ContextCompat.getColor(
                    view.context,
                    R.color.white
                )
            )

            snackbar.show()

        }

        /**
         * A null layout is ignored, and refreshing is set only when not already running.
         */
        fun startRefresh(refresh: SwipeRefreshLayout?) {
            if (refresh != null) {
                if (!refresh.isRefreshing) {
                    refresh.isRefreshing = true
                }
            }
        }


        /**
         * Parses dateText in UTC using format, then prints the same instant in the device zone
         * using toFormat; e.g. an input ending T22:30:00.000Z on a device at UTC+3 prints as 01:30
         * on the next day. Empty input or a parse failure returns "".
         */
        fun convertDateFormat(
            dateText: String,
            format: String = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
            toFormat: String = AppConstants.REQUEST_LIST_DATE_FORMAT
        ): String {
            if (ValidatorUtil.isEmptyOrNull(dateText)) return ""
            // The "ar" locale governs locale-dependent text, such as month names, for both the
            // parse and the output.
            val sdf = SimpleDateFormat(
                format,
                Locale("ar")
            )
            // In the default pattern 'Z' is a quoted literal, not an offset, so UTC must be set
            // here or the time would be read in the device zone.
            sdf.timeZone = TimeZone.getTimeZone("UTC")

            var parsedDate: Date? = null
            try {
                parsedDate = sdf.parse(dateText)
            } catch (ex: ParseException) {
                ex.printStackTrace()
                return ""
            }

            // The same formatter is reused, so the zone and pattern change only after parsing has
            // finished.
            sdf.timeZone = TimeZone.getDefault()
            sdf.applyPattern(toFormat)

            return sdf.format(parsedDate)

        }

        /**
         * A null context throws at the !! before anything is built. The negative button has no
         * listener, so it only dismisses the dialog.
         */
        fun dialog(
            context: Context?,
            title: String,
            positiveBtn: String,
            negativeBtn: String,
            positiveCallback: (dialog: DialogInterface, which: Int) -> Unit
        ) {

            val dialog = AlertDialog.Builder(context!!, R.style.LightDialogTheme)
                .setTitle(title)
                .setPositiveButton(
                    positiveBtn,
                    DialogInterface.OnClickListener { dialog, which ->
                        positiveCallback(
                            dialog,
                            which
                        )
                    })
                .setNegativeButton(negativeBtn, null)
                .create()

            // Button and title views exist only once the dialog is shown, so the text sizes are
            // applied in the show listener; the title view is looked up as optional.
            dialog.setOnShowListener {
                val positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                positiveButton.textSize = 20f

                val negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                negativeButton.textSize = 20f

                val textView: TextView? = dialog.findViewById(android.R.id.title)
                textView?.textSize = 30f
            }

            dialog.show()
        }

        /**
         * Does nothing when context is null.
         */
        fun savePubnubSubScripeKey(context: Context?, key: String) {
            context?.let {
                PrefUtil.with(context).save(AppConstants.PUBNUB_SUBSCRIBE_KEY, key)
            }
        }

        /**
         * Returns "" both for a null context and for a key that was never saved.
         */
        fun getPubnubSubScripeKey(context: Context?): String {
            context?.let {
                return PrefUtil.with(context)
                    .getString(AppConstants.PUBNUB_SUBSCRIBE_KEY, "")!!
            }
            return ""
        }

        /**
         * Returns null when no user is stored or the user has no id. The list starts with one
         * empty slot: each role's first channel takes it (a region manager's list holds only its
         * area channels); any other role returns only that slot.
         */
        fun getPubnubChannels(context: Context): Array<String>? {

            // Starts with one empty slot so the single-channel roles can overwrite index 0; a role
            // matching no branch returns just [""].
            var list = mutableListOf("")

            val channelBuilder = StringBuilder()
            // The language suffix comes from a constant, so every channel name ends with the same
            // code.
            val appLangCode = AppConstants.FIXED_APP_LANG_CODE

            val user = getUserModel(context)

            if (user != null && !ValidatorUtil.isEmptyOrNull(user.id)) {


                // E.g. a sales person with id 42 gets "employee_42_<lang>".
                if (user.role == WebEndPoint.SALES_PERSON_ROLE) {
                    /*
                   2) name channel: employee_[employee id]_[selected language]
                    */
                    channelBuilder.append("employee_")
                        .append(user.id)
                        .append("_")
                        .append(appLangCode)

                    list.set(0, channelBuilder.toString())

                } else if (user.role == WebEndPoint.SALES_MANAGER_ROLE) {
                    /*
                    2) name channel: bank_[bank id]_city_[city id]_[selected language]
                    3) name channel: branch_[branch id]_[selected language]
                     */
                    channelBuilder.append("bank_")
                        .append(user.bank?.id)
                        .append("_city_")
                        .append(user.city?.id)
                        .append("_")
                        .append(appLangCode)

                    list.set(0, channelBuilder.toString())

                    //2nd notification
                    channelBuilder.delete(0, channelBuilder.length)

                    channelBuilder.append("branch_")
                        .append(user.branch?.id)
                        .append("_")
                        .append(appLangCode)

                    list.add(channelBuilder.toString())

                } else if (user.role == WebEndPoint.REGION_MANAGER_ROLE) {
                    /*
                    2) name channel: bank_[organization id]_area_[area id]_[selected language] -> > 1 area
                     */
                    val areas = user.regionManagerAries
                    // Only the area channels, one per area.
                    list.clear()
                    // Null or empty areas leave the list empty, which becomes an empty array that
                    // subscribeChannels returns on without unsubscribing anything.
                    areas?.forEach { item ->
                        channelBuilder.append("bank_")
                            .append(user.bank?.id)
                            .append("_area_")
                            .append(item.id)
                            .append("_")
                            .append(appLangCode)

                        list.add(channelBuilder.toString())

                        // Reset after each area; otherwise each name would carry the previous ones
                        // in front of it.
                        channelBuilder.delete(0, channelBuilder.length)

                    }

                } else if (user.role == WebEndPoint.SUB_ADMIN_ROLE) {
                    /*
                    2)  name channel: bank_[bank id] _[selected language]
                    */
                    channelBuilder.append("bank_")
                        .append(user.bank?.id)
                        .append("_")
                        .append(appLangCode)

                    // E.g. bank 3 gives the single channel "bank_3_<lang>".
                    list.set(0, channelBuilder.toString())

                }

                LogUtil.d("notifi", list.toString())

                return list.toTypedArray()
            } else {
                return null
            }


        }


        /**
         * A null or zero-length array leaves the current subscriptions in place. Otherwise every
         * channel is dropped first, so channels from an earlier user or role do not linger, and
         * then the given list is subscribed.
         */
        fun subscribeChannels(context: Context, channels: Array<String>?) {

            channels?.let {
                if (channels.size == 0) return

                //unSub old channels
                unSubscribeAllChannels(context)

                PubNubManager.with(context).subScribe()
                    .channels(channels.toMutableList())
                    .statusCallback(object : OnSubscribeListener<PNStatus> {
                        // The callback only logs the status and the channel list PubNubManager
                        // reports; any exception while listing is printed and not rethrown.
                        override fun result(channel: String?, status: PNStatus?) {
                            if (status != null) {
                                Log.d("notifi", "channel: ${channel}")

                                Log.d("notifi", "result: getStatusCode: ${status.category}")
                                Log.d("notifi", "result: getStatusCode: ${status.statusCode}")

                                Log.d("notifi", "result: getErrorData: ${status.errorData}")
                                Log.d("notifi", "result: getOperation: ${status.operation}")
                            }

                            try {
                                var scribeList = PubNubManager.with(context).subScribedChannel()

                                Log.d(
                                    "notifi",
                                    "subscribeChannels onSuccess: subscribeChannels: scribeList" + scribeList.toString()
                                )
                            } catch (ex: Exception) {
                                ex.printStackTrace()
                            }

                        }

                    }).build()

                // Logs the channel list as reported right after build(), separate from whatever
                // the callback later logs.
                Log.d(
                    "notifi",
                    "subscribeChannels subscribeChannels: scribeList" + PubNubManager.with(context)
                        .subScribedChannel().toString()
                )
            }

        }

        /**
         * Shared by both logout variants and subscribeChannels; the status callback only logs.
         */
        fun unSubscribeAllChannels(context: Context) {
            Log.d("notifi", "unSubscribeAllChannels: start unSubscribe channels")

            PubNubManager.with(context).unSubScribeAll()
                .statusCallback(object : OnSubscribeListener<PNStatus> {
                    override fun result(channel: String, result: PNStatus) {
                        Log.d("notifi", "channel: ${channel}")
                        Log.d("notifi", "result: getStatusCode: ${result.category}")
                        Log.d("notifi", "result: getStatusCode: ${result.statusCode}")

                        Log.d("notifi", "result: getErrorData: ${result.errorData}")
                        Log.d("notifi", "result: getOperation: ${result.operation}")
                    }

                }).build()

        }

        /**
         * Width in dp, truncated toward zero, e.g. 1080px at density 3.0 gives 360. A null
         * activity returns -1.
         */
        fun getScreenWidth(context: Activity?): Int {

            context?.let {
                val display = context.windowManager.defaultDisplay
                val outMetrics = DisplayMetrics()
                display.getMetrics(outMetrics)

                val density = context.resources.displayMetrics.density
                var widthPixels = outMetrics.widthPixels.toFloat()

                return (widthPixels / density).toInt()

            }

            return -1
        }

    }

}

/**
 * with(activity) makes the activity the receiver passed to SnackBuilder; a null message skips the
 * bar, and the function returns mes unchanged.
 */
fun showSnackBarAlert(activity: BaseAppActivity, mes: String?) = with(activity) {
    mes?.also { SnackBuilder(this, it).alert().textColor(R.color.white).duration(0).show() }
}

fun showSnackBarInfo(activity: BaseAppActivity, mes: String?) = with(activity) {
    mes?.also { SnackBuilder(this, it).info().textColor(R.color.white).duration(0).show() }
}

/**
 * Info styling with a green_dark background stands in for a separate success style.
 */
fun showSnackBarSuccess(activity: BaseAppActivity, mes: String?) = with(activity) {
    mes?.also {
        SnackBuilder(this, it)
            .info()
            .backgroundColor(R.color.green_dark)
            .textColor(R.color.white)
            .duration(0).show()
    }
}

/**
 * Loads the typeface from the activity's assets at path tf on every call and applies it to the
 * view.
 */
fun setTypeFace(activity: BaseAppActivity, tf:String, view: TextView) = with(activity) {
    val typeFace = Typeface.createFromAsset(assets, tf)
    view.setTypeface(typeFace)
}


/**
 * Reflection sets the private mShiftingMode flag of the first child, taken as the menu view, to
 * false. Each item is then made non-shifting and its checked state is set again so the new layout
 * shows. A missing field is caught and logged.
 */
fun BottomNavigationView.disableShiftMode() {
    val menuView = getChildAt(0) as BottomNavigationMenuView
    try {
        val shiftingMode: Field = menuView.javaClass.getDeclaredField("mShiftingMode")
        shiftingMode.isAccessible = true
        shiftingMode.setBoolean(menuView, false)
        // Accessibility is switched back off once the value has been written.
        shiftingMode.isAccessible = false
        for (i in 0 until menuView.childCount) {
            val item: BottomNavigationItemView = menuView.getChildAt(i) as BottomNavigationItemView
            item.setShifting(false)
            val itemData = item.itemData
            item.setChecked(itemData!!.isChecked)
        }
    } catch (e: NoSuchFieldException) {
        LogUtil.d("bar", "Unable to get shift mode field")
    } catch (e: IllegalStateException) {
        LogUtil.d("bar", "Unable to change value of shift mode")
    }
}
