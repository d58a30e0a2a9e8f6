/*
 * Checks that the landing screen's bottom bar drives the pager, that the pages depend on the role,
 * and that back first closes a page's search and then the screen. The helpers read the live
 * LandingActivity: page() gives the pager's current index, and pages() gives the page names in
 * menu order.
 */
package co.pritetix.redffinanciers.modules.landing

import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import co.pritetix.redffinanciers.AppTest
import co.pritetix.redffinanciers.R
import co.pritetix.redffinanciers.utils.AppUtils
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class LandingTest : AppTest() {
    private fun landing() = phone.current() as LandingActivity

    private fun page() = landing().findViewById<ViewPager>(R.id.landingViewPager).currentItem

    /**
     * Removes the landingMenu prefix from each item's resource entry name, so landingMenuBranch
     * becomes Branch, and keeps the menu's order.
     */
    private fun pages() = landing().findViewById<BottomNavigationView>(R.id.landingBottomBar).menu.let { m ->
        (0 until m.size()).map { phone.app.resources.getResourceEntryName(m.getItem(it).itemId).removePrefix("landingMenu") }
    }

    private fun shows(text: String) = phone.waitFor { phone.screen().contains(text) }

    @Test
    fun bottomBarMovesThePagerAndEachPageLoads() {
        signIn("admin@bank.test")
        assertEquals(listOf("Request", "Employee", "Branch", "Profile"), pages())
        assertEquals("sub-c-local-stand-in", AppUtils.getPubnubSubScripeKey(phone.app))
        assertTrue(shows("Requests (32)"))
        phone.tap("landingMenuBranch")
        // Pager indexes follow menu order: Branch is third in the admin's list, so its index is 2.
        assertEquals(2, page())
        assertTrue(shows("branchItemName: فرع العليا"))
        phone.tap("landingMenuEmployee")
        assertEquals(1, page())
        assertTrue(shows("empItemEmail: sales@bank.test"))
        phone.tap("landingMenuProfile")
        assertEquals(3, page())
        assertTrue(phone.waitFor { (phone.find("profileEmail") as TextView).text == "admin@bank.test" })
        phone.tap("landingMenuRequest")
        assertEquals(0, page())
    }

    @Test
    fun backOnAStaffPageClosesItsSearchThenTheLanding() {
        signIn("admin@bank.test")
        assertTrue(shows("Requests (32)"))
        // through Branches, so the pager re-makes the requests page beside Employees
        phone.tap("landingMenuBranch")
        phone.tap("landingMenuEmployee")
        // Gives the re-made pages 700 ms before the search icon is tapped.
        phone.pass(700)
        phone.tap("searchIcon")
        assertTrue(phone.screen().contains("search_src_text"))
        // The first back only collapses the search, and the pager stays on Employees.
        phone.back()
        assertFalse(phone.screen().contains("search_src_text"))
        assertEquals(1, page())
        phone.tap("landingMenuBranch")
        phone.back()
        // With no search open, back on a page finishes the landing, so no activity is current.
        assertNull(phone.current())
    }

    @Test
    fun pagesPerRole() {
        val roles = mapOf(
            "region@bank.test" to listOf("Request", "Employee", "Branch", "Profile"),
            "manager@bank.test" to listOf("Request", "Employee", "Profile"),
            "sales@bank.test" to listOf("Request", "Profile"))
        // One launch serves all three roles. Each pass logs out at its end, so the next e-mail
        // signs in from the login screen.
        phone.launch()
        for ((email, expected) in roles) {
            phone.type("loginUserName", email)
            phone.type("loginPassword", "123456")
            phone.tap("loginBtn")
            assertTrue(phone.waitFor { phone.current() is LandingActivity })
            assertEquals(email, expected, pages())
            phone.tap("landingMenuProfile")
            // Profile is the last page, so its index is the role's page count minus one, for
            // example 2 for the sales manager's three pages.
            assertEquals(expected.size - 1, page())
            assertTrue(phone.waitFor { (phone.find("profileEmail") as TextView).text == email })
            AppUtils.logout(landing())
            phone.settle()
        }
    }
}
