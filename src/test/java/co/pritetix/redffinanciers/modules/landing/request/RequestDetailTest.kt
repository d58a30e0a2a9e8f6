/*
 * Exercises the request detail screen and the assign search screens it opens, with the app talking
 * to the test server. It covers fields and status colours, notes, the reject and approve dialogs,
 * downloads, messages, calls and assignment by each role. Tests reach the screen by tapping a row
 * on the landing list or through open(), which sends the same Intent. They act through taps and
 * dialogs and confirm results by reading opportunity rows with opp(). Download checks take the
 * shadow DownloadManager's newest request and fetch its URL with the signed-in headers.
 */
package co.pritetix.redffinanciers.modules.landing.request

import android.Manifest
import android.app.DownloadManager
import android.base.adapter.BaseRecyclerViewAdapter
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import co.pritetix.redffinanciers.AppTest
import co.pritetix.redffinanciers.R
import co.pritetix.redffinanciers.modules.landing.LandingActivity
import co.pritetix.redffinanciers.utils.AppConstants.Companion.BUNDLE_ID
import co.pritetix.redffinanciers.utils.AppConstants.Companion.BUNDLE_NOTIFICATION_ID
import co.pritetix.redffinanciers.utils.AppUtils
import co.pritetix.redffinanciers.widget.FaceRateCustomView
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import webconnect.com.webconnect.WebConnect
import webconnect.com.webconnect.listener.OnWebCallback

class RequestDetailTest : AppTest() {

    /** Opens a request's detail with the Intent the requests list (and, with a notification id, the notifications list) sends. */
    private fun open(id: String, notificationId: String? = null) {
        val intent = Intent(phone.app, RequestDetailActivity::class.java).putExtra(BUNDLE_ID, id)
        if (notificationId != null) intent.putExtra(BUNDLE_NOTIFICATION_ID, notificationId)
        phone.current().startActivityForResult(intent, 30)
        phone.settle()
        // Waits until the title reads Request #id, which shows the detail has loaded.
        phone.waitFor { text("requestInfoTitle") == "Request #$id" }
    }

    private fun text(id: String) = (phone.find(id) as TextView).text.toString()

    /**
     * Treats an IllegalArgumentException from phone.find as the view or text being absent.
     */
    private fun shown(word: String) = try {
        phone.find(word); true
    } catch (e: IllegalArgumentException) {
        false
    }

    /**
     * Reads a stored opportunity's field as a string, or the empty string when the field is
     * missing, so checks on absent notes compare with "".
     */
    private fun opp(id: Int, key: String) = server.row("opportunities", id)[key]?.asString ?: ""

    /**
     * The error state is recognised by the view's background being created from the red error
     * border drawable.
     */
    private fun redBorder(id: String) = shadowOf(phone.find(id).background).createdFromResId == R.drawable.shape_rec_border_no_radius_red_error

    /** What the server answers to a download URL (the signed-in user's token). */
    private fun fetch(url: String): String {
        // Stays null until WebConnect answers. An error answer becomes the empty string, so the
        // wait ends either way.
        var answer: String? = null
        // The base URL is removed to leave the path, and the app's own header params are sent with
        // it, so the server sees the signed-in user's token.
        WebConnect.with(phone.app, url.removePrefix(server.baseUrl())).headerParam(AppUtils.headerParam(phone.app))
            .callback(object : OnWebCallback {
                override fun <T> onSuccess(obj: T, taskId: Int) { answer = obj as String }
                override fun <T> onError(obj: T, error: String?, taskId: Int) { answer = "" }
            }).connect()
        phone.waitFor { answer != null }
        return answer!!
    }

    /** A search screen's list shows 10 rows, loads the 11th when scrolled to its end, and is back at its top. */
    private fun pagesFrom10To11(): RecyclerView {
        val list = phone.find("empRecycle") as RecyclerView
        // Counts rows through the shared base adapter, so the same helper serves the branch and
        // employee search lists.
        val rows = { (list.adapter as BaseRecyclerViewAdapter<*, *>).list.size }
        assertEquals(10, rows())
        list.scrollBy(0, 100000)
        assertTrue(phone.waitFor { rows() == 11 })
        // Returns to the top so the first rows can be tapped by text again.
        list.scrollToPosition(0)
        phone.settle()
        return list
    }

    private fun lastDownload(): DownloadManager.Request {
        val dm = shadowOf(phone.app.getSystemService(DownloadManager::class.java))
        // Reads the newest enqueued download, the one with id requestCount - 1.
        return dm.getRequest(dm.requestCount - 1L)
    }

    @Test
    fun listRowOpensTheDetailWithFieldsStatusSlaAndButtons() {
        signIn("admin@bank.test")
        phone.tap("متبقي 3 يوم") // request 1's row
        phone.waitFor { shown("requestInfoAccept") }
        assertEquals("Request #1", text("requestInfoTitle"))
        assertEquals("فيصل المطيري", text("requestInfoFullName"))
        assertEquals("1007919013", text("requestInfoIdNumber"))
        assertEquals("8671", text("requestInfoTotalSalary"))
        assertEquals("متبقي 3 يوم", text("reqItemSLA"))
        val status = phone.find("requestInfoOppStatus") as TextView
        assertEquals("عميل محتمل للبنك", status.text.toString())
        // The status colour follows the status: golden here, and the accepted and reject colours
        // in later tests.
        assertEquals(ContextCompat.getColor(phone.app, R.color.state_golden), status.currentTextColor)
        // This status offers assign and reject but no note command.
        assertTrue(shown("requestInfoAssignBtn") && shown("requestInfoRejectBtn"))
        assertFalse(shown("requestInfoCommand"))
    }

    @Test
    fun notificationOpensTheDetailAndIsMarkedSeen() {
        signIn("admin@bank.test")
        // Notification 4 starts unseen with status 0 and must change to 1 once the detail opens
        // with its id.
        assertEquals(0, server.row("notifications", 4)["status"].asInt)
        open("1", notificationId = "4")
        assertEquals("فيصل المطيري", text("requestInfoFullName"))
        assertTrue(phone.waitFor { server.row("notifications", 4)["status"].asInt == 1 })
    }

    @Test
    fun screensOpenedWithoutTheirIdsLeave() {
        signIn("admin@bank.test")
        val landing = phone.current()
        // A detail Intent without BUNDLE_ID and an employee search Intent without its id each
        // close at once, leaving the landing screen on top.
        landing.startActivityForResult(Intent(phone.app, RequestDetailActivity::class.java), 30)
        phone.settle()
        assertSame(landing, phone.current())
        landing.startActivityForResult(Intent(phone.app, EmploySearchActivity::class.java), 46)
        phone.settle()
        assertSame(landing, phone.current())
    }

    @Test
    fun pullToRefreshShowsTheNewStatusWithItsColourAndButtons() {
        signIn("admin@bank.test")
        open("1")
        // The status is changed on the server while the screen is open, so only the pull can bring
        // it in.
        api("PUT", "opportunities/1/update_status", token("admin@bank.test"), mapOf("recommendation_status" to "4", "recom_status_note_id" to "4"))
        phone.pull("requestInfoRefresh")
        assertTrue(phone.waitFor { text("requestInfoOppStatus") == "مقبول من الممول" })
        assertEquals(ContextCompat.getColor(phone.app, R.color.accepted), (phone.find("requestInfoOppStatus") as TextView).currentTextColor)
        assertEquals("تمت الموافقة المبدئية", text("requestInfoEmpComment"))
        // Once accepted, the command reads Update approval reason, and reject is the only action
        // button left.
        assertEquals("Update approval reason", text("requestInfoCommand"))
        assertTrue(shown("requestInfoRejectBtn"))
        assertFalse(shown("requestInfoAccept") || shown("requestInfoAssignBtn"))
    }

    @Test
    fun ratingQuestionsShowTheAnswersAsReadOnlyFaces() {
        signIn("admin@bank.test")
        open("21")
        assertTrue(shown("requestRateTitle") && shown("سرعة التواصل") && shown("الرضا العام"))
        val rows = phone.find("requestRateRecycle") as RecyclerView
        val faces = (0 until rows.childCount).map { rows.getChildAt(it).findViewById<FaceRateCustomView>(R.id.questionItemRate) }
        // Each face view reports the stored answer for its first rate: 4, 5 and 4 for the three
        // questions.
        assertEquals(listOf(4, 5, 4), faces.map { it.getRate(it.mListOfRates.first) })
        faces[0].findViewById<View>(R.id.questionItemRate1).performClick()
        // Tapping a face leaves the answer at 4, because the faces are read-only here.
        assertEquals(4, faces[0].getRate(faces[0].mListOfRates.first))
    }

    @Test
    fun chosenNoteIsPostedAndShown() {
        signIn("sales@bank.test")
        open("11")
        assertFalse(shown("requestInfoAssignBtn"))
        assertTrue(shown("requestInfoAccept") && shown("requestInfoRejectBtn"))
        phone.tap("requestInfoCommand") // "Send note"
        assertTrue(phone.waitFor { shown("لم يرد المستفيد على الاتصال") })
        assertFalse(shown("Other")) // free text only for accepted and rejected requests
        phone.tap("لم يرد المستفيد على الاتصال")
        phone.tap("commentSubmitBtn")
        // note_id 2 is the server id of the picked note, stored on opportunity 11.
        assertTrue(phone.waitFor { opp(11, "note_id") == "2" })
        assertTrue(phone.waitFor { shown("requestInfoEmpComment") })
        assertEquals("لم يرد المستفيد على الاتصال", text("requestInfoEmpComment"))
    }

    @Test
    fun noteChoiceOtherTextAndMessageAreRequired() {
        signIn("sales@bank.test")
        open("18") // rejected by the financier, note 6
        phone.tap("requestInfoCommand")
        phone.waitFor { shown("التزامات مالية مرتفعة") }
        phone.tap("commentSubmitBtn")
        // Submitting with nothing chosen shows the label error.
        assertEquals("Please choose a comment first", text("commentLabelError"))
        phone.tap("Other")
        phone.tap("commentSubmitBtn")
        assertTrue(redBorder("commentOtherReasonET"))
        phone.type("commentOtherReasonET", "دخل غير مستقر")
        phone.tap("commentSubmitBtn")
        assertTrue(phone.waitFor { opp(18, "other_reason") == "دخل غير مستقر" })
        // Choosing Other stores note_id 0, with the typed text as other_reason.
        assertEquals("0", opp(18, "note_id"))
        assertTrue(phone.waitFor { text("requestInfoEmpComment") == "دخل غير مستقر" })

        phone.tap("requestInfoMessageToBeneficiary")
        phone.tap("requestInfoFeedBackBtn")
        // An empty message to the beneficiary is refused with a label error.
        assertEquals("Please write a comment first", text("requestInfoFeedBackCommentError"))

        phone.tap("requestInfoAccept")
        phone.waitFor { text("appReasonOptions") == "تمت الموافقة المبدئية" }
        phone.tap("appReasonOptions")
        phone.tap("Other note")
        phone.tap("appReasonBtn")
        // Other note with no text marks the description with the red border, and the status stays
        // 5 with no salesperson note saved.
        assertTrue(redBorder("appReasonDescribe"))
        assertEquals("5", opp(18, "status"))
        assertEquals("", opp(18, "salesperson_note"))
    }

    @Test
    fun fileNamesAndAttachmentsDownloadFromTheServer() {
        signIn("sales@bank.test")
        server.rows("opportunities").first { it["id"].asInt == 11 }.run {
            // Adds a second file and a matching attachment to request 11 before it opens, so the
            // file list has a row to scroll to.
            getAsJsonArray("files").add("site_plan.jpeg")
            getAsJsonArray("attachments").add(JsonParser.parseString("""{"id": 119, "label": "مخطط", "url": "", "file": "site_plan.jpeg"}"""))
        }
        open("11")
        assertTrue(shown("تعريف بالراتب") && shown("salary_letter.pdf"))
        phone.tap("salary_letter.pdf")
        // The first download asks for the storage write permission, and the download is checked
        // only after the permission is granted.
        assertEquals(listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), phone.askedPermission().requestedPermissions.toList())
        phone.answerPermission(true) // the user allows
        val file = shadowOf(lastDownload())
        // Named files are requested by the beneficiary's nid and by the file name without its
        // extension.
        assertEquals(server.baseUrl() + "beneficiaries/download_file?nid=1087109143&file_name=salary_letter", file.uri.toString())
        assertTrue(fetch(file.uri.toString()).contains("salary_letter.pdf - تعريف بالراتب"))
        phone.scroll("requestFileRecycler")
        phone.tap("site_plan.jpeg")
        assertTrue(fetch(shadowOf(lastDownload()).uri.toString()).contains("site_plan.jpeg - مخطط"))

        phone.tap("الهوية الوطنية")
        val attachment = shadowOf(lastDownload())
        // Attachments use a different URL form and carry the token in an authorization header.
        assertEquals(server.baseUrl() + "beneficiary_files/download?url=doc-11-1", attachment.uri.toString())
        assertTrue(attachment.requestHeaders.any { it.first == "authorization" && it.second == AppUtils.getToken(phone.app) })
        assertTrue(fetch(attachment.uri.toString()).contains("national_id.pdf"))
    }

    @Test
    fun moreAttachmentsAreAskedFromBeneficiaryAndDeveloper() {
        signIn("sales@bank.test")
        open("11")
        phone.tap("requestAttachmentBeneficiary")
        assertTrue(phone.waitFor { shown("Sent successfully") })
        phone.tap("requestAttachmentDeveloper")
        val asked = { server.row("opportunities", 11).getAsJsonArray("attachment_requests")?.map { it.asJsonObject["recipient"].asString } }
        // The two buttons record one attachment request each, with recipient 01 for the
        // beneficiary and 02 for the developer, in that order.
        assertTrue(phone.waitFor { asked() == listOf("01", "02") })
    }

    @Test
    fun messageIsSentToTheBeneficiary() {
        signIn("sales@bank.test")
        open("11")
        phone.tap("requestInfoMessageToBeneficiary")
        phone.type("requestInfoFeedBackComment", "يرجى إرسال تعريف الراتب")
        phone.tap("requestInfoFeedBackBtn")
        assertTrue(phone.waitFor { shown("تم إرسال الرسالة إلى المستفيد") })
        assertEquals("يرجى إرسال تعريف الراتب", opp(11, "salesperson_note"))
        // After sending, the send button is hidden, while the button that opens the message box
        // stays.
        assertTrue(shown("requestInfoMessageToBeneficiary"))
        assertFalse(shown("requestInfoFeedBackBtn"))
    }

    @Test
    fun callDialsTheBeneficiaryAfterConfirming() {
        signIn("sales@bank.test")
        open("11")
        phone.tap("requestInfoMobile")
        assertTrue(shown("Do you want to make this call?"))
        phone.tap("Yes")
        // The confirmed call leaves the app as a dial Intent with the beneficiary's number, not a
        // direct call.
        val dial = phone.outside.last()
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:0563580237", dial.dataString)
    }

    @Test
    fun approvalSendsStatus4WithTheNoteThenDetailAndListReload() {
        signIn("admin@bank.test")
        phone.tap("متبقي 3 يوم") // request 1's row
        phone.waitFor { shown("requestInfoAccept") }
        phone.tap("requestInfoAccept")
        phone.waitFor { text("appReasonOptions") == "تمت الموافقة المبدئية" }
        phone.tap("appReasonOptions")
        phone.tap("المستندات مكتملة")
        phone.tap("appReasonBtn")
        assertTrue(phone.waitFor { shown("Accepted successfully") })
        assertTrue(phone.waitFor { phone.current() is RequestDetailActivity && text("requestInfoOppStatus") == "مقبول من الممول" })
        assertEquals("4", opp(1, "status"))
        assertEquals("5", opp(1, "note_id"))
        // Back returns to the landing list, which must also show the new status.
        phone.back()
        assertTrue(phone.current() is LandingActivity)
        assertTrue(phone.waitFor { shown("مقبول من الممول") })
    }

    @Test
    fun rejectionSendsTheChosenTypeWithOtherText() {
        signIn("sales@bank.test")
        open("11")
        phone.tap("requestInfoRejectBtn")
        phone.tap("rejectFinancier")
        // Each reject type loads its own first reason: the financier reasons first, then the
        // beneficiary reasons after the dialog is closed and reopened.
        assertTrue(phone.waitFor { text("rejReasonOptions") == "الدخل غير كافٍ" })
        phone.tap("rejReasonClose")
        phone.tap("requestInfoRejectBtn")
        phone.tap("rejectBeneficiary")
        assertTrue(phone.waitFor { text("rejReasonOptions") == "المستفيد غير مهتم" })
        phone.tap("rejReasonOptions")
        assertTrue(shown("اختار جهة تمويل أخرى"))
        phone.tap("Other")
        phone.type("rejReasonDescribe", "انتقل إلى مدينة أخرى")
        phone.tap("rejReasonBtn")
        assertTrue(phone.waitFor { phone.current() is RequestDetailActivity && text("requestInfoOppStatus") == "مرفوض من المستفيد" })
        // Rejection by the beneficiary stores status 9 and the Other text, and colours the status
        // with the reject colour.
        assertEquals("9", opp(11, "status"))
        assertEquals("انتقل إلى مدينة أخرى", opp(11, "other_reason"))
        assertEquals(ContextCompat.getColor(phone.app, R.color.reject), (phone.find("requestInfoOppStatus") as TextView).currentTextColor)
    }

    @Test
    fun salesPersonPicksUpTheRequestAfterConfirming() {
        signIn("sales@bank.test")
        open("7") // assigned to the sales person's branch
        phone.tap("requestInfoAssignBtn")
        phone.tap("Yes")
        assertTrue(phone.waitFor { shown("Assigned successfully") })
        assertEquals("1", opp(7, "employee_id"))
        assertEquals("3", opp(7, "status"))
        assertEquals("محال إلى موظف المبيعات", text("requestInfoOppStatus"))
    }

    @Test
    fun subAdminAssignsToAPublicBranchOfTheCity() {
        signIn("admin@bank.test")
        // Ten more public branches in city 1 join the existing public one to make 11, enough to
        // page the search from 10 to 11.
        for (n in 1..10) api("POST", "branches", token("admin@bank.test"), mapOf("name_ar" to "فرع $n", "name_en" to "Branch $n",
                "address" to "الرياض", "phone" to "01120000$n", "city_id" to 1, "branch_type" to 2, "status" to 1))
        open("1")
        phone.tap("requestInfoAssignBtn")
        phone.tap("assignToBranch")
        assertTrue(phone.waitFor { phone.current() is BranchSearchActivity && shown("فرع العليا") })
        pagesFrom10To11()
        assertFalse(shown("فرع الملز")) // private branch of the same city
        (phone.find("empSearch") as SearchView).setQuery("العليا", true)
        phone.settle()
        phone.tap("empBtn")
        // Submitting without a choice shows a message and keeps the search open.
        assertTrue(shown("Please choose one first"))
        phone.tap("فرع العليا")
        phone.tap("empBtn")
        assertTrue(phone.waitFor { shown("تمت إحالة 1 طلب إلى فرع العليا") })
        assertTrue(phone.waitFor { phone.current() is RequestDetailActivity && text("requestInfoOppStatus") == "محال إلى الفرع" })
        assertEquals("1", opp(1, "branch_id"))
        // Branch 1 is stored on the request with status 2, which the screen shows as referred to
        // the branch.
        assertEquals("2", opp(1, "status"))
    }

    @Test
    fun regionManagerSearchesAndAssignsASalesPerson() {
        signIn("region@bank.test")
        open("1")
        phone.tap("requestInfoAssignBtn")
        phone.tap("assignToSales")
        assertTrue(phone.waitFor { phone.current() is EmploySearchActivity && shown("سالم العتيبي") && shown("ريم الزهراني") })
        (phone.find("empSearch") as SearchView).setQuery("ريم", true)
        // The query narrows the list until the other employee is gone.
        assertTrue(phone.waitFor { !shown("سالم العتيبي") })
        phone.tap("ريم الزهراني")
        phone.tap("empBtn")
        assertTrue(phone.waitFor { phone.current() is RequestDetailActivity && text("requestInfoOppStatus") == "محال إلى موظف المبيعات" })
        assertEquals("7", opp(1, "employee_id"))
    }

    @Test
    fun salesManagerPagesRefreshesAndAssignsFromTheBranchEmployees() {
        signIn("manager@bank.test")
        val manager = token("manager@bank.test")
        // Nine new employees of branch 1, added to the manager's two, give the search list 11
        // rows.
        for (n in 1..9) api("POST", "employees", manager, mapOf("name" to "موظف $n", "email" to "e$n@bank.test", "mobile" to "05000000$n",
                "role" to 1, "status" to 2, "branch_id" to 1))
        open("1")
        // A sales manager sees neither accept nor reject, and assign opens the employee search
        // directly.
        assertFalse(shown("requestInfoAccept") || shown("requestInfoRejectBtn"))
        phone.tap("requestInfoAssignBtn") // straight to the employee search
        assertTrue(phone.waitFor { phone.current() is EmploySearchActivity && shown("سالم العتيبي") })
        val employees = pagesFrom10To11().adapter as EmployeeSearchAdapter
        phone.pull("empRefresh")
        // The pull drops the list back to the first page of 10.
        assertEquals(10, employees.list.size)
        phone.tap("ريم الزهراني")
        phone.tap("empBtn")
        assertTrue(phone.waitFor { phone.current() is RequestDetailActivity && text("requestInfoOppStatus") == "محال إلى موظف المبيعات" })
        assertEquals("7", opp(1, "employee_id"))
        // Assigning from the manager's branch stores branch_id 1 on the request.
        assertEquals("1", opp(1, "branch_id"))
    }
}
