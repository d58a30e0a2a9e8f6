/*
 * Shows a paged list of branches, each row with a name, a city-and-address line, a checkbox and a
 * public/private label, followed by a footer spinner for loading more. Selection state lives on
 * the Branch models themselves. Each tap flips the tapped model's flag and clears the previously
 * tapped one, which is tracked by lastEmpSelectedPos. The footer's visibility follows isHideFooter
 * from the base adapter.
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

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import co.pritetix.redffinanciers.R
import co.pritetix.redffinanciers.model.Branch
import co.pritetix.redffinanciers.utils.WebEndPoint

class BranchSearchAdapter(context: Context) :
    BaseFooterRecyclerViewAdapter<BranchSearchAdapter.VH, BranchSearchAdapter.FVH, Branch>(
        context
    ) {

    /**
     * -1 means no row has been tapped yet; otherwise it holds the last tapped position, which can
     * be out of range once the list shrinks.
     */
    var lastEmpSelectedPos = -1
    /**
     * Labels and colors are resolved once at construction instead of on every bind.
     */
    val `public`: String = context.getString(R.string.public_branch)
    val `private`: String = context.getString(R.string.private_branch)
    val publicColor = ContextCompat.getColor(context, R.color.public_branch)
    val privateColor = ContextCompat.getColor(context, R.color.private_branch)

    override fun onCreateFooterViewHolder(parent: ViewGroup?, viewType: Int): FVH =
        FVH(LayoutInflater.from(context).inflate(R.layout.loadmore_layout, parent, false))

    override fun onBindFooterView(holder: FVH?, position: Int) {
        holder?.loader?.setIndeterminateTint(R.color.load_more)
        holder?.loader?.progressDrawable?.setColorFilter(
            Color.BLUE,
            PorterDuff.Mode.SRC_IN
        )
        // The spinner is hidden when the base adapter says no more pages are expected.
        if (isHideFooter)
            holder?.loader?.visibility = View.GONE
        else {
            holder?.loader?.visibility = View.VISIBLE

        }
    }

    override fun onCreateBasicItemViewHolder(parent: ViewGroup?, viewType: Int): VH =
        VH(LayoutInflater.from(context).inflate(R.layout.branch_search_item, parent, false))

    override fun onBindBasicItemView(holder: VH?, position: Int) {
        holder ?: return
        val model = getItem(position)
        holder.title.text = model.name
        // A null city or address is left blank beside the separator.
        holder.address.text = "${model.city?.name ?: ""} \u2022 ${model.address ?: ""}"
        holder.checkBox.isChecked = model.isSelcted
        // Any branchType that does not equal the public endpoint value, null included, is shown as
        // private.
        if (model.branchType == WebEndPoint.PUBLIC_BRANCH.toString()) {
            holder.number.text = `public`
            holder.number.setTextColor(publicColor)
        } else {
            holder.number.text = `private`
            holder.number.setTextColor(privateColor)
        }
        // The click handler reuses the position captured at bind time. For example, with row 5
        // selected, tapping row 2 sets row 2 to selected, clears and redraws row 5, and records 2.
        holder.itemView.setOnClickListener {
            getItem(position).isSelcted = !getItem(position).isSelcted
            holder.checkBox.isChecked = model.isSelcted
            // keep a single selection by clearing the previously selected item
            if (lastEmpSelectedPos != -1 && lastEmpSelectedPos != position) {
                // Skips the clear when the old position is past the current list's end.
                if (lastEmpSelectedPos < list.size) {
                    getItem(lastEmpSelectedPos).isSelcted = false
                    notifyItemChanged(lastEmpSelectedPos)
                }
            }
            // Tapping the same row twice turns it off but still records it as last.
            lastEmpSelectedPos = position
        }
    }
    class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val checkBox: BaseCheckBox = itemView.findViewById(R.id.branchListCheckBox)
        val title: BaseTextView = itemView.findViewById(R.id.branchListTitle)
        val number: BaseTextView = itemView.findViewById(R.id.branchListNumber)
        val address: BaseTextView = itemView.findViewById(R.id.branchListAddress)
    }

    class FVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val loader: BaseProgressBar = itemView.findViewById(R.id.loadmore_footer_progressViewApplication)
    }

}
