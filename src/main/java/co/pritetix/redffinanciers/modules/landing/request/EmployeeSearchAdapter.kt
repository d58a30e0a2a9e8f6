/*
 * Lists employees found by a search, each with a checkbox, plus a footer progress bar for loading
 * more. Only one employee is meant to stay checked: a row click flips that model's isSelected flag
 * and clears the previously clicked row, which is remembered in lastEmpSelectedPos. The footer's
 * visibility follows isHideFooter on each footer bind. Unlike the filter adapter, a click here
 * only updates the flags and notifies no item click listener.
 */
package co.pritetix.redffinanciers.modules.landing.request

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

import co.pritetix.redffinanciers.R
import co.pritetix.redffinanciers.model.Employee

class EmployeeSearchAdapter (
    context: Context
) : BaseFooterRecyclerViewAdapter<EmployeeSearchAdapter.VH, EmployeeSearchAdapter.FVH, Employee>(context) {

    class FVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val loader: BaseProgressBar = itemView.findViewById<BaseProgressBar>(R.id.loadmore_footer_progressViewApplication)
    }

    override fun onCreateFooterViewHolder(parent: ViewGroup, viewType: Int): FVH {
        val view = LayoutInflater.from(context).inflate(R.layout.loadmore_layout, parent, false)
        return FVH(view)
    }

    /**
     * Holder and loader are nullable here, so every access goes through safe calls, and a missing
     * holder leaves the footer untouched.
     */
    override fun onBindFooterView(holder: FVH?, position: Int) {
        holder?.loader?.let {

            it.setIndeterminateTint(R.color.load_more)}
        holder?.loader?.progressDrawable?.setColorFilter(Color.BLUE, PorterDuff.Mode.SRC_IN)

        if(isHideFooter){
            holder?.loader?.visibility = View.GONE
        }else{
            holder?.loader?.visibility = View.VISIBLE
        }
    }

   class VH(
       itemView : View
   ):RecyclerView.ViewHolder(itemView){
       val checkBox: BaseCheckBox =  itemView.findViewById<BaseCheckBox>(R.id.empListCheckBox)
       val title: BaseTextView =  itemView.findViewById<BaseTextView>(R.id.empListTitle)
       val number: BaseTextView =  itemView.findViewById<BaseTextView>(R.id.empListNumber)
   }

    override fun onCreateBasicItemViewHolder(parent: ViewGroup, viewType: Int): VH {
        val view = LayoutInflater.from(context).inflate(R.layout.employee_search_item, parent, false)
        return VH(view)
    }

    var lastEmpSelectedPos = -1

    override fun onBindBasicItemView(holder: VH?, position: Int) {
        if (holder == null) return
        val model = getItem(position)
        holder.title.text =  model.name
        // A null branch makes both template parts print as the text null, separated by a bullet.
        holder.number.text = "${model.branch?.nameAr} \u2022 ${model.branch?.branchTypeLabel}"
        holder.checkBox.isChecked = model.isSelected

        holder.itemView.setOnClickListener {
            getItem(position).isSelected = !(getItem(position).isSelected)

            // The clicked row's checkbox is set directly instead of through notifyItemChanged,
            // using the model read at bind time.
            holder.checkBox.isChecked = model.isSelected
            // The previously clicked row is redrawn so its checkbox clears. A repeat click on the
            // same row skips this and only toggles that row.
            if(lastEmpSelectedPos != -1 && lastEmpSelectedPos != position && lastEmpSelectedPos < list.size ){
                getItem(lastEmpSelectedPos).isSelected = false
                notifyItemChanged(lastEmpSelectedPos)
            }
            lastEmpSelectedPos = position
        }
    }
}
