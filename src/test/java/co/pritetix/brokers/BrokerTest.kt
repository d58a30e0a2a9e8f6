package co.pritetix.brokers

import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import co.pritetix.brokers.modules.landing.LandingActivity
import co.pritetix.redffinanciers.AppTest

/** Broker screens: more broker employees on the server, a pull on a refresh layout, what a screen shows. */
abstract class BrokerTest : AppTest() {

    /** Ten more active broker employees (agent10@ ... agent19@), so lists have a second page. */
    fun addAgents() {
        // Employees are created as the coordinator; role 10 is the role the agent login saves.
        val token = token("coordinator@broker.test")
        // Mobiles come out as ten digits starting with 0, e.g. 0500000010 for n = 10.
        for (n in 10..19) api("POST", "broker/broker_employee", token, mapOf("employee_attributes" to
                mapOf("name" to "Agent $n", "email" to "agent$n@broker.test", "mobile" to "05000000$n", "role" to "10", "status" to "2")))
    }

    /** A pull on the refresh layout; true once the spinner stopped. */
    fun pull(id: String): Boolean {
        phone.pull(id)
        return phone.waitFor { !(phone.find(id) as SwipeRefreshLayout).isRefreshing }
    }

    fun text(id: String) = (phone.find(id) as TextView).text.toString()

    /**
     * A missing view shows up as the IllegalArgumentException from find; any other exception still
     * fails the test.
     */
    fun shows(word: String) = try { phone.find(word); true } catch (e: IllegalArgumentException) { false }

    /**
     * Throws if no fragment of that type has been added.
     */
    inline fun <reified T : Fragment> page(): T = (phone.current() as LandingActivity).supportFragmentManager.fragments.filterIsInstance<T>().first()

    fun home() {
        // Waits for the landing screen, then lets its list loads finish.
        phone.waitFor { phone.current() is LandingActivity }
        phone.settle()
    }
}
