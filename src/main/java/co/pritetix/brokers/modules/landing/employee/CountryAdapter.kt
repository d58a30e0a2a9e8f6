/*
 * Supplies Branch rows that show their Arabic name, and filters them by English or Arabic name. It
 * keeps two lists: mOrginalList, the full source that it never changes, and list, which getCount,
 * getItem and getView read. The Filter builds each result as a separate list, and publishResults
 * swaps that list into list and then notifies the view.
 */
package co.pritetix.brokers.modules.landing.employee

import android.base.ui.widget.BaseTextView
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Filter

import co.pritetix.redffinancier.R
import co.pritetix.redffinanciers.model.Branch

import com.util.categories.ValidatorUtil

class CountryAdapter(context: Context, res: Int, val mOrginalList : List<Branch> , var list: MutableList<Branch>) : ArrayAdapter<Branch>(context, res) {

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(s: CharSequence?): FilterResults {
                // The lock is the Filter instance, and getFilter returns a new one on each call,
                // so it only orders passes made through the same Filter.
                synchronized(this) {
                    val query = s?.toString() ?: ""

                    // An empty or null query restores a copy of the full list, so later changes to
                    // list cannot reach mOrginalList.
                    if (ValidatorUtil.isEmptyOrNull(query)) {
                        return FilterResults().apply {
                            values = mOrginalList.toMutableList()
                            count = mOrginalList.size
                        }
                    }else{
                        // This runs on a worker thread, so the result is built in its own list and
                        // the shown list changes only in publishResults.
                        // The match is case-insensitive on either English or Arabic name. For
                        // example, "ri" matches "Riyadh".
                        var list = mOrginalList.filter { it.nameEn?.contains(s.toString(),true) == true || it.nameAr.contains(s.toString(),true) }.toMutableList()

                        // no match: fall back to the full list
                        if(list.isEmpty()) list = mOrginalList.toMutableList()

                        val results = FilterResults()

                        results.values = list
                        results.count = list.size

                        return results
                    }


                }
            }

            override fun publishResults(s: CharSequence?, filterResults: FilterResults?) {
                // Count is zero only when mOrginalList is empty, because a query with no match
                // already fell back to the full list; that case empties the view.
                if (filterResults != null && filterResults.count > 0) {
                    list = filterResults.values as MutableList<Branch>
                    notifyDataSetChanged()
                } else {
                    list.clear()
                    notifyDataSetInvalidated()
                }
            }


        }
    }


    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View
        val holder: Holder

        // Reuses the holder stored in the view's tag, so findViewById runs only when a row is
        // first inflated.
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.broker_city_item, null)
            holder = Holder()
            holder.text = view.findViewById(R.id.brokerEmpCityName)
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as Holder
        }

        holder.text?.let {
            it.text = getItem(position).nameAr
        }

        return view
    }

    override fun getCount(): Int {
        return list.size
    }

    /**
     * A position outside list yields a new empty Branch rather than an exception.
     */
    override fun getItem(position: Int): Branch {
        try {
            return list[position]
        } catch (e: Exception) {
        }
        return Branch()
    }

    inner class Holder {
        var text: BaseTextView? = null
        var divider: View? = null
    }
}
