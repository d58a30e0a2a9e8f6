/*
 * Lists attachment file names and marks PDFs by tinting the file icon red. Row clicks go to the
 * item click listener along with the file name string.
 */
package co.pritetix.redffinanciers.modules.landing.request

import android.base.adapter.BaseRecyclerViewAdapter
import android.base.ui.widget.BaseTextView
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import co.pritetix.redffinanciers.R

class FilesAdapter (
    context : Context
) : BaseRecyclerViewAdapter<FilesAdapter.FilesVH, String>(context){
    class FilesVH( view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilesVH {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.attachment_item_layout, parent, false)
        return FilesVH(view)
    }

    override fun onBindViewHolder(holder: FilesVH, position: Int) {
        val itemView = holder.itemView
        itemView.findViewById<BaseTextView>(R.id.attachmentFileName).text = list[position]

        // The suffix match ignores case, so report.PDF is tinted too.
        if(list[position].endsWith(".pdf", true)){
            // PDF files get a red-tinted icon
            val mutated = itemView.findViewById<ImageView>(R.id.attachmentFileIcon).drawable.mutate()
            // SRC_ATOP keeps the icon's shape and paints it in the given color.
            mutated.setColorFilter(Color.parseColor("#D32F2F"), PorterDuff.Mode.SRC_ATOP)
            itemView.findViewById<ImageView>(R.id.attachmentFileIcon).setImageDrawable(mutated)
        }else{
            // A recycled row may still carry the red tint from a PDF bound earlier, so non-PDF
            // rows clear it.
            itemView.findViewById<ImageView>(R.id.attachmentFileIcon).drawable.clearColorFilter()

        }

        // The listener is read at bind time. Rows bound while it is null get no click handler
        // until they are rebound.
        itemClickListener?.let {listener->
            holder.itemView.setOnClickListener {
                listener.onItemClick(it , position, getItem(position))
            }
        }


    }

    override fun getItemCount(): Int {
        return list.size
    }


}
