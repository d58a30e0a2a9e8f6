/*
 * Covers the coordinator's request list. It tests bulk assigning through the landing bar, row
 * check boxes across view recycling, per-row accept and reject, and filters and search whose
 * counts come from the server. Each step is checked through the toolbar count, the adapter or the
 * beneficiaries table.
 */
package co.pritetix.brokers.modules.landing.request

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import co.pritetix.brokers.BrokerTest
import co.pritetix.redffinanciers.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class RequestListFragTest : BrokerTest() {
    private fun status(id: Int) = server.row("beneficiaries", id)["status"].asInt

    /** Taps a view of the list row whose title is [title]. */
    private fun tapInRow(title: String, id: Int) {
        var row = phone.find(title)
        // Climbs from the title view to its row's swipe layout, so the view found by id belongs to
        // that row and not to another row.
        while (row.id != R.id.reqItemSwipeLayout) row = row.parent as View
        row.findViewById<View>(id).performClick()
        phone.settle()
    }

    private fun search(query: String) {
        phone.tap("searchIcon")
        page<RequestListFrag>().searchView!!.setQuery(query, true)
        phone.settle()
    }

    @Test
    fun selectedLeadsGoToTheChosenEmployeeThroughTheAssignBar() {
        signIn("coordinator@broker.test")
        // A long press starts selection, and select-all then picks the six requests the loop below
        // checks.
        phone.hold("reqItemMainLayout")
        phone.tap("brokerReqListSelectAllCheckBox")
        assertEquals("Assign 6 requests", text("brokerLandingBtnTextView"))
        phone.tap("brokerLandingBtnLayout")
        phone.tap("تركي المطيري")
        phone.tap("brokerEmpBtn")
        home()
        // Each picked request is stored with status 11 and employee 12, the one tapped by name.
        for (id in listOf(20, 1, 2, 12, 22, 3)) {
            assertEquals(11, status(id))
            assertEquals(12, server.row("beneficiaries", id)["broker_employee_id"].asInt)
        }
        assertTrue(shows("brokerLandingBottomBar") && !shows("brokerReqListSelectAllCheckBox"))
    }

    @Test
    fun rowsReboundWhileScrollingShowACheckBoxOnlyOnLeads() {
        signIn("coordinator@broker.test")
        phone.hold("reqItemMainLayout")
        val list = phone.find("brokerReqListRecycle") as RecyclerView
        // Fifteen 250-pixel scrolls make the list rebind its rows. Each bound row must show its
        // check box exactly when its item's status is "8", and the item id serves as the failure
        // message.
        repeat(15) {
            for (i in 0 until list.childCount) {
                // Children whose holder is not a RequestAdapter.VH are skipped.
                val holder = list.getChildViewHolder(list.getChildAt(i)) as? RequestAdapter.VH ?: continue
                val row = (list.adapter as RequestAdapter).list[holder.adapterPosition]
                assertEquals(row.id, row.status == "8", holder.checkBox.visibility == View.VISIBLE)
            }
            list.scrollBy(0, 250)
            phone.settle()
        }
    }

    @Test
    fun rowRejectGoesThroughTheLandingButtonsAndRowAcceptAsksFirst() {
        signIn("coordinator@broker.test")
        search("بندر")
        tapInRow("بندر الحربي - أرض وقرض", R.id.reqItemReject)
        // A row's reject opens the landing screen's layer with the rejection choices, and the
        // layer is gone once the reason is sent.
        assertTrue(shows("layer"))
        phone.tap("rejectBeneficiary")
        assertEquals("المستفيد غير مهتم", text("rejReasonOptions"))
        phone.tap("rejReasonBtn")
        home()
        assertEquals(9, status(2))
        assertEquals(1, server.row("beneficiaries", 2)["notes"].asJsonArray[0].asJsonObject["beneficiary_status_reason_id"].asInt)
        assertFalse(shows("layer"))

        phone.back()
        // After back, the toolbar shows the unfiltered count again.
        assertEquals("Requests (25)", text("brokerReqListToolbarTitle"))
        tapInRow("جواهر القرني - أرض وقرض", R.id.reqItemAccept)
        phone.tap("button1")
        phone.waitFor { status(20) == 4 }
        assertEquals(4, status(20))
    }

    @Test
    fun filtersAndSearchAreSentToTheServer() {
        signIn("coordinator@broker.test")
        phone.tap("Employee")
        phone.tap("عمر الحربي")
        assertEquals("Requests (8)", text("brokerReqListToolbarTitle"))
        // Tapping the chosen employee again reopens its dialog, whose clear button removes the
        // filter.
        phone.tap("عمر الحربي")
        phone.tap("brokerReqListEmployeeFilterDialogClear")
        assertEquals("Requests (25)", text("brokerReqListToolbarTitle"))
        // Filters add up: status lead gives 12, then city 6, then product type 4.
        phone.tap("Status")
        phone.tap("brokerReqListFilterDialogLead")
        assertEquals("Requests (12)", text("brokerReqListToolbarTitle"))
        phone.tap("City")
        phone.tap("الرياض")
        assertEquals("Requests (6)", text("brokerReqListToolbarTitle"))
        phone.tap("Product type")
        phone.tap("أرض وقرض")
        assertEquals("Requests (4)", text("brokerReqListToolbarTitle"))
        // A two-letter query shows the too-short message instead of searching, while the longer
        // one leaves two adapter items with the match shown.
        search("جو")
        assertTrue(shows(phone.app.getString(R.string.error_search_query_length)))
        page<RequestListFrag>().searchView!!.setQuery("جواهر", true)
        phone.settle()
        assertEquals(2, (phone.find("brokerReqListRecycle") as RecyclerView).adapter!!.itemCount)
        assertTrue(shows("جواهر القرني - أرض وقرض"))
    }
}
