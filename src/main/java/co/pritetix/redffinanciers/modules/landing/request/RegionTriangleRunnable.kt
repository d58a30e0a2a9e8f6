/*
 * Sets the region filter dialog triangle's x position from a shared IntRef.
 */
package co.pritetix.redffinanciers.modules.landing.request

import android.widget.ImageView
import co.pritetix.redffinanciers.R
import kotlin.jvm.internal.Ref

internal class RegionTriangleRunnable(
    private val owner: ConfigFilterRecycleAction,
    private val center: Ref.IntRef,
) : Runnable {
    override fun run() {
        // The value is read at run time, so later writes to center take effect, and the !! throws
        // when the fragment view is null.
        owner.fragment.view!!.findViewById<ImageView>(R.id.reqListRegionFilterDialogTringle).x = center.element.toFloat()
    }
}
