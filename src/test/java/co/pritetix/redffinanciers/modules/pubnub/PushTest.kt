/*
 * Checks the app's PubNub handling against the local server's PubNub origin. After sign-in the app
 * fetches a subscribe key and subscribes to channels set by the user's role. A message posted to
 * the server's publish endpoint becomes a system notification, and opening it shows that request
 * and marks it seen. Tests publish only after the channel list is non-empty, so that subscription
 * has already happened.
 */
package co.pritetix.redffinanciers.modules.pubnub

import android.app.Notification
import android.content.Intent
import co.pritetix.redffinanciers.AppTest
import co.pritetix.redffinanciers.R
import co.pritetix.redffinanciers.model.User
import co.pritetix.redffinanciers.modules.landing.request.RequestDetailActivity
import co.pritetix.redffinanciers.utils.AppConstants
import co.pritetix.redffinanciers.utils.AppUtils
import com.google.gson.Gson
import com.pubnub.PubNubManager
import com.pubnub.PubnubConfiguration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.net.HttpURLConnection
import java.net.URL

class PushTest : AppTest() {
    /**
     * The subscribe key the server returns, checked against both the saved key and
     * PubnubConfiguration's.
     */
    private val key = "sub-c-local-stand-in"

    private fun channels() = PubNubManager.with(phone.app).subScribedChannel()

    private fun publish(channel: String, message: String) {
        val conn = URL(server.pubnubOrigin() + "publish?channel=" + channel).openConnection() as HttpURLConnection
        conn.requestMethod = "POST"
        conn.doOutput = true
        conn.outputStream.use { it.write(message.toByteArray()) }
        // Posts the raw message body to the channel; any reply other than 200 fails the test.
        assertEquals(200, conn.responseCode)
    }

    @Test
    fun signInFetchesTheCredentialsAndSubscribes() {
        signIn("sales@bank.test")
        assertTrue(phone.waitFor { channels() == listOf("employee_1_ar") })
        assertEquals(key, AppUtils.getPubnubSubScripeKey(phone.app))
        assertEquals(key, PubnubConfiguration.get().subscribeKey)
    }

    @Test
    fun eachRoleHasItsChannels() {
        mapOf("sales@bank.test" to listOf("employee_1_ar"), "admin@bank.test" to listOf("bank_1_ar"),
                "manager@bank.test" to listOf("bank_1_city_1_ar", "branch_1_ar"),
                "region@bank.test" to listOf("bank_1_area_1_ar", "bank_1_area_2_ar")).forEach { (email, channels) ->
            val login = api("POST", "login", "", mapOf("email" to email, "password" to "123456"))
            AppUtils.saveUserModel(phone.app, Gson().fromJson(login["data"].asJsonObject["employee"], User::class.java))
            // The manager gets city and branch channels, the regional account one channel per
            // area.
            assertEquals(email, channels, AppUtils.getPubnubChannels(phone.app)!!.toList())
        }
    }

    @Test
    fun aPublishedMessageShowsASystemNotification() {
        signIn("sales@bank.test")
        phone.waitFor { channels().isNotEmpty() }
        // The request id goes under aps and the notification text under pn_gcm.data.message.
        publish("employee_1_ar", """{"aps":{"opportunity_id":11},"pn_gcm":{"data":{"message":"طلب جديد"}}}""")
        assertTrue(phone.waitFor { phone.notifications().size == 1 })
        val n = phone.notifications()[0]
        // The title comes from the application name and the text from the message.
        assertEquals(phone.app.getString(R.string.application_name), n.extras.getCharSequence(Notification.EXTRA_TITLE))
        assertEquals("طلب جديد", n.extras.getCharSequence(Notification.EXTRA_TEXT))
        assertEquals("20302", n.channelId)
    }

    @Test
    fun openingTheNotificationShowsTheRequestAndMarksItSeen() {
        signIn("sales@bank.test")
        phone.waitFor { channels().isNotEmpty() }
        // The admin assigning request 2 to this employee is enough to produce a notification, with
        // no direct publish.
        api("PUT", "opportunities/assign_opportunites", token("admin@bank.test"), mapOf("employee_id" to 1, "opportunites_ids" to listOf(2)))
        assertTrue(phone.waitFor { phone.notifications().isNotEmpty() })
        phone.openNotification(0)
        assertTrue(phone.current() is RequestDetailActivity)
        // Opening the notification removes it.
        assertTrue(phone.notifications().isEmpty())
        assertEquals("2", phone.current()!!.intent.getStringExtra(AppConstants.BUNDLE_ID))
        val mine = api("GET", "notifications", AppUtils.getToken(phone.app)!!)["data"].asJsonObject["notifications"].asJsonArray
        assertEquals("2", mine[0].asJsonObject["opportunity_id"].asString)
        // The server's notification record for request 2 now has status 1.
        assertEquals(1, mine[0].asJsonObject["status"].asInt)
    }

    @Test
    fun aSecondPushOpensItsOwnRequest() {
        signIn("sales@bank.test")
        phone.waitFor { channels().isNotEmpty() }
        for (id in listOf(11, 12)) {
            publish("employee_1_ar", """{"aps":{"opportunity_id":$id},"pn_gcm":{"data":{"message":"طلب $id"}}}""")
            // The newest notification comes first, so each wait sees its own push arrive.
            assertTrue(phone.waitFor { phone.notifications().firstOrNull()?.extras?.getCharSequence(Notification.EXTRA_TEXT) == "طلب $id" })
        }
        phone.openNotification(0)
        // Opening the newer notification carries its own id, 12, and not the first push's id.
        assertEquals("12", phone.current()!!.intent.getStringExtra(AppConstants.BUNDLE_ID))
    }

    @Test
    fun aConnectivityChangeFetchesTheKeyAndSubscribesTheFirstTime() {
        signIn("sales@bank.test")
        AppUtils.unSubscribeAllChannels(phone.app)
        AppUtils.savePubnubSubScripeKey(phone.app, "")
        // With channels and key cleared, a connectivity broadcast makes the app fetch the key
        // again and subscribe.
        phone.app.sendBroadcast(Intent("android.net.conn.CONNECTIVITY_CHANGE"))
        assertTrue(phone.waitFor { channels() == listOf("employee_1_ar") })
        assertEquals(key, AppUtils.getPubnubSubScripeKey(phone.app))
    }
}
