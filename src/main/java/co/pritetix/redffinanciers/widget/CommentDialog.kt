/*
 * Shows a full-screen dialog that loads recommendation notes for a status passed in its arguments,
 * lets the user pick one or type a free "other" reason, and hands the choice to a caller-supplied
 * callback. Callers chain arguments() and clickCallBack() before showing it. onViewCreated runs
 * config(), which sets up the list and starts the notes request. The request's result comes back
 * through onSuccess or onError, which fill the adapter or show an error. Submit then reads the
 * adapter's selection, calls onClickCallBack and dismisses, so the view, the adapter and the
 * callback are state shared across the whole flow.
 */
package co.pritetix.redffinanciers.widget

import android.app.Dialog
import android.base.adapter.BaseRecyclerViewAdapter
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager

import co.pritetix.redffinanciers.R
import co.pritetix.redffinanciers.http.HttpCallBack
import co.pritetix.redffinanciers.model.Branch
import co.pritetix.redffinanciers.model.ErrorModel
import co.pritetix.redffinanciers.model.RecommendationNoteResponse
import co.pritetix.redffinanciers.modules.landing.request.RegionAdapter
import co.pritetix.redffinanciers.utils.AppConstants
import co.pritetix.redffinanciers.utils.AppUtils
import co.pritetix.redffinanciers.utils.WebEndPoint

import com.util.categories.ValidatorUtil

import kotlinx.android.synthetic.main.base_dialog_comment_design.view.*

import webconnect.com.webconnect.WebConnect
import webconnect.com.webconnect.listener.OnWebCallback

class CommentDialog : DialogFragment(), View.OnClickListener, OnWebCallback {

    /**
     * Replaces any existing arguments and returns this, so it can be chained with clickCallBack
     * before the dialog is shown.
     */
    fun arguments(args: Bundle?): CommentDialog {
        this.arguments = args
        return this
    }

    /**
     * Inflated once and returned by later onCreateView calls; the web callbacks check it before
     * touching any views.
     */
    var mView: View? = null
    var adapter: RegionAdapter? = null

    var onClickCallBack: BaseDialogCallback? = null

    // Id of the appended "other" item, whose reason is typed in by the user
    val mOtherReasonId = "-1"

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // A window feature must be requested before content is added, so this is done here, before
        // onCreateView supplies the layout.
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.attributes?.windowAnimations = R.style.AlphaDialogAnimation
        dialog.window?.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        return dialog
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        if (mView == null) {
            mView = inflater.inflate(
                R.layout.base_dialog_comment_design,
                container,
                false
            )
        }
        return mView
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing or empty status is read as "" by getStatusFromBundle, which closes the dialog;
        // config() still runs in the same pass because there is no return.
        if (ValidatorUtil.isEmptyOrNull(getStatusFromBundle())) {
            dismiss()
        }
        config()

    }

    private fun config() {
        requireView().commentTitle.text = getTitleFromBundle()
        requireView().commentOtherReasonTitle.text = getTitleFromBundle()
        // The refresh widget is not user-driven; only getCommentList and the two web callbacks
        // toggle its refreshing flag, as a loading indicator.
        requireView().commentRefresh.isEnabled = false
        requireView().commentSubmitBtn.setOnClickListener(this)
        requireView().commentCloseBtn.setOnClickListener(this)
        configRecycle()
        getCommentList()
    }

    fun configRecycle() {
        requireView().commentRecycler.layoutManager = LinearLayoutManager(
            context,
            LinearLayoutManager.VERTICAL, false
        )
        requireView().commentRecycler.setHasFixedSize(true)
        // context!! throws if the fragment is detached; here it runs from onViewCreated, while
        // attached.
        adapter = RegionAdapter(context!!)
        adapter?.itemIcon = 0
        adapter?.setOnItemClickListener(object : BaseRecyclerViewAdapter.OnItemClickListener<Any?> {
            override fun onItemClick(view: View, position: Int, item: Any?) {
                // The other-reason input is shown only while the "other" item reads as selected
                // after the click; picking any other item hides it.
                if (item is Branch) {
                    if (item.id.equals(mOtherReasonId, ignoreCase = true)) {
                        if (item.isSelcted) {
                            requireView().commentOtherReasonContainer.visibility = View.VISIBLE
                        } else {
                            requireView().commentOtherReasonContainer.visibility = View.GONE
                        }
                    } else {
                        requireView().commentOtherReasonContainer.visibility = View.GONE
                    }
                }
            }

        })

        requireView().commentRecycler.adapter = adapter
    }

    /**
     * Yields "" both when there are no arguments and when the key is absent, so callers only need
     * an emptiness check.
     */
    private fun getStatusFromBundle(): String {
        return arguments?.getString(
            AppConstants.BUNDLE_TYPE,
            ""
        ) ?: ""
    }

    private fun getTitleFromBundle(): String {
        return arguments?.getString(
            AppConstants.BUNDLE_TITLE,
            ""
        ) ?: ""
    }

    override fun onClick(v: View?) {
        hideError()
        // Every click first clears the red error border that a previous failed submit may have
        // left.
        requireView().commentOtherReasonET.setBackgroundResource(R.drawable.shape_rec_border_no_radius_grey)
        var status = ""
        var other = ""
        when (v?.id) {
            R.id.commentCloseBtn -> {
                dismiss()
            }
            R.id.commentSubmitBtn -> {
                // The firstOrNull check only decides whether anything is selected; the id is then
                // read by position, from latsSelectedItem. For example, with the third row
                // selected, index 2 gives that row's id. When latsSelectedItem is null, the index
                // falls back to 0.
                val item: Branch? = adapter?.list?.firstOrNull { it.isSelcted }
                if (item != null) {
                    val id = adapter?.list?.get(adapter?.latsSelectedItem ?: 0)?.id ?: ""

                    if (id.equals(mOtherReasonId, ignoreCase = true)) {
                        // A blank or whitespace-only reason marks the field red and focuses it,
                        // then returns without calling back or dismissing. When a reason is given,
                        // the untrimmed text is sent.
                        if (ValidatorUtil.isEmptyOrNull(requireView().commentOtherReasonET.text.toString().trim())) {
                            requireView().commentOtherReasonET.setBackgroundResource(R.drawable.shape_rec_border_no_radius_red_error)
                            requireView().commentOtherReasonET.requestFocus()
                            return
                        }

                        other = requireView().commentOtherReasonET.text.toString()
                    } else {
                        status = id
                    }


                    // view here is the fragment's root view, not the clicked button v.
                    onClickCallBack?.onBaseDialogClickCallBack(
                        view,
                        status,
                        other
                    )
                    dismiss()
                } else {
                    showError(getString(R.string.kindly_select_comment_first))
                }


            }
        }
    }


    /**
     * A null message is ignored. Otherwise the label is reset to transparent and faded in, so a
     * repeated error animates again.
     */
    private fun showError(error: String?) {
        if (error != null) {
            requireView().commentLabelError.alpha = 0f
            requireView().commentLabelError.visibility = View.VISIBLE
            requireView().commentLabelError.text = error
            requireView().commentLabelError.animate().alpha(1f).start()
        }
    }

    private fun hideError() {
        // The label is only faded out; its visibility stays VISIBLE, which is why showError resets
        // alpha before fading in.
        requireView().commentLabelError.animate().alpha(0f).start()
    }


    fun clickCallBack(callback: BaseDialogCallback): CommentDialog {
        onClickCallBack = callback
        return this
    }

    /**
     * Wraps the lambda in a BaseDialogCallback. Like the other overload, it replaces any callback
     * set earlier.
     */
    fun clickCallBack(callback: (View?, String, String) -> Unit): CommentDialog {

        clickCallBack(object : BaseDialogCallback {
            override fun onBaseDialogClickCallBack(
                view: View?,
                noteId: String,
                otherReason: String
            ) {
                callback(view, noteId, otherReason)
            }

        })
        return this
    }

    override fun onStart() {
        super.onStart()
        val lp = WindowManager.LayoutParams()
        // Copying the current attributes keeps everything except the width, height and gravity set
        // below. On a 1080 px wide screen the width becomes 1058 px (1058.4 truncated).
        lp.copyFrom(dialog?.window!!.attributes)
        lp.width = (resources.displayMetrics.widthPixels * 0.98).toInt()
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.CENTER
        dialog?.window!!.attributes = lp
        // A transparent window background lets only the layout's own shape show around the
        // content.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }


    fun getCommentList() {
        requireView().commentRefresh.isRefreshing = true
        callCommentsApi(getStatusFromBundle())
    }


    private fun callCommentsApi(status: String) {
        val params: HashMap<String, String> = AppUtils.localeParam(context!!)
        params[WebEndPoint.LIMIT] = "-1"
        params[WebEndPoint.RECOMMENDATION_STATUS] = status

        WebConnect
            .with(
                context!!,
                WebEndPoint.RECOMMEDATION_STATUS_NOTE_URL
            )
            .get()
            .taskId(117)
            .queryParam(params)
            .headerParam(AppUtils.headerParam(context!!))
            .callback(
                HttpCallBack(context!!, this),
                RecommendationNoteResponse::class.java,
                ErrorModel::class.java
            )
            .connect()


    }


    override fun <T> onSuccess(result: T, taskId: Int) {
        val activity = activity
        // A response can arrive after the screen is closing or the fragment is detached. These
        // checks drop it before any view is touched, and view is null once the fragment's view is
        // destroyed.
        if (activity == null || activity.isFinishing) {
            return
        }
        if (!isDetached) {
            if (mView != null && view?.commentCloseBtn != null) {
                requireView().commentRefresh.isRefreshing = false
                // A result of any other type is ignored, though the loading indicator has already
                // been stopped.
                if (result is RecommendationNoteResponse) {
                    setList(
                        addOtherReasonItemTOEndOfList(
                            result.data?.recommendationNotes ?: listOf(),
                            getStatusFromBundle()
                        )
                    )
                }
            }
        }
    }


    private fun addOtherReasonItemTOEndOfList(
        list: List<Branch>,
        status: String
    ): List<Branch> {
        var result = list
        // Only these three statuses get the "other" item; for any other status the list is
        // returned unchanged. When the response has no notes, a matching status yields a list
        // holding only "other".
        if (status == WebEndPoint.ACCEPTED_BY_LENDER.toString() ||
            status == WebEndPoint.REJECTED.toString() ||
            status == WebEndPoint.REJECTED_BY_BENEFICIARY.toString()
        ) {
            val other = Branch()
            other.name = getString(R.string.other)
            other.id = mOtherReasonId

            // The list is copied into a mutable one so that the list passed in is never modified.
            result = list.toMutableList()
            result.add(other)
            return result
        }

        return result
    }

    private fun setList(list: List<Branch>) {
        // notifyDataSetChanged makes the whole list redraw after it is replaced.
        adapter?.setList(list)
        adapter?.notifyDataSetChanged()
    }


    override fun <T> onError(result: T, error: String?, taskId: Int) {
        val activity = activity
        if (activity == null || activity.isFinishing) {
            return
        }
        if (!isDetached) {
            if (mView != null && view?.commentCloseBtn != null) {
                requireView().commentRefresh.isRefreshing = false
                // Because showError ignores null, an error with no message only stops the loading
                // indicator.
                showError(error)
            }
        }
    }

    /**
     * noteId carries the selected note id and otherReason the typed "other" reason; one of them is
     * always empty.
     */
    interface BaseDialogCallback {
        fun onBaseDialogClickCallBack(view: View?, noteId: String, otherReason: String)
    }

}
