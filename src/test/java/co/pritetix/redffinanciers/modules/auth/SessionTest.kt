/*
 * Drives a signed-in app through two ways a session ends: expiry on the server, and logout from a
 * financier's or a broker's profile. Each test keeps the token and the landing activity from
 * before the end and passes them to assertLoggedOut, which checks the result on the device and on
 * the server.
 */
package co.pritetix.redffinanciers.modules.auth

import android.app.Activity
import co.pritetix.redffinanciers.AppTest
import co.pritetix.redffinanciers.R
import co.pritetix.redffinanciers.modules.pubnub.PubnubSubscripService
import co.pritetix.redffinanciers.utils.AppUtils
import com.pubnub.PubNubManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Session expiry and logout: both end on the login screen with the session gone. */
class SessionTest : AppTest() {
    private fun text(id: Int) = phone.app.getString(id)

    /**
     * Checks both sides: the app reached the login screen, the old landing activity is destroyed,
     * no token or user model is stored, and the server answers a profile call with the old token
     * with error code 1201.
     */
    private fun assertLoggedOut(token: String, landing: Activity) {
        assertTrue(phone.waitFor { phone.current() is LoginActivity })
        assertTrue(landing.isDestroyed)
        assertEquals("", AppUtils.getToken(phone.app))
        assertNull(AppUtils.getUserModel(phone.app))
        assertEquals("1201", api("GET", "profile", token)["errorCode"].asString)
    }

    @Test
    fun anExpiredSessionShowsTheDialogThatLogsOut() {
        signIn("sales@bank.test")
        val token = AppUtils.getToken(phone.app)!!
        val landing = phone.current()!!
        // The session is ended on the server first, so the app only learns of it on its next call,
        // which the profile tap makes.
        api("DELETE", "logout", token)
        phone.tap("landingMenuProfile")
        assertTrue(phone.waitFor { phone.screen().contains("-- dialog") })
        assertTrue(phone.screen().contains(text(R.string.err_session_expired)))
        // Back must not dismiss the expiry dialog; it is still on screen afterwards.
        phone.back()
        assertTrue(phone.screen().contains("-- dialog"))
        phone.tap(text(R.string.login))
        assertLoggedOut(token, landing)
    }

    @Test
    fun logoutFromTheFinancierProfileAlsoEndsThePushSubscription() {
        signIn("manager@bank.test")
        val token = AppUtils.getToken(phone.app)!!
        val landing = phone.current()!!
        // Waits until two push channels are subscribed, so the empty check after logout shows that
        // the logout removed them.
        assertTrue(phone.waitFor { PubNubManager.with(phone.app).subScribedChannel().size == 2 })
        phone.tap("landingMenuProfile")
        phone.tap("profileLogout")
        assertTrue(phone.screen().contains(text(R.string.are_you_sure_logout)))
        phone.tap(text(R.string.yes))
        assertLoggedOut(token, landing)
        assertTrue(PubNubManager.with(phone.app).subScribedChannel().isEmpty())
        assertEquals(PubnubSubscripService::class.java.name, shadowOf(phone.app).nextStoppedService.component!!.className)
    }

    @Test
    fun logoutFromTheBrokerProfile() {
        signIn("agent@broker.test")
        val token = AppUtils.getToken(phone.app)!!
        val landing = phone.current()!!
        phone.tap("brokerLandingMenuProfile")
        phone.tap("brokerProfileLogout")
        phone.tap(text(R.string.yes))
        assertLoggedOut(token, landing)
    }
}
