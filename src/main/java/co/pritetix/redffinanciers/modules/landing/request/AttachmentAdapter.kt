/*
 * Lists attachments by name in a RecyclerView. Rows whose name ends in ".pdf", in any letter case,
 * get their icon tinted red, and other rows have any tint cleared. If a click listener is set,
 * each row reports its position and item to it.
 */
package co.pritetix.redffinanciers.modules.landing.request

import android.base.adapter.BaseRecyclerViewAdapter
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import co.pritetix.redffinanciers.R
import co.pritetix.redffinanciers.model.Attachment
import kotlinx.android.synthetic.main.attachment_item_layout.view.*

class AttachmentAdapter(context: Context) : BaseRecyclerViewAdapter<AttachmentAdapter.AttachmentVH, Attachment>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AttachmentVH {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.attachment_item_layout, parent, false)
        return AttachmentVH(view)
    }

    override fun onBindViewHolder(holder: AttachmentVH, position: Int) {
        holder.itemView.attachmentFileName.text = getList().get(position).name

        val name = getList().get(position).name
        // A null name falls into the else branch. "Report.PDF" matches because ignoreCase is true.
        if (name?.endsWith(".pdf", true) == true) {
            // mutate() gives this row its own drawable state, so the tint does not spread to other
            // icons that share the same drawable.
            holder.itemView.attachmentFileIcon.drawable.mutate().apply {
                setColorFilter(Color.parseColor("#D32F2F"), PorterDuff.Mode.SRC_ATOP)
                holder.itemView.attachmentFileIcon.setImageDrawable(this)
            }
        } else {
            // Rows are recycled, so a tint left over from a PDF row must be cleared here.
            holder.itemView.attachmentFileIcon.drawable.clearColorFilter()
        }
        // The click handler is attached only when a listener exists, and it captures the position
        // from bind time.
        itemClickListener?.let {
            holder.itemView.setOnClickListener { v: View? ->
                it.onItemClick(v, position, getItem(position))
            }
        }
    }

    override fun getItemCount(): Int {
        return getList().size
    }

    class AttachmentVH(itemView: View) : RecyclerView.ViewHolder(itemView)
}
