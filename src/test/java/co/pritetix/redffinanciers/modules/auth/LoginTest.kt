/*
 * Covers the login screen: starting in Arabic with two tabs, and signing in for each accepted role
 * with its saved session and landing screen. It also checks the answers to empty, malformed and
 * wrong input, and to a role outside the accepted ones. Field errors are read from phone.screen()
 * as "id: text" lines and from each field's red border drawable.
 */
package co.pritetix.redffinanciers.modules.auth

import co.pritetix.redffinanciers.AppTest
import co.pritetix.redffinanciers.R
import co.pritetix.redffinanciers.model.LoginModel
import co.pritetix.redffinanciers.modules.landing.LandingActivity
import co.pritetix.redffinanciers.redfApplication.Application
import co.pritetix.redffinanciers.utils.AppUtils
import com.google.gson.Gson
import com.pubnub.PubnubConfiguration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import stub.device.Phone
import co.pritetix.brokers.modules.landing.LandingActivity as BrokerLandingActivity

class LoginTest : AppTest() {
    private fun text(id: Int) = phone.app.getString(id)

    @Test
    fun appStartsInArabicOnTheLoginScreenWithTwoTabs() {
        phone.launch()
        assertTrue(phone.current() is LoginActivity)
        assertEquals("ar", phone.app.resources.configuration.locales[0].language)
        phone.find(text(R.string.bank_employee))
        phone.find(text(R.string.real_estate_broker))
        // PubNub is configured at start once a subscribe key is stored
        AppUtils.savePubnubSubScripeKey(phone.app, "stored-key")
        (phone.app as Application).onCreate()
        assertEquals("stored-key", PubnubConfiguration.get().subscribeKey)
    }

    @Test
    fun eachAcceptedRoleIsSavedAndRoutedToItsLanding() {
        listOf(1 to "sales@bank.test", 2 to "admin@bank.test", 4 to "manager@bank.test", 7 to "region@bank.test",
                9 to "coordinator@broker.test", 10 to "agent@broker.test").forEach { (role, email) ->
            phone = Phone()
            signIn(email)
            // Roles 9 and above land on the broker screen and the others on the bank one. For each
            // role the stored role, user and a token the profile call accepts are checked.
            val landing = if (role >= 9) BrokerLandingActivity::class.java else LandingActivity::class.java
            assertEquals(email, landing, phone.current()!!.javaClass)
            assertEquals(role, AppUtils.getRole(phone.app))
            assertEquals(email, AppUtils.getUserModel(phone.app)?.email)
            assertTrue(api("GET", "profile", AppUtils.getToken(phone.app)!!).toString().contains(email))
        }
    }

    @Test
    fun loginValidationAndErrorOutcomes() {
        phone.launch()
        fun attempt(user: String, password: String): String {
            phone.type("loginUserName", user)
            phone.type("loginPassword", password)
            phone.tap("loginBtn")
            return phone.screen()
        }
        fun red(id: String) = shadowOf(phone.find(id).background).createdFromResId == R.drawable.shape_rec_border_red_error

        // Two empty fields turn both red but show no error label.
        var screen = attempt("", "")
        assertTrue(red("loginUserName") && red("loginPassword"))
        assertFalse(screen.contains("Error:"))
        // Only the failing field turns red, and the user name is checked before the password.
        screen = attempt("", "123456")
        assertTrue(screen.contains("loginUserNameError: " + text(R.string.error_username_empty)))
        assertTrue(red("loginUserName") && !red("loginPassword"))
        assertTrue(attempt("sales", "123456").contains("loginUserNameError: " + text(R.string.error_email_not_valid)))
        // A single space counts as an empty password.
        screen = attempt("sales@bank.test", " ")
        assertTrue(screen.contains("loginPasswordError: " + text(R.string.error_password_empty)))
        assertTrue(!red("loginUserName") && red("loginPassword"))
        // a wrong password: the server's message in the error label
        phone.type("loginPassword", "654321")
        phone.tap("loginBtn")
        // The server's rejection appears in the general error label, and waitFor covers the
        // network round trip.
        assertTrue(phone.waitFor { phone.screen().contains("loginError: البريد الإلكتروني أو كلمة المرور غير صحيحة") })
        // a role outside the accepted ones: the generic error, nothing saved
        (phone.current() as LoginActivity).onSuccess(Gson().fromJson(
                """{"data":{"token":"t","employee":{"id":"99","role":3}}}""", LoginModel::class.java), 0)
        // onSuccess was fed role 3 directly, so the screen stays on login with the generic error
        // and the stored token empty.
        phone.settle()
        assertTrue(phone.screen().contains("loginError: " + text(R.string.error_there_might_be_some_error)))
        assertTrue(phone.current() is LoginActivity)
        assertEquals("", AppUtils.getToken(phone.app))
    }
}
