/*
 * Checks that the coordinator's profile tab shows the server's profile fields, and that a pull
 * reloads the name after it is changed on the server.
 */
package co.pritetix.brokers.modules.landing.profile

import co.pritetix.brokers.BrokerTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ProfileFragTest : BrokerTest() {
    @Test
    fun profileShowsTheBrokerAndPullReloadsIt() {
        signIn("coordinator@broker.test")
        phone.tap("brokerLandingMenuProfile")
        assertEquals(listOf("سارة المالكي", "coordinator@broker.test", "+966 0501000005", "مكتب دار الوساطة العقارية", "الرياض"),
                listOf("brokerProfileName", "brokerProfileEmail", "brokerProfilePhone", "brokerProfileBankEditText", "brokerProfileCityEditText").map { text(it) })
        // The name is changed through the API directly, so only the pull can bring it to the
        // screen.
        api("PUT", "broker/broker_employee/5", token("coordinator@broker.test"), mapOf("employee_attributes" to mapOf("name" to "Sara M")))
        assertTrue(pull("brokerProfileRefresh"))
        assertEquals("Sara M", text("brokerProfileName"))
    }
}
