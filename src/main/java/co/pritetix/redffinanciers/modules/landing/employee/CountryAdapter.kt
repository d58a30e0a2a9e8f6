/*
 * Feeds a list of Branch rows and narrows them as the user types. The adapter keeps two lists:
 * mOrginalList, which is never changed here, and list, which getCount, getItem and getView read.
 * The filter builds a new list from mOrginalList on a worker thread and hands it to
 * publishResults. publishResults swaps that list into list and refreshes the views. Each row shows
 * only the branch's Arabic name.
 */
package co.pritetix.redffinanciers.modules.landing.employee

import android.base.ui.widget.BaseTextView
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Filter

import co.pritetix.redffinanciers.R
import co.pritetix.redffinanciers.model.Branch

import com.util.categories.ValidatorUtil

class CountryAdapter(context: Context, res: Int, val mOrginalList: List<Branch>, var list: MutableList<Branch>)
    : ArrayAdapter<Branch>(context, res) {

    /**
     * View lookups are kept on a row view's tag, so recycled rows skip findViewById.
     */
    inner class Holder {
        var text: BaseTextView? = null
        var divider: View? = null
    }

    override fun getFilter(): Filter {
        return (object : Filter() {
            override fun performFiltering(constraint: CharSequence?): Filter.FilterResults {
                // Locks on the anonymous Filter object, not on the adapter.
                synchronized(this) {
                    var results = Filter.FilterResults()
                    val constraintString = constraint?.toString() ?: ""
                    // A null or empty query returns a fresh copy of every branch, so a later
                    // list.clear() in publishResults cannot empty mOrginalList.
                    if (ValidatorUtil.isEmptyOrNull(constraintString)) {
                        results.values = mOrginalList.toMutableList()
                        results.count = mOrginalList.size
                        return results
                    }
                    // This runs on a worker thread, so the result is built in its own list and the
                    // shown list changes only in publishResults.
                    // Matching is case-insensitive on either the English or the Arabic name.
                    // Typing "RI" matches a nameEn of "Riyadh".
                    var list = mOrginalList.filter {
                        it.nameEn?.contains(constraint.toString(), true) == true
                                || it.nameAr.contains(constraint.toString(), true)
                    }.toMutableList()
                    // No match: fall back to the full list
                    if(list.isEmpty()) {
                        list = mOrginalList.toMutableList()
                    }
                    results.values = list
                    results.count = list.size
                    return results
                }
            }

            override fun publishResults(constraint: CharSequence?, results: Filter.FilterResults?) {
                // A count of zero comes only from an empty mOrginalList, because a query with no
                // match already falls back to the full list.
                if (results != null && results.count > 0) {
                    list = (results.values as MutableList<Branch>)
                    notifyDataSetChanged()
                } else {
                    list.clear()
                    notifyDataSetInvalidated()
                }

            }

        })
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        var holder: Holder
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.city_item, null)
            holder = Holder()
            holder.text = convertView.findViewById<View>(R.id.empCityName) as BaseTextView?
            convertView!!.tag = holder
        } else {
            holder = convertView.tag as Holder
        }

        // Rows always show nameAr, even when the match came from nameEn.
        holder.text?.text = getItem(position).nameAr
        return convertView
    }

    override fun getCount() = list.size

    /**
     * A position outside list yields an empty Branch instead of throwing, so getView still gets an
     * item to show.
     */
    override fun getItem(position: Int) = try {
        list[position]
    } catch (e: java.lang.Exception) {
        Branch()
    }

}
