/*
 * Sets the date filter dialog triangle's x position from a shared IntRef.
 */
package co.pritetix.redffinanciers.modules.landing.request

import android.widget.ImageView
import co.pritetix.redffinanciers.R
import kotlin.jvm.internal.Ref

internal class DateTriangleRunnable(
    private val owner: ConfigFilterRecycleAction,
    private val center: Ref.IntRef,
) : Runnable {
    override fun run() {
        // Reads center.element when run, not when built, and throws if the fragment has no view.
        owner.fragment.view!!.findViewById<ImageView>(R.id.reqListDateFilterDialogTrignle).x = center.element.toFloat()
    }
}
