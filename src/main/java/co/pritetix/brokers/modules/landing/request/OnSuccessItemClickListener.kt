/*
 * Click listener that ignores every click, for lists whose rows need no click handling.
 */
package co.pritetix.brokers.modules.landing.request

import android.base.adapter.BaseRecyclerViewAdapter
import android.view.View

object OnSuccessItemClickListener : BaseRecyclerViewAdapter.OnItemClickListener<Any> {
    override fun onItemClick(item: View, position: Int, t: Any) {
        // No action on click.
    }
}
