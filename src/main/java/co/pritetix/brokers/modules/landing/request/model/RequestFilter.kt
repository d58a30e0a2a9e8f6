/*
 * Enumerates the filter kinds, each holding a label string resource and mutable display settings.
 */
package co.pritetix.brokers.modules.landing.request.model

import co.pritetix.redffinancier.R

enum class RequestFilter(
    val defaultTextRes: Int, var customShapeBgRes: Int = -1, var customTextColorRes: Int =
        -1,
    var isShowIcon: Boolean = false, var position:Int = -1
) {
    STATUS(R.string.status), CITY(R.string.city), PRODUCT(R.string.product_type), EMPLOYEE(R
    .string
        .employee),
    BRANCH(R.string.branch),AREA(R.string.area),UNKNOW(0)
}
