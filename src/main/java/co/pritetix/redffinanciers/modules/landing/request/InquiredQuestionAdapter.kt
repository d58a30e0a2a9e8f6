/*
 * Lists inquiry questions with a face rating control for each one and writes the user's ratings
 * back into the QuestionModel objects, so the list itself holds the answers after editing.
 * isViewHolderEnable decides whether the controls accept input.
 */
package co.pritetix.redffinanciers.modules.landing.request

import android.base.adapter.BaseRecyclerViewAdapter
import android.base.ui.widget.BaseTextView
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import co.pritetix.redffinanciers.R
import co.pritetix.redffinanciers.model.QuestionModel
import co.pritetix.redffinanciers.widget.FaceRateCustomView

import com.util.categories.LogUtil

class InquiredQuestionAdapter (
        context: Context
) : BaseRecyclerViewAdapter<InquiredQuestionAdapter.VH, QuestionModel>(context) {
    private val TAG: String = "nextedList"
    /**
     * Read only during binding, so changing it affects visible rows only after they are rebound.
     */
    var isViewHolderEnable: Boolean = true
    class VH(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        LogUtil.d(TAG, "QUESTION: onCreateViewHolder: ")
        val view = LayoutInflater.from(context).inflate(R.layout.question_item, parent, false)
        return VH(view)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {

        super.onBindViewHolder(holder, position)
        LogUtil.d(TAG, "QUESTION:onBindViewHolder: $position")
        val item = getItem(position)
        holder.itemView.apply {
            findViewById<BaseTextView>(R.id.questionItemLabel).text = item.questionTitleAr
            // The rating is shown from the stored answer before the change callback is attached.
            findViewById<FaceRateCustomView>(R.id.questionItemRate).rateChange(item.answer)
            findViewById<FaceRateCustomView>(R.id.questionItemRate).allowUserAction = isViewHolderEnable
            // The callback captures this bind's item, so a rating change updates that model
            // directly without notifying the adapter.
            findViewById<FaceRateCustomView>(R.id.questionItemRate).setOnUserChangeRate {answer ->
                item.answer = answer
            }


        }
    }

    override fun getItemCount(): Int {
        return list.size
    }
}
