package co.pritetix.redffinanciers.modules.auth

import co.pritetix.redffinanciers.AppTest
import co.pritetix.redffinanciers.modules.landing.LandingActivity
import org.junit.Assert.assertTrue
import org.junit.Test

class LoginTest : AppTest() {
    @Test
    fun subAdminReachesTheFinancierLanding() {
        signIn("admin@bank.test")
        assertTrue(phone.current() is LandingActivity)
    }
}
