/*
 * Checks that the profile page shows the signed-in user's data, and that which location fields
 * appear depends on the role. openProfile signs in, opens the page and waits for the name, then
 * checks the bank field, which all three tests require.
 */
package co.pritetix.redffinanciers.modules.landing.profile

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import co.pritetix.redffinanciers.modules.landing.StaffTest
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ProfileTest : StaffTest() {
    private fun openProfile(email: String, name: String) {
        signIn(email)
        open("landingMenuProfile")
        until { shows("profileName: $name") }
        assertTrue(shows("profileBankEditText: بنك التمويل السكني"))
    }

    @Test
    fun salesPersonSeesBranchCityAreaAndPullsFresh() {
        openProfile("sales@bank.test", "سالم العتيبي")
        assertTrue(shows("profileEmail: sales@bank.test") && shows("profilePhone: +966 0501000001"))
        assertTrue(shows("profileHierarchyEditText: فرع العليا") && shows("profileCityEditText: الرياض") && shows("profileMapEditText: منطقة الرياض"))
        // The pull must bring in this server change and then stop its spinner.
        row("users", 1)!!.addProperty("name", "سالم المطيري")
        phone.pull("profileRefresh")
        until { shows("profileName: سالم المطيري") }
        assertFalse((phone.find("profileRefresh") as SwipeRefreshLayout).isRefreshing)
    }

    @Test
    fun subAdminSeesNoBranchAreaOrCity() {
        openProfile("admin@bank.test", "نورة القحطاني")
        assertFalse(shown("profileHierarchyEditText") || shown("profileMapEditText") || shown("profileCityEditText"))
    }

    @Test
    fun regionManagerSeesOwnAreasOnly() {
        openProfile("region@bank.test", "فهد الدوسري")
        // Several areas are joined with a comma and a space in one field.
        assertTrue(shows("profileMapEditText: منطقة الرياض, منطقة مكة المكرمة"))
        assertFalse(shown("profileHierarchyEditText") || shown("profileCityEditText"))
    }
}
