package co.pritetix.redffinanciers.modules.landing

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import androidx.appcompat.widget.PopupMenu
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import co.pritetix.redffinanciers.AppTest
import co.pritetix.redffinanciers.R
import com.google.gson.JsonObject
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** What the employee, branch and profile tests share: the pages, rows, pickers and pull of the landing part. */
abstract class StaffTest : AppTest() {
    /** Lets the app's clock run (its delayed posts come due), then settles. */
    fun later(ms: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        phone.settle()
    }

    /** Runs the phone, its clock going with real time, until the condition holds (fails after 15 s), then lays out a frame. */
    fun until(condition: () -> Boolean) {
        assertTrue(phone.waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); condition() })
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    }

    /** Opens a landing page from the bottom bar, after the requests page has had its first second. */
    fun open(menuItem: String) {
        later(1000)
        phone.tap(menuItem)
    }

    fun shown(word: String) = runCatching { phone.find(word) }.isSuccess

    fun shows(text: String) = phone.screen().contains(text)

    /** The row of a list that shows the text. */
    fun row(list: String, text: String): View {
        val rv = phone.find(list) as ViewGroup
        return (0 until rv.childCount).map(rv::getChildAt)
            .first { v -> ArrayList<View>().also { v.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }.isNotEmpty() }
    }

    /** Taps a view of the row that shows the text (its edit or remove, under the swipe layer). */
    fun tapIn(list: String, text: String, id: Int) {
        row(list, text).findViewById<View>(id).performClick()
        phone.settle()
    }

    /** Submits a search in the page's toolbar (null closes the search). */
    fun search(toolbar: String, query: String?) {
        val item = (phone.find(toolbar) as Toolbar).menu.findItem(R.id.searchIcon)
        if (query == null) item.collapseActionView()
        else {
            item.expandActionView()
            (item.actionView as SearchView).setQuery(query, true)
        }
        phone.settle()
    }

    /**
     * Pulls down what the view holds, as far as a pull takes when it starts (the view is enabled, not refreshing, its
     * content at the top): the spinner shows and the view calls its listener (Robolectric runs no view animation).
     */
    fun pull(word: String) {
        val v = phone.find(word) as SwipeRefreshLayout
        assertTrue(v.isEnabled && !v.isRefreshing && !v.canChildScrollUp())
        v.isRefreshing = true
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(v) as SwipeRefreshLayout.OnRefreshListener?)?.onRefresh()
        phone.settle()
    }

    /** Taps the anchor (the app shows its popup menu), then the item with the title. */
    fun pick(anchor: String, menu: () -> PopupMenu?, title: String) {
        phone.tap(anchor)
        val m = menu()!!.menu
        val item = (0 until m.size()).map(m::getItem).first { it.title == title }
        m.performIdentifierAction(item.itemId, 0)
        phone.settle()
    }

    /** Types into a city field, waits for the suggestions to narrow to [count], taps the field and picks the first. */
    fun pickCity(field: String, text: String, count: Int) {
        val v = phone.find(field) as AutoCompleteTextView
        phone.type(field, text)
        until { v.adapter?.count == count }
        phone.tap(field)
        v.listSelection = 0
        v.performCompletion()
        phone.settle()
    }

    fun row(table: String, id: Int): JsonObject? = server.rows(table).firstOrNull { it.get("id").asInt == id }

    /** A copy of a stored row under a new id, e.g. more employees than one page holds. */
    fun copyRow(table: String, id: Int, newId: Int, vararg kv: Pair<String, String>) {
        val o = row(table, id)!!.deepCopy()
        o.addProperty("id", newId)
        kv.forEach { (k, v) -> o.addProperty(k, v) }
        server.rows(table).add(o)
    }
}
