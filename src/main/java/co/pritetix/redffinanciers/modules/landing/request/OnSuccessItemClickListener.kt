/*
 * Click listener whose handler does nothing, so taps on rows it is attached to have no effect.
 */
package co.pritetix.redffinanciers.modules.landing.request

import android.base.adapter.BaseRecyclerViewAdapter
import android.view.View

object OnSuccessItemClickListener : BaseRecyclerViewAdapter.OnItemClickListener<Any> {

    override fun onItemClick(v: View, position: Int, item: Any?) {
    }
}
