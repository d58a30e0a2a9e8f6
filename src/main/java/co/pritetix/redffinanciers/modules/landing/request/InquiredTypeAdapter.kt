/*
 * Binds rating types into rows that each show a title, a nested list of the type's questions and a
 * feedback field. Each holder owns one CustomTextWatcher, attached once when the holder is
 * created. Each bind points that watcher at the row's position, so typed text is stored in that
 * item's ratingType note. When isViewHolderEnable is false, the watcher is set to no position, the
 * field is disabled and hidden when there is no note, and the nested question adapter receives the
 * same flag. A new nested adapter is built on every bind, while the nested layout manager is set
 * once per holder.
 */
package co.pritetix.redffinanciers.modules.landing.request

import android.base.adapter.BaseRecyclerViewAdapter
import android.base.ui.widget.BaseTextView
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import co.pritetix.redffinanciers.R
import co.pritetix.redffinanciers.model.QuestionModel
import co.pritetix.redffinanciers.model.RateModel
import co.pritetix.redffinanciers.model.RateTypeModel
import co.pritetix.redffinanciers.widget.AppEditText

import com.util.categories.LogUtil
import com.util.categories.ValidatorUtil

class InquiredTypeAdapter constructor(context: Context) : BaseRecyclerViewAdapter<InquiredTypeAdapter.VH, RateTypeModel>(context) {

    /**
     * Read during each bind, so changing it only affects rows bound after the change.
     */
    var isViewHolderEnable: Boolean = true

    private val TAG = "nextedList"

    /**
     * Copies the feedback text into the model of the row it currently points at.
     */
    inner class CustomTextWatcher : TextWatcher {
        /**
         * Stays -1 until the first bind, and is reset to -1 while editing is off; -1 means the
         * text is not stored anywhere.
         */
        var position: Int = -1
        override fun afterTextChanged(s: Editable?) {
            if (position != -1) {
                // If ratingType is null the text is dropped; a null Editable is stored as an empty
                // string.
                getItem(position).ratingType?.let {//update comment
                    it.note = s?.toString() ?: ""
                }
            }

        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

    }


    /**
     * The watcher is attached only here and reused on every rebind, so only its position changes;
     * adding a listener on each bind would stack watchers on the same field.
     */
    class VH constructor(view: View, val textWatcher: CustomTextWatcher) : RecyclerView.ViewHolder(view) {
        init {
            itemView.findViewById<AppEditText>(R.id.inquireItemTypeFeedback).addTextChangedListener(textWatcher)
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        LogUtil.d(TAG, "TYPE: onCreateViewHolder: ")

        val v = LayoutInflater.from(context).inflate(R.layout.inquire_types_item, parent, false)
        // A separate watcher per holder keeps each holder's position independent.
        val vh = VH(v, CustomTextWatcher())
        // The layout manager is set once per holder rather than on every bind.
        configRecycle(vh)
        return vh
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        super.onBindViewHolder(holder, position)
        LogUtil.d(TAG, "TYPE: onBindViewHolder: $position ")
        val item = getItem(position)
        holder.itemView.findViewById<BaseTextView>(R.id.inquireItemTypeLabel).text = item.ratingType?.titleAr
        // A null question list becomes an empty list inside getConfigAdapter.
        holder.itemView.findViewById<RecyclerView>(R.id.inquireItemTypeRecycle).adapter = getConfigAdapter(item.ratingType?.questions)

        if (isViewHolderEnable) {
            // Set before the setText below, so the text change it fires writes this item's own
            // note back, not into the item this holder showed before.
            holder.textWatcher.position = position
        } else {//prevent edit
            // With -1, the setText below does not write into any model.
            holder.textWatcher.position = -1
            holder.itemView.findViewById<AppEditText>(R.id.inquireItemTypeFeedback).isEnabled = false
            (holder.itemView.findViewById<RecyclerView>(R.id.inquireItemTypeRecycle).adapter as? InquiredQuestionAdapter)?.let {
                it.isViewHolderEnable = isViewHolderEnable
            }
            if (ValidatorUtil.isEmptyOrNull(item.ratingType?.note)) {
                holder.itemView.findViewById<AppEditText>(R.id.inquireItemTypeFeedback).visibility = View.GONE
            } else {
                holder.itemView.findViewById<AppEditText>(R.id.inquireItemTypeFeedback).visibility = View.VISIBLE
            }
        }
        // This runs in both modes and fires the watcher.
        holder.itemView.findViewById<AppEditText>(R.id.inquireItemTypeFeedback).setText(item.ratingType?.note)
    }

    private fun configRecycle(holder: VH) {
        holder.itemView.findViewById<RecyclerView>(R.id.inquireItemTypeRecycle).layoutManager = LinearLayoutManager(context)
        holder.itemView.findViewById<RecyclerView>(R.id.inquireItemTypeRecycle).setHasFixedSize(true)
    }

    private fun getConfigAdapter(list: List<QuestionModel>?): InquiredQuestionAdapter {
        return InquiredQuestionAdapter(context).apply { setList(list ?: listOf()) }
    }

    override fun getItemCount(): Int {
        return list.size
    }

}
