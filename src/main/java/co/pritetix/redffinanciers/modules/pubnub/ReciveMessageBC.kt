package co.pritetix.redffinanciers.modules.pubnub

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

import com.util.categories.ValidatorUtil

/**
 * Hands each non-empty "message" extra to HandlingPUshNotification, which builds the notification
 * off the main thread.
 */
class ReciveMessageBC : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        Log.d("notifi", "onReceive: pub noti recived")
        intent?.let {
            var pushMessageModel = it.getStringExtra("message")
            Log.d("notifi", "pushMessageModel: " + pushMessageModel)
            // Empty or missing payloads are dropped without starting the service.
            if (!ValidatorUtil.isEmptyOrNull(pushMessageModel)) {
                var intent_ = Intent(context, HandlingPUshNotification::class.java)
                intent_.putExtra("message", pushMessageModel)
                context?.startService(intent_)
                Log.d("notifi", "onReceive:  pub noti Done")
            }
            Log.d("notifi", "onReceive:  complete pub noti")

        }

    }

}
