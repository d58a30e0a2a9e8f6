/*
 * Sets the positive and negative button text to 20 and the title text to 30 when the wrapped
 * AlertDialog is shown, so it must be registered as that dialog's OnShowListener.
 */
package co.pritetix.brokers.modules.landing.request

import android.content.DialogInterface
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

import co.pritetix.redffinancier.R

internal class ConfirmDialogShowListener(private val confirmDialog: AlertDialog) : DialogInterface.OnShowListener {

    override fun onShow(di: DialogInterface) {
        val colorGreen = ContextCompat.getColor(confirmDialog.context, R.color.green_dark)
        val positiveButton = confirmDialog.getButton(AlertDialog.BUTTON_POSITIVE)
        positiveButton.textSize = 20f

        val negativeButton = confirmDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
        negativeButton.textSize = 20f

        // When no title view is found, the title size is left unchanged.
        confirmDialog.findViewById<TextView>(android.R.id.title)?.let { titleView ->
            titleView.textSize = 30f
        }
    }
}
