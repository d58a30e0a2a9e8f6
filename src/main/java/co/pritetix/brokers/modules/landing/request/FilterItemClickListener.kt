/*
 * Opens one of the request list fragment's filter popups next to the filter chip that was tapped.
 * The chip's horizontal centre in window coordinates is computed once. Depending on the filter
 * type, it then places the status popup to the left of that centre, or places the small triangle
 * pointer of the city, product or employee popup at it. Each branch sets the popup's y to the
 * chip's top edge in the window and asks the fragment to show that popup. The status and employee
 * popups open only for the broker coordinator role.
 */
package co.pritetix.brokers.modules.landing.request

import android.base.adapter.BaseRecyclerViewAdapter
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import co.pritetix.brokers.modules.landing.request.model.RequestFilter
import co.pritetix.brokers.modules.landing.request.model.RequestFilterModel
import co.pritetix.redffinanciers.utils.AppUtils
import co.pritetix.redffinanciers.utils.WebEndPoint

import com.util.categories.LogUtil

internal class FilterItemClickListener(private val fragment: RequestListFrag) :
    BaseRecyclerViewAdapter.OnItemClickListener<Any> {
    override fun onItemClick(item: View, position: Int, t: Any) {
        run {

            // Items that are not a RequestFilterModel are ignored, so clicks on other row types do
            // nothing.
            if(t is RequestFilterModel) {
                val pos = IntArray(2)
                item.getLocationInWindow(pos)
                LogUtil.d("arr", "0: " + pos[0])
                LogUtil.d("arr", "1: " + pos[1])
                // Horizontal centre of the clicked item in window coordinates
                var positionX = item.measuredWidth / 2 + pos[0]
                // measuredWidth is 0 until the chip has been measured, and then the laid-out width
                // is used instead; for example, a chip at x 100 with width 200 gives a centre of
                // 200.
                if (positionX <= 0) {
                    positionX = item.width / 2 + pos[0]
                }

                // targetX keeps the centre unchanged so each branch can derive its own offset from
                // it while positionX is reassigned.
                val targetX: Int = positionX

                if(t.filterType == RequestFilter.STATUS) {
                    if(fragment.ROLE == WebEndPoint.BROKER_COORDINTOR) {
                        // The status popup is shifted left by the pixel value of 270dp minus that
                        // of 50dp; if those convert to 540 and 100 pixels, a centre of 200 gives
                        // an x of -240.
                        val dialogWidth = AppUtils.dpToPx(fragment.context!!, 270f) - AppUtils.dpToPx(
                            fragment.context!!, 50f)
                        positionX = targetX - dialogWidth.toInt()
                        val dialogV = fragment.requireView().findViewById<LinearLayout>(co.pritetix.redffinanciers.R.id.brokerReqListFilterDialoglayout)
                        // Only this branch moves the popup itself horizontally; the other branches
                        // move only their pointer.
                        dialogV.x = positionX.toFloat()
                        dialogV.y = pos[1].toFloat()
                        fragment.showHideFilterDialogView(true)
                    }
                } else if(t.filterType == RequestFilter.CITY) {
                    val dialogV = fragment.requireView().findViewById<LinearLayout>(co.pritetix.redffinanciers.R.id.brokerReqListRegionFilterDialoglayout)
                    dialogV.visibility = View.INVISIBLE
                    positionX = targetX
                    val width = AppUtils.dpToPx(fragment.context!!, 30f).toInt()
                    // The pointer's x is the chip centre minus 30dp converted to pixels.
                    positionX -= width
                    val tringleV = fragment.requireView().findViewById<ImageView>(co.pritetix.redffinanciers.R.id.brokerReqListRegionFilterDialogTringle)
                    tringleV.visibility = View.INVISIBLE
                    dialogV.y = pos[1].toFloat()
                    fragment.showHideRegionFilterDialogView(true)
                    tringleV.visibility = View.VISIBLE
                    // The x is applied in a posted runnable, so it runs after the fragment's show
                    // call has returned and any work already queued on the view, using the
                    // positionX computed above.
                    fragment.requireView().findViewById<ImageView>(co.pritetix.redffinanciers.R.id.brokerReqListRegionFilterDialogTringle).post(object : Runnable{
                        override fun run() {
                            val tringleV = fragment.requireView().findViewById<ImageView>(co.pritetix.redffinanciers.R.id.brokerReqListRegionFilterDialogTringle)
                            tringleV.x = positionX.toFloat()
                        }
                    })
                } else if(t.filterType == RequestFilter.PRODUCT) {
                    // This uses the same placement as the city branch, with the product popup and
                    // its pointer.
                    val dialogV = fragment.requireView().findViewById<LinearLayout>(co.pritetix.redffinanciers.R.id.brokerReqListProductFilterDialoglayout)
                    dialogV.visibility = View.INVISIBLE
                    positionX = targetX
                    val width = AppUtils.dpToPx(fragment.context!!, 30f).toInt()
                    positionX -= width
                    val tringleV = fragment.requireView().findViewById<ImageView>(co.pritetix.redffinanciers.R.id.brokerReqListProductFilterDialogTringle)
                    tringleV.visibility = View.INVISIBLE
                    dialogV.y = pos[1].toFloat()
                    fragment.showHideProductFilterDialogView(true)
                    tringleV.visibility = View.VISIBLE
                    fragment.requireView().findViewById<ImageView>(co.pritetix.redffinanciers.R.id.brokerReqListProductFilterDialogTringle).post(object : Runnable{
                        override fun run() {
                            val tringleV = fragment.requireView().findViewById<ImageView>(co.pritetix.redffinanciers.R.id.brokerReqListProductFilterDialogTringle)
                            tringleV.x = positionX.toFloat()
                        }
                    })
                }else if(t.filterType == RequestFilter.EMPLOYEE) {
                    // For any other role, an employee filter tap opens nothing.
                    if(fragment.ROLE == WebEndPoint.BROKER_COORDINTOR) {

                        val dialogV = fragment.requireView().findViewById<LinearLayout>(co.pritetix.redffinanciers.R.id.brokerReqListEmployeeFilterDialoglayout)
                        dialogV.visibility = View.INVISIBLE
                        positionX = targetX

                        val width = AppUtils.dpToPx(fragment.context!!, 30f).toInt()

                        positionX -= width
                        val tringleV = fragment.requireView().findViewById<ImageView>(co.pritetix.redffinanciers.R.id.brokerReqListEmployeeFilterDialogTringle)
                        tringleV.visibility = View.INVISIBLE
                        dialogV.y = pos[1].toFloat()
                        fragment.showHideEmployeeFilterDialogView(true)
                        tringleV.visibility = View.VISIBLE

                        fragment.requireView().findViewById<ImageView>(co.pritetix.redffinanciers.R.id.brokerReqListEmployeeFilterDialogTringle).post(object : Runnable{
                            override fun run() {
                                val tringleV = fragment.requireView().findViewById<ImageView>(co.pritetix.redffinanciers.R.id.brokerReqListEmployeeFilterDialogTringle)
                                tringleV.x = positionX.toFloat()
                            }
                        })
                    }
                }
            }
        }
    }
}
