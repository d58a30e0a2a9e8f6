package co.pritetix.redffinanciers

import co.pritetix.redffinanciers.modules.auth.LoginActivity
import org.junit.AfterClass
import org.junit.Before
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stub.device.Phone
import stub.server.ApiServer

/**
 * Base of the app's tests: the API server stand-in on this machine (its data back to the seed before each test),
 * the app under Robolectric from its launcher activity, and the phone that brings up what the app starts.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var phone: Phone

    @Before
    fun freshData() {
        server.reset()
        phone = Phone()
    }

    /** Starts the app and signs in through the login screen. */
    fun signIn(email: String, password: String = "123456"): Phone {
        phone.launch()
        phone.type("loginUserName", email)
        phone.type("loginPassword", password)
        phone.tap("loginBtn")
        phone.waitFor { phone.current() !is LoginActivity }
        phone.settle()
        return phone
    }

    companion object {
        lateinit var server: ApiServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = ApiServer.start(0, 0)
            System.setProperty("redf.base.url", server.baseUrl())
            System.setProperty("pubnub.origin", server.pubnubOrigin())
        }

        @AfterClass
        @JvmStatic
        fun stopServer() = server.stop()
    }
}
