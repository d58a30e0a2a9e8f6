/*
 * Shows a list of Recommendation entries, writing each one's guid, bank name, amount and status
 * label into four text views of an inflated row. The adapter binds no listeners, so its rows only
 * display data.
 */
package co.pritetix.brokers.modules.landing.request

import android.base.adapter.BaseRecyclerViewAdapter
import android.base.ui.widget.BaseTextView
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import co.pritetix.brokers.model.Recommendation
import co.pritetix.redffinancier.R

class RequestDetailAdapter(context: Context) : BaseRecyclerViewAdapter<RequestDetailAdapter.VH, Recommendation>(context) {

    class VH(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        return VH(LayoutInflater.from(parent.context).inflate(R.layout.broker_request_detail_item, parent, false))
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        // The holder caches no views, so all four lookups run through findViewById on every bind;
        // a null bank sets null as the bank text.
        val item = getItem(position)
        holder.itemView.findViewById<BaseTextView>(co.pritetix.redffinanciers.R.id.brokerRequestInfoIdNumber).text = item.recommendationGuid
        holder.itemView.findViewById<BaseTextView>(co.pritetix.redffinanciers.R.id.brokerRequestInfoBank).text = item.bank?.name
        holder.itemView.findViewById<BaseTextView>(co.pritetix.redffinanciers.R.id.brokerRequestInfoPrice).text = item.recommendationAmount
        holder.itemView.findViewById<BaseTextView>(co.pritetix.redffinanciers.R.id.brokerRequestInfoOppStatus).text = item.recommendationStatusLabel
    }
}
