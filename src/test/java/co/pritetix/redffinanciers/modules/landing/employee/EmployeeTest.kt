/*
 * Checks the employee pages of the landing screen against the test server's users table: the
 * list's search, paging, pull and removal, the add and edit forms, and which roles, areas and
 * branches each signed-in role may pick. The shared save() waits for the form to return to
 * LandingActivity and then settles, so the list has reloaded. user() finds a stored row by e-mail,
 * so assertions read what the app posted.
 */
package co.pritetix.redffinanciers.modules.landing.employee

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import co.pritetix.redffinanciers.R
import co.pritetix.redffinanciers.modules.landing.LandingActivity
import co.pritetix.redffinanciers.modules.landing.StaffTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class EmployeeTest : StaffTest() {
    private val list get() = (phone.find("empListRecycle") as RecyclerView).adapter as EmployeeAdapter
    /**
     * Valid only while an add or edit form is the current activity.
     */
    private val form get() = phone.current() as EmployeeAddActivity

    private fun fill(name: String, email: String, mobile: String) {
        phone.type("empAddName", name)
        phone.type("empAddEmail", email)
        phone.type("empAddMobile", mobile)
    }

    /** Saves the form, waits for the screen to close (after its success message) and the list to reload. */
    private fun save() {
        phone.tap("empAddSave")
        until { phone.current() is LandingActivity }
        phone.settle()
    }

    private fun user(email: String) = server.rows("users").firstOrNull { it.get("email").asString == email }

    @Test
    fun employeesPageListsSearchesLoadsMoreRefreshesAndRemoves() {
        // Four copies of user 7 raise the admin's list to 12, two more than the first page of 10.
        for (k in 1..4) copyRow("users", 7, 20 + k, "email" to "extra$k@bank.test")
        signIn("admin@bank.test")
        open("landingMenuEmployee")
        until { list.list.size == 10 }
        assertTrue(shows("empItemRegion: فرع العليا • الرياض • موظف مبيعات") && shows("empItemStatus: نشط"))

        // Two letters are below the search minimum, so the app shows a hint instead of searching.
        search("empListToolbar", "ab")
        assertTrue(shows("Type at least 3 characters to search"))
        search("empListToolbar", "sales4")
        until { list.list.size == 1 }
        assertTrue(shows("empItemName: منى السبيعي") && shows("empItemStatus: غير نشط"))
        // A null query collapses the search, and the first page of 10 comes back.
        search("empListToolbar", null)
        until { list.list.size == 10 }

        val rv = phone.find("empListRecycle") as RecyclerView
        rv.scrollBy(0, 10000)
        until { list.list.size == 12 }
        // A second scroll past the end finds no third page, and the count stays at 12.
        rv.scrollBy(0, 10000)
        phone.settle()
        assertEquals(12, list.list.size)

        rv.scrollBy(0, -10000)
        row("users", 1)!!.addProperty("name", "سالم المطيري")
        phone.pull("empListRefresh")
        until { shows("empItemName: سالم المطيري") }
        // Once the refreshed row shows, the pull spinner must have stopped.
        assertFalse((phone.find("empListRefresh") as androidx.swiperefreshlayout.widget.SwipeRefreshLayout).isRefreshing)

        tapIn("empListRecycle", "sales@bank.test", R.id.empItemRemove)
        phone.tap("Yes")
        until { list.list.none { it.id == "1" } }
        assertNull(row("users", 1))
        assertFalse(shows("sales@bank.test"))
    }

    @Test
    fun addEmployeeSavesSalesPersonAndListReloads() {
        signIn("admin@bank.test")
        open("landingMenuEmployee")
        phone.tap("empListAddBtn")
        fill("هيفاء العمري", "haifa@bank.test", "0501000099")
        phone.tap("empAddBranch")
        phone.tap("فرع الملز")
        phone.tap("empAddInActive")
        save()
        val u = user("haifa@bank.test")!!
        // Role 1 is stored when no role is tapped, branch_id 2 is the picked branch, status 3
        // comes from the inactive choice, and bank_id 1 is not a field on the form.
        assertEquals(listOf(1, 2, 3, 1), listOf("role", "branch_id", "status", "bank_id").map { u.get(it).asInt })
        assertTrue(list.list.any { it.name == "هيفاء العمري" })
    }

    @Test
    fun editEmployeeLoadsFormAndSavesChanges() {
        signIn("admin@bank.test")
        open("landingMenuEmployee")
        tapIn("empListRecycle", "sales@bank.test", R.id.empItemEdit)
        assertTrue(phone.current() is EmployeeEditActivity)
        until { shows("empAddName: سالم العتيبي") }
        assertTrue(shows("empAddEmail: sales@bank.test") && shows("empAddMobile: 0501000001") && shows("empAddBranch: فرع العليا"))
        phone.type("empAddName", "سالم الغامدي")
        phone.tap("empAddASalesManager")
        phone.tap("empAddBranch")
        phone.tap("فرع التحلية")
        save()
        val u = row("users", 1)!!
        assertEquals("سالم الغامدي", u.get("name").asString)
        assertEquals(listOf(4, 4, 2), listOf("role", "branch_id", "status").map { u.get(it).asInt })
        until { shows("empItemRegion: فرع التحلية • جدة • مدير مبيعات") }
    }

    @Test
    fun addEmployeeFormChecksEachField() {
        signIn("admin@bank.test")
        open("landingMenuEmployee")
        phone.tap("empListAddBtn")
        val users = server.rows("users").size
        // Returns whether the single visible error is the given view; 0 means no error is visible.
        // More than one visible error fails the test.
        fun error(field: Int) = listOf(R.id.empAddNameError, R.id.empAddEmailError, R.id.empAddMobileError)
            .filter { form.findViewById<View>(it).visibility == View.VISIBLE }.also { assertTrue(it.size <= 1) }.firstOrNull() ?: 0 == field

        phone.tap("empAddSave")
        assertTrue(error(R.id.empAddNameError))
        phone.type("empAddName", "هيفاء")
        phone.tap("empAddSave")
        assertTrue(error(R.id.empAddEmailError) && shows("Please enter the e-mail"))
        phone.type("empAddEmail", "haifa@bank")
        phone.tap("empAddSave")
        assertTrue(error(R.id.empAddEmailError) && shows("Please enter a valid e-mail address"))
        phone.type("empAddEmail", "haifa@bank.test")
        phone.tap("empAddSave")
        assertTrue(error(R.id.empAddMobileError))
        phone.type("empAddMobile", "0501000099")
        phone.tap("empAddSave")
        // With all fields valid, the missing branch is reported as a message rather than a field
        // error.
        assertTrue(error(0) && shows("Please choose a branch"))
        phone.tap("empAddASalesManager")
        phone.tap("empAddSave")
        // After the switch to sales manager, the branch message still shows, in English and not in
        // its Arabic text.
        assertTrue(shows("Please choose a branch") && !shows("يرجى اختيار الفرع"))
        assertEquals(users, server.rows("users").size)
    }

    @Test
    fun salesManagerAddsSalesPeopleOfOwnBranchOnly() {
        signIn("manager@bank.test")
        open("landingMenuEmployee")
        // A sales manager's list holds only users 1 and 7.
        until { list.list.size == 2 }
        assertEquals(setOf("1", "7"), list.list.map { it.id }.toSet())
        phone.tap("empListAddBtn")
        assertTrue(shown("empAddSales") && !shown("empAddASalesManager") && !shown("empAddRegionManager") && !shown("empAddAdmin"))
        assertTrue(shows("empAddRegion: منطقة الرياض") && shows("empAddCity: الرياض") && shows("empAddBranch: فرع العليا"))
        // Region, city and branch are fixed to the manager's own and disabled, so only the three
        // text fields need filling.
        assertFalse(phone.find("empAddRegion").isEnabled || phone.find("empAddCity").isEnabled || phone.find("empAddBranch").isEnabled)
        fill("هيفاء العمري", "haifa@bank.test", "0501000099")
        save()
        val u = user("haifa@bank.test")!!
        assertEquals(listOf(1, 1), listOf("role", "branch_id").map { u.get(it).asInt })
        assertEquals(3, list.list.size)
    }

    @Test
    fun regionManagerPicksOwnAreaCityAndBranch() {
        signIn("region@bank.test")
        open("landingMenuEmployee")
        until { list.list.size == 6 }
        phone.tap("empListAddBtn")
        assertTrue(shown("empAddSales") && shown("empAddASalesManager") && !shown("empAddRegionManager") && !shown("empAddAdmin"))
        phone.tap("empAddRegion")
        // The region list offers only the region manager's areas, so the Eastern region is absent.
        assertTrue(shows("منطقة الرياض") && !shows("المنطقة الشرقية"))
        phone.tap("منطقة مكة المكرمة")
        pickCity("empAddCity", "Jed", 1, "جدة")
        assertTrue(shows("empAddCity: جدة"))
        phone.tap("empAddBranch")
        phone.tap("فرع التحلية")
        fill("هيفاء العمري", "haifa@bank.test", "0501000099")
        phone.tap("empAddASalesManager")
        save()
        val u = user("haifa@bank.test")!!
        assertEquals(listOf(4, 4), listOf("role", "branch_id").map { u.get(it).asInt })
    }

    @Test
    fun subAdminAddsRegionManagerWithChosenAreas() {
        signIn("admin@bank.test")
        open("landingMenuEmployee")
        phone.tap("empListAddBtn")
        // The area list appears only after the region manager role is chosen, and it replaces the
        // branch picker.
        assertFalse(shown("empAddAdmin") || shown("empAddAriesRecycle"))
        phone.tap("empAddRegionManager")
        assertTrue(shown("empAddAriesRecycle") && !shown("empAddBranch"))
        phone.tap("منطقة الرياض")
        phone.tap("المنطقة الشرقية")
        fill("هيفاء العمري", "haifa@bank.test", "0501000099")
        save()
        val u = user("haifa@bank.test")!!
        assertEquals(7, u.get("role").asInt)
        // The chosen areas are stored as the JSON array [1,3], and a region manager gets branch_id
        // 0.
        assertEquals("[1,3]", u.get("area_ids").toString())
        assertEquals(0, u.get("branch_id").asInt)
    }
}
