/*
 * Forwards push broadcasts to HandlingPUshNotification. It reads the "message" extra and starts
 * that IntentService with the same extra only when the message is non-empty, so JSON parsing and
 * building the notification run off the main thread. A null intent is skipped.
 */
package co.pritetix.redffinanciers.modules.pubnub

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

import com.util.categories.ValidatorUtil

class ReciveMessageBC : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        Log.d("notifi", "onReceive: pub noti recived")
        intent?.let {
            var pushMessageModel = it.getStringExtra("message")
            Log.d("notifi", "pushMessageModel: " + pushMessageModel)
            if (!ValidatorUtil.isEmptyOrNull(pushMessageModel)) {
                var serviceIntent = Intent(context, HandlingPUshNotification::class.java)
                serviceIntent.putExtra("message", pushMessageModel)
                context?.startService(serviceIntent)
                Log.d("notifi", "onReceive:  pub noti Done")
            }
            Log.d("notifi", "onReceive:  complete pub noti")

        }

    }

}
