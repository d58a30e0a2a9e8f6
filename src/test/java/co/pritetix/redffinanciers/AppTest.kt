package co.pritetix.redffinanciers

import co.pritetix.redffinanciers.modules.auth.LoginActivity
import co.pritetix.redffinanciers.utils.AppUtils
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.After
import org.junit.AfterClass
import org.junit.Before
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stub.device.Phone
import stub.server.ApiServer
import webconnect.com.webconnect.WebConnect
import webconnect.com.webconnect.listener.OnWebCallback

/**
 * Base of the app's tests: the API server stand-in on this machine (its data back to the seed before each test),
 * the app under Robolectric from its launcher activity, and the phone that brings up what the app starts.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var phone: Phone

    @Before
    fun freshData() {
        // Reset before every test, so row ids such as users 15 are fresh.
        server.reset()
        phone = Phone()
    }

    /** The app's calls in flight end within the test; the PubNub stand-in's static polling thread must not outlive it. */
    @After
    fun endTheTestsWork() {
        phone.settle()
        AppUtils.unSubscribeAllChannels(phone.app)
    }

    /** Calls the API server stand-in through the app's HTTP client with that token; gives the answer (or error) JSON. */
    fun api(method: String, path: String, token: String, body: Map<String, Any> = emptyMap()): JsonObject {
        // Stays null until one of the callbacks fires; waitFor polls for it.
        var answer: Any? = null
        val call = WebConnect.with(phone.app, path).headerParam(mapOf("authorization" to token)).bodyParam(body)
        // Any other method leaves the call as built.
        when (method) { "POST" -> call.post(); "PUT" -> call.put(); "DELETE" -> call.delete() }
        call.callback(object : OnWebCallback {
            override fun <T> onSuccess(obj: T, taskId: Int) { answer = obj }
            // Errors are returned too, so callers read the server's error body instead of getting
            // an exception.
            override fun <T> onError(obj: T, error: String?, taskId: Int) { answer = obj }
        }).connect()
        phone.waitFor { answer != null }
        // The callback object is turned into text and parsed back as JSON.
        return JsonParser.parseString(answer.toString()).asJsonObject
    }

    /** A session token of that user, from the server's login. */
    fun token(email: String): String =
        api("POST", "login", "", mapOf("email" to email, "password" to "123456"))["data"].asJsonObject["token"].asString

    /** Starts the app and signs in through the login screen. */
    fun signIn(email: String, password: String = "123456"): Phone {
        phone.launch()
        phone.type("loginUserName", email)
        phone.type("loginPassword", password)
        phone.tap("loginBtn")
        // A failed login stays on LoginActivity and times out here.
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
            // Set before the app first reads them; EnvConstant reads its property on every access.
            System.setProperty("redf.base.url", server.baseUrl())
            System.setProperty("pubnub.origin", server.pubnubOrigin())
        }

        @AfterClass
        @JvmStatic
        fun stopServer() = server.stop()
    }
}
