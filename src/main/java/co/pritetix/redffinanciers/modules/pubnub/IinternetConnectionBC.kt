/*
 * Each broadcast it receives makes it fetch PubNub credentials from the server and store the
 * subscribe key. onReceive saves the context in a field that both the request and the callback
 * read, then sends a GET with task id 605. When the reply arrives and no key was stored before, it
 * saves the key, builds a PubNub configuration and starts StartSubScripeServiceIntentService.
 * Otherwise it only overwrites the saved key.
 */
package co.pritetix.redffinanciers.modules.pubnub

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import co.pritetix.redffinanciers.model.ErrorModel
import co.pritetix.redffinanciers.model.PubnubModel
import co.pritetix.redffinanciers.utils.AppConstants
import co.pritetix.redffinanciers.utils.AppUtils
import co.pritetix.redffinanciers.utils.WebEndPoint

import com.pubnub.PubnubConfiguration
import com.util.categories.LogUtil
import com.util.categories.SystemUtil
import com.util.categories.ValidatorUtil

import webconnect.com.webconnect.WebConnect
import webconnect.com.webconnect.listener.OnWebCallback

class IinternetConnectionBC : BroadcastReceiver(), OnWebCallback {
    /**
     * Set in onReceive before the request, so that the asynchronous callback can reach a context.
     */
    var context: Context? = null

    override fun onReceive(context: Context?, intent: Intent?) {
        this.context = context
        LogUtil.d("internet", "IinternetConnectionBC, onReceive")
        callPubnubCredentioal()
        LogUtil.d("internet", "IinternetConnectionBC, connected: " + SystemUtil.isInternetConnected(context))
    }

    private fun callPubnubCredentioal() {
        // Uses the application context because the callback can run after onReceive returns; a
        // null context throws here.
        WebConnect.with(context?.applicationContext!!, WebEndPoint.PUBNUUB_CREDENTIALS)
                .get()
                .taskId(605)
                .headerParam(AppUtils.headerParam(context?.applicationContext!!))
                .callback(this, PubnubModel::class.java, ErrorModel::class.java)
                .connect()
    }

    /**
     * Only task 605 with a PubnubModel result is handled; any other id or type is ignored.
     */
    override fun <T> onSuccess(`object`: T, taskId: Int) {
        when (taskId) {
            605 -> {
                if (`object` is PubnubModel) {
                    // The check runs before the save, so the subscription service starts only when
                    // no key was stored yet; a reply with no key is saved as an empty string.
                    if (ValidatorUtil.isEmptyOrNull(AppUtils.getPubnubSubScripeKey(context))) {
                        AppUtils.savePubnubSubScripeKey(context
                                , `object`.data?.pubnub?.subscribeKey ?: "")

                        PubnubConfiguration
                                .Builder(AppConstants.PUBLISH_KEY, `object`.data?.pubnub?.subscribeKey)
                                .gcm(true, "YOUR_GCM_SENDER_ID")
                                .isDebug(false)
                                .build()
                        var intent = Intent(context, StartSubScripeServiceIntentService::class.java)
                        context?.startService(intent)
                    } else {
                        AppUtils.savePubnubSubScripeKey(context
                                , `object`.data?.pubnub?.subscribeKey ?: "")
                    }
                }
            }
        }
    }

    /**
     * Failures are dropped, so nothing is saved and no service starts until a later broadcast
     * sends another request.
     */
    override fun <T> onError(`object`: T, error: String, taskId: Int) {
    }

}
