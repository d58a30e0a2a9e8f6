/*
 * Turns a push message string into a status-bar notification. The JSON in the "message" extra is
 * parsed with Gson into PubnubPushodel, and the opportunity id and notification id are copied into
 * an intent for RequestDetailActivity. The body text comes from pnGcm.data.message and falls back
 * to the app name. If the app is not in the foreground, a tap opens LandingActivity with the
 * detail screen stacked on top; otherwise it opens the detail screen alone. Each call posts under
 * id 101, so a newer notification replaces the one before.
 */
package co.pritetix.redffinanciers.modules.pubnub

import android.app.ActivityManager
import android.app.IntentService
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationCompat

import co.pritetix.redffinanciers.R
import co.pritetix.redffinanciers.modules.landing.LandingActivity
import co.pritetix.redffinanciers.modules.landing.request.RequestDetailActivity
import co.pritetix.redffinanciers.modules.pubnub.model.PubnubPushodel
import co.pritetix.redffinanciers.utils.AppConstants

import com.google.gson.Gson
import com.util.categories.ValidatorUtil

class HandlingPUshNotification : IntentService("HandlingPUshNotification") {

    /**
     * Runs on the IntentService worker thread, one intent at a time; a null intent throws at the
     * extra lookup.
     */
    override fun onHandleIntent(intent: Intent?) {
        Log.d("notifi", "onHandleIntent:stringExtra ")
        val mainIntent = Intent(this, LandingActivity::class.java)
        // CLEAR_TOP removes any activities above an existing LandingActivity, so the landing
        // screen sits directly under the detail screen.
        mainIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        val detailIntent = Intent(this, RequestDetailActivity::class.java)
        detailIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

        var pushMessage = intent!!.getStringExtra("message")
        Log.d("notifi", "onHandleIntent:stringExtra "+pushMessage )

        // Gson returns null for a null or empty string, and the null checks below handle that
        // case; malformed JSON throws instead.
        val pubnubPushodel = Gson().fromJson(pushMessage, PubnubPushodel::class.java)

        if (pubnubPushodel != null && pubnubPushodel.aps != null) {
            if (!ValidatorUtil.isEmptyOrNull(pubnubPushodel.aps?.opportunityId.toString()))
                detailIntent.putExtra(AppConstants.BUNDLE_ID, pubnubPushodel.aps?.opportunityId.toString())
            // The push's notification id lets the detail screen mark that notification as seen.
            if ((pubnubPushodel.aps?.id ?: 0) > 0)
                detailIntent.putExtra(AppConstants.BUNDLE_NOTIFICATION_ID, pubnubPushodel.aps?.id.toString())
        }
        // The title is the app name in both branches; only the body text differs.
        var title:String=getString(R.string.application_name)
        var message=""
        if(pubnubPushodel!=null && pubnubPushodel.pnGcm!=null && pubnubPushodel.pnGcm?.data!=null) {
            // A null message field inside the data gives an empty body rather than the fallback
            // text.
            message=pubnubPushodel.pnGcm?.data!!.message?:""
        }else{
            title  = getString(R.string.application_name)
            message=getString(R.string.application_name)
        }
        val mNotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val pendingIntent: PendingIntent
        if (isAppIsInBackground(this)) {
            // getActivities builds a back stack with mainIntent at the bottom and detailIntent on
            // top, so Back from the detail screen returns to the landing screen.
            pendingIntent = PendingIntent.getActivities(this, 0, arrayOf<Intent>(mainIntent, detailIntent), PendingIntent.FLAG_UPDATE_CURRENT)
        } else {
            // Request code 0 is shared with the background branch, so each new notification
            // replaces the earlier pending intent and its extras.
            pendingIntent = PendingIntent.getActivity(this, 0, detailIntent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT)
        }
        // Notification channels exist only from API 26; creating a channel again with an existing
        // id only updates its name and description, so this can run on every push.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val CHANNEL_ID = "20302"
            val name = "REDF Financiers"
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val mChannel = NotificationChannel(CHANNEL_ID, name, importance)
            mChannel.enableLights(true)
            mChannel.lightColor = Color.GREEN
            mChannel.enableVibration(true)
            mChannel.vibrationPattern = longArrayOf(100, 200, 400)
            mNotificationManager.createNotificationChannel(mChannel)
        }

        // This channel id must match the one created above; before API 26 it is ignored and the
        // priority set here applies instead.
        val notificationBuilder = NotificationCompat.Builder(this, "20302")
                .setSmallIcon(R.mipmap.ic_launcher_app)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(pendingIntent)
                .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
                .setAutoCancel(true)
                .setPriority(Notification.PRIORITY_DEFAULT)
        mNotificationManager.notify(101, notificationBuilder.build())
    }

    /**
     * Returns false when a process with foreground importance lists this package; on API 20 and
     * below it checks whether the top activity of the top task belongs to this package.
     */
    private fun isAppIsInBackground(context: Context): Boolean {
        var isInBackground = true
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            val runningProcesses = am.runningAppProcesses
            for (processInfo in runningProcesses) {
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for (activeProcess in processInfo.pkgList) {
                        if (activeProcess == context.packageName) {
                            isInBackground = false
                        }
                    }
                }
            }
        } else {
            val taskInfo = am.getRunningTasks(1)
            val componentInfo = taskInfo[0].topActivity
            if (componentInfo?.packageName == context.packageName) {
                isInBackground = false
            }
        }
        return isInBackground
    }


}
