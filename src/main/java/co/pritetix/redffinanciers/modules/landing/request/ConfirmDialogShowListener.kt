/*
 * Enlarges the text of a confirm dialog once it is shown: both action buttons go to 20 and the
 * title, if the dialog has one, goes to 30.
 */
package co.pritetix.redffinanciers.modules.landing.request

import android.content.DialogInterface
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

import co.pritetix.redffinanciers.R

/**
 * [DialogInterface.OnShowListener] to add style on dialog show.
 */
internal class ConfirmDialogShowListener(private val confirmDialog: AlertDialog) :
    DialogInterface.OnShowListener {
    override fun onShow(dialog: DialogInterface) {
        val color = ContextCompat.getColor(confirmDialog.context, R.color.green_dark)
        // This runs in onShow because AlertDialog.getButton gives no buttons before the dialog is
        // shown. The sizes are in scaled pixels, as for TextView.setTextSize.
        var btn = confirmDialog.getButton(DialogInterface.BUTTON_POSITIVE)
        btn.textSize = 20f
        btn = confirmDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
        btn.textSize = 20f
        // The title view can be absent, for example when no title is set, so the nullable cast and
        // safe call skip it.
        val textView = confirmDialog.findViewById<View>(android.R.id.title) as TextView?
        textView?.textSize = 30f
    }
}
