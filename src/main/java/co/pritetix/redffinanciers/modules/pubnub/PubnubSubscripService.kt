/*
 * Subscribes to the saved PubNub channels each time it is started. Exceptions from subscribing are
 * only printed. START_STICKY asks Android to recreate the service after it is killed, and binding
 * is not supported.
 */
package co.pritetix.redffinanciers.modules.pubnub

import android.app.Service
import android.content.Intent
import android.os.IBinder

import co.pritetix.redffinanciers.utils.AppUtils

import com.util.categories.LogUtil

class PubnubSubscripService : Service() {
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        LogUtil.d("pubnubPush", "onStartCommand")
        val pubnubChannels = AppUtils.getPubnubChannels(this)
        try {
            AppUtils.subscribeChannels(this, pubnubChannels)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return Service.START_STICKY
    }


    override fun onBind(intent: Intent?): IBinder? {
        return null
    }
}
