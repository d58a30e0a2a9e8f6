package co.pritetix.redffinanciers.modules.landing

import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import co.pritetix.redffinanciers.AppTest
import co.pritetix.redffinanciers.R
import com.google.gson.JsonObject
import org.junit.Assert.assertTrue

/** What the employee, branch and profile tests share: the pages, rows, search, pickers and pull of the landing part. */
abstract class StaffTest : AppTest() {
    /** Runs the phone until the condition holds (fails after 15 s), then lets the screen settle. */
    fun until(condition: () -> Boolean) {
        assertTrue(phone.waitFor { condition() })
        // Settles after the wait so views changed by the same result are drawn before the next
        // check.
        phone.settle()
    }

    /** Opens a landing page from the bottom bar, after the requests page has had its first second. */
    fun open(menuItem: String) {
        phone.pass(1000)
        phone.tap(menuItem)
    }

    /**
     * True if a view with that id or text is on screen; find fails when there is none.
     */
    fun shown(word: String) = runCatching { phone.find(word) }.isSuccess

    fun shows(text: String) = phone.screen().contains(text)

    /** Taps a view (edit, remove: under the swipe layer) of the list's row that shows the text. */
    fun tapIn(list: String, text: String, id: Int) {
        // The first row holding the text in any of its views wins; with no match, first throws
        // NoSuchElementException.
        val rv = phone.find(list) as ViewGroup
        (0 until rv.childCount).map(rv::getChildAt)
            .first { v -> ArrayList<View>().also { v.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }.isNotEmpty() }
            .findViewById<View>(id).performClick()
        phone.settle()
    }

    /** Submits a search in the page's toolbar (null closes the search). */
    fun search(toolbar: String, query: String?) {
        val item = (phone.find(toolbar) as Toolbar).menu.findItem(R.id.searchIcon)
        // Collapsing ends the search without submitting anything.
        if (query == null) item.collapseActionView()
        else {
            // setQuery with submit true fires the query listener as a keyboard search would.
            item.expandActionView()
            (item.actionView as SearchView).setQuery(query, true)
        }
        phone.settle()
    }

    /** Types into a city field, waits for the suggestions to narrow to [count], taps the field and then the city. */
    fun pickCity(field: String, text: String, count: Int, city: String) {
        val v = phone.find(field) as AutoCompleteTextView
        phone.type(field, text)
        until { v.adapter?.count == count }
        phone.tap(field)
        phone.tap(city)
    }

    fun row(table: String, id: Int): JsonObject? = server.rows(table).firstOrNull { it.get("id").asInt == id }

    /** A copy of a stored row under a new id, e.g. more employees than one page holds. */
    fun copyRow(table: String, id: Int, newId: Int, vararg kv: Pair<String, String>) {
        // deepCopy, so the new row shares no nested JSON with the original.
        val o = row(table, id)!!.deepCopy()
        o.addProperty("id", newId)
        // Extra pairs are stored as strings and overwrite copied fields of the same name.
        kv.forEach { (k, v) -> o.addProperty(k, v) }
        server.rows(table).add(o)
    }
}
