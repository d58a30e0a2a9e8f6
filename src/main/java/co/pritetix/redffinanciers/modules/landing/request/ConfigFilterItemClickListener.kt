/*
 * Reacts to taps on request-list filter items by opening the matching filter panel in the fragment
 * at the tapped item's window height. The tapped view's window position gives the panel's y and a
 * horizontal center, from which each panel's pointer triangle gets its x. Every branch except
 * UNKNOW reaches the fragment's views through requireView() and its show methods, so the fragment
 * must have a view when a click arrives. Some filter types open only for certain roles read from
 * frag.ROLE, and the rest open for any role.
 */
package co.pritetix.redffinanciers.modules.landing.request

import android.base.adapter.BaseRecyclerViewAdapter
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import co.pritetix.redffinanciers.R
import co.pritetix.redffinanciers.modules.landing.request.model.RequestFilter
import co.pritetix.redffinanciers.modules.landing.request.model.RequestFilterModel
import co.pritetix.redffinanciers.utils.AppUtils
import co.pritetix.redffinanciers.utils.WebEndPoint

import com.util.categories.LogUtil

class ConfigFilterItemClickListener<T : Any>(private val frag: RequestListFrag) : BaseRecyclerViewAdapter.OnItemClickListener<Any> {

    override fun onItemClick(v: View, position: Int, item: Any?) {
        // Only RequestFilterModel items are handled; any other item, including null, returns at
        // once with nothing shown.
        if (item !is RequestFilterModel)
            return

        // getLocationInWindow fills the array with the view's left x and top y in window pixels,
        // and that y is copied straight into the chosen panel's y below.
        val location = IntArray(2)
        v.getLocationInWindow(location)
        LogUtil.d("arr", "0: ${location[0]}")
        LogUtil.d("arr", "1: ${location[1]}")
        // The center is half the measured width plus the left x; for example, width 200 at x 100
        // gives 200. If that is 0 or less, as for an unmeasured view at x 0, half of width is used
        // instead.
        var viewCenterX = v.measuredWidth / 2 + location[0]
        if (viewCenterX <= 0)
            viewCenterX = v.width / 2 + location[0]

        when (item.filterType) {
            RequestFilter.STATUS -> {
                // The status panel is only moved and shown, and unlike the other branches it has
                // no triangle to place.
                frag.requireView().findViewById<LinearLayout>(R.id.reqListFilterDialoglayout).y = location[1].toFloat()
                frag.showHideFilterDialogView(true)
            }

            RequestFilter.CITY -> {
                // City opens only for the sub admin and region manager roles; for any other role
                // the tap does nothing.
                if (frag.ROLE != WebEndPoint.SUB_ADMIN_ROLE && frag.ROLE != WebEndPoint.REGION_MANAGER_ROLE)
                    return

                // Panel and triangle are set INVISIBLE while the panel is moved and shown by the
                // fragment, then the triangle is made VISIBLE before its x is set; the same
                // sequence repeats in the branches below.
                frag.requireView().findViewById<LinearLayout>(R.id.reqListRegionFilterDialoglayout).visibility = View.INVISIBLE
                // The triangle's x is the center minus 30dp in pixels; for example, center 200 at
                // density 2 gives 200 - 60 = 140. dpToPx needs the fragment's context, and the !!
                // throws if the fragment is detached.
                viewCenterX -= AppUtils.dpToPx(frag.context!!, 30f).toInt()
                frag.requireView().findViewById<ImageView>(R.id.reqListRegionFilterDialogTringle).visibility = View.INVISIBLE

                frag.requireView().findViewById<LinearLayout>(R.id.reqListRegionFilterDialoglayout).y = location[1].toFloat()
                frag.showHideRegionFilterDialogView(true)
                frag.requireView().findViewById<ImageView>(R.id.reqListRegionFilterDialogTringle).visibility = View.VISIBLE

                // align the triangle with the tapped filter item once laid out
                frag.requireView().findViewById<ImageView>(R.id.reqListRegionFilterDialogTringle).post {
                    // Posted to the view's message queue, so it runs after the current changes are
                    // handled, and it reads the viewCenterX already reduced by 30dp.
                    frag.requireView().findViewById<ImageView>(R.id.reqListRegionFilterDialogTringle).x = viewCenterX.toFloat()
                }
            }

            // Product has no role check and opens for every role, as does salary bank below.
            RequestFilter.PRODUCT -> {
                frag.requireView().findViewById<LinearLayout>(R.id.reqListProductFilterDialoglayout).visibility = View.INVISIBLE
                viewCenterX -= AppUtils.dpToPx(frag.context!!, 30f).toInt()
                frag.requireView().findViewById<ImageView>(R.id.reqListProductFilterDialogTringle).visibility = View.INVISIBLE
                frag.requireView().findViewById<LinearLayout>(R.id.reqListProductFilterDialoglayout).y = location[1].toFloat()
                frag.showHideProductFilterDialogView(true)
                frag.requireView().findViewById<ImageView>(R.id.reqListProductFilterDialogTringle).visibility = View.VISIBLE

                frag.requireView().findViewById<ImageView>(R.id.reqListProductFilterDialogTringle).post {
                    frag.requireView().findViewById<ImageView>(R.id.reqListProductFilterDialogTringle).x = viewCenterX.toFloat()
                }
            }

            RequestFilter.EMPLOYEE -> {
                // Employee opens for the same two roles as city plus the sales manager role.
                if (frag.ROLE != WebEndPoint.SUB_ADMIN_ROLE && frag.ROLE != WebEndPoint.REGION_MANAGER_ROLE && frag.ROLE != WebEndPoint.SALES_MANAGER_ROLE)
                    return

                frag.requireView().findViewById<LinearLayout>(R.id.reqListEmployeeFilterDialoglayout).visibility = View.INVISIBLE
                viewCenterX -= AppUtils.dpToPx(frag.context!!, 30f).toInt()
                frag.requireView().findViewById<ImageView>(R.id.reqListEmployeeFilterDialogTringle).visibility = View.INVISIBLE
                frag.requireView().findViewById<LinearLayout>(R.id.reqListEmployeeFilterDialoglayout).y = location[1].toFloat()
                frag.showHideEmployeeFilterDialogView(true)
                frag.requireView().findViewById<ImageView>(R.id.reqListEmployeeFilterDialogTringle).visibility = View.VISIBLE

                frag.requireView().findViewById<ImageView>(R.id.reqListEmployeeFilterDialogTringle).post {
                    frag.requireView().findViewById<ImageView>(R.id.reqListEmployeeFilterDialogTringle).x = viewCenterX.toFloat()
                }
            }

            RequestFilter.BRANCH -> {
                // Branch, and area below, use the same role gate as city.
                if (frag.ROLE != WebEndPoint.SUB_ADMIN_ROLE && frag.ROLE != WebEndPoint.REGION_MANAGER_ROLE)
                    return

                frag.requireView().findViewById<LinearLayout>(R.id.reqListBranchFilterDialoglayout).visibility = View.INVISIBLE
                viewCenterX -= AppUtils.dpToPx(frag.context!!, 30f).toInt()
                frag.requireView().findViewById<ImageView>(R.id.reqListBranchFilterDialogTringle).visibility = View.INVISIBLE
                frag.requireView().findViewById<LinearLayout>(R.id.reqListBranchFilterDialoglayout).y = location[1].toFloat()
                frag.showHideBranchFilterDialogView(true)
                frag.requireView().findViewById<ImageView>(R.id.reqListBranchFilterDialogTringle).visibility = View.VISIBLE

                frag.requireView().findViewById<ImageView>(R.id.reqListBranchFilterDialogTringle).post {
                    frag.requireView().findViewById<ImageView>(R.id.reqListBranchFilterDialogTringle).x = viewCenterX.toFloat()
                }
            }

            RequestFilter.AREA -> {
                if (frag.ROLE != WebEndPoint.SUB_ADMIN_ROLE && frag.ROLE != WebEndPoint.REGION_MANAGER_ROLE)
                    return

                frag.requireView().findViewById<LinearLayout>(R.id.reqListAreaFilterDialoglayout).visibility = View.INVISIBLE
                viewCenterX -= AppUtils.dpToPx(frag.context!!, 30f).toInt()
                frag.requireView().findViewById<ImageView>(R.id.reqListAreaFilterDialogTringle).visibility = View.INVISIBLE
                frag.requireView().findViewById<LinearLayout>(R.id.reqListAreaFilterDialoglayout).y = location[1].toFloat()
                frag.showHideAreaFilterDialogView(true)
                frag.requireView().findViewById<ImageView>(R.id.reqListAreaFilterDialogTringle).visibility = View.VISIBLE

                frag.requireView().findViewById<ImageView>(R.id.reqListAreaFilterDialogTringle).post {
                    frag.requireView().findViewById<ImageView>(R.id.reqListAreaFilterDialogTringle).x = viewCenterX.toFloat()
                }
            }

            RequestFilter.SALARYBANK -> {
                frag.requireView().findViewById<LinearLayout>(R.id.reqListSalaryBankFilterDialoglayout).visibility = View.INVISIBLE
                viewCenterX -= AppUtils.dpToPx(frag.context!!, 30f).toInt()
                frag.requireView().findViewById<ImageView>(R.id.reqListSalaryBankFilterDialogTringle).visibility = View.INVISIBLE
                frag.requireView().findViewById<LinearLayout>(R.id.reqListSalaryBankFilterDialoglayout).y = location[1].toFloat()
                frag.showHideSalaryBankFilterDialogView(true)
                frag.requireView().findViewById<ImageView>(R.id.reqListSalaryBankFilterDialogTringle).visibility = View.VISIBLE

                frag.requireView().findViewById<ImageView>(R.id.reqListSalaryBankFilterDialogTringle).post {
                    frag.requireView().findViewById<ImageView>(R.id.reqListSalaryBankFilterDialogTringle).x = viewCenterX.toFloat()
                }
            }

            RequestFilter.SORTBY -> {
                // Sort-by differs from the other panels: its layout and triangle are set VISIBLE
                // rather than INVISIBLE before moving, and its triangle id is spelled Trignle.
                frag.requireView().findViewById<LinearLayout>(R.id.reqListDateFilterDialoglayout).visibility = View.VISIBLE
                viewCenterX -= AppUtils.dpToPx(frag.context!!, 30f).toInt()
                frag.requireView().findViewById<ImageView>(R.id.reqListDateFilterDialogTrignle).visibility = View.VISIBLE
                frag.requireView().findViewById<LinearLayout>(R.id.reqListDateFilterDialoglayout).y = location[1].toFloat()
                frag.showHideDateFilterDialogView(true)
                frag.requireView().findViewById<ImageView>(R.id.reqListDateFilterDialogTrignle).visibility = View.VISIBLE

                frag.requireView().findViewById<ImageView>(R.id.reqListDateFilterDialogTrignle).post {
                    frag.requireView().findViewById<ImageView>(R.id.reqListDateFilterDialogTrignle).x = viewCenterX.toFloat()
                }
            }
            // Unknown filters are ignored.
            RequestFilter.UNKNOW -> {}
        }
    }
}
