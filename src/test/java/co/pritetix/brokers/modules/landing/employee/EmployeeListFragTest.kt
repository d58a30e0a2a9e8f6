/*
 * Drives the coordinator's employee tab: adding, editing and removing an employee, the form's
 * field checks, and the list's paging, search and pull-to-refresh. Each action on screen is
 * followed by a read of the server's users table, so the tests check both what was sent and what
 * is shown.
 */
package co.pritetix.brokers.modules.landing.employee

import androidx.recyclerview.widget.RecyclerView
import co.pritetix.brokers.BrokerTest
import co.pritetix.redffinanciers.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class EmployeeListFragTest : BrokerTest() {
    private fun openEmployees() {
        signIn("coordinator@broker.test")
        phone.tap("brokerLandingMenuEmployee")
    }

    @Test
    fun coordinatorAddsEditsAndRemovesAnEmployee() {
        openEmployees()
        phone.tap("empListAddBtn")
        phone.type("brokerEmpAddName", "New Agent")
        phone.type("brokerEmpAddEmail", "new@broker.test")
        phone.type("brokerEmpAddMobile", "0501234567")
        // The inactive choice is what the saved row's status of 3 below reflects.
        phone.tap("brokerEmpAddInActive")
        phone.tap("brokerEmpAddSave")
        home()
        val added = server.row("users", 15)
        assertEquals(listOf("New Agent", "new@broker.test", "0501234567", "10", "3"),
                listOf("name", "email", "mobile", "role", "status").map { added[it].asString })
        assertEquals(5, (phone.find("empListRecycle") as RecyclerView).adapter!!.itemCount)

        // Edit opens on the first row, which the e-mail check shows is user 6.
        phone.tap("brokerEmpItemEdit")
        assertEquals("agent@broker.test", text("brokerEmpAddEmail"))
        phone.type("brokerEmpAddName", "Omar H")
        phone.tap("brokerEmpAddSave")
        home()
        assertEquals("Omar H", server.row("users", 6)["name"].asString)
        assertEquals("Omar H", text("brokerEmpItemName"))

        phone.tap("brokerEmpItemRemove")
        phone.tap("button1")
        // Removal finishes asynchronously, so the test waits until both the server row and the
        // name on screen are gone.
        phone.waitFor { server.row("users", 6) == null && !shows("Omar H") }
        assertNull(server.row("users", 6))
    }

    @Test
    fun formShowsTheFirstMissingOrMalformedField() {
        openEmployees()
        phone.tap("empListAddBtn")
        val steps = listOf("brokerEmpAddName" to "A", "brokerEmpAddEmail" to "a@b", "brokerEmpAddEmail" to "a@b.test",
                "brokerEmpAddMobile" to "512345678", "brokerEmpAddMobile" to "0512345678")
        val errors = listOf("brokerEmpAddNameError" to R.string.kindly_file_employee_name, "brokerEmpAddEmailError" to R.string.error_username_empty,
                "brokerEmpAddEmailError" to R.string.error_email_not_valid, "brokerEmpAddMobileError" to R.string.kindly_file_mobile_field,
                "brokerEmpAddMobileError" to R.string.mobile_should_be_10_start_with_0)
        // Each step is typed only after the error it fixes has been checked. So errors[i] is
        // expected with steps 0 to i-1 in place: after name "A" and e-mail "a@b" the e-mail
        // not-valid message shows, and a 9-digit mobile without a leading 0 gives the 10-digit
        // message.
        for ((i, error) in errors.withIndex()) {
            phone.tap("brokerEmpAddSave")
            assertEquals(phone.app.getString(error.second), text(error.first))
            // No user is written while any check fails.
            assertNull(server.row("users", 15))
            phone.type(steps[i].first, steps[i].second)
        }
        phone.tap("brokerEmpAddSave")
        home()
        assertEquals("0512345678", server.row("users", 15)["mobile"].asString)
    }

    @Test
    fun listLoadsMoreAndSearches() {
        addAgents()
        openEmployees()
        val list = phone.find("empListRecycle") as RecyclerView
        // The first page gives 11 adapter items, and scrolling far past the end loads more, giving
        // 14.
        assertEquals(11, list.adapter!!.itemCount)
        list.scrollBy(0, 100000)
        phone.settle()
        assertEquals(14, list.adapter!!.itemCount)
        phone.tap("searchIcon")
        page<EmployeeListFrag>().searchView!!.setQuery("agent19", true)
        phone.settle()
        assertEquals(listOf("Agent 19"), listOf(text("brokerEmpItemName")))
        // The single match still counts as two adapter items.
        assertEquals(2, list.adapter!!.itemCount)
        assertTrue(pull("empListRefresh"))
    }
}
