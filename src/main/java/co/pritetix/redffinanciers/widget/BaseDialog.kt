/*
 * Shows an untitled, full-screen-flagged dialog fragment with a title, a text field, a confirm
 * button and a close icon, and hands the entered text to a caller's callback. Callers chain
 * setCustomViewRes and clickCallBack on a new instance before showing it. The layout is inflated
 * once in onCreateView and kept in mView. onViewCreated then runs config, which routes both clicks
 * to onClick and appends a smaller grey optional suffix to the title. onStart widens the window to
 * 98% of the screen and centers it.
 */
package co.pritetix.redffinanciers.widget

import android.app.Dialog
import android.base.ui.widget.BaseTextView
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment

import co.pritetix.redffinanciers.R

class BaseDialog : DialogFragment(), View.OnClickListener {
    interface BaseDialogCallback {
        fun onBaseDialogClickCallBack(view: View?, text: String)
    }

    var onClickCallBack: BaseDialogCallback? = null
    /**
     * The value -1 means no layout was chosen, so onCreateView falls back to R.layout.base_dialog.
     */
    private var mCustomViewRes = -1
    var mView: View? = null
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.attributes?.windowAnimations = R.style.PauseDialogAnimation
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
        // The inflated view is cached, so a later onCreateView reuses it, and a setCustomViewRes
        // call made after the first inflation has no effect.
        if (mView == null) {
            if (mCustomViewRes == -1) {
                mCustomViewRes = R.layout.base_dialog
            }
            mView = inflater.inflate(mCustomViewRes, container, false)
        }
        return mView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        config()
    }

    private fun config() {
        // Any custom layout must contain views with the ids baseDialogBtn, baseDialogClose,
        // baseDialogET and baseDialogTitle, since each one is looked up here.
        val baseDialogBtn = requireView().findViewById<BaseTextView>(R.id.baseDialogBtn)
        baseDialogBtn.setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.baseDialogClose).setOnClickListener(this)
        val baseDialogET = requireView().findViewById<AppEditText>(R.id.baseDialogET)
        Log.d("mudDialog", "baseDialogET.text:" + baseDialogET.text + " ")
        requireView().findViewById<BaseTextView>(R.id.baseDialogTitle).append(" ")
        val optional = "(" + getContext()?.getString(R.string.optional) + ")"
        val baseDialogTitle = requireView().findViewById<BaseTextView>(R.id.baseDialogTitle)
        Log.d("mudDialog", "baseDialogTitle.text.toString():" + baseDialogTitle.text.toString() + " ")
        // Both spans start at the title's length after the appended space. For example, "Amount "
        // is 7 characters, and with a 10-character suffix both spans cover indices 7 to 17.
        val text: CharSequence = baseDialogTitle.text.toString() + optional
        val spannable: Spannable = SpannableString(text)
        spannable.setSpan(
            ForegroundColorSpan(getContext()?.let { ContextCompat.getColor(it, R.color.grey_20) }!!),
            baseDialogTitle.text.length,
            baseDialogTitle.text.length + (optional.length),
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannable.setSpan(
            RelativeSizeSpan(0.5f),
            baseDialogTitle.text.length,
            baseDialogTitle.text.length + (optional.length),
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        baseDialogTitle.text = spannable
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.baseDialogClose -> {
                dismiss()
            }

            // The callback receives the fragment's root view, not the clicked button, along with
            // the field's current text. The dialog is dismissed whether or not a callback is set.
            R.id.baseDialogBtn -> {
                if (onClickCallBack != null) onClickCallBack!!.onBaseDialogClickCallBack(
                    view, requireView().findViewById<AppEditText>(R.id.baseDialogET).text.toString()
                )
                dismiss()
            }
        }
    }

    fun clickCallBack(callback: BaseDialogCallback): BaseDialog {
        onClickCallBack = callback
        return this
    }

    /**
     * Wraps the lambda in a BaseDialogCallback, replacing any callback set earlier.
     */
    fun clickCallBack(callback: (View?, String) -> Unit): BaseDialog {
        onClickCallBack = object : BaseDialogCallback {
            override fun onBaseDialogClickCallBack(view: View?, text: String) {
                callback(view, text)
            }
        }
        return this
    }


    override fun onStart() {
        super.onStart()
        val params = WindowManager.LayoutParams()
        params.copyFrom(dialog?.window!!.attributes)
        // The width is 98% of the screen width, so a 1080-pixel-wide display gives 1058 pixels
        // after truncation.
        params.width = (resources.displayMetrics.widthPixels * 0.98).toInt()
        params.gravity = Gravity.CENTER
        dialog?.window!!.attributes = params
    }

    fun setCustomViewRes(customViewRes: Int): BaseDialog {
        mCustomViewRes = customViewRes
        return this
    }
}
