/*
 * Tests the forgot-password screen reached from login. A known address shows the server's message
 * in a snack bar, and login is current again once 1500 ms pass. Blank, malformed or unknown
 * addresses keep the screen open with an error.
 */
package co.pritetix.redffinanciers.modules.auth

import co.pritetix.redffinanciers.AppTest
import co.pritetix.redffinanciers.R
import org.junit.Assert.assertTrue
import org.junit.Test

class ResetPasswordTest : AppTest() {
    /**
     * Returns the screen text right after the tap, which is enough for field errors that need no
     * server answer.
     */
    private fun send(email: String): String {
        phone.type("forgetPassEdittext", email)
        phone.tap("forgetPassBtn")
        return phone.screen()
    }

    @Test
    fun knownEmailShowsTheServerMessageAndTheScreenCloses() {
        phone.launch()
        phone.tap("loginForgot")
        assertTrue(phone.current() is ResetPasswordActivity)
        send("sales@bank.test")
        assertTrue(phone.waitFor { phone.screen().contains("snackbar_text: تم إرسال تعليمات استعادة كلمة المرور إلى sales@bank.test") })
        phone.pass(1500)
        assertTrue(phone.current() is LoginActivity)
    }

    @Test
    fun resetPasswordOutcomes() {
        phone.launch()
        phone.tap("loginForgot")
        assertTrue(send(" ").contains("forgetPassError: " + phone.app.getString(R.string.error_username_empty)))
        assertTrue(send("sales@bank").contains("forgetPassError: " + phone.app.getString(R.string.error_email_not_valid)))
        send("nobody@bank.test")
        // An unknown address gets the server's message in the general error label.
        assertTrue(phone.waitFor { phone.screen().contains("forgetPassGenerallError: البريد الإلكتروني غير مسجل") })
        assertTrue(phone.current() is ResetPasswordActivity)
    }
}
