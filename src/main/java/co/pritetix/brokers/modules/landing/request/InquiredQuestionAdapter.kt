/*
 * Lists questions, each with a face-style rating, and writes the user's rating back into the
 * QuestionModel's answer, so the adapter's list also holds the collected answers.
 * isViewHolderEnable switches rows between editable and read-only display.
 */
package co.pritetix.brokers.modules.landing.request

import android.base.adapter.BaseRecyclerViewAdapter
import android.base.ui.widget.BaseTextView
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import co.pritetix.redffinancier.R
import co.pritetix.redffinanciers.model.QuestionModel
import co.pritetix.redffinanciers.widget.FaceRateCustomView

import com.util.categories.LogUtil

class InquiredQuestionAdapter(context: Context) :
    BaseRecyclerViewAdapter<InquiredQuestionAdapter.VH, QuestionModel>(context) {
    private val TAG = "nextedList"

    /**
     * Read during binding, so a change affects only rows bound afterwards.
     */
    var isViewHolderEnable = true

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        LogUtil.d(TAG, "QUESTION: onCreateViewHolder: ")
        return VH(LayoutInflater.from(context).inflate(R.layout.question_item, parent, false))
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        super.onBindViewHolder(holder, position)
        LogUtil.d(TAG, "QUESTION:onBindViewHolder: $position")
        val item: QuestionModel = getItem(position)

        // VH holds no view references, so each bind looks the views up inside the row.
        val view = holder.itemView.findViewById<BaseTextView>(co.pritetix.redffinanciers.R.id.questionItemLabel)
        view.setText(item.questionTitleAr)

        holder.itemView.findViewById<FaceRateCustomView>(co.pritetix.redffinanciers.R.id.questionItemRate)
            .rateChange(item.answer)
        holder.itemView.findViewById<FaceRateCustomView>(co.pritetix.redffinanciers.R.id.questionItemRate)
            .allowUserAction = isViewHolderEnable
        // Set on every bind so that a recycled row writes into the item it now shows, not the one
        // it showed before.
        holder.itemView.findViewById<FaceRateCustomView>(co.pritetix.redffinanciers.R.id.questionItemRate)
            .setOnUserChangeRate { rate: Int ->
                item.answer = rate
            }

    }

    override fun getItemCount(): Int {
        return list.size
    }

    class VH(view: View) : RecyclerView.ViewHolder(view)
}
