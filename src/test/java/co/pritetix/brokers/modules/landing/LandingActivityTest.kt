/*
 * Signs in as each broker role and checks which bottom bar pages the landing screen offers, and
 * that a page's content appears only once its tab is tapped. It also compares the stored PubNub
 * subscribe key with the one the credentials call returns for the coordinator.
 */
package co.pritetix.brokers.modules.landing

import co.pritetix.brokers.BrokerTest
import co.pritetix.redffinanciers.R
import co.pritetix.redffinanciers.utils.AppUtils
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class LandingActivityTest : BrokerTest() {
    /**
     * Reads the bottom bar item ids in menu order, so the assertions check both which pages exist
     * and their order.
     */
    private fun pages() = (phone.find("brokerLandingBottomBar") as BottomNavigationView).menu.let { m -> (0 until m.size()).map { m.getItem(it).itemId } }

    @Test
    fun coordinatorGetsRequestsEmployeesAndProfileEachLoadedWhenSelected() {
        signIn("coordinator@broker.test")
        assertEquals(listOf(R.id.brokerLandingMenuRequest, R.id.brokerLandingMenuEmployee, R.id.brokerLandingMenuProfile), pages())
        assertEquals("Requests (25)", text("brokerReqListToolbarTitle"))
        // An employee's e-mail is not on screen until the employee tab is tapped.
        assertFalse(shows("agent2@broker.test"))
        phone.tap("brokerLandingMenuEmployee")
        assertTrue(shows("agent2@broker.test"))
        phone.tap("brokerLandingMenuProfile")
        assertEquals("coordinator@broker.test", text("brokerProfileEmail"))
        val key = api("GET", "credentials", token("coordinator@broker.test")).getAsJsonObject("data").getAsJsonObject("pubnub")["subscribe_key"].asString
        assertEquals(key, AppUtils.getPubnubSubScripeKey(phone.app))
    }

    @Test
    fun brokerEmployeeGetsOwnRequestsAndProfileButNoAssigning() {
        signIn("agent@broker.test")
        assertEquals(listOf(R.id.brokerLandingMenuRequest, R.id.brokerLandingMenuProfile), pages())
        assertEquals("Requests (8)", text("brokerReqListToolbarTitle"))
        // An employee gets neither the Status nor the Employee filter, and a long press on a row
        // shows no select-all box.
        assertFalse(shows("Status") || shows("Employee"))
        phone.hold("reqItemMainLayout")
        assertFalse(shows("brokerReqListSelectAllCheckBox"))
        phone.tap("brokerLandingMenuProfile")
        assertEquals("agent@broker.test", text("brokerProfileEmail"))
        phone.tap("brokerLandingMenuRequest")
        phone.tap("reqItemTitle")
        assertEquals("يوسف السبيعي", text("brokerRequestInfoFullName"))
        assertFalse(shows("brokerRequestInfoAssignBtn"))
    }
}
