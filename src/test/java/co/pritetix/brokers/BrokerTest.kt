package co.pritetix.brokers

import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import co.pritetix.brokers.modules.landing.LandingActivity
import co.pritetix.redffinanciers.AppTest
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.URL
import java.security.cert.X509Certificate
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.X509TrustManager

/** Broker screens: the server's API as a broker user (set-up and reads), a pull on a refresh layout, what a screen shows. */
abstract class BrokerTest : AppTest() {

    fun api(method: String, path: String, body: String? = null, email: String = "coordinator@broker.test"): JsonObject {
        val token = call("POST", "login", """{"email":"$email","password":"123456"}""", null)
                .getAsJsonObject("data")["token"].asString
        return call(method, path, body, token)
    }

    private fun call(method: String, path: String, body: String?, token: String?): JsonObject {
        val ssl = SSLContext.getInstance("TLS")
        ssl.init(null, arrayOf(object : X509TrustManager {
            override fun checkClientTrusted(chain: Array<X509Certificate>, type: String) {}
            override fun checkServerTrusted(chain: Array<X509Certificate>, type: String) {}
            override fun getAcceptedIssuers() = arrayOf<X509Certificate>()
        }), null)
        val c = URL(server.baseUrl() + path).openConnection() as HttpsURLConnection
        c.sslSocketFactory = ssl.socketFactory
        c.setHostnameVerifier { _, _ -> true }
        c.requestMethod = method
        if (token != null) c.setRequestProperty("authorization", token)
        if (body != null) {
            c.doOutput = true
            c.outputStream.use { it.write(body.toByteArray()) }
        }
        val stream = if (c.responseCode < 400) c.inputStream else c.errorStream
        return stream.reader().use { JsonParser.parseReader(it).asJsonObject }
    }

    /** Ten more active broker employees (agent10@ ... agent19@), so lists have a second page. */
    fun addAgents() {
        for (n in 10..19) api("POST", "broker/broker_employee", """{"employee_attributes":{"name":"Agent $n","email":"agent$n@broker.test",
            "mobile":"05000000$n","role":"10","status":"2"}}""")
    }

    /** What a pull on the refresh layout does: the spinner starts and its listener runs; true once the spinner stopped. */
    fun pull(id: String): Boolean {
        val v = phone.find(id) as SwipeRefreshLayout
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(v)
                as SwipeRefreshLayout.OnRefreshListener? ?: return false
        v.isRefreshing = true
        listener.onRefresh()
        return phone.waitFor { !v.isRefreshing }
    }

    fun text(id: String) = (phone.find(id) as TextView).text.toString()

    fun shows(word: String) = try { phone.find(word); true } catch (e: IllegalArgumentException) { false }

    inline fun <reified T : Fragment> page(): T = (phone.current() as LandingActivity).supportFragmentManager.fragments.filterIsInstance<T>().first()

    fun home() {
        phone.waitFor { phone.current() is LandingActivity }
        phone.settle()
    }
}
