/*
 * Exercises the request detail screen opened from the coordinator's list: what it shows,
 * accepting, rejecting with a reason, and assigning through a paged, refreshable, searchable
 * employee picker. After each action the tests read the beneficiaries table for the status and
 * fields the server stored.
 */
package co.pritetix.brokers.modules.landing.request

import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import co.pritetix.brokers.BrokerTest
import co.pritetix.redffinanciers.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class RequestDetailActivityTest : BrokerTest() {
    private fun ben(id: Int) = server.row("beneficiaries", id)

    private fun openJawaher() {
        signIn("coordinator@broker.test")
        // Opens a request by tapping its list title, the beneficiary's name joined to the product
        // type.
        phone.tap("جواهر القرني - أرض وقرض")
    }

    @Test
    fun detailShowsTheBeneficiaryWithItsRecommendationsAndAcceptSendsIt() {
        signIn("coordinator@broker.test")
        phone.tap("searchIcon")
        page<RequestListFrag>().searchView!!.setQuery("مشاعل", true)
        phone.settle()
        phone.tap("مشاعل الدوسري - بناء ذاتي")
        assertEquals("1106700417", text("brokerRequestInfoIdNumber"))
        assertEquals("مشاعل الدوسري", text("brokerRequestInfoFullName"))
        assertEquals("425000", text("brokerRequestInfoMaxAmount"))
        assertTrue(shows("REC-2024013"))
        phone.tap("brokerRequestInfoAccept")
        // button1 is the dialog's positive button; confirming the accept stores status 4.
        phone.tap("button1")
        home()
        assertEquals(4, ben(1)["status"].asInt)
    }

    @Test
    fun rejectTakesAReasonOfTheChosenRejection() {
        openJawaher()
        phone.tap("brokerRequestInfoRejectBtn")
        phone.tap("rejectFinancier")
        // The two rejection kinds show different first reasons, and sending the beneficiary one
        // stores status 9 and reason id 1.
        assertEquals("بيانات المستفيد غير صحيحة", text("rejReasonOptions"))
        phone.tap("rejReasonClose")
        phone.tap("brokerRequestInfoRejectBtn")
        phone.tap("rejectBeneficiary")
        assertEquals("المستفيد غير مهتم", text("rejReasonOptions"))
        phone.tap("rejReasonBtn")
        home()
        assertEquals(9, ben(20)["status"].asInt)
        assertEquals(1, ben(20)["notes"].asJsonArray[0].asJsonObject["beneficiary_status_reason_id"].asInt)
    }

    @Test
    fun assignPicksAnEmployeeFromTheSearchWhichPagesRefreshesAndFilters() {
        addAgents()
        openJawaher()
        phone.tap("brokerRequestInfoAssignBtn")
        val list = phone.find("brokerEmpRecycle") as RecyclerView
        // rows() leaves out one adapter item, so 10 employees show first and 12 after scrolling to
        // the end, and a pull goes back to 10.
        assertEquals(10, rows(list))
        list.scrollBy(0, 100000)
        phone.settle()
        assertEquals(12, rows(list))
        list.scrollToPosition(0)
        phone.settle()
        assertTrue(pull("brokerEmpRefresh"))
        assertEquals(10, rows(list))
        phone.tap("brokerEmpBtn")
        // Confirming with no employee chosen shows the empty-employee message instead of
        // assigning.
        assertTrue(shows(phone.app.getString(R.string.mes_employe_empty)))
        (phone.find("brokerEmpSearch") as SearchView).setQuery("Agent 19", true)
        phone.settle()
        assertEquals(1, rows(list))
        phone.tap("Agent 19")
        phone.tap("brokerEmpBtn")
        // The wait covers both the return to the detail screen and the server storing employee 24,
        // the one the search picked; assigning stores status 11.
        phone.waitFor { phone.current() is RequestDetailActivity && ben(20)["broker_employee_id"].asInt == 24 }
        assertEquals(11, ben(20)["status"].asInt)
        assertEquals(24, ben(20)["broker_employee_id"].asInt)
        assertTrue(phone.waitFor { shows("Agent 19") })
    }

    /** Rows shown, without the loading footer. */
    private fun rows(list: RecyclerView) = list.adapter!!.itemCount - 1
}
