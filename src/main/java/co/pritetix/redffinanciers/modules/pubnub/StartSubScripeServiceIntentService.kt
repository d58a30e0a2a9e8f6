/*
 * Starts PubnubSubscripService from an IntentService worker thread; IinternetConnectionBC starts
 * it after saving a first subscribe key.
 */
package co.pritetix.redffinanciers.modules.pubnub

import android.app.IntentService
import android.content.Intent

import com.util.categories.LogUtil

class StartSubScripeServiceIntentService : IntentService("StartSubScripeServiceIntentService") {

    override fun onHandleIntent(intent: Intent?) {
        LogUtil.d("notifi", "StartSubScripeServiceIntentService, onHandleIntent")
        var serviceIntent = Intent(this, PubnubSubscripService::class.java)
        startService(serviceIntent)
    }
}
