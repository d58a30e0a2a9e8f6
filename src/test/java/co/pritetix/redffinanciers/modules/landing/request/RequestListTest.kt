/*
 * Drives the landing screen's request list under Robolectric against the local API server and
 * checks what it shows against that server's own opportunity rows. Helpers find views by resource
 * name at run time, read rows from the RequestAdapter, and open filter dialogs only once their
 * rows carry the wanted text. Each test signs in and waits for a count in the toolbar title. It
 * then changes server rows directly, or ends a launched screen with a result, before pulling,
 * scrolling or settling, so the next reload must show the change.
 */
package co.pritetix.redffinanciers.modules.landing.request

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.pritetix.redffinanciers.AppTest
import co.pritetix.redffinanciers.R
import co.pritetix.redffinanciers.modules.landing.LandingActivity
import co.pritetix.redffinanciers.utils.AppConstants.Companion.BUNDLE_ID
import co.pritetix.redffinanciers.utils.AppConstants.Companion.BUNDLE_MODEL
import co.pritetix.redffinanciers.utils.AppConstants.Companion.BUNDLE_TYPE
import co.pritetix.redffinanciers.utils.AppUtils
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import webconnect.com.webconnect.ApiConfiguration
import kotlin.reflect.KClass

class RequestListTest : AppTest() {
    /**
     * Ids are resolved by name, so a renamed layout id makes getIdentifier return 0 and the
     * lookups below find nothing instead of failing to compile.
     */
    private fun id(name: String) = phone.app.resources.getIdentifier(name, "id", phone.app.packageName)
    /**
     * Null when no activity is current or the view is absent, so waitFor keeps polling instead of
     * throwing.
     */
    private fun text(name: String) = phone.current()?.findViewById<TextView>(id(name))?.text?.toString()
    /**
     * Unlike text, this throws if the view is missing, so use it only for views the current screen
     * must have.
     */
    private fun visible(name: String) = phone.current()!!.findViewById<View>(id(name)).visibility == View.VISIBLE
    private fun list() = phone.find("reqListRecycle") as RecyclerView
    /**
     * Holds every loaded page, not only the rows on screen.
     */
    private fun rows() = (list().adapter as RequestAdapter).list
    /**
     * Row ids are strings on the model and are turned into ints to compare with server ids.
     */
    private fun ids() = rows().map { it.id.toInt() }
    /**
     * Passes only on the exact title. The number is the server's total, not the rows loaded:
     * count(32) holds while the adapter has 10 rows.
     */
    private fun count(n: Int) = assertTrue("Requests ($n)", phone.waitFor { text("reqListToolbarTitle") == "Requests ($n)" })

    /** The server's stored request, and the bank's requests it holds that match. */
    private fun opp(id: Int) = server.rows("opportunities").first { it["id"].asInt == id }
    /**
     * Limited to bank_id 1, the bank whose rows the admin's list is compared against; match
     * narrows it further.
     */
    private fun bank(match: (JsonObject) -> Boolean = { true }) =
        server.rows("opportunities").filter { it["bank_id"].asInt == 1 && match(it) }

    private fun row(id: Int, part: String = "reqItemMainLayout"): View {
        // Only ids already loaded in the adapter can be found.
        val i = ids().indexOf(id)
        list().scrollToPosition(i)
        // Settling after the scroll is needed because findViewHolderForAdapterPosition returns
        // null for positions not yet laid out; the !! then fails the test if the row still has no
        // holder.
        phone.settle()
        return list().findViewHolderForAdapterPosition(i)!!.itemView.findViewById(id(part))
    }

    private fun tapRow(id: Int, part: String = "reqItemMainLayout") {
        row(id, part).performClick()
        // Settles so that any screen or dialog the click opens exists before the next assertion.
        phone.settle()
    }

    /**
     * Collects every TextView's text depth first; views that are neither TextView nor ViewGroup
     * add nothing.
     */
    private fun texts(v: View): List<String> = if (v is TextView) listOf(v.text.toString())
        else (0 until ((v as? ViewGroup)?.childCount ?: 0)).flatMap { texts((v as ViewGroup).getChildAt(it)) }

    /** The rows a filter dialog's list shows. */
    private fun items(recycle: String) = (phone.find(recycle) as RecyclerView).let { r -> (0 until r.childCount).map { texts(r.getChildAt(it)).joinToString() } }

    /** Opens a filter chip's dialog and picks the row showing the text once the dialog's data is in. */
    private fun pick(chip: String, recycle: String, item: String) {
        phone.tap(chip)
        // The dialog fills its list after a request, so clicking before this wait would find no
        // matching row.
        assertTrue(item, phone.waitFor { items(recycle).contains(item) })
        // Only children attached to the RecyclerView are searched, so the item must already be on
        // screen.
        val r = phone.find(recycle) as RecyclerView
        (0 until r.childCount).map { r.getChildAt(it) }.first { texts(it).contains(item) }.performClick()
        phone.settle()
    }

    private fun search(query: String) {
        phone.type("search_src_text", query)
        // Submits the typed query from the SearchView's text field.
        phone.enter("search_src_text")
    }

    private fun pull() = phone.pull("reqListRefresh")

    /**
     * Rebuilds the API configuration with the raw certificate. Tests pass an unreachable local
     * address to make the next call fail, and server.baseUrl() to restore the server.
     */
    private fun baseUrl(url: String) = ApiConfiguration.Builder(phone.app).baseUrl(url).ssl(R.raw.api_cer).config()

    private fun opened(screen: KClass<out Activity>, vararg extras: Pair<String, Any>) {
        assertTrue(screen.simpleName, phone.waitFor { screen.isInstance(phone.current()) })
        // Extras are compared with equals, so types matter: BUNDLE_TYPE needs an Int and
        // BUNDLE_MODEL an ArrayList of strings.
        extras.forEach { (key, value) -> assertEquals(key, value, phone.current()!!.intent.extras!!.get(key)) }
    }

    private fun finishWith(result: Int) {
        // Ends the launched screen with the given result so that the list's result handling runs
        // on settle.
        phone.current()!!.run { setResult(result); finish() }
        phone.settle()
    }

    private fun start(email: String) {
        signIn(email)
        // Any count in the title means the first page has loaded; count() then checks the number.
        assertTrue(phone.waitFor { text("reqListToolbarTitle")?.contains("(") == true })
    }

    @Test
    fun listShowsFirstPageAppendsTheNextAndRefreshes() {
        start("admin@bank.test")
        count(32)
        // The default order is newest created_at first.
        val newest = bank().sortedByDescending { it["created_at"].asLong }.map { it["id"].asInt }
        assertEquals(newest.take(10), ids())
        // Pages hold 10 rows, so scrolling to the end appends the next 10.
        phone.scroll("reqListRecycle")
        assertTrue(phone.waitFor { rows().size == 20 })
        assertEquals(newest.take(20), ids())
        // Moving the newest request to bank 2 drops it from bank 1, so after the refresh the total
        // falls from 32 to 31 and the first page is newest.subList(1, 11).
        opp(newest[0]).addProperty("bank_id", 2)
        // Scrolls back to the top before pulling, because the refresh gesture starts a refresh
        // only when the list cannot scroll further up.
        list().scrollToPosition(0)
        phone.settle()
        pull()
        count(31)
        // Ten rows again, so a refresh replaces the pages instead of appending to them.
        assertEquals(newest.subList(1, 11), ids())
    }

    @Test
    fun rowsReboundWhileScrollingShowOnlyTheirOwnCheckBoxAndSla() {
        start("admin@bank.test")
        // Filters by city first, because selection mode needs a city filter.
        pick("City", "reqListRegionFilterDialogRecycle", "الرياض")
        count(19)
        // A long click on a status 1 row turns selection mode on.
        row(rows().first { it.status == "1" }.id.toInt()).performLongClick()
        phone.settle()
        list().scrollToPosition(0)
        phone.settle()
        // Fifteen 250 px scrolls make holders get rebound to other rows. At each step every
        // attached holder must show its checkbox only for statuses 1, 2 and 3, and hide the SLA
        // view when its row has no remaining-date label.
        repeat(15) {
            for (i in 0 until list().childCount) {
                // as? skips children held by other holder types.
                val holder = list().getChildViewHolder(list().getChildAt(i)) as? RequestAdapter.VH ?: continue
                val row = rows()[holder.adapterPosition]
                assertEquals(row.id, row.status in listOf("1", "2", "3"), holder.checkBox.visibility == View.VISIBLE)
                if (row.remainingDateLabel == null) assertFalse(row.id, holder.sla.visibility == View.VISIBLE)
            }
            list().scrollBy(0, 250)
            phone.settle()
        }
    }

    @Test
    fun errorsShowOverRowsAsSnackbarElseAsTheEmptyText() {
        start("admin@bank.test")
        baseUrl("https://localhost:1/")
        pull()
        // With rows on screen, a failed refresh shows a snackbar and keeps the 10 rows.
        assertTrue(phone.waitFor { phone.screen().contains("snackbar_text: Cannot reach the server") })
        assertEquals(10, rows().size)
        baseUrl(server.baseUrl())
        phone.tap("searchIcon")
        // A query with no match empties the list and shows the empty text.
        search("zzzz")
        assertTrue(phone.waitFor { text("reqListEmpty") == "لا توجد بيانات" })
        baseUrl("https://localhost:1/")
        pull()
        // With an empty list, the same failure goes to the empty text instead.
        assertTrue(phone.waitFor { text("reqListEmpty") == "Cannot reach the server, check your connection" })
    }

    @Test
    fun searchNeedsThreeLettersAndClosingClearsIt() {
        start("admin@bank.test")
        phone.tap("searchIcon")
        search("في")
        // A two-letter query is refused and the list is left as it was.
        assertTrue(phone.screen().contains("snackbar_text: Type at least 3 characters to search"))
        assertEquals(10, rows().size)
        search("فيصل")
        assertTrue(phone.waitFor { ids() == listOf(1) })
        // Back closes the search and reloads the unfiltered list.
        phone.back()
        count(32)
    }

    @Test
    fun filterDialogsSelectClearAndReload() {
        // Removes area 3's cities from the server before sign-in, so the dialogs work from the
        // trimmed table.
        server.rows("cities").removeIf { it["area_id"].asInt == 3 }
        start("admin@bank.test")
        phone.tap("Status")
        phone.tap("reqListFilterDialogRejected")
        count(4)
        // The Rejected option covers statuses 5 and 9.
        assertEquals(bank { it["status"].asInt == 5 || it["status"].asInt == 9 }.map { it["id"].asInt }.toSet(), ids().toSet())
        // The chip now reads Rejected; choosing the same option again clears the filter, and the
        // total is back to 32.
        phone.tap("Rejected")
        phone.tap("reqListFilterDialogRejected")
        count(32)
        phone.tap("City")
        assertTrue(phone.waitFor { items("reqListRegionFilterDialogRecycle").size == 4 })
        phone.type("reqListRegionFilterDialogFilter", "الخر")
        // Typing filters the dialog's rows at once, with no wait.
        assertEquals(listOf("الخرج"), items("reqListRegionFilterDialogRecycle"))
        // A tap on the grey backdrop closes the dialog.
        phone.tap("reqListFilterDialogScreenGrey")
        assertFalse(visible("reqListRegionFilterDialoglayout"))
        pick("City", "reqListRegionFilterDialogRecycle", "الخرج")
        count(2)
        // an area of another city drops the city filter, and the city dialog keeps only the area's cities
        pick("Area", "reqListAreaFilterDialogRecycle", "منطقة مكة المكرمة")
        count(8)
        phone.tap("City")
        assertEquals(listOf("جدة", "مكة المكرمة"), items("reqListRegionFilterDialogRecycle"))
        phone.tap("reqListFilterDialogScreenGrey")
        // The area chip now shows the chosen area's name, so it is tapped by that text.
        pick("منطقة مكة المكرمة", "reqListAreaFilterDialogRecycle", "المنطقة الشرقية")
        count(0)
        phone.tap("City")
        // An area without cities shows this snackbar and leaves the city dialog empty.
        assertTrue(phone.screen().contains("snackbar_text: no cities in selected area"))
        assertEquals(emptyList<String>(), items("reqListRegionFilterDialogRecycle"))
    }

    @Test
    fun filtersSentGiveTheServersListOnEveryPage() {
        start("admin@bank.test")
        pick("Salary bank", "reqListSalaryBanknFilterDialogRecycle", "بنك النخيل")
        count(11)
        phone.tap("Sort by")
        phone.tap("reqListDateFilterDialogOldesttoNewest")
        val oldest = bank { it["salary_bank_id"].asInt == 2 }.sortedBy { it["created_at"].asLong }.map { it["id"].asInt }
        assertTrue(phone.waitFor { ids() == oldest.take(10) })
        // One long scroll reaches the end, so page two loads with the same filter and sort, giving
        // all 11 rows oldest first.
        list().scrollBy(0, 100000)
        assertTrue(phone.waitFor { ids() == oldest })
        pick("Branch", "reqListBranchFilterDialogRecycle", "فرع التحلية")
        // The branch filter narrows the rows to requests 10 and 31.
        assertTrue(phone.waitFor { ids().toSet() == setOf(10, 31) })
        pick("Employee", "reqListEmployeeFilterDialogRecycle", "عبدالله الغامدي")
        assertTrue(phone.waitFor { ids() == listOf(31) })
        pick("Product type", "reqListProductFilterDialogRecycle", "بناء ذاتي")
        count(0)
    }

    @Test
    fun rowActionsOpenTheirScreensAndResultsReload() {
        start("admin@bank.test")
        val first = ids()[0]
        tapRow(first)
        // The row opens the detail screen with its id passed as a string.
        opened(RequestDetailActivity::class, BUNDLE_ID to "$first")
        opp(first).addProperty("status", 7)
        finishWith(Activity.RESULT_OK)
        // RESULT_OK reloads the list, so the status edited on the server shows.
        assertTrue(phone.waitFor { rows()[0].status == "7" })
        // The destructuring throws unless at least two status 1 rows are loaded.
        val (lead, other) = rows().filter { it.status == "1" }.map { it.id.toInt() }
        tapRow(lead, "reqItemAccept")
        opened(ApproveReasonActivity::class, BUNDLE_ID to "$lead")
        // A cancelled approval changes nothing.
        finishWith(Activity.RESULT_CANCELED)
        tapRow(lead, "reqItemReject")
        // Reject opens an overlay with the financier and beneficiary choices.
        assertTrue(visible("layer") && visible("rejectFinancier") && visible("rejectBeneficiary"))
        phone.tap("rejectFinancier")
        // A financier rejection passes type 5 and a beneficiary one passes 9, the same statuses
        // the Rejected filter matches.
        opened(RejectReasonActivity::class, BUNDLE_ID to "$lead", BUNDLE_TYPE to 5)
        opp(lead).addProperty("status", 5)
        finishWith(Activity.RESULT_OK)
        // RESULT_OK hides the overlay and reloads, so the rejected row no longer has status 1.
        assertFalse(visible("layer"))
        assertTrue(phone.waitFor { rows().none { it.id == "$lead" && it.status == "1" } })
        tapRow(other, "reqItemReject")
        phone.tap("rejectBeneficiary")
        opened(RejectReasonActivity::class, BUNDLE_ID to "$other", BUNDLE_TYPE to 9)
        finishWith(Activity.RESULT_CANCELED)
        tapRow(other, "reqItemAssign")
        phone.tap("assignToBranch")
        // Assign to branch passes the request ids and that request's city id from the server.
        opened(BranchSearchActivity::class, BUNDLE_MODEL to arrayListOf("$other"), BUNDLE_ID to opp(other)["city_id"].asString)
    }

    @Test
    fun salesPersonPicksUpAfterConfirmAndSalesManagerGoesToEmployees() {
        start("sales@bank.test")
        count(12)
        val inBranch = rows().first { it.status == "2" }.id.toInt()
        tapRow(inBranch)
        // For the sales account, tapping a status 2 row stays on the list instead of opening the
        // detail screen.
        assertTrue(phone.current() is LandingActivity)
        tapRow(inBranch, "reqItemAssign")
        phone.tap("Yes")
        opened(RequestDetailActivity::class, BUNDLE_ID to "$inBranch")
        // Confirming the pickup sets status 3 and employee 1 on the server before the detail
        // screen opens.
        assertEquals(3, opp(inBranch)["status"].asInt)
        assertEquals(1, opp(inBranch)["employee_id"].asInt)
        finishWith(Activity.RESULT_CANCELED)
        // Logs out to the login screen, then signs in as the manager through the form.
        AppUtils.logout(phone.current()!!)
        phone.settle()
        phone.type("loginUserName", "manager@bank.test")
        phone.type("loginPassword", "123456")
        phone.tap("loginBtn")
        assertTrue(phone.waitFor { phone.current() is LandingActivity })
        count(17)
        val lead = rows().first { it.status == "1" }.id.toInt()
        tapRow(lead, "reqItemAssign")
        // For the manager, assign goes straight to employee search.
        opened(EmploySearchActivity::class, BUNDLE_MODEL to arrayListOf("$lead"), BUNDLE_ID to opp(lead)["city_id"].asString)
    }

    @Test
    fun bulkAssignNeedsACityAndSendsOnlyTheChosenRows() {
        start("admin@bank.test")
        row(ids()[0]).performLongClick()
        phone.settle()
        assertEquals("Please filter by city first", ShadowToast.getTextOfLatestToast())
        // Without a city filter, a long click only shows the toast and selection mode stays off.
        assertFalse(visible("reqListSelectAllLayout"))
        pick("City", "reqListRegionFilterDialogRecycle", "جدة")
        count(5)
        row(4).performLongClick()
        phone.settle()
        assertTrue(visible("reqListSelectAllLayout"))
        // The button label counts the selected rows.
        assertEquals("Assign one request", text("landingBtnTextView"))
        tapRow(14)
        assertEquals("Assign two requests", text("landingBtnTextView"))
        tapRow(17)
        tapRow(4)
        // Tapping row 17 selected nothing, and tapping the selected row 4 cleared it, leaving only
        // 14.
        assertEquals("Assign one request", text("landingBtnTextView"))
        phone.tap("landingBtnLayout")
        phone.tap("assignToSales")
        // Only the chosen row is sent, with the filtered city's id.
        opened(EmploySearchActivity::class, BUNDLE_MODEL to arrayListOf("14"), BUNDLE_ID to "3")
        finishWith(Activity.RESULT_CANCELED)
        phone.tap("reqListSelectAllCheckBox")
        // Select all picks only the two rows that can be selected out of five.
        assertEquals("Assign two requests", text("landingBtnTextView"))
        phone.tap("landingBtnLayout")
        phone.tap("assignToBranch")
        opened(BranchSearchActivity::class, BUNDLE_MODEL to arrayListOf("4", "14"), BUNDLE_ID to "3")
        listOf(4, 14).forEach { opp(it).addProperty("status", 2); opp(it).addProperty("branch_id", 4) }
        finishWith(Activity.RESULT_OK)
        // RESULT_OK ends selection mode and reloads, so both rows show status 2 and nothing stays
        // selected.
        assertTrue(phone.waitFor { !visible("reqListSelectAllLayout") && rows().count { it.status == "2" } == 2 })
        assertTrue(rows().none { it.isSelect })
    }

    @Test
    fun backClosesDialogSearchOverlaySelectModeThenLeaves() {
        start("admin@bank.test")
        pick("City", "reqListRegionFilterDialogRecycle", "جدة")
        count(5)
        phone.tap("searchIcon")
        phone.tap("Status")
        row(4).performLongClick()
        phone.settle()
        phone.tap("landingBtnLayout")
        // A filter dialog, the search field and the assign overlay are all open together at this
        // point.
        assertTrue(visible("reqListFilterDialogScreenGrey") && visible("layer") && phone.screen().contains("search_src_text"))
        // Each back closes one layer, in order: dialog, search, overlay, selection mode.
        phone.back()
        assertFalse(visible("reqListFilterDialogScreenGrey"))
        assertTrue(phone.screen().contains("search_src_text"))
        phone.back()
        assertFalse(phone.screen().contains("search_src_text"))
        assertTrue(visible("layer"))
        phone.back()
        assertFalse(visible("layer"))
        assertEquals("Assign one request", text("landingBtnTextView"))
        phone.back()
        assertTrue(phone.waitFor { !visible("reqListSelectAllLayout") })
        assertTrue(visible("landingBottomBar"))
        phone.back()
        // With nothing left open, back finishes the activity.
        assertNull(phone.current())
    }
}
