/*
 * Shows broker employees in a list with a load-more footer and lets the user pick one at a time.
 * Each row shows the employee's name, the broker's city and role joined by a bullet, and a
 * checkbox that mirrors the model's isSelected flag. Tapping a row flips that flag and clears the
 * row tapped before it, which is tracked in lastEmpSelectedPos. Because selection lives in the
 * BrokerEmployee objects, it survives rebinding.
 */
package co.pritetix.brokers.modules.landing.request

import android.base.adapter.BaseFooterRecyclerViewAdapter
import android.base.ui.widget.BaseCheckBox
import android.base.ui.widget.BaseProgressBar
import android.base.ui.widget.BaseTextView
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import co.pritetix.brokers.model.BrokerEmployee
import co.pritetix.redffinancier.R

class EmployeeSearchAdapter(context: Context) :
    BaseFooterRecyclerViewAdapter<EmployeeSearchAdapter.VH, EmployeeSearchAdapter.FVH, BrokerEmployee>(
        context
    ) {

    override fun onCreateFooterViewHolder(parent: ViewGroup?, viewType: Int): FVH {
        return FVH(
            LayoutInflater.from(context).inflate(R.layout.loadmore_layout, parent, false)
        )
    }

    /**
     * The footer spinner is tinted on every bind and shown or hidden from isHideFooter, so
     * whatever sets that flag decides whether loading is still displayed.
     */
    override fun onBindFooterView(holder: FVH?, position: Int) {
        holder?.loader?.setIndeterminateTint(R.color.load_more)
        holder?.loader?.progressDrawable?.setColorFilter(Color.BLUE, PorterDuff.Mode.SRC_IN)
        if (isHideFooter) {
            holder?.loader?.setVisibility(View.GONE)
        } else {
            holder?.loader?.setVisibility(View.VISIBLE)
        }
    }

    override fun onCreateBasicItemViewHolder(parent: ViewGroup?, viewType: Int): VH {
        return VH(LayoutInflater.from(context).inflate(R.layout.employee_search_item, parent, false))
    }

    /**
     * Position of the last tapped row, or -1 before any tap; it is used only to find the row to
     * deselect.
     */
    var lastEmpSelectedPos = -1
    override fun onBindBasicItemView(holder: VH?, position: Int) {
        if (holder == null) {
            return
        }
        val model = getItem(position)
        holder.title.setText(model.name)
        // A missing broker or city gives an empty prefix, so the text then starts with the bullet
        // instead of failing.
        holder.number.text = StringBuilder().append(model.broker?.city?.name ?: "").append(" \u2022 ").append(model.roleLabel).toString()
        holder.checkBox.isChecked = model.isSelected

        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                getItem(position).isSelected = getItem(position).isSelected.not()
                holder.checkBox.isChecked = model.isSelected

                // single selection: clear the previously selected employee
                if (lastEmpSelectedPos != -1 && lastEmpSelectedPos != position
                    && lastEmpSelectedPos < list.size
                ) {
                    // Example: with row 2 selected, tapping row 5 sets row 2 to false and redraws
                    // it. Tapping row 5 again only unticks it, because the positions match. The
                    // size check skips a stale index after the list has shrunk.
                    getItem(lastEmpSelectedPos).isSelected = false
                    notifyItemChanged(lastEmpSelectedPos)
                }
                lastEmpSelectedPos = position
            }
        })
    }

    class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val checkBox: BaseCheckBox = itemView.findViewById(co.pritetix.redffinanciers.R.id.empListCheckBox)
        val title: BaseTextView = itemView.findViewById(co.pritetix.redffinanciers.R.id.empListTitle)
        val number: BaseTextView = itemView.findViewById(co.pritetix.redffinanciers.R.id.empListNumber)
    }

    class FVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val loader: BaseProgressBar = itemView.findViewById(R.id.loadmore_footer_progressViewApplication)
    }
}
