/*
 * Wraps a two-argument Kotlin function as a DialogInterface.OnClickListener, forwarding each
 * click's dialog and position unchanged.
 */
package co.pritetix.redffinanciers.utils

import android.content.DialogInterface

internal class DialogOnClickListener(
  private val function: (DialogInterface?, Int) -> Unit
) : DialogInterface.OnClickListener {
  override fun onClick(dialogInterface: DialogInterface?, pos: Int) {
    function(dialogInterface, pos)
  }
}
