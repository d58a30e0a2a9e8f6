/*
 * Checks the branch pages of the landing screen against the test server's branches table: the
 * list's paging, pull, search and removal, the add form's field checks, a region manager adding a
 * branch, and editing. Tests change server rows directly to confirm that the app picks up the
 * changes. They read the list through its BranchAdapter to wait on row counts.
 */
package co.pritetix.redffinanciers.modules.landing.branch

import android.view.View
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import co.pritetix.redffinanciers.R
import co.pritetix.redffinanciers.modules.landing.LandingActivity
import co.pritetix.redffinanciers.modules.landing.StaffTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class BranchTest : StaffTest() {
    private val list get() = (phone.find("branchListRecycle") as RecyclerView).adapter as BranchAdapter

    /**
     * Waits for the form to close back to the landing screen, then settles so the reloaded list is
     * in place before anything is checked.
     */
    private fun save() {
        phone.tap("branchAddSave")
        until { phone.current() is LandingActivity }
        phone.settle()
    }

    /**
     * Reads the named fields of one stored branch as strings, in the order given.
     */
    private fun values(id: Int, vararg keys: String) = keys.map { row("branches", id)!!.get(it).asString }

    @Test
    fun branchesPageListsLoadsMoreRefreshesSearchesAndRemoves() {
        // Seven copies of branch 2 raise the admin's five branches to 12, two more than the first
        // page of 10 holds.
        for (k in 11..17) copyRow("branches", 2, k, "name_ar" to "فرع $k", "name_en" to "Branch $k")
        signIn("admin@bank.test")
        open("landingMenuBranch")
        until { list.list.size == 10 }
        assertTrue(shows("branchItemRegion: الرياض • طريق العليا، الرياض") && shows("branchItemStatus: نشط"))
        assertTrue(shows("branchItemPublic: Public") && shows("branchItemPublic: Private"))
        val rv = phone.find("branchListRecycle") as RecyclerView
        // Scrolling to the end loads the second page, so the list reaches all 12.
        rv.scrollBy(0, 10000)
        until { list.list.size == 12 }

        rv.scrollBy(0, -10000)
        // The pull must show this server-side change, so refresh has to fetch again rather than
        // keep the old rows.
        row("branches", 1)!!.addProperty("address", "طريق الملك فهد، الرياض")
        phone.pull("branchListRefresh")
        until { shows("branchItemRegion: الرياض • طريق الملك فهد، الرياض") }

        tapIn("branchListRecycle", "فرع العليا", R.id.branchItemRemove)
        phone.tap("Yes")
        // Branch 1 has employees, so the server refuses the removal and the row stays.
        until { shows("لا يمكن حذف فرع يعمل به موظفون") }
        assertNotNull(row("branches", 1))

        search("branchListToolbar", "Kharj")
        until { list.list.size == 1 && shows("branchItemStatus: غير نشط") }
        tapIn("branchListRecycle", "فرع الخرج", R.id.branchItemRemove)
        phone.tap("Yes")
        until { list.list.isEmpty() && shows("branchListEmpty: لا توجد بيانات") }
        assertNull(row("branches", 3))
    }

    @Test
    fun branchFormChecksFieldsInOrder() {
        signIn("admin@bank.test")
        open("landingMenuBranch")
        // With no cities stored, the city picker shows its empty label, and the final save can
        // then fail on the city alone.
        server.rows("cities").clear()
        phone.tap("branchListAddBtn")
        until { shows("branchAddCity: (No cities in this region)") }
        val branches = server.rows("branches").size
        val errors = listOf(R.id.branchAddNameError, R.id.branchAddNameEnError, R.id.branchAddAddressError, R.id.branchAddMobileError)
        val fields = listOf("branchAddName", "branchAddNameEn", "branchAddAddress", "branchAddMobile")
        // Each save must show exactly one error, the one for the first empty field. Filling that
        // field moves the error to the next one, so the order is name, English name, address,
        // mobile.
        for (k in fields.indices) {
            phone.tap("branchAddSave")
            assertEquals(listOf(errors[k]), errors.filter { phone.current().findViewById<View>(it).visibility == View.VISIBLE })
            phone.type(fields[k], "x")
        }
        phone.tap("branchAddSave")
        // With every text field filled, the missing city is the last check, and the branch count
        // stays the same.
        assertTrue(shows("Choose the city first"))
        assertEquals(branches, server.rows("branches").size)
    }

    @Test
    fun regionManagerAddsBranchInOwnArea() {
        signIn("region@bank.test")
        open("landingMenuBranch")
        until { list.list.size == 4 }
        phone.tap("branchListAddBtn")
        phone.type("branchAddName", "فرع العزيزية")
        phone.type("branchAddNameEn", "Aziziyah Branch")
        phone.type("branchAddAddress", "حي العزيزية، مكة")
        phone.type("branchAddMobile", "0125000007")
        // Picking Jeddah and then Makkah checks that a second pick replaces the first; the saved
        // city_id is 4.
        pickCity("branchAddCity", "Jed", 1, "جدة")
        assertTrue(shows("branchAddCity: جدة"))
        pickCity("branchAddCity", "مكة", 1, "مكة المكرمة")
        phone.tap("branchAddPrivate")
        phone.tap("branchAddInActive")
        save()
        val b = server.rows("branches").first { it.get("name_en").asString == "Aziziyah Branch" }
        // Private gives branch_type 1 and inactive gives status 2; bank_id 1 is not a field on the
        // form.
        assertEquals(listOf(4, 1, 2, 1), listOf("city_id", "branch_type", "status", "bank_id").map { b.get(it).asInt })
        until { list.list.size == 5 }
    }

    @Test
    fun editBranchLoadsRefreshesAndSaves() {
        signIn("admin@bank.test")
        open("landingMenuBranch")
        until { list.list.size == 5 }
        tapIn("branchListRecycle", "فرع الملز", R.id.branchItemEdit)
        assertTrue(phone.current() is BranchEditActivity)
        until { shows("branchAddName: فرع الملز") }
        assertTrue(shows("branchAddNameEn: Malaz Branch") && shows("branchAddAddress: شارع الستين، الرياض") && shows("branchAddCity: الرياض"))
        assertTrue((phone.find("branchAddPrivate") as RadioButton).isChecked && (phone.find("branchAddActive") as RadioButton).isChecked)

        row("branches", 2)!!.addProperty("phone", "0112000099")
        phone.pull("branchAddRefresh")
        until { shows("branchAddMobile: 0112000099") }
        phone.type("branchAddNameEn", "Al Malaz Branch")
        phone.tap("branchAddPublic")
        save()
        assertEquals(listOf("Al Malaz Branch", "2", "1", "0112000099"), values(2, "name_en", "branch_type", "city_id", "phone"))
        // The list reloads after saving, so branch 2's row there now has the public type 2.
        until { list.list.first { it.id == "2" }.branchType == "2" }
    }
}
